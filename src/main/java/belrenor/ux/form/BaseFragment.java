/*
 * Base for fragments whose view is built once, in onCreate, through the abstract setup hooks, and
 * then returned unchanged by onCreateView. onAttach must run first, because it stores the activity
 * and inflater that the hooks, the screen-size receiver, safelyRestoreUi and the orientation
 * helpers all use. While a custom transition animator plays, AnimationHelper.isDrag is true. If
 * the built layout contains the sliding-back view, swiping it away pops the fragment off the back
 * stack.
 */
package belrenor.ux.form;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.ux.AnimationHelper;
import belrenor.ux.FractionTranslateLayout;

/**
 * 
 * <p>
 * 简介：fragment基础类
 * 
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected ViewGroup mContainer;
    protected LayoutInflater mFlater;
    protected View mView;
    protected Bundle mSavedInstanceState;
    /**
     * Stays null when the layout built by setupViewGroup has no view with id
     * fractionTranslateLayout.
     */
    protected FractionTranslateLayout mFractionTranslateLayout;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mFlater = LayoutInflater.from(activity);
    }

    public abstract void setupViewGroup();// 加载控件

    public abstract void setupUiHandlers();// 加载控件事件

    public abstract void setupUiEvents();// 加载回调信息，如发送接受定时事件等信息

    public abstract void setupStrings();// 加载语言信息

    public abstract void restoreUi();// 恢复Ui

    /**
     * Does nothing by default; subclasses override it to lay out again for the pixel size passed
     * in by mBroadcastReceiver.
     */
    public void onScreenSwitch(int w, int h) {
    };

    public abstract void onServiceConnected(Service service);// 服务绑定成功通知

    public abstract void onServiceDisconnecting();// 服务解除绑定通知

    /**
     * Reads mActivity, so it only works after onAttach. It reports the display's real size, which
     * includes system decoration areas.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {// 屏幕切换时，通知各个界面刷新UI
            Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplay.getRealMetrics(mDisplayMetrics);

            onScreenSwitch(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        }
    };

    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        LogUtils.d("ll1 enter:" + enter + " nextAnim:" + nextAnim + " transit：" + transit);
	    // A nextAnim of 0 means there is no custom animator resource, so the platform default is
	    // used and isDrag is not touched.
	    if (nextAnim == 0) {
	        return super.onCreateAnimator(transit, enter, nextAnim);
	    }
	    Animator mAnimator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
	    // isDrag is a static flag, held true from the start to the end of each custom transition.
	    mAnimator.addListener(new AnimatorListenerAdapter() {

	        @Override
	        public void onAnimationStart(Animator animation) {
                AnimationHelper.isDrag = true;
	            LogUtils.d("ll1 start animation");
	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
                AnimationHelper.isDrag = false;
	            LogUtils.d("ll1 end animation");
	        }
	    });
	    return mAnimator;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        // Views are built when mView is not yet set. setupViewGroup must assign mView before the
        // lookup below, then handlers, events and strings run in that order.
        if (null == mView) {
            setupViewGroup();
            // The lookup searches only the view just built. If the id is missing, swipe-back stays
            // off.
            mFractionTranslateLayout = (FractionTranslateLayout) mView.findViewById(R.id.fractionTranslateLayout);
            if (mFractionTranslateLayout != null) {
                mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener() {
    				@Override
                    public void onSlidingBack() {
    					// Pops the top back stack entry.
    					getFragmentManager().popBackStack();
    				}
    			});

            }
            setupUiHandlers();
            setupUiEvents();
            setupStrings();
        }
    }

    /**
     * Ignores the inflater and container and returns the view made in onCreate. Since onCreate
     * skips building while mView is set, the same view object comes back if the view is created
     * again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    /**
     * Can be called from any thread, because restoreUi is posted to the activity's UI thread.
     * mActivity must already be set.
     */
    public void safelyRestoreUi() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                restoreUi();
            }
        });
    }

    /**
     * The request is skipped when the activity already asks for this orientation, and nothing
     * happens before attach. The portrait and landscape helpers below follow the same rule.
     */
    protected void setOrientationSensor() {
        if (mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    protected void setOrientationSensorPortrait() {
        if (mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    protected void setOrientationSensorLandScape() {
        if (mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

}
