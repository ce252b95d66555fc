/*
 * Reads and writes the user profile through the content provider at ProfileUri.uri, one column or
 * group of columns per method. insertProfile creates the row with fixed status, account and flag
 * values. The update methods then change columns of the row whose contact_number equals the phone
 * number held by the AppSettings singleton, so they only reach a row when that number matches the
 * one inserted. getProfileData reads one column from the row with the highest _id, and
 * isProfileExist tells whether any row exists. Each method catches exceptions and logs through
 * DebugLog, returning null, false or nothing instead of throwing.
 */
package com.eltero.eltero.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.db.ProfileUri;
import com.eltero.eltero.util.DebugLog;

public final class ProfileModel {
	private static String tag = "ProfileModel";
	
	/**
	 * Maps profileDataVar to one column, from 0 for the contact number to 10 for the link flag in
	 * case order, and returns that column's value from the newest row as a string. For example, 2
	 * yields the profile_name of the row with the largest _id. Returns null when no row exists or
	 * the query throws.
	 */
	public static String getProfileData(Context context, int profileDataVar) {
        String data = null;
        Cursor cursor = null;
        String[] projection = null;
        switch(profileDataVar) {
        case 0:
        	projection = new String[]{ "(contact_number)" };
        	break;
        case 1:
        	projection = new String[]{ "(profile_password)" };
        	break;
        case 2:
        	projection = new String[]{ "(profile_name)" };
        	break;
        case 3:
        	projection = new String[]{ "(profile_pic)" };
        	break;
        case 4:
        	projection = new String[]{ "(profile_status_text)" };
        	break;
        case 5:
        	projection = new String[]{ "(profile_device_id)" };
        	break;
        case 6:
        	projection = new String[]{ "(profile_account_type)" };
        	break;
        case 7:
        	projection = new String[]{ "(profile_account_desc)" };
        	break;
        case 8:
        	projection = new String[]{ "(profile_contact_center_enabled)" };
        	break;
        case 9:
        	projection = new String[]{ "(profile_sms_enabled)" };
        	break;
        case 10:
        	projection = new String[]{ "(profile_is_link)" };
        	break;
        default:
        	break;
        }
        
        try {
            // The sort clause orders by _id descending and appends a LIMIT, so at most the most
            // recently inserted row is read even if several exist.
            cursor = context.getContentResolver().query(ProfileUri.uri,
            		projection, null, null, "_id DESC limit 1");
            if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {
            	data = cursor.getString(0);
            }
        } catch (Exception e) {
        	String message = "getProfileDataByType Exception: "+e.getMessage();
        	DebugLog.logError();
        } finally {
        	if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }
	
	/**
	 * Sets one flag column chosen by mode (0 contact center, 1 SMS, 2 link) to the text "true" or
	 * "false" on the row matching the current phone number.
	 */
	public static void updateProfileSetting(Context context, int mode, boolean on)
	{
		AppSettings appSettings = AppSettings.getInstance();
		try {
			String status = on ? "true" : "false";
			ContentValues v = new ContentValues();
			switch(mode) {
			case 0:
				v.put("profile_contact_center_enabled", status);
				break;
			case 1:
				v.put("profile_sms_enabled", status);
				break;
			case 2:
				v.put("profile_is_link", status);
				break;
			}
    		
    		String whereProfile = "( contact_number = ?  )";
    		// The selection argument comes from AppSettings, so which row changes depends on that
    		// phone number. If no row matches, the update changes nothing and no error is raised.
    		String[] whereProfileArg = { appSettings.phoneNumber };
    		context.getContentResolver().update(ProfileUri.uri, v, whereProfile, whereProfileArg);
    		
		} catch (Exception e) {
			String message = "updateProfileSetting Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static void updateProfileNickname(Context context, String nickname)
	{
		AppSettings appSettings = AppSettings.getInstance();
		try {
			ContentValues v = new ContentValues();
			v.put("profile_name", nickname);
    		
    		String whereProfile = "( contact_number = ?  )";
    		String[] whereProfileArg = { appSettings.phoneNumber };
    		context.getContentResolver().update(ProfileUri.uri, v, whereProfile, whereProfileArg);
		} catch (Exception e) {
			String message = "updateProfileNickname Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Both account columns go in one update, so the type and description change together on the
	 * matching row.
	 */
	public static void updateAccountType(Context context, String accountType, String accountDesc)
	{
		AppSettings appSettings = AppSettings.getInstance();
		try {
			ContentValues v = new ContentValues();
			v.put("profile_account_type", accountType);
			v.put("profile_account_desc", accountDesc);
    		
    		String whereProfile = "( contact_number = ?  )";
    		String[] whereProfileArg = { appSettings.phoneNumber };
    		context.getContentResolver().update(ProfileUri.uri, v, whereProfile, whereProfileArg);
		} catch (Exception e) {
			String message = "updateAccountType Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
	
	/**
	 * Creates the profile row for a new account. Besides the given values, it stores a fixed
	 * status text, account type "0" described as "Prepaid", and "0" in all three flag columns.
	 */
	public static void insertProfile(Context context, String contactNumber, String password, String nickname, String regionCode)
	{
		try {
			ContentValues v = new ContentValues();
			v.put("contact_number", contactNumber);
			v.put("profile_password", password);
			v.put("profile_name", nickname);
			v.put("profile_status_text", "I'm on HyppMe");
			v.put("profile_account_type", "0");
			v.put("profile_account_desc", "Prepaid");
			v.put("region_code", regionCode);
			v.put("profile_sms_enabled", "0");
			v.put("profile_contact_center_enabled", "0");
			v.put("profile_is_link", "0");
			context.getContentResolver().insert(ProfileUri.uri, v );
		} catch(Exception e) {
			String message = "insertProfile Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
	
	/**
	 * Returns true when the provider returns at least one row. The query has no selection, so any
	 * stored profile counts, whatever its contact number.
	 */
	public static boolean isProfileExist(Context context)
	{
		boolean exist = false;
        Cursor cursor = null;
        
        try {
            cursor = context.getContentResolver().query(ProfileUri.uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {
            	exist = true;
            }
        } catch (Exception e) {
        	String message = "isProfileExist Exception: "+e.getMessage();
        	DebugLog.logError();
        } finally {
        	if (cursor != null) {
                cursor.close();
            }
        }
        String message = "isProfileExist: "+exist;
        DebugLog.logDebug();
        return exist;
	}
	
	public static void updateProfileStatus(Context context, String status)
	{
		AppSettings appSettings = AppSettings.getInstance();
		try {
			ContentValues v = new ContentValues();
			v.put("profile_status_text", status);
    		
    		String whereAccount = "( contact_number = ?  )";
    		String[] whereAccountArg = {appSettings.phoneNumber};
			context.getContentResolver().update(ProfileUri.uri, v, whereAccount, whereAccountArg);
		} catch(Exception e) {
			String message = "updateProfileStatus Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
	
	public static void updateProfileAvatar(Context context, String avatar)
	{
		AppSettings appSettings = AppSettings.getInstance();
		try {
			ContentValues v = new ContentValues();
			// A null avatar stores SQL NULL in profile_pic instead of leaving the column out, so
			// passing null removes an existing picture.
			if (avatar==null) {
				v.putNull("profile_pic");
			} else {
				v.put("profile_pic", avatar);
			}
    		
    		String whereAccount = "( contact_number = ?  )";
    		String[] whereAccountArg = {appSettings.phoneNumber};
			context.getContentResolver().update(ProfileUri.uri, v, whereAccount, whereAccountArg);
		} catch(Exception e) {
			String message = "updateProfileAvatar Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
}
