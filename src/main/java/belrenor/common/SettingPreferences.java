/*
 * Stores app settings in the private "Settings" shared-preferences file: on/off switches as
 * booleans under the key constants below, and one string under fixPwd. Reads return false, or the
 * empty default for fixPwd, when a key was never written or the preferences could not be opened.
 */
package belrenor.common;

import android.app.Activity;
import android.content.SharedPreferences;

public class SettingPreferences {
	public static final String Preference_enable_auto_update = "enableAutoUpdate";
	public static final String Preference_enable_auto_date = "enableAutoDate";
	public static final String Preference_enable_wifi = "enableWifi";
	public static final String Preference_enable_24_hour = "enable24Hour";
	public static final String Preference_enable_dhcp = "enableDhcp";
	
	public static final String Preference_fixpwd = "fixPwd";	

	SharedPreferences m_preferences;
	public SettingPreferences(Activity parentAty) {
		m_preferences = parentAty.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
	}
	
	public String GetFixPwd() {
		if (m_preferences == null) return "";
		
		return m_preferences.getString(Preference_fixpwd, "");
	}
	
	public void SetFixPwd(String fixpwd) {
		if (m_preferences == null) return;
		
		SharedPreferences.Editor editor = m_preferences.edit();
		editor.putString(Preference_fixpwd, fixpwd);
		// commit() writes to storage synchronously before returning, so the new value is on disk
		// when the setter returns.
		editor.commit();	
	}
	
	/**
	 * Any key may be passed, not only the constants above; a key that holds a non-boolean value
	 * makes getBoolean throw ClassCastException.
	 */
	public boolean GetSwitchState(String perference) {
		if (m_preferences == null) return false;
		
		return m_preferences.getBoolean(perference, false);
	}
	
	public void SetSwitchState(String perference, boolean value) {
		if(m_preferences == null) return;
		
		SharedPreferences.Editor editor = m_preferences.edit();
		editor.putBoolean(perference, value);
		editor.commit();	
	}

}
