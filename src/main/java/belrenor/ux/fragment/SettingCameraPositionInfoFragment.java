/*
 * Shows the settings screen for one camera. It builds on the shared position-info base and adds
 * three controls: an edit-name icon in the title bar, a position-list button and an add-position
 * button at the bottom. The camera item arrives in the fragment arguments, and its Uuid is used
 * both as mUUID and as the target of every request sent. Renames and position adds go out through
 * the service's option module. Their replies come back on two signals, which are connected in
 * onServiceConnected and disconnected in onServiceDisconnecting, and the matching slot methods
 * update the title, the button states, the dialogs and the toasts. Button enabling depends on two
 * inputs: the position count from device-info replies and the remote status passed to
 * freshRemoteView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogView;
import belrenor.ux.AbsDialogViewAutoDismiss;
import belrenor.ux.FragmentHelper;
import belrenor.ux.MyTextWatcher;
import belrenor.ux.OnMultiClickListener;

/**
 * 摄像机位置信息界面
 * <p>
 * 该类继承自[AbsSettingCameraPositionInfoFragment]类，并在此基础上进行工作
 */
@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionInfoFragment extends AbsSettingCameraPositionInfoFragment {

    private String TAG = "SettingCameraPositionInfoFragment";

    /**
     * 摄像机列表项信息实体类
     */
    protected OptionCameraModuleDefines.tagIPCCameraListItem mTagCameraListItem;
    /**
     * 编辑标题名称dialog
     */
    private AbsDialog mEditCameraNameDialog;
    /**
     * 编辑标题名称输入框
     */
    private EditText mEditCameraNameEditText;
    /**
     * 位置列表Fragment
     */
    protected SettingCameraPositionListFragment mPositionListFragment;
    /**
     * 位置列表TextView
     */
    private TextView mPositonListTv;
    /**
     * 新增位置按钮
     */
    private TextView mAddPositonListTv;

    /**
     * 新增位置时输入名称的对话框
     */
    private AbsDialog mAddPositionDialog;
    /**
     * 新增位置时输入名称的对话框
     */
    private AbsDialogView mAddAbsDialogView;
    /**
     * 新增位置:名称输入框
     */
    private EditText mAddPositionEditText;
    /**
     * Fragment已销毁标志
     */
    public boolean mbDestroy=false;

    /**
     * 创建Fragment后回调的方法
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The camera item is read from the "list_item" argument, the same key
        // dealClickPositionList uses to pass it on. Without arguments a new default item is used,
        // so later code always has an item to read, and mUUID is copied from the item in both
        // branches.
        if (getArguments() != null) {
            mTagCameraListItem = (OptionCameraModuleDefines.tagIPCCameraListItem) getArguments().getSerializable("list_item");
            mUUID = mTagCameraListItem.Uuid;
        } else {
            mTagCameraListItem = new OptionCameraModuleDefines.tagIPCCameraListItem();
            mUUID = mTagCameraListItem.Uuid;
        }
        // The item and mUUID are assigned before the base onCreate runs, so anything the base
        // class does during creation can already read them.
        super.onCreate(savedInstanceState);
    }

    /**
     * 摧毁Fragment时回调的方法
     * 在这里设置销毁标志
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This public flag is set after the base teardown and lets other code check whether this
        // fragment has been destroyed.
        mbDestroy=true;
    }

    /**
     * 装配界面事件
     * 在这里刷新标题
     */
    @Override
    public void setupUiEvents() {
        super.setupUiEvents();
        // After the base events are wired, the title shows the camera's current DeviceName.
        refreshTitleContent(mTagCameraListItem.DeviceName);
    }

    /**
     * 初始化界面右边第二图标并显示等
     */
    public void initTitleRightView() {
        setupTitleRightView(R.drawable.button_edit_bg, 0, getRightIconListener());
    }

    /**
     * 获取顶部右边图标的监听器
     *
     * @return
     */
    protected View.OnClickListener getRightIconListener() {
        // The rename dialog is built once, on the first click, and then reused. Every click, the
        // first included, refills the field with the current DeviceName, disables confirm and
        // shows the dialog.
        return new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                if (mEditCameraNameDialog == null) {
                    mEditCameraNameDialog = new AbsDialog(mActivity);
                    final AbsDialogViewAutoDismiss view = new AbsDialogViewAutoDismiss(mActivity);
                    view.setTitle(R.string.edit_telecamera);
                    view.setOnConfirmCheckListener(new AbsDialogView.ConfirmCheckListener() {
                        @Override
                        public boolean onClick() {
                            // Returning false stops the confirm action, so an empty name is never
                            // sent.
                            if (mEditCameraNameEditText.getText().toString().isEmpty()) {
                                mRefService.showToast(R.string.please_input_password);
                                return false;
                            }
                            return true;
                        }
                    });
                    view.setOnConfirmListener(new OnMultiClickListener.OnClick() {
                        @Override
                        public void onMultiClick(View v) {
                            // Only the request is sent here; the local item and the title change
                            // later, in slotOptionIPCCameraDeviceSetResponse, once the device
                            // reports success.
                            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesModify(mTagCameraListItem.Uuid,
                                    mEditCameraNameEditText.getText().toString().trim());
                        }
                    });
                    // The layout is attached to the dialog's parent view, so editText, ipAddress
                    // and textView are looked up there.
                    mFlater.inflate(R.layout.edit_camera_dialog, view.getParentView(), true);
                    mEditCameraNameEditText = (EditText) view.getParentView().findViewById(R.id.editText);
                    mEditCameraNameEditText.setHint(R.string.please_input_camera_name);
                    mEditCameraNameEditText.setHintTextColor(Color.parseColor("#999999"));
                    mEditCameraNameEditText.addTextChangedListener(new MyTextWatcher(
                            mEditCameraNameEditText, (TextView) view.getConfirmView(),
                            new MyTextWatcher.OnTextChecked() {
                                @Override
                                public void onTextChecked() {
                                    // Confirm is enabled only for non-empty text that differs from
                                    // the shown title. For example, with the title "Cam1", typing
                                    // "Cam1" keeps confirm disabled, while "Cam2" enables it.
                                    Editable eb = mEditCameraNameEditText.getText();
                                    View tvConfirm = view.getConfirmView();
                                    if (eb == null || eb.length() == 0
                                            || eb.toString().equals(mTvTitle.getText().toString())) {
                                        tvConfirm.setEnabled(false);
                                    } else {
                                        tvConfirm.setEnabled(true);
                                    }

                                }
                            }));
                    ((TextView) view.getParentView().findViewById(R.id.ipAddress)).setText(mTagCameraListItem.IP);
                    ((TextView) view.getParentView().findViewById(R.id.textView)).setText(R.string.name);
                    mEditCameraNameDialog.setContextView(view);
                }
                // This prefill runs on every opening, so edits abandoned in an earlier opening are
                // discarded.
                mEditCameraNameEditText.setText(mTagCameraListItem.DeviceName);
                // Confirm starts disabled because the field now holds the unchanged name.
                mEditCameraNameDialog.findViewById(R.id.textView_confirm).setEnabled(false);
                // The cursor is placed after the prefilled name; the length comes from the same
                // string just set.
                mEditCameraNameEditText.setSelection(mTagCameraListItem.DeviceName.length());
                // The rename dialog passes false as the second argument to Common.showWindow,
                // while the add dialog uses the one-argument form.
                Common.showWindow(mEditCameraNameDialog.getWindow(), false);
                mEditCameraNameDialog.show();
            }
        };
    }

    /**
     * 装配布局
     * 在这里初始化界面右边第二图标并显示
     */
    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        initTitleRightView();
        // Ten dp are converted to pixels for the current screen and used as equal padding on all
        // four sides of the title icon.
        final int px = Common.dip2px(mActivity, 10f);
        setupTitleRightViewPadding(px,px,px,px);
    }

    /**
     * 初始化底部布局
     * 在这里初始化两个[clickAction]不一样的按钮
     *
     * @param parent 父布局
     */
    @Override
    public void addBottomLayout(ViewGroup parent) {
        // With attach set to true, inflate returns the parent, so the two buttons are found by
        // searching the parent.
        View view = mFlater.inflate(R.layout.setting_telecamera_position_info_bottom_btn, parent, true);
        mPositonListTv = (TextView) view.findViewById(R.id.textView1);
        mAddPositonListTv = (TextView) view.findViewById(R.id.textView2);
        // Both buttons start disabled with a count of 0. refreshPositionBtn later enables the list
        // button and freshRemoteView enables the add button.
        mPositonListTv.setText(getString(R.string.position_list, 0));
        mPositonListTv.setEnabled(false);
        mAddPositonListTv.setEnabled(false);
        mPositonListTv.setOnClickListener(new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                dealClickPositionList();
            }
        });
        mAddPositonListTv.setOnClickListener(new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                dealClickAddPositionList();
            }
        });
    }

    /**
     * 刷新位置列表按钮的数量与可用状态
     *
     * @param size 位置数量
     */
    private void refreshPositionBtn(final int size) {
        // The update is posted to mView, so the views change on the UI thread whichever thread
        // calls this method.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mPositonListTv.setText(getString(R.string.position_list, size));
                // The list button is enabled only when there is something to list. For example, a
                // size of 3 shows a count of 3 and enables it, while 0 disables it.
                mPositonListTv.setEnabled(size == 0 ? false : true);
            }
        });
    }

    /**
     * 处理新增位置按钮
     */
    @Override
    protected void freshRemoteView(int status) {
        // Add is allowed if either the fetched device info or the list item has Control equal to
        // 1, and it also needs status 0. For example, status 0 with null device info and an item
        // Control of 1 enables the button, while status 1 disables it regardless.
        super.freshRemoteView(status);
        boolean isCanControl = false;
        if(mTagOptionIPCCameraDeviceInfoGetResponse!=null
                && mTagOptionIPCCameraDeviceInfoGetResponse.Control ==1) {
            isCanControl = true;
        }
        if(mTagCameraListItem!=null
                &&mTagCameraListItem.Control ==1 ) {
            isCanControl = true;
        }
        mAddPositonListTv.setEnabled(status == 0 && isCanControl ? true : false);
        Log.v("ccc", "freshRemoteView:" + status);

    }

    @Override
    public void slotOptionIPCCameraDeviceInfoGetResponse(OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse info) {
        // The count comes from the reply's PositionList; a null reply or a null list leaves the
        // button unchanged.
        super.slotOptionIPCCameraDeviceInfoGetResponse(info);
        if (info != null && info.PositionList != null) {
            refreshPositionBtn(info.PositionList.size());
        }
    }

    /**
     * 获取标题字串Id
     *
     * @return
     */
    @Override
    public int getTitleStringId() {
        return R.string.telecamera;
    }


    /**
     * 处理位置列表按钮
     */
    protected void dealClickPositionList() {
        // The list fragment is created once and reused. Each click gives it a fresh bundle holding
        // the current item and the latest device info, which may still be null. The click also
        // hands it the service directly before showing it over this fragment.
        if (mPositionListFragment == null) {
            mPositionListFragment = new SettingCameraPositionListFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("list_item", mTagCameraListItem);
        bundle.putSerializable("device_info", mTagOptionIPCCameraDeviceInfoGetResponse);
        mPositionListFragment.setArguments(bundle);
        mPositionListFragment.onServiceConnected(mRefService);
        FragmentHelper.showFragment(mActivity, mPositionListFragment, SettingCameraPositionInfoFragment.this);

    }

    /**
     * 处理添加位置按钮
     */
    protected void dealClickAddPositionList() {
        // The add dialog is built lazily, once. Its confirm starts disabled and its confirm check
        // blocks an empty name.
        if (mAddPositionDialog == null) {
            mAddPositionDialog = new AbsDialog(mActivity);
            mAddAbsDialogView = new AbsDialogView(mActivity);
            mAddAbsDialogView.setTitle(R.string.add_camera_stand);
            mAddAbsDialogView.setConfirmButtonStatus(false);
            mAddAbsDialogView.setOnConfirmCheckListener(new AbsDialogView.ConfirmCheckListener() {
                @Override
                public boolean onClick() {
                    if (mAddPositionEditText.getText().toString().isEmpty()) {
                        mRefService.showToast(R.string.please_input_password);
                        return false;
                    }
                    return true;
                }
            });
            mAddAbsDialogView.setOnConfirmListener(new OnMultiClickListener.OnClick() {
                @Override
                public void onMultiClick(View v) {
                    Log.v("ccc", "添加机位列表操作");
                    // The position-add request is sent with the entered name. Its outcome arrives
                    // in slotOptionIPCCameraDevicePositionSetResponse.
                    mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesPositionAdd(mTagCameraListItem.Uuid, mAddPositionEditText.getText().toString(), true);
                }
            });
            mFlater.inflate(R.layout.add_camera_position, mAddAbsDialogView.getParentView(), true);
            ((TextView) mAddAbsDialogView.getParentView().findViewById(R.id.textView)).setText(R.string.name);
            mAddPositionEditText = (EditText) mAddAbsDialogView.getParentView().findViewById(R.id.editText);
            mAddPositionDialog.setContextView(mAddAbsDialogView);
            mAddPositionEditText.addTextChangedListener(new MyTextWatcher(mAddPositionEditText,
                    (TextView) mAddAbsDialogView.getConfirmView(),
                    new MyTextWatcher.OnTextChecked() {
                        @Override
                        public void onTextChecked() {
                            // Any edit to the name hides the duplicate tip that the reply handler
                            // may have shown.
                            mAddPositionDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
                        }
                    }));
            View layout = mAddAbsDialogView.getParentView().findViewById(R.id.ll_parent);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // The bottom margin of ll_parent is set to zero.
            llp.bottomMargin = 0;
            layout.setLayoutParams(llp);
        }
        // Every opening resets the dialog: it hides the tip, clears the name and shows a bitmap
        // snapshot of the preview TextureView's current frame.
        mAddAbsDialogView.getParentView().findViewById(R.id.tips).setVisibility(View.INVISIBLE);
        mAddPositionEditText.setText("");
        ((ImageView) mAddAbsDialogView.getParentView().findViewById(R.id.imageView)).setImageBitmap(mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.getBitmap());
        Common.showWindow(mAddPositionDialog.getWindow());
        mAddPositionDialog.show();
    }


    /**
     * 处理新增候选位置以后的回调
     * 在这里刷新新增显示hint
     *
     * @param info
     */
    public void slotOptionIPCCameraDevicePositionSetResponse(OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse info) {
        Log.v("ccc", "infoFragment slotOptionIPCCameraDevicePositionSetResponse:" + info);
        // On success the returned list replaces the cached device info's list and the count is
        // refreshed. This step reads the device info already received, so a successful reply
        // expects that response to be present.
        if (info != null && info.PositionList != null) {
            if (info.Result == 0) {
                mTagOptionIPCCameraDeviceInfoGetResponse.PositionList = info.PositionList;
                refreshPositionBtn(mTagOptionIPCCameraDeviceInfoGetResponse.PositionList.size());
            }

            // A duplicate only reveals the tip inside the still-open dialog and returns early, so
            // no toast is shown and the dialog stays open for another name.
            if (info.Result == 207) {//207表示机位重复
                Log.v("ccc", "添加机位列表重复:" + info);
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAddPositionDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                    }
                });
                return;
            } else {
                // Every other result, success included, is handled by showResultInfo.
                showResultInfo(info);
            }

        } else {
            showResultInfo(info);
        }

    }

    /**
     * 处理并显示返回信息的提示消息
     *
     * @param info
     */
    private void showResultInfo(OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse info) {
        // On success, only Type 1 acts: it shows a toast and closes the add dialog, while Types 3
        // and 4 do nothing. On failure, Type 1 shows the error text from getErrText unless the
        // code is 207, which the tip already covers; Types 3 and 4 show fixed failure toasts. Any
        // other Type does nothing in either case.
        if (info.Result == 0) {
            switch (info.Type) {
                case 1:
                    mRefService.showToast(R.string.add_success);
                    if (mAddPositionDialog != null) {
                        mAddPositionDialog.dismiss();
                    }
                    break;
                case 3:
                    break;
                case 4:
                    break;
            }
        } else {
            switch (info.Type) {
                case 1:
                    if (info.Result != 207) {
                        mRefService.showToast(OptionCameraModuleDefines.getErrText(mActivity, info.Result));
                    }
                    break;
                case 3:
                    mRefService.showToast(R.string.delete_faild);
                    break;
                case 4:
                    mRefService.showToast(R.string.delete_all_failed);
                    break;
            }
        }
    }


    /**
     * 远程设备设置返回消息处理
     *
     * @param info
     */
    public void slotOptionIPCCameraDeviceSetResponse(OptionCameraModuleDefines.tagOptionIPCCameraDeviceSetResponse info) {
        Log.v("ccc", "infoFragment slotOptionIPCCameraDeviceSetResponse：" + info);
        // Only a successful reply that also has SetDeviceName equal to 1 changes the cached name
        // and the title. A failed reply shows a toast only when its Type is 2.
        if (info != null && info.Result == 0) {
            if (info != null && info.SetDeviceName == 1) {
                mTagCameraListItem.DeviceName = info.DeviceName;
                refreshTitleContent(info.DeviceName);
                mRefService.showToast(R.string.modify_success);
            }
        } else {
            if (info.Type == 2) {
                mRefService.showToast(R.string.modify_faild);
            }
        }
    }

    /**
     * 创建服务后的回调方法
     * 在这里设置信号连接
     *
     * @param service
     */
    @Override
    public void onServiceConnected(Service service) {
        super.onServiceConnected(service);
        // The slots are bound by name string, so these strings must match the slot method names in
        // this class.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.connect(this, "slotOptionIPCCameraDevicePositionSetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.connect(this, "slotOptionIPCCameraDeviceSetResponse");
    }

    /**
     * 即将停止服务时的回调方法
     * 在这里设置解除信号连接
     */
    @Override
    public void onServiceDisconnecting() {
        super.onServiceDisconnecting();
        // Disconnecting both signals mirrors the two connects, so this fragment stops getting
        // replies once the service goes away.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.disconnectReceiver(this);
    }


    @Override
    public String getTAG() {
        return TAG;
    }
}
