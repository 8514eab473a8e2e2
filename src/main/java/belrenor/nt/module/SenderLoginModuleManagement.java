/*
 * Runs the sender side of a login exchange over the module network layer: once the network starts
 * it sends a login request carrying any stored password, then parses each incoming JSON message by
 * its MethodName and reacts. A successful login notifies the native binder, emits sigLoggedSuccess
 * and starts a heartbeat every five seconds, while the three handled reject results stop the
 * native network and emit sigLoggedReject with the response. Control requests pause or restart
 * screen capture on the owning service, and a controller-switch response is forwarded through
 * sigSwitchToController. Disconnect and switchToController both cancel the current heartbeat task.
 */
package belrenor.nt.module;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.libj.SignalSlot;
import belrenor.nt.EboxJNIBinder;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;

public class SenderLoginModuleManagement extends ModuleHelper.Moudle implements ModuleHelper.INetCallback
{
    private static String       TAG = SenderLoginModuleManagement.class.getSimpleName();

    public SignalSlot.Signal    sigNetStartFailed = new SignalSlot.Signal();
    public SignalSlot.Signal    sigNetDisconnect = new SignalSlot.Signal();

    public SignalSlot.Signal    sigLoggedSuccess = new SignalSlot.Signal();
    /**
     * Carries the parsed tagSenderLoginResponse so listeners can read which Result caused the
     * rejection.
     */
    public SignalSlot.Signal    sigLoggedReject = new SignalSlot.Signal(SenderLoginModuleDefines.tagSenderLoginResponse.class);

    public SignalSlot.Signal    sigSwitchToController = new SignalSlot.Signal(SenderLoginModuleDefines.tagSenderToControllerResponse.class);

    /**
     * One timer shared by every heartbeat; only its tasks are cancelled here, so the timer can
     * schedule a new heartbeat after a later login.
     */
    private Timer mHeartTimer = new Timer();
    /**
     * Null until the first successful login; each later success replaces this reference with a new
     * task.
     */
    private TimerTask mHeartTimerTask = null;
    /**
     * Sent in the next login request; stays null until setLoginPassword receives a non-null value.
     */
    private String mStrPassword = null;
    private NetworkService mRefService;

    public SenderLoginModuleManagement(NetworkService service)
    {
        mRefService = service;

    }

    @Override
    public void setNetManagement(ModuleHelper.NetManagement m)
    {
        super.setNetManagement(m);
        // Registering here is what makes onNetStartSucceed, onReceive and the other callbacks
        // reach this module.
        m.addNetCallback(this);
    }

