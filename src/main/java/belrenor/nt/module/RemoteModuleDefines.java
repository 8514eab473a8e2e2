/*
 * Holds the vocabulary of a remote-control message set: method-name strings, integer result, type
 * and status codes, text tables for some result codes, and one data class per request, response or
 * notification, each extending Protocol.tagRequestType. The classes hold no logic beyond a few
 * toString overrides; their public fields carry each message's values. A request class is filled
 * in and its MethodName chosen from the METHOD_REMOTE_* strings. The relay classes set MethodName
 * themselves. A reply's integer Result is read against the matching RESULT_* codes and, for four
 * families, can be turned into text by indexing a *_DESCRIBE array.
 */
package belrenor.nt.module;

import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.nt.Protocol;

/*
 * 遥控模块
 */
public final class RemoteModuleDefines
{
    /**
     * Returns its argument unchanged, so a screen count maps straight onto the
     * REMOTE_SWITCH_SCREEN_MODE_* value of the same number: 3 screens gives mode 3. There is no
     * range check, so 0, negative or counts above 4 pass through as they are.
     */
    public final static int ScreenCount2Mode(int nScreenCount)
    {
        return nScreenCount;
    }
  /*
   * 遥控请求方法
   */
    public static final String
    METHOD_REMOTE_FULLFRAME = "RemoteFullFrame",
    METHOD_REMOTE_SCREEN_TRANSFORM = "RemoteScreenTransform",
    METHOD_REMOTE_STATUS_SYNC = "RemoteStatusSync",
    METHOD_REMOTE_SWITCH_SCREEN_MODE = "RemoteSwitchScreenMode",
    METHOD_REMOTE_SWITCH_PIP = "RemoteSwitchPiP",
    METHOD_REMOTE_SNAPSHOT = "RemoteSnapshot",
    METHOD_REMOTE_RECORD = "RemoteRecord",
    METHOD_REMOTE_SURFACE_UPDATE = "RemoteSurfaceUpdate",
    METHOD_REMOTE_SURFACE_THUMBNAIL = "RemoteSurfaceThumbnail",
    METHOD_REMOTE_RELAY_LIST_REQUEST = "RemoteRelayListRequest",
    METHOD_REMOTE_RELAY_SELECT_REQUEST = "RemoteRelaySelectRequest",
    METHOD_REMOTE_RELAY_RECEIVE_PERMIT_REPLY_REQUEST = "RemoteRelayReceivePermitReplyRequest",
    METHOD_REMOTE_RELAY_RECEIVE_STOP_REQUEST = "RemoteRelayReceiveStopRequest",
    METHOD_REMOTE_VOLUME_CONTROL_GET = "RemoteVolumeControlGet",
    METHOD_REMOTE_VOLUME_CONTROL_SET = "RemoteVolumeControlSet",
    METHOD_REMOTE_SCREEN_MOTION_EVENT = "RemoteScreenMotionEvent",
    METHOD_REMOTE_STANDBY = "RemoteStandby";

    /*
     * 遥控响应及通知方法
     */
    public static final String
    METHOD_REMOTE_STATUS_SYNC_RESPONSE = "RemoteStatusSyncResponse",
    METHOD_REMOTE_SWITCH_SCREEN_MODE_RESPONSE = "RemoteSwitchScreenModeResponse",
    METHOD_REMOTE_SWITCH_PIP_RESPONSE = "RemoteSwitchPiPResponse",
    METHOD_REMOTE_SNAPSHOT_RESPONSE = "RemoteSnapshotResponse",
    METHOD_REMOTE_RECORD_RESPONSE = "RemoteRecordResponse",
    METHOD_REMOTE_RECORD_NOTIFY = "RemoteRecordNotify",
    METHOD_REMOTE_RELAY_LIST_RESPONSE = "RemoteRelayListResponse",
    METHOD_REMOTE_RELAY_NOTIFY = "RemoteRelayNotify",
    METHOD_REMOTE_RELAY_RECEIVE_PERMIT_REPLY_RESPONSE = "RemoteRelayReceivePermitReplyResponse",
    METHOD_REMOTE_RELAY_SELECT_RESPONSE = "RemoteRelaySelectResponse",
    METHOD_REMOTE_RELAY_RECEIVE_STOP_RESPONSE = "RemoteRelayReceiveStopResponse",
    METHOD_REMOTE_RELAY_RECEIVE_STATUS_NOTIFY = "RemoteRelayReceiveStatusNotify",
    METHOD_REMOTE_RELAY_ERROR_NOTIFY = "RemoteRelayErrorNotify",
    METHOD_REMOTE_VOLUME_CONTROL_GET_RESPONSE = "RemoteVolumeControlGetResponse",
    METHOD_REMOTE_VOLUME_CONTROL_SET_RESPONSE = "RemoteVolumeControlSetResponse";
    
    
    /*
     * 枚举定义
     */
    public final static int 
    RESULT_SWITCH_SCREEN_SUCCUCE = 0,
    RESULT_SWITCH_SCREEN_MODE_UNSUPPORT = 1,
    RESULT_SWITCH_SCREEN_RELAY_RECEIVING = 2,
    RESULT_SWITCH_PIP_SUCCUCE = 0,
    RESULT_SWITCH_PIP_ERROR = 1,
    
