package standin.box;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.OptionModuleDefines.*;

/**
 * Part of the cast box stand-in: the Option requests of network, time, display, personal settings and wallpapers, answered from the box's state.
 * As the app reads them, a GetResponse or SetResponse field is 1 (VALUE_YES) for an item asked for and done,
 * a negative VALUE_ERROR* code for one that failed, and 0 for one not asked for.
 */
final class BoxOptions {

	private BoxOptions() {
	}

	static void register(BoxStandIn box) {
		box.on(OptionModuleDefines.METHOD_OPTION_NETWORK_GET, BoxOptions::networkGet);
		box.on(OptionModuleDefines.METHOD_OPTION_NETWORK_SET, BoxOptions::networkSet);
		box.on(OptionModuleDefines.METHOD_OPTION_TIME_GET, BoxOptions::timeGet);
		box.on(OptionModuleDefines.METHOD_OPTION_TIME_SET, BoxOptions::timeSet);
		box.on(OptionModuleDefines.METHOD_OPTION_DISPLAY_GET, BoxOptions::displayGet);
		box.on(OptionModuleDefines.METHOD_OPTION_DISPLAY_SET, BoxOptions::displaySet);
		box.on(OptionModuleDefines.METHOD_OPTION_PERSONAL_GET, BoxOptions::personalGet);
		box.on(OptionModuleDefines.METHOD_OPTION_PERSONAL_SET, BoxOptions::personalSet);
		box.on(OptionModuleDefines.METHOD_OPTION_WALLPAPER_DATA_GET, BoxOptions::wallpaperDataGet);
	}

	private static int done(boolean ok) {
		return ok ? OptionModuleDefines.VALUE_YES : OptionModuleDefines.VALUE_ERROR;
	}

	static boolean asked(int flag) {
		return flag == OptionModuleDefines.VALUE_YES;
	}

	// Network

