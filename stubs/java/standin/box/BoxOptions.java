package standin.box;

/**
 * Part of the cast box stand-in: the Option requests of network, time, display, personal settings and wallpapers, answered from the box's state.
 */
final class BoxOptions {

	private BoxOptions() {
	}

	static void register(BoxStandIn box) {
	}
}
