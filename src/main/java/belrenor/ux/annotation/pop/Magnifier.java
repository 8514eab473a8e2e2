/*
 * Shows a Preview in a PopupWindow 12 pixels larger than the preview size in each direction,
 * placed near a touch point on the SbCanvas. Each show() call positions or moves the window and
 * then refreshes the preview from the canvas's magnifier bitmap at that point, so it can be called
 * repeatedly as the touch moves.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

public class Magnifier {
    private SbCanvas msurfaceDraw;
    private Context context;
    private PopupWindow mPopPreviewWindow;

    public void dismiss() {
        mPopPreviewWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopPreviewWindow.isShowing();
    }

    public Magnifier(SbCanvas surfaceDraw, Context context) {
        this.msurfaceDraw = surfaceDraw;
        this.context = context;
        Preview view = new Preview(context);
        mPopPreviewWindow = new PopupWindow(view, WBShareCommon.PREVIEW_WIDTH + 12, WBShareCommon.PREVIEW_HEIGHT + 12);
        mPopPreviewWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(int nX, int nY, boolean isLander) {
        // Horizontally the window is shifted left by half of PREVIEW_WIDTH; vertically it is
        // raised by PREVIEW_WIDTH times 3/4 in landscape or 2/4 otherwise, e.g. with a width of
        // 200 the offset is 150 or 100.
        int nScale = isLander ? 3 : 2;
        Point ptShow = new Point(nX, nY);

        if (!mPopPreviewWindow.isShowing()) {
            mPopPreviewWindow.showAtLocation(msurfaceDraw, Gravity.NO_GRAVITY, ptShow.x - WBShareCommon.PREVIEW_WIDTH * 2 / 4,
                    ptShow.y - WBShareCommon.PREVIEW_WIDTH * nScale / 4);
        } else {
            mPopPreviewWindow.update(ptShow.x - WBShareCommon.PREVIEW_WIDTH * 2 / 4, ptShow.y
                    - WBShareCommon.PREVIEW_WIDTH * nScale / 4, -1, -1);
        }

        Preview pr = (Preview) mPopPreviewWindow.getContentView();
        // The content is refreshed on every call, after positioning, using the original touch
        // point.
        pr.updateContent(msurfaceDraw.getMagnifierBgBitmap(), new Point(nX, nY), 0);
    }
}