    RESULT_SNAPSHOT_SUCCUCE = 0,
    RESULT_SNAPSHOT_ERROR = 1,
    
    RESULT_RECORD_SUCCUCE = 0,
    RESULT_RECORD_ERROR_STORAGE_NOT_EXIST = 1,
    RESULT_RECORD_ERROR_STORAGE_NOT_WRITE = 2,
    RESULT_RECORD_ERROR_STORAGE_SPACE_FULL = 3,
    RESULT_RECORD_ERROR_ALREADY_STARTED = 4,
    RESULT_RECORD_ERROR_ALREADY_STOPPED = 5,
    
    RESULT_VOLUME_CONTROL_SUCCUCE = 0,
    RESULT_VOLUME_CONTROL_TYPE_UNSUPPORT = 1,
    RESULT_VOLUME_CONTROL_SPECIFY_VALUE_OVER_LIMIT = 2,
    
    REMOTE_VOLUME_CONTROL_TYPE_INCREASE = 1,
    REMOTE_VOLUME_CONTROL_TYPE_DECREASE = 2, 
    REMOTE_VOLUME_CONTROL_TYPE_SPECIFY = 3,
    REMOTE_VOLUME_CONTROL_TYPE_UNMUTE = 4,
    REMOTE_VOLUME_CONTROL_TYPE_MUTE = 5,
    
    REMOTE_VOLUME_CONTROL_MUTE_STATUS_UNMUTED = 0,
    REMOTE_VOLUME_CONTROL_MUTE_STATUS_MUTED = 1,
    
    REMOTE_RELAY_RECEIVE_PERMIT_REPLY_REJECT = 0,
    REMOTE_RELAY_RECEIVE_PERMIT_REPLY_ACCEPT = 1,
    
    RESULT_RELAY_SELECT_SUCCUCE = 0,
    RESULT_RELAY_SELECT_RELAY_RECEIVING = 1,
    
    RESULT_RELAY_RECEIVE_PERMIT_REPLY_SUCCUCE = 0,
    RESULT_RELAY_RECEIVE_PERMIT_REPLY_RECEIVING = 1,
    RESULT_RELAY_RECEIVE_PERMIT_REPLY_INIT_FAILED = 2,
    RESULT_RELAY_RECEIVE_PERMIT_REPLY_REJECTED = 3,
    RESULT_RELAY_RECEIVE_PERMIT_REPLY_STOPED = 4,
    
    REMOTE_RELAY_ERROR_INIT_FAILED = 1,
    REMOTE_RELAY_ERROR_REJECT = 3,
    REMOTE_RELAY_ERROR_ANOTHER = 4,
    REMOTE_RELAY_ERROR_SENDING = 5,
    
    REMOTE_RECORD_NOTIFY_START_CODE_BOX_ACTIVE = 1,
    REMOTE_RECORD_NOTIFY_STOP_CODE_BOX_ACTIVE = 1,
    REMOTE_RECORD_NOTIFY_STOP_CODE_STORAGE_NOT_EXIST = 2,
    REMOTE_RECORD_NOTIFY_STOP_CODE_STORAGE_NOT_WRITE = 3,
    REMOTE_RECORD_NOTIFY_STOP_CODE_STORAGE_SPACE_FULL = 4,
    
    REMOTE_SURFACE_UPDATE_CHANGETYPE_ADD = 1 ,
    REMOTE_SURFACE_UPDATE_CHANGETYPE_DELETE = 2; 
    
