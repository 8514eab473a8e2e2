/*
 * Application singleton that shows or hides one shared progress dialog and displays toasts from
 * any thread. Callers pass a message code to sendMessage or sendMessageDelay. Work arriving off
 * the main thread goes through mHandler, while toasts requested on the main thread are shown at
 * once. Lifecycle callbacks keep a weak reference to the latest started MainActivity, which
 * selects the toast style and the window the custom toast dims.
 */
package belrenor.liba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.CrashHandler;
import belrenor.common.LogUtils;
import belrenor.ux.form.MainActivity;
import belrenor.ux.fragment.ControllerFragment;

public class CastApplication extends Application {

	private final String TAG = "CastController";
	/**
	 * Message codes used as Message.what by sendMessage, sendMessageDelay and mHandler.
	 */
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DISMISS_PROGRESS_DIALOG = 2;
	public static final int SHOW_MESSAGE = 3;
	public static final int SHOW_CUSTOM_STYLE_MESSAGE = 4;
	
	private static CastApplication sInstance;
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	private Toast mGreyBgToast;
	private Toast mCustomBgToast;
	/**
	 * Activity whose window the custom toast dims; weak so the reused toast does not keep it alive.
	 */
	private WeakReference<Activity> mCustomToastActivityRef;
	/**
	 * Global switch: when false, progress show and dismiss messages are both ignored.
	 */
	public static boolean IS_PROGRESSDIALOG_SHOW = true;
	/**
	 * Weak, so the application does not keep a finished MainActivity alive.
	 */
	private WeakReference<MainActivity> sCurrentActivityWeakRef;
	

