package standin.box;

/**
 * Part of the cast box stand-in: the Remote requests of relaying to other boxes, answered from the box's state.
 */
final class BoxRelay {

	private BoxRelay() {
	}

	static void register(BoxStandIn box) {
	}
}
