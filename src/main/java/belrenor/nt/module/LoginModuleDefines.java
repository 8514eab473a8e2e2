/*
 * Holds the JSON method names, result codes and message shapes used by the login module: requests
 * and heartbeats carry a MethodName from the constants here, and LoginModuleManagement writes
 * tagLoginRequest with Gson and reads replies into tagLoginResponse, choosing what to do by its
 * Result.
 */
package belrenor.nt.module;

import belrenor.nt.Protocol;

public final class LoginModuleDefines {

    public final static String TYPE_LOGIN_REQUEST = "Login";
    public final static String TYPE_LOGIN_RESPONSE = "LoginResponse";
    public final static String TYPE_LOGIN_HEART = "Heart";
    public final static String TYPE_LOGIN_HEART_RESPONSE = "HeartResponse";

    /**
     * Values of tagLoginResponse.Result; LoginModuleManagement starts the heartbeat on 0 and stops
     * the network on 1, 2 or 3.
     */
    public final static int RESULT_LOGIN_SUCCUCE = 0;
    public final static int RESULT_LOGIN_ANOTHER_CONNECTED = 1;
    public final static int RESULT_LOGIN_NEED_PASSWORD = 2;
    public final static int RESULT_LOGIN_PASSWORD_ERROR = 3;
	public final static int RESULT_LOGIN_VERSION_LIMIT = 4;

    /**
     * Values carried in tagLoginResponse.PasswordType.
     */
    public final static int RESULT_PASSWORD_TYPE_EMPTY = 0;
    public final static int RESULT_PASSWORD_TYPE_FIXED = 1;
    public final static int RESULT_PASSWORD_TYPE_RANDOM = 2;

    //登录请求
    public static final class tagLoginRequest extends Protocol.tagRequestType
    {
        public tagLoginRequest() {
            // Every request built with this constructor goes out with Version 1 unless the caller
            // overwrites the field.
            this.Version = 1;
        }

        public String SessionId;
        public String Password;
        public int Version;
    }

    //登录响应
    public static final class tagLoginResponse extends Protocol.tagRequestType
    {
        public int Result;
        public String Describe;
        public String SessionId;
        public int PasswordLength;
        public int PasswordType;
        public int StreamWidth;
        public int StreamHeight;
		public int VersionLimit;

		
        @Override
        public String toString() {
            // Summary for logs; VersionLimit is not part of it.
            return "tagLoginResponse [Result=" + Result + ", Describe="
                    + Describe + ", SessionId=" + SessionId + ", PasswordLength="
                    + PasswordLength + ", PasswordType=" + PasswordType
                    + ", StreamWidth=" + StreamWidth + ", StreamHeight="
                    + StreamHeight + "]";
        }
    }
}
