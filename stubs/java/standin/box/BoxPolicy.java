package standin.box;

/**
 * Part of the cast box stand-in: the Option requests of the casting, recording and relay policies, answered from the box's state.
 */
final class BoxPolicy {

	private BoxPolicy() {
	}

	static void register(BoxStandIn box) {
	}
}
