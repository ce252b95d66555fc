// Stand-in for the SIP library's PreferencesWrapper (com.normetix.utils), which is not served:
// the SIP settings file that SipConfigManager writes and SipService reads.
package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {

	public static final String PREFS_NAME = "com.normetix.sip_preferences";

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stand-in has no defaults of its own: every stored setting is dropped. */
	public void resetAllDefaultValues() {
		prefs.edit().clear().commit();
	}
}
