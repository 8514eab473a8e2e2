/*
 * Receives JSON messages for the remote model, turns each into a typed object and re-emits it on a
 * matching signal, and builds and sends the outgoing remote requests as JSON. Inbound data arrives
 * through onReceive once setNetManagement has registered this object as a network callback.
 * onReceive reads only MethodName first, then parses the same text again into the class that name
 * selects. Every outbound method fills a request object, serializes it with Gson and sends it over
 * TCP at high priority, tagged with modelId() so the network layer can route it. Replies to these
 * requests come back through onReceive and its signals.
 */
package belrenor.nt.module;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import belrenor.libj.SignalSlot;
import belrenor.nt.Protocol;

public class RemoteModuleManagement extends ModuleHelper.Moudle implements ModuleHelper.INetCallback{
	
	public RemoteModuleManagement()
	{
		super();
	}
	
	/**
	 * Each signal is built with the payload class it carries, and onReceive emits exactly one
	 * object of that class on it. Listeners connected here receive both replies to requests sent
	 * from this class and messages the peer sends unprompted.
	 */
	public SignalSlot.Signal sigMappingThumbnail = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSurfaceThumbnail.class);
	public SignalSlot.Signal sigMappingStatusSync = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteStatusSyncResponse.class);
	public SignalSlot.Signal sigMappingStatusUpdate = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSurfaceUpdate.class);
	public SignalSlot.Signal sigMappingSwitchScreenMode = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSwitchScreenMode.class);
	public SignalSlot.Signal sigMappingSwitchModeResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSwitchScreenModeResponse.class);
	public SignalSlot.Signal sigSwitchPiPResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSwitchPiPResponse.class);
	public SignalSlot.Signal sigSwitchPiP = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSwitchPiP.class);
	public SignalSlot.Signal sigSnapshotResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteSnapshotResponse.class);
	public SignalSlot.Signal sigRecordResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRecordResponse.class);
	public SignalSlot.Signal sigRecordNotify = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRecordNotify.class);
	public SignalSlot.Signal sigVolumeControlSetResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteVolumeControlSetResponse.class);
	public SignalSlot.Signal sigVolumeControlGetResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteVolumeControlGetResponse.class);
	
	// 信号互联中继
	public SignalSlot.Signal sigRelayListResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayListResponse.class);
	public SignalSlot.Signal sigRelaySwitchResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelaySelectResponse.class);
	public SignalSlot.Signal sigRelayNotify = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayNotify.class);
	public SignalSlot.Signal sigRelayStatusNotify = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify.class);
	public SignalSlot.Signal sigRelayErrorNotify = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayErrorNotify.class);
	public SignalSlot.Signal sigRelayPermitResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse.class);
	public SignalSlot.Signal sigRelayStopResponse = new SignalSlot.Signal(RemoteModuleDefines.tagRemoteRelayReceiveStopResponse.class);
	
	private int mSyncStatus;

	/**
	 * Registration happens only here, so a module that never gets a NetManagement never has
	 * onReceive called.
	 */
	@Override
	public void setNetManagement(ModuleHelper.NetManagement netManagement) {
		// The base class handles the attachment first, and only after that does this module add
		// itself as a callback.
		super.setNetManagement(netManagement);
		netManagement.addNetCallback(this);
	}

	/**
	 * Handles one inbound message. Messages that are not valid JSON, or whose MethodName is
	 * missing or not listed below, are dropped without any signal.
	 */
	@Override
	public void onReceive(ByteBuffer buffer, String senderToken) {
		
		Log.d("magewell", "onReceive --- Remote");
		
		((Buffer) buffer).rewind();		
		try {
			// 将接收的的byte数组——>string
			String strData = new String(buffer.array(), "UTF-8"); 

			// 将接收的String数据解析
			Gson gson = new Gson();
			// The first parse uses the shared base type only to read MethodName, and Gson ignores
			// the other fields. The full parse happens later in the branch selected by that name.
			Protocol.tagRequestType dataType = gson.fromJson(strData, Protocol.tagRequestType.class);
			// A null result covers empty input, because Gson returns null for an empty document. A
			// missing MethodName stops the message here before any branch runs.
			if (dataType == null || dataType.MethodName == null) {
				return;
			}
			// Thumbnail messages are logged by name only, while every other message is logged with
			// its full payload text.
			if(dataType.MethodName.equalsIgnoreCase("RemoteSurfaceThumbnail"))
			{
				Log.d("magewell", "onReceive --- Remote" + " modeID:"+ modelId() + " " +dataType.MethodName);
				
			}
			else
			{
				Log.d("magewell", "onReceive --- Remote:" + dataType.MethodName + " modeID:"+ modelId() +" strData:"+ strData);
			}
					
			// Names are matched ignoring case, so "remotestatussyncresponse" takes this branch
			// too. The order of the branches does not matter because every name appears only once.
			if(dataType.MethodName.equalsIgnoreCase("RemoteStatusSyncResponse")){
				RemoteModuleDefines.tagRemoteStatusSyncResponse response = gson.fromJson(strData, RemoteModuleDefines.tagRemoteStatusSyncResponse.class);
				sigMappingStatusSync.emit(response);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSwitchScreenModeResponse"))
			{
				RemoteModuleDefines.tagRemoteSwitchScreenModeResponse response = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSwitchScreenModeResponse.class);
				sigMappingSwitchModeResponse.emit(response);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSwitchPiPResponse"))
			{
				RemoteModuleDefines.tagRemoteSwitchPiPResponse response = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSwitchPiPResponse.class);
				sigSwitchPiPResponse.emit(response);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSwitchPiP"))
			{
				RemoteModuleDefines.tagRemoteSwitchPiP response = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSwitchPiP.class);
				sigSwitchPiP.emit(response);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSnapshotResponse"))
			{
				RemoteModuleDefines.tagRemoteSnapshotResponse response = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSnapshotResponse.class);
				sigSnapshotResponse.emit(response);
			}
			// 处理信号的变化更新
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSurfaceUpdate"))
			{
				RemoteModuleDefines.tagRemoteSurfaceUpdate surfaceUpdate = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSurfaceUpdate.class);
				sigMappingStatusUpdate.emit(surfaceUpdate);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSurfaceThumbnail"))
			{
				RemoteModuleDefines.tagRemoteSurfaceThumbnail surfaceThumbnail = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSurfaceThumbnail.class);
				sigMappingThumbnail.emit(surfaceThumbnail);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteSwitchScreenMode"))
			{
				RemoteModuleDefines.tagRemoteSwitchScreenMode switchScreen = gson.fromJson(strData, RemoteModuleDefines.tagRemoteSwitchScreenMode.class);
				sigMappingSwitchScreenMode.emit(switchScreen);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRecordResponse"))
			{
				RemoteModuleDefines.tagRemoteRecordResponse recordResponse = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRecordResponse.class);
				sigRecordResponse.emit(recordResponse);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRecordNotify"))
			{
				RemoteModuleDefines.tagRemoteRecordNotify recordNotify = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRecordNotify.class);
				sigRecordNotify.emit(recordNotify);
 			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteVolumeControlSetResponse"))
			{
				RemoteModuleDefines.tagRemoteVolumeControlSetResponse trvc = gson.fromJson(strData, RemoteModuleDefines.tagRemoteVolumeControlSetResponse.class);
				sigVolumeControlSetResponse.emit(trvc);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteVolumeControlGetResponse"))
			{
				// This name is logged a second time together with its payload, on top of the
				// general log above.
				Log.d("magewell", "RemoteModuleManagement" + " modelId " + modelId() + ", receive data:" + strData);
				RemoteModuleDefines.tagRemoteVolumeControlGetResponse trvc = gson.fromJson(strData, RemoteModuleDefines.tagRemoteVolumeControlGetResponse.class);
				sigVolumeControlGetResponse.emit(trvc);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayListResponse"))
			{
				RemoteModuleDefines.tagRemoteRelayListResponse data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayListResponse.class);
				sigRelayListResponse.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelaySelectResponse"))
			{
				RemoteModuleDefines.tagRemoteRelaySelectResponse data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelaySelectResponse.class);
				sigRelaySwitchResponse.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayNotify"))
			{
				RemoteModuleDefines.tagRemoteRelayNotify data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayNotify.class);
				sigRelayNotify.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayReceiveStatusNotify"))
			{
				RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayReceiveStatusNotify.class);
				sigRelayStatusNotify.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayErrorNotify"))
			{
				RemoteModuleDefines.tagRemoteRelayErrorNotify data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayErrorNotify.class);
				sigRelayErrorNotify.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayReceivePermitReplyResponse"))
			{
				RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayReceivePermitReplyResponse.class);
				sigRelayPermitResponse.emit(data);
			}
			else if(dataType.MethodName.equalsIgnoreCase("RemoteRelayReceiveStopResponse"))
			{
				RemoteModuleDefines.tagRemoteRelayReceiveStopResponse data = gson.fromJson(strData, RemoteModuleDefines.tagRemoteRelayReceiveStopResponse.class);
				sigRelayStopResponse.emit(data);
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The send methods use this ID to address outgoing messages, and the log lines above use it as
	 * well.
	 */
	@Override
	public int modelId() {
		return ModuleHelper.Model_Remote;
	}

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
	 * Asks the peer for its full current state once login succeeds. The answer arrives as
	 * RemoteStatusSyncResponse and is emitted on sigMappingStatusSync.
	 */
	public void onLoginSuccess() {
		// 请求同步
		RemoteModuleDefines.tagRemoteStatusSync statusSync = new RemoteModuleDefines.tagRemoteStatusSync();
		statusSync.MethodName = "RemoteStatusSync";
		
		Gson gson = new Gson();
		String strGson = gson.toJson(statusSync);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}

	/**
	 * Only Mode and the ID list are placed in the message, so SubMode does not reach the peer. The
	 * list reference is stored as it is, so it is serialized at the moment this call runs.
	 */
	public void sendSwitchScreen(int Mode, int SubMode, ArrayList<Integer> SelectIds) {
		// 请求切换屏幕模式
		RemoteModuleDefines.tagRemoteSwitchScreenMode ssm = new RemoteModuleDefines.tagRemoteSwitchScreenMode();
		ssm.MethodName = "RemoteSwitchScreenMode";
		ssm.Mode = Mode;
		ssm.SwitchIdList = SelectIds;

		Gson gson = new Gson();
		String strGson = gson.toJson(ssm);

		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}

	/**
	 * A non-null item is wrapped in a new list of one element. A null item leaves PiPList unset by
	 * this method, so the message built here matches the one from sendDisconnectPIP.
	 */
	public void sendSwitchPIP(Protocol.tagPiPItem item) {
		RemoteModuleDefines.tagRemoteSwitchPiP pip = new RemoteModuleDefines.tagRemoteSwitchPiP();
		pip.MethodName = "RemoteSwitchPiP";
		if (item != null) {
			pip.PiPList = new ArrayList<Protocol.tagPiPItem>();
			pip.PiPList.add(item);
		}

		Gson gson = new Gson();
		String strGson = gson.toJson(pip);

		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}

	/**
	 * Sends RemoteSwitchPiP with no PiPList assigned, and that empty item list is what separates
	 * it from a normal PiP switch.
	 */
	public void sendDisconnectPIP() {
		RemoteModuleDefines.tagRemoteSwitchPiP pip = new RemoteModuleDefines.tagRemoteSwitchPiP();
		pip.MethodName = "RemoteSwitchPiP";

		Gson gson = new Gson();
		String strGson = gson.toJson(pip);

		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	public void sendSnapshot()
	{
		RemoteModuleDefines.tagRemoteSnapshot s = new RemoteModuleDefines.tagRemoteSnapshot();
		s.MethodName = "RemoteSnapshot";
		
		Gson gson = new Gson();
		String strGson = gson.toJson(s);
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);		
	}	
	
	/**
	 * This method requests a full frame from sender.
	 */
	public void sendRequestFullFrame()
	{
		RemoteModuleDefines.tagRemoteFullFrame request = new RemoteModuleDefines.tagRemoteFullFrame();
		request.MethodName = "RemoteFullFrame";
		Gson gson = new Gson();
		String strGson = gson.toJson(request);
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
    /*****************************
     * 发送录制请求
     * 
     * @param bStart
     *            开始(true)/停止(false)
     *****************************/
    public void sendRequestRecord(boolean bStart) {
    	RemoteModuleDefines.tagRemoteRecord request = new RemoteModuleDefines.tagRemoteRecord();
		request.MethodName = "RemoteRecord";
		request.StartOrStop = (bStart?1:0);
		Gson gson = new Gson();
		String strGson = gson.toJson(request);
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp,
				ModuleHelper.SendLevel_High, null);
    }
    
    /**
     * This method send a screen transform to sender.
     * @param info screen transform info
     */
	public void sendRemoteScreenTransform(RemoteModuleDefines.tagRemoteScreenTransform info)
	{
		Gson gson = new Gson();
		String strGson = gson.toJson(info);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
    /**
     * This method send a pointer control motion event to sender.
     * @param event @see tagRemoteScreenMotionEvent
     */
	public void sendRemoteScreenMotionEvent(RemoteModuleDefines.tagRemoteScreenMotionEvent event)
	{
		Gson gson = new Gson();
		String strGson = gson.toJson(event);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	/**
	 * This method send a volume control set request to sender.
	 * @param trvc
	 */
	public void sendRemoteVolumeControlSet(RemoteModuleDefines.tagRemoteVolumeControlSet trvc)
	{
		Gson gson = new Gson();
		String strGson = gson.toJson(trvc);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	/**
	 * The reply to this request arrives as RemoteVolumeControlGetResponse and is emitted on
	 * sigVolumeControlGetResponse.
	 */
	public void sendRemoteVolumeControlGet()
	{
		RemoteModuleDefines.tagRemoteVolumeControlGet trvc = new RemoteModuleDefines.tagRemoteVolumeControlGet();
		trvc.MethodName = "RemoteVolumeControlGet";
		
		Gson gson = new Gson();
		String strGson = gson.toJson(trvc);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	public void sendRemoteStandby()
	{
		RemoteModuleDefines.tagRemoteStandby trvc = new RemoteModuleDefines.tagRemoteStandby();
		trvc.MethodName = "RemoteStandby";

		Gson gson = new Gson();
		String strGson = gson.toJson(trvc);

		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	public void sendRemoteRelayListRequest()
	{
		RemoteModuleDefines.tagRemoteRelayListRequest req = new RemoteModuleDefines.tagRemoteRelayListRequest();
		req.MethodName = "RemoteRelayListRequest";
		
		Gson gson = new Gson();
		String strGson = gson.toJson(req);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	/**
	 * Only each item's Mac is sent, in list order. For example, items with Macs A and B give
	 * MacList [A, B]. A null or empty list gives an empty MacList, never a null one.
	 */
	public void sendRemoteRelaySelectRequest(ArrayList<RemoteModuleDefines.tagRelayItem> SwitchList)
	{
		RemoteModuleDefines.tagRemoteRelaySelectRequest req = new RemoteModuleDefines.tagRemoteRelaySelectRequest();
		req.MethodName = "RemoteRelaySelectRequest";
		ArrayList<String> macList = new ArrayList<String>();
		if (SwitchList != null && !SwitchList.isEmpty())
		{
			for (RemoteModuleDefines.tagRelayItem item : SwitchList)
			{
				macList.add(item.Mac);
			}
		}
		req.MacList = macList;
		
		Gson gson = new Gson();
		String strGson = gson.toJson(req);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	/**
	 * This method send a request for permit relay stream.
	 * @param bPermit
	 */
	public void sendRmoteRelayPermitRequest(boolean bPermit)
	{
		RemoteModuleDefines.tagRemoteRelayReceivePermitReplyRequest req = new RemoteModuleDefines.tagRemoteRelayReceivePermitReplyRequest();
		req.MethodName = "RemoteRelayReceivePermitReplyRequest";
		req.Reply = (bPermit?1:0);
		
		Gson gson = new Gson();
		String strGson = gson.toJson(req);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
	
	/**
	 * The response to this stop request is emitted on sigRelayStopResponse.
	 */
	public void sendRmoteRelayStopRequest()
	{
		RemoteModuleDefines.tagRemoteRelayReceiveStopRequest req = new RemoteModuleDefines.tagRemoteRelayReceiveStopRequest();
		req.MethodName = "RemoteRelayReceiveStopRequest";
		
		Gson gson = new Gson();
		String strGson = gson.toJson(req);
		
		m_INetManagement.send(modelId(), strGson, ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_High, null);
	}
}
