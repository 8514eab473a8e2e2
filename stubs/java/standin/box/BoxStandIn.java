package standin.box;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import belrenor.nt.EboxJNIBinder;
import belrenor.nt.Protocol;

/**
 * Stand-in for the cast box (a device that can't be had here): a small loopback server that the
 * native stand-ins of stubs/native reach.
 *
 * Discovery: a UDP datagram {"MethodName":"Discover"} on the box's port gets its ClassRoomInfo as
 * UTF-8 JSON. Connection: TCP on the same port; frames both ways are u32 LE modelId, u32 LE payload
 * length, a 64-byte NUL-padded token, the payload. A new connection first gets a hello (model 1,
 * payload = the token the box gives it); JSON requests are answered by the handler registered for
 * their MethodName, binary frames by the handler of their model.
 *
 * In a test: {@code BoxStandIn box = BoxStandIn.start(); ... box.stop();}. start() points the app at
 * the box by setting the system property castbox.box to "127.0.0.1:port", which the native
 * stand-in reads before each discovery probe.
 */
public final class BoxStandIn {

	/** The system property (or environment variable CASTBOX_BOX) naming the box's address. */
	public static final String SETTING = "castbox.box";
	public static final int MODEL_NET = 1;
	public static final int MODEL_ANNOTATION = (1 << 16) + 3;
	static final int TOKEN_SIZE = 64;
	static final String BOX_TOKEN = "castbox";
	/** How many received requests the box keeps for the tests. */
	static final int KEEP = 10000;

	/**
	 * Each module file registers its handlers here: add its register method to this list.
	 */
	private static final List<Consumer<BoxStandIn>> MODULES = Arrays.asList(
			BoxLogin::register,
			BoxRemote::register,
			BoxRelay::register,
			BoxMedia::register,
			BoxOptions::register,
			BoxPolicy::register,
			BoxCameras::register,
			BoxSystem::register,
			BoxSender::register,
			BoxAnnotation::register);

	/** Answers one request; runs on the connection's thread, holding the state's lock. */
	public interface Handler {
		void handle(Request request) throws Exception;
	}

	private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();
	private final Map<Integer, Handler> mModelHandlers = new ConcurrentHashMap<>();
	private final List<Connection> mConnections = new CopyOnWriteArrayList<>();
	private final List<Received> mReceived = new ArrayList<>();
	private final BoxState mState = new BoxState();
	private final Gson mGson = new Gson();
	private final ServerSocket mServer;
	private final DatagramSocket mDiscovery;
	private final String mAddress;
	private volatile boolean mStopped;
	private int mClientCount;
	private int mReceivedCount;

	private BoxStandIn() throws IOException {
		// The box announces an IPv4 address (ClassRoomInfo.ipv4): loopback's.
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		ServerSocket server = null;
		DatagramSocket discovery = null;
		// Discovery and connections share one port number.
		for (int i = 0; discovery == null; i++) {
			server = new ServerSocket(0, 50, loopback);
			try {
				discovery = new DatagramSocket(new InetSocketAddress(loopback, server.getLocalPort()));
			} catch (BindException e) {
				server.close();
				if (i == 20) {
					throw e;
				}
			}
		}
		mServer = server;
		mDiscovery = discovery;
		mAddress = loopback.getHostAddress() + ":" + server.getLocalPort();
		for (Consumer<BoxStandIn> module : MODULES) {
			module.accept(this);
		}
	}

	/** Starts a box on loopback, points the app at it (castbox.box) and prints its address and PIN. */
	public static BoxStandIn start() throws IOException {
		BoxStandIn box = new BoxStandIn();
		System.setProperty(SETTING, box.mAddress);
		box.thread("accept", box::acceptLoop);
		box.thread("discovery", box::discoveryLoop);
		System.out.println("[box stand-in] " + box.mState.friendName + " at " + box.mAddress
				+ ", PIN " + box.mState.pin);
		return box;
	}

	/** Closes the box: every connection ends, and the app stops finding it. */
	public void stop() {
		mStopped = true;
		try {
			mServer.close();
		} catch (IOException e) {
		}
		mDiscovery.close();
		for (Connection c : mConnections) {
			c.close();
		}
		if (mAddress.equals(System.getProperty(SETTING))) {
			System.clearProperty(SETTING);
		}
	}

