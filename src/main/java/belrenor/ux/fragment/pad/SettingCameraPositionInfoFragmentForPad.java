/*
 * Pad version of the camera position info screen that shows the position list in a panel on the
 * right. addBottomLayout has to run before dealClickPositionList, because it stores the
 * right_layout container whose width later sizes that panel. On the first click the list fragment
 * is created with the camera item and device info as arguments, and it is told to hide this
 * fragment when it opens its save screen. On every click the list gets the current service. It is
 * then shown in a shell view that is inflated once under others_fragment.
 */
package belrenor.ux.fragment.pad;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import belrenor.castbox.controller.R;
import belrenor.ux.FragmentHelper;
import belrenor.ux.fragment.SettingCameraPositionInfoFragment;

/**
 * 设置摄像头位置信息片段。
 */
public class SettingCameraPositionInfoFragmentForPad extends SettingCameraPositionInfoFragment {

    /**
     * Null until addBottomLayout runs, so dealClickPositionList fails if called before it.
     */
    private ViewGroup mRightLayout;

    @Override
    public void addBottomLayout(ViewGroup bottomLayout) {
        mRightLayout = (ViewGroup) bottomLayout.findViewById(R.id.right_layout);
        super.addBottomLayout(mRightLayout);
    }

    @Override
    public void initTitleRightView() {
        setupTitleRightView(R.drawable.button_edit_bg, R.string.modify_name, getRightIconListener());
    }

    @Override
    protected void dealClickPositionList() {
        // The list is built and given its arguments only once. Later clicks reuse it, so changes
        // to the camera item or device info after the first click are not passed in again.
        if (mPositionListFragment == null) {
            mPositionListFragment = new SettingCameraPositionListFragmentForPadAtRight();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list_item", mTagCameraListItem);
            bundle.putSerializable("device_info", mTagOptionIPCCameraDeviceInfoGetResponse);
            mPositionListFragment.setArguments(bundle);
            ((SettingCameraPositionListFragmentForPadAtRight) mPositionListFragment).setHideFragment(this);
        }
        // Runs on every click, so a reused list always gets the service reference held now.
        mPositionListFragment.onServiceConnected(mRefService);
        Log.v("ccc", "mRightLayout.getWidth():" + mRightLayout.getWidth());
        showFragment(mActivity, mPositionListFragment, mRightLayout.getWidth());
    }

    public void showFragment(Activity activity, Fragment fragment, int width) {
        LayoutInflater flater = LayoutInflater.from(activity);
        // The shell is inflated only when it is missing, so repeated clicks do not stack copies.
        // Its width is fixed by the first measurement.
        if (mView.findViewById(R.id.activity_main_fragment_shell) == null) {
            View v = flater.inflate(R.layout.activity_main_fragment_shell, null, false);
            // The panel is as wide as the bottom right layout, fills the height and is pinned to
            // the right edge of others_fragment.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout) mView.findViewById(R.id.others_fragment)).addView(v, rlp);
        }
        FragmentHelper.showFragment(activity, fragment, R.id.activity_main_fragment_shell, true);

    }

    @Override
    protected int getRootLayout() {
        return R.layout.base_setting_fragment_for_right_fragment;
    }
}