	/**
	 * Must run before any progress message is handled, since mHandler uses mProgressDialog without
	 * a null check. Each call replaces the earlier dialog. Returning false from the key listener
	 * leaves key handling, including cancel on back, to the dialog.
	 */
	public void createProgressDialog(Activity context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Created while the application is constructed on the main thread, so it is bound to the main
	 * looper and every case runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case SHOW_PROGRESS_DIALOG:
				// The isShowing check keeps a repeated show message from reshowing the dialog; the
				// custom layout replaces its content after show.
				if (IS_PROGRESSDIALOG_SHOW && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
					mProgressDialog.setContentView(R.layout.cloud_progress);
				}
				break;

			case DISMISS_PROGRESS_DIALOG:
				if (IS_PROGRESSDIALOG_SHOW && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case SHOW_MESSAGE:
				String msgShow = (String)msg.obj;
				showToast(msgShow);
				break;
			case SHOW_CUSTOM_STYLE_MESSAGE: 
				if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
					MainActivity aty = sCurrentActivityWeakRef.get();
					showCustomToast(aty, (String)msg.obj);
				}
				break;
			}
		};
	};
	
	/**
	 * Exactly one extra argument counts as a payload; none or several send an empty message
	 * carrying only the code. A payload call on the main thread shows the toast at once and drops
	 * any other code there. From another thread it is queued, e.g. sendMessage(SHOW_MESSAGE,
	 * "Saved") posts a Message whose obj is "Saved" for showToast.
	 */
	public void sendMessage(int message, Object...object) {
		if (object == null || object.length != 1) {
			// Dismissing also removes a show still queued, e.g. one from
			// sendMessageDelay(SHOW_PROGRESS_DIALOG, 500) sent under 500 ms earlier, so the dialog
			// cannot appear after the dismiss.
			if(message == DISMISS_PROGRESS_DIALOG){
				if (mHandler.hasMessages(SHOW_PROGRESS_DIALOG)) { 
					mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
				}
			}
			mHandler.sendEmptyMessage(message);
		} else {
			if(Looper.myLooper() == Looper.getMainLooper()){//确保Toast在主线程显示
				if (message == SHOW_MESSAGE) {
					showToast((String)object[0]);
				} else if (message == SHOW_CUSTOM_STYLE_MESSAGE) {
					if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
						MainActivity aty = sCurrentActivityWeakRef.get();
						showCustomToast(aty, (String)object[0]);
					}
				}
			}else{
				Message msg = Message.obtain();
				msg.what = message;
				msg.obj = object[0];
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Always queues through mHandler, even on the main thread; delay is in milliseconds.
	 */
	public void sendMessageDelay(int message, int delay, Object...object) {
		if (object == null || object.length != 1) {
			mHandler.sendEmptyMessageDelayed(message, delay);
		} else {
			Message msg = Message.obtain();
			msg.what = message;
			msg.obj = object[0];
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * Both toasts are built once and reused, with only their text changed per call. The grey one
	 * is shown only when Common.s_isTable is set and the current MainActivity has a visible
	 * fragment tagged "ControlerFragment"; otherwise the default one is. x and y are offsets from
	 * the screen center.
	 */
	@SuppressLint("InflateParams")
	private void showToast(String message, int x, int y) {
		if(mToast == null){
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflate.inflate(R.layout.toast_view, null);
			mToast.setView(v);
		}
		if (mGreyBgToast == null) {
			mGreyBgToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflate.inflate(R.layout.toast_view, null);
			v.setBackgroundResource(R.drawable.remind_dialog_grey_background);
			((TextView) v.findViewById(R.id.tv_message_toast)).setTextColor(getResources().getColor(R.color.black));
			mGreyBgToast.setView(v);
		}
		if (Common.s_isTable) {
			if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
				MainActivity aty = sCurrentActivityWeakRef.get();
				ControllerFragment cf = (ControllerFragment) aty.getFragmentManager().findFragmentByTag("ControlerFragment");
				if (cf != null && cf.isHidden() == false) {
					mGreyBgToast.setGravity(Gravity.CENTER, x, y);
					((TextView) mGreyBgToast.getView().findViewById(R.id.tv_message_toast)).setText(message);
					mGreyBgToast.show();
					return;
				}
			}
		}
		mToast.setGravity(Gravity.CENTER, x, y);
		((TextView) mToast.getView().findViewById(R.id.tv_message_toast)).setText(message);
		mToast.show();
	}
	
	private void showToast(String message) {
		showToast(message, 0, 0);
	}
	
	@SuppressLint("InflateParams")
	private void showCustomToast(final Activity aty, String message) {
		// Updated on every call, so the listener added when the toast is first built dims
		// whichever activity asked last.
		mCustomToastActivityRef = new WeakReference<Activity>(aty);
		if (mCustomBgToast == null) {
			mCustomBgToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mCustomBgToast.setGravity(Gravity.CENTER, 0, 0);
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflate.inflate(R.layout.toast_view, null);
			// While the toast view is attached, the activity window's alpha is 0.5; detaching sets
			// it back to 1.
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewDetachedFromWindow(View v) {
					Activity a = mCustomToastActivityRef.get();
					if (a == null) {
						return;
					}
					WindowManager.LayoutParams lpName = a.getWindow().getAttributes();
					lpName.alpha = 1f;
					a.getWindow().setAttributes(lpName);
					// Add dim behind
					a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					
				}
				
				@Override
				public void onViewAttachedToWindow(View v) {
					Activity a = mCustomToastActivityRef.get();
					if (a == null) {
						return;
					}
					WindowManager.LayoutParams lpName = a.getWindow().getAttributes();
					lpName.alpha = 0.5f;
					a.getWindow().setAttributes(lpName);
					a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					
				}
			});
			mCustomBgToast.setView(v);
		}
		((TextView) mCustomBgToast.getView().findViewById(R.id.tv_message_toast)).setText(message);
		mCustomBgToast.show();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.setTag(TAG);
		sInstance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		PackageManager pm;
		try {
			pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			LogUtils.d("versionCode:" + pi.versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {					
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				if (MainActivity.class.isInstance(activity)) {
					sCurrentActivityWeakRef = new WeakReference<MainActivity>((MainActivity)activity);
				}
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {					
			}
			
			@Override
			public void onActivityResumed(Activity activity) {					
			}
			
			@Override
			public void onActivityPaused(Activity activity) {					
			}
			
			// Destroying any activity, MainActivity or not, clears the reference until a
			// MainActivity starts again.
			@Override
			public void onActivityDestroyed(Activity activity) {
				sCurrentActivityWeakRef = null;
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {					
			}
		});
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static CastApplication getInstance(){
		return sInstance;		
	}
	
}
