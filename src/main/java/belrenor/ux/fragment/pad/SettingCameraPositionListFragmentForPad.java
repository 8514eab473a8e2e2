/*
 * Pad position grid with two columns whose items open the pad save-button screen.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;

import belrenor.ux.fragment.SettingCameraPositionInfoSaveBtnFragment;
import belrenor.ux.fragment.SettingCameraPositionListFragment;

/**
 * 摄像头信息 展示 摄像头的 多个位置信息
 */
@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionListFragmentForPad extends SettingCameraPositionListFragment {
    @Override
    protected int getNumColumns() {
        // Two columns for the wider pad layout.
        return 2;
    }

    @Override
    protected SettingCameraPositionInfoSaveBtnFragment getSettingCameraPositionInfoSaveBtnFragment() {
        return new SettingCameraPositionInfoSaveBtnFragmentForPad();
    }
}
