package standin.box;

/**
 * Part of the cast box stand-in: annotation packets (ANNO_PACKET, as JNIJTCSendAnnotationData sends
 * them) are relayed, as they came and under their sender's token, to every logged-in client, the
 * sender included.
 */
final class BoxAnnotation {

	private BoxAnnotation() {
	}

	static void register(BoxStandIn box) {
		box.onModel(BoxStandIn.MODEL_ANNOTATION, BoxAnnotation::relay);
	}

	static void relay(BoxStandIn.Request r) {
		for (BoxStandIn.Connection c : r.box.connections()) {
			if (r.state.isLoggedIn(c)) {
				c.send(r.modelId, r.connection.token, r.payload);
			}
		}
	}
}
