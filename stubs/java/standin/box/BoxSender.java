package standin.box;

/**
 * Part of the cast box stand-in: the SenderData model (the phone's screen cast to the box), answered from the box's state.
 */
final class BoxSender {

	private BoxSender() {
	}

	static void register(BoxStandIn box) {
	}
}