	public String address() {
		return mAddress;
	}

	public int port() {
		return mServer.getLocalPort();
	}

	/** The settings and sessions the handlers share; lock it to read or change it. */
	public BoxState state() {
		return mState;
	}

	public String pin() {
		synchronized (mState) {
			return mState.pin;
		}
	}

	public List<Connection> connections() {
		return new ArrayList<>(mConnections);
	}

	/** Registers the handler of a JSON request (MethodName, case-insensitive as the app matches). */
	public void on(String methodName, Handler handler) {
		mHandlers.put(methodName.toLowerCase(Locale.ROOT), handler);
	}

	/** Registers the handler of a binary model (frames that are not JSON). */
	public void onModel(int modelId, Handler handler) {
		mModelHandlers.put(modelId, handler);
	}

	/** Sends a message to every logged-in connection. */
	public void broadcast(int modelId, Object message) {
		synchronized (mState) {
			for (Connection c : mConnections) {
				if (mState.isLoggedIn(c)) {
					c.send(modelId, message);
				}
			}
		}
	}

	/** What was received (the last KEEP requests), oldest first. */
	public List<Received> requests() {
		synchronized (mReceived) {
			return new ArrayList<>(mReceived);
		}
	}

	/** How many requests were received so far; the next one gets this number as its seq. */
	public int requestCount() {
		synchronized (mReceived) {
			return mReceivedCount;
		}
	}

