/*
 * Adds IP camera device management and a debug-mode response to the option module manager. Each
 * outbound method fills a request object with the fields and Set flags for one operation,
 * serializes it with Gson and passes the JSON to the network manager over TCP. Incoming responses
 * reach onReceive, which uses reflection to find the public signal field matching the method name.
 * It parses the JSON into that signal's declared type and emits the result. showReceiveData keeps
 * camera responses from reaching the parent's display path.
 */
package belrenor.nt.module;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import belrenor.libj.SignalSlot;
import belrenor.nt.Protocol;

public class OptionV3ModuleManagement extends OptionModuleManagement implements ModuleHelper.INetCallback {

    /**
     * Each signal is built with its response class, which onReceive reads back through
     * getConstructParams()[0] to tell Gson what to create. Each field name must therefore be "sig"
     * followed by the exact MethodName, and the field must stay public because getField only finds
     * public fields.
     */
    public SignalSlot.Signal sigOptionIPCCameraStoredDevicesResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraStoredDevicesResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDiscoveredDevicesResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDiscoveredDevicesResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDeviceSetResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDeviceSetResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDeviceInfoGetResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDevicePositionSetResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDeviceSortPositionResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDeviceSortPositionResponse.class);
    public SignalSlot.Signal sigOptionIPCCameraDeviceMoveResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraDeviceMoveResponse.class);

    /**
     * The thumbnail signal follows the same naming rule, so its response is routed by reflection
     * like the device responses.
     */
    public SignalSlot.Signal sigOptionIPCCameraThumbnailResponse = new SignalSlot.Signal(OptionCameraModuleDefines.tagOptionIPCCameraThumbnailResponse.class);

    /**
     * The debug-mode response is not in showReceiveData's list, so it is both shown by the parent
     * and emitted here.
     */
    public SignalSlot.Signal sigOptionDebugModeResponse = new SignalSlot.Signal(OptionModuleDefines.tagOptionDebugModeResponse.class);

    // Camera responses are not shown; everything else goes to the parent
    @Override
    public void showReceiveData(Protocol.tagRequestType requestType, String jsonData) {
        // Any method name outside these eight camera responses is passed to the parent, including
        // the debug-mode response and every response type this class has no signal for.
        if (!(requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDeviceInfoGetResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDeviceMoveResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDevicePositionSetResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDeviceSortPositionResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDeviceSetResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraDiscoveredDevicesResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraStoredDevicesResponse") ||
            requestType.MethodName.equalsIgnoreCase("OptionIPCCameraThumbnailResponse"))) {
            super.showReceiveData(requestType, jsonData);
        }
    }

    // Looks up the signal field "sig" + MethodName and emits the parsed response on it
    @Override
    public void onReceive(Protocol.tagRequestType requestType, String jsonData) {
        try {
            // getField matches case-sensitively, so "OptionDebugModeResponse" resolves to
            // sigOptionDebugModeResponse. A name with no matching field throws
            // NoSuchFieldException, and that response is dropped by the catch below.
            Field field = OptionV3ModuleManagement.class.getField("sig" + requestType.MethodName);
            SignalSlot.Signal sig = (SignalSlot.Signal) field.get(OptionV3ModuleManagement.this);
            // Gson builds an instance of the class the signal was created with. Null or empty JSON
            // yields null, so the log line then throws and the emit is skipped.
            Object object = new Gson().fromJson(jsonData, sig.getConstructParams()[0]);
            Log.d("magewell", "OptionModuleManagement modelId " + modelId() + ", MethodName:" + requestType.MethodName + " receive data:" + object.toString());
            sig.emit(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored-list and discovered-list requests carry no fields of their own. Their replies
     * arrive on the matching stored and discovered signals.
     */
    public void sendRequestStoredDevices() {
        OptionCameraModuleDefines.tagOptionIPCCameraStoredDevicesRequest req = new OptionCameraModuleDefines.tagOptionIPCCameraStoredDevicesRequest();
        sendData(req);
    }

    public void sendRequestDiscoveredDevices() {
        OptionCameraModuleDefines.tagOptionIPCCameraDiscoveredDevicesRequest req = new OptionCameraModuleDefines.tagOptionIPCCameraDiscoveredDevicesRequest();
        sendData(req);
    }

    /**
     * Adding a device sets all three Set flags, so the user name, password and device name are
     * stored together in one request.
     */
    public void sendDevicesAdd(String uuid, String username, String password, String deviceName) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_ADD;
        req.Uuid = uuid;
        req.SetUserName = 1;
        req.SetDeviceName = 1;
        req.SetPassword = 1;
        req.UserName = username;
        req.Password = password;
        req.DeviceName = deviceName;

        sendData(req);
    }

    /**
     * The two modify overloads split the change. This one flags only the device name and the other
     * flags only the credentials, so a single modify request never changes both.
     */
    public void sendDevicesModify(String uuid, String deviceName) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_MODIFY;
        req.Uuid = uuid;
        req.SetDeviceName = 1;
        req.DeviceName = deviceName;

        sendData(req);
    }

    public void sendDevicesModify(String uuid, String username, String password) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_MODIFY;
        req.Uuid = uuid;
        req.SetUserName = 1;
        req.SetPassword = 1;
        req.UserName = username;
        req.Password = password;

        sendData(req);
    }

    /**
     * A delete sends only the type and uuid. No Set flag is raised, so the device is identified by
     * uuid alone.
     */
    public void sendDevicesDelete(String uuid) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE;
        req.Uuid = uuid;

        sendData(req);
    }

    /**
     * SurfaceId ties the info query to one display surface. The reply arrives on
     * sigOptionIPCCameraDeviceInfoGetResponse.
     */
    public void sendRequestDeviceInfo(String uuid, int SurfaceID) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGet req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGet();
        req.Uuid = uuid;
        req.SurfaceId = SurfaceID;

        sendData(req);
    }

    /**
     * The position name is always flagged, but the coordinate flag is raised only when the caller
     * passes true.
     */
    public void sendDevicesPositionAdd(String uuid, String positionName, boolean SetPositionCoordinate) {
        OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_ADD;
        req.Uuid = uuid;
        req.SetPositionName = 1;
        req.PositionName = positionName;
        if (SetPositionCoordinate)
        req.SetPositionCoordinate = 1;

        sendData(req);
    }

    /**
     * A null positionName leaves the name flag unset. For example, (uuid, 2, null, true) updates
     * only the coordinates of position 2 and keeps its name.
     */
    public void sendDevicesPositionModify(String uuid, int index, String positionName, boolean SetPositionCoordinate) {
        OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_MODIFY;
        req.Uuid = uuid;
        req.Index = index;

        if (positionName != null) {
            req.SetPositionName = 1;
            req.PositionName = positionName;
        }

        if (SetPositionCoordinate)
            req.SetPositionCoordinate = 1;
        sendData(req);
    }

    /**
     * A single position is deleted by index. The delete-all variant below sends only the uuid.
     */
    public void sendDevicesPositionDelete(String uuid, int index) {
        OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE;
        req.Index = index;
        req.Uuid = uuid;
        sendData(req);
    }

    public void sendDevicesPositionDeleteAll(String uuid) {
        OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet req = new OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSet();
        req.Type = OptionCameraModuleDefines.IPC_CAMERA_TYPE_DELETE_ALL;
        req.Uuid = uuid;
        sendData(req);
    }

    /**
     * Reordering carries both indices in one request: for example, oldIndex 0 and newIndex 3 moves
     * the first stored position to slot 3.
     */
    public void sendDeviceSortPosition(String uuid, int oldIndex, int newIndex) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceSortPosition req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceSortPosition();
        req.Uuid = uuid;
        req.OldIndex = oldIndex;
        req.NewIndex = newIndex;
        sendData(req);
    }

    /**
     * Moving to a stored position raises only SetMoveToPosition, with PositionIndex selecting
     * which stored position to move to.
     */
    public void sendDeviceMoveToIndex(String uuid, int surfaceID, int positionIndex) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove();
        req.Uuid = uuid;
        req.SurfaceId = surfaceID;
        req.SetMoveToPosition = 1;
        req.PositionIndex = positionIndex;
        sendData(req);
    }

    /**
     * value is unboxed, so passing null throws NullPointerException before anything is sent. true
     * raises the tap flag and false raises the hold flag, which pairs with the hold-cancel flag
     * sent by sendDeviceMoveCancel.
     */
    public void sendDeviceMoveToPosition(String uuid, int surfaceID, Boolean value, int x, int y, int z) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove();
        req.Uuid = uuid;
        req.SurfaceId = surfaceID;
        if (value) {
            req.SetMoveByRockerTap = 1;
        } else {
            req.SetMoveByRockerHold = 1;
        }
        req.DirectionX = x;
        req.DirectionY = y;
        req.DirectionZ = z;
        sendData(req);
    }

    /**
     * Only the hold-cancel flag is set, so this request carries no direction values.
     */
    public void sendDeviceMoveCancel(String uuid, int surfaceID) {
        OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove req = new OptionCameraModuleDefines.tagOptionIPCCameraDeviceMove();
        req.Uuid = uuid;
        req.SurfaceId = surfaceID;
        req.SetMoveByRockerHoldCancel = 1;
        sendData(req);
    }

    /**
     * Every device request goes through here. The whole request object is serialized and sent over
     * TCP at high priority, with null as the final argument.
     */
    private void sendData(Protocol.tagRequestType request) {
        Gson gson = new Gson();
        String str = gson.toJson(request);
        m_INetManagement.send(modelId(), str, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
    }

    /**
     * The thumbnail request bypasses sendData and goes out at normal priority instead of high. Its
     * reply is emitted on sigOptionIPCCameraThumbnailResponse and hidden by showReceiveData.
     */
    public void sendRemoteIPCCameraThumbnailGet(String Uuid) {

        OptionCameraModuleDefines.tagOptionIPCCameraThumbnailGet p = new OptionCameraModuleDefines.tagOptionIPCCameraThumbnailGet();
        p.Uuid = Uuid;

        String strData = new Gson().toJson(p);
        m_INetManagement.send(modelId(), strData, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_Normal, null);
    }

}
