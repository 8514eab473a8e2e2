package belrenor.liba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

/**
 * Basic Fragment Framework Designed for common use.
 *
 */
public abstract class BaseFragment extends Fragment{

	protected View mView;
	protected Activity mActivity;
	protected LayoutInflater mFlater;

	private final String HIDDEN = "hidden";
	protected IFragmentListener mIFragmentListener;

	public BaseFragment() {
	}


	/**
	 * Reports the real screen size, including system decorations. It relies on mActivity, which is
	 * set in onAttach, and is not registered in this class.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// getRealMetrics needs API 17.
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Display mDisplay = mActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			mDisplay.getRealMetrics(mDisplayMetrics);
			onScreenSwitch(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden == false){// 如果新显示该fragment则把自己设置为当前fragment
			// Only an activity implementing IFragmentListener is told. The tag is null when the
			// fragment was added without one.
			if(mActivity instanceof IFragmentListener){
				mIFragmentListener = (IFragmentListener) mActivity;
				mIFragmentListener.setCurrentTag(getTag());
			}
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mFlater = LayoutInflater.from(activity);
	}

	/**
	 * called by {@link #mBroadcastReceiver#onReceive()}, subclass should implements this to achiew call-back, sub doesn't need call super().
	 */
	public void onScreenSwitch(int width,int height){
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the hidden or shown state saved in onSaveInstanceState, so a recreated fragment
		// keeps its visibility.
		if(savedInstanceState != null){
			boolean isSupportHidden = savedInstanceState.getBoolean(HIDDEN);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (isSupportHidden) {
				ft.hide(this);
			} else {
				ft.show(this);
			}
			ft.commit();
		}
		// Setup order is fixed: service, views, handlers, events, strings. setupViewGroup must
		// assign mView, because onCreateView returns it.
		onServiceConnected();
		setupViewGroup();
		setupUiHandlers();
		setupUiEvents();
		setupStrings();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null if setupViewGroup left mView unset, which gives a fragment with no view.
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(HIDDEN, isHidden());
	}

	public void onServiceConnected() {
		/**
		 * Use getService() to get binder.
		 * Will called by onCreate().
		 **/
	}

	public void onServiceConnected(Service service) {
	}

	public abstract void onServiceDisconnecting();

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * To simple use Activity.runOnUiThread()
	 */
	public void safelyRestoreUi() {
		// Needs an attached fragment, because mActivity is set only in onAttach.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				restoreUi();
			}
		});
	}
	protected void setOrientationSensor() {
		// Requests only an actual change and leaves an activity already in that mode untouched.
		if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	protected void setOrientationSensorPortrait() {
		if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	protected void setOrientationSensorLandScape() {
		if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Restore UI by current model and data. Do not call restoreUi() in asynchronous thread, call safelyRestoreUi instead.
	 */
	public abstract void restoreUi();

	/**
	 * Create an derived custom view, setup its child view.
	 */
	public abstract void setupViewGroup();

	/**
	 * setup all callback instance, do not use this to setup instance
	 */
	public abstract void setupUiHandlers();

	/**
	 * setup all events for controls, includes event lambda
	 */
	public abstract void setupUiEvents();

	/**
	 * setup default and language-variant strings.
	 */
	public abstract void setupStrings();



	public interface IFragmentListener{
		public void setCurrentTag(String tag);
	}

}
