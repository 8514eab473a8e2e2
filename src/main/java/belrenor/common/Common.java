/*
 * Keeps app-wide static state and small Android helpers in one place: the display metrics, the pad
 * flag and the video ratio feed the layout code, and the update and capability flags record what
 * the update check and the box reported. The popup and dialog helpers come in pairs.
 * showWindow(PopupWindow, ...) fades the activity window until dismissWindow is called. Every
 * showWindow(Window, ...) overload ends in showWindow(dlgWin, bShowSoftInput), which sizes the
 * dialog from whatever s_Metric and s_isTable hold at that moment.
 */
package belrenor.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * State and helpers shared by the whole app. MainActivity fills the display and preference fields
 * in onCreate; the network modules set the box's flags as its replies arrive.
 */
public class Common {

	/**
	 * Full display size (getRealMetrics), set by MainActivity. Until then the system metrics stand
	 * in, because classes such as WBShareCommon read it in their static initializers.
	 */
	public static DisplayMetrics s_Metric = Resources.getSystem().getDisplayMetrics();
	/**
	 * Area available to the app (getMetrics), set by MainActivity.
	 */
	public static DisplayMetrics s_Metric_Virtual;
	/**
	 * R.bool.isTablet: pad layouts and fragments when true.
	 */
	public static boolean s_isTable;
	/**
	 * Null until MainActivity assigns it, so code that runs before then must not read it.
	 */
	public static SettingPreferences s_SettingPreferences;
	/**
	 * Height / width of the box's video stream, set at login from StreamHeight / StreamWidth.
	 * 1080 / 1920 until the box reports its size.
	 */
	public static float s_VideoScale = 9f / 16f;

	/**
	 * A newer controller app is available (HttpRequest).
	 */
	public static boolean s_bUpdateStatus;
	/**
	 * The box reports that its system needs an update.
	 */
	public static boolean s_bUpdateServerStatus;
	/**
	 * Both capability flags start false, the Java default, and stay so until a reply from the box
	 * sets them.
	 */
	public static boolean s_bSupportRelay;
	public static boolean s_bSupportIPCCamera;

	/**
	 * Software id of this app build: sent as the software id of the update check and read by
	 * SettingPersonalFragment (1203 hides the language row).
	 */
	public static int s_nUninstID;

	/**
	 * Sets s_nUninstID for this build. This build is the one the update check names by its spn
	 * 1202.
	 */
	public static void InitTDUninst(Resources res) {
		s_nUninstID = 1202;
	}

	public static int dip2px(Context context, float dpValue) {
		// Scales by the density of the given context and adds 0.5 before the int cast, which
		// rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, and 10 dp
		// gives 15.5, so 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity also carries the user's font-size setting, so the same sp gives more
		// pixels with larger system fonts; the rounding is as in dip2px, so 14 sp at scaledDensity
		// 2 gives 28.5, cast to 28.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Height of the status bar as it shows above the activity's window: the top of the window's
	 * visible frame. 0 when the context is not an activity.
	 */
	public static int getVisiableStatusBarHeight(Context context) {
		if (context instanceof Activity) {
			Rect frame = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			return frame.top;
		}
		return 0;
	}

	/**
	 * android.os.SystemProperties.get(key), which is hidden from apps, called by reflection. ""
	 * when the property is unset or cannot be read.
	 */
	public static String getSystemProperties(String key) {
		try {
			// SystemProperties is not in the public SDK, so it is looked up by name; get is
			// static, hence the null receiver. Any failure, from a missing class to an exception
			// thrown inside get, ends in the catch.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Base64 image data from the box (JPEG) to a Bitmap; null when the data is no image.
	 */
	public static Bitmap decodeBase64(String input) {
		// Base64.decode throws IllegalArgumentException on text that is not valid Base64, so the
		// null result only covers bytes that decode but form no image.
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}

	/**
	 * A Bitmap to Base64 JPEG data for the box.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the largest size; NO_WRAP gives one line without
		// line breaks, which decodeBase64's DEFAULT flag still reads.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Shows the popup in the middle of the anchor's window and half-dims the activity window;
	 * the popup's OnDismissListener calls dismissWindow.
	 */
	public static void showWindow(PopupWindow pop, View anchor, Window actWin) {
		// The popup is shown first, then the whole activity window is set to half opacity, so
		// everything behind the popup fades rather than getting a separate shade.
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = actWin.getAttributes();
		lp.alpha = 0.5f;
		actWin.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		actWin.setAttributes(lp);
	}

	/**
	 * As showWindow(pop, anchor, actWin), with the popup width given in pixels.
	 */
	public static void showWindow(PopupWindow pop, int width, View anchor, Window actWin) {
		pop.setWidth(width);
		showWindow(pop, anchor, actWin);
	}

	/**
	 * Undoes showWindow on the activity window.
	 */
	public static void dismissWindow(Window actWin) {
		WindowManager.LayoutParams lp = actWin.getAttributes();
		lp.alpha = 1f;
		actWin.setAttributes(lp);
		actWin.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public static void showWindow(Window dlgWin) {
		showWindow(dlgWin, false);
	}

	/**
	 * Lays out a dialog window the way the app's popups are: centred, 9/11 of the screen width
	 * (a third on a pad), with the screen dimmed behind it. bShowSoftInput opens the soft keyboard
	 * with the dialog, for dialogs whose first field must be typed.
	 */
	public static void showWindow(Window dlgWin, boolean bShowSoftInput) {
		dlgWin.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = dlgWin.getAttributes();
		// Multiplying before the integer division keeps precision: a 1080-pixel-wide screen gives
		// 1080 * 9 / 11 = 883 on a phone and 1080 / 3 = 360 on a pad.
		params.width = s_isTable ? s_Metric.widthPixels / 3 : s_Metric.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		dlgWin.setAttributes(params);
		if (bShowSoftInput) {
			// Without this the window keeps its default soft-input mode, and the keyboard waits
			// until a field is tapped.
			dlgWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Puts the view into a dialog window that is already shown (an AlertDialog without a view of
	 * its own), lets its fields take the keyboard and lays it out as showWindow(dlgWin, false).
	 */
	public static void showWindow(Window dlgWin, View content) {
		// Cleared before setContentView because an AlertDialog with no text-taking view of its own
		// sets this flag, and it would keep the keyboard away from fields in the new content.
		dlgWin.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlgWin.setContentView(content);
		showWindow(dlgWin, false);
	}

	/**
	 * Makes the view the dialog window's content and lays it out as showWindow(dlgWin,
	 * bShowSoftInput).
	 */
	public static void showWindow(Window dlgWin, View rootView, boolean bShowSoftInput) {
		dlgWin.setContentView(rootView);
		showWindow(dlgWin, bShowSoftInput);
	}
}
