/*
 * Defines the message vocabulary for IP camera options: paired request/response method-name
 * strings, operation, result and status codes, and one message class per method. Every message
 * class extends tagRequestType, and its constructor writes the matching constant into MethodName,
 * so each new instance already names its method. Response classes carry an int Result plus a
 * Describe text, and getErrText turns a Result into a localized string through an Android Context.
 * The two item classes are shared by several responses as list elements. Their toString methods
 * log only the length of JPEG strings and mask credentials.
 */
package belrenor.nt.module;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol.tagRequestType;

public final class OptionCameraModuleDefines {
	/**
	 * Constants come in request/response pairs; each is read only by the constructor of the
	 * matching message class below, so renaming one changes the MethodName that class sends or
	 * expects.
	 */
	public static final String METHOD_OPTION_IPC_CAMERA_STORED_DEVICES_REQUEST = "OptionIPCCameraStoredDevicesRequest";
	public static final String METHOD_OPTION_IPC_CAMERA_STORED_DEVICES_RESPONSE = "OptionIPCCameraStoredDevicesResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_DISCOVERED_DEVICES_REQUEST = "OptionIPCCameraDiscoveredDevicesRequest";
	public static final String METHOD_OPTION_IPC_CAMERA_DISCOVERED_DEVICES_RESPONSE = "OptionIPCCameraDiscoveredDevicesResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICES_SET = "OptionIPCCameraDeviceSet";
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICES_SET_RESPONSE = "OptionIPCCameraDeviceSetResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_THUMBNAIL_GET = "OptionIPCCameraThumbnailGet";
	public static final String METHOD_OPTION_IPC_CAMERA_THUMBNAIL_RESPONSE = "OptionIPCCameraThumbnailResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_INFO_GET = "OptionIPCCameraDeviceInfoGet";
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_INFO_GET_RESPONSE = "OptionIPCCameraDeviceInfoGetResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_POSITION_SET = "OptionIPCCameraDevicePositionSet";
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_POSITION_SET_RESPONSE = "OptionIPCCameraDevicePositionSetResponse";
	
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_SORT_POSITION = "OptionIPCCameraDeviceSortPosition";
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_SORT_POSITION_RESPONSE = "OptionIPCCameraDeviceSortPositionResponse";

	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_MOVE = "OptionIPCCameraDeviceMove";
	public static final String METHOD_OPTION_IPC_CAMERA_DEVICE_MOVE_RESPONSE = "OptionIPCCameraDeviceMoveResponse";

	/**
	 * Operation codes run 1 to 4, and 0 is not among them, so an int field left at its Java
	 * default of 0 matches none of them.
	 */
	public static final int IPC_CAMERA_TYPE_ADD = 1;
	public static final int IPC_CAMERA_TYPE_MODIFY = 2;
	public static final int IPC_CAMERA_TYPE_DELETE = 3; 
	public static final int IPC_CAMERA_TYPE_DELETE_ALL = 4; 
	
	/**
	 * Success is 0 and every error code is 200 or above. getErrText gives specific text for only
	 * some of them; 0, 200, 207 and 209 to 212 all fall through to the generic exception text, so
	 * check for success before asking for a message.
	 */
	public static final int RESULT_IPC_CAMERA_OPTION_SUCCUCE = 0;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR = 200;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_ONLINE = 201;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_INVALID_USERNAME_PASSWORD = 202;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND = 203;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_HAD_BOUND = 204;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FAILED_JNI = 205;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_FULL = 206;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_REPEAT = 207;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_NOT_FIND = 208;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_INDEX_MISMATCH = 209;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_MALLOC_FAILED = 210;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_FUN_CHECK_FAILED = 211;
	public static final int RESULT_IPC_CAMERA_OPTION_ERROR_THUMBNAIL_NOT_FIND_SOURCE = 212;
	
	/**
	 * Status values are 0 for normal and 1 or 2 for the two problem states; nothing in this class
	 * reads them.
	 */
	public static final int IPC_CAMERA_STATUS_NORMAL = 0;
	public static final int IPC_CAMERA_STATUS_OFFLINE = 1;
	public static final int IPC_CAMERA_STATUS_AUTHORITY_FAILED = 2;
	
	/**
	 * Eight English texts, not used by getErrText. Their positions 0 to 7 are not the result code
	 * values, so a code such as 201 cannot index this array directly.
	 */
	public static final String[] RESULT_IPC_CAMERA_DESCRIBE = {
		"Success",
		"Error:The Device Not Online",
		"Error:Invalid Username Or Password",
		"Error:The Device Not Find",
		"Error:The Device Positions Full",
		"Error:The Device Position Repeat",
		"Error:The Device Position Not Find",
		"Error:The Device Position Index Mismatch"
	};
	
