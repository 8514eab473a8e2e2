/*
 * Logged-in screen frame. Inside a centre container it stacks a home view and a black
 * AbsoluteLayout, and the AbsoluteLayout holds the show view, sized to fit the capture frame.
 * onServiceConnected stores the NetworkService, passes it to both child views and connects this
 * frame's slots to the service's frame-size and surface-switch signals; onServiceDisconnecting
 * undoes all of this. mCurrentShowState starts at Show_Normal. It decides whether the home view is
 * on top and how network loss and re-login are reported: a blocking reconnect dialog in most
 * states, toasts in Show_Practice.
 */
package belrenor.ux.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.liba.FrameHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;

public class FrmLoggedIn extends FrameHelper.AbsFrame {

    /**
     * Only Show_Home and Show_Normal are assigned in this class. The network handlers also branch
     * on the other two.
     */
    public enum SHOW_STATE {
        // 当前界面状态
        Show_Home, Show_Normal, Show_Annotation, Show_Practice,
    }

    private FrmShowView mFrmShowView;
    private SwitchMappingSrcView mFrmHomeView;
    private AbsoluteLayout mAbsoluteLayout;
    private SHOW_STATE mCurrentShowState;
    private NetworkService mRefService;

    private FrameLayout mLayoutCenterView;

    /**
     * Emitted from the reconnect dialog's disconnect button. Because the dialog cannot be
     * cancelled, that button is the only way for the user to close it.
     */
    public SignalSlot.Signal sigNoWaitLoginAgain = new SignalSlot.Signal();

    private ProgressDialog mWaitLoginAgainDialog;// 重连提示对话框

    private Handler mHandler = new Handler();

    private boolean mAnnotationStarted;
    private TranslateAnimation mHideHomeViewAnimation;
    private TranslateAnimation mShowHomeViewAnimation;

    /**
     * -1 means not yet measured, or no frame size received yet. While any of these four is -1,
     * makeAbsLayoutParams falls back to filling the parent.
     */
    private int mLayoutCenterViewWidth = -1;
    private int mLayoutCenterViewHeight = -1;
    private int mCaptureWidth = -1;
    private int mCaptureheight = -1;

