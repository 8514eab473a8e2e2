package standin.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;


import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.nt.module.OptionCameraModuleDefines.*;

/**
 * Part of the cast box stand-in: the OptionCamera requests (IP cameras and their positions), answered from the box's state.
 * The cameras are BoxState.cameras: each is on the network or not, and is stored (bound to the box, with the
 * credentials the box keeps for it) or only discovered. A camera's picture, and so its thumbnail and the
 * snapshot of a position, is drawn from where it points (pan X, tilt Y, zoom Z).
 */
public final class BoxCameras {

	/** How many positions a camera keeps. */
	public static final int MAX_POSITIONS = 8;
	/** How far one pan-tilt-zoom move turns or zooms the camera. */
	public static final float STEP = 0.1f;

	private BoxCameras() {
	}

	static void register(BoxStandIn box) {
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_STORED_DEVICES_REQUEST, BoxCameras::storedDevices);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_DISCOVERED_DEVICES_REQUEST, BoxCameras::discoveredDevices);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_DEVICES_SET, BoxCameras::deviceSet);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_THUMBNAIL_GET, BoxCameras::thumbnail);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_DEVICE_INFO_GET, BoxCameras::deviceInfo);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_DEVICE_POSITION_SET, BoxCameras::positionSet);
		box.on(OptionCameraModuleDefines.METHOD_OPTION_IPC_CAMERA_DEVICE_MOVE, BoxCameras::move);
	}

	/** One camera on the box's network. */
	public static final class Camera {
		public final String uuid;
		public final String ip;
		/** The name it announces; a stored camera may carry another name given on the box. */
		public final String model;
		/** Its own account. */
		public final String user;
		public String password;
		public final int rgb;
		public boolean online = true;
		/** True when it can pan, tilt and zoom. */
		public boolean ptz = true;
		public boolean stored;
		public String name;
		/** The credentials the box keeps for a stored camera. */
		public String boundUser;
		public String boundPassword;
		public String bindTime;
		public float x, y, z;
		/** The direction of a move held on the rocker, or null. */
		public int[] holding;
		public final ArrayList<Position> positions = new ArrayList<>();

		public Camera(String uuid, String ip, String model, String user, String password, int rgb) {
			this.uuid = uuid;
			this.ip = ip;
			this.model = model;
			this.name = model;
			this.user = user;
			this.password = password;
			this.rgb = rgb;
		}

		/** 0 picture, 1 offline, 2 the kept credentials no longer open it (IPC_CAMERA_STATUS_*). */
		public int status() {
			if (!online) {
				return OptionCameraModuleDefines.IPC_CAMERA_STATUS_OFFLINE;
			}
			if (!user.equals(boundUser) || !password.equals(boundPassword)) {
				return OptionCameraModuleDefines.IPC_CAMERA_STATUS_AUTHORITY_FAILED;
			}
			return OptionCameraModuleDefines.IPC_CAMERA_STATUS_NORMAL;
		}

		public Position position(int index) {
			for (Position p : positions) {
				if (p.index == index) {
					return p;
				}
			}
			return null;
		}

		/** Binds the camera to the box with these credentials. */
		public void store(String name, String user, String password) {
			stored = true;
			this.name = name == null || name.isEmpty() ? model : name;
			boundUser = user;
			boundPassword = password;
			bindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}

	/** A position kept for a camera: its name and where the camera points there. */
	public static final class Position {
		public final int index;
		public String name;
		public float x, y, z;

		public Position(int index, String name, float x, float y, float z) {
			this.index = index;
			this.name = name;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/** The cameras a new box finds: two stored (one whose password was changed since), two more on the network. */
	public static ArrayList<Camera> initial() {
		Camera front = new Camera("ipc-0001", "192.0.2.31", "Front camera", "admin", "front-pass", 0x3C78B4);
		front.store(null, "admin", "front-pass");
		front.positions.add(new Position(1, "Desk", 0, 0, 0));
		front.positions.add(new Position(2, "Board", 0.5f, 0.2f, 0.3f));
		Camera side = new Camera("ipc-0002", "192.0.2.32", "Side camera", "admin", "side-pass-new", 0x8C5A3C);
		side.ptz = false;
		side.store(null, "admin", "side-pass");
		Camera hall = new Camera("ipc-0003", "192.0.2.33", "Hall camera", "admin", "hall-pass", 0x3C8C50);
		Camera lab = new Camera("ipc-0004", "192.0.2.34", "Lab camera", "operator", "lab-pass", 0x783C8C);
		return new ArrayList<>(Arrays.asList(front, side, hall, lab));
	}

	static Camera camera(BoxState s, String uuid) {
		for (Camera c : s.cameras) {
			if (c.uuid.equals(uuid)) {
				return c;
			}
		}
		return null;
	}

	private static tagIPCCameraListItem item(Camera c) {
		tagIPCCameraListItem item = new tagIPCCameraListItem();
		item.Uuid = c.uuid;
		item.IP = c.ip;
		item.DeviceName = c.stored ? c.name : c.model;
		item.Control = c.ptz ? 1 : 0;
		if (c.stored) {
			item.Status = c.status();
			item.BindTime = c.bindTime;
			if (item.Status == OptionCameraModuleDefines.IPC_CAMERA_STATUS_NORMAL) {
				item.JpegData = picture(c, c.x, c.y, c.z);
			}
		}
		return item;
	}

	private static ArrayList<tagIPCCameraListItem> list(BoxState s, boolean stored) {
		ArrayList<tagIPCCameraListItem> list = new ArrayList<>();
		for (Camera c : s.cameras) {
			// Discovery finds only the cameras that answer on the network.
			if (c.stored == stored && (stored || c.online)) {
				list.add(item(c));
			}
		}
		return list;
	}

	static void storedDevices(BoxStandIn.Request r) {
		tagOptionIPCCameraStoredDevicesResponse rsp = new tagOptionIPCCameraStoredDevicesResponse();
		rsp.DeviceList = list(r.state, true);
		r.reply(rsp);
	}

	static void discoveredDevices(BoxStandIn.Request r) {
		tagOptionIPCCameraDiscoveredDevicesResponse rsp = new tagOptionIPCCameraDiscoveredDevicesResponse();
		rsp.DeviceList = list(r.state, false);
		r.reply(rsp);
	}

	/** Add (1), modify (2: name or credentials) or delete (3) a stored camera. */
	static void deviceSet(BoxStandIn.Request r) {
		tagOptionIPCCameraDeviceSet req = r.body(tagOptionIPCCameraDeviceSet.class);
		tagOptionIPCCameraDeviceSetResponse rsp = new tagOptionIPCCameraDeviceSetResponse();
		rsp.Uuid = req.Uuid;
		rsp.Type = req.Type;
		Camera c = camera(r.state, req.Uuid);
		rsp.Result = deviceSet(req, c);
		if (rsp.Result == OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE) {
			rsp.SetDeviceName = req.SetDeviceName;
			rsp.SetUserName = req.SetUserName;
			rsp.SetPassword = req.SetPassword;
			rsp.DeviceName = c.name;
			rsp.deviceItem = item(c);
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}

	private static int deviceSet(tagOptionIPCCameraDeviceSet req, Camera c) {
		if (c == null || (req.Type != OptionCameraModuleDefines.IPC_CAMERA_TYPE_ADD && !c.stored)) {
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND;
		}
		boolean credentials = req.SetUserName == 1 || req.SetPassword == 1;
		String user = req.SetUserName == 1 ? req.UserName : c.boundUser;
		String password = req.SetPassword == 1 ? req.Password : c.boundPassword;
		switch (req.Type) {
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_ADD:
			if (c.stored) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_HAD_BOUND;
			}
			if (!c.online) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_ONLINE;
			}
			if (!c.user.equals(user) || !c.password.equals(password)) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_INVALID_USERNAME_PASSWORD;
			}
			c.store(req.SetDeviceName == 1 ? req.DeviceName : null, user, password);
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_MODIFY:
			if (credentials) {
				if (!c.online) {
					return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_ONLINE;
				}
				if (!c.user.equals(user) || !c.password.equals(password)) {
					return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_INVALID_USERNAME_PASSWORD;
				}
				c.boundUser = user;
				c.boundPassword = password;
			}
			if (req.SetDeviceName == 1) {
				if (req.DeviceName == null || req.DeviceName.trim().isEmpty()) {
					return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR;
				}
				c.name = req.DeviceName;
			}
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE:
			// The camera is only discovered again; the box forgets its credentials and positions.
			c.stored = false;
			c.name = c.model;
			c.boundUser = null;
			c.boundPassword = null;
			c.bindTime = null;
			c.positions.clear();
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		default:
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR;
		}
	}

	static void thumbnail(BoxStandIn.Request r) {
		tagOptionIPCCameraThumbnailGet req = r.body(tagOptionIPCCameraThumbnailGet.class);
		tagOptionIPCCameraThumbnailResponse rsp = new tagOptionIPCCameraThumbnailResponse();
		rsp.Uuid = req.Uuid;
		Camera c = camera(r.state, req.Uuid);
		if (c == null || !c.stored) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND;
		} else if (c.status() != OptionCameraModuleDefines.IPC_CAMERA_STATUS_NORMAL) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_THUMBNAIL_NOT_FIND_SOURCE;
		} else {
			rsp.JpegData = picture(c, c.x, c.y, c.z);
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}

	private static ArrayList<tagIPCCameraPositionItem> positions(Camera c) {
		ArrayList<tagIPCCameraPositionItem> list = new ArrayList<>();
		for (Position p : c.positions) {
			tagIPCCameraPositionItem item = new tagIPCCameraPositionItem();
			item.Index = p.index;
			item.Name = p.name;
			item.X = p.x;
			item.Y = p.y;
			item.Z = p.z;
			item.JpegPositonSnapshot = picture(c, p.x, p.y, p.z);
			list.add(item);
		}
		return list;
	}

	static void deviceInfo(BoxStandIn.Request r) {
		tagOptionIPCCameraDeviceInfoGet req = r.body(tagOptionIPCCameraDeviceInfoGet.class);
		tagOptionIPCCameraDeviceInfoGetResponse rsp = new tagOptionIPCCameraDeviceInfoGetResponse();
		rsp.Uuid = req.Uuid;
		Camera c = camera(r.state, req.Uuid);
		if (c == null || !c.stored) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND;
		} else {
			rsp.Status = c.status();
			rsp.Control = c.ptz ? 1 : 0;
			if (rsp.Status == OptionCameraModuleDefines.IPC_CAMERA_STATUS_NORMAL) {
				rsp.RtspAddress = "rtsp://" + c.ip + "/live";
			}
			rsp.UserName = c.boundUser;
			rsp.Password = c.boundPassword;
			rsp.PositionList = positions(c);
			rsp.CurrentX = c.x;
			rsp.CurrentY = c.y;
			rsp.CurrentZ = c.z;
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}

	private static boolean nameTaken(Camera c, String name, int exceptIndex) {
		for (Position p : c.positions) {
			if (p.index != exceptIndex && p.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Add (1), modify (2: name or the camera's current aim), delete (3) or delete all (4) positions. */
	static void positionSet(BoxStandIn.Request r) {
		tagOptionIPCCameraDevicePositionSet req = r.body(tagOptionIPCCameraDevicePositionSet.class);
		tagOptionIPCCameraDevicePositionSetResponse rsp = new tagOptionIPCCameraDevicePositionSetResponse();
		rsp.Uuid = req.Uuid;
		rsp.Type = req.Type;
		rsp.Index = req.Index;
		Camera c = camera(r.state, req.Uuid);
		rsp.Result = c == null || !c.stored ? OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND
				: positionSet(req, c, rsp);
		if (rsp.Result == OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE) {
			rsp.SetPositionName = req.SetPositionName;
			rsp.PositionName = req.PositionName;
			rsp.SetPositionCoordinate = req.SetPositionCoordinate;
		}
		if (c != null && c.stored) {
			rsp.PositionList = positions(c);
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}

	private static int positionSet(tagOptionIPCCameraDevicePositionSet req, Camera c,
			tagOptionIPCCameraDevicePositionSetResponse rsp) {
		switch (req.Type) {
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_ADD: {
			if (c.positions.size() >= MAX_POSITIONS) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_FULL;
			}
			if (req.PositionName == null || req.PositionName.isEmpty()) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR;
			}
			if (nameTaken(c, req.PositionName, -1)) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_REPEAT;
			}
			int index = 1;
			for (Position p : c.positions) {
				index = Math.max(index, p.index + 1);
			}
			boolean aim = req.SetPositionCoordinate == 1;
			c.positions.add(new Position(index, req.PositionName, aim ? c.x : 0, aim ? c.y : 0, aim ? c.z : 0));
			rsp.Index = index;
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		}
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_MODIFY: {
			Position p = c.position(req.Index);
			if (p == null) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_NOT_FIND;
			}
			if (req.SetPositionName == 1) {
				if (req.PositionName == null || req.PositionName.isEmpty()) {
					return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR;
				}
				if (nameTaken(c, req.PositionName, p.index)) {
					return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_REPEAT;
				}
				p.name = req.PositionName;
			}
			if (req.SetPositionCoordinate == 1) {
				p.x = c.x;
				p.y = c.y;
				p.z = c.z;
			}
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		}
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE: {
			Position p = c.position(req.Index);
			if (p == null) {
				return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_NOT_FIND;
			}
			c.positions.remove(p);
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		}
		case OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE_ALL:
			c.positions.clear();
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE;
		default:
			return OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR;
		}
	}

	/** Points the camera at a kept position, or turns/zooms it one step for a rocker tap or the start of a hold. */
	static void move(BoxStandIn.Request r) {
		tagOptionIPCCameraDeviceMove req = r.body(tagOptionIPCCameraDeviceMove.class);
		tagOptionIPCCameraDeviceMoveResponse rsp = new tagOptionIPCCameraDeviceMoveResponse();
		rsp.Uuid = req.Uuid;
		rsp.SetMoveToPosition = req.SetMoveToPosition;
		rsp.PositionIndex = req.PositionIndex;
		rsp.SetMoveByRockerTap = req.SetMoveByRockerTap;
		rsp.SetMoveByRockerHold = req.SetMoveByRockerHold;
		rsp.SetMoveByRockerHoldCancel = req.SetMoveByRockerHoldCancel;
		Camera c = camera(r.state, req.Uuid);
		if (c == null || !c.stored) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND;
		} else if (c.status() != OptionCameraModuleDefines.IPC_CAMERA_STATUS_NORMAL) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_ONLINE;
		} else if (req.SetMoveToPosition == 1) {
			Position p = c.position(req.PositionIndex);
			if (p == null) {
				rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_NOT_FIND;
			} else {
				c.x = p.x;
				c.y = p.y;
				c.z = p.z;
			}
		} else if (!c.ptz) {
			rsp.Result = OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_ERROR_FUN_CHECK_FAILED;
		} else if (req.SetMoveByRockerHoldCancel == 1) {
			c.holding = null;
		} else if (req.SetMoveByRockerTap == 1 || req.SetMoveByRockerHold == 1) {
			c.x = clamp(c.x + req.DirectionX * STEP, -1, 1);
			c.y = clamp(c.y + req.DirectionY * STEP, -1, 1);
			c.z = clamp(c.z + req.DirectionZ * STEP, 0, 1);
			c.holding = req.SetMoveByRockerHold == 1 ? new int[] { req.DirectionX, req.DirectionY, req.DirectionZ } : null;
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}

	private static float clamp(float v, float min, float max) {
		// Rounded to the step's precision, so that steps there and back return to the same place.
		return Math.max(min, Math.min(max, Math.round(v * 1000) / 1000f));
	}

	private static String describe(int result) {
		return result == OptionCameraModuleDefines.RESULT_IPC_CAMERA_OPTION_SUCCUCE ? "Success" : "Error " + result;
	}

	/**
	 * What the camera sees pointing at (x, y) with zoom z, as a small Base64 JPEG: its colour, and a light
	 * square (the scene's board) that moves against the pan and tilt and grows with the zoom.
	 */
	static String picture(Camera c, float x, float y, float z) {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(c.rgb));
		g.fillRect(0, 0, 160, 90);
		int size = Math.round(30 * (1 + z));
		int cx = Math.round(80 - x * 60);
		int cy = Math.round(45 + y * 30);
		g.setColor(new Color(0xF0F0E6));
		g.fillRect(cx - size / 2, cy - size / 2, size, size);
		g.dispose();
		return Base64.getEncoder().encodeToString(BoxOptions.jpeg(image));
	}
}
