/*
 * Swaps which of the login, controller and sender-controller fragments is on screen in response to
 * login, disconnect and logout signals from NetworkService. setupViewGroup picks pad or phone
 * fragment variants from Common.s_isTable and adds the login fragment. onServiceConnected then
 * hands the service to each fragment and the annotation view and connects the slot methods, and
 * onServiceDisconnecting undoes both. The login and sender fragments share the layoutLoginFrame
 * container, while the controller fragment goes into layoutCenterFrame. The fragment tags used
 * here are the same strings MainActivity.onBackPressed looks up, so the two must stay in step.
 */
package belrenor.ux.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.liba.FrameHelper;
import belrenor.nt.NetworkService;
import belrenor.ux.fragment.ControllerFragment;
import belrenor.ux.fragment.LoginFragment;
import belrenor.ux.fragment.SenderControllerFragment;
import belrenor.ux.fragment.pad.ControllerFragmentForPad;
import belrenor.ux.fragment.pad.LoginFragmentForPad;
import belrenor.ux.fragment.pad.SenderControllerFragmentForPad;

public class FrmMainWork extends FrameHelper.AbsFrame {

    private ControllerFragment mControlerFragment;

    private LoginFragment mLoginFragment;
    private FrmAnnotationView mFrmAnnotationView;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnecting; the null checks in the
     * slots rely on that.
     */
    private NetworkService mRefService;

    private SenderControllerFragment mSenderControlerFragment;

    /**
     * Set when slotSenderNetDisconnect fails to commit its transaction; onResume checks it, redoes
     * the same fragment swap and clears it.
     */
    private boolean mbDisConnectUpdateViewFailed = false;

    public FrmMainWork(Activity activity) {
        super(activity);
    }

