/*
 * Defines the JSON message classes and constant codes for the sender login, heartbeat, control and
 * sender-to-controller exchanges. Every message class extends the shared request type and sets its
 * own MethodName in its constructor. Because of this, Gson output is already tagged for routing,
 * and a receiver can first read MethodName and then parse into the matching class here. The
 * integer constants are the values carried in the Result, PasswordType and ControlCode fields.
 */
package belrenor.nt.module;

import belrenor.nt.Protocol;

public final class SenderLoginModuleDefines {
	/**
	 * These strings are the MethodName values that receivers compare against to choose a parse
	 * class, so changing one breaks matching with the peer.
	 */
	public final static String TYPE_SENDER_LOGIN_REQUEST = "SenderLogin";
	public final static String TYPE_SENDER_LOGIN_RESPONSE = "SenderLoginResponse";
	public final static String TYPE_SENDER_LOGIN_HEART = "SenderHeart";
	public final static String TYPE_SENDER_LOGIN_HEART_RESPONSE = "SenderHeartResponse";
	
	public final static String TYPE_SENDER_CONTROL_REQUEST = "SenderControl";
	
	public final static String TYPE_SENDER_TO_CONTROLLER_REQUEST = "SenderToController";
	public final static String TYPE_SENDER_TO_CONTROLLER_RESPONSE = "SenderToControllerResponse";
	

	// sender响应结果，0成功
	public final static int RESULT_SENDER_LOGIN_SUCCUCE = 0;
	// 超出最大连接数
	public final static int RESULT_SENDER_LOGIN_EXCEED_LIMIT = 1;
	// 需要密码
	public final static int RESULT_SENDER_LOGIN_NEED_PASSWORD = 2;
	// 密码错误
	public final static int RESULT_SENDER_LOGIN_PASSWORD_ERROR = 3;
	
	public final static int RESULT_SENDER_LOGIN_VERSION_LIMIT = 4;
	

	/*************************************************
	 * 密码类型
	 *************************************************/
	// 无密码
	public final static  int RESULT_PASSWORD_TYPE_EMPTY	= 0;
	// 固定密码
	public final static  int RESULT_PASSWORD_TYPE_FIXED	= 1;
	// 随机密码
	public final static  int RESULT_PASSWORD_TYPE_RANDOM	= 2;
	
	/**
	 * Two values for a control code, pause as 0 and play as 1.
	 */
	public final static int CONTROL_CODE_PAUSE 	= 0;
	public final static int CONTROL_CODE_PLAY		= 1;

	/*************************************************
	 * 传回控制端结论
	 *************************************************/
	// 成功
	public final static  int RESULT_TO_CONTROLLER_SUCCESS	= 0;
	// 有另外一个控制端已连接
	public final static  int RESULT_TO_CONTROLLER_ANOTHER_CONNECTED	= 1;
	

	public final static class tagSenderLoginRequest extends Protocol.tagRequestType
	{
		/**
		 * The constructor stamps the message type, so a new instance serializes with MethodName
		 * already set. Gson also runs this constructor when it deserializes, because the class has
		 * a no-argument constructor.
		 */
		public tagSenderLoginRequest() {
			MethodName = TYPE_SENDER_LOGIN_REQUEST;
		}
		// 客户端版本
		public int Version = 1;
		// 明文传
		public String Password;
	}
	
	public final static class tagSenderLoginResponse extends Protocol.tagRequestType
	{
		public tagSenderLoginResponse() {
			MethodName = TYPE_SENDER_LOGIN_RESPONSE;
		}		
		// 结论
		public int Result;
		// 密码类型
		public int PasswordType;
		// 密码长度
		public int PasswordLength;
		// 客户端版本限制
		public int VersionLimit;
		// 描述
		public String Describe;
	}
	
	public final static class tagSenderLoginHeart extends Protocol.tagRequestType
	{
		public tagSenderLoginHeart() {
			MethodName = TYPE_SENDER_LOGIN_HEART;
		}		
	}
	
	public final static class tagSenderControlRequest extends Protocol.tagRequestType
	{
		public tagSenderControlRequest() {
			MethodName = TYPE_SENDER_CONTROL_REQUEST;
		}				
		/**
		 * A plain integer, so it defaults to 0 unless it is set.
		 */
		public int ControlCode;
	}
	
	public final static class tagSenderToControllerRequest extends Protocol.tagRequestType
	{
		public tagSenderToControllerRequest() {
			MethodName = TYPE_SENDER_TO_CONTROLLER_REQUEST;
		}				
	}
	
	public final static class tagSenderToControllerResponse extends Protocol.tagRequestType
	{
		/**
		 * Result reuses the RESULT_TO_CONTROLLER codes above, where 0 means success.
		 */
		public tagSenderToControllerResponse() {
			MethodName = TYPE_SENDER_TO_CONTROLLER_RESPONSE;
		}		
		// 结论
		public int Result;
		// 描述
		public String Describe;
		// 作为控制端ID
		public String SessionId;
		// StreamWidth
		public int StreamWidth;	
		// StreamHeight
		public int StreamHeight;
	}

}
