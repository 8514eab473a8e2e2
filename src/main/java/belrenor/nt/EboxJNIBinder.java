/*
 * Acts as the network manager for model-based messaging over native libraries. Loading the class
 * loads the libraries, construction builds the screen, annotation and per-module managers, and
 * thin wrappers start, connect, stop and tear down the native client. Events from
 * JNICTJNativeNotify are decoded by number. A discovered classroom is parsed from JSON and emitted
 * on sigFindTeacher. Model data is split into model ID, source token and payload and handed to the
 * callback for that model, while start, failure and disconnect events go to every registered
 * callback. Outgoing JSON is encoded as UTF-8, and in controller mode sends are held back while
 * the controller login manager reports a network error.
 */
package belrenor.nt;

import android.util.Log;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.liba.CastApplication;
import belrenor.libj.ByteBufferHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.module.LoginModuleManagement;
import belrenor.nt.module.ModuleHelper;
import belrenor.nt.module.OptionV3ModuleManagement;
import belrenor.nt.module.RemoteModuleManagement;
import belrenor.nt.module.SenderDataModuleManagement;
import belrenor.nt.module.SenderLoginModuleManagement;

public final class EboxJNIBinder extends ModuleHelper.NetManagement {
    private NetworkService mRefService;
    public ShowScreenJNIBinder mShowScreenJNIBinder;
    public AnnotationJNIBinder mAnnotationJNIBinder;
    public RemoteModuleManagement mRemoteModuleManagement;
    public LoginModuleManagement mControllerLoginModuleManagement;
    public OptionV3ModuleManagement mOptionV3ModuleManagement;
    public SenderLoginModuleManagement mSenderLoginModuleManagement;
    public SenderDataModuleManagement mDataModuleManagement;
    /**
     * When true, both send overloads first ask mControllerLoginModuleManagement about a network
     * error and skip the send if there is one; when false they send unconditionally.
     */
    public boolean mbControllerMode;
    public SignalSlot.Signal sigFindTeacher = new SignalSlot.Signal(
            ClassRoomInfo.class);
    /**
     * Besides its one-shot use for Model_Option sends, it is forced back to true whenever a
     * controller-mode JSON send is refused for a network error.
     */
    public boolean mIsShowProgressDialog = true;
    public ClassRoomInfo mConnectClassRoomInfo;
    public static final int Version_Min_Limit = 1;
    public static final int Protocal_Version = 1;
    /**
     * AnnotationJNIBinder is created last, and every manager except RemoteModuleManagement and
     * OptionV3ModuleManagement receives the same NetworkService.
     */
    public EboxJNIBinder(NetworkService service) {
        Log.i("EboxJNIBinder", "EboxJNIBinder(NetworkService service)");
        mRefService = service;
        mShowScreenJNIBinder = new ShowScreenJNIBinder(mRefService);
        mRemoteModuleManagement = new RemoteModuleManagement();
        mControllerLoginModuleManagement = new LoginModuleManagement(service);
        mOptionV3ModuleManagement = new OptionV3ModuleManagement();
        mSenderLoginModuleManagement = new SenderLoginModuleManagement(service);
        mDataModuleManagement = new SenderDataModuleManagement(service);
        mAnnotationJNIBinder = new AnnotationJNIBinder(service);
    }

    static {
        // The libraries load in the listed order when the class initializes, before any
        // constructor runs; a missing library throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("Uuid");
        System.loadLibrary("NET");
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("MP4V2");
        System.loadLibrary("VoIP2");
        System.loadLibrary("MWLog");
        System.loadLibrary("EBoxNet");
        System.loadLibrary("ShowScreenMainwork");
        System.loadLibrary("EBoxMainwork");
    }

    public void InitJNI(int dwIP) {
        // Passes this instance to the native layer as managedData together with dwIP.
        JNIJTCInitJNI(dwIP, this);
    }

    public void UninitJNI() {
        JNIJTCUninitJNI();
    }

    public void StartClient() {
        Log.e("netlog", "EboxJNIBinder, StartClient()");
        JNIJTCStartClient();
    }

    public void StopClient() {
        Log.e("netlog", "EboxJNIBinder, StopClient()");
        JNIJTCStopClient();
    }

