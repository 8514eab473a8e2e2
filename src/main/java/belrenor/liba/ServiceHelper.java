/*
 * Supports binding a client to a service running in the same process. SimpleService returns a
 * LocalBinder from onBind, and the binder's getService hands back the service instance.
 * SimpleServiceConnection acts as the ServiceConnection: on connect it casts the binder to
 * LocalBinder, marks itself bound and passes the service to an optional OnConnected handler. On
 * disconnect it clears the flag and calls an optional OnDisconnected handler.
 */
package belrenor.liba;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public final class ServiceHelper
{
	public static class SimpleService extends Service 
	{
	    /**
	     * A single binder exists per service instance and is returned on every bind.
	     */
	    private final IBinder mBinder = new LocalBinder();
	 
	    public final class LocalBinder extends Binder
	    {
	        public SimpleService getService()
	        {
	            Log.i("SimpleService.LocalBinder", "getService()");
	        	return SimpleService.this;
	        }
	    }
	    
	    @Override
	    public final IBinder onBind(Intent intent)
	    {
	        Log.i("SimpleService", "onBind(Intent intent)");
	    	return mBinder;
	    }	 
	}

	public static final class SimpleServiceConnection implements ServiceConnection
	{
		public static abstract interface OnConnected
		{
			public abstract void onEvent(SimpleService service);
		}
		
		public static abstract interface OnDisconnected
		{
			public abstract void onEvent();
		}
		
		/**
		 * Connection handler that casts the connected service to the client's own service class:
		 * mService holds it when onServiceReady() is called.
		 */
		public static abstract class TypedOnConnected<T> implements OnConnected
		{
			protected T mService;
			
			@Override
			public final void onEvent(SimpleService service)
			{
				// Class.cast throws ClassCastException when the connected service is not of the
				// type that getServiceClass returns.
				mService = getServiceClass().cast(service);
				onServiceReady();
			}
			
			/**
			 * Called once mService is set.
			 */
			protected abstract void onServiceReady();
			
			public abstract Class<T> getServiceClass();
		}
		
		private boolean mIsBound = false;
		private OnConnected mOnConnected;
		private OnDisconnected mOnDisconnected;
		
		public final void setOnConnected(OnConnected handler)
		{
			mOnConnected = handler;
		}
		
		public final void setOnDisconnected(OnDisconnected handler)
		{
			mOnDisconnected = handler;
		}
		
		public final boolean isBound()
		{
			return mIsBound;
		}
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			Log.i("SimpleServiceConnection", "onServiceConnected(ComponentName className, IBinder binder)");
			// The cast succeeds only for a LocalBinder from a SimpleService; any other binder type
			// throws ClassCastException here.
			SimpleService.LocalBinder localBinder = (SimpleService.LocalBinder)binder;
            // The flag is set before the handler runs, so the handler already sees isBound() as
            // true.
            mIsBound = true;
            
            if (mOnConnected != null)
            {
            	mOnConnected.onEvent(localBinder.getService());
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			Log.i("SimpleServiceConnection", "onServiceDisconnected(ComponentName className, IBinder binder)");
			// Handlers may be set or replaced at any time; a null handler is simply skipped.
			mIsBound = false;
			
			if (mOnDisconnected != null)
            {
            	mOnDisconnected.onEvent();
            }
		}
	}
}
