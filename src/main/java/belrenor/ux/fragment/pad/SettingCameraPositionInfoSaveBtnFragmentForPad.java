/*
 * Pad version of the save-button screen for adding a position. It puts a Save label into the
 * bottom right_layout and runs dealClickSaveBt when the label is clicked. Return, save-exit and
 * back-press each pop more back-stack entries than the base class, so the screen beneath is
 * unwound as well.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.fragment.SettingCameraPositionInfoSaveBtnFragment;

/**
 * 添加位置 按钮 保存
 */
@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionInfoSaveBtnFragmentForPad extends SettingCameraPositionInfoSaveBtnFragment {
    @Override
    public void addBottomLayout(ViewGroup bottomLayout) {
        // With attachToRoot set to true, inflate returns the parent group, so the TextView has to
        // be looked up again by id.
        mSaveButtonTextView = (TextView) mFlater.inflate(R.layout.textview, (ViewGroup) bottomLayout.findViewById(R.id.right_layout), true).findViewById(R.id.textView);
        // The button starts disabled; nothing in this class enables it.
        mSaveButtonTextView.setEnabled(false);
        mSaveButtonTextView.setText(R.string.save);
        mSaveButtonTextView.setOnClickListener(new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                dealClickSaveBt();
            }
        });
    }

    @Override
    public void initTitleRightView() {
        setupTitleRightView(R.drawable.button_edit_bg, R.string.modify_name, getRightIconListener());
    }

    @Override
    protected View.OnClickListener getReturnListener() {
        // popBackStack only queues its work, so the two calls below remove two back-stack entries
        // after the return handling runs.
        return new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                onImageViewReturnPressed();
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
            }
        };
    }

    @Override
    protected void clickSaveBtExit() {
        // The base exit logic runs first, then one extra entry is popped.
        super.clickSaveBtExit();
        getFragmentManager().popBackStack();
    }

    @Override
    public void slotOnBackPressed() {
        // The base back handling runs first, then one extra entry is popped.
        super.slotOnBackPressed();
        getFragmentManager().popBackStack();
    }
}
