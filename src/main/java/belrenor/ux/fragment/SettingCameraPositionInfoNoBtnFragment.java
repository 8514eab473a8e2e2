/*
 * Reuses the base camera position screen without extra buttons, adding only the adjust_position
 * title and its own log tag.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;

import belrenor.castbox.controller.R;

/**
 * 摄像机位置信息界面
 * <p>
 * 该类继承自[AbsSettingCameraPositionInfoFragment]类
 */
@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionInfoNoBtnFragment extends AbsSettingCameraPositionInfoFragment {
    private String TAG = "SettingCameraPositionInfoNoBtnFragment";

    /**
     * 获取标题字串Id
     *
     * @return
     */
    @Override
    public int getTitleStringId() {
        return R.string.adjust_position;
    }


    @Override
    public String getTAG() {
        return TAG;
    }
}
