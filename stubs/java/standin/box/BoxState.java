package standin.box;

import android.graphics.Rect;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import belrenor.nt.Protocol;
import belrenor.nt.module.OptionModuleDefines;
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

	// Relay (BoxRelay) and record (BoxMedia's record block). The box records while
	// recordStartTime (above) is set, onto its USB disk (usbDisk).
	/** The other boxes this box can relay its screen to, and what each does with it. */
	public final ArrayList<BoxRelay.Target> relayTargets = BoxRelay.initialTargets();
	/** The box relaying its screen to this one (its name), and REMOTE_RELAY_RECEIVE_STATUS_* (0 none, 1 asks, 2 shown). */
	public String relayFrom;
	public int relayReceiveStatus;
	/** The sound (RemoteVolumeControlGet/Set): 0..100, a step of VOLUME_STEP, and mute. */
	public static final int VOLUME_STEP = 10;
	public int volume = 50;
	public boolean muted;
	/** True after RemoteStandby, until a controller logs in again. */
	public boolean standby;
	/** The layout a double tap made one window of (RemoteScreenMotionEvent), or mode 0. */
	public int splitMode;
	public ArrayList<Integer> splitIdList = new ArrayList<>();

	// The phone's screen cast to the box (SenderData, BoxSender).
	/** How many "H264" frames came, from any client. */
	public int senderFrames;
	/** The picture of the last frame (without the "H264" tag), or null. */
	public byte[] senderLastFrame;
	/** True after "STOP", until the next frame. */
	public boolean senderStopped;

	// Network (OptionNetworkGet/Set).
	public int workingMode = OptionModuleDefines.NETWORK_WORKINGMODE_WLAN;
	public OptionModuleDefines.tagAPConfig apConfig = new OptionModuleDefines.tagAPConfig();
	public boolean wifiOn = true;
	/** The Wi-Fi networks in the box's range. */
	public final ArrayList<WifiNetwork> wifiNetworks = new ArrayList<>();
	/** The SSID the box has joined, or null. */
	public String wifiConnected;
	/** Ethernet: IpAssignment, and the static config the box keeps for static mode. */
	public OptionModuleDefines.tagIpConfig ethernet = new OptionModuleDefines.tagIpConfig();
	/** What the LAN's DHCP server gives the box in DHCP mode. */
	public OptionModuleDefines.tagDhcpInfo dhcpLease = new OptionModuleDefines.tagDhcpInfo();

	// Time (OptionTimeGet/Set). The box's clock is this machine's clock plus clockOffset.
	public int autoDateTime = OptionModuleDefines.VALUE_TURN_ON;
	public int use24Hour = OptionModuleDefines.VALUE_TURN_ON;
	public int autoZone = OptionModuleDefines.VALUE_TURN_OFF;
	public long clockOffset;
	/** Zone ids (java.time) the box offers, and the one it uses. */
	public final ArrayList<String> zones = new ArrayList<>(Arrays.asList("Europe/London", "Europe/Berlin",
			"Asia/Shanghai", "Asia/Tokyo", "America/New_York"));
	public String zone = "Europe/Berlin";

	// Display (OptionDisplayGet/Set). 0 x 0 is the automatic resolution; power-save delays are in
	// seconds (0 = never), as the app reads them.
	public final ArrayList<OptionModuleDefines.tagResolutionItem> resolutions = new ArrayList<>(Arrays.asList(
			new OptionModuleDefines.tagResolutionItem(0, 0), new OptionModuleDefines.tagResolutionItem(3840, 2160),
			new OptionModuleDefines.tagResolutionItem(1920, 1080), new OptionModuleDefines.tagResolutionItem(1280, 720)));
	public OptionModuleDefines.tagResolutionItem resolution = resolutions.get(2);
	public final ArrayList<Integer> powerSaveList = new ArrayList<>(Arrays.asList(0, 300, 900, 1800, 3600));
	public int powerSave = 900;

	// Personal (OptionPersonalGet/Set): the name is friendName.
	public final ArrayList<String> languages = new ArrayList<>(Arrays.asList("EN", "SimpleChinese", "TraditionalChinese"));
	public String language = "EN";
	/** The wallpapers, id (MD5 of the JPEG; "Custom..." for the user's picture) to JPEG, in list order. */
	public final LinkedHashMap<String, byte[]> wallpapers = new LinkedHashMap<>();
	public String wallpaper;

	// Settings (BoxPolicy): recording quality (OptionRecordGet/Set) and relay policy
	// (OptionRelayPolicyGet/Set). The casting policy is securityPolicy and fixedPassword above.
	public final ArrayList<OptionModuleDefines.tagResolutionItem> recordResolutions = new ArrayList<>(Arrays.asList(
			new OptionModuleDefines.tagResolutionItem(1280, 720), new OptionModuleDefines.tagResolutionItem(1920, 1080)));
	public OptionModuleDefines.tagResolutionItem recordResolution = recordResolutions.get(1);
	/** RelayPolicy values (OptionModuleDefines.tagOptionRelayPolicySet). */
	public static final int RELAY_REJECT = 0;
	public static final int RELAY_AUTO_ACCEPT = 1;
	public static final int RELAY_NEED_PERMIT = 2;
	public int relayPolicy = RELAY_AUTO_ACCEPT;

	// IP cameras and their positions (OptionIPCCamera*, in BoxCameras): every camera on the box's
	// network; the stored ones are bound to the box with the credentials it keeps.
	public final ArrayList<BoxCameras.Camera> cameras = BoxCameras.initial();

	// Snapshot and short clip (BoxMedia: RemoteSnapshot, RemoteFullFrame).
	/** How many snapshots the box took, and the JPEG of the last one (null before the first). */
	public int snapshots;
	public byte[] snapshotJpeg;
	/** How many full frames (a key frame on the video path) a controller asked for. */
	public int fullFrames;

	// The box's system (OptionSystem*: information, update, reset, reboot) and debug mode
	// (OptionDebugMode), in BoxSystem.
	public String productModel = "CB-1";
	public String hardwareVersion = "1.0";
	/** The installed software; an install makes it the fetched version. */
	public String systemVersion = "1.0.3";
	/** The box's update server: the newest version it offers (null: none), its note and size, and whether the box reaches it. */
	public String serverVersion;
	public String serverNote = "";
	public long serverSize = 48L << 20;
	public boolean serverReachable = true;
	public int autoDownloadUpdate = OptionModuleDefines.VALUE_NO;
	/** The update file the box fetches or has fetched: its version (null: none), bytes so far, and whether it is fetching now. */
	public String downloadVersion;
	public long downloadedSize;
	public boolean downloading;
	/** Bytes a second the box fetches at. */
	public long downloadSpeed = 24L << 20;
	/** The connections that asked for the download or its status: the box tells them its progress. */
	public final ArrayList<BoxStandIn.Connection> downloadWatchers = new ArrayList<>();
	/** Seconds from the reply to the install or reset to the box doing it (and starting again). */
	public int installAfterSeconds = 2;
	public int resetAfterSeconds = 2;
	/** How often the box has started again (reboot, install, reset); each start drops every connection. */
	public int boots;
	/** Debug mode ("D" on, "Hide" off), the log level (0 = off .. 5), and the USB disk the logs are copied to. */
	public boolean debugMode;
	public int logLevel = 3;
	public boolean usbDisk = true;
	public long usbFreeSpace = 64L << 20;
	public long logSize = 1L << 20;
	public int logCopies;

	BoxState() {
		pin = makePin();
		screenTransform.X0 = 0;
		screenTransform.Y0 = 0;
		screenTransform.X1 = 65535;
		screenTransform.Y1 = 65535;
		screenTransform.Scale = 1000000;
		// The sources: the box's PC, its HDMI input and a laptop casting to it; the PC fills the screen.
		String[] names = { "PC", "HDMI", "Laptop (cast)" };
		for (int i = 0; i < names.length; i++) {
			Protocol.tagSurfaceItem item = new Protocol.tagSurfaceItem();
			item.Id = i + 1;
			item.Name = names[i];
			surfaceList.add(item);
		}
		mode = RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1;
		switchIdList.add(1);
		switchRectList = BoxRemote.rects(mode);
		wifiNetworks.add(new WifiNetwork(1, "Office", OptionModuleDefines.NETWORK_WIFI_SECURITY_PSK, "office-pass-1", 4));
		wifiNetworks.add(new WifiNetwork(2, "Cafe", OptionModuleDefines.NETWORK_WIFI_SECURITY_NONE, "", 3));
		wifiNetworks.add(new WifiNetwork(3, "Home", OptionModuleDefines.NETWORK_WIFI_SECURITY_PSK, "home-pass-22", 2));
		wifiNetworks.get(2).saved = true;
		ethernet.IpAssignment = OptionModuleDefines.NETWORK_IPASSIGNMENT_STATIC;
		ethernet.StaticIpConfig = new OptionModuleDefines.tagStaticIpConfig();
		ethernet.StaticIpConfig.IpAddress = "192.0.2.10";
		ethernet.StaticIpConfig.PrefixLength = 24;
		ethernet.StaticIpConfig.Gateway = "192.0.2.1";
		ethernet.StaticIpConfig.DNSServers.add("192.0.2.53");
		dhcpLease.IpAddress = "198.51.100.23";
		dhcpLease.PrefixLength = 24;
		dhcpLease.Gateway = "198.51.100.1";
		dhcpLease.DNSServers.add("198.51.100.1");
		apConfig.APSsid = "Cast box stand-in";
		apConfig.APPassword = "castbox-ap";
		apConfig.APEncryptionMode = OptionModuleDefines.NETWORK_AP_ENCRYPTION_MODE_WPA;
		for (int rgb : new int[] { 0x1E5AA8, 0x2E8B57, 0xC8642D }) {
			byte[] jpeg = BoxOptions.jpeg(rgb);
			wallpapers.put(BoxOptions.md5(jpeg), jpeg);
		}
		wallpaper = wallpapers.keySet().iterator().next();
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

	/** A Wi-Fi network in range: its name, security, password and signal, and whether the box saved it. */
	public static final class WifiNetwork {
		public final int networkId;
		public final String ssid;
		public final int security;
		public final String password;
		public int level;
		public boolean saved;

		public WifiNetwork(int networkId, String ssid, int security, String password, int level) {
			this.networkId = networkId;
			this.ssid = ssid;
			this.security = security;
			this.password = password;
			this.level = level;
		}
	}
}
