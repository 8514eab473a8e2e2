package standin.box;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import belrenor.nt.module.ModuleHelper;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.OptionModuleDefines.*;

/**
 * Part of the cast box stand-in: the Option requests of the box's system (information, update, reset, reboot, debug mode), answered from the box's state.
 * The box asks its update server (serverVersion, serverReachable) whenever it is asked about updates; status in
 * OptionSystemGetResponse is read by the app as 1 = a newer version, 0 = up to date, -1 = server unreachable.
 * A download runs on its own thread and pushes its progress (OptionSystemDownloadUpdateStatusGetResponse) to the
 * connections waiting for it. An install, a factory reset and a reboot start the box again, which drops every connection.
 */
final class BoxSystem {

	/** How often (ms) a running download advances and tells its progress. */
	static final int STEP_MS = 250;

	/**
	 * What a factory reset leaves as it is: the sessions, the software, the hardware, the box's surroundings and
	 * the counts of what it received; every other field of BoxState is a setting or a state a new box starts with.
	 */
	private static final Set<String> KEPT = new HashSet<>(Arrays.asList("controller", "controllerSessionId", "senders",
			"sessionCount", "maxSenders", "mac", "version", "versionMinLimit", "supportPrivate", "streamWidth",
			"streamHeight", "supportRelay", "supportIPCamera", "senderFrames", "senderLastFrame", "senderStopped",
			"snapshots", "snapshotJpeg", "fullFrames",
			"productModel", "hardwareVersion", "systemVersion", "serverVersion", "serverNote", "serverSize",
			"serverReachable", "downloadSpeed", "installAfterSeconds", "resetAfterSeconds", "boots", "usbDisk",
			"usbFreeSpace", "logSize", "logCopies"));

	private BoxSystem() {
	}

