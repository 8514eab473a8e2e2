/*
 * Keeps one settings menu row highlighted and reports each tap to a registered CallBack as a
 * FragmentType. mRlCurrent tracks the highlighted row: the personal row is highlighted once
 * setupUiEvents runs. Each item tap clears the old row, picks the new one and highlights it before
 * the callback fires. The return icon is reported as ReturnBack without touching the highlight.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import belrenor.castbox.controller.R;
import belrenor.ux.fragment.SettingMenuFragment;

public class SettingMenuFragmentForPad extends SettingMenuFragment {

    /**
     * Null until setCallBack; taps then still move the highlight but report nothing.
     */
    private CallBack mCallBack;
    private RelativeLayout mRlCurrent;

    public interface CallBack {
        public void doClick(SettingControlFragment.FragmentType type);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_setting_return) {
            if (mCallBack != null) {
                mCallBack.doClick(SettingControlFragment.FragmentType.ReturnBack);
            }
        } else {
            SettingControlFragment.FragmentType type = doPressItem(v);
            if (mCallBack != null) {
                mCallBack.doClick(type);
            }
        }

    }

    @Override
    public void setupUiEvents() {
        super.setupUiEvents();
        mRlCurrent = mLlPersonal;
        dealItemView(mRlCurrent, true);
    }

    @SuppressLint("ResourceAsColor")
    private SettingControlFragment.FragmentType doPressItem(View v) {
        // For an id not in the switch, type stays null and mRlCurrent is unchanged, so the old row
        // is highlighted again and the callback receives null.
        SettingControlFragment.FragmentType type = null;
        dealItemView(mRlCurrent, false);

        switch (v.getId()) {
        case R.id.RelativeLayout_setting_item_personal:
            mRlCurrent = mLlPersonal;
            type = SettingControlFragment.FragmentType.PersonFragment;
            break;
        case R.id.RelativeLayout_setting_item_camera:
            mRlCurrent = mLlCamera;
            type = SettingControlFragment.FragmentType.CameraFragment;
            break;
        case R.id.RelativeLayout_setting_item_network:
            mRlCurrent = mLlNetwork;
            type = SettingControlFragment.FragmentType.NetworkFragment;
            break;
        case R.id.RelativeLayout_setting_item_mapping:
            mRlCurrent = mLlMapping;
            type = SettingControlFragment.FragmentType.MappingFragment;
            break;
        case R.id.RelativeLayout_setting_item_display:
            mRlCurrent = mLlDisplay;
            type = SettingControlFragment.FragmentType.DisplayFragment;
            break;
        case R.id.RelativeLayout_setting_item_time:
            mRlCurrent = mLlTime;
            type = SettingControlFragment.FragmentType.TimeFragment;
            break;
        case R.id.RelativeLayout_setting_item_system:
            mRlCurrent = mLlSystem;
            type = SettingControlFragment.FragmentType.SystemFragment;
            break;
        }
        dealItemView(mRlCurrent, true);

        return type;
    }

    /**
     * Selecting sets a white background and the selected state on the direct children only;
     * deselecting clears the background. A null row is ignored.
     */
    private void dealItemView(ViewGroup parentView, boolean isSelected) {
        if (parentView != null) {
            if (isSelected) {
                parentView.setBackgroundResource(android.R.color.white);
            } else {
                parentView.setBackground(null);
            }
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View v = parentView.getChildAt(i);
                v.setSelected(isSelected);
            }
        }
    }

}
