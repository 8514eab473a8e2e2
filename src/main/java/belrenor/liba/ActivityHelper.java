package belrenor.liba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Provides three interface as basic helper for activity and derivations.
 *
 */
public final class ActivityHelper {

	/**
	 * Activity status enumerator which has three possible status.
	 *
	 */
	public static enum ActivityStatus {
		/**
		 * onResume()
		 */
		shown,
		/**
		 * onPause()
		 */
		paused,
		/**
		 * onDestroy
		 */
		destroyed,


	}

	/**
	 *
	 * Provides service for an activity.
	 * Easy access to the Service instance by getService(), and dispatch onServiceConnected() and onServiceDisconnecting().
	 *
	 */
	public static abstract class ActivityWithService<ServiceType> extends Activity {
		//NOTE: only allow <ServiceType>

		/**
		 * Called when the service is connected.
		 * Use getService() to get Service instance.
		 */
		public abstract void onServiceConnected();

		/**
		 * Called when the activity is destroyed.
		 */
		public abstract void onServiceDisconnecting();

		/**
		 * Return the specific SDK's Service class.
		 * @return SDK's Service class
		 */
		public abstract Class<ServiceType> getServiceClass();

		/**
		 * Return the Service instance, which to be a Service class what you specify.
		 * The getService() return null before onServiceConnected().
		 * @return Service instance or null.
		 */
		public final ServiceType getService(){
			// Null until the bound connection has called back. mRefService is package-visible, not
			// private.
			return mRefService;
		}

		private ServiceHelper.SimpleServiceConnection mConnection;

		ServiceType mRefService;

		final void initReference(ServiceType service) {
			mRefService = service;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		/**
		 * Teardown runs on every destroy, even if setupService was never called.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			unsetupService();
		}

		/**
		 * Subclasses must call this themselves, because nothing in this lifecycle binds the
		 * service. BIND_AUTO_CREATE starts the service if needed, and connection callbacks arrive
		 * on the main thread.
		 */
		public final void setupService() {
			Log.i("ActivityWithService<ServiceType>","setupService()");
			mConnection = new ServiceHelper.SimpleServiceConnection();
			mConnection.setOnConnected(new ServiceHelper.SimpleServiceConnection.TypedOnConnected<ServiceType>() {
				// initReference runs before onServiceConnected, so the subclass can reach the
				// service when it is notified.
				@Override
				protected void onServiceReady() {
					initReference(mService);
					onServiceConnected();
				}
				@Override
				public Class<ServiceType> getServiceClass() {
					return ActivityWithService.this.getServiceClass();
				}
			});
			Intent intent = new Intent(this, getServiceClass());
			Log.i("ActivityWithService<ServiceType> ","setupService() bindService");
			this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}

		/**
		 * onServiceDisconnecting always runs, bound or not. Unbinding happens only when
		 * setupService created a connection.
		 */
		private final void unsetupService(){
			Log.i("ActivityWithService<ServiceType>","unsetupService()");
			onServiceDisconnecting();
			if (mConnection != null){
				Log.i("ActivityWithService<ServiceType> ","unsetupService() unbindService");
				unbindService(mConnection);
			}
		}

	}

	/**
	 * Provides traditional setup steps for an activity.
	 *
	 */
	public static interface IActivity
	{
		/**
		 * Setup all Android View UserInterface Controls
		 */
		public void setupLayout();

		/**
		 * Setup event handers.
		 */
		public void setupUiHandlers();


		/**
		 * Setup a event handler.
		 */
		public void setupUiEvents();


		/**
		 * Show all necessort AlertDialog, EditDialog or other Dialog.
		 */
		public void setupDialogs();

		/**
		 * Setup all Strings, this is a good place to setup all Strings for a multi-languages activity.
		 */
		public void setupStrings();
	}



	/**
	 * Provides one methed to set this.setRequestedOrientation();
	 * When an activity implement this interface, you can easy set orientation form a View, which neither know Activity's refference nor _orientation_ API.
	 */
	public static interface IOrientationActivity{
		/**
		 * Sets the desired orientation of this activity.
		 *
		 * @param requestedOrientation An orientation constant as
		 * used in {@link android.content.pm.ActivityInfo#screenOrientation
		 * ActivityInfo.screenOrientation}.
		 */
		void setOrientation(int requestedOrientation);
	}

}
