/*
 * Bridges the option module to the network layer in both directions. Each outgoing request is
 * built from a typed request object, serialized to JSON with Gson and handed to the inherited
 * m_INetManagement for TCP delivery. Incoming buffers are decoded as UTF-8 JSON, routed on their
 * MethodName field, parsed again into the matching response type and published on that response's
 * Signal. After the typed signals, every routed message also reaches the abstract
 * onReceive(tagRequestType, String) for subclass handling. The send methods other than
 * sendDebugMode use m_INetManagement without a null check, so it has to be set before they run.
 */
package belrenor.nt.module;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import belrenor.liba.CastApplication;
import belrenor.libj.SignalSlot.Signal;
import belrenor.nt.Protocol.tagRequestType;
import belrenor.nt.module.ModuleHelper.Moudle;
import belrenor.nt.module.OptionModuleDefines.*;

import static belrenor.nt.module.OptionModuleDefines.VALUE_YES;

/**
 * Abstract because subclasses must supply the string-level onReceive hook. Each response has its
 * own public Signal field, so UI code can subscribe to just the replies it cares about.
 */
public abstract class OptionModuleManagement extends Moudle implements ModuleHelper.INetCallback {
    /**
     * Each Signal is built with the class of the object it carries, and onReceive emits exactly
     * one parsed instance of that class. For example, sigTimeGetResponse receives a
     * tagOptionTimeGetResponse.
     */
    public Signal sigTimeGetResponse = new Signal(tagOptionTimeGetResponse.class);
    public Signal sigTimeSetResponse = new Signal(tagOptionTimeSetResponse.class);
    public Signal sigDisplayGetResponse = new Signal(tagOptionDisplayGetResponse.class);
    public Signal sigDisplaySetResponse = new Signal(tagOptionDisplaySetResponse.class);
    public Signal sigPersonalGetResponse = new Signal(tagOptionPersonalGetResponse.class);
    public Signal sigPersonalSetResponse = new Signal(tagOptionPersonalSetResponse.class);
    public Signal sigWallpaperGetResponse = new Signal(tagOptionWallpaperDataGetResponse.class);
    public Signal sigMappingGetResponse = new Signal(tagOptionCastPolicyGetResponse.class);
    public Signal sigMappingSetResponse = new Signal(tagOptionCastPolicySetResponse.class);
    public Signal sigRecordingGetResponse = new Signal(OptionModuleDefines.tagOptionRecordGetResponse.class);
    public Signal sigRecordingSetResponse = new Signal(OptionModuleDefines.tagOptionRecordSetResponse.class);
    public Signal sigRelayPolicyGetResponse = new Signal(OptionModuleDefines.tagOptionRelayPolicyGetResponse.class);
    public Signal sigRelayPolicySetResponse = new Signal(OptionModuleDefines.tagOptionRelayPolicySetResponse.class);
    public Signal sigSecurityGetResponse = new Signal(tagOptionAdminGetResponse.class);
    public Signal sigSecuritySetResponse = new Signal(tagOptionAdminSetResponse.class);
    public Signal sigSystemGetResponse = new Signal(tagOptionSystemGetResponse.class);
    public Signal sigSystemSetResponse = new Signal(tagOptionSystemSetResponse.class);
    public Signal sigNetworkGetResponse = new Signal(tagOptionNetworkGetResponse.class);
    public Signal sigNetworkSetResponse = new Signal(tagOptionNetworkSetResponse.class);
    public Signal sigSystemResetFactoryResponse = new Signal(OptionModuleDefines.tagOptionSystemResetFactoryResponse.class);
    public Signal sigSystemCheckUpdateResponse = new Signal(OptionModuleDefines.tagOptionSystemCheckUpdateResponse.class);
    public Signal sigSystemInstallUpdateResponse = new Signal(OptionModuleDefines.tagOptionSystemInstallUpdateResponse.class);
    public Signal sigSystemDownLoadUpdateResponse = new Signal(OptionModuleDefines.tagOptionSystemDownloadUpdateResponse.class);
    public Signal sigSystemDownLoadUpdateStatusGetResponse = new Signal(OptionModuleDefines.tagOptionSystemDownloadUpdateStatusGetResponse.class);


    /**
     * Built with no payload class and emitted with no argument. It fires only from the
     * OptionSystemGetResponse branch, when the parsed status equals 1, and after
     * sigSystemGetResponse has been emitted.
     */
    public Signal sigCastServerNeedUpdate = new Signal();


