package standin.box;

/**
 * Part of the cast box stand-in: the Option requests of the box's system (information, update, reset, reboot, debug mode), answered from the box's state.
 */
final class BoxSystem {

	private BoxSystem() {
	}

	static void register(BoxStandIn box) {
	}
}
