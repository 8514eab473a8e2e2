/*
 * Android service that, while it runs, holds a bright-screen wake lock, a Wi-Fi lock and a
 * multicast lock, and polls the local IPv4 address on a timer thread. When the polled address
 * changes, status updates are posted to a handler one second later, where the native binder is
 * uninitialised or initialised with the new address and sigWifiStatusChanged is emitted. The
 * service also owns a screen capture and a video decoder: starting a video pauses capture, and the
 * decoder's completion callback restarts it. Configuration-change broadcasts go to the screen
 * capture, and most other public methods pass straight through to it.
 */
package belrenor.nt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.liba.CastApplication;
import belrenor.liba.NetworkHelper;
import belrenor.liba.ServiceHelper;
import belrenor.libj.SignalSlot;
import belrenor.ux.playvideo.EncodeDecodeVideo;
import belrenor.ux.playvideo.ScreenCapture;

@SuppressLint("NewApi")
public class NetworkService extends ServiceHelper.SimpleService {
    private boolean mIsWifiConnected;
    private Timer mWifiCheckTimer;
    private WifiCheckTask mWifiCheckTask;
    public final SignalSlot.Signal sigWifiStatusChanged = new SignalSlot.Signal(Boolean.class);
    public final SignalSlot.Signal sigConnect2Classroom = new SignalSlot.Signal();
    public SignalSlot.Signal sigLogout = new SignalSlot.Signal();
    public final SignalSlot.Signal sigSwitchSurfaceView = new SignalSlot.Signal(Boolean.class);
    public boolean mIsTeacher;
    public String mUserName;
    public String mPasswd;
    private PowerManager.WakeLock mWakelock;
    private WifiManager.WifiLock mWifiLock;
    private WifiManager.MulticastLock mMulticastLock;
    public EboxJNIBinder mEboxJNIBinder;
    private EncodeDecodeVideo mEDV;
    private ScreenCapture mSC;
    private Handler mWifiCheckHandler = new Handler();
    public SignalSlot.Signal sigOnBackPressed = new SignalSlot.Signal();

    public NetworkService() {
        Log.i("NetworkService", "NetworkService()");
        Log.i("ActivityWithService<ServiceType>", "NetworkService NetworkService()");
    }
    