    /**
     * Two unrelated code groups share this declaration. The tap types 1 and 2 go in
     * tagRemoteScreenMotionEvent.Type. The relay receive statuses 0 to 2 go in
     * tagRelayItem.RelayReceiveStatus and tagRemoteRelayReceiveStatusNotify.RelayReceiveStatus.
     */
    public final static int
    REMOTE_SCREEN_MOTION_EVENT_TYPE_SINGEL_TAP  = 1,//用于切换控制模式
    REMOTE_SCREEN_MOTION_EVENT_TYPE_DOUBLE_TAP  = 2,//用于全屏与分屏模式切换
    REMOTE_RELAY_RECEIVE_STATUS_IDLE  = 0,
    REMOTE_RELAY_RECEIVE_STATUS_PERMITING  = 1,
    REMOTE_RELAY_RECEIVE_STATUS_RECEIVING  = 2;
    
    
    /**
     * Mode values 1 to 4 are the values tagRemoteSwitchScreenMode.Mode and the status-sync Mode
     * field take; they equal the screen count that ScreenCount2Mode passes through.
     */
    public final static int 
    REMOTE_SWITCH_SCREEN_MODE_1 = 1,
    REMOTE_SWITCH_SCREEN_MODE_2 = 2,
    REMOTE_SWITCH_SCREEN_MODE_3 = 3,
    REMOTE_SWITCH_SCREEN_MODE_4 = 4,
    REMOTE_SWITCH_SCREEN_SUBMODE_DEFAULT = 0;
    
    
    /**
     * Indexed directly by a RESULT_SWITCH_SCREEN_* code, so the order must match those codes:
     * Result 2 reads "Error:Relay Receiving". A Result outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] RESULT_SWITCH_SCREEN_DESCRIBE = new String[]{
        "Success",
        "Error:Mode Unsupport",
        "Error:Relay Receiving",
    };
    /**
     * Indexed by RESULT_SNAPSHOT_* (0 or 1); any other Result throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] RESULT_SNAPSHOT_DESCRIBE = new String[]{
        "Success",
        "Error",
    };
    /**
     * Position equals the RESULT_RECORD_* code, e.g. RESULT_RECORD_ERROR_STORAGE_SPACE_FULL = 3
     * gives "Error:Storage Space Full"; adding a code means appending here in the same order.
     */
    public final static String[] RESULT_RECORD_DESCRIBE = new String[]{
        "Success",
        "Error:Storage Not Exist",
        "Error:Storage Not Write",
        "Error:Storage Space Full",
        "Error:Already Started",
        "Error:Already Stopped",
    };
    /**
     * Indexed by RESULT_VOLUME_CONTROL_* (0 to 2); Result 2 reads "Error:Specify Value Over
     * Limit".
     */
    public final static String[] RESULT_VOLUME_CONTROL_DESCRIBE = new String[]{
        "Success",
        "Error:Type Unsupport",
        "Error:Specify Value Over Limit",
    };

    
    /**
     * Shared entry type for the relay list, select and notify messages; its Mac values are the
     * strings a tagRemoteRelaySelectRequest sends back in MacList.
     */
    public static class tagRelayItem {
        /** 教师端的机器名或软键盘新建的用户名 */
        public String   Name;
        /** 教师端的mac地址 */
        public String   Mac;
        /** 接收状态，见REMOTE_RELAY_RECEIVE_STATUS_* */
        public int      RelayReceiveStatus;
    }
    
    /**
     * Carries no fields of its own; only the inherited request fields travel with it.
     */
    public final static class tagRemoteFullFrame extends Protocol.tagRequestType
    {
    }
    
    /**
     * The same class is used as a request and as the ScreenTransform field of
     * tagRemoteStatusSyncResponse, so a field change affects both messages.
     */
    public final static class tagRemoteScreenTransform extends Protocol.tagRequestType
    {
        /** 中轴点X,int类型 */
        public int      X0;
        /** 中轴点Y,int类型 */
        public int      Y0;
        /** 当前缩放比例,int类型 */
        public int      Scale;
        public int      X1;
        public int      Y1;
    }

    /**
     * Empty body; its reply is tagRemoteStatusSyncResponse, which bundles mode, transform, surface
     * lists, relay support flags and record time in one message.
     */
    public final static class tagRemoteStatusSync extends Protocol.tagRequestType
    {
    }
    
