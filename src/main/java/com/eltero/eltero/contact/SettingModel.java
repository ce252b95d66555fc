/*
 * Stores the call routing option in the content provider at SettingUri.uri, as an integer
 * option_type plus a display name taken from string resources. getCallOption reads the option and,
 * when none is stored yet, inserts the auto switch default. updateCallOption overwrites the stored
 * option.
 */
package com.eltero.eltero.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltero.eltero.R;
import com.eltero.eltero.db.SettingUri;
import com.eltero.eltero.util.DebugLog;

public final class SettingModel {
	private static String tag = "SettingModel";
	
	/**
	 * Returns option_type from the first row, or 1 when there is no row or the query throws. When
	 * no row exists, it also inserts one with option 1, so that updateCallOption, which only
	 * updates existing rows, has a row to change.
	 */
	public static int getCallOption(Context context) {
        String projection[] = { "option_type" };
        int option = 1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SettingUri.uri,
                    projection, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount()>0) {
                option = cursor.getInt(0);
            } else {
            	// No stored option yet: store auto switch as the default
            	ContentValues contentValues = new ContentValues();
            	contentValues.put("option_name", context.getResources().getString(R.string.auto_switch));
            	contentValues.put("option_type", Integer.valueOf(1));
    	        context.getContentResolver().insert(SettingUri.uri, contentValues );
    	        option = 1;
            }
        } catch (Exception e) {
        	String message = "getCallOption Exception: "+e.getMessage();
        	DebugLog.logError();
        	option = 1;
        } finally {
        	if (cursor != null) {
                cursor.close(); 
            }
        }
        
        return option;    	
    }
	
	/**
	 * Rewrites every setting row, because the update has no selection. Options 0, 1 and 2 store
	 * the matching resource name; any other value stores only option_type and keeps the previous
	 * name. Nothing changes if no row exists yet.
	 */
	public static void updateCallOption(Context context, int option)
	{
		try {
			ContentValues contentValues = new ContentValues();
	        switch (option) {
	        case 0:
	        	contentValues.put("option_name", context.getResources().getString(R.string.hyppme_on_net));
	        	break;
	        case 1:
	        	contentValues.put("option_name", context.getResources().getString(R.string.auto_switch));
	        	break;
	        case 2:
	        	contentValues.put("option_name", context.getResources().getString(R.string.manual_switch));
	        	break;
	        default:
	        	break;
	        }
	        contentValues.put("option_type", Integer.valueOf(option));

			context.getContentResolver().update(SettingUri.uri, contentValues, null, null);
	        
		} catch(Exception e) {
			String message = "updateCallOption Exception: "+e.getMessage();
			DebugLog.logError();
		}
	}
}
