// Stand-in for the SIP library's SipConfigManager (com.normetix.api), which is not served:
// writes SIP settings into PreferencesWrapper's settings file.
package com.normetix.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.normetix.utils.PreferencesWrapper;

import java.util.Locale;

public final class SipConfigManager {

	private SipConfigManager() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PreferencesWrapper.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setPreferenceIntegerValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPreferenceStringValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The key of a codec's priority in a band ("wb" or "nb"), e.g. "codec_opus_48000_1_wb". */
	public static String getCodecKey(String codec, String band) {
		return "codec_" + codec.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_") + "_" + band;
	}
}
