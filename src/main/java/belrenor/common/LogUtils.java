/*
 * Sends debug and verbose messages to android.util.Log under a single static tag, which setTag
 * replaces for every later call.
 */
package belrenor.common;

import android.util.Log;

/**
 * android.util.Log under one tag for the whole app; CastApplication sets it at start.
 */
public class LogUtils {

	private static String sTag = "LogUtils";

	public static void setTag(String tag) {
		sTag = tag;
	}

	public static void d(String msg) {
		Log.d(sTag, msg);
	}

	public static void v(String msg) {
		Log.v(sTag, msg);
	}
}