	/** The last request with this MethodName, or null. */
	public Received lastRequest(String methodName) {
		synchronized (mReceived) {
			for (int i = mReceived.size() - 1; i >= 0; i--) {
				if (methodName.equalsIgnoreCase(mReceived.get(i).methodName)) {
					return mReceived.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Waits up to timeoutMs for a request with this MethodName whose seq is at least sinceCount
	 * (e.g. {@code int n = box.requestCount(); ...; box.awaitRequest("Login", n, 5000)}); null if none came.
	 */
	public Received awaitRequest(String methodName, int sinceCount, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (mReceived) {
			while (true) {
				for (Received r : mReceived) {
					if (r.seq >= sinceCount && methodName.equalsIgnoreCase(r.methodName)) {
						return r;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				mReceived.wait(left);
			}
		}
	}

	private void thread(String name, Runnable body) {
		Thread t = new Thread(body, "box stand-in " + name);
		t.setDaemon(true);
		t.start();
	}

	private void discoveryLoop() {
		byte[] buf = new byte[2048];
		while (!mStopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				mDiscovery.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				Protocol.tagRequestType probe = mGson.fromJson(text, Protocol.tagRequestType.class);
				if (probe != null && "Discover".equalsIgnoreCase(probe.MethodName)) {
					byte[] reply;
					synchronized (mState) {
						reply = mGson.toJson(classRoomInfo()).getBytes(StandardCharsets.UTF_8);
					}
					mDiscovery.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!mStopped) {
					e.printStackTrace();
				}
			}
		}
	}

	private EboxJNIBinder.ClassRoomInfo classRoomInfo() {
		EboxJNIBinder.ClassRoomInfo info = new EboxJNIBinder.ClassRoomInfo();
		info.version = mState.version;
		info.version_min_limit = mState.versionMinLimit;
		info.support_private = mState.supportPrivate;
		info.friend_name = mState.friendName;
		info.mac = mState.mac;
		info.ipv4 = mServer.getInetAddress().getHostAddress();
		info.port = mServer.getLocalPort();
		return info;
	}

	private void acceptLoop() {
		while (!mStopped) {
			try {
				Socket s = mServer.accept();
				Connection c;
				synchronized (mState) {
					c = new Connection(this, s, "client-" + (++mClientCount));
				}
				mConnections.add(c);
				c.send(MODEL_NET, BOX_TOKEN, c.token.getBytes(StandardCharsets.UTF_8));
				thread(c.token, () -> readLoop(c));
			} catch (IOException e) {
				if (!mStopped) {
					e.printStackTrace();
				}
			}
		}
	}

	private void readLoop(Connection c) {
		try {
			DataInputStream in = new DataInputStream(c.mIn);
			byte[] header = new byte[8 + TOKEN_SIZE];
			while (true) {
				in.readFully(header);
				ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int modelId = h.getInt();
				byte[] payload = new byte[h.getInt()];
				in.readFully(payload);
				dispatch(c, modelId, payload);
			}
		} catch (IOException e) {
			// the app closed the connection, or the box stopped
		} finally {
			c.close();
			mConnections.remove(c);
			synchronized (mState) {
				mState.release(c);
			}
		}
	}

	private void dispatch(Connection c, int modelId, byte[] payload) {
		Handler handler = mModelHandlers.get(modelId);
		String json = null;
		String method = null;
		if (handler == null) {
			json = new String(payload, StandardCharsets.UTF_8);
			try {
				Protocol.tagRequestType type = mGson.fromJson(json, Protocol.tagRequestType.class);
				method = type == null ? null : type.MethodName;
			} catch (RuntimeException e) {
				// binary data of a model without a handler (SenderData, Show): only recorded
			}
			handler = method == null ? null : mHandlers.get(method.toLowerCase(Locale.ROOT));
		}
		synchronized (mReceived) {
			mReceived.add(new Received(mReceivedCount++, c.token, modelId, method, json, payload));
			if (mReceived.size() > KEEP) {
				mReceived.remove(0);
			}
			mReceived.notifyAll();
		}
		if (handler == null) {
			if (method != null) {
				System.out.println("[box stand-in] no handler for " + method);
			}
			return;
		}
		try {
			synchronized (mState) {
				handler.handle(new Request(this, c, modelId, method, json, payload));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** One request as the handlers get it. */
	public static final class Request {
		public final BoxStandIn box;
		public final BoxState state;
		public final Connection connection;
		public final int modelId;
		/** Null for a binary model. */
		public final String methodName;
		public final String json;
		public final byte[] payload;

		Request(BoxStandIn box, Connection connection, int modelId, String methodName, String json, byte[] payload) {
			this.box = box;
			this.state = box.mState;
			this.connection = connection;
			this.modelId = modelId;
			this.methodName = methodName;
			this.json = json;
			this.payload = payload;
		}

		/** The request parsed into the app's request class. */
		public <T> T body(Class<T> type) {
			return box.mGson.fromJson(json, type);
		}

		/** Answers on the request's connection and model. */
		public void reply(Object message) {
			connection.send(modelId, message);
		}
	}

	/** One connected client. */
	public static final class Connection {
		public final String token;
		private final BoxStandIn mBox;
		private final Socket mSocket;
		private final InputStream mIn;
		private final OutputStream mOut;

		Connection(BoxStandIn box, Socket socket, String token) throws IOException {
			mBox = box;
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
			this.token = token;
		}

		/** A JSON message (Gson, as the app parses it). */
		public void send(int modelId, Object message) {
			send(modelId, BOX_TOKEN, mBox.mGson.toJson(message).getBytes(StandardCharsets.UTF_8));
		}

		public synchronized void send(int modelId, String fromToken, byte[] payload) {
			ByteBuffer frame = ByteBuffer.allocate(8 + TOKEN_SIZE + payload.length).order(ByteOrder.LITTLE_ENDIAN);
			frame.putInt(modelId).putInt(payload.length);
			byte[] t = fromToken.getBytes(StandardCharsets.UTF_8);
			frame.put(t, 0, Math.min(t.length, TOKEN_SIZE - 1));
			frame.position(8 + TOKEN_SIZE);
			frame.put(payload);
			try {
				mOut.write(frame.array());
				mOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/** A request as it came in. */
	public static final class Received {
		/** Its number among all requests the box received, from 0. */
		public final int seq;
		public final String token;
		public final int modelId;
		/** Null for a binary model. */
		public final String methodName;
		/** Null for a binary model. */
		public final String json;
		public final byte[] payload;
		public final long time = System.currentTimeMillis();

		Received(int seq, String token, int modelId, String methodName, String json, byte[] payload) {
			this.seq = seq;
			this.token = token;
			this.modelId = modelId;
			this.methodName = methodName;
			this.json = json;
			this.payload = payload;
		}

		public <T> T body(Class<T> type) {
			return new Gson().fromJson(json, type);
		}
	}
}
