package standin.box;

import android.graphics.Rect;

import java.security.SecureRandom;
import java.util.ArrayList;

import belrenor.nt.Protocol;
import belrenor.nt.module.RemoteModuleDefines;

/**
 * Part of the cast box stand-in: everything the box holds, in one place for the handlers of every
 * module (BoxLogin, BoxRemote, ...) and for the tests. Read or change it while holding its lock
 * ({@code synchronized (box.state())}); handlers already run with the lock held.
 */
public final class BoxState {

	/** SecurityPolicy values (OptionModuleDefines.tagOptionCastPolicySet). */
	public static final int POLICY_NONE = 0;
	public static final int POLICY_FIXED_PASSWORD = 1;
	public static final int POLICY_RANDOM_PIN = 2;

	// What discovery announces (EboxJNIBinder.ClassRoomInfo).
	public String friendName = "Cast box stand-in";
	public String mac = "02:00:00:00:00:01";
	public int version = 1;
	public int versionMinLimit = 1;
	public int supportPrivate = 1;

	// Casting policy (OptionCastPolicyGet/Set).
	public int securityPolicy = POLICY_RANDOM_PIN;
	public String fixedPassword = "";
	/** The random PIN, shown (printed) by the box. */
	public String pin;

	// Sessions.
	public BoxStandIn.Connection controller;
	public String controllerSessionId;
	public final ArrayList<BoxStandIn.Connection> senders = new ArrayList<>();
	public int maxSenders = 4;
	public int sessionCount;

	// The picture and the sources (RemoteStatusSync and the other Remote requests).
	public int streamWidth = 1920;
	public int streamHeight = 1080;
	public int mode;
	public RemoteModuleDefines.tagRemoteScreenTransform screenTransform = new RemoteModuleDefines.tagRemoteScreenTransform();
	public ArrayList<Protocol.tagPiPItem> pipList = new ArrayList<>();
	public ArrayList<Protocol.tagSurfaceItem> surfaceList = new ArrayList<>();
	public ArrayList<Rect> switchRectList = new ArrayList<>();
	public ArrayList<Integer> switchIdList = new ArrayList<>();
	/** When the recording started (ms), or 0 while the box does not record. */
	public long recordStartTime;
	public int supportRelay = 1;
	public int supportIPCamera = 1;

	BoxState() {
		pin = makePin();
		screenTransform.X0 = 0;
		screenTransform.Y0 = 0;
		screenTransform.X1 = 65535;
		screenTransform.Y1 = 65535;
		screenTransform.Scale = 1000000;
		Protocol.tagSurfaceItem pc = new Protocol.tagSurfaceItem();
		pc.Id = 0;
		pc.Name = "PC";
		surfaceList.add(pc);
	}

	/** Makes and prints (shows) a new PIN. */
	public String newPin() {
		pin = makePin();
		System.out.println("[box stand-in] PIN " + pin);
		return pin;
	}

	private static String makePin() {
		StringBuilder b = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** The password the policy asks for, or null when it asks for none. */
	public String requiredPassword() {
		if (securityPolicy == POLICY_FIXED_PASSWORD) {
			return fixedPassword;
		}
		if (securityPolicy == POLICY_RANDOM_PIN) {
			return pin;
		}
		return null;
	}

	public boolean isLoggedIn(BoxStandIn.Connection c) {
		return c == controller || senders.contains(c);
	}

	/** A connection ended: it holds no session any more. */
	void release(BoxStandIn.Connection c) {
		if (c == controller) {
			controller = null;
			controllerSessionId = null;
		}
		senders.remove(c);
	}
}
