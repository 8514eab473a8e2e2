/*
 * A tablet-layout settings screen that shows and changes three cast-box options: the casting
 * security policy (random, fixed or automatic PIN), the relay policy (auto accept, ask, or reject)
 * and the recording resolution. loadData sends three get requests through the service's option
 * module. The replies come back on signals that onServiceConnected wires to the slot methods by
 * name; each slot moves to the UI thread and updates the radio groups or the resolution list. Taps
 * in onClick, the resolution list and the PIN popup send set requests. Set replies either apply a
 * value stored before sending (mSettingRelayType, mnVideoQualitySelected) or re-query the box.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.OptionModuleDefines.tagOptionCastPolicyGetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionCastPolicySet;
import belrenor.nt.module.OptionModuleDefines.tagOptionCastPolicySetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionRecordGetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionRecordSet;
import belrenor.nt.module.OptionModuleDefines.tagOptionRecordSetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionRelayPolicyGetResponse;
import belrenor.nt.module.OptionModuleDefines.tagOptionRelayPolicySetResponse;
import belrenor.nt.module.OptionModuleDefines.tagResolutionItem;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.fragment.SettingMappingFragment;
import belrenor.ux.fragment.SettingSelectFragment;
import belrenor.ux.setting.PopAdapterVideoQualityForPad;

/**
 * Acts as the click listener for the six option rows; the radio buttons inside those rows are made
 * non-clickable, so taps on a row reach onClick.
 */