    @SuppressLint("InflateParams")
    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.frm_mainwork, null);
        // MainActivity.onCreate sets Common.s_isTable before this frame is built, so the pad or
        // phone choice is fixed for the frame's lifetime.
        if(Common.s_isTable) {
            mLoginFragment = new LoginFragmentForPad();
            mControlerFragment = new ControllerFragmentForPad();
            mSenderControlerFragment = new SenderControllerFragmentForPad();
        }
        else{
            mLoginFragment = new LoginFragment();
            mControlerFragment = new ControllerFragment();
            mSenderControlerFragment = new SenderControllerFragment();
        }
        mFrmAnnotationView = new FrmAnnotationView(mActivity);

        // The slot is given by its method name as a string, so renaming slotBack2Login means
        // changing this string too.
        mLoginFragment.sigTeacherHasLogged.connect(this, "slotBack2Login");

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        // An already added login fragment is only shown, so it is never added twice; only the
        // first add goes on the back stack.
        if (mLoginFragment.isAdded()) {
            ft.show(mLoginFragment);
        } else {
            ft.add(R.id.layoutLoginFrame, mLoginFragment, "LoginFragment");
            ft.addToBackStack("LoginFragment");
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state, at
        // the cost of the change being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setupUiHandlers() {

    }

    @Override
    public void setupUiEvents() {

    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(final Service service) {
        // The fragments and annotation view were created in setupViewGroup, so that must have run
        // before the service connects.
        mRefService = (NetworkService)service;
        mLoginFragment.onServiceConnected(service);
        mControlerFragment.onServiceConnected(service);
        mSenderControlerFragment.onServiceConnected(service);
        mFrmAnnotationView.onServiceConnected(service);

        // The controller and sender login modules each report success and network loss to their
        // own slot, and a logout from the service returns to the login screen.
        mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.connect(this,
                "slotControllerLoggedSuccess");
        mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetDisconnect.connect(this,
                "slotControllerNetDisconnect");

        mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedSuccess.connect(this,
                "slotSenderLoggedSuccess");
        mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetDisconnect.connect(this,
                "slotSenderNetDisconnect");

        mRefService.sigLogout.connect(this, "slotBack2Login");
    }

    @Override
    public void onServiceDisconnecting() {
        // Only tears down when a service is held, so a second call, or one with no prior
        // connection, does nothing.
        if(mRefService != null){
            mLoginFragment.onServiceDisconnecting();
            mControlerFragment.onServiceDisconnecting();
            mSenderControlerFragment.onServiceDisconnecting();
            mFrmAnnotationView.onServiceDisconnecting();

            mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mControllerLoginModuleManagement.sigNetDisconnect.disconnectReceiver(this);

            mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigLoggedSuccess.disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mSenderLoginModuleManagement.sigNetDisconnect.disconnectReceiver(this);

            mRefService.sigLogout.disconnectReceiver(this);

            mRefService= null;
        }
    }

    public void slotNoWaitLoginAgain(){
        if(mRefService != null){
            mRefService.mEboxJNIBinder.mConnectClassRoomInfo = null;
        }
    }
    public void slotControllerLoggedSuccess(Boolean isSenderStatus){
        LogUtils.d("xyz enter " + "ishidden:" + mLoginFragment.isHidden() + " controller,ishidden:"
            + mControlerFragment.isHidden());
        // When a fragment tagged "network" is on screen, its Ethernet settings are requested again
        // after the login.
        if(mActivity.getFragmentManager().findFragmentByTag("network")!=null
                && !mActivity.getFragmentManager().findFragmentByTag("network").isHidden()
                    && mRefService != null){
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetNetworkEthConfig();
        }
        // If isSenderStatus is false and both the login and controller fragments are hidden, the
        // login leaves the screen unchanged.
        if (isSenderStatus
                || !mLoginFragment.isHidden()
                || !mControlerFragment.isHidden()) {

            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            if (isSenderStatus) {
                ft.hide(mSenderControlerFragment);
            }
            ft.hide(mLoginFragment);

            // An already added controller is shown with its commit delayed 500 ms through the
            // frame's view, using commitAllowingStateLoss so the commit does not throw if state is
            // saved during the delay. A first add commits at once into layoutCenterFrame with tag
            // "ControlerFragment".
            if (mControlerFragment.isAdded()) {
                ft.show(mControlerFragment);
                final FragmentTransaction finalFt = ft;
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalFt.commitAllowingStateLoss();
                    }
                }, 500);
            } else {
                ft.add(R.id.layoutCenterFrame, mControlerFragment, "ControlerFragment");
                ft.commit();
            }

            // Turns off click handling on the login view; slotBack2Login turns it back on.
            mLoginFragment.getView().setClickable(false);

            // Follow-up requests after a controller login: the personal name, remote volume and
            // relay list are fetched, and audio is enabled.
            if(null != mRefService) {
                mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetPersonalName();
                mRefService.mEboxJNIBinder.mShowScreenJNIBinder.JNIJTCsetAudioEnable(true);
                mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteVolumeControlGet();
                mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteRelayListRequest();
            }
            // Resets the controller's aspect ratio from Common.s_VideoScale and leaves full
            // screen, posted to the UI thread so these view calls run there whichever thread
            // raised the signal.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("ccc", "FrmMainWork slotControllerLoggedSuccess setMfRatio:"+ Common.s_VideoScale);
                    Log.v("ccc", "宽高比发生变化的时候调用setMfRatio和setFullScreen 111 ↓");
                    mControlerFragment.setMfRatio(Common.s_VideoScale);
                    mControlerFragment.setFullScreen(false);
                    Log.v("ccc", "宽高比发生变化的时候调用setMfRatio和setFullScreen 111 ↑");
                }
            });
        }
    }

    public void slotControllerNetDisconnect(){
        LogUtils.d("xyz enter");
    }

    /**
     * Replaces the login fragment with the sender controller in the same layoutLoginFrame
     * container, adding it with tag "mSenderControlerFragment" on first use. Plain commit() throws
     * if the activity state is already saved.
     */
    public void slotSenderLoggedSuccess() {
        Log.v("ccc", "slotSenderLoggedSuccess");
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.hide(mLoginFragment);
        if (mSenderControlerFragment.isAdded()) {
            ft.show(mSenderControlerFragment);
        } else {
            ft.add(R.id.layoutLoginFrame, mSenderControlerFragment, "mSenderControlerFragment");
        }
        ft.commit();
    }

    public void slotSenderNetDisconnect() {
        try{
            LogUtils.d("xyz enter");
            // Reverses slotSenderLoggedSuccess. commit() throws IllegalStateException once the
            // activity has saved its state; the catch records the failure so onResume can redo the
            // swap.
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            if (mSenderControlerFragment.isAdded()) {
                ft.hide(mSenderControlerFragment);
            }
            if (mLoginFragment.isAdded()) {
                ft.show(mLoginFragment);
            } else {
                ft.add(R.id.layoutLoginFrame, mLoginFragment, "LoginFragment");
            }
            ft.commit();
        }
        catch(Exception e){
            e.printStackTrace();
            mbDisConnectUpdateViewFailed = true;
        }
    }


    /**
     * slotSenderNetDisconnect 切换界面失败时，在 onResume 里重新刷新界面
     */
    public void onResume(){
        // Repeats the swap from slotSenderNetDisconnect once the activity is running again. The
        // flag is cleared first, so each recorded failure is retried once.
        if(mbDisConnectUpdateViewFailed){
            mbDisConnectUpdateViewFailed = false;
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            if (mSenderControlerFragment.isAdded()) {
                ft.hide(mSenderControlerFragment);
            }
            if (mLoginFragment.isAdded()) {
                ft.show(mLoginFragment);
            } else {
                ft.add(R.id.layoutLoginFrame, mLoginFragment, "LoginFragment");
            }
            ft.commit();
        }
    }

    public void slotBack2Login() {
        LogUtils.d("xyz enter");
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        // Hides the controller only when it is currently visible. The login view is made clickable
        // again because slotControllerLoggedSuccess turned that off, and commitAllowingStateLoss
        // lets a logout signal switch screens even after state is saved.
        if (mControlerFragment.isVisible()) {
            ft.hide(mControlerFragment);
        }
        if (mLoginFragment.isAdded()) {
            ft.show(mLoginFragment);
            mLoginFragment.getView().setClickable(true);
        } else {
            ft.add(R.id.layoutLoginFrame, mLoginFragment, "LoginFragment");
        }
        ft.commitAllowingStateLoss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_SENDER reaches the sender fragment only once it is added;
        // REQUEST_CODE_SENDER_AGAIN always does.
        if (requestCode == MainActivity.REQUEST_CODE_CONTROLLER) {
            // Controller results always go to the controller fragment.
            mControlerFragment.onActivityResult(requestCode,resultCode,data);
        } else if (requestCode == MainActivity.REQUEST_CODE_SENDER_AGAIN || (requestCode == MainActivity.REQUEST_CODE_SENDER
                && mSenderControlerFragment.isAdded())) {
            mSenderControlerFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
