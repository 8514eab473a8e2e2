/*
 * Shows one camera position item passed in through the fragment arguments, and lets the user
 * rename it or save its current coordinate. The title-bar edit icon opens a dialog that sends the
 * trimmed new name with false. The bottom save button sends a null name with true. Both calls go
 * through sendDevicesPositionModify for the position's Index. The reply reaches
 * slotOptionIPCCameraDevicePositionSetResponse through a signal that onServiceConnected connects
 * and onServiceDisconnecting disconnects. That slot updates the title and the dialog, copies the
 * new snapshot, and then either leaves the screen or shows a toast.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogView;
import belrenor.ux.MyTextWatcher;
import belrenor.ux.OnMultiClickListener;

/**
 * 摄像机机位：机位信息显示类
 * 
 */
@SuppressLint({ "InflateParams", "ShowToast" })
public class SettingCameraPositionInfoSaveBtnFragment extends AbsSettingCameraPositionInfoFragment {
    
    // Returned by getTAG.
    private String TAG = "SettingCameraPositionInfoSaveBtnFragment";
    
    protected TextView mSaveButtonTextView;
    
    // Argument key under which the caller must store the position item, read back in onCreate.
    public final String KEY_POSITION_ITEM = "position_item";
    
    // The position being shown. Index picks it out in requests and replies, and Name seeds the
    // title and the edit box. setupUiEvents and both click paths dereference it, so the arguments
    // must carry KEY_POSITION_ITEM.
    private OptionCameraModuleDefines.tagIPCCameraPositionItem mTagIPCCameraPositionItem;
    