    /**
     * The reply is tagRemoteSwitchScreenModeResponse, whose Result is one of
     * RESULT_SWITCH_SCREEN_* and can be described through RESULT_SWITCH_SCREEN_DESCRIBE.
     * SwitchRectList and SwitchIdList are read pairwise by index, so both lists should have the
     * same length.
     */
    public final static class tagRemoteSwitchScreenMode extends Protocol.tagRequestType
    {
        /** 组合模式 */
        public int      Mode;
        /** 子画面在屏幕中的位置, [255,255,255,255]表示缩略图 */
        public ArrayList<Rect>      SwitchRectList;
        /** surface Id 列表,表示每个子画面对应该哪个surfaceId*/
        public ArrayList<Integer>      SwitchIdList;
    }

    /**
     * Its reply, tagRemoteSwitchPiPResponse, uses RESULT_SWITCH_PIP_* (0 success, 1 error); no
     * description table exists for that family.
     */
    public final static class tagRemoteSwitchPiP extends Protocol.tagRequestType
    {
        /** 画面合成列表 */
        public ArrayList<Protocol.tagPiPItem>      PiPList;

        @Override
        public String toString() {
            // Concatenation prints a null PiPList as "null"; a filled list prints through
            // ArrayList.toString, which calls each tagPiPItem's toString.
            return "tagRemoteSwitchPiP [PiPList=" + PiPList + "]";
        }
        
    }
    
    public final static class tagRemoteSnapshot extends Protocol.tagRequestType
    {
    }
    
    /**
     * The reply, tagRemoteRecordResponse, carries a RESULT_RECORD_* code. Asynchronous changes
     * come later as tagRemoteRecordNotify.
     */
    public final static class tagRemoteRecord extends Protocol.tagRequestType
    {
        /**
         * Same encoding as the response's StartOrStop: 0 starts recording, 1 stops it.
         */
        public int StartOrStop;
    }
    
    public final static class tagRemoteSurfaceUpdate extends Protocol.tagRequestType
    {
        /**
         * Takes REMOTE_SURFACE_UPDATE_CHANGETYPE_ADD (1) or
         * REMOTE_SURFACE_UPDATE_CHANGETYPE_DELETE (2) and describes what happened to the surfaces
         * in ChangeItems.
         */
        public int ChangeType;
        public ArrayList<Protocol.tagSurfaceItem> ChangeItems;
        
        public int SeqNo;
        public ArrayList<Protocol.tagSurfaceItem> BeforeList;
        public ArrayList<Protocol.tagSurfaceItem> AfterList;
    }
    
    /**
     * Pairs a thumbnail image with the surface Id it belongs to.
     */
    public final static class tagRemoteSurfaceThumbnail extends Protocol.tagRequestType
    {
        /** surface的Id */
        public int Id;
        /** base64数据 */
        public String JpegData;
    }
    
