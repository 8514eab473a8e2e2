/*
 * Pad variant of the file image viewer: it locks to sensor-driven landscape, uses the pad pager
 * view and sizes thumbnails from the virtual screen width.
 */
package belrenor.ux.fragment.pad;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import java.util.ArrayList;

import belrenor.common.Common;
import belrenor.ux.SnapshotViewPagerView;
import belrenor.ux.fragment.ShowFileImageFragment;
import belrenor.ux.pad.SnapshotViewPagerViewforPad;
import belrenor.ux.setting.Info;

public class ShowFileImageFragmentForPad extends ShowFileImageFragment {

    @Override
    protected void doOrientation() {
        setOrientationSensorLandScape();
    }

    @Override
    protected SnapshotViewPagerView getSnapshotViewPagerView(Activity activity, PopupWindow pop, ArrayList<String> list, int position, Info in,
            ViewPager.OnPageChangeListener listener) {
        return new SnapshotViewPagerViewforPad(activity, pop, list, position, in, listener);
    }

    @Override
    protected int getImageWidth() {
        // Width and height both use widthPixels / 6, so thumbnails are square; for example, 1920
        // gives 320 × 320.
        return Common.s_Metric_Virtual.widthPixels / 6;
    }

    @Override
    protected int getImageHeight() {
        return Common.s_Metric_Virtual.widthPixels / 6;
    }

}
