/*
 * Popup window built from a layout resource at a fixed size, which takes focus, closes on outside
 * touches and lines up its right edge with the anchor when shown as a drop-down. The content is
 * measured once in the constructor with unspecified specs, and showAsDropDown uses that measured
 * width to shift the popup left. The four-argument constructor uses the popupwindow_background
 * drawable.
 */
package belrenor.ux;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import belrenor.castbox.controller.R;

public class CustomPopupWindow extends PopupWindow {
    public CustomPopupWindow(Activity activity, int layout, int w, int h) {
        this(activity, layout, w, h, R.drawable.popupwindow_background);
    }

    public CustomPopupWindow(Activity activity, int layout, int w, int h, int resId) {
        super(w, h);

        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup vGroup = (ViewGroup) inflater.inflate(layout, null);
        // Unspecified specs give the content's natural size, which showAsDropDown reads later.
        vGroup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(vGroup);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background is what lets outside touches dismiss the popup.
        setBackgroundDrawable(ContextCompat.getDrawable(activity, resId));
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        Log.v("ccc", "pop w:" + getContentView().getMeasuredWidth() + ", h:" + getContentView().getMeasuredHeight() + ", view w:" + anchor.getWidth() + ", h:" + anchor.getHeight() + "W:" + getWidth() + ", H:" + getHeight());
        // Content 300 wide over an anchor 100 wide shifts xoff by -200, so the popup's right edge
        // meets the anchor's.
        xoff = xoff - (getContentView().getMeasuredWidth() - anchor.getWidth());
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