    //==============================================================================================
    public final static class tagRemoteRelayListRequest extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_LIST_REQUEST;   }
    }
    
    /**
     * MacList may name more than one relay source. The reply is tagRemoteRelaySelectResponse, with
     * RESULT_RELAY_SELECT_* codes.
     */
    public final static class tagRemoteRelaySelectRequest extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_SELECT_REQUEST; }
        
        /** 被选中的教师端 */
        public ArrayList<String>      MacList;
    }
    
    public final static class tagRemoteRelayReceivePermitReplyRequest extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_RECEIVE_PERMIT_REPLY_REQUEST;   }
        
        /**
         * REMOTE_RELAY_RECEIVE_PERMIT_REPLY_REJECT (0) or REMOTE_RELAY_RECEIVE_PERMIT_REPLY_ACCEPT
         * (1). The answer returns as tagRemoteRelayReceivePermitReplyResponse with
         * RESULT_RELAY_RECEIVE_PERMIT_REPLY_* codes 0 to 4.
         */
        public int      Reply;
    }
    
    /**
     * Like the other relay classes, an instance initializer sets MethodName, so a new instance is
     * ready to send with no further setup.
     */
    public final static class tagRemoteRelayReceiveStopRequest extends Protocol.tagRequestType{
        { MethodName = METHOD_REMOTE_RELAY_RECEIVE_STOP_REQUEST;  }
    }

    public static final class tagRemoteVolumeControlGet extends Protocol.tagRequestType
    {
    }

    /**
     * Type takes REMOTE_VOLUME_CONTROL_TYPE_* 1 to 5. With type 3, a SpecifyValue beyond the
     * accepted range comes back as RESULT_VOLUME_CONTROL_SPECIFY_VALUE_OVER_LIMIT (2). An
     * unsupported type comes back as RESULT_VOLUME_CONTROL_TYPE_UNSUPPORT (1).
     */
    public static final class tagRemoteVolumeControlSet extends Protocol.tagRequestType
    {
        /** int, 控制音量的的类型，增加，减小，设置具体值 */
        public int Type;
        /** 当设置音量大小时，用于传递音量大小的具体值 */
        public int SpecifyValue;
    }
    /**
     * Empty body like the other trigger-only requests; only inherited fields are sent.
     */
    public static final class tagRemoteStandby extends Protocol.tagRequestType
    {
    }
    
    //===============================接收消息=======================================================
    public final static class tagRemoteStatusSyncResponse extends Protocol.tagRequestType
    {
        /** 组合模式 */
        public int      Mode;

        /** 完全合成画面类型Type为256的位置坐标，长宽 */
        public tagRemoteScreenTransform      ScreenTransform;
        /** 多picture项间的合成关系 */
        public ArrayList<Protocol.tagPiPItem>      PiPList;
        /** 多surface项间的组合关系，在全帧模式含有低带宽surface也需要 */
        public ArrayList<Protocol.tagSurfaceItem>      SurfaceList;
        
        /** 子画面在屏幕中的位置, [255,255,255,255]表示缩略图 */
        public ArrayList<Rect>      SwitchRectList;
        /** surface Id 列表,表示每个子画面对应该哪个surfaceId*/
        public ArrayList<Integer>      SwitchIdList;
        
        /** 当前已录制的时间，单位秒，没有则为0 */
        public long      RecordElapsedTime;
        /** 是否支持中继源功能 */
        public int      SupportRelay;
        /** 是否支持IP摄像头 */
        public int      SupportIPCamera;
    }
    
    public final static class tagRemoteSwitchScreenModeResponse extends Protocol.tagRequestType
    {
        /**
         * One of RESULT_SWITCH_SCREEN_*; RESULT_SWITCH_SCREEN_DESCRIBE[Result] gives matching text
         * when Describe is not used.
         */
        public int      Result;
        public String      Describe;
        /** 子画面在屏幕中的位置, [255,255,255,255]表示缩略图 */
        public ArrayList<Rect>      SwitchRectList;
        
    }


    public final static class tagRemoteSwitchPiPResponse extends Protocol.tagRequestType
    {
        public int      Result;
        /** 教师机video层各画面的RECT信息数据即调用SDL_SetVideoLayout的情况 */
        public ArrayList<Protocol.tagPiPItem>      PiPList;
        
        /**
         * Prints only Result and PiPList; inherited fields are left out of the text.
         */
        @Override
        public String toString() {
            return "tagRemoteSwitchPiPResponse [Result=" + Result
                    + ", PiPList=" + PiPList + "]";
        }
        
    }
    
    public final static class tagRemoteSnapshotResponse extends Protocol.tagRequestType
    {
        /**
         * RESULT_SNAPSHOT_SUCCUCE (0) or RESULT_SNAPSHOT_ERROR (1).
         */
        public int      Result;
        /** 错误描述 */
        public String      Describe;
        /** 截图base64数据 */
        public String      JpegData;
    }
    
    public final static class tagRemoteRecordResponse extends Protocol.tagRequestType
    {
        /**
         * One of RESULT_RECORD_* 0 to 5; e.g. 4 means the start request met a recording already
         * running.
         */
        public int      Result;
        /** 错误描述 */
        public String      Describe;
        /** 开始录制时间，停止录制时不用传 */
        public long      ElapsedTime;
        /**  0x00=开始，0x01=停止, 结合Result完全可以推断出是开始还是停止 */
        public int      StartOrStop;
    }
    
    /**
     * Its StartCode and StopCode use the REMOTE_RECORD_NOTIFY_* codes. Those are numbered
     * differently from RESULT_RECORD_*: storage space full is 4 here but 3 in RESULT_RECORD_*, so
     * the two must not share a lookup table.
     */
    public final static class tagRemoteRecordNotify extends Protocol.tagRequestType
    {
        public long ElapsedTime;
        public long SpaceLeftTime;
        public int StartCode;
        /**
         * START_CODE_BOX_ACTIVE and STOP_CODE_BOX_ACTIVE are both 1, so the value alone says
         * nothing. Only the field holding it, StartCode or StopCode, tells them apart.
         */
        public int StopCode;
        public int NotifyStartCode;
        public int NotifyStopCode;
        public int NotifySpaceLeftTime;
        public int NotifyElapsedTime;
    }

    public final static class tagRemoteScreenMotionEvent extends Protocol.tagRequestType
    {
        /**
         * REMOTE_SCREEN_MOTION_EVENT_TYPE_SINGEL_TAP (1) or
         * REMOTE_SCREEN_MOTION_EVENT_TYPE_DOUBLE_TAP (2), with X and Y as the tap position.
         */
        public int Type;
        public int X;
        public int Y;
    }

    //=============== 可获得的中继源列表 =========================================
    public final static class tagRemoteRelayListResponse extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_LIST_RESPONSE;   }
        
        public int      Result;
        /**
         * Each item's RelayReceiveStatus holds REMOTE_RELAY_RECEIVE_STATUS_* 0 to 2.
         */
        public ArrayList<tagRelayItem> RelayList;
    }
    
    public final static class tagRemoteRelaySelectResponse extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_SELECT_RESPONSE;   }
        
        /**
         * RESULT_RELAY_SELECT_SUCCUCE (0) or RESULT_RELAY_SELECT_RELAY_RECEIVING (1). RelayList
         * returns the items alongside the result.
         */
        public int Result;
        public ArrayList<tagRelayItem> RelayList;
    }
    
    //================ 通知，中继源有变化时 ==============================================
    public final static class tagRemoteRelayNotify extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_NOTIFY;   }
        
        public ArrayList<tagRelayItem> RelayList;
    }
    
    public final static class tagRemoteRelayReceivePermitReplyResponse extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_RECEIVE_PERMIT_REPLY_RESPONSE;   }
        
        /**
         * One of RESULT_RELAY_RECEIVE_PERMIT_REPLY_* 0 to 4.
         */
        public int Result;
    }
    
    public final static class tagRemoteRelayReceiveStatusNotify extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_RECEIVE_STATUS_NOTIFY;   }
        
        /** 当前连接中信号源的名称 */
        public String RelayName;
        /** 表示当前的信号状态 ，0x00=空闲，0x01征求许可中，0x02接受数据中 */
        public int RelayReceiveStatus;
        @Override
        public String toString() {
            // Prints both fields; a null RelayName appears as "null".
            return "tagRemoteRelayReceiveStatusNotify [RelayName=" + RelayName
                    + ", RelayReceiveStatus=" + RelayReceiveStatus + "]";
        }
        
    }
    
    public final static class tagRemoteRelayReceiveStopResponse extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_RECEIVE_STOP_RESPONSE;   }
        
        public int Result;
    }
    
    //===============中继源错误信息，通用消息 ================================================
    public final static class tagRemoteRelayErrorNotify extends Protocol.tagRequestType{
        {  MethodName = METHOD_REMOTE_RELAY_ERROR_NOTIFY;   }
        
        /**
         * One of REMOTE_RELAY_ERROR_* (1, 3, 4 or 5; there is no 2).
         */
        public int      RelayError;
        /** 当前中继源的名称 */
        public String      Name;
        /**  当前中继源的mac */
        public String      Mac;
        /**   正连接着中继源的名称 */
        public String      AnotherName;
        /** 正连接着中继源的Mac */
        public String      AnotherMac;
    }

    /**
     * MuteStatus uses the REMOTE_VOLUME_CONTROL_MUTE_STATUS_* values.
     */
    public static final class tagRemoteVolumeControlGetResponse extends Protocol.tagRequestType
    {
        /** 静音状态，0表示非静音状态，1表示处在静音状态 */
        public int MuteStatus;
        /** 当前音量大小 */
        public int CurrentValue;
        /**
         * One of RESULT_VOLUME_CONTROL_*; RESULT_VOLUME_CONTROL_DESCRIBE[Result] gives its text.
         */
        public int Result;
    }

    public static final class tagRemoteVolumeControlSetResponse extends Protocol.tagRequestType
    {
        /** 静音状态，0表示非静音状态，1表示处在静音状态 */
        public int MuteStatus;
        /** 当前音量大小 */
        public int CurrentValue;
        /**
         * Same codes and lookup as the get response. MuteStatus and CurrentValue report the state
         * after the set.
         */
        public int Result;
    }
}