	/**
	 * Starts from the generic operation_exception text and replaces it only when a case matches,
	 * so an unknown code still yields a readable message. For example, 206 gives the position-full
	 * text, while 207 keeps the generic text. A null Context would throw on the first getString
	 * call.
	 */
	public static String getErrText(Context cxt, int result) {
		String retString = cxt.getString(R.string.operation_exception);
		switch (result) {
		case RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_ONLINE:{
			retString = cxt.getString(R.string.ipc_camera_error_not_online);
			break;
		}
		// Code 205 shares the device-not-found text with 203 by falling through to the next case
		// label, which has no break between them.
		case RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FAILED_JNI:
		case RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_NOT_FIND:{
			retString = cxt.getString(R.string.ipc_camera_error_device_not_find);
			break;
		}
		case RESULT_IPC_CAMERA_OPTION_ERROR_DEVICE_HAD_BOUND:{
			retString = cxt.getString(R.string.ipc_camera_error_device_had_bound);
			break;
		}
		case RESULT_IPC_CAMERA_OPTION_ERROR_INVALID_USERNAME_PASSWORD:{
			retString = cxt.getString(R.string.ipc_camera_error_invalid_username_password);
			break;
		}
		case RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_FULL:{
			retString = cxt.getString(R.string.ipc_camera_error_device_position_full);
			break;
		}
		case RESULT_IPC_CAMERA_OPTION_ERROR_POSITION_NOT_FIND:{
			retString = cxt.getString(R.string.ipc_camera_error_device_position_not_find);
			break;
		}
		
		default:
			break;
		}
		return retString;
	}
	