    // Rename dialog and its views, built on the first tap of the edit icon and reused on every
    // later tap.
    private AbsDialog mEditPositionNameDialog;
    private AbsDialogView mEditPositionNameDialogView;
    private EditText mEditPositionNameEditText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The item is read before super.onCreate, so it is already set when the base class's
        // creation runs.
        if (getArguments() != null) {
            mTagIPCCameraPositionItem = (OptionCameraModuleDefines.tagIPCCameraPositionItem) getArguments().get(KEY_POSITION_ITEM);
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void refreshControllerSurface() {
    }
    
    public void setupUiEvents() {
        super.setupUiEvents();
        // The title starts as the item's name and is replaced by the name in a successful rename
        // reply.
        refreshTitleContent(mTagIPCCameraPositionItem.Name);
    }
    
    public void initTitleRightView() {
        setupTitleRightView(R.drawable.edit, 0, getRightIconListener());
    }
    
    protected View.OnClickListener getRightIconListener() {
        return new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                // Builds the dialog only once; each later tap only resets the state below.
                if (mEditPositionNameDialog == null) {
                    mEditPositionNameDialog = new AbsDialog(mActivity);
                    mEditPositionNameDialogView = new AbsDialogView(mActivity);
                    mEditPositionNameDialogView.setTitle(R.string.edit_position);
                    mEditPositionNameDialogView.setOnConfirmListener(new OnMultiClickListener.OnClick() {
                        public void onMultiClick(View v) {
                            // Sends the trimmed text but does not close the dialog; the dialog is
                            // dismissed only when a successful rename reply arrives.
                            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesPositionModify(mUUID,
                                    mTagIPCCameraPositionItem.Index,
                                    mEditPositionNameEditText.getText().toString().trim(), false);
                        }
                    });
                    
                    // Attaches the dialog layout to the dialog's parent view, so the EditText is
                    // then looked up from that parent.
                    mFlater.inflate(R.layout.dialog_edittext_1_tips, mEditPositionNameDialogView.getParentView(), true);
                    mEditPositionNameEditText = (EditText) mEditPositionNameDialogView.getParentView().findViewById(R.id.editText);
                    mEditPositionNameEditText.setHint(R.string.please_input_position_name);
                    mEditPositionNameEditText.setHintTextColor(Color.parseColor("#999999"));
                    
                    // On each text change, hides the tips line and enables confirm only for text
                    // that is non-empty and differs from the title. For example, with the title
                    // "Door", typing "Door" keeps confirm disabled, while "Door2" enables it. The
                    // check uses the untrimmed text.
                    mEditPositionNameEditText.addTextChangedListener(new MyTextWatcher(mEditPositionNameEditText,
                            (TextView) mEditPositionNameDialogView.getConfirmView(), new MyTextWatcher.OnTextChecked() {
                                @Override
                                public void onTextChecked() {
                                    mEditPositionNameDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
                                    
                                    Editable eb = mEditPositionNameEditText.getText();
                                    View tvConfirm = mEditPositionNameDialogView.getConfirmView();
                                    if (eb == null
                                            || eb.length() == 0
                                            || (eb.toString().equals(
                                                    SettingCameraPositionInfoSaveBtnFragment.this.mTvTitle.getText()
                                                            .toString()))) {
                                        tvConfirm.setEnabled(false);
                                    } else {
                                        tvConfirm.setEnabled(true);
                                    }
                                }
                            }));
                    ((TextView) mEditPositionNameDialogView.getParentView().findViewById(R.id.textView)).setText(R.string.name);
                    
                    // The content view has to be set before ll_parent can be found through the
                    // dialog; that layout's bottom margin is then cleared.
                    mEditPositionNameDialog.setContextView(mEditPositionNameDialogView);
                    View layout = mEditPositionNameDialog.findViewById(R.id.ll_parent);
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    llp.bottomMargin = 0;
                    layout.setLayoutParams(llp);
                }
                // Each opening clears the tips line, restores the item's stored name and puts the
                // cursor at its end.
                mEditPositionNameDialogView.getParentView().findViewById(R.id.tips).setVisibility(View.INVISIBLE);
                
                mEditPositionNameEditText.setText(mTagIPCCameraPositionItem.Name);
                mEditPositionNameEditText.setSelection(mTagIPCCameraPositionItem.Name.length());
                
                // Confirm starts disabled until the text is changed.
                mEditPositionNameDialog.findViewById(R.id.textView_confirm).setEnabled(false);
                Common.showWindow(mEditPositionNameDialog.getWindow(), false);
                mEditPositionNameDialog.show();
                
            }
        };
    }
    
    @Override
    protected void dealButtonStatus() {
        // Turns on the save button, which addBottomLayout creates disabled; this class never
        // disables it again.
        Log.v("ccc", "dealButtonStatus:" + mSaveButtonTextView.isEnabled());
        if (!mSaveButtonTextView.isEnabled()) {
            mSaveButtonTextView.setEnabled(true);
        }
    }
    
    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        // Adds the edit icon after the base class has built its view group.
        initTitleRightView();
    }
    
    @Override
    public void addBottomLayout(ViewGroup vg) {
        // With attachToRoot set to true, inflate returns vg, so the button is found by id inside
        // vg.
        mSaveButtonTextView = (TextView) mFlater.inflate(R.layout.textview, vg, true).findViewById(R.id.textView);
        mSaveButtonTextView.setEnabled(false);
        mSaveButtonTextView.setOnClickListener(new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                // 保存当前机位
                dealClickSaveBt();
            }
        });
    }
    
    protected void dealClickSaveBt() {
        // Saves the position's current coordinate with a null name and true, unlike the rename,
        // which sends a name and false.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesPositionModify(mUUID,
                mTagIPCCameraPositionItem.Index, null, true);
    }
    
    @Override
    public int getTitleStringId() {
        return R.string.telecamera;
    }
    
    // ==== 接收机位设置回复
    public void slotOptionIPCCameraDevicePositionSetResponse(OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse info) {
        Log.v("ccc", "infoSave slotOptionIPCCameraDevicePositionSetResponse:" + info);
        if (info != null && info.Result == 0) {
            
            // A successful rename updates the title and closes the dialog if it exists.
            if (info.SetPositionName == 1) {
                refreshTitleContent(info.PositionName);
                if (mEditPositionNameDialog != null) {
                    mEditPositionNameDialog.dismiss();
                }
            }
            if (info.SetPositionCoordinate == 1) {
                // Copies the snapshot from the first returned entry whose Index matches this
                // position.
                for (int i = 0; i < info.PositionList.size(); i++) {
                    LogUtils.d("ll1 name:" + info.PositionList.get(i).Name);
                    // 有条件的时候把更新过来的缩略图配上
                    if (info.PositionList.get(i).Index == mTagIPCCameraPositionItem.Index) {
                        mTagIPCCameraPositionItem.JpegPositonSnapshot = info.PositionList.get(i).JpegPositonSnapshot;
                        break;
                    }
                }
            }
            // Result is always 0 in this branch. A coordinate save leaves the screen, and any
            // other success goes to showResultInfo.
            if (info.Result == 0 && info.SetPositionCoordinate == 1) {
                clickSaveBtExit();
            } else {
                showResultInfo(info);
            }
        } else if (info == null) {
            return;
        } else {
            // Result 207 is logged as a duplicate. It shows the dialog's tips line, posted to the
            // view's message queue, and sends no toast.
            if (info.Result == 207) {
                Log.v("ccc", "修改机位列表重复:" + info);
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mEditPositionNameDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                    }
                });
            } else
                mRefService.showToast(OptionCameraModuleDefines.getErrText(mActivity, info.Result));
        }
    }
    
    protected void clickSaveBtExit() {
        // Returns to the previous fragment on the back stack after a saved coordinate.
        getFragmentManager().popBackStack();
    }
    
    // Called only from the success branch of the slot, so in practice it only toasts
    // modify_success when Type is 2.
    private void showResultInfo(OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse info) {
        if (info.Result == 0) {
            if (info.Type == 2) {
                mRefService.showToast(R.string.modify_success);
            }
        } else {
            if (info.Type == 2 && info.Result != 207)
                mRefService.showToast(R.string.modify_faild);
        }
    }
    
    public void onServiceConnected(Service service) {
        super.onServiceConnected(service);
        // 连接机位设置回复信号
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.connect(this,
                "slotOptionIPCCameraDevicePositionSetResponse");
    }
    
    @Override
    public void onServiceDisconnecting() {
        super.onServiceDisconnecting();
        // Pairs with the connect in onServiceConnected, so replies stop reaching this fragment.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.disconnectReceiver(this);
    }
    
    @Override
    public String getTAG() {
        return TAG;
    }
}
