/*
 * Stores user settings as key/value pairs: a contact-sync flag, wallpaper, region code, roaming
 * state and number, a version flag, per-contact notify and mute settings, avatar visibility, and
 * credit balance and expiry. Each getter reads one key with a fixed default. Each editor writes
 * through an Editor and calls commit, which writes to disk synchronously on the calling thread.
 * getAccountDesc combines the two credit keys into display text, and clearPreferences wipes the
 * file so later getters fall back to their defaults.
 */
package com.eltero.eltero.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Everything lives in the private "ElteroPref" file. Every accessor swallows exceptions and
 * returns its default.
 */
public final class PreferenceStore {
//###############################################################################################################################################
// Variables
//###############################################################################################################################################	
	private static String TAG = "AcmePreference";

//###############################################################################################################################################
// Methods
//###############################################################################################################################################
	public static Boolean getContactSync(Context context) {
		// Returned autoboxed as Boolean; it is false both when the key is absent and when reading
		// fails.
		boolean isContactUpdate = false;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			isContactUpdate = pref.getBoolean("contactSync", false);
		} catch(Exception e) {
			String errorMsg = "getContactSync Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return isContactUpdate;
	}
	
	public static String getWallpaper(Context context) {
		String wallpaper = null;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// Null when no wallpaper has been saved.
			wallpaper = pref.getString("wallpaper", null);
		} catch(Exception e) {
			String errorMsg = "getWallpaper Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return wallpaper;
	}
	
	public static String getProfileRegionCode(Context context) {
		String regionCode = null;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// Defaults to "MY" when the key is absent; null comes back only if reading throws.
			regionCode = pref.getString("UserRegionCode", "MY");
		} catch(Exception e) {
			String errorMsg = "getProfileRegionCode Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return regionCode;
	}

	public static String getRoamingNumber(Context context) {
		String roamings = null;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			roamings = pref.getString("roamingNumber", null);
		} catch(Exception e) {
			String errorMsg = "getRoaming Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return roamings;
	}
	
	public static void editContactSync(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Only ever writes false, so this call clears the flag rather than setting it.
			editor.putBoolean("contactSync", false);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editContactSync Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static void editWallpaper(Context context, String wallpaper) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("wallpaper", wallpaper);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editWallpaper Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	public static void editRoaming(Context context, boolean enabled, String number) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Uses the key "roaming", which isRoaming reads and editProfileRoaming also
			// writes.
			editor.putBoolean("roaming", enabled);
			// Both keys go through one editor and one commit, so they are stored together.
			editor.putString("roamingNumber", number);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editRoaming Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static void editProfileVersion(Context context, boolean status) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putBoolean("version", status);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editProfileVersion Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static boolean isNewVersion(Context context) {
		boolean status = false;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// The default is true, so this reports true before editProfileVersion has ever run and
			// again after clearPreferences; if reading throws it reports false.
			status = pref.getBoolean("version", true);
		} catch(Exception e) {
			String errorMsg = "isNewVersion Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		return status;
	}
	
	public static boolean isRoaming(Context context) {
		boolean roaming = false;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			roaming = pref.getBoolean("roaming", false);
		} catch(Exception e) {
			String errorMsg = "isRoaming Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		return roaming;
	}
	
	public static void editProfileRoaming(Context context, boolean roaming) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Writes the same "roaming" key as editRoaming but leaves "roamingNumber" unchanged.
			editor.putBoolean("roaming", roaming);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editProfileRoaming Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static void editNotifyMuteByContactNumber(Context context, String contactNumber, boolean tone, long muteTime) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Keys are the prefix joined to the number exactly as given, e.g. "mute" + "12345" is
			// "mute12345". The same number written in another format gets separate settings, and a
			// null number produces "mutenull".
			editor.putLong("mute" + contactNumber, muteTime);
			editor.putBoolean("notify" + contactNumber, tone);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editNotifyMuteByContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static boolean isNotifyByContactNumber(Context context, String contactNumber) {
		boolean isNotify = true;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// Defaults to true, so a contact with no stored setting is notified.
			isNotify = pref.getBoolean("notify" + contactNumber, true);
		} catch(Exception e) {
			String errorMsg = "isNotifyByContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return isNotify;
	}
	
	public static boolean isMuteByContactNumber(Context context, String contactNumber) {
		boolean isMute = false;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// Muted while the current time is at or before the stored end time, so muteTime must
			// use the same unit and epoch as CommonUtils.nowSeconds(). For example, a stored 1000
			// mutes at 999 and 1000 but not at 1001. An unset key reads as 0.
			if (CommonUtils.nowSeconds()  <= pref.getLong("mute" + contactNumber, 0L)) {
				isMute = true;
			}
		} catch(Exception e) {
			String errorMsg = "isMuteByContactNumber Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return isMute;
	}
	
	public static void editShowAvatar(Context context, boolean show) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putBoolean("showAvatar", show);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editShowAvatar Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static boolean isShowAvatar(Context context) {
		boolean isShow = false;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			// Avatars are hidden until editShowAvatar(context, true) is called.
			isShow = pref.getBoolean("showAvatar", false);
		} catch(Exception e) {
			String errorMsg = "isShowAvatar Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return isShow;
	}
	
	public static void editCreditBalance(Context context, String creditBalance) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("creditBalance", creditBalance);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editCreditBalance Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static String getCreditBalance(Context context) {
		String creditBalance = null;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			creditBalance = pref.getString("creditBalance", null);
		} catch(Exception e) {
			String errorMsg = "getCreditBalance Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return creditBalance;
	}
	
	public static void editCreditExpiry(Context context, String creditExpiry) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putString("creditExpiry", creditExpiry);
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "editCreditExpiry Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static String getCreditExpiry(Context context) {
		String creditExpiry = null;
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			creditExpiry = pref.getString("creditExpiry", null);
		} catch(Exception e) {
			String errorMsg = "getCreditExpiry Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return creditExpiry;
	}
	
	public static String getAccountDesc(Context context) {
		String accountDesc = "Free";
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			String creditBalance = pref.getString("creditBalance", null);
			String creditExpiry = pref.getString("creditExpiry", null);
			// A missing expiry makes equalsIgnoreCase throw on null, and the catch leaves "Free".
			// Because "never" is tested first, it wins even when a balance is stored.
			if (creditExpiry.equalsIgnoreCase("never")) {
				accountDesc = "No \nReload";            
			} else if (creditBalance != null && creditExpiry != null) {
				// Example: balance "10" and expiry "X" give "RM 10\nExp: X"; an expiry with no
				// balance falls through and stays "Free".
				accountDesc = "RM " + creditBalance + "\nExp: " + creditExpiry;
			}
		} catch(Exception e) {
			String errorMsg = "getAccountDesc Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return accountDesc;
	}
	
	public static void clearPreferences(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("ElteroPref", Activity.MODE_PRIVATE);
			Editor editor = pref.edit();
			// Removes every key in the file, so isNewVersion reverts to true, the region code to
			// "MY" and per-contact notification to on.
			editor.clear();
			editor.commit();
		} catch(Exception e) {
			String errorMsg = "clearPreference Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}	
}