	/**
	 * One camera entry, used as the element type of both the stored and discovered device lists
	 * and as deviceItem in the set response. serialVersionUID stays fixed at 1, so adding or
	 * removing fields does not block reading older serialized copies; missing fields simply take
	 * their defaults.
	 */
	public static class tagIPCCameraListItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int Status;
		public int Control;
		public String IP;
		public String Uuid;
		public String BindTime;
		public String DeviceName;
		/**
		 * Image data is held as a String. toString prints only its length, for example 5000 for a
		 * 5000-character string, and prints 0 for both null and empty.
		 */
		public String JpegData;
		@Override
		public String toString() {
			return "tagIPCCameraListItem [Status=" + Status + ", Control="
					+ Control + ", IP=" + IP + ", Uuid=" + Uuid + ", BindTime="
					+ BindTime + ", DeviceName=" + DeviceName + ", JpegData="
					+ (JpegData==null?0:JpegData.length()) + "]";
		}
	}
	
	
	/**
	 * Carries nothing beyond MethodName; all it asks for is conveyed by the method name.
	 */
	public static final class tagOptionIPCCameraStoredDevicesRequest extends tagRequestType {
		public tagOptionIPCCameraStoredDevicesRequest()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_STORED_DEVICES_REQUEST;
		}
	}

	public static final class tagOptionIPCCameraStoredDevicesResponse extends tagRequestType {
		public int Result;
		public String Describe;
		/**
		 * Each list element is a tagIPCCameraListItem; toString prints the list through those
		 * items' own toString, so image data stays reduced to lengths.
		 */
		public ArrayList<tagIPCCameraListItem> DeviceList;
		
		public tagOptionIPCCameraStoredDevicesResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_STORED_DEVICES_RESPONSE;
		}

		@Override
		public String toString() {
			return "tagOptionIPCCameraStoredDevicesResponse [Result=" + Result
					+ ", Describe=" + Describe + ", DeviceList=" + DeviceList
					+ "]";
		}
	}
	
	public static final class tagOptionIPCCameraDiscoveredDevicesRequest extends tagRequestType {
		public tagOptionIPCCameraDiscoveredDevicesRequest()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DISCOVERED_DEVICES_REQUEST;
		}
	}

	public static final class tagOptionIPCCameraDiscoveredDevicesResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public ArrayList<tagIPCCameraListItem> DeviceList;
		public tagOptionIPCCameraDiscoveredDevicesResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DISCOVERED_DEVICES_RESPONSE;
		}

		@Override
		public String toString() {
			return "tagOptionIPCCameraDiscoveredDevicesResponse [Result="
					+ Result + ", Describe=" + Describe + ", DeviceList="
					+ DeviceList + "]";
		}
	}
	
	
	/**
	 * Each Set* int sits just before the value it accompanies (name, user name, password). Type
	 * takes one of the IPC_CAMERA_TYPE codes.
	 */
	public static final class tagOptionIPCCameraDeviceSet extends tagRequestType {
		public int Type;
		public String Uuid;
		public int SetDeviceName;
		public String DeviceName;
		public int SetUserName;
		public String UserName;
		public int SetPassword;
		public String Password;
		
		public tagOptionIPCCameraDeviceSet()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICES_SET;
		}
	}
	
	/**
	 * Echoes Uuid, Type and the three Set* flags but has no UserName or Password field, so
	 * credentials travel only in the request. deviceItem carries a full camera entry.
	 */
	public static final class tagOptionIPCCameraDeviceSetResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public String Uuid;
		public int Type;
		public int SetDeviceName;
		public String DeviceName;
		public int SetUserName;
		public int SetPassword;
		public tagIPCCameraListItem deviceItem;

		public tagOptionIPCCameraDeviceSetResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICES_SET_RESPONSE;
		}
		@Override
		public String toString() {
			return "tagOptionIPCCameraDeviceSetResponse [Result=" + Result
					+ ", Describe=" + Describe + ", Uuid=" + Uuid + ", Type="
					+ Type + ", SetDeviceName=" + SetDeviceName
					+ ", DeviceName=" + DeviceName + ", SetUserName="
					+ SetUserName + ", SetPassword=" + SetPassword
					+ ", deviceItem=" + deviceItem + "]";
		}
	}
	
	/**
	 * Asks for one camera's thumbnail by Uuid; the response repeats the Uuid, which lets a handler
	 * tell which camera the returned JpegData belongs to.
	 */
	public static final class tagOptionIPCCameraThumbnailGet extends tagRequestType {
		public String Uuid;
		public tagOptionIPCCameraThumbnailGet()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_THUMBNAIL_GET;
		}
	}
	
	public static final class tagOptionIPCCameraThumbnailResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public String Uuid;
		public String JpegData;
		public tagOptionIPCCameraThumbnailResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_THUMBNAIL_RESPONSE;
		}
		@Override
		public String toString() {
			// JpegData is logged as its length only, as in tagIPCCameraListItem, so large images
			// never reach the log text.
			return "tagOptionIPCCameraThumbnailResponse [Result=" + Result
					+ ", Describe=" + Describe + ", Uuid=" + Uuid
					+ ", JpegData=" + (JpegData==null?0:JpegData.length()) + "]";
		}
	}
	
	/**
	 * Pairs the camera Uuid with a SurfaceId; the move request carries a SurfaceId field as well.
	 */
	public static final class tagOptionIPCCameraDeviceInfoGet extends tagRequestType {
		public String Uuid;
		public int SurfaceId;
		public tagOptionIPCCameraDeviceInfoGet()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_INFO_GET;
		}
	}
	
	/**
	 * One preset position with a name, an optional snapshot string and float X/Y/Z coordinates. It
	 * is the element type of the PositionList in the info, position-set and sort responses.
	 */
	public static class tagIPCCameraPositionItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int Index;
		public String Name;
		public String JpegPositonSnapshot;
		public float X;
		public float Y;
		public float Z;
		@Override
		public String toString() {
			return "tagIPCCameraPositionItem [Index=" + Index + ", Name=" + Name + ", JpegPositonSnapshot="
					+ (JpegPositonSnapshot==null?0:JpegPositonSnapshot.length()) + ", X=" + X + ", Y=" + Y + ", Z=" + Z
					+ "]";
		}
	}
	
	/**
	 * The only response class that is also Serializable itself. It returns the RTSP address,
	 * credentials, saved positions and the current X/Y/Z coordinates in one message.
	 */
	public static final class tagOptionIPCCameraDeviceInfoGetResponse extends tagRequestType implements Serializable {
		private static final long serialVersionUID = 1L;
		public int Result;
		public String Describe;
		public String Uuid;
		public int Status;
		public int Control;
		public String RtspAddress;
		public String UserName;
		public String Password;
		public ArrayList<tagIPCCameraPositionItem> PositionList;
		public float CurrentX;
		public float CurrentY;
		public float CurrentZ;
		
		public tagOptionIPCCameraDeviceInfoGetResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_INFO_GET_RESPONSE;
		}
		@Override
		public String toString() {
			// UserName and Password print as "***" when set and "null" otherwise; any new
			// credential field added here should be masked the same way to keep it out of logs.
			return "tagOptionIPCCameraDeviceInfoGetResponse [Result=" + Result
					+ ", Describe=" + Describe + ", Uuid=" + Uuid + ", Status="
					+ Status + ", Control=" + Control + ", RtspAddress="
					+ RtspAddress + ", UserName=" + (UserName==null?"null":"***") + ", Password="
					+ (Password==null?"null":"***") + ", PositionList=" + PositionList
					+ ", CurrentX=" + CurrentX + ", CurrentY=" + CurrentY
					+ ", CurrentZ=" + CurrentZ + "]";
		}

		
	}
	
	/**
	 * SetPositionName and SetPositionCoordinate accompany PositionName and the X/Y/Z values. Index
	 * picks the position, and Type holds an operation code.
	 */
	public static final class tagOptionIPCCameraDevicePositionSet extends tagRequestType {
		public String Uuid;
		public int Type;
		public int Index;
		public int SetPositionName;
		public String PositionName;
		public int SetPositionCoordinate;
		public float X;
		public float Y;
		public float Z;
		public tagOptionIPCCameraDevicePositionSet()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_POSITION_SET;
		}
	}
	
	/**
	 * Returns the whole PositionList rather than the coordinates just sent, so a handler can
	 * replace its stored list in one step. toString leaves out Index.
	 */
	public static final class tagOptionIPCCameraDevicePositionSetResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public String Uuid;
		public int Type;
		public int Index;
		public int SetPositionName;
		public String PositionName;
		public int SetPositionCoordinate;
		public ArrayList<tagIPCCameraPositionItem> PositionList;
		public tagOptionIPCCameraDevicePositionSetResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_POSITION_SET_RESPONSE;
		}
		@Override
		public String toString() {
			return "tagOptionIPCCameraDevicePositionSetResponse [Result="
					+ Result + ", Describe=" + Describe + ", Uuid=" + Uuid
					+ ", Type=" + Type + ", SetPositionName=" + SetPositionName
					+ ", PositionName=" + PositionName
					+ ", SetPositionCoordinate=" + SetPositionCoordinate
					+ ", PositionList=" + PositionList + "]";
		}

		
		
	}
	
	/**
	 * Moves one position from OldIndex to NewIndex. The response carries no indexes, only the
	 * reordered PositionList.
	 */
	public static final class tagOptionIPCCameraDeviceSortPosition extends tagRequestType {
		public String Uuid;
		public int OldIndex;
		public int NewIndex;
		public tagOptionIPCCameraDeviceSortPosition()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_SORT_POSITION;
		}
	}
	
	public static final class tagOptionIPCCameraDeviceSortPositionResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public String Uuid;
		public ArrayList<tagIPCCameraPositionItem> PositionList;
		public tagOptionIPCCameraDeviceSortPositionResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_SORT_POSITION_RESPONSE;
		}
		@Override
		public String toString() {
			return "tagOptionIPCCameraDeviceSortPositionResponse [Result="
					+ Result + ", Describe=" + Describe + ", Uuid=" + Uuid
					+ ", PositionList=" + PositionList + "]";
		}

		
		
	}
	
	/**
	 * Three Set* flag groups cover going to a saved position (PositionIndex), a joystick tap
	 * (DirectionX/DirectionY) and a joystick hold with its cancel. DirectionZ is declared after
	 * the hold-cancel flag.
	 */
	public static final class tagOptionIPCCameraDeviceMove extends tagRequestType {
		public int SurfaceId;
		public String Uuid;
		public int SetMoveToPosition;
		public int PositionIndex;
		public int SetMoveByRockerTap;
		public int DirectionX;
		public int DirectionY;
		public int SetMoveByRockerHold;
		public int SetMoveByRockerHoldCancel;
		public int DirectionZ;
		
		public tagOptionIPCCameraDeviceMove()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_MOVE;
		}
	}
	
	/**
	 * Echoes the flags and PositionIndex but not the directions or SurfaceId, so a handler can see
	 * which kind of move was answered without knowing its direction.
	 */
	public static final class tagOptionIPCCameraDeviceMoveResponse extends tagRequestType {
		public int Result;
		public String Describe;
		public String Uuid;
		public int SetMoveToPosition;
		public int PositionIndex;
		public int SetMoveByRockerTap;
		public int SetMoveByRockerHold;
		public int SetMoveByRockerHoldCancel;
		
		public tagOptionIPCCameraDeviceMoveResponse()
		{
			MethodName = METHOD_OPTION_IPC_CAMERA_DEVICE_MOVE_RESPONSE;
		}
		@Override
		public String toString() {
			return "tagOptionIPCCameraDeviceMoveResponse [Result=" + Result
					+ ", Uuid=" + Uuid + ", Describe=" + Describe
					+ ", SetMoveToPosition=" + SetMoveToPosition
					+ ", PositionIndex=" + PositionIndex + ", SetMoveByRockerTap="
					+ SetMoveByRockerTap + ", SetMoveByRockerHold="
					+ SetMoveByRockerHold + ", SetMoveByRockerHoldCancel="
					+ SetMoveByRockerHoldCancel + "]";
		}
	}
}