    public void ConnectToServer(final String strTeacherIp, final int iTeacherPort,
                                String strPassword) {
        // Both login managers get the password before the native connect call is made.
        mControllerLoginModuleManagement.setLoginPassword(strPassword);
        mSenderLoginModuleManagement.setLoginPassword(strPassword);
        JNIJTCConnectToServer(strTeacherIp, iTeacherPort);
    }

    public void Disconnect() {
        JNIJTCDisconnect();
    }

    private static native void JNIJTCInitJNI(int dwIP, Object managedData);

    private static native void JNIJTCUninitJNI();

    private static native void JNIJTCStartClient();

    private static native void JNIJTCStopClient();

    private static native void JNIJTCConnectToServer(String strTeacherIp,
                                                     int iTeacherPort);

    private static native void JNIJTCDisconnect();

    public static native void JNIJTCOnLoginSuccess();

    public static native void JNIJTCStopNetwork();

    public static native void JNIJTCAdapterEDID(int id, int len);

    public static native void JNIJTCSendModelData(int modelId, byte[] data, int dataLen, int sendModel, int sendLevel,
                                                  String[] rcvClients);

    public static native void JNIJTCSendModelDataExceptTokens(int modelId, byte[] data, int dataLen, int sendModel,
                                                              int sendLevel, String[] exceptClients);

    /**
     * Order matters: nEvent 0 is NEV_FIND_CLASSROOM and 4 is NEV_MODEL_NET_DISCONNECT, and an
     * out-of-range value throws ArrayIndexOutOfBoundsException in JNICTJNativeNotify.
     */
    private enum NaEvtType {
        NEV_FIND_CLASSROOM,
        NEV_MODEL_RECEIVE_DATA,
        NEV_MODEL_NET_START_SUCCESS,
        NEV_MODEL_NET_START_FAILED,
        NEV_MODEL_NET_DISCONNECT,
    }

