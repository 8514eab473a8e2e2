/*
 * Stand-in for the Info class of the third-party zoomable image view (PhotoView) that the app
 * carried in its own packages; that library is not available. Written for this project from the
 * callers' use, with only what belrenor.ux.PhotoView needs.
 */
package belrenor.ux.setting;

import android.graphics.RectF;

/**
 * Where a PhotoView sat on the screen when the Info was taken: the start or end of its in/out
 * animation.
 */
public class Info {
    /**
     * Keeps only the view's rect; the library's Info also stores image bounds and scale.
     */
    private final RectF mRect;

    public Info(RectF rect) {
        mRect = rect;
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public RectF getRect() {
        return mRect;
    }
}
