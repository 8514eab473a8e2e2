/*
 * Drives the login handshake and keep-alive for one connection. When the network layer reports a
 * start, it sends a Login request with the stored session id and password. A LoginResponse either
 * switches to the logged-in state and starts a 5-second heartbeat, or stops the native network and
 * emits sigLoggedReject. Each HeartResponse resets the missed-heartbeat counter that isNetworkErr
 * checks, and a disconnect cancels the heartbeat and clears both state flags. setNetManagement
 * must run before the network starts, because it registers the callbacks and every send goes
 * through m_INetManagement.
 */
package belrenor.nt.module;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;

public class LoginModuleManagement extends ModuleHelper.Moudle implements ModuleHelper.INetCallback {
    private static String TAG = "LoginModuleManagement";

    public enum UPDATEMEMBER_TYPE {
        UMTYPE_MEMBER_ADD,
        UMTYPE_MEMBER_REMOVED,
    }
    
    /**
     * Heartbeat ticks since the last HeartResponse or login; incremented on the Timer's thread and
     * reset in onReceive.
     */
    private int mHeartCount = 0;
    /**
     * With one tick every 5000 ms, the counter passes 6 after seven unanswered ticks, about 35
     * seconds.
     */
    private final int MAX_HEART_COUNT = 6;

    private NetworkService mRefService;
    /**
     * One Timer for the object's lifetime; each login schedules a fresh task on it because a
     * cancelled TimerTask cannot be scheduled again.
     */
    private Timer mHeartTimer = new Timer();
    private TimerTask mHeartTimerTask = null;

    /**
     * Kept after a successful login so that the next Login request carries it.
     */
    private String mSessionId = null;
    private String mStrPassword = null;

    public SignalSlot.Signal sigNetStartFailed = new SignalSlot.Signal();
    public SignalSlot.Signal sigNetDisconnect = new SignalSlot.Signal();
    /**
     * The payload tells listeners whether sender information should be sent; onReceive always
     * passes false.
     */
    public SignalSlot.Signal sigLoggedSuccess = new SignalSlot.Signal(Boolean.class /* 是否需要发送sender信息 */);
    public SignalSlot.Signal sigLoggedReject = new SignalSlot.Signal(LoginModuleDefines.tagLoginResponse.class);

    /**
     * Set by onNetStartSucceed or preSwitchToController and cleared on disconnect.
     */
    private boolean mbNetStart;
    private boolean mbLogined;

    public boolean isNetworkErr() {
    	return isNetworkErr(true);
    }
    
    public boolean isNetworkErr(boolean debug) {
    	if (debug) {
    		 LogUtils.d("ll2 mbNetStart:"+mbNetStart+" mbLogined:"+mbLogined+" mHeartCount:"+mHeartCount);
    	}
    	 
    	// The ternary binds loosest, so the result is true when the network has not started or
    	// when, once logged in, more than 6 ticks have gone unanswered; before login the counter
    	// is ignored.
    	return !mbNetStart || (mbLogined  && mHeartCount > MAX_HEART_COUNT) ? true : false;
    }
    
    
    public LoginModuleManagement(NetworkService refService) {
        mRefService = refService;
    }

    @Override
    public void setNetManagement(ModuleHelper.NetManagement netManagement) {
        super.setNetManagement(netManagement);

        // Registering lets the NetManagement route this module's data and network events here by
        // modelId.
        netManagement.addNetCallback(this);
    }