    @Override
    public void onReceive(ByteBuffer buffer, String senderToken)
    {
        try
        {
            // buffer.array() returns the whole backing array regardless of position and limit, so
            // the buffer must hold exactly one message.
            String strData = new String(buffer.array(), "UTF-8");

            Log.d(TAG, "modelId " + modelId() + ", receive data:" + strData);

            // Only the envelope is parsed here to read MethodName; the same string is parsed again
            // below into the type that MethodName selects.
            Protocol.tagRequestType dataType = new Gson().fromJson(strData, Protocol.tagRequestType.class);
            // Gson returns null for empty or JSON-null input, and a message without MethodName has
            // nothing to dispatch on, so both are dropped.
            if (dataType == null || dataType.MethodName == null)
            {
                return;
            }
            if (dataType.MethodName.equalsIgnoreCase(SenderLoginModuleDefines.TYPE_SENDER_LOGIN_RESPONSE))
            {
                SenderLoginModuleDefines.tagSenderLoginResponse response = new Gson().fromJson(strData, SenderLoginModuleDefines.tagSenderLoginResponse.class);

                // A Result that matches none of the four handled constants is ignored without any
                // signal.
                if (response.Result == SenderLoginModuleDefines.RESULT_SENDER_LOGIN_SUCCUCE)
                {
                    EboxJNIBinder mEboxJNIBinder = mRefService.mEboxJNIBinder;
                    mEboxJNIBinder.JNIJTCOnLoginSuccess();

                    sigLoggedSuccess.emit();

                    mHeartTimerTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            SenderLoginModuleDefines.tagSenderLoginHeart dataType = new SenderLoginModuleDefines.tagSenderLoginHeart();
                            m_INetManagement.send(modelId(), new Gson().toJson(dataType), ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_Normal, null);
                        }
                    };

                    // First heartbeat 5 s after the success, then every 5 s (5 * 1000 ms) on the
                    // timer's own thread until the task is cancelled.
                    mHeartTimer.schedule(mHeartTimerTask, 5 * 1000, 5 * 1000);
                }
                else if (response.Result == SenderLoginModuleDefines.RESULT_SENDER_LOGIN_EXCEED_LIMIT)
                {
                    EboxJNIBinder mEboxJNIBinder = mRefService.mEboxJNIBinder;
                    mEboxJNIBinder.JNIJTCStopNetwork();

                    sigLoggedReject.emit(response);
                }
                else if (response.Result == SenderLoginModuleDefines.RESULT_SENDER_LOGIN_NEED_PASSWORD)
                {
                    EboxJNIBinder mEboxJNIBinder = mRefService.mEboxJNIBinder;
                    mEboxJNIBinder.JNIJTCStopNetwork();

                    sigLoggedReject.emit(response);
                }
                else if (response.Result == SenderLoginModuleDefines.RESULT_SENDER_LOGIN_PASSWORD_ERROR)
                {
                    EboxJNIBinder mEboxJNIBinder = mRefService.mEboxJNIBinder;
                    mEboxJNIBinder.JNIJTCStopNetwork();

                    sigLoggedReject.emit(response);
                }
            }
            else if (dataType.MethodName.equalsIgnoreCase(SenderLoginModuleDefines.TYPE_SENDER_CONTROL_REQUEST))
            {
                SenderLoginModuleDefines.tagSenderControlRequest response = new Gson().fromJson(strData, SenderLoginModuleDefines.tagSenderControlRequest.class);
                // Control codes other than pause and play are ignored.
                if (response.ControlCode == SenderLoginModuleDefines.CONTROL_CODE_PAUSE)
                {
                    mRefService.pauseScreenCapture();
                    Log.e("AAAA", "CONTROL_CODE_PAUSE");
                }
                else if (response.ControlCode == SenderLoginModuleDefines.CONTROL_CODE_PLAY)
                {
                    mRefService.startScreenCapture();
                    Log.e("AAAA", "CONTROL_CODE_PLAY");
                }
            }
            else if (dataType.MethodName.equalsIgnoreCase(SenderLoginModuleDefines.TYPE_SENDER_TO_CONTROLLER_RESPONSE))
            {
                SenderLoginModuleDefines.tagSenderToControllerResponse response = new Gson().fromJson(strData, SenderLoginModuleDefines.tagSenderToControllerResponse.class);
                sigSwitchToController.emit(response);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------MODULE CONTROL---------------------------------------------
    @Override
    public int modelId()
    {
        return ModuleHelper.Model_SenderLogin;
    }

    @Override
    public void onNetStartSucceed()
    {
        // Login starts only after the network reports a successful start.
        startLogin();
    }

    @Override
    public void onNetStartFailed()
    {
        sigNetStartFailed.emit();
    }

    @Override
    public void onNetDisconnect()
    {
        sigNetDisconnect.emit();

        if (mHeartTimerTask != null)
        {
            mHeartTimerTask.cancel();
        }

        // Purging removes cancelled tasks from the timer's queue so they are not kept after
        // disconnect.
        mHeartTimer.purge();
    }

    // ---------------------------------------------PUBLIC---------------------------------------------
    public void setLoginPassword(String strPassword)
    {
        // A null argument is ignored, so an earlier password stays in place and cannot be cleared
        // this way.
        if (strPassword != null)
        {
            mStrPassword = strPassword;
        }
    }

    // ---------------------------------------------LOGIN---------------------------------------------
    private void startLogin()
    {
        SenderLoginModuleDefines.tagSenderLoginRequest request = new SenderLoginModuleDefines.tagSenderLoginRequest();
        // With default Gson settings a null Password is left out of the JSON rather than written
        // as null.
        request.Password = mStrPassword;

        String gsonString = new Gson().toJson(request);
        Log.d(TAG, "startLogin");

        m_INetManagement.send(modelId(), gsonString,
                              ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
    }

    // ---------------------------------------------SWITCH TO CONTROLLER---------------------------------------------
    public void switchToController()
    {
        if (mHeartTimerTask != null)
        {
            mHeartTimerTask.cancel();
        }

        mHeartTimer.purge();
    }

    public void sendRequestSwitchToController()
    {
        SenderLoginModuleDefines.tagSenderToControllerRequest request = new SenderLoginModuleDefines.tagSenderToControllerRequest();
        String gsonString = new Gson().toJson(request);

        m_INetManagement.send(modelId(), gsonString,
                              ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
    }
}
