/*
 * Hosts the main frame and binds to NetworkService, passing its connection and disconnection on to
 * FrmMainWork. onCreate fills shared values in Common, sets the layout, and postpones the service
 * setup and the building of the frame by 500 ms. Because the frame only exists after that delay,
 * later callbacks check mFrmMainWork for null. The back key is routed by which tagged fragments
 * are visible, with a double press needed to exit from the login and controller screens. Results
 * for the three request codes go through the service before reaching the frame.
 */
package belrenor.ux.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.SettingPreferences;
import belrenor.http.HttpRequest;
import belrenor.liba.ActivityHelper;
import belrenor.liba.CastApplication;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.AnimationHelper;
import belrenor.ux.fragment.ControllerFragment;
import belrenor.ux.fragment.LoginFragment;
import belrenor.ux.fragment.SenderControllerFragment;
import belrenor.ux.fragment.ShowFileImageFragment;

public class MainActivity extends ActivityHelper.ActivityWithService<NetworkService> implements
        ActivityHelper.IActivity {

    public static final String TAG = "MainActivity";

    /**
     * Request codes handled in onActivityResult. FrmMainWork sends REQUEST_CODE_CONTROLLER to the
     * controller fragment and the two sender codes to the sender fragment.
     */
    public static final int REQUEST_CODE_SENDER = 2;
    public static final int REQUEST_CODE_CONTROLLER = 1;
    public static final int REQUEST_CODE_SENDER_AGAIN = 3;

    private FrmMainWork mFrmMainWork;

    private FrameLayout mFrameCenterContent;



    private RelativeLayout mAnimationContent;

    private NetworkService mRefService;

    public String picDir;

    Bitmap mCameraBmp;
    public SignalSlot.Signal sigGetCameraBmp = new SignalSlot.Signal(Bitmap.class);

    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must be set before the deferred frame setup reads it to pick pad or phone fragments.
        // Tablets are locked to landscape and phones to portrait.
        Common.s_isTable = getResources().getBoolean(R.bool.isTablet);
        Log.v("ccc", "isTable:"+Common.s_isTable);
        if(Common.s_isTable){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Common.s_SettingPreferences = new SettingPreferences(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getRealMetrics reports the full display size including system bars, while getMetrics
        // gives the area available to the app, so the two can differ on devices with a navigation
        // bar.
        Common.s_Metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(Common.s_Metric);

        Common.s_Metric_Virtual = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Common.s_Metric_Virtual);

        Common.InitTDUninst(this.getResources());

        super.onCreate(savedInstanceState);
        CastApplication.getInstance().createProgressDialog(this);

        Log.i(TAG, "onCreate()" + savedInstanceState);
        setupLayout();
        // Runs the remaining setup 500 ms after onCreate. If the activity has been destroyed by
        // then, it starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP instead of building
        // a frame on a dead activity.
        Runnable createLaterRunnable = new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Runnable():" + savedInstanceState + " isDestroyed():" + isDestroyed());
                if (isDestroyed()) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    setupService();
                    setupStrings();
                    setupUiHandlers();//New FrmMainWork
                    setupUiEvents();
                    setupDialogs();
                }

            }
        };
        mFrameCenterContent.postDelayed(createLaterRunnable, 500);

        // On KitKat and later, system UI visibility changes are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            Log.i("TAG", "onSystemUiVisibilityChange1:" + visibility);
                        }
                    });
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFrmMainWork stays null until the deferred setup runs, which can come after the first
        // onResume. Once it exists, the frame retries a failed sender-disconnect view swap here.
        if(mFrmMainWork != null){
            mFrmMainWork.onResume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState:" + savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState:" + outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("TAG", "onWindowFocusChanged:" + hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("TAG", "MainActivity onConfigurationChanged:" + newConfig.toString());
    }

    @Override
    public void setupLayout() {
        setContentView(R.layout.activity_main);
        mFrameCenterContent = (FrameLayout) findViewById(R.id.frameCenterContent);
        mAnimationContent = (RelativeLayout)findViewById(R.id.animationContent);
    }

    public RelativeLayout getAnimationContent(){
        return mAnimationContent;
    }

    @Override
    public void setupUiHandlers() {
        Log.i(TAG, "setupUiHandlers()");
        mFrmMainWork = new FrmMainWork(this);
        // The frame's view fills frameCenterContent, the same container whose delayed runnable
        // created it.
        mFrameCenterContent.addView(mFrmMainWork.getViewGroup());
    }

    @Override
    public void setupUiEvents() {

    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void setupDialogs() {

    }

    @Override
    public void onServiceConnected() {
        Log.i(TAG, "onServiceConnected()");
        // Uses mFrmMainWork, which the same deferred runnable creates in setupUiHandlers.
        mRefService = getService();
        mFrmMainWork.onServiceConnected(mRefService);
    }

    @Override
    public void onServiceDisconnecting() {
        Log.i(TAG, "onServiceDisconnecting()");
        // Guarded so a repeated disconnect, or one without a prior connection, does nothing.
        // Screen capture is stopped before the frame drops its signal connections.
        if(mRefService != null){
            mRefService.stopScreenCapture();
            mFrmMainWork.onServiceDisconnecting();
            mRefService = null;
        }
    }

    @Override
    public Class<NetworkService> getServiceClass() {
        return NetworkService.class;
    }

    /**
     * Time of the last back press that showed the exit toast, read by checkExit; it is 0 until the
     * first such press.
     */
    private long mlBackTime = 0;

    @Override
    public void onBackPressed() {
        ControllerFragment cf = (ControllerFragment) getFragmentManager().findFragmentByTag("ControlerFragment");
        SenderControllerFragment scf = (SenderControllerFragment) getFragmentManager().findFragmentByTag("mSenderControlerFragment");
        LoginFragment lf = (LoginFragment) getFragmentManager().findFragmentByTag("LoginFragment");
        ShowFileImageFragment sff = (ShowFileImageFragment) getFragmentManager().findFragmentByTag("Picture");
        // 控制器登录状态，返回键操作
        if (!AnimationHelper.isDrag) {
            // While AnimationHelper.isDrag is set, the back key does nothing at all. Otherwise a
            // visible picture viewer tagged "Picture" takes the key first.
            if(sff != null && sff.isVisible()){
                sff.onBackPressed();
            } else {
                // When the controller and login fragments both exist and either is visible, the
                // controller decides. A return of 2 asks for the double-press exit, 1 emits
                // sigOnBackPressed and runs the default back, and any other value consumes the
                // key. If both are hidden and no sender controller is visible, the default back
                // runs.
                if (cf != null && lf != null) {
                    if (!cf.isHidden() || !lf.isHidden()) {
                        int ret = cf.onBackPressed();
                        if (ret == 2) {
                            checkExit();
                            return;
                        }
                        if (ret == 1) {
                            mRefService.sigOnBackPressed.emit();
                            super.onBackPressed();
                        }
                        return;
                    }
                    if (scf == null || (scf != null && scf.isHidden())) {
                        mRefService.sigOnBackPressed.emit();
                        super.onBackPressed();
                        return;
                    }
                }

                // Reached when the controller pair did not handle the key. If the sender
                // controller or login fragment is visible, the double-press exit is used. If both
                // are hidden and no controller is visible, the default back runs.
                if (scf != null && lf != null) {
                    if (!scf.isHidden() || !lf.isHidden()) {
                        checkExit();
                        return;
                    }
                    if (cf == null || (cf != null && cf.isHidden())) {
                        mRefService.sigOnBackPressed.emit();
                        super.onBackPressed();
                        return;
                    }
                }

                // Fallback for all other combinations: a visible login fragment asks for the
                // double-press exit, and anything else does the default back, notifying the
                // service when one is connected.
                if (lf != null && !lf.isHidden()) {
                    checkExit();
                } else {
                    if (mRefService != null) {
                        mRefService.sigOnBackPressed.emit();
                    }
                    super.onBackPressed();
                }
            }
        }
    }

    private void checkExit() {
        // 登录状态，双击返回键退出
        long time = System.currentTimeMillis();
        Log.e("exit", "***********" + time + "    ------------ " + mlBackTime);
        // Example: a press at 10000 ms with mlBackTime 0 differs by 10000, so the toast shows and
        // 10000 is stored. A press at 11200 then differs by 1200 and finishes the activity, while
        // one at 11600 differs by 1600 and shows the toast again. A gap of exactly 1500 counts as
        // a double press.
        if (Math.abs(time - mlBackTime) > 1500) {

            mlBackTime = time;
            //两次返回的间隔超过1500，弹出警告

            mRefService.showToast(R.string.back_again_exit);
        } else {
            //两次返回的间隔在1500内，退出程序
            mRefService.stopScreenCapture();
            MainActivity.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared HttpRequest instance when the activity goes away.
        HttpRequest.getInstance().clear();
        finish();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three request codes are handled; any other is just logged.
        if (requestCode == REQUEST_CODE_CONTROLLER || requestCode == REQUEST_CODE_SENDER || requestCode  == REQUEST_CODE_SENDER_AGAIN) {
            // Results other than RESULT_OK skip the service and go straight to the frame, whose
            // routing decides which fragment sees them.
            if (resultCode != Activity.RESULT_OK) {
                if (mFrmMainWork != null) {
                    mFrmMainWork.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if(mRefService != null) {
                    // With RESULT_OK, the service processes the result first. Only a return value
                    // of 3 passes the result on to the frame and emits sigConnect2Classroom; any
                    // other value shows the screencapture_init_failed toast. Nothing happens when
                    // no service is connected.
                    int type = mRefService.onActivityResult(requestCode, resultCode, data);
                    if (type == 3){
                        mFrmMainWork.onActivityResult(requestCode, resultCode, data);
                        mRefService.sigConnect2Classroom.emit();
                    } else {
                        mRefService.showToast(R.string.screencapture_init_failed);
                    }
                }
            }
        } else {
            Log.e("AAAA", "Unknown request code: " + requestCode);
        }
    }
}