	static void register(BoxStandIn box) {
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_GET, BoxSystem::systemGet);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_SET, BoxSystem::systemSet);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_CHECK_UPDATE, BoxSystem::checkUpdate);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE, BoxSystem::downloadUpdate);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_DOWNLOAD_UPDATE_STATUS_GET, BoxSystem::downloadStatusGet);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_INSTALL_UPDATE, BoxSystem::installUpdate);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_RESET_FACTORY, BoxSystem::resetFactory);
		box.on(OptionModuleDefines.METHOD_OPTION_SYSTEM_SHUTDOWN, BoxSystem::shutdown);
		box.on(OptionModuleDefines.METHOD_OPTION_DEBUG_MODE, BoxSystem::debugMode);
	}

	/** Compares dotted version numbers ("1.10.2" > "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
					i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** True when the update server offers a version newer than the installed one. */
	private static boolean newer(BoxState s) {
		return s.serverReachable && s.serverVersion != null && compare(s.serverVersion, s.systemVersion) > 0;
	}

	private static boolean fetched(BoxState s) {
		return s.serverVersion != null && s.serverVersion.equals(s.downloadVersion) && s.downloadedSize >= s.serverSize;
	}

	// Information and automatic download

	static void systemGet(BoxStandIn.Request r) {
		BoxState s = r.state;
		tagOptionSystemGetResponse rsp = new tagOptionSystemGetResponse();
		rsp.ProductModel = s.productModel;
		rsp.HardwareVersion = s.hardwareVersion;
		rsp.SystemVersion = s.systemVersion;
		rsp.AutoDownloadUpdate = s.autoDownloadUpdate;
		if (!s.serverReachable) {
			rsp.status = -1;
		} else if (newer(s)) {
			rsp.status = 1;
			rsp.UpdateVersion = s.serverVersion;
			rsp.UpdateNote = s.serverNote;
			rsp.TotalSize = s.serverSize;
			autoDownload(r.box);
		}
		r.reply(rsp);
	}

	static void systemSet(BoxStandIn.Request r) {
		tagOptionSystemSet req = r.body(tagOptionSystemSet.class);
		BoxState s = r.state;
		tagOptionSystemSetResponse rsp = new tagOptionSystemSetResponse();
		if (req.SetAutoDownloadUpdate == OptionModuleDefines.VALUE_YES) {
			boolean ok = req.AutoDownloadUpdate == OptionModuleDefines.VALUE_YES
					|| req.AutoDownloadUpdate == OptionModuleDefines.VALUE_NO;
			if (ok) {
				s.autoDownloadUpdate = req.AutoDownloadUpdate;
				autoDownload(r.box);
			}
			rsp.SetResponseAutoDownloadUpdate = ok ? OptionModuleDefines.VALUE_YES : OptionModuleDefines.VALUE_ERROR;
		}
		r.reply(rsp);
	}

	/** With automatic download on, the box fetches a newer version as soon as it knows of it. */
	private static void autoDownload(BoxStandIn box) {
		BoxState s = box.state();
		if (s.autoDownloadUpdate == OptionModuleDefines.VALUE_YES && newer(s) && !fetched(s)) {
			startDownload(box);
		}
	}

	// Update: check, download (with its progress), install

	static void checkUpdate(BoxStandIn.Request r) {
		BoxState s = r.state;
		tagOptionSystemCheckUpdateResponse rsp = new tagOptionSystemCheckUpdateResponse();
		if (!s.serverReachable) {
			rsp.CheckUpdateResult = OptionModuleDefines.CHECK_UPDATE_ERROR_UNABLE_CONNECT_SERVICE;
		} else if (newer(s)) {
			rsp.CheckUpdateResult = OptionModuleDefines.CHECK_UPDATE_FIND_UPDATE;
			autoDownload(r.box);
		} else {
			rsp.CheckUpdateResult = OptionModuleDefines.CHECK_UPDATE_NOT_HAVE_UPDATE;
		}
		r.reply(rsp);
	}

	static void downloadUpdate(BoxStandIn.Request r) {
		tagOptionSystemDownloadUpdate req = r.body(tagOptionSystemDownloadUpdate.class);
		BoxState s = r.state;
		tagOptionSystemDownloadUpdateResponse rsp = new tagOptionSystemDownloadUpdateResponse();
		if (!s.serverReachable) {
			rsp.DownloadUpdateResult = OptionModuleDefines.DOWNLOAD_UPDATE_ERROR_UNABLE_CONNECT_SERVICE;
		} else if (!newer(s) || !s.serverVersion.equals(req.UpdateVersion)) {
			rsp.DownloadUpdateResult = OptionModuleDefines.DOWNLOAD_UPDATE_ERROR_NOT_HAVE_UPDATE;
		} else if (fetched(s)) {
			rsp.DownloadUpdateResult = OptionModuleDefines.DOWNLOAD_UPDATE_FINISHED;
		} else {
			watch(s, r.connection);
			startDownload(r.box);
			rsp.DownloadUpdateResult = OptionModuleDefines.DOWNLOAD_UPDATE_WORKING;
		}
		r.reply(rsp);
	}

	static void downloadStatusGet(BoxStandIn.Request r) {
		BoxState s = r.state;
		if (s.downloading) {
			watch(s, r.connection);
		}
		r.reply(downloadStatus(s));
	}

	private static void watch(BoxState s, BoxStandIn.Connection c) {
		if (!s.downloadWatchers.contains(c)) {
			s.downloadWatchers.add(c);
		}
	}

	/** The update file: its size (of the file fetched, else of the version on offer), bytes fetched, speed and state. */
	private static tagOptionSystemDownloadUpdateStatusGetResponse downloadStatus(BoxState s) {
		tagOptionSystemDownloadUpdateStatusGetResponse rsp = new tagOptionSystemDownloadUpdateStatusGetResponse();
		if (s.downloadVersion != null || newer(s)) {
			rsp.TotalSize = s.serverSize;
		}
		rsp.DownloadedSize = s.downloadVersion == null ? 0 : s.downloadedSize;
		rsp.DownloadSpeed = s.downloading ? s.downloadSpeed : 0;
		rsp.DownloadStatus = s.downloading ? OptionModuleDefines.DOWNLOAD_UPDATE_STATUS_WORKING
				: OptionModuleDefines.DOWNLOAD_UPDATE_STATUS_IDLE;
		return rsp;
	}

	/** Starts (or goes on with) fetching the version on offer, unless the box fetches already. */
	private static void startDownload(BoxStandIn box) {
		BoxState s = box.state();
		if (!s.serverVersion.equals(s.downloadVersion)) {
			s.downloadVersion = s.serverVersion;
			s.downloadedSize = 0;
		}
		if (s.downloading) {
			return;
		}
		s.downloading = true;
		Thread t = new Thread(() -> fetch(box), "box stand-in download");
		t.setDaemon(true);
		t.start();
	}

	/** The download: every STEP_MS the box fetches its share and tells the waiting connections. */
	private static void fetch(BoxStandIn box) {
		BoxState s = box.state();
		while (true) {
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (s) {
				if (!s.downloading) {
					return;
				}
				tagOptionSystemDownloadUpdateStatusGetResponse rsp;
				if (!s.serverReachable) {
					s.downloading = false;
					rsp = downloadStatus(s);
					rsp.DownloadStatus = OptionModuleDefines.DOWNLOAD_UPDATE_STATUS_ERR_NETWORK;
				} else {
					s.downloadedSize = Math.min(s.serverSize, s.downloadedSize + s.downloadSpeed * STEP_MS / 1000);
					s.downloading = s.downloadedSize < s.serverSize;
					rsp = downloadStatus(s);
				}
				for (BoxStandIn.Connection c : s.downloadWatchers) {
					c.send(ModuleHelper.Model_Option, rsp);
				}
				if (!s.downloading) {
					s.downloadWatchers.clear();
					return;
				}
			}
		}
	}

	static void installUpdate(BoxStandIn.Request r) {
		tagOptionSystemInstallUpdate req = r.body(tagOptionSystemInstallUpdate.class);
		BoxState s = r.state;
		tagOptionSystemInstallUpdateResponse rsp = new tagOptionSystemInstallUpdateResponse();
		if (!newer(s) || !s.serverVersion.equals(req.UpdateVersion)) {
			rsp.InstallUpdateResult = OptionModuleDefines.INSTALL_UPDATE_ERROR_NOT_HAVE_UPDATE;
		} else if (!fetched(s)) {
			rsp.InstallUpdateResult = OptionModuleDefines.INSTALL_UPDATE_ERROR_NOT_DOWNLOAD_FINISH;
		} else {
			rsp.InstallUpdateResult = OptionModuleDefines.INSTALL_UPDATE_WILL_DO;
			rsp.InstallUpdateAfterSeconds = s.installAfterSeconds;
			String version = s.downloadVersion;
			restartLater(r.box, s.installAfterSeconds, st -> {
				st.systemVersion = version;
				st.downloadVersion = null;
				st.downloadedSize = 0;
			});
		}
		r.reply(rsp);
	}

	// Factory reset and reboot

	static void resetFactory(BoxStandIn.Request r) {
		BoxState s = r.state;
		tagOptionSystemResetFactoryResponse rsp = new tagOptionSystemResetFactoryResponse();
		rsp.ResetFactoryAfterSeconds = s.resetAfterSeconds;
		restartLater(r.box, s.resetAfterSeconds, BoxSystem::factorySettings);
		r.reply(rsp);
	}

	/** The app reads no reply to a shutdown, and asks only to reboot. */
	static void shutdown(BoxStandIn.Request r) {
		tagOptionSystemShutdown req = r.body(tagOptionSystemShutdown.class);
		if (req.isReboot) {
			restartLater(r.box, 0, st -> {
			});
		}
	}

	/** Every setting back to what a new box has; the kept fields (KEPT) stay. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void factorySettings(BoxState s) {
		BoxState fresh = new BoxState();
		try {
			for (Field f : BoxState.class.getFields()) {
				if (Modifier.isStatic(f.getModifiers()) || KEPT.contains(f.getName())) {
					continue;
				}
				Object value = f.get(fresh);
				if (!Modifier.isFinal(f.getModifiers())) {
					f.set(s, value);
				} else if (value instanceof Collection) {
					((Collection) f.get(s)).clear();
					((Collection) f.get(s)).addAll((Collection) value);
				} else if (value instanceof Map) {
					((Map) f.get(s)).clear();
					((Map) f.get(s)).putAll((Map) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[box stand-in] factory settings, PIN " + s.pin);
	}

	/**
	 * After the given seconds the box makes the change and starts again: a running download stops,
	 * debug mode ends, and every connection drops as the box goes down.
	 */
	private static void restartLater(BoxStandIn box, int seconds, Consumer<BoxState> change) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(seconds * 1000L + 200);
			} catch (InterruptedException e) {
				return;
			}
			BoxState s = box.state();
			synchronized (s) {
				change.accept(s);
				s.downloading = false;
				s.downloadWatchers.clear();
				s.debugMode = false;
				s.boots++;
			}
			for (BoxStandIn.Connection c : box.connections()) {
				c.close();
			}
		}, "box stand-in restart");
		t.setDaemon(true);
		t.start();
	}

	// Debug mode (the factory test page)

	static void debugMode(BoxStandIn.Request r) {
		tagOptionDebugMode req = r.body(tagOptionDebugMode.class);
		BoxState s = r.state;
		tagOptionDebugModeResponse rsp = new tagOptionDebugModeResponse();
		rsp.type = req.type;
		switch (Objects.toString(req.type, "")) {
		case "D":
			s.debugMode = true;
			break;
		case "Hide":
			s.debugMode = false;
			break;
		case "L":
			// The logs go to the USB disk: 0 copied, -1 the disk is full, -2 no disk.
			if (!s.usbDisk) {
				rsp.Result = -2;
			} else if (s.usbFreeSpace < s.logSize) {
				rsp.Result = -1;
			} else {
				s.usbFreeSpace -= s.logSize;
				s.logCopies++;
			}
			break;
		case "LogcatRadio":
			try {
				int level = Integer.parseInt(Objects.toString(req.value, "").trim());
				if (level < 0 || level > 5) {
					throw new NumberFormatException(req.value);
				}
				s.logLevel = level;
			} catch (NumberFormatException e) {
				rsp.Result = -1;
			}
			rsp.value = Integer.toString(s.logLevel);
			break;
		case "LogcatRadioGet":
			rsp.value = Integer.toString(s.logLevel);
			break;
		default:
			rsp.Result = -1;
			break;
		}
		r.reply(rsp);
	}
}
