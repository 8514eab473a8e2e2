/*
 * Answers three questions from platform resources and system settings: whether the device has a
 * software navigation bar, how tall it is, and whether it is shown now. getNavigationBarViewHeight
 * combines them, so callers get 0 when the bar is absent or hidden and the resource height
 * otherwise. Every method is static and reads fresh values on each call, so a bar the user has
 * just hidden is seen on the next call.
 */
package belrenor.ux;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

/**
 * Navigation bar queries. Some devices (Huawei) let the user hide the bar; the system setting
 * "navigationbar_is_min" is 1 while it is hidden. The screen metrics the callers use are the real
 * ones, bar included, so they subtract getNavigationBarViewHeight().
 */
public class NavigationBarHelper {

    /**
     * Whether the device shows a software navigation bar at all.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform defines no such resource, so the id > 0 test
        // treats a missing flag as no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * The bar's size from the system resources, whether it is shown or not.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return (id > 0) ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the device has a bar and the user has not hidden it.
     */
    public static boolean getNavigationBarShowStatus(Context context) {
        return checkDeviceHasNavigationBar(context)
                && Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
    }

    public static boolean isHUAWEI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The height the bar takes now: 0 while it is hidden or absent.
     */
    public static int getNavigationBarViewHeight(Context context) {
        return getNavigationBarShowStatus(context) ? getNavigationBarHeight(context) : 0;
    }
}