	static void networkGet(BoxStandIn.Request r) {
		tagOptionNetworkGet req = r.body(tagOptionNetworkGet.class);
		BoxState s = r.state;
		tagOptionNetworkGetResponse rsp = new tagOptionNetworkGetResponse();
		rsp.WorkingMode = s.workingMode;
		if (asked(req.GetWorkingMode)) {
			rsp.GetResponseWorkingMode = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.GetAPConfig)) {
			rsp.GetResponseApConfig = OptionModuleDefines.VALUE_YES;
			rsp.APConfig = s.apConfig;
		}
		if (asked(req.GetEthernetConfig)) {
			rsp.GetResponseEthernetConfig = OptionModuleDefines.VALUE_YES;
			rsp.EthernetConfig = new tagIpConfig();
			rsp.EthernetConfig.IpAssignment = s.ethernet.IpAssignment;
			rsp.EthernetConfig.StaticIpConfig = s.ethernet.StaticIpConfig;
			if (s.ethernet.IpAssignment == OptionModuleDefines.NETWORK_IPASSIGNMENT_DHCP) {
				rsp.EthernetConfig.DhcpInfo = s.dhcpLease;
			}
		}
		if (asked(req.GetWifiList)) {
			// With Wi-Fi off the list is empty and reported as an error.
			rsp.GetResponseWifiList = done(s.wifiOn);
			rsp.WifiList = new ArrayList<>();
			for (BoxState.WifiNetwork n : s.wifiNetworks) {
				if (!s.wifiOn) {
					break;
				}
				tagWifiConfig c = new tagWifiConfig();
				c.WifiSsid = n.ssid;
				c.WifiRssiLevel = n.level;
				c.WifiSecurity = n.security;
				c.WifiNetworkId = n.networkId;
				c.WifiStatus = n.ssid.equals(s.wifiConnected) ? OptionModuleDefines.NETWORK_WIFI_STATUS_CONNECTED
						: n.saved ? OptionModuleDefines.NETWORK_WIFI_STATUS_SAVED_AND_IN_RANGE
						: OptionModuleDefines.NETWORK_WIFI_STATUS_NONE;
				rsp.WifiList.add(c);
			}
		}
		r.reply(rsp);
	}

	static void networkSet(BoxStandIn.Request r) {
		tagOptionNetworkSet req = r.body(tagOptionNetworkSet.class);
		BoxState s = r.state;
		tagOptionNetworkSetResponse rsp = new tagOptionNetworkSetResponse();
		if (asked(req.SetWorkingMode)) {
			s.workingMode = req.WorkingMode;
			rsp.SetResponseWorkingMode = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetAPConfig)) {
			s.apConfig = req.APConfig;
			rsp.SetResponseAPConfig = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetWifiOnOff)) {
			s.wifiOn = req.WifiOnOff == OptionModuleDefines.VALUE_TURN_ON;
			if (!s.wifiOn) {
				s.wifiConnected = null;
			}
		}
		if (asked(req.SetEthernetConfig)) {
			// DHCP keeps the static config for a later switch back; static mode takes the new one.
			s.ethernet.IpAssignment = req.EthernetConfig.IpAssignment;
			if (req.EthernetConfig.IpAssignment == OptionModuleDefines.NETWORK_IPASSIGNMENT_STATIC) {
				s.ethernet.StaticIpConfig = req.EthernetConfig.StaticIpConfig;
			}
			rsp.SetResponseEthernetConfig = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetDeleteWifiConfig)) {
			rsp.SetResponseDeleteWifiConfig = OptionModuleDefines.VALUE_ERROR_NETWORKID_NOT_FOUND;
			for (BoxState.WifiNetwork n : s.wifiNetworks) {
				if (n.networkId == req.DeleteWifiConfigNetworkId) {
					n.saved = false;
					if (n.ssid.equals(s.wifiConnected)) {
						s.wifiConnected = null;
					}
					rsp.SetResponseDeleteWifiConfig = OptionModuleDefines.VALUE_YES;
				}
			}
		}
		if (asked(req.SetConnectWifiConfig)) {
			rsp.SetResponseConnectWifiConfig = connect(s, req.ConnectWifiConfig);
		}
		r.reply(rsp);
	}

	/** Joins a network in range: an open or saved one as it is, another with its password. */
	private static int connect(BoxState s, tagWifiConfig config) {
		for (BoxState.WifiNetwork n : s.wifiNetworks) {
			if (n.ssid.equals(config.WifiSsid)) {
				if (!s.wifiOn || (n.security != OptionModuleDefines.NETWORK_WIFI_SECURITY_NONE && !n.saved
						&& !n.password.equals(config.WifiPassword))) {
					return OptionModuleDefines.VALUE_NO;
				}
				n.saved = true;
				s.wifiConnected = n.ssid;
				return OptionModuleDefines.VALUE_YES;
			}
		}
		return OptionModuleDefines.VALUE_ERROR_SSID_NOT_FOUND;
	}

	// Time

	private static ZonedDateTime now(BoxState s) {
		return Instant.ofEpochMilli(System.currentTimeMillis() + s.clockOffset).atZone(ZoneId.of(s.zone));
	}

	private static tagZoneItem zoneItem(String id) {
		tagZoneItem item = new tagZoneItem();
		item.Id = id;
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(id));
		item.Offset = now.getOffset().getTotalSeconds() * 1000;
		String offset = now.getOffset().getId();
		item.DisplayName = id.substring(id.indexOf('/') + 1).replace('_', ' ') + " (GMT"
				+ ("Z".equals(offset) ? "" : offset) + ")";
		return item;
	}

	static void timeGet(BoxStandIn.Request r) {
		tagOptionTimeGet req = r.body(tagOptionTimeGet.class);
		BoxState s = r.state;
		tagOptionTimeGetResponse rsp = new tagOptionTimeGetResponse();
		ZonedDateTime now = now(s);
		if (asked(req.GetZoneSelect)) {
			rsp.GetResponseZoneSelect = OptionModuleDefines.VALUE_YES;
			rsp.ZoneSelect = zoneItem(s.zone);
		}
		if (asked(req.GetZoneList)) {
			rsp.GetResponseZoneList = OptionModuleDefines.VALUE_YES;
			rsp.ZoneList = new ArrayList<>();
			for (String id : s.zones) {
				rsp.ZoneList.add(zoneItem(id));
			}
		}
		if (asked(req.GetAutoZone)) {
			rsp.GetResponseAutoZone = OptionModuleDefines.VALUE_YES;
			rsp.AutoZone = s.autoZone;
		}
		if (asked(req.GetUse24Hour)) {
			rsp.GetResponseUse24Hour = OptionModuleDefines.VALUE_YES;
			rsp.Use24Hour = s.use24Hour;
		}
		if (asked(req.GetAutoDateTime)) {
			rsp.GetResponseAutoDateTime = OptionModuleDefines.VALUE_YES;
			rsp.AutoDateTime = s.autoDateTime;
		}
		if (asked(req.GetDate)) {
			rsp.GetResponseDate = OptionModuleDefines.VALUE_YES;
			rsp.Year = now.getYear();
			rsp.Month = now.getMonthValue();
			rsp.Day = now.getDayOfMonth();
		}
		if (asked(req.GetTime)) {
			rsp.GetResponseTime = OptionModuleDefines.VALUE_YES;
			rsp.Hour = now.getHour();
			rsp.Minute = now.getMinute();
			rsp.Second = now.getSecond();
		}
		r.reply(rsp);
	}

	/** Moves the box's clock so that it reads the given time. */
	private static void setClock(BoxState s, ZonedDateTime now, ZonedDateTime to) {
		s.clockOffset += to.toInstant().toEpochMilli() - now.toInstant().toEpochMilli();
	}

	static void timeSet(BoxStandIn.Request r) {
		tagOptionTimeSet req = r.body(tagOptionTimeSet.class);
		BoxState s = r.state;
		tagOptionTimeSetResponse rsp = new tagOptionTimeSetResponse();
		if (asked(req.SetAutoDateTime)) {
			s.autoDateTime = req.AutoDateTime;
			if (s.autoDateTime == OptionModuleDefines.VALUE_TURN_ON) {
				// Network time: the box's clock follows the real one again.
				s.clockOffset = 0;
			}
			rsp.SetResponseAutoDateTime = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetUse24Hour)) {
			s.use24Hour = req.Use24Hour;
			rsp.SetResponseUse24Hour = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetAutoZone)) {
			s.autoZone = req.AutoZone;
			rsp.SetResponseAutoZone = OptionModuleDefines.VALUE_YES;
		}
		if (asked(req.SetZoneSelect)) {
			boolean known = s.zones.contains(req.ZoneSelect);
			if (known) {
				s.zone = req.ZoneSelect;
			}
			rsp.SetResponseZoneSelect = done(known);
		}
		// A date or time set by hand holds only while the automatic date and time is off.
		boolean manual = s.autoDateTime == OptionModuleDefines.VALUE_TURN_OFF;
		if (asked(req.SetDate)) {
			if (manual) {
				ZonedDateTime now = now(s);
				setClock(s, now, now.with(LocalDate.of(req.Year, req.Month, req.Day)));
			}
			rsp.SetResponseDate = done(manual);
		}
		if (asked(req.SetTime)) {
			if (manual) {
				ZonedDateTime now = now(s);
				setClock(s, now, now.withHour(req.Hour).withMinute(req.Minute).withSecond(req.Second));
			}
			rsp.SetResponseTime = done(manual);
		}
		r.reply(rsp);
	}

	// Display

	static void displayGet(BoxStandIn.Request r) {
		tagOptionDisplayGet req = r.body(tagOptionDisplayGet.class);
		BoxState s = r.state;
		tagOptionDisplayGetResponse rsp = new tagOptionDisplayGetResponse();
		if (asked(req.GetResolutionSelect)) {
			rsp.GetResponseResolutionSelect = OptionModuleDefines.VALUE_YES;
			rsp.ResolutionSelect = s.resolution;
		}
		if (asked(req.GetResolutionList)) {
			rsp.GetResponseResolutionList = OptionModuleDefines.VALUE_YES;
			rsp.ResolutionList = s.resolutions;
		}
		if (asked(req.GetPowerSaveSelect)) {
			rsp.GetResponsePowerSaveSelect = OptionModuleDefines.VALUE_YES;
			rsp.PowerSaveSelect = s.powerSave;
		}
		if (asked(req.GetPowerSaveList)) {
			rsp.GetResponsePowerSaveList = OptionModuleDefines.VALUE_YES;
			rsp.PowerSaveList = s.powerSaveList;
		}
		r.reply(rsp);
	}

	static void displaySet(BoxStandIn.Request r) {
		tagOptionDisplaySet req = r.body(tagOptionDisplaySet.class);
		BoxState s = r.state;
		tagOptionDisplaySetResponse rsp = new tagOptionDisplaySetResponse();
		if (asked(req.SetResolutionSelect)) {
			tagResolutionItem item = offered(s.resolutions, req.ResolutionSelect);
			if (item != null) {
				s.resolution = item;
			}
			rsp.SetResponseResolutionSelect = item != null ? OptionModuleDefines.VALUE_YES
					: OptionModuleDefines.VALUE_ERROR_PARAM_INVALID;
		}
		if (asked(req.SetPowerSaveSelect)) {
			boolean known = s.powerSaveList.contains(req.PowerSaveSelect);
			if (known) {
				s.powerSave = req.PowerSaveSelect;
			}
			rsp.SetResponsePowerSaveSelect = known ? OptionModuleDefines.VALUE_YES
					: OptionModuleDefines.VALUE_ERROR_PARAM_INVALID;
		}
		r.reply(rsp);
	}

	// Personal and wallpapers

	static void personalGet(BoxStandIn.Request r) {
		tagOptionPersonalGet req = r.body(tagOptionPersonalGet.class);
		BoxState s = r.state;
		tagOptionPersonalGetResponse rsp = new tagOptionPersonalGetResponse();
		if (asked(req.GetName)) {
			rsp.GetResponseName = OptionModuleDefines.VALUE_YES;
			rsp.Name = s.friendName;
		}
		if (asked(req.GetWallpaperIdSelect)) {
			rsp.GetResponseWallpaperIdSelect = OptionModuleDefines.VALUE_YES;
			rsp.WallpaperIdSelect = s.wallpaper;
		}
		if (asked(req.GetWallpaperIdList)) {
			rsp.GetResponseWallpaperIdList = OptionModuleDefines.VALUE_YES;
			rsp.WallpaperIdList = new ArrayList<>(s.wallpapers.keySet());
		}
		if (asked(req.GetLanguageSelect)) {
			rsp.GetResponseLanguageSelect = OptionModuleDefines.VALUE_YES;
			rsp.LanguageSelect = s.language;
		}
		if (asked(req.GetLanguageList)) {
			rsp.GetResponseLanguageList = OptionModuleDefines.VALUE_YES;
			rsp.LanguageList = s.languages;
		}
		r.reply(rsp);
	}

	static void personalSet(BoxStandIn.Request r) {
		tagOptionPersonalSet req = r.body(tagOptionPersonalSet.class);
		BoxState s = r.state;
		tagOptionPersonalSetResponse rsp = new tagOptionPersonalSetResponse();
		if (asked(req.SetName)) {
			// The name is also what discovery announces.
			boolean ok = req.Name != null && !req.Name.trim().isEmpty();
			if (ok) {
				s.friendName = req.Name;
			}
			rsp.SetResponseName = done(ok);
		}
		if (asked(req.SetLanguageSelect)) {
			boolean ok = s.languages.contains(req.LanguageSelect);
			if (ok) {
				s.language = req.LanguageSelect;
			}
			rsp.SetResponseLanguageSelect = done(ok);
		}
		if (asked(req.SetWallpaperSelect)) {
			rsp.SetResponseWallpaperSelect = OptionModuleDefines.VALUE_ERROR;
			String id = req.WallpaperSelect == null ? null : req.WallpaperSelect.Id;
			if ("Custom".equals(id) && req.WallpaperSelect.Data != null) {
				// The user's own picture replaces the previous one under a new Custom id.
				byte[] jpeg = Base64.getMimeDecoder().decode(req.WallpaperSelect.Data);
				for (Iterator<String> it = s.wallpapers.keySet().iterator(); it.hasNext();) {
					if (it.next().startsWith("Custom")) {
						it.remove();
					}
				}
				id = "Custom" + md5(jpeg);
				s.wallpapers.put(id, jpeg);
			}
			if (id != null && s.wallpapers.containsKey(id)) {
				s.wallpaper = id;
				rsp.ResponseWallpaperId = id;
				rsp.SetResponseWallpaperSelect = OptionModuleDefines.VALUE_YES;
			}
		}
		r.reply(rsp);
	}

	static void wallpaperDataGet(BoxStandIn.Request r) {
		tagOptionWallpaperDataGet req = r.body(tagOptionWallpaperDataGet.class);
		BoxState s = r.state;
		tagOptionWallpaperDataGetResponse rsp = new tagOptionWallpaperDataGetResponse();
		rsp.WallpaperList = new ArrayList<>();
		if (req.WallpaperIdList != null) {
			for (String id : req.WallpaperIdList) {
				if (s.wallpapers.containsKey(id)) {
					tagWallpaperItem item = new tagWallpaperItem();
					item.Id = id;
					item.Data = Base64.getEncoder().encodeToString(s.wallpapers.get(id));
					rsp.WallpaperList.add(item);
				}
			}
		}
		r.reply(rsp);
	}

	/** The item of the list with the wanted width and height, or null (none wanted, or not offered). */
	static tagResolutionItem offered(List<tagResolutionItem> list, tagResolutionItem wanted) {
		for (tagResolutionItem item : list) {
			if (wanted != null && item.Width == wanted.Width && item.Height == wanted.Height) {
				return item;
			}
		}
		return null;
	}

	/** A small 16:9 JPEG: a vertical gradient from the colour to black. */
	static byte[] jpeg(int rgb) {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 90; y++) {
			int k = 90 - y / 2;
			int c = (((rgb >> 16) & 0xFF) * k / 90) << 16 | (((rgb >> 8) & 0xFF) * k / 90) << 8 | (rgb & 0xFF) * k / 90;
			for (int x = 0; x < 160; x++) {
				image.setRGB(x, y, c);
			}
		}
		return jpeg(image);
	}

	/** The picture as JPEG. */
	static byte[] jpeg(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
