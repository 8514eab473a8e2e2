/*
 * Gives each screen frame a common base tied to an Activity, and can hide the system bars. The
 * constructor stores the activity, its resources and a layout inflater. Unless the activity is
 * already destroyed, it then calls the four setup hooks in a fixed order. The bar helpers use
 * immersive sticky flags on API 19 and above. Below API 19, a timer hides the bars again every
 * 3000 ms until StopAutoHideBar cancels it.
 */
package belrenor.liba;

import android.app.Activity;
import android.app.Service;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public final class FrameHelper
{
	public static abstract class AbsFrame
	{
		protected final LayoutInflater mFlater;
		protected final Activity mActivity;
		protected final Resources mResource;
		protected ViewGroup mView;
		
		private Timer mHideBarTimer;
		private HideBarTimerTask mHbtt;

		public AbsFrame(Activity activity)
		{
			// Passes a null view, so mView stays null until setupViewGroup or a subclass assigns
			// it.
			this(activity, null);
		}

		public AbsFrame(Activity activity, ViewGroup view)
		{
			mActivity = activity;
			mResource = activity.getResources();
			mFlater = LayoutInflater.from(activity);
			mView = view;

			// When the activity is already destroyed, none of the hooks run and mView stays as it
			// was passed in.
			if (!mActivity.isDestroyed())
			{
				// setupViewGroup runs first so the later hooks can look up views in mView;
				// subclass field initializers have not run yet at this point, so hooks must not
				// depend on them.
				setupViewGroup();
				setupUiHandlers();
				setupUiEvents();
				setupStrings();
			}
		}

		public abstract void setupViewGroup();

		public abstract void setupUiHandlers();
		
		public abstract void setupUiEvents();

		public abstract void setupStrings();
		
		public final ViewGroup getViewGroup()
		{
			return mView;
		}

		public void restoreUi() {}
		public void restoreUi(boolean localOnly) {}

		public abstract void onServiceConnected(Service s);

		public abstract void onServiceDisconnecting();
		
		public void safelyRestoreUi()
		{
			// Callable from any thread: the no-argument restoreUi is posted to the UI thread,
			// where Android requires view changes to happen.
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					restoreUi();
				}
			});
		}
		
		public void StartAutoHideBar()
		{
			if (Build.VERSION.SDK_INT >= 19)
			{
				// Sticky immersive mode makes the system hide the bars again after a swipe shows
				// them, so no timer is needed on this path.
				mView.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			                View.SYSTEM_UI_FLAG_FULLSCREEN |
			                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			else
			{
				mHideBarTimer = new Timer();
				mHbtt = new HideBarTimerTask();
				// The first run starts at once (delay 0), then repeats every TIMER_PERIOD ms; each
				// run posts its work to the UI thread.
				mHideBarTimer.schedule(mHbtt, 0, HideBarTimerTask.TIMER_PERIOD);
			}
		}

		public void StopAutoHideBar()
		{
			if (Build.VERSION.SDK_INT >= 19)
			{
				mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			else
			{
				// Both task and timer are cancelled and nulled, so calling StopAutoHideBar twice,
				// or before StartAutoHideBar, does no harm.
				if (mHbtt != null)
				{
					mHbtt.cancel();
					mHbtt = null;
				}
				
				if (mHideBarTimer != null)
				{
					mHideBarTimer.purge();
					mHideBarTimer.cancel();
					mHideBarTimer = null;
				}
				
				Log.e("FrameHelper", "StopAutoHideBar");
				if (Build.VERSION.SDK_INT >= 14)
				{
					mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
				else
				{
					mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
		}
		
		/**
		 * Non-static inner class, so each task reaches the mActivity and mView of its own frame.
		 */
		private final class HideBarTimerTask extends TimerTask
		{
			public static final int TIMER_PERIOD = 3000;
			
			@Override
			public void run()
			{
				mActivity.runOnUiThread(new Runnable() 
				{				
					@Override
					public void run() 
					{
						Log.e("FrameHelper", "HideBarTimerTask");
						// API 16 and above hides both navigation and status bar, API 14–15 only
						// the navigation bar, and older versions only dim the bars with low
						// profile.
						if (Build.VERSION.SDK_INT >= 16)
						{
							mView.setSystemUiVisibility(
						             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						             | View.SYSTEM_UI_FLAG_FULLSCREEN);
						}
						else if (Build.VERSION.SDK_INT >= 14)
						{
							mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
						else
						{
							mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					}
				});
			}
		}
	}
}