public class SettingMappingFragmentForPad extends BaseFragment implements
        OnClickListener {
    /**
     * Whole-row containers used as tap targets; mLlRecordingTitle is shown or hidden together with
     * the resolution list.
     */
    private LinearLayout mLlRandom, mLlRecordingTitle, mLlFixed, mLlAuto,
            mLlAutoAccpet, mLlNeedPermit, mLlReject;
    private TextView mtvFix;
    private RadioGroup mRgSecurity, mRgRelay;
    private SettingSelectFragment mRecordingTypeSelectFragment;
    private PopupWindow mPop;
    /**
     * Last known security policy, set from a get reply or optimistically on a tap; null until one
     * of those happens, which makes the first tap on any option send a request.
     */
    private SecurityType mSecurityType;
    /**
     * Last known relay policy, changed only by setRelayView, so a relay tap does not update it
     * until the box confirms.
     */
    private RelayType mRelayType;
    private ListView mLvVideoQuality;
    private PopAdapterVideoQualityForPad mVideoQualityAdapter;
    /**
     * True only while the last mapping request carried a fixed PIN; slotMappingSetResponse reads
     * it to decide whether a rejected password deserves its own failure toast.
     */
    private boolean setFixPin=false;

    public static final int CONTROL_SELECT = 1;
    public static final int AUTO_SELECT = 2;
    public static final int AUTO_PIN = 3;
    public static final int RANDOM_PIN = 1;
    public static final int FIXED_PIN = 2;
    /**
     * Index into mResolutionList of the highlighted resolution; a reply with height 720 maps to 0
     * and any other height to 1.
     */
    private int mnVideoQualitySelected;
    private ArrayList<tagResolutionItem> mVideoQualityValueList = new ArrayList<tagResolutionItem>();
    /**
     * Labels such as "720P" built from reply heights; the adapter receives this same list object,
     * so clearing and refilling it and then calling notifyDataSetChanged refreshes the list in
     * place.
     */
    private ArrayList<String> mResolutionList = new ArrayList<String>();
    /**
     * Relay policy value sent by the last sendRelaySet; the set reply carries only a success flag,
     * so this value is what gets shown on success.
     */
    private int mSettingRelayType;

    /**
     * Null until onServiceConnected; the request paths check it before sending anything.
     */
    private NetworkService mRefService;

    @Override
    public void setupViewGroup() {
        // Inflated without attaching to mContainer; every later findViewById in this class reads
        // from mView, so this must run before the handler and event setup.
        mView = mFlater.inflate(R.layout.setting_mapping, mContainer, false);
        mLlRandom = (LinearLayout) mView
                .findViewById(R.id.linearLayout_show_random);
        mLlRecordingTitle = (LinearLayout) mView
                .findViewById(R.id.linearLayout_title_recording);
        mLlFixed = (LinearLayout) mView
                .findViewById(R.id.linearLayout_show_fixed);
        mLlAuto = (LinearLayout) mView.findViewById(R.id.linearLayout_show_auto);
        mtvFix = (TextView) mView.findViewById(R.id.textView_fix);
        mLlAutoAccpet = (LinearLayout) mView
                .findViewById(R.id.linearLayout_auto_accpet);
        mLlNeedPermit = (LinearLayout) mView
                .findViewById(R.id.linearLayout_need_permit);
        mLlReject = (LinearLayout) mView.findViewById(R.id.linearLayout_reject);

        mRgSecurity = (RadioGroup) mView
                .findViewById(R.id.radioGroup_security);
        mRgRelay = (RadioGroup) mView.findViewById(R.id.radioGroup_relay);

        mLvVideoQuality = (ListView) mView
                .findViewById(R.id.listView_video_quality);
    }

    @Override
    public void setupUiHandlers() {
        // Default selections shown until the get replies arrive and overwrite them.
        mRgSecurity.check(R.id.radioButton_random);
        mRgRelay.check(R.id.radioButton_auto_accpet);

        // Fixed-PIN popup, 500dp wide (converted to pixels for this screen) with wrap-content
        // height; its content is replaced each time the fixed option is tapped.
        mPop = new PopupWindow(Common.dip2px(mActivity, 500), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部可关闭
        mPop.setOutsideTouchable(true);

        // 输入法下显示
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set just above, so ADJUST_RESIZE is the mode that applies.
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPop.setFocusable(true);
        // 解决出现黑边
        mPop.setBackgroundDrawable(new BitmapDrawable());


        /** 由于RadioButton是其父布局的子控件。如果设置该控件的话，播放的波纹动画效果就会消失*/
        mView.findViewById(R.id.radioButton_fixed).setClickable(false);
        mView.findViewById(R.id.radioButton_random).setClickable(false);
        mView.findViewById(R.id.radioButton_auto).setClickable(false);
        mView.findViewById(R.id.radioButton_auto_accpet).setClickable(false);
        mView.findViewById(R.id.radioButton_need_permit).setClickable(false);
        mView.findViewById(R.id.radioButton_reject).setClickable(false);

        // Built once, with the shared label list and the selection index as it stands at this
        // point (0 unless a reply already arrived).
        mVideoQualityAdapter = new PopAdapterVideoQualityForPad(mResolutionList, mActivity, mnVideoQualitySelected);
        mLvVideoQuality.setAdapter(mVideoQualityAdapter);
    }
    @Override
    public void setupUiEvents() {
        mLlRandom.setOnClickListener(this);
        mLlFixed.setOnClickListener(this);
        mLlAuto.setOnClickListener(this);
        mLlAutoAccpet.setOnClickListener(this);
        mLlNeedPermit.setOnClickListener(this);
        mLlReject.setOnClickListener(this);

        // Undoes the 0.5 window alpha applied when the PIN popup is opened, however the popup is
        // closed.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
                mActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });

        // Taps are ignored while the sliding layout is moving. A "720P" label selects 1280x720;
        // any other label selects 1920x1080. For example, a tap on "1080P" sends 1920x1080. The
        // index is stored only when a request is actually sent; the highlight moves later, in
        // slotRecordingSetResponse.
        mLvVideoQuality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mFractionTranslateLayout!=null
                        &&mFractionTranslateLayout.isSliding()){
                    Log.d("sliding"," sliding   triggered  onClick");
                }else {
                    tagOptionRecordSet set = new tagOptionRecordSet();
                    set.SetResolutionSelect = OptionModuleDefines.VALUE_YES;
                    int width = 1920;
                    int height = 1080;
                    if (mResolutionList.get(position).equals("720P")) {
                        width = 1280;
                        height = 720;
                    }

                    set.ResolutionSelect = new tagResolutionItem(width, height);
                    if (mRefService != null) {
                        mnVideoQualitySelected = position;
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetRecording(set);
                    }
                }
            }
        });
    }

    @Override
    public void setupStrings() {
    }

    @Override
    public void restoreUi() {
    }

    @Override
    public void onServiceConnected(Service service) {
        // The strings passed to connect must stay equal to the public slot method names below, or
        // the replies will not be delivered to them.
        mRefService = (NetworkService) service;
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingGetResponse.connect(this, "slotMappingGetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingSetResponse.connect(this, "slotMappingSetResponse");

        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingGetResponse.connect(this, "slotRecordingGetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingSetResponse.connect(this, "slotRecordingSetResponse");

        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicyGetResponse.connect(this, "slotRelayPolicyGetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicySetResponse.connect(this, "slotRelayPolicySetResponse");
    }

    @Override
    public void onServiceDisconnecting() {
        // Detaches this fragment from all six signals connected in onServiceConnected.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingGetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigMappingSetResponse.disconnectReceiver(this);

        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingGetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRecordingSetResponse.disconnectReceiver(this);

        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicySetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigRelayPolicyGetResponse.disconnectReceiver(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects only if a service was ever attached, since the disconnect calls go through
        // mRefService.
        if (mRefService != null) {
            onServiceDisconnecting();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume and whenever the fragment is unhidden, so the screen reflects
        // changes made elsewhere.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData();
        }
    }

    /**
     * 获取投屏相关设置参数
     */
    public void loadData() {
        // Three independent requests; each reply is handled by its own slot and updates only its
        // own part of the screen.
        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetMapping();
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetRecording();
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetRelayPolicy();
        }
    }

    /**
     * 获取转播策略的返回
     *
     * @param res
     */
    public void slotRelayPolicyGetResponse(final tagOptionRelayPolicyGetResponse res) {
        Log.v("ccc", "获取到转播策略: GetResponseRelayPolicy:"
                + res.GetResponseRelayPolicy + ", RelayPolicy:"
                + res.RelayPolicy);
        // The reply may arrive off the UI thread, so the view update is posted to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The policy is applied only when the reply flags it as present; otherwise the
                // current selection stays.
                if (res.GetResponseRelayPolicy == 1) {
                    setRelayView(res.RelayPolicy);
                }
            }
        });
    }

    /**
     * 设置转播策略，在接口底层中会返回
     *
     * @param res
     */
    public void slotRelayPolicySetResponse(
            final tagOptionRelayPolicySetResponse res) {
        Log.v("ccc", "设置转播策略成功: GetResponseRelayPolicy:" + res.SetResponseRelayPolicy);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success, the value remembered by sendRelaySet is shown; on failure the radio
                // group keeps its previous selection, because the tap itself never changed it.
                if (res.SetResponseRelayPolicy == OptionModuleDefines.VALUE_YES) {
                    setRelayView(mSettingRelayType);
                }
            }
        });
    }

    /**
     * 根据转播策略刷新界面
     *
     * @param relayPolicy
     */
    private void setRelayView(int relayPolicy) {
        // Policy codes: 1 = auto accept, 2 = ask, 0 = reject. Any other value leaves both the
        // radio group and mRelayType unchanged.
        if (relayPolicy == 1) {// 自动接受的时候
            mRgRelay.check(R.id.radioButton_auto_accpet);
            mRelayType = RelayType.AutoAccept;
        } else if (relayPolicy == 2) {// 需要询问的时候
            mRgRelay.check(R.id.radioButton_need_permit);
            mRelayType = RelayType.NeedPermit;
        } else if (relayPolicy == 0) {// 拒绝的时候
            mRgRelay.check(R.id.radioButton_reject);
            mRelayType = RelayType.Reject;
        }
    }


    /**
     * 这个返回的是录像分辨率的集合数据
     *
     * @param res
     */
    public void slotRecordingGetResponse(final tagOptionRecordGetResponse res) {
        Log.v("ccc", "获取到录像参数: GetResponseResolutionList:"
                + res.GetResponseResolutionList
                + ", ResolutionList:"
                + res.ResolutionList
                + ", GetResponseResolutionSelect:"
                + res.GetResponseResolutionSelect
                + ", ResolutionSelect:" + res.ResolutionSelect);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selection is mapped by height alone: 720 gives index 0 and anything else
                // gives 1. The list is rebuilt as "<height>P" labels only when the reply includes
                // it. The section is shown only with more than one option; for example, heights
                // [720, 1080] show "720P" and "1080P", while a single entry hides both the title
                // and the list.
                boolean isHide = true;
                if (res.GetResponseResolutionSelect == OptionModuleDefines.VALUE_YES) {
                    if(res.ResolutionSelect.Height == 720){
                        mnVideoQualitySelected=0;
                    }else{
                        mnVideoQualitySelected=1;
                    }
                }
                if (res.GetResponseResolutionList == OptionModuleDefines.VALUE_YES) {
                    // 这个是选择的列表显示
                    mResolutionList.clear();
                    for (tagResolutionItem item : res.ResolutionList) {
                        mResolutionList.add(item.Height + "P");
                    }
                }
                // Pushed to the adapter even when only the list changed, so a highlight set
                // earlier is kept after the list is rebuilt.
                mVideoQualityAdapter.setSelected(mnVideoQualitySelected);
                mVideoQualityAdapter.notifyDataSetChanged();
                Log.v("ccc", "----------------mResolutionList:" + mResolutionList);

                if (mResolutionList.size() > 1) {
                    isHide = false;
                }
                mLlRecordingTitle.setVisibility(isHide ? View.GONE : View.VISIBLE);
                mLvVideoQuality.setVisibility(isHide ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 设置资源为多少分辨率
     *
     * @param res
     */
    public void slotRecordingSetResponse(final tagOptionRecordSetResponse res) {
        Log.v("ccc", "set录像参数 返回:" + res.SetResponseResolutionSelect);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a confirmed set moves the highlight to the index stored in onItemClick; a
                // rejected set leaves the adapter showing the old choice.
                if (res.SetResponseResolutionSelect == OptionModuleDefines.VALUE_YES) {
                    mVideoQualityAdapter.setSelected(mnVideoQualitySelected);
                    mVideoQualityAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 这个接口返回的是有箱子安全相关的参数，然后有显示pin多少的
    public void slotMappingGetResponse(final tagOptionCastPolicyGetResponse res) {
        Log.v("ccc", "获取到投屏参数:SecurityPolicy:" + res.SecurityPolicy + ", GetResponseSecurityPolicy:"
                + res.GetResponseSecurityPolicy
                + ", GetResponseFixedPassword:" + res.GetResponseFixedPassword
                + ", FixedPassword:" + res.FixedPassword);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fixed PIN shown here is also the text that getSetPinView pre-fills into the
                // keypad popup.
                if (res.GetResponseFixedPassword == OptionModuleDefines.VALUE_YES) {
                    mtvFix.setText(res.FixedPassword);
                }
                if (res.GetResponseSecurityPolicy == OptionModuleDefines.VALUE_YES) {
                    // Security codes: 2 = random, 1 = fixed, 0 = automatic; other values leave the
                    // selection unchanged.
                    if (res.SecurityPolicy == 2) {
                        mRgSecurity.check(R.id.radioButton_random);
                        mSecurityType = SecurityType.Random;
                    } else if (res.SecurityPolicy == 1) {
                        mRgSecurity.check(R.id.radioButton_fixed);
                        mSecurityType = SecurityType.Fixed;
                    } else if (res.SecurityPolicy == 0) {
                        mRgSecurity.check(R.id.radioButton_auto);
                        mSecurityType = SecurityType.Auto;
                    }
                }
            }
        });
    }

    /**
     * 点击选项的时候会调到的，设置投屏的显示的模式，PIN值等
     *
     * @param res
     */
    public void slotMappingSetResponse(final tagOptionCastPolicySetResponse res) {
        Log.v("ccc", "设置Mapping 返回:" + res.SetResponseSecurityPolicy + ", " + res.SetResponseFixedPassword);
        mActivity.runOnUiThread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                // A rejected policy gives a failure toast. An accepted policy gives a success
                // toast, and if a fixed PIN was sent but refused, a failure toast follows it.
                // Either way the mapping is fetched again, so the radio group and PIN text end up
                // matching the box.
                if (res.SetResponseSecurityPolicy == OptionModuleDefines.VALUE_NO) {
                    mRefService.showToast(R.string.set_fail);
                } else {
                    mRefService.showToast(R.string.set_success);
                    if (setFixPin&&res.SetResponseFixedPassword == OptionModuleDefines.VALUE_NO) {
                        mRefService.showToast(R.string.set_fail);
                    }
                }

                if (mRefService != null) {
                    mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetMapping();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Every tap is ignored while the sliding layout is moving, so a swipe is not taken as a
        // selection.
        if(mFractionTranslateLayout!=null
                &&mFractionTranslateLayout.isSliding()){
            Log.d("sliding"," sliding   triggered  onClick");
        }else {
            switch (v.getId()) {
                case R.id.imageView_return:// 退出
                    getFragmentManager().popBackStack();
                    break;
                case R.id.linearLayout_show_random: //  随机
                case R.id.radioButton_random: //  随机
                    // The local state and radio button change before the request is sent. If the
                    // box refuses, the re-query in slotMappingSetResponse restores the real
                    // selection.
                    if (mSecurityType != SecurityType.Random) {
                        mSecurityType = SecurityType.Random;
                        mRgSecurity.check(R.id.radioButton_random);
                        sendMappingSet(null, R.id.radioButton_random);
                    }
                    break;
                case R.id.linearLayout_show_fixed://  固定
                case R.id.radioButton_fixed:// 固定

                    // Always opens the PIN popup, even when fixed mode is already active, so the
                    // PIN can be changed. The window is dimmed to half alpha until the popup is
                    // dismissed.
                    mPop.setContentView(getSetPinView());
                    mPop.showAtLocation(mView, Gravity.CENTER, 0, 0);
                    WindowManager.LayoutParams lpHdmi = mActivity.getWindow()
                            .getAttributes();
                    lpHdmi.alpha = 0.5f;
                    mActivity.getWindow().setAttributes(lpHdmi);
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    break;
                case R.id.linearLayout_show_auto:// 自动
                case R.id.radioButton_auto:// 自动
                    if (mSecurityType != SecurityType.Auto) {
                        mSecurityType = SecurityType.Auto;
                        mRgSecurity.check(R.id.radioButton_auto);
                        sendMappingSet(null, R.id.radioButton_auto);
                    }
                    break;

                case R.id.linearLayout_auto_accpet: // 自动接受
                case R.id.radioButton_auto_accpet:
                    // The relay view is not changed here; it moves only when
                    // slotRelayPolicySetResponse reports success.
                    if (mRelayType != RelayType.AutoAccept) {
                        sendRelaySet(1);
                    }
                    break;
                case R.id.linearLayout_need_permit:     // 需要询问
                case R.id.radioButton_need_permit:
                    if (mRelayType != RelayType.NeedPermit) {
                        sendRelaySet(2);
                    }
                    break;
                case R.id.linearLayout_reject:          // 拒绝
                case R.id.radioButton_reject:
                    if (mRelayType != RelayType.Reject) {
                        sendRelaySet(0);
                    }
                    break;
            }
        }

    }

    private void sendRelaySet(int nRelayPolicy) {
        if (mRefService != null) {
            Log.v("ccc", "设置转播 RelayPolicy:" + nRelayPolicy);
            // Stored before sending so the set reply, which has no policy value of its own, knows
            // what to display.
            mSettingRelayType = nRelayPolicy;
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetRelayPolicy(nRelayPolicy);
        }
    }

    private void sendMappingSet(String number, int id) {
        tagOptionCastPolicySet set = new tagOptionCastPolicySet();
        // A password goes into the request only when one is given; only the PIN popup's confirm
        // path passes one.
        if (null != number) {
            set.SetFixedPassword = OptionModuleDefines.VALUE_YES;
            set.FixedPassword = number;
        }
        // Cleared for every request and set again only in the fixed case, so a later random or
        // auto reply does not report a PIN failure.
        setFixPin=false;
        switch (id) {
            case R.id.radioButton_random:
                set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
                set.SecurityPolicy = 2;
                break;
            case R.id.radioButton_fixed:
                setFixPin=true;
                set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
                set.SecurityPolicy = 1;
                break;
            case R.id.radioButton_auto:
                set.SetSecurityPolicy = OptionModuleDefines.VALUE_YES;
                set.SecurityPolicy = 0;
                break;
        }

        if (mRefService != null) {
            Log.v("ccc", "设置PIN SecurityPolicy:" + set.SecurityPolicy
                    + ", SetSecurityPolicy:" + set.SetSecurityPolicy
                    + ", SetFixedPassword:" + set.SetFixedPassword
                    + ", FixedPassword:" + set.FixedPassword);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetMapping(set);
        }

        // 自动模式不提示密码已更改
        if (id != R.id.radioButton_auto && mRefService != null){
            mRefService.showToast(R.string.password_tip_changed);
        }
    }

    /**
     * Local mirror of security policy codes 2, 1 and 0.
     */
    private enum SecurityType {
        Random, Fixed, Auto
    }

    /**
     * Local mirror of relay policy codes 1, 2 and 0.
     */
    private enum RelayType {
        AutoAccept, NeedPermit, Reject
    }

    /**
     * Confirm is enabled only when the popup holds a full 8-character PIN.
     */
    private void freshButton(boolean enable) {
        TextView tvConfirm = (TextView) mPop.getContentView().findViewById(R.id.textView_confirm);
        tvConfirm.setEnabled(enable);
    }


    /**
     * 获取显示固定Pin值弹出窗
     *
     * @return
     */
    protected View getSetPinView() {
        // A new keypad view is inflated on every opening, so no digits from an earlier popup carry
        // over.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.setting_input_pin_dialog, null);
        TextView tvCancle = (TextView) view.findViewById(R.id.textView_cancle);
        TextView tvConfirm = (TextView) view.findViewById(R.id.textView_confirm);

        TextView tvPin1 = (TextView) view.findViewById(R.id.textView_pin_1);
        TextView tvPin2 = (TextView) view.findViewById(R.id.textView_pin_2);
        TextView tvPin3 = (TextView) view.findViewById(R.id.textView_pin_3);
        TextView tvPin4 = (TextView) view.findViewById(R.id.textView_pin_4);
        TextView tvPin5 = (TextView) view.findViewById(R.id.textView_pin_5);
        TextView tvPin6 = (TextView) view.findViewById(R.id.textView_pin_6);
        TextView tvPin7 = (TextView) view.findViewById(R.id.textView_pin_7);
        TextView tvPin8 = (TextView) view.findViewById(R.id.textView_pin_8);
        TextView tvPin9 = (TextView) view.findViewById(R.id.textView_pin_9);
        TextView tvPin0 = (TextView) view.findViewById(R.id.textView_pin_0);
        TextView tvPinDelete = (TextView) view.findViewById(R.id.textView_pin_delete);


        // One shared listener maps each key to a digit, or to delete.
        OnClickListener listener = getPinOnClickListener();
        tvPin1.setOnClickListener(listener);
        tvPin2.setOnClickListener(listener);
        tvPin3.setOnClickListener(listener);
        tvPin4.setOnClickListener(listener);
        tvPin5.setOnClickListener(listener);
        tvPin6.setOnClickListener(listener);
        tvPin7.setOnClickListener(listener);
        tvPin8.setOnClickListener(listener);
        tvPin9.setOnClickListener(listener);
        tvPin0.setOnClickListener(listener);
        tvPinDelete.setOnClickListener(listener);

        Log.v("ccc", "设置原来pin:" + mtvFix.getText().toString());
        // Pre-fills the slots with the fixed PIN currently shown on the screen.
        setPinAtView(view, mtvFix.getText().toString());

        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent when fixed mode is not active yet, or when the entered PIN
                // differs from the stored preference. The stored preference is cleared first, and
                // the popup closes in every case.
                if (mSecurityType != SecurityType.Fixed || !Common.s_SettingPreferences.GetFixPwd().equals(getPinAtView(mPop.getContentView()))) {
                    Common.s_SettingPreferences.SetFixPwd("");
                    mSecurityType = SecurityType.Fixed;
                    Log.v("ccc", "确认设置pin:" + getPinAtView(mPop.getContentView()));
                    sendMappingSet(getPinAtView(mPop.getContentView()), R.id.radioButton_fixed);
                    mRgSecurity.check(R.id.radioButton_fixed);
                }
                mPop.dismiss();
            }
        });
        return view;
    }

    /**
     * Check digit computed for the last completed PIN.
     */
    private int mChecksum=0;
    /**
     * 输入满7位时自动补上第8位校验码，删除时校验码一起删除
     *
     * @param num
     */
    private void dealInputPin(int num) {
        // Digits are appended while fewer than 6 are present. The 7th digit completes a number
        // that is passed to wps_pin_checksum, and its result is appended as the 8th. For example,
        // "123456" plus 7 becomes 1234567, then "1234567" followed by the check digit. At 8
        // characters further digits are ignored. Delete removes one character up to length 7, but
        // two at length 8, so the check digit and the 7th digit go together ("1234567c" becomes
        // "123456"). A 7-digit number always fits in an int.
        View view = mPop.getContentView();
        String pinStr = getPinAtView(view);
        if (num != -1) {
            if (pinStr.length() < 6) {
                pinStr += num;
            } else if (pinStr.length() == 6) {
                pinStr += num;
                mChecksum = SettingMappingFragment.wps_pin_checksum(Integer.parseInt(pinStr));
                pinStr += mChecksum;
                Log.v("ccc", "计算结果ret8:" + mChecksum);
            }
            setPinAtView(view, pinStr);
            freshButton(pinStr.length() == 8);

        } else {
            if (pinStr.length() > 0) {
                if (pinStr.length() <= 7) {
                    pinStr = pinStr.substring(0, pinStr.length() - 1);
                } else {
                    pinStr = pinStr.substring(0, pinStr.length() - 2);
                }

                setPinAtView(view, pinStr);
                freshButton(pinStr.length() == 8);
            }
        }
    }

    private OnClickListener getPinOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each key's view id to its digit, and delete to -1, which dealInputPin
                // treats as removal.
                switch (v.getId()) {
                    case R.id.textView_pin_1:
                        dealInputPin(1);
                        break;
                    case R.id.textView_pin_2:
                        dealInputPin(2);
                        break;
                    case R.id.textView_pin_3:
                        dealInputPin(3);
                        break;
                    case R.id.textView_pin_4:
                        dealInputPin(4);
                        break;
                    case R.id.textView_pin_5:
                        dealInputPin(5);
                        break;
                    case R.id.textView_pin_6:
                        dealInputPin(6);
                        break;
                    case R.id.textView_pin_7:
                        dealInputPin(7);
                        break;
                    case R.id.textView_pin_8:
                        dealInputPin(8);
                        break;
                    case R.id.textView_pin_9:
                        dealInputPin(9);
                        break;
                    case R.id.textView_pin_0:
                        dealInputPin(0);
                        break;
                    case R.id.textView_pin_delete:
                        dealInputPin(-1);
                        break;
                }
            }
        };
    }

    /**
     * Builds the PIN by joining the text of every slot in order. Empty slots add nothing, so the
     * length equals the number of filled slots.
     */
    private String getPinAtView(View view) {
        LinearLayout etLy = (LinearLayout) view.findViewById(R.id.pin_edittext_layout);
        String pinStr = "";
        for (int i = 0; i < etLy.getChildCount(); i++) {
            TextView tv = (TextView) etLy.getChildAt(i);
            pinStr += tv.getText().toString();
        }
        return pinStr;
    }

    /**
     * Writes character i into slot i and blanks every slot beyond the string's length. Characters
     * beyond the number of slots are not shown.
     */
    private void setPinAtView(View view, String pinStr) {

        LinearLayout etLy = (LinearLayout) view.findViewById(R.id.pin_edittext_layout);
        for (int i = 0; i < etLy.getChildCount(); i++) {
            TextView tv = (TextView) etLy.getChildAt(i);
            if (i < pinStr.length()) {
                tv.setText("" + pinStr.charAt(i));
            } else {
                tv.setText("");
            }
        }
    }
}
