/*
 * Runs the factory test page. Its buttons send debug-mode commands ("D", "L", "Hide",
 * "LogcatRadioGet") through the option module of the connected NetworkService. Replies arrive on
 * sigOptionDebugModeResponse, which is routed to slotOptionDebugModeResponse: it shows toasts for
 * "L" and keeps the log radio label current. onServiceConnected must run before setupUiEvents,
 * because setupUiEvents calls through mRefService at once. The log radio row opens
 * FactoryTestLogRadioFragment, passing the current label and a six-entry level list.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines.tagOptionDebugModeResponse;
import belrenor.nt.module.OptionModuleDefines.tagZoneItem;
import belrenor.ux.FragmentHelper;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.BaseFragment;

public  class FactoryTestFragment  extends BaseFragment{

    private LinearLayout mLlDebugMode;
    private LinearLayout mLlLogMode;
    private LinearLayout mLlLogRadio;
    private LinearLayout mLlBackToHome;
    private TextView mTvLogRadio;
    private ImageView mIvReturn;
    /**
     * Set only by onServiceConnected. Every click branch, setupUiEvents and onServiceDisconnecting
     * use it with no null check.
     */
    private NetworkService mRefService;

    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.factory_test, mContainer, false);
        mLlDebugMode = (LinearLayout) mView.findViewById(R.id.ll_debug_mode);
        mLlLogMode = (LinearLayout) mView.findViewById(R.id.ll_log_mode);
        mLlLogRadio = (LinearLayout) mView.findViewById(R.id.ll_log_radio);
        mLlBackToHome = (LinearLayout) mView.findViewById(R.id.ll_back_to_home);
        mTvLogRadio = (TextView) mView.findViewById(R.id.tv_log_radio);
        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);

    }

    @Override
    public void setupUiHandlers() {

    }

    @Override
    public void setupUiEvents() {
        // One listener serves all five views and picks the action by view id.
        OnMultiClickListener.OnClick ll = new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                // Taps are ignored while the sliding layout is moving, so a drag that ends on a
                // row does not fire a command.
                if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
                    Log.d("sliding", " sliding   triggered  onClick");
                    return;
                }
                switch (v.getId()) {
                    case R.id.ll_debug_mode:
                        // A false return from sendDebugMode is reported as not being connected.
                        if (mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDebugMode("D")) {
                            mRefService.showToast("Send succ!");
                        } else {
                            mRefService.showToast("Please connect to server first!");
                        }
                        break;
                    case R.id.ll_log_mode:
                        // "L" shows a toast only on failure here; its outcome comes later as a
                        // response that slotOptionDebugModeResponse turns into a toast.
                        if (!mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDebugMode("L")) {
                            mRefService.showToast("Please connect to server first!");
                        }
                        break;
                    case R.id.ll_log_radio:
                        FactoryTestLogRadioFragment showFragment = new FactoryTestLogRadioFragment();
                        Bundle args=new Bundle();
                        // The current label ("Disable" or a digit) is passed as the selected name,
                        // so the picker highlights the matching row.
                        args.putString(FactoryTestLogRadioFragment.KEY_STRING_SELECT, mTvLogRadio.getText().toString());
                        showFragment.onServiceConnected(mRefService);
                        // "Disable" followed by the levels 1..5
                        ArrayList<tagZoneItem> list = new ArrayList<>();
                        tagZoneItem item0 = new tagZoneItem();
                        item0.DisplayName = "Disable";
                        list.add(item0);
                        for (int i = 1; i < 6; i++) {
                            tagZoneItem item = new tagZoneItem();
                            item.DisplayName = "" + i;
                            list.add(item);
                        }
                        // Stored under GridFragment's KEY_DATA_LIST, which GridFragment.onCreate
                        // reads back as the list's data.
                        args.putSerializable(FactoryTestLogRadioFragment.KEY_DATA_LIST, list);
                        showFragment.setArguments(args);
                        FragmentHelper.showFragment(mActivity, showFragment);
                        break;
                    case R.id.ll_back_to_home:

                        if (mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDebugMode("Hide")) {
                            mRefService.showToast("Send succ!");
                        } else {
                            mRefService.showToast("Please connect to server first!");
                        }
                        break;
                    case  R.id.imageView_return:
                        getFragmentManager().popBackStack();
                        break;
                }
            }

        };

        mLlDebugMode.setOnClickListener(ll);
        mLlLogMode.setOnClickListener(ll);
        mLlLogRadio.setOnClickListener(ll);
        mLlBackToHome.setOnClickListener(ll);
        mIvReturn.setOnClickListener(ll);

        // Asks for the current level during setup. The reply, typed "LogcatRadioGet", fills
        // mTvLogRadio.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDebugMode("LogcatRadioGet");
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    /**
     * Connected by its name as a string in onServiceConnected, so a rename must change that string
     * too.
     */
    public void slotOptionDebugModeResponse(tagOptionDebugModeResponse info) {

        if (info != null) {
            if (info.type.equals("L")) {
                // 0 means the copy worked, -1 means the disk is full, and any other code, such as
                // 2, is shown as a removed disk.
                if (info.Result == 0) {
                    mRefService.showToast("Copy to usb disk succ!");
                } else if (info.Result == -1) {
                    mRefService.showToast("Usb disk space is full");
                } else {
                    mRefService.showToast("Usb disk has been pulled out");
                }
            } else if (info.type.equals("LogcatRadioGet") || info.type.equals("LogcatRadio")) {
                // Posted with runOnUiThread so the label changes on the UI thread, whichever
                // thread delivers the signal.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info.value != null) {
                            // "0" is the value sendLogLevel sends for "Disable", so it is shown as
                            // "Disable". Other values, such as "3", are shown unchanged.
                            mTvLogRadio.setText(info.value.equals("0") ? "Disable" : info.value);
                        }
                    }
                });
            }
        }
        // Runs for a null info too, in which case it logs null.
        LogUtils.d("ll1 info:" + (info == null ? null : info.Result));
    }
    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService) service;
        // Must be paired with disconnectReceiver in onServiceDisconnecting so the signal stops
        // calling this fragment.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionDebugModeResponse.connect(this,
                "slotOptionDebugModeResponse");
    }

    @Override
    public void onServiceDisconnecting() {
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionDebugModeResponse
                .disconnectReceiver(this);
    }


}
