package standin.box;

/**
 * Part of the cast box stand-in: the OptionCamera requests (IP cameras and their positions), answered from the box's state.
 */
final class BoxCameras {

	private BoxCameras() {
	}

	static void register(BoxStandIn box) {
	}
}