    @Override
    public void onReceive(ByteBuffer pData, String s_Sender) {

        try {
            // Decodes the whole backing array, regardless of the buffer's position and limit.
            String gsonData = new String(pData.array(), "UTF-8");
          Log.d("magewell", "LoginModuleManagement modelId "+modelId() + ", receive data:" + gsonData);

            // A first parse into the base type reads only MethodName; the full response type is
            // parsed only when the method name calls for it.
            Protocol.tagRequestType rspBase = new Gson()
                    .fromJson(gsonData, Protocol.tagRequestType.class);
            if (rspBase == null || rspBase.MethodName == null) {
                return;
            }
            if (rspBase.MethodName.equalsIgnoreCase(LoginModuleDefines.TYPE_LOGIN_HEART_RESPONSE)) {
                mHeartCount = 0;
            } else if (rspBase.MethodName.equalsIgnoreCase(LoginModuleDefines.TYPE_LOGIN_RESPONSE)) {
                LoginModuleDefines.tagLoginResponse rsp = new Gson().fromJson(gsonData,
                        LoginModuleDefines.tagLoginResponse.class);
                // Any Result value not matched below leaves the state unchanged.
                if (rsp.Result == LoginModuleDefines.RESULT_LOGIN_SUCCUCE) {
                	mRefService.mEboxJNIBinder.JNIJTCOnLoginSuccess();
                	
                    switchToController(rsp.SessionId, rsp.StreamHeight,
                            rsp.StreamWidth, false);
                } else if (rsp.Result == LoginModuleDefines.RESULT_LOGIN_ANOTHER_CONNECTED) {
                	// Each rejection stops the native network and hands the whole response to
                	// listeners, so they can read Describe or PasswordType.
                	mRefService.mEboxJNIBinder.JNIJTCStopNetwork();
                    sigLoggedReject.emit(rsp);
                } else if (rsp.Result == LoginModuleDefines.RESULT_LOGIN_NEED_PASSWORD) {
                	mRefService.mEboxJNIBinder.JNIJTCStopNetwork();
                    sigLoggedReject.emit(rsp);
                } else if (rsp.Result == LoginModuleDefines.RESULT_LOGIN_PASSWORD_ERROR) {
                	mRefService.mEboxJNIBinder.JNIJTCStopNetwork();
                    sigLoggedReject.emit(rsp);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // Decoding and parse failures are only printed, and the message is dropped.
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int modelId() {
        return ModuleHelper.Model_Login;
    }

    @Override
    public void onNetStartSucceed() {
        mbNetStart = true;
        // The Login request goes out as soon as the network is up.
        startLogin();
    }

    @Override
    public void onNetStartFailed() {
        sigNetStartFailed.emit();
    }

    @Override
    public void onNetDisconnect() {
        sigNetDisconnect.emit();

        // Cancelling stops further heartbeats; purge then drops the cancelled task from the
        // Timer's queue while the Timer stays usable for the next login.
        if (mHeartTimerTask != null) {
            mHeartTimerTask.cancel();
            mHeartTimerTask = null;
        }

        mHeartTimer.purge();
        mbLogined = false;
        mbNetStart = false;
    }

    public void setLoginPassword(String strPassword) {
        // A null argument keeps the previous password.
        if (null != strPassword) {
            mStrPassword = strPassword;
        }
    }

    public void preSwitchToController() {
		// Marks the network as started without sending a Login, so isNetworkErr reports no error
		// before a login happens.
		mbNetStart = true;
	}
    
    public void switchToController(String SessionId, int StreamHeight,
            int StreamWidth, Boolean isSenderStatus) {
        mSessionId = SessionId;

        mbLogined = true;
        // Resetting here gives the new session its full allowance of unanswered heartbeats.
        mHeartCount = 0;

        // Float division, e.g. 1080 / 1920 gives 0.5625; a zero width yields Infinity or NaN
        // rather than an exception.
        Common.s_VideoScale = (float) StreamHeight / StreamWidth;
        Log.v("ccc", "LoginModuleManagement onReceive:" + StreamWidth + ","
                + StreamHeight + ", " + Common.s_VideoScale);

        sigLoggedSuccess.emit(isSenderStatus);
		mRefService.mEboxJNIBinder.mRemoteModuleManagement.onLoginSuccess();
        // Runs on the Timer's thread, first after 5000 ms and then every 5000 ms.
        mHeartTimerTask = new TimerTask() {

            @Override
            public void run() {
                mHeartCount++;

                // Sends while mHeartCount <= 7, so at most 7 heartbeats go out unanswered. The
                // counter keeps rising after that.
                if (mHeartCount <= MAX_HEART_COUNT + 1) {
                    Protocol.tagRequestType methodType = new Protocol.tagRequestType();
                    methodType.MethodName = LoginModuleDefines.TYPE_LOGIN_HEART;
                    m_INetManagement.send(modelId(),
                            new Gson().toJson(methodType), ModuleHelper.NetSendModel_Tcp,
                            ModuleHelper.SendLevel_Normal, null);
                }

            }
        };
        mHeartTimer.schedule(mHeartTimerTask, 5000, 5000);

    }

    private void startLogin() {
        LoginModuleDefines.tagLoginRequest loginrequest = new LoginModuleDefines.tagLoginRequest();
        loginrequest.MethodName = LoginModuleDefines.TYPE_LOGIN_REQUEST;
        // Null on the first login; after a successful one it holds the id from that response.
        loginrequest.SessionId = mSessionId;
        loginrequest.Password = mStrPassword;

        String gsonString = new Gson().toJson(loginrequest);
        Log.d(TAG, "startLogin");
        // Sent at SendLevel_High, whereas heartbeats use SendLevel_Normal.
        m_INetManagement.send(modelId(), gsonString,
                ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High,
                null);
    }
}
