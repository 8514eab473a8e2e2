package standin.box;

/**
 * Part of the cast box stand-in: the Remote requests of snapshots and recording, answered from the box's state.
 */
final class BoxMedia {

	private BoxMedia() {
	}

	static void register(BoxStandIn box) {
	}
}
