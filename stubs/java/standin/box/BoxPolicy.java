package standin.box;

import belrenor.nt.module.OptionModuleDefines;
import belrenor.nt.module.OptionModuleDefines.*;

/**
 * Part of the cast box stand-in: the Option requests of the casting, recording and relay policies, answered from the box's state.
 * The casting policy set here (BoxState.securityPolicy, fixedPassword) is the one BoxLogin checks logins against.
 * As in BoxOptions, a GetResponse or SetResponse field is 1 (VALUE_YES) for an item asked for and done.
 */
final class BoxPolicy {

	private BoxPolicy() {
	}

	static void register(BoxStandIn box) {
		box.on(OptionModuleDefines.METHOD_OPTION_CAST_POLICY_GET, BoxPolicy::castPolicyGet);
		box.on(OptionModuleDefines.METHOD_OPTION_CAST_POLICY_SET, BoxPolicy::castPolicySet);
		box.on(OptionModuleDefines.METHOD_OPTION_RECORD_GET, BoxPolicy::recordGet);
		box.on(OptionModuleDefines.METHOD_OPTION_RECORD_SET, BoxPolicy::recordSet);
		box.on(OptionModuleDefines.METHOD_OPTION_RELAY_POLICY_GET, BoxPolicy::relayPolicyGet);
		box.on(OptionModuleDefines.METHOD_OPTION_RELAY_POLICY_SET, BoxPolicy::relayPolicySet);
	}

	private static int done(boolean ok) {
		return ok ? OptionModuleDefines.VALUE_YES : OptionModuleDefines.VALUE_NO;
	}

	/** A fixed PIN is 7 digits and a check digit: weights 3,1,3,... from the left, the sum made a multiple of 10. */
	static boolean validFixedPin(String pin) {
		if (pin == null || !pin.matches("[0-9]{8}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			sum += (pin.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
		}
		return (sum + pin.charAt(7) - '0') % 10 == 0;
	}

	// Casting policy

	static void castPolicyGet(BoxStandIn.Request r) {
		tagOptionCastPolicyGet req = r.body(tagOptionCastPolicyGet.class);
		BoxState s = r.state;
		tagOptionCastPolicyGetResponse rsp = new tagOptionCastPolicyGetResponse();
		if (BoxOptions.asked(req.GetSecurityPolicy)) {
			rsp.GetResponseSecurityPolicy = OptionModuleDefines.VALUE_YES;
			rsp.SecurityPolicy = s.securityPolicy;
		}
		if (BoxOptions.asked(req.GetFixedPassword)) {
			rsp.GetResponseFixedPassword = OptionModuleDefines.VALUE_YES;
			rsp.FixedPassword = s.fixedPassword;
		}
		r.reply(rsp);
	}

	static void castPolicySet(BoxStandIn.Request r) {
		tagOptionCastPolicySet req = r.body(tagOptionCastPolicySet.class);
		BoxState s = r.state;
		tagOptionCastPolicySetResponse rsp = new tagOptionCastPolicySetResponse();
		if (BoxOptions.asked(req.SetFixedPassword)) {
			boolean ok = validFixedPin(req.FixedPassword);
			if (ok) {
				s.fixedPassword = req.FixedPassword;
			}
			rsp.SetResponseFixedPassword = done(ok);
		}
		if (BoxOptions.asked(req.SetSecurityPolicy)) {
			int p = req.SecurityPolicy;
			// The fixed policy needs a fixed PIN to check logins against.
			boolean ok = (p == BoxState.POLICY_NONE || p == BoxState.POLICY_RANDOM_PIN
					|| p == BoxState.POLICY_FIXED_PASSWORD && !s.fixedPassword.isEmpty());
			if (ok) {
				if (p == BoxState.POLICY_RANDOM_PIN && s.securityPolicy != p) {
					s.newPin();
				}
				s.securityPolicy = p;
			}
			rsp.SetResponseSecurityPolicy = done(ok);
		}
		r.reply(rsp);
	}

	// Recording quality

	static void recordGet(BoxStandIn.Request r) {
		tagOptionRecordGet req = r.body(tagOptionRecordGet.class);
		BoxState s = r.state;
		tagOptionRecordGetResponse rsp = new tagOptionRecordGetResponse();
		if (BoxOptions.asked(req.GetResolutionSelect)) {
			rsp.GetResponseResolutionSelect = OptionModuleDefines.VALUE_YES;
			rsp.ResolutionSelect = s.recordResolution;
		}
		if (BoxOptions.asked(req.GetResolutionList)) {
			rsp.GetResponseResolutionList = OptionModuleDefines.VALUE_YES;
			rsp.ResolutionList = s.recordResolutions;
		}
		r.reply(rsp);
	}

	static void recordSet(BoxStandIn.Request r) {
		tagOptionRecordSet req = r.body(tagOptionRecordSet.class);
		BoxState s = r.state;
		tagOptionRecordSetResponse rsp = new tagOptionRecordSetResponse();
		if (BoxOptions.asked(req.SetResolutionSelect)) {
			tagResolutionItem item = BoxOptions.offered(s.recordResolutions, req.ResolutionSelect);
			if (item != null) {
				s.recordResolution = item;
			}
			rsp.SetResponseResolutionSelect = item != null ? OptionModuleDefines.VALUE_YES
					: OptionModuleDefines.VALUE_ERROR_PARAM_INVALID;
		}
		r.reply(rsp);
	}

	// Relay policy

	static void relayPolicyGet(BoxStandIn.Request r) {
		tagOptionRelayPolicyGet req = r.body(tagOptionRelayPolicyGet.class);
		BoxState s = r.state;
		tagOptionRelayPolicyGetResponse rsp = new tagOptionRelayPolicyGetResponse();
		if (BoxOptions.asked(req.GetRelayPolicy)) {
			rsp.GetResponseRelayPolicy = OptionModuleDefines.VALUE_YES;
			rsp.RelayPolicy = s.relayPolicy;
		}
		r.reply(rsp);
	}

	static void relayPolicySet(BoxStandIn.Request r) {
		tagOptionRelayPolicySet req = r.body(tagOptionRelayPolicySet.class);
		BoxState s = r.state;
		tagOptionRelayPolicySetResponse rsp = new tagOptionRelayPolicySetResponse();
		if (BoxOptions.asked(req.SetRelayPolicy)) {
			boolean ok = req.RelayPolicy == BoxState.RELAY_REJECT || req.RelayPolicy == BoxState.RELAY_AUTO_ACCEPT
					|| req.RelayPolicy == BoxState.RELAY_NEED_PERMIT;
			if (ok) {
				s.relayPolicy = req.RelayPolicy;
			}
			rsp.SetResponseRelayPolicy = ok ? OptionModuleDefines.VALUE_YES : OptionModuleDefines.VALUE_ERROR_PARAM_INVALID;
		}
		r.reply(rsp);
	}
}
