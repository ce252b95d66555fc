/*
 * Holds the signed-in account's settings in one process-wide object that screens, services and
 * tasks read and write directly through public fields. getInstance creates it lazily. loadProfile
 * fills the account fields from the stored profile, while the connection and login flags are set
 * by the code that handles those events. Each field keeps its default until something writes it.
 */
package com.eltero.eltero.api;

import android.content.Context;
import android.database.Cursor;

import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.db.ProfileUri;
import com.eltero.eltero.util.DebugLog;

/**
 * In-memory settings of the signed-in account: a copy of the profile row plus the flags the login
 * reply and the connection set. One instance for the whole process, filled by loadProfile when the
 * messaging service starts or an activation succeeds, and by ReloginTask after each login.
 */
public final class AppSettings {
	private static AppSettings instance;

	/** The own number; also the login of the account API and the XMPP user. */
	public String phoneNumber;
	public String password;
	/** Part of the download token (ReloginTask stores it from the login reply). */
	public String salt;
	/** Appended to message and group ids so ids from different accounts never meet. */
	public String idSuffix = "";
	public String version;
	public String accountType;
	/** ISO region of the own number. */
	public String regionCode = "MY";
	public String nickname;
	public String status;
	/** Own avatar file name; "ContactAvatar" stands for no photo. */
	public String avatarFileName;
	/** 0 on-net, 1 auto, 2 manual (CallOptionActivity). */
	public int callOption;

	/** True while the XMPP session is up (sent with profile.availability). */
	public boolean online;
	public boolean smsEnabled;
	public boolean isLinked;
	public boolean rayaStickersEnabled;
	public boolean supportAvailable = true;
	public boolean publicGroupChatEnabled;
	public boolean downloadEnabled = true;
	public boolean fan;
	public boolean artistMode;
	public boolean sendReadReceipts = true;
	public boolean callForwardingEnabled;
	public boolean roamingEnabled;
	public boolean profileInfoSent;

	private AppSettings() {
	}

	/**
	 * Synchronized so two threads asking at the same moment cannot create two instances; every
	 * later call returns the same object.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * Callers always get a name: a missing avatar maps to the placeholder instead of null.
	 */
	public String getAvatarName() {
		return avatarFileName == null ? "ContactAvatar" : avatarFileName;
	}

	/**
	 * Copies the stored profile row into these fields. Without a row nothing changes.
	 */
	public void loadProfile(Context context) {
		try {
			// Only the number decides whether anything is loaded; the other columns may still be
			// null and are copied as they are.
			String number = ProfileModel.getProfileData(context, 0);
			if (number == null) {
				return;
			}
			phoneNumber = number;
			// The own number doubles as the id suffix, so every id from newId in the messaging
			// service ends with it.
			idSuffix = number;
			password = ProfileModel.getProfileData(context, 1);
			nickname = ProfileModel.getProfileData(context, 2);
			avatarFileName = ProfileModel.getProfileData(context, 3);
			status = ProfileModel.getProfileData(context, 4);
			accountType = ProfileModel.getProfileData(context, 7);
			// Boolean.valueOf gives true only for the text "true", ignoring case; null or any
			// other text gives false.
			smsEnabled = Boolean.valueOf(ProfileModel.getProfileData(context, 9));
			isLinked = Boolean.valueOf(ProfileModel.getProfileData(context, 10));
			// The region comes straight from the newest profile row (highest _id); when that
			// column is null, the previous value or the default stays.
			Cursor cursor = context.getContentResolver().query(ProfileUri.uri,
					new String[] { "region_code" }, null, null, "_id DESC limit 1");
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					regionCode = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// A failure stops the copy midway: fields set before it keep their new values, and the
			// later ones keep their old values.
			String message = "loadProfile Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
}
