/*
 * Single-column position list shown as a side panel next to the camera position info screen. It
 * reworks the inherited layout: it shows the left divider line, hides the return arrow,
 * left-aligns the title, and adds 10dp of margin and row spacing to the grid. When the base class
 * opens the save-button screen, this override hides the fragment stored through setHideFragment
 * instead of the fragment the base class passes in.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.FragmentHelper;
import belrenor.ux.fragment.SettingCameraPositionInfoSaveBtnFragment;
import belrenor.ux.fragment.SettingCameraPositionListFragment;

@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionListFragmentForPadAtRight extends SettingCameraPositionListFragment {
    // Set by the info fragment right after it creates this list. It stays null if setHideFragment
    // is never called.
    private Fragment mHideFragment;

    public void setHideFragment(Fragment fragment) {
        mHideFragment = fragment;
    }

    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        mView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.imageView_return).setVisibility(View.GONE);
        // 10dp is converted to pixels for the screen density and then used for the title padding,
        // the grid margins and the vertical spacing.
        int px10 = Common.dip2px(mActivity, 10.0F);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        tvTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        tvTitle.setPadding(px10, 0, 0, 0);
        GridView gridView = (GridView) mView.findViewById(R.id.gridView);
        // The cast requires the grid's parent in gridview_for_camera to be a LinearLayout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        ll.setMargins(px10, px10, px10, px10);
        gridView.setLayoutParams(ll);
        gridView.setVerticalSpacing(px10);
    }

    @Override
    public void initTitleRightView() {
        setupTitleRightView(R.drawable.clear_all, R.string.delete_all, getRightIconListener());
    }

    @Override
    public int getTitleStringId() {
        return R.string.position_list_1;
    }

    @Override
    protected int getNumColumns() {
        // One column, because the panel is only as wide as the info screen's right layout.
        return 1;
    }

    @Override
    protected int getGridViewId() {
        return R.layout.gridview_for_camera;
    }

    @Override
    protected SettingCameraPositionInfoSaveBtnFragment getSettingCameraPositionInfoSaveBtnFragment() {
        SettingCameraPositionInfoSaveBtnFragment fragment = new SettingCameraPositionInfoSaveBtnFragmentForPad();
        return fragment;
    }

    @Override
    protected void showSettingCameraPositionInfoSaveBtnFragment(Activity activity, Fragment showFragment, Fragment hideFragment) {
        // The hideFragment argument is ignored, so the info screen hidden is the one that owns
        // this panel, not this list.
        FragmentHelper.showFragment(mActivity, showFragment, mHideFragment);
    }
}