    public void JNICTJNativeNotify(int nEvent, byte[] pData) {

        ByteBuffer buffer = ByteBuffer.wrap(pData);

        NaEvtType eNaEvt = NaEvtType.values()[nEvent];
        switch (eNaEvt) {
            case NEV_FIND_CLASSROOM:
                try {
                    String str = null;
                    // The whole pData array is decoded as UTF-8 JSON, and Gson fills the
                    // ClassRoomInfo fields by name. Malformed JSON throws JsonSyntaxException,
                    // which this catch does not cover.
                    str = new String(buffer.array(), "UTF-8");
                    ClassRoomInfo roomInfo = new Gson().fromJson(str, ClassRoomInfo.class);
                    sigFindTeacher.emit(roomInfo);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                break;

            case NEV_MODEL_RECEIVE_DATA:
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // The layout is little-endian: a 4-byte model ID, then a 64-byte C-string token
                // field read by ByteBufferHelper, then the payload. If the helper consumes the
                // full field, a 100-byte pData leaves a 32-byte payload.
                int modelId = buffer.getInt();
                String tokenSource = ByteBufferHelper.getCStrAsString(buffer, 64, "UTF-8");
                // Copying into a fresh buffer detaches the payload from pData. After put the
                // position is at the end, so flip sets the limit to the payload length and the
                // position to 0 for the receiver.
                ByteBuffer data = ByteBuffer.allocate(buffer.remaining());
                data.put(buffer);
                ((Buffer) data).flip();
                // The callback is looked up by model ID, and data for a model with no callback is
                // dropped.
                ModuleHelper.INetCallback iNetCallback = getNetCallback(modelId);
                if (null != iNetCallback) {
                    iNetCallback.onReceive(data, tokenSource);
                }
                break;

            case NEV_MODEL_NET_START_SUCCESS:
                Log.d("netlog", "EboxJNIBinder, JNICTJNativeNotify ############### NEV_MODEL_NET_START_SUCCESS");
                // Callbacks are told in list order, and a null list means nothing is notified; the
                // failure and disconnect cases below use the same pattern.
                ArrayList<ModuleHelper.INetCallback> allNetCallback = getAllNetCallback();
                if (allNetCallback != null) {
                    for (int i = 0; i < allNetCallback.size(); i++) {
                        Log.d("netlog", "EboxJNIBinder, JNICTJNativeNotify NEV_MODEL_NET_START_SUCCESS " + allNetCallback.get(i).modelId());
                        allNetCallback.get(i).onNetStartSucceed();
                    }
                }
                break;

            case NEV_MODEL_NET_START_FAILED:
                ArrayList<ModuleHelper.INetCallback> allCallback = getAllNetCallback();
                if (allCallback != null) {
                    for (int i = 0; i < allCallback.size(); i++) {
                        allCallback.get(i).onNetStartFailed();
                    }
                }
                break;

            case NEV_MODEL_NET_DISCONNECT:
                Log.d("netlog", "EboxJNIBinder, JNICTJNativeNotify ############### NEV_MODEL_NET_DISCONNECT");
                ArrayList<ModuleHelper.INetCallback> allCallback2 = getAllNetCallback();
                if (allCallback2 != null) {
                    for (int i = 0; i < allCallback2.size(); i++) {
                        allCallback2.get(i).onNetDisconnect();
                    }
                }
                break;
        }
    }

    @Override
    public boolean send(int modelId, byte[] data, int dataLen, int sendModel, int sendLevel, String[] rcvClients) {
        boolean valid = true;
        if (mbControllerMode) {
            LoginModuleManagement manager = mControllerLoginModuleManagement;
            if (manager.isNetworkErr(false)) {
                valid = false;
            }
        }

        if (valid) {
            JNIJTCSendModelData(modelId, data, dataLen, sendModel, sendLevel, rcvClients);
        }
        return valid;
    }

    @Override
    public boolean send(int modelId, String strJsonData, int sendModel, int sendLevel, String[] rcvClients) {
        boolean valid = true;
        if (mbControllerMode) {
            // On a network error a toast is shown, the dialog switch is reset to true, nothing is
            // sent and false is returned.
            if (mControllerLoginModuleManagement.isNetworkErr()) {
                mRefService.showToast(R.string.network_exception);
                mIsShowProgressDialog = true;
                valid = false;
            }
        }

        if (valid) {
            // For Model_Option, a true mIsShowProgressDialog schedules the progress dialog after 300 ms. A
            // false value suppresses it for this one send and is then reset to true.
            if (modelId == ModuleHelper.Model_Option) {
                if (mIsShowProgressDialog) {
                    CastApplication.getInstance().sendMessageDelay(CastApplication.SHOW_PROGRESS_DIALOG, 300);
                }
                boolean bIsShowProgressDialog = mIsShowProgressDialog;
                if (!bIsShowProgressDialog) {
                    mIsShowProgressDialog = true;
                }
            }
            try {
                byte[] dataBytes = strJsonData.getBytes("UTF-8");
                // The byte overload repeats the controller-mode check with isNetworkErr(false).
                // Its result is not used, so the returned value reflects only the check above.
                send(modelId, dataBytes, dataBytes.length, sendModel, sendLevel, rcvClients);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    @Override
    public boolean sendExceptTokens(int modelId, String jsonData, int sendModel, int sendLevel, String[] exceptClients) {
        try {
            byte[] dataBytes = jsonData.getBytes("UTF-8");
            sendExceptTokens(modelId, dataBytes, dataBytes.length, sendModel, sendLevel, exceptClients);
        } catch (UnsupportedEncodingException e) {
        }
        return true;
    }

    /**
     * Gson matches JSON keys to these field names exactly, so renaming a field stops that key from
     * being parsed; keys absent from the JSON leave fields at 0 or null.
     */
    public static class ClassRoomInfo {
        public int tag;
        public int version;
        public int port;
        public String ipv4;
        public String mac;
        public String friend_name;
        public int version_min_limit;
        public long updateTime;
        public int support_private;

        @Override
        public String toString() {
            // Lists every field for logging, so it needs updating when a field is added.
            return "ClassRoomInfo [tag=" + tag + ", version=" + version
                    + ", port=" + port + ", ipv4=" + ipv4 + ", mac=" + mac
                    + ", friend_name=" + friend_name + ", version_min_limit="
                    + version_min_limit + ", updateTime=" + updateTime
                    + ", support_private=" + support_private + "]";
        }
    }
}
