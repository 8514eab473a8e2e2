/*
 * Shows a grid of IP cameras discovered by the network service, with a search animation that stays
 * visible until a non-empty list arrives. A discovery response that comes within 500 ms of the
 * last timestamp is held back until 500 ms have passed, so the animation is not cut short. Tapping
 * a camera opens a reused dialog asking for account and password, and confirming sends an add
 * request for that camera's Uuid. A successful set response closes the dialog, requests the stored
 * device list and pops this fragment off the back stack. The three service signals are connected
 * in onServiceConnected and removed in onServiceDisconnecting.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionCameraModuleDefines;
import belrenor.nt.module.OptionCameraModuleDefines.tagIPCCameraListItem;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraDeviceSetResponse;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraDiscoveredDevicesResponse;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogView;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ViewHolder;
import belrenor.ux.MyTextWatcher;
import belrenor.ux.MyTwoTextWatcher;
import belrenor.ux.OnMultiClickListener;

@SuppressLint({"InflateParams", "ShowToast"})
public class SelectCameraFragment extends GridFragment<tagIPCCameraListItem> {

    private LottieAnimationView mSearchAnimationIv;
    private LinearLayout mSearchAnimationLayout;
    // Start of the current 500 ms animation window, in epoch milliseconds; it is set when views
    // are built and moved forward when an early valid response is deferred.
    private long mAnimationCurrentTime = 0;

    @Override
    protected int getGridViewId() {
        return R.layout.gridview_for_camera_for_animation;
    }

    @Override
    public DataListAdapter.ListAdapterInterface<tagIPCCameraListItem> getListAdapterInterface() {
        return new DataListAdapter.ListAdapterInterface<tagIPCCameraListItem>() {

            @Override
            public int getLayoutId() {
                return R.layout.setting_select_telecameralist_item;
            }

            @Override
            public void initListViewItem(View convertView, ViewHolder holder, DataListAdapter<tagIPCCameraListItem> adapter,
                                         int position) {
                // Each cell shows the camera's DeviceName in the first text view and its IP in the
                // second.
                tagIPCCameraListItem info = adapter.getItem(position);
                LogUtils.d("ll1 tagIPCCameraListItem:" + info);

                holder.tvs[0].setText(info.DeviceName);

                holder.tvs[1].setText(info.IP);
            }

            @Override
            public void initLayout(View convertView, ViewHolder holder) {
                // Array sizes match the indices used in initListViewItem: tvs[0] is the name and
                // tvs[1] is the IP address.
                holder.tvs = new TextView[2];

                holder.ivs = new ImageView[1];

                holder.tvs[0] = (TextView) convertView.findViewById(R.id.textView_name);
                holder.tvs[1] = (TextView) convertView.findViewById(R.id.ipAddress);
                holder.ivs[0] = (ImageView) convertView.findViewById(R.id.imageView);

            }

            @Override
            public void regesterListeners(ViewHolder viewHolder, int position) {
            }

            @Override
            public boolean isSameObject(tagIPCCameraListItem t1, tagIPCCameraListItem t2) {
                return false;
            }
        };
    }

    // Set on every tap before the dialog shows and read by the confirm listener, so confirming
    // always targets the camera tapped last.
    private tagIPCCameraListItem mTagIPCCameraListItem;

    // Built lazily on the first tap and reused afterwards; the edit-text fields are assigned
    // inside that same first build.
    private AbsDialog mAddAbsDialog;
    private EditText mEditTextUser, mEditTextPwd;

    @Override
    public AdapterView.OnItemClickListener getOnItemClick() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTagIPCCameraListItem = (tagIPCCameraListItem) parent.getAdapter().getItem(position);

                if (mAddAbsDialog == null) {
                    mAddAbsDialog = new AbsDialog(mActivity);

                    AbsDialogView dialogView = new AbsDialogView(mActivity);
                    dialogView.setTitleVisibility(View.GONE);
                    dialogView.setOnConfirmListener(new OnMultiClickListener.OnClick() {

                        @Override
                        public void onMultiClick(View v) {
                            // The request carries the camera Uuid, the typed account and password,
                            // and an empty final argument; the result comes back through
                            // slotOptionIPCCameraDeviceSetResponse.
                            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesAdd(mTagIPCCameraListItem.Uuid,
                                    mEditTextUser.getText().toString(), mEditTextPwd.getText().toString(), "");

                        }
                    });
                    View rootView = mFlater.inflate(R.layout.dialog_edittext_for_add_camera, dialogView.getParentView(), false);
                    dialogView.setView(rootView);
                    dialogView.setConfirmText(R.string.add);
                    dialogView.initView(mAddAbsDialog);

                    ((TextView) rootView.findViewById(R.id.textView1)).setText(R.string.account);
                    ((TextView) rootView.findViewById(R.id.textView2)).setText(R.string.password);

                    mEditTextUser = (EditText) rootView.findViewById(R.id.editText1);
                    mEditTextPwd = (EditText) rootView.findViewById(R.id.editText2);

                    mEditTextUser.setHint(R.string.please_input_account_hint);
                    mEditTextUser.setHintTextColor(Color.parseColor("#999999"));
                    mEditTextPwd.setHint(R.string.please_input_password_hint);
                    mEditTextPwd.setHintTextColor(Color.parseColor("#999999"));

                    // Switching to a password input type makes Android change the typeface to
                    // monospace, so the account field's typeface is copied back.
                    mEditTextPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditTextPwd.setTypeface(mEditTextUser.getTypeface());

                    mAddAbsDialog.setContentView(dialogView.getRootView());

                    // Each field gets a watcher with the pair in opposite order, so editing either
                    // one reruns the same check on both and the confirm view. A passing check
                    // hides the error tip.
                    mEditTextUser.addTextChangedListener(new MyTwoTextWatcher(mEditTextUser, mEditTextPwd, (TextView) dialogView.getConfirmView(),
                            new MyTextWatcher.OnTextChecked() {

                                @Override
                                public void onTextChecked() {
                                    mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
                                }
                            }));
                    mEditTextPwd.addTextChangedListener(new MyTwoTextWatcher(mEditTextPwd, mEditTextUser, (TextView) dialogView.getConfirmView(),
                            new MyTextWatcher.OnTextChecked() {

                                @Override
                                public void onTextChecked() {
                                    mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);
                                }
                            }));


                    // The dialog's parent layout loses its bottom margin.
                    View layout = mAddAbsDialog.findViewById(R.id.ll_parent);
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    llp.bottomMargin = 0;
                    layout.setLayoutParams(llp);
                }

                // Per-show reset: the error tip is hidden, the title becomes the tapped camera's
                // name and both fields are cleared, so no input from an earlier tap survives.
                mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.INVISIBLE);

                ((TextView) mAddAbsDialog.findViewById(R.id.title_str)).setText(mTagIPCCameraListItem.DeviceName);
                mEditTextUser.setText("");
                mEditTextPwd.setText("");

                mEditTextUser.requestFocus();
                Common.showWindow(mAddAbsDialog.getWindow(), true);
                mAddAbsDialog.show();
            }
        };
    }

    @Override
    public View getEmptyView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getTitleStringId() {
        return R.string.select_telecamera_list;
    }

    // UI changes are posted with runOnUiThread, so this slot may be called from any thread.
    public void slotOptionIPCCameraDiscoveredDevicesResponse(final tagOptionIPCCameraDiscoveredDevicesResponse info) {
        LogUtils.d("ll1 slotOptionIPCCameraDiscoveredDevicesResponse" + info);
        Log.v("ccc", "摄像头列表数据来了,但是只要没有得到有效数据,就永远搜索中:" + info);

        //为了Animation动画更完整, 假如事件过短, 将延时启动
        long currentTime = System.currentTimeMillis();
        // Example: views built at 1000 ms and a response at 1200 ms means the early branch is
        // taken, since 200 < 500.
        if (currentTime - mAnimationCurrentTime < 500) {
            Log.v("ccc", "动画不到500ms");
            // A missing or failed response changes nothing, so the animation keeps whatever state
            // it had.
            if (null == info || info.Result != 0) {
                Log.v("ccc", "动画不到500ms 数据异常1");
                return;
            }

            // An empty list clears the grid and keeps the search animation playing and visible.
            if (null == info.DeviceList || info.DeviceList.isEmpty()) {
                Log.v("ccc", "动画不到500ms 数据异常2");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setShowDataList(null);
                        //动画显示
                        startAnima();
                        mSearchAnimationLayout.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            Log.v("ccc", "动画没有到500毫秒,但是数据是有效的,延时执行数据刷新");
            // The delay is the rest of the window: 1000 + 500 − 1200 = 300 ms, so the list appears
            // at 1500 ms.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.v("ccc", "动画延时补齐500ms, 得到有效数据,停止动画");

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setShowDataList(info.DeviceList);
                            stopAnima();
                            mSearchAnimationLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, mAnimationCurrentTime + 500 - currentTime);

            // Moving the stamp to this response restarts the window, so another response within
            // 500 ms is also deferred.
            mAnimationCurrentTime = currentTime;
        } else {
            if (null == info || info.Result != 0) {
                Log.v("ccc", "动画超过500ms,数据异常3");
                return;
            }

            if (null == info.DeviceList || info.DeviceList.isEmpty()) {
                Log.v("ccc", "动画超过500ms,数据异常4");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setShowDataList(null);
                        //动画显示
                        startAnima();
                        mSearchAnimationLayout.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            Log.v("ccc", "动画超过500ms,得到有效数据,停止动画");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setShowDataList(info.DeviceList);
                    stopAnima();
                    mSearchAnimationLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    // Reply to the add request sent from the dialog's confirm button.
    public void slotOptionIPCCameraDeviceSetResponse(tagOptionIPCCameraDeviceSetResponse info) {
        Log.v("ccc", "摄像机操作结果 slotOptionIPCCameraDeviceSetResponse :" + info);

        // Nonzero results are reported only while this fragment is visible.
        if (info == null || (info.Result != 0 && !isHidden())) {
            // Result 202 reveals the tip view inside the dialog instead of showing a toast; any
            // other code becomes a toast with the text from getErrText.
            if (info.Result == 202) {
                Log.v("ccc", "账户或密码错误:");
                // Posted to the fragment's view so the dialog is touched on the UI thread.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAddAbsDialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mRefService.showToast(OptionCameraModuleDefines.getErrText(mActivity, info.Result));
            }
            return;
        }

        // Only a Type 1 reply closes the dialog; any success still refreshes stored devices and
        // leaves this screen.
        if (info.Type == 1 && mAddAbsDialog != null) {
            mAddAbsDialog.dismiss();
        }
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestStoredDevices();
        getFragmentManager().popBackStack();
    }

    // Discovery is requested again only when the status is false.
    public void slotLoggedSuccess(Boolean status) {
        Log.v("ccc", "登录成功！：" + status);
        if (!status)
            loadData();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onServiceConnected(Service service) {
        // The slots are named by string, so each method name must match its literal here.
        mRefService = (NetworkService) service;
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDiscoveredDevicesResponse.connect(this,
                "slotOptionIPCCameraDiscoveredDevicesResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.connect(this,
                "slotOptionIPCCameraDeviceSetResponse");
        mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.connect(this, "slotLoggedSuccess");
    }

    @Override
    public void onServiceDisconnecting() {
        // Removes every connection made in onServiceConnected, so no slot fires after the service
        // goes away.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDiscoveredDevicesResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceSetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
    }

    @Override
    public void loadData() {
        Log.v("ccc", "拉数据：");
        // Results arrive asynchronously in slotOptionIPCCameraDiscoveredDevicesResponse.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestDiscoveredDevices();
    }

    @Override
    public void setupViewGroup() {
        // The parent builds the grid first; then the animation starts and the timestamp opens the
        // first 500 ms window.
        super.setupViewGroup();

        mSearchAnimationIv = (LottieAnimationView) mView.findViewById(R.id.animation_view);
        mSearchAnimationLayout = (LinearLayout) mView.findViewById(R.id.ll_animation);

        //动画显示
        startAnima();
        mAnimationCurrentTime = System.currentTimeMillis();
    }

    private void startAnima() {
        // The guard keeps a repeated start from rewinding an animation that is already running
        // back to frame zero.
        boolean inPlaying = mSearchAnimationIv.isAnimating();
        if (!inPlaying) {
            mSearchAnimationIv.setProgress(0);
            mSearchAnimationIv.playAnimation();
        }
    }

    private void stopAnima() {
        // Cancelling only when the animation is playing makes repeated stops harmless.
        boolean inPlaying = mSearchAnimationIv.isAnimating();

        if (inPlaying) {
            mSearchAnimationIv.cancelAnimation();
        }
    }
}