    /**
     * The superclass call runs first, and then this object registers itself as a callback. Without
     * that registration, neither the ByteBuffer onReceive nor the onNet* hooks below would be
     * called for this module.
     */
    @Override
    public void setNetManagement(ModuleHelper.NetManagement netManagement) {
        super.setNetManagement(netManagement);
        netManagement.addNetCallback(this);
    }


    /**
     * Logs the module id, the routing method name and the whole raw payload for every message that
     * passes the header check. It is public and non-final, so subclasses can override or silence
     * it.
     */
    public void showReceiveData(tagRequestType usInfo, String strData) {
        Log.d("magewell", "OptionModuleManagement modelId " + modelId() + ", MethodName:" + usInfo.MethodName + " receive data:" + strData);
    }

    /**
     * Decodes the buffer, reads only the header to find MethodName, and then re-parses the same
     * string into the specific response type for each matching branch. Messages with no MethodName
     * stop after the header parse, so they reach neither the typed signals nor the subclass hook.
     */
    @Override
    public void onReceive(ByteBuffer buffer, String senderToken) {
        Log.d("magewell", "onReceive ---Setting");
        // rewind only resets the position. array() ignores position and limit and returns the
        // entire backing array, so the decoded string covers the array's full length. array() also
        // throws for buffers without an accessible backing array, so callers must pass a heap
        // buffer.
        buffer.rewind();
        byte[] abBuf = buffer.array();

        String strData = null;
        try {
            strData = new String(abBuf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        Gson gson = new Gson();
        // This first pass reads only the routing header. A message that is not JSON or has no
        // MethodName is dropped before any signal is emitted.
        tagRequestType usInfo;
        try {
            usInfo = gson.fromJson(strData, tagRequestType.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        if (usInfo == null || usInfo.MethodName == null) {
            return;
        }
        // Logging happens before any dispatch, so the full payload is logged even when no branch
        // below matches.
        showReceiveData(usInfo, strData);
        // Every message except thumbnail responses dismisses the progress dialog, including method
        // names this class does not dispatch itself.
        if (!usInfo.MethodName.equalsIgnoreCase("OptionIPCCameraThumbnailResponse")) {
            CastApplication.getInstance().sendMessage(CastApplication.DISMISS_PROGRESS_DIALOG);
        }
        // Each branch compares MethodName case-insensitively against one distinct name, so at most
        // one branch matches a message. For example, "optiontimegetresponse" matches here and
        // emits on sigTimeGetResponse. The comparisons are mostly independent ifs; only the
        // cast-policy-set through relay-policy-set names form an else-if chain.
        if (usInfo.MethodName.equalsIgnoreCase("OptionTimeGetResponse")) {
            // The second parse reads the same JSON text into the full response class. Gson ignores
            // keys the class lacks and leaves absent fields at their Java defaults, so a partial
            // reply still produces an object.
            tagOptionTimeGetResponse otgr = gson.fromJson(strData, tagOptionTimeGetResponse.class);
            sigTimeGetResponse.emit(otgr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionTimeSetResponse")) {
            tagOptionTimeSetResponse otsr = gson.fromJson(strData, tagOptionTimeSetResponse.class);
            sigTimeSetResponse.emit(otsr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionDisplayGetResponse")) {
            tagOptionDisplayGetResponse odgr = gson.fromJson(strData, tagOptionDisplayGetResponse.class);
            sigDisplayGetResponse.emit(odgr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionDisplaySetResponse")) {
            tagOptionDisplaySetResponse odsr = gson.fromJson(strData, tagOptionDisplaySetResponse.class);
            sigDisplaySetResponse.emit(odsr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionPersonalGetResponse")) {
            tagOptionPersonalGetResponse opgr = gson.fromJson(strData, tagOptionPersonalGetResponse.class);
            sigPersonalGetResponse.emit(opgr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionPersonalSetResponse")) {
            tagOptionPersonalSetResponse opsr = gson.fromJson(strData, tagOptionPersonalSetResponse.class);
            sigPersonalSetResponse.emit(opsr);
        }
        // Wallpaper data replies are routed like the others, but the matching request goes out at
        // normal send priority rather than high.
        if (usInfo.MethodName.equalsIgnoreCase("OptionWallpaperDataGetResponse")) {
            tagOptionWallpaperDataGetResponse owdr = gson.fromJson(strData, tagOptionWallpaperDataGetResponse.class);
            sigWallpaperGetResponse.emit(owdr);
        }
        // The cast-policy replies feed the signals named Mapping, just as sendRequestGetMapping
        // sends a cast-policy request.
        if (usInfo.MethodName.equalsIgnoreCase("OptionCastPolicyGetResponse")) {
            tagOptionCastPolicyGetResponse owdr = gson.fromJson(strData, tagOptionCastPolicyGetResponse.class);
            sigMappingGetResponse.emit(owdr);
        }
        // This if starts the only else-if chain in the dispatcher. Since the names are distinct,
        // behaviour is the same as with separate ifs; the chain only skips the remaining
        // comparisons once one has matched.
        if (usInfo.MethodName.equalsIgnoreCase("OptionCastPolicySetResponse")) {
            tagOptionCastPolicySetResponse owdr = gson.fromJson(strData, tagOptionCastPolicySetResponse.class);
            sigMappingSetResponse.emit(owdr);
        } else if (usInfo.MethodName.equalsIgnoreCase("OptionRecordGetResponse")) {
            OptionModuleDefines.tagOptionRecordGetResponse owdr = gson.fromJson(strData, OptionModuleDefines.tagOptionRecordGetResponse.class);
            sigRecordingGetResponse.emit(owdr);
        } else if (usInfo.MethodName.equalsIgnoreCase("OptionRecordSetResponse")) {
            OptionModuleDefines.tagOptionRecordSetResponse owdr = gson.fromJson(strData, OptionModuleDefines.tagOptionRecordSetResponse.class);
            sigRecordingSetResponse.emit(owdr);
        } else if (usInfo.MethodName.equalsIgnoreCase("OptionRelayPolicyGetResponse")) {
            OptionModuleDefines.tagOptionRelayPolicyGetResponse data = gson.fromJson(strData, OptionModuleDefines.tagOptionRelayPolicyGetResponse.class);
            sigRelayPolicyGetResponse.emit(data);
        } else if (usInfo.MethodName.equalsIgnoreCase("OptionRelayPolicySetResponse")) {
            OptionModuleDefines.tagOptionRelayPolicySetResponse data = gson.fromJson(strData, OptionModuleDefines.tagOptionRelayPolicySetResponse.class);
            sigRelayPolicySetResponse.emit(data);
        }
        // The Admin replies are published on the Security signals, matching sendRequestGetSecurity
        // and sendRequestSetSecurity, which send admin requests.
        if (usInfo.MethodName.equalsIgnoreCase("OptionAdminGetResponse")) {
            tagOptionAdminGetResponse owdr = gson.fromJson(strData, tagOptionAdminGetResponse.class);
            sigSecurityGetResponse.emit(owdr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionAdminSetResponse")) {
            tagOptionAdminSetResponse owdr = gson.fromJson(strData, tagOptionAdminSetResponse.class);
            sigSecuritySetResponse.emit(owdr);
        }
        // This is the only branch that emits two signals: the typed system response first, then
        // possibly sigCastServerNeedUpdate.
        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemGetResponse")) {
            tagOptionSystemGetResponse owdr = gson.fromJson(strData, tagOptionSystemGetResponse.class);
            sigSystemGetResponse.emit(owdr);

            // A status of exactly 1 triggers the update notification, and any other value emits
            // nothing extra. The check reads the object parsed on the line above, which is
            // non-null here because the header parse of the same string already succeeded.
            if(owdr.status==1)
            {
                sigCastServerNeedUpdate.emit();
            }

        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemSetResponse")) {
            tagOptionSystemSetResponse owdr = gson.fromJson(strData, tagOptionSystemSetResponse.class);
            sigSystemSetResponse.emit(owdr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionNetworkGetResponse")) {
            tagOptionNetworkGetResponse owdr = gson.fromJson(strData, tagOptionNetworkGetResponse.class);
            sigNetworkGetResponse.emit(owdr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionNetworkSetResponse")) {
            tagOptionNetworkSetResponse owdr = gson.fromJson(strData, tagOptionNetworkSetResponse.class);
            sigNetworkSetResponse.emit(owdr);
        }
        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemResetFactoryResponse")) {
            tagOptionSystemResetFactoryResponse osfr = gson.fromJson(strData, tagOptionSystemResetFactoryResponse.class);
            sigSystemResetFactoryResponse.emit(osfr);
        }

        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemCheckUpdateResponse")) {
            tagOptionSystemCheckUpdateResponse osfr = gson.fromJson(strData, tagOptionSystemCheckUpdateResponse.class);
            sigSystemCheckUpdateResponse.emit(osfr);
        }

        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemInstallUpdateResponse")) {
            tagOptionSystemInstallUpdateResponse osiu = gson.fromJson(strData, tagOptionSystemInstallUpdateResponse.class);
            sigSystemInstallUpdateResponse.emit(osiu);
        }

        // The download-update reply and the download-status reply are separate method names with
        // separate signals. Polling via sendSystemGetDownloadStatus is answered on the status
        // signal, not on this one.
        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemDownloadUpdateResponse")) {
            Log.v("ccc", "com in");
            tagOptionSystemDownloadUpdateResponse osdur = gson.fromJson(strData, tagOptionSystemDownloadUpdateResponse.class);
            sigSystemDownLoadUpdateResponse.emit(osdur);
        }

        if (usInfo.MethodName.equalsIgnoreCase("OptionSystemDownloadUpdateStatusGetResponse")) {
            tagOptionSystemDownloadUpdateStatusGetResponse osdur = gson.fromJson(strData, tagOptionSystemDownloadUpdateStatusGetResponse.class);
            sigSystemDownLoadUpdateStatusGetResponse.emit(osdur);
        }
        // Runs for every message that had a MethodName, whether or not a typed branch matched. It
        // runs after all typed signals for that message, so subclasses see unrouted method names
        // here.
        onReceive(usInfo, strData);
    }

    /**
     * Receives the parsed header and the raw JSON string, so implementations can parse the payload
     * into any type themselves.
     */
    public abstract void onReceive(tagRequestType usInfo, String strData);

    @Override
    public int modelId() {
        return ModuleHelper.Model_Option;
    }

    /**
     * A null toToken becomes a null token array rather than an empty one; otherwise the array
     * holds exactly that one token. The helper methods below always pass null tokens, so this is
     * the only method here that can address a single peer.
     */
    public void send(String data, String toToken) {
        String[] arrTokens = null;
        if (toToken != null)
            arrTokens = new String[]{toToken};
        m_INetManagement.send(modelId(), data, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, arrTokens);
    }

    /**
     * The three connection callbacks are empty here; subclasses that need connection state must
     * override them.
     */
    @Override
    public void onNetStartSucceed() {

    }

    @Override
    public void onNetStartFailed() {

    }

    @Override
    public void onNetDisconnect() {
    }


    /**
     * Sets every time-related Get flag to VALUE_YES, so one request asks for the whole time
     * configuration. The reply arrives later on sigTimeGetResponse, not as a return value.
     */
    public void sendRequestGetTime() {

        OptionModuleDefines.tagOptionTimeGet request = new OptionModuleDefines.tagOptionTimeGet();

        request.GetAutoDateTime = VALUE_YES;
        request.GetDate = VALUE_YES;
        request.GetTime = VALUE_YES;
        request.GetUse24Hour = VALUE_YES;
        request.GetAutoZone = VALUE_YES;
        request.GetZoneList = VALUE_YES;
        request.GetZoneSelect = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
        Log.d("magewell", " sendRequestGetTime all");
    }

    /**
     * Sends a caller-built request unchanged, so only the flags the caller set are requested.
     * Flags left at their default are serialized as-is or omitted, depending on Gson's handling of
     * their values.
     */
    public void sendRequestGetTime(OptionModuleDefines.tagOptionTimeGet request) {

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
        Log.d("magewell", " sendRequestGetTime p");
    }

    /**
     * Set requests are serialized exactly as the caller filled them; this class adds no flags or
     * validation.
     */
    public void sendRequestSetTime(OptionModuleDefines.tagOptionTimeSet request) {

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
    }

    /**
     * Requests both the lists of available power-save and resolution values and the current
     * selection of each, so a settings screen can show choices and the chosen one from one reply.
     */
    public void sendRequestGetDisplay() {

        OptionModuleDefines.tagOptionDisplayGet request = new OptionModuleDefines.tagOptionDisplayGet();

        request.GetPowerSaveList = VALUE_YES;
        request.GetPowerSaveSelect = VALUE_YES;
        request.GetResolutionList = VALUE_YES;
        request.GetResolutionSelect = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }


    public void sendRequestSetDisplay(OptionModuleDefines.tagOptionDisplaySet request) {


        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Asks for language, name and wallpaper data in one request; the narrower personal getters
     * below each set a subset of these same flags.
     */
    public void sendRequestGetPersonalAll() {

        OptionModuleDefines.tagOptionPersonalGet request = new OptionModuleDefines.tagOptionPersonalGet();

        request.GetLanguageList = VALUE_YES;
        request.GetLanguageSelect = VALUE_YES;
        request.GetName = VALUE_YES;
        request.GetWallpaperIdSelect = VALUE_YES;
        request.GetWallpaperIdList = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Only GetName is set, so the personal reply is expected to carry just the name.
     */
    public void sendRequestGetPersonalName() {

        OptionModuleDefines.tagOptionPersonalGet request = new OptionModuleDefines.tagOptionPersonalGet();

        request.GetName = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }


    public void sendRequestGetLanguageSelect() {

        OptionModuleDefines.tagOptionPersonalGet request = new OptionModuleDefines.tagOptionPersonalGet();

        request.GetLanguageSelect = VALUE_YES;


        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Requests the wallpaper id list together with the selected id. Thumbnails or data for those
     * ids need a separate sendRequestGetWallpaperData call.
     */
    public void sendRequestGetWallpaperSelected() {

        OptionModuleDefines.tagOptionPersonalGet request = new OptionModuleDefines.tagOptionPersonalGet();

        request.GetWallpaperIdSelect = VALUE_YES;
        request.GetWallpaperIdList = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }


    public void sendRequestSetPersonal(OptionModuleDefines.tagOptionPersonalSet request) {


        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }


    /**
     * The list is assigned by reference into the request and serialized immediately, so later
     * changes to it do not affect what was sent. This is the only helper here that uses
     * SendLevel_Normal instead of High.
     */
    public void sendRequestGetWallpaperData(ArrayList<String> list) {


        OptionModuleDefines.tagOptionWallpaperDataGet owdg = new OptionModuleDefines.tagOptionWallpaperDataGet();

        owdg.WallpaperIdList = list;

        String strGson = new Gson().toJson(owdg);

        m_INetManagement.send(modelId(),
                strGson,
                ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_Normal, null);
    }


    /**
     * Builds a cast-policy request asking for the fixed password and the security policy; the
     * reply arrives on sigMappingGetResponse.
     */
    public void sendRequestGetMapping() {


        OptionModuleDefines.tagOptionCastPolicyGet request = new OptionModuleDefines.tagOptionCastPolicyGet();

        request.GetFixedPassword = VALUE_YES;
        request.GetSecurityPolicy = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestSetMapping(OptionModuleDefines.tagOptionCastPolicySet request) {


        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Asks for the recording resolution choices and the current selection; replies go to
     * sigRecordingGetResponse.
     */
    public void sendRequestGetRecording() {


        OptionModuleDefines.tagOptionRecordGet request = new OptionModuleDefines.tagOptionRecordGet();

        request.GetResolutionList = VALUE_YES;
        request.GetResolutionSelect = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestSetRecording(OptionModuleDefines.tagOptionRecordSet request) {


        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Builds an admin request whose reply is emitted on sigSecurityGetResponse.
     */
    public void sendRequestGetSecurity() {
        OptionModuleDefines.tagOptionAdminGet request = new OptionModuleDefines.tagOptionAdminGet();

        request.GetAdminPassword = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestSetSecurity(OptionModuleDefines.tagOptionAdminSet request) {
        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Gson skips null fields by default, so assigning a non-null string makes the
     * UpdateNoteLanguageCode key appear in the JSON. A system reply with status 1 also fires
     * sigCastServerNeedUpdate.
     */
    public void sendRequestGetSystem() {
        OptionModuleDefines.tagOptionSystemGet request = new OptionModuleDefines.tagOptionSystemGet();

        request.UpdateNoteLanguageCode = "";

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestSetSystem(OptionModuleDefines.tagOptionSystemSet request) {
        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Requests only the Ethernet configuration, a narrower form of sendRequestGetNetwork.
     */
    public void sendRequestGetNetworkEthConfig() {
        tagOptionNetworkGet request = new tagOptionNetworkGet();
        request.GetEthernetConfig = VALUE_YES;

        String strGson = new Gson().toJson(request);
        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
    }

    /**
     * Sets all four network Get flags, covering Ethernet, Wi-Fi list, working mode and AP
     * configuration in one reply on sigNetworkGetResponse.
     */
    public void sendRequestGetNetwork() {

        tagOptionNetworkGet request = new tagOptionNetworkGet();

        request.GetEthernetConfig = VALUE_YES;
        request.GetWifiList = VALUE_YES;
        request.GetWorkingMode = VALUE_YES;
        request.GetAPConfig = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestGetNetworkWifiList() {
        tagOptionNetworkGet request = new tagOptionNetworkGet();
        request.GetWifiList = VALUE_YES;

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
    }

    public void sendRequestSetNetwork(tagOptionNetworkSet request) {

        String strGson = new Gson().toJson(request);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Sends the reset request with every field at its default, since nothing is set before
     * serialization. The reply is routed to sigSystemResetFactoryResponse.
     */
    public void sendSystemResetFactory() {

        OptionModuleDefines.tagOptionSystemResetFactory tag = new OptionModuleDefines.tagOptionSystemResetFactory();

        String strGson = new Gson().toJson(tag);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * The boolean is copied straight into the request. No response type for shutdown is dispatched
     * by onReceive, so any reply reaches only the subclass hook.
     */
    public void sendSystemShutdown(boolean isReboot) {

        OptionModuleDefines.tagOptionSystemShutdown tag = new OptionModuleDefines.tagOptionSystemShutdown();
        tag.isReboot = isReboot;

        String strGson = new Gson().toJson(tag);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);

    }

    /**
     * The caller builds the whole check-update request; the result arrives on
     * sigSystemCheckUpdateResponse.
     */
    public void sendSystemCheckUpdate(OptionModuleDefines.tagOptionSystemCheckUpdate update) {
        String strGson = new Gson().toJson(update);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);

    }

    /**
     * The version string is sent exactly as given. The reply is routed to
     * sigSystemInstallUpdateResponse.
     */
    public void sendSystemInstallUpdate(String UpdateVersion) {


        OptionModuleDefines.tagOptionSystemInstallUpdate tag = new OptionModuleDefines.tagOptionSystemInstallUpdate();
        tag.UpdateVersion = UpdateVersion;

        String strGson = new Gson().toJson(tag);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Sends an empty status query; each reply is emitted on
     * sigSystemDownLoadUpdateStatusGetResponse, so repeated calls can poll progress.
     */
    public void sendSystemGetDownloadStatus() {


        OptionModuleDefines.tagOptionSystemDownloadUpdateStatusGet tag = new OptionModuleDefines.tagOptionSystemDownloadUpdateStatusGet();

        String strGson = new Gson().toJson(tag);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    /**
     * Starts a download of the named version; the acknowledgement comes on
     * sigSystemDownLoadUpdateResponse, separate from status polling.
     */
    public void sendSystemDownloadUpdate(String UpdateVersion) {


        OptionModuleDefines.tagOptionSystemDownloadUpdate tag = new OptionModuleDefines.tagOptionSystemDownloadUpdate();

        tag.UpdateVersion = UpdateVersion;

        String strGson = new Gson().toJson(tag);

        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);


    }

    public void sendRequestGetRelayPolicy() {

        OptionModuleDefines.tagOptionRelayPolicyGet tag = new OptionModuleDefines.tagOptionRelayPolicyGet();
        tag.GetRelayPolicy = OptionModuleDefines.VALUE_YES;

        String strGson = new Gson().toJson(tag);
        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);

    }

    /**
     * Sets both the SetRelayPolicy flag and the value. The int is passed through unchecked, so its
     * range is up to the receiver.
     */
    public void sendRequestSetRelayPolicy(int nRelayPolicy) {
        OptionModuleDefines.tagOptionRelayPolicySet tag = new OptionModuleDefines.tagOptionRelayPolicySet();
        tag.SetRelayPolicy = OptionModuleDefines.VALUE_YES;
        tag.RelayPolicy = nRelayPolicy;

        String strGson = new Gson().toJson(tag);
        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
                ModuleHelper.SendLevel_High, null);
    }

    /**
     * Delegates with a null value, so the value field is left at its default.
     */
    public boolean sendDebugMode(String type) {
        return sendDebugMode(type, null);
    }

    /**
     * Returns false only when no net management is set. True means the message was handed to send,
     * not that it was delivered or accepted. A null value leaves tag.value untouched, so only a
     * non-null value replaces the request's default.
     */
    public boolean sendDebugMode(String type, String value) {
        boolean ok = false;

        if (m_INetManagement == null) {
            return ok;
        }

        OptionModuleDefines.tagOptionDebugMode tag = new OptionModuleDefines.tagOptionDebugMode();
        tag.type = type;
        if (value != null) {
            tag.value = value;
        }

        String strGson = new Gson().toJson(tag);
        m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
        return true;
    }

}
