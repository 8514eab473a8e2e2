/*
 * Renders a drawable into a new ARGB_8888 bitmap of a chosen size.
 */
package belrenor.ux;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

    /**
     * Draws the drawable stretched over a new w x h bitmap. Both sizes must be above 0.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable itself, so its bounds remain w x h after this call.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
