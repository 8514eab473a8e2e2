package standin.box;

import belrenor.nt.Protocol;
import belrenor.nt.module.LoginModuleDefines;
import belrenor.nt.module.SenderLoginModuleDefines;

/**
 * Part of the cast box stand-in: the requests of the Login (controller) and SenderLogin models.
 * Logins are checked against the box's version limit, its sessions and its casting policy.
 */
final class BoxLogin {

	private BoxLogin() {
	}

	static void register(BoxStandIn box) {
		box.on(LoginModuleDefines.TYPE_LOGIN_REQUEST, BoxLogin::login);
		box.on(LoginModuleDefines.TYPE_LOGIN_HEART, BoxLogin::heart);
		box.on(SenderLoginModuleDefines.TYPE_SENDER_LOGIN_REQUEST, BoxLogin::senderLogin);
		box.on(SenderLoginModuleDefines.TYPE_SENDER_LOGIN_HEART, BoxLogin::senderHeart);
		box.on(SenderLoginModuleDefines.TYPE_SENDER_TO_CONTROLLER_REQUEST, BoxLogin::senderToController);
	}

	/** 0 when the policy lets this password in, 2 when it wants one, 3 when it is wrong. */
	private static int checkPassword(BoxState s, String password) {
		String required = s.requiredPassword();
		if (required == null) {
			return LoginModuleDefines.RESULT_LOGIN_SUCCUCE;
		}
		if (password == null || password.isEmpty()) {
			return LoginModuleDefines.RESULT_LOGIN_NEED_PASSWORD;
		}
		return password.equals(required) ? LoginModuleDefines.RESULT_LOGIN_SUCCUCE
				: LoginModuleDefines.RESULT_LOGIN_PASSWORD_ERROR;
	}

	/** PasswordType follows the policy: 0 none, 1 fixed, 2 random. */
	private static int passwordType(BoxState s) {
		return s.securityPolicy;
	}

	private static int passwordLength(BoxState s) {
		String required = s.requiredPassword();
		return required == null ? 0 : required.length();
	}

	private static String describe(int result) {
		switch (result) {
			case 0: return "OK";
			case 1: return "Another client holds this place";
			case 2: return "Password required";
			case 3: return "Wrong password";
			default: return "Client version too old";
		}
	}

	private static String newSession(BoxState s) {
		return "session-" + (++s.sessionCount);
	}

	static void login(BoxStandIn.Request r) {
		LoginModuleDefines.tagLoginRequest req = r.body(LoginModuleDefines.tagLoginRequest.class);
		BoxState s = r.state;
		LoginModuleDefines.tagLoginResponse rsp = new LoginModuleDefines.tagLoginResponse();
		rsp.MethodName = LoginModuleDefines.TYPE_LOGIN_RESPONSE;
		if (req.Version < s.versionMinLimit) {
			rsp.Result = LoginModuleDefines.RESULT_LOGIN_VERSION_LIMIT;
		} else if (s.controller != null && s.controller != r.connection) {
			rsp.Result = LoginModuleDefines.RESULT_LOGIN_ANOTHER_CONNECTED;
		} else {
			rsp.Result = checkPassword(s, req.Password);
		}
		if (rsp.Result == LoginModuleDefines.RESULT_LOGIN_SUCCUCE) {
			s.controller = r.connection;
			s.controllerSessionId = newSession(s);
			rsp.SessionId = s.controllerSessionId;
		}
		rsp.Describe = describe(rsp.Result);
		rsp.PasswordType = passwordType(s);
		rsp.PasswordLength = passwordLength(s);
		rsp.StreamWidth = s.streamWidth;
		rsp.StreamHeight = s.streamHeight;
		rsp.VersionLimit = s.versionMinLimit;
		r.reply(rsp);
	}

	static void heart(BoxStandIn.Request r) {
		Protocol.tagRequestType rsp = new Protocol.tagRequestType();
		rsp.MethodName = LoginModuleDefines.TYPE_LOGIN_HEART_RESPONSE;
		r.reply(rsp);
	}

	static void senderLogin(BoxStandIn.Request r) {
		SenderLoginModuleDefines.tagSenderLoginRequest req = r.body(SenderLoginModuleDefines.tagSenderLoginRequest.class);
		BoxState s = r.state;
		SenderLoginModuleDefines.tagSenderLoginResponse rsp = new SenderLoginModuleDefines.tagSenderLoginResponse();
		if (req.Version < s.versionMinLimit) {
			rsp.Result = SenderLoginModuleDefines.RESULT_SENDER_LOGIN_VERSION_LIMIT;
		} else if (!s.senders.contains(r.connection) && s.senders.size() >= s.maxSenders) {
			rsp.Result = SenderLoginModuleDefines.RESULT_SENDER_LOGIN_EXCEED_LIMIT;
		} else {
			rsp.Result = checkPassword(s, req.Password);
		}
		if (rsp.Result == SenderLoginModuleDefines.RESULT_SENDER_LOGIN_SUCCUCE && !s.senders.contains(r.connection)) {
			s.senders.add(r.connection);
		}
		rsp.Describe = describe(rsp.Result);
		rsp.PasswordType = passwordType(s);
		rsp.PasswordLength = passwordLength(s);
		rsp.VersionLimit = s.versionMinLimit;
		r.reply(rsp);
	}

	static void senderHeart(BoxStandIn.Request r) {
		Protocol.tagRequestType rsp = new Protocol.tagRequestType();
		rsp.MethodName = SenderLoginModuleDefines.TYPE_SENDER_LOGIN_HEART_RESPONSE;
		r.reply(rsp);
	}

	/** A logged-in sender takes the controller's place when it is free. */
	static void senderToController(BoxStandIn.Request r) {
		BoxState s = r.state;
		SenderLoginModuleDefines.tagSenderToControllerResponse rsp = new SenderLoginModuleDefines.tagSenderToControllerResponse();
		if (s.controller != null && s.controller != r.connection) {
			rsp.Result = SenderLoginModuleDefines.RESULT_TO_CONTROLLER_ANOTHER_CONNECTED;
		} else {
			rsp.Result = SenderLoginModuleDefines.RESULT_TO_CONTROLLER_SUCCESS;
			s.controller = r.connection;
			s.controllerSessionId = newSession(s);
			rsp.SessionId = s.controllerSessionId;
			rsp.StreamWidth = s.streamWidth;
			rsp.StreamHeight = s.streamHeight;
		}
		rsp.Describe = describe(rsp.Result);
		r.reply(rsp);
	}
}