    public FrmLoggedIn(Activity activity) {
        super(activity);
        Log.i("FrmLoggedIn", "FrmLoggedIn(Activity activity)");

        mFrmHomeView = new SwitchMappingSrcView(mActivity);
        // Slots are connected by method-name strings, so renaming a slot method means updating
        // these strings too.
        mFrmHomeView.sigOnClickBtn.connect(this, "slotOnClickBtn");
        mFrmHomeView.sigSwitchShowSurface.connect(this, "slotSwitchShowSurface");
        mFrmHomeView.getViewGroup().setVisibility(View.INVISIBLE);

        // Needs mLayoutCenterView to have been found by setupUiHandlers before this constructor
        // body runs.
        mLayoutCenterView.addView(mFrmHomeView.getViewGroup());

        mFrmShowView = new FrmShowView(mActivity);
        mCurrentShowState = SHOW_STATE.Show_Normal;
        mAnnotationStarted = false;

        // The AbsoluteLayout is added after the home view, so it draws on top until showHomeView
        // brings the home view to the front. It lets makeAbsLayoutParams place the show view with
        // pixel offsets, and its black background fills the leftover bars.
        mAbsoluteLayout = new AbsoluteLayout(mActivity);
        mAbsoluteLayout.setBackgroundResource(R.color.black);
        mAbsoluteLayout.addView(mFrmShowView.getViewGroup());

        mLayoutCenterView.addView(mAbsoluteLayout);

        mWaitLoginAgainDialog = new ProgressDialog(mActivity);
        mWaitLoginAgainDialog.setMessage(mResource.getString(R.string.wait_login_again));
        mWaitLoginAgainDialog.setCancelable(false);// 点它以外的地方，不会消失
        mWaitLoginAgainDialog.setCanceledOnTouchOutside(false);
        mWaitLoginAgainDialog.setButton(AlertDialog.BUTTON_POSITIVE, mResource.getString(R.string.wait_login_disconnect),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWaitLoginAgainDialog.dismiss();
                        sigNoWaitLoginAgain.emit();
                    }
                });
    }

    // 加载控件
    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.frm_logged_in, null);
    }

    // 页面控件
    @Override
    public void setupUiHandlers() {
        mLayoutCenterView = (FrameLayout) mView.findViewById(R.id.layoutContentView);
    }

    // 事件绑定,添加触发事件回调
    @Override
    public void setupUiEvents() {
        // Runs on every layout pass and is never removed, so the stored size follows the
        // container. The show view's params, however, are only rebuilt on the next frame-size
        // signal.
        mLayoutCenterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLayoutCenterViewWidth = mLayoutCenterView.getWidth();
                mLayoutCenterViewHeight = mLayoutCenterView.getHeight();
            }
        });

    }

    // 语言管理
    @Override
    public void setupStrings() {
    }

    // uI恢复
    @Override
    public void restoreUi() {
    }

    // 启动Service
    @Override
    public void onServiceConnected(Service service) {
        Log.i("FrmLoggedIn", "onServiceConnected(Service service)");

        mRefService = (NetworkService) service;

        // 功能模块回调初始化操作对象
        mFrmHomeView.onServiceConnected(mRefService);
        mFrmShowView.onServiceConnected(mRefService);

        // 接受回调操作
        mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigFrameSizeChanged.connect(this, "slotFrameSizeChanged");
        mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigSwitchShowSurface.connect(this, "slotSwitchShowSurface");
    }

    // 退出Service
    @Override
    public void onServiceDisconnecting() {
        // The null check turns a second call, or a call with no earlier connect, into a no-op.
        // disconnectReceiver(this) removes both slots connected in onServiceConnected.
        if (null != mRefService) {
            mFrmHomeView.onServiceDisconnecting();
            mFrmShowView.onServiceDisconnecting();
            // 回调信息断开操作
            mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigFrameSizeChanged.disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigSwitchShowSurface.disconnectReceiver(this);
            mRefService = null;
        }
    }

    // 接口调用方法监听
    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public boolean CheckFunctionStarted() {
        return true;
    }

    public void ProcessLoggedSuccess() {
        // A teacher with surface id 0 gets controls enabled. A teacher with any other id leaves
        // the enable state unchanged. A non-teacher always gets controls disabled.
        if (mRefService.mIsTeacher) {
            if (mFrmHomeView.getSwitchShowSurfaceId() == 0) {
                mFrmShowView.setControlEnable(true);
            }
        } else {
            mFrmShowView.setControlEnable(false);
        }
    }

    public void ProcessNetDisconnect() {
        // 发现断开，屏幕切换为合屏
        hideHomeView();
    }

    // 针对正在执行的功能，在网络连接之后的恢复操作
    public void ProcessFunctionStartedLogged() {
        // In Normal, Home and Annotation, the dialog is dismissed and the toast shown only if
        // ProcessFunctionStartedNetDisconnect opened the dialog. Normal also applies the control
        // enable rule again.
        if (SHOW_STATE.Show_Normal == mCurrentShowState) {
            ProcessLoggedSuccess();
            if (mWaitLoginAgainDialog.isShowing()) {
                mWaitLoginAgainDialog.dismiss();
                mRefService.showToast(R.string.toast_login_again);
            }
        } else if (SHOW_STATE.Show_Home == mCurrentShowState) {
            if (mWaitLoginAgainDialog.isShowing()) {
                mWaitLoginAgainDialog.dismiss();
                mRefService.showToast(R.string.toast_login_again);
            }
        } else if (SHOW_STATE.Show_Annotation == mCurrentShowState) {
            if (mWaitLoginAgainDialog.isShowing()) {
                mWaitLoginAgainDialog.dismiss();
                mRefService.showToast(R.string.toast_login_again);
            }
        } else if (SHOW_STATE.Show_Practice == mCurrentShowState) {
            // The disconnect path never opens the dialog in Practice, so only the toast is shown
            // here.
            mRefService.showToast(R.string.toast_login_again);
        }
    }

    // 针对正在执行的功能，在网络断开之后的恢复操作
    public void ProcessFunctionStartedNetDisconnect() {
        if (SHOW_STATE.Show_Normal == mCurrentShowState) {
            mWaitLoginAgainDialog.show();
        } else if (SHOW_STATE.Show_Home == mCurrentShowState) {
            mWaitLoginAgainDialog.show();
        } else if (SHOW_STATE.Show_Annotation == mCurrentShowState) {
            mWaitLoginAgainDialog.show();
        } else if (SHOW_STATE.Show_Practice == mCurrentShowState) {
            mRefService.showToast(R.string.toast_login_disconnect);
        }
    }

    // Signal section
    @SuppressWarnings("unused")
    public void slotOnClickBtn(int nID, boolean bStart) {
        // Nothing is done before the service connects.
        if (null == mRefService) {
            return;
        }

        if (!mRefService.mIsTeacher) {
            // user click the home view
        }

    }

    @SuppressWarnings("unused")
    public void slotSwitchShowSurface(final int nId, final boolean bSend) {

        // View changes and the remote call are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (bSend) {
                    mFrmHomeView.setSwitchShowSurfaceId(nId);
                    hideHomeView();

                    // update view
                    ArrayList<Integer> SelectIds = new ArrayList<Integer>();
                    // Sends a list holding only nId; the leading arguments 1 and 0 are passed as
                    // they stand.
                    SelectIds.add(nId);
                    // 通知上位机如此投屏
                    mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchScreen(1, 0,
                            SelectIds);
                } else {
                    // Only records the id, without hiding the home view or notifying the remote
                    // side.
                    mFrmHomeView.setSwitchShowSurfaceId(nId);
                }
            }
        });

    }

    @SuppressWarnings("unused")
    public void slotFrameSizeChanged(final int frameWidth, final int frameHeight) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                mCaptureWidth = frameWidth;
                mCaptureheight = frameHeight;

                // Uses the new frame size together with the latest container size measured by the
                // layout listener.
                AbsoluteLayout.LayoutParams absLayoutParams = makeAbsLayoutParams();

                mFrmShowView.getViewGroup().setLayoutParams(absLayoutParams);

                // Must come after makeAbsLayoutParams, which writes the new surface size onto the
                // binder.
                mRefService.mEboxJNIBinder.mShowScreenJNIBinder.SyncScaleInfo();
            }
        });
    }

    // ui section
    private void showHomeView() {
        // The guard makes repeat calls do nothing. The animation is built once and reused: over
        // 300 ms it slides the home view in from one of its own widths to the left, and the show
        // view is hidden when it ends.
        if (mCurrentShowState != SHOW_STATE.Show_Home) {
            mCurrentShowState = SHOW_STATE.Show_Home;

            if (null == mShowHomeViewAnimation) {
                mShowHomeViewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f);

                mShowHomeViewAnimation.setDuration(300);
                mShowHomeViewAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation anim) {
                    }

                    public void onAnimationRepeat(Animation anim) {

                    }

                    public void onAnimationEnd(Animation anim) {
                        mFrmShowView.getViewGroup().setVisibility(View.INVISIBLE);
                    }

                });
            }

            mFrmHomeView.getViewGroup().startAnimation(mShowHomeViewAnimation);
            // bringToFront puts the home view above the AbsoluteLayout in the container's drawing
            // order.
            mFrmHomeView.getViewGroup().bringToFront();
            mFrmHomeView.getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    private void hideHomeView() {
        // Acts only from Show_Home, so calling it in any other state, as ProcessNetDisconnect may,
        // does nothing.
        if (mCurrentShowState == SHOW_STATE.Show_Home) {
            mCurrentShowState = SHOW_STATE.Show_Normal;

            if (null == mHideHomeViewAnimation) {
                mHideHomeViewAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f);
                mHideHomeViewAnimation.setDuration(300);
                mHideHomeViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation anim) {

                    }

                    public void onAnimationRepeat(Animation anim) {

                    }

                    public void onAnimationEnd(Animation anim) {
                        mFrmHomeView.getViewGroup().setVisibility(View.INVISIBLE);
                    }
                });

            }

            mFrmHomeView.getViewGroup().startAnimation(mHideHomeViewAnimation);
            // The show view is made visible right away so that it lies underneath while the home
            // view slides out to the left. The home view is hidden when the animation ends.
            mFrmShowView.getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    // 根据服务端大小，自适应大小
    private AbsoluteLayout.LayoutParams makeAbsLayoutParams() {
        AbsoluteLayout.LayoutParams absLayoutParams = null;

        // Returns before the service fields are written, so the binder keeps its old surface size
        // in this case.
        if (-1 == mLayoutCenterViewHeight || -1 == mLayoutCenterViewWidth || -1 == mCaptureWidth
                || -1 == mCaptureheight) {
            absLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);

            return absLayoutParams;
        }

        int nLayoutWidth = 0, nLayoutHeight = 0;
        int offsetX = 0;
        int offsetY = 0;
        // The wider shape fills the width and centres vertically. For example, capture 1920x1080
        // in a 1000x800 container: 1.78 > 1.25, so height = 1080*1000/1920 = 562 and offsetY =
        // (800-562)/2 = 119. A narrower capture such as 1080x1920 gives height 800, width 450 and
        // offsetX 275.
        if ((1.0f * mCaptureWidth / mCaptureheight) > (1.0f * mLayoutCenterViewWidth / mLayoutCenterViewHeight)) {
            nLayoutWidth = mLayoutCenterViewWidth;
            nLayoutHeight = (int) (mCaptureheight * nLayoutWidth * 1.0f / mCaptureWidth);
            offsetX = 0;
            offsetY = (int) ((mLayoutCenterViewHeight - nLayoutHeight) * 1.0f / 2);
        } else {
            nLayoutHeight = mLayoutCenterViewHeight;
            nLayoutWidth = (int) (mCaptureWidth * nLayoutHeight * 1.0f / mCaptureheight);
            offsetX = (int) ((mLayoutCenterViewWidth - nLayoutWidth) * 1.0f / 2);
            offsetY = 0;
        }

        absLayoutParams = new AbsoluteLayout.LayoutParams(nLayoutWidth, nLayoutHeight, offsetX, offsetY);

        // Stores the fitted size on the binder, where SyncScaleInfo runs next in
        // slotFrameSizeChanged.
        mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceLayoutWidth = nLayoutWidth;
        mRefService.mEboxJNIBinder.mShowScreenJNIBinder.mSurfaceLayoutHeight = nLayoutHeight;

        return absLayoutParams;
    }
}