    /**
     * Static helpers so callers can start or stop the service without building the intent
     * themselves.
     */
    public static void start(Context ctx) {
        Log.i("NetworkService", "start(Context context)");
        ctx.startService(new Intent(ctx, NetworkService.class));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, NetworkService.class));
    }

    /**
     * The text is not shown here: it is handed to the application object as a SHOW_MESSAGE
     * message, which does the display.
     */
    @SuppressLint("InflateParams")
    public void showToast(String s) {
        CastApplication.getInstance().sendMessage(CastApplication.SHOW_MESSAGE, s);
    }

    public void showToast(int strId) {
        String msg = getString(strId);
        showToast(msg);
    }

    /**
     * The activity argument is not used; the text goes to the application object as a
     * SHOW_CUSTOM_STYLE_MESSAGE message.
     */
    @SuppressLint("InflateParams")
    public void showCustomToast(Activity aty, String s) {
        CastApplication.getInstance().sendMessage(CastApplication.SHOW_CUSTOM_STYLE_MESSAGE, s);
    }

    public void showCustomToast(Activity aty, int strId) {
        String msg = getString(strId);
        showCustomToast(aty, msg);
    }

    @Override
    public void onCreate() {
        Log.i("NetworkService", "onCreate()");
        Log.i("ActivityWithService<ServiceType>", "NetworkService onCreate()");
        // SCREEN_BRIGHT keeps the screen on at full brightness, ACQUIRE_CAUSES_WAKEUP turns it on
        // when the lock is taken, and ON_AFTER_RELEASE keeps it lit briefly after release; the
        // lock lasts until onDestroy.
        mWakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BelrenorTeacherWakeLock");
        if (!mWakelock.isHeld()) {
            mWakelock.acquire();
        }
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The multicast lock lets the Wi-Fi interface receive multicast packets, and the Wi-Fi
        // lock keeps the radio awake; both are released in onDestroy.
        mMulticastLock = wm.createMulticastLock("BelrenorMulticastLock");
        mWifiLock = wm.createWifiLock("BelrenorWifiLock");
        if (!mMulticastLock.isHeld()) {
            mMulticastLock.acquire();
        }
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        // The binder must exist before StartWifiCheck, because the first poll reaches
        // WifiStatusChanged, whose posted runnable calls InitJNI or UninitJNI on it.
        mEboxJNIBinder = new EboxJNIBinder(this);
        StartWifiCheck();
        mSC = new ScreenCapture(this);
        mEDV = new EncodeDecodeVideo(null, this);

        // Capture is paused in startPlayVideo and only resumes here, when playback finishes.
        mEDV.setOnCompleteCallback(new EncodeDecodeVideo.PlayVideoCompleteCallback() {
            @Override
            public void onComplete() {
                mSC.startScreenCapture();
            }
        });
        registerBoradcastReceiver();
    }

    @Override
    public void onDestroy() {
        Log.i("NetworkService", "onDestroy()");
        if (mEboxJNIBinder != null) {
            mEboxJNIBinder.UninitJNI();
            mEboxJNIBinder = null;
        }
        if (mWakelock.isHeld()) {
            mWakelock.release();
        }
        if (mMulticastLock.isHeld()) {
            mMulticastLock.release();
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        StopWifiCheck();
        // Drops status updates that were posted but have not run yet.
        mWifiCheckHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * A cancelled Timer cannot be reused, so any old timer is stopped and a new one made; repeated
     * calls leave only one poller. The first poll runs after 1000 ms, then every 5000 ms.
     */
    public void StartWifiCheck() {
        StopWifiCheck();
        mWifiCheckTimer = new Timer();
        mWifiCheckTask = new WifiCheckTask(this);
        mWifiCheckTimer.schedule(mWifiCheckTask, 1000, 5000);
    }

    public void StopWifiCheck() {
        if (mWifiCheckTask != null)
            mWifiCheckTask.cancel();

        if (mWifiCheckTimer != null)
            mWifiCheckTimer.cancel();
    }

    /**
     * Runs on the Timer's own thread and only compares addresses; all work that follows is handed
     * to the main handler through WifiStatusChanged.
     */
    private class WifiCheckTask extends TimerTask {
        public static final int TASK_PERIOD = 5000;
        public final SignalSlot.Signal sigWifiStatusChanged = new SignalSlot.Signal(Boolean.class);
        /**
         * Starting at -1 makes the first poll count as a change for a normal address, so the
         * service reports its initial state.
         */
        private int mPrevIpv4 = -1;
        private final int ANDROID_INVAILD_IP = 0;
        public WifiCheckTask(NetworkService service) {
        }
        @Override
        public void run() {
            int currentIp = NetworkHelper.getLocalIpV4IntLEByNetInterface(NetworkHelper.getNetInterface());
            // On every change, false is reported first, then true only if there is an address. For
            // example, moving from 0 to a real address gives false then true, and from a real
            // address to 0 gives only false. Both updates are posted with the same delay on one
            // handler, so the uninit runs before the re-init.
            if (currentIp != mPrevIpv4) {
                WifiStatusChanged(false);
                if (currentIp != ANDROID_INVAILD_IP)
                    WifiStatusChanged(true);
                mPrevIpv4 = currentIp;
            }
        }
    }

    /**
     * The handler was created when the service was constructed, so the runnable runs on that
     * thread's looper after a 1000 ms delay.
     */
    private void WifiStatusChanged(Boolean isWifiOk) {
		Log.d("belrenor", "NetworkService, WifiStatusChanged() isWifiOk:" + isWifiOk);
		mWifiCheckHandler.postDelayed(new Runnable() {
			public void run() {
				mIsWifiConnected = isWifiOk;
        if (mIsWifiConnected) {
          // The address is read again here instead of reusing the polled value, so it reflects the
          // interface one second later.
          NetworkInterface ni = NetworkHelper.getNetInterface();
          int localIp = NetworkHelper.getLocalIpV4IntLEByNetInterface(ni);
          mEboxJNIBinder.InitJNI(localIp);
        }
        else {
          mEboxJNIBinder.UninitJNI();
        }
				sigWifiStatusChanged.emit(mIsWifiConnected);
			}
		}, 1000);
    }

	/**
	 * If a video is already playing, capture is already paused, so the current video is stopped
	 * and the new one started. Otherwise capture is paused first, so the two never run together.
	 */
	public void startPlayVideo(String videoPath) {
		String videoPathName = videoPath;
		if (mEDV.isPlaying()) {
			mEDV.stopDecodeVideo();
			mEDV.startDecodeVideo(videoPathName);
		} else {
			mSC.pauseScreenCapture();
			mEDV.startDecodeVideo(videoPathName);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mSC.onScreenSwitch(intent);
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Connects or disconnects a receiver directly on the screen capture's sigStopMediaProjection
	 * signal, so callers need not reach the capture object.
	 */
	public void sigStopMediaProjectionConnect(Object recv, String strSlot){
		mSC.sigStopMediaProjection.connect(recv, strSlot);
	}
	
	public void sigStopMediaProjectionDisconnect(Object recv){
		mSC.sigStopMediaProjection.disconnectReceiver(recv);
	}
	
	/**
	 * Returns whatever the screen capture returns for the activity result.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data) {
		return mSC.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean getScreenCaptureEnable(){
		return mSC.getScreenSharingEnable();
	}
	
	public void startScreenCapture() {
		mSC.startEncodeThread();
	}
	
	public boolean stopScreenCapture(){
		return mSC.stopScreenSharing();
	}
	
	public void pauseScreenCapture() {
        mSC.pauseScreenCapture();
    }
	
	public void resetScreenSharing(){
		mSC.resetScreenSharing();
	}
}
