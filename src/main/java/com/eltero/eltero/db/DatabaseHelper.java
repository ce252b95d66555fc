/*
 * Creates and migrates the app's SQLite file through SQLiteOpenHelper, which calls onCreate when
 * the file has no stored version and onUpgrade when the stored version is below the one passed to
 * the constructor. onCreate builds eight tables from literal scripts. onUpgrade enters a
 * fall-through switch at the stored version and repairs older schemas step by step, mostly by
 * probing for a column with a SELECT and adding the column when the probe throws. Version 1 is
 * handled apart: every table is dropped and onCreate rebuilds them empty.
 */
package com.eltero.eltero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.eltero.eltero.util.DebugLog;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static String logTag = "DBDatabase";

	public DatabaseHelper(Context context) {
		// Opens eltero2.db at schema version 29 with the default cursor factory; raising 29 is
		// what makes SQLiteOpenHelper call onUpgrade on existing installs, so a column added in
		// onCreate needs a matching step in onUpgrade for upgraded and fresh databases to end up
		// alike.
		super(context, "eltero2.db", null, 29);
	}

	/**
	 * Runs only for a database with no stored version, so it must produce the full current schema
	 * by itself; none of the scripts use IF NOT EXISTS, so running it over existing tables throws,
	 * which is why the version-1 path drops every table first.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The *_fk columns here and in the tables below are plain INTEGER or TEXT columns with no
		// REFERENCES clause, so SQLite enforces no link between tables and the creation order
		// below does not matter.
		final String SCRIPT_CREATE_TABLE_CONTACTS = "create table "
				+ "contactlist (_id INTEGER PRIMARY KEY,"
				+ "contact_number TEXT,"
				+ "contact_name TEXT,"
				+ "contact_issync INTEGER,"
				+ "contact_jid TEXT,"
				+ "contact_subscription INTEGER,"
				+ "profile_pic TEXT,"
				+ "contact_status_text TEXT,"
				+ "contact_isread INTEGER,"
				+ "contact_presence INTEGER,"
				+ "contact_last_online TEXT,"
				+ "contact_isfavourite INTEGER,"
				+ "contact_islocation INTEGER,"
				+ "contact_eltero_status INTEGER);";

		final String SCRIPT_CREATE_TABLE_PROFILE = "create table "
				+ "profile ("
				+ "contact_number TEXT,"
				+ "profile_password TEXT,"
				+ "profile_device_id TEXT,"
				+ "profile_auth_id TEXT,"
				+ "profile_pic TEXT,"
				+ "profile_name TEXT,"
				+ "profile_status_text TEXT,"
				+ "profile_account_type TEXT,"
				+ "profile_account_desc TEXT,"
				+ "region_code TEXT,"
				+ "profile_sms_enabled TEXT,"
				+ "profile_contact_center_enabled TEXT,"
				+ "profile_is_link INTEGER,"
				+ "_id INTEGER PRIMARY KEY);";

		final String SCRIPT_CREATE_TABLE_CHATLOG = "create table "
				+ "chatLog ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "chat_title TEXT,"
				+ "chat_to TEXT,"
				+ "chat_to_phonenumber TEXT,"
				+ "chat_isread INTEGER,"
				+ "chat_profile_pic TEXT,"
				+ "chat_data_dt INTEGER,"
				+ "chat_bothway INTEGER,"
				+ "groupchat_fk INTEGER);";

		// msgid is UNIQUE, so inserting a second row with a msgid already present fails with a
		// constraint error; the upgrade path deduplicates on msgid before copying for the same
		// reason.
		final String SCRIPT_CREATE_TABLE_MESSAGE = "create table "
				+ "message ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "msgid TEXT UNIQUE,"
				+ "sender TEXT,"
				+ "recipient TEXT,"
				+ "msgtype INTEGER,"
				+ "message TEXT,"
				+ "data_dt INTEGER,"
				+ "direction INTEGER,"
				+ "sent_status INTEGER,"
				+ "isread INTEGER,"
				+ "groupchat_fk INTEGER,"
				+ "chat_id INTEGER,"
				+ "groupchat_sender TEXT);";

		// log_isread and log_duration have TEXT affinity, so a number written to them is stored as
		// text: a duration of 65 is kept as "65", and ordering by the column puts "100" before
		// "65".
		final String SCRIPT_CREATE_TABLE_CALLLOG = "create table "
				+ "calllog ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_caller TEXT,"
				+ "log_caller_name TEXT,"
				+ "log_data_dt INTEGER,"
				+ "log_calltype TEXT,"
				+ "log_isread TEXT,"
				+ "log_duration TEXT);";

		final String SCRIPT_CREATE_TABLE_GROUPCHAT = "create table "
				+ "groupchat ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupid TEXT,"
				+ "status INTEGER,"
				+ "password TEXT,"
				+ "admin TEXT,"
				+ "avatar TEXT,"
				+ "subject TEXT,"
				+ "memberlimit INTEGER,"
				+ "moderatorlimit INTEGER);";

		final String SCRIPT_CREATE_TABLE_GROUPCHAT_MEMBERS = "create table "
				+ "groupchat_members ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "status INTEGER,"
				+ "groupchat_fk INTEGER,"
				+ "contact_fk INTEGER,"
				+ "phonenum TEXT,"
				+ "name TEXT,"
				+ "profilepic TEXT,"
				+ "member_type TEXT);";
		
		final String SCRIPT_CREATE_TABLE_SETTING = "create table "
				+ "setting ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "option_name TEXT,"
				+ "option_type INTEGER);";

		db.execSQL(SCRIPT_CREATE_TABLE_CONTACTS);
		db.execSQL(SCRIPT_CREATE_TABLE_PROFILE);
		db.execSQL(SCRIPT_CREATE_TABLE_CHATLOG);
		db.execSQL(SCRIPT_CREATE_TABLE_MESSAGE);
		db.execSQL(SCRIPT_CREATE_TABLE_CALLLOG);
		db.execSQL(SCRIPT_CREATE_TABLE_GROUPCHAT);
		db.execSQL(SCRIPT_CREATE_TABLE_GROUPCHAT_MEMBERS);
		db.execSQL(SCRIPT_CREATE_TABLE_SETTING);
	}

	/**
	 * The entry case is picked by oldVersion, so the switch enters at the stored version and runs
	 * every later migration step.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Each case falls through to the later migration steps
		switch (oldVersion){
			// Stored versions 2 to 20 enter here and run every block down to the break after the
			// second call log rebuild; for example oldVersion 5 runs the message rebuild, all
			// profile, chatLog and group probes, the first call log rebuild, then the version 21,
			// 25, 26 and 27 steps. A stored version matching no label skips every step.
			case 20:
			case 19:  
			case 18:  
			case 17:  
			case 16:  
			case 15:  
			case 14:
			case 13:
			case 12:
			case 11:
			case 10:
			case 9:
			case 8:
			case 7:
			case 6:
			case 5:
			case 4:
			case 3:
			case 2:
				
				// Rebuilds message through a temp table so existing rows get the current schema
				// with msgid UNIQUE and groupchat_sender. It needs the old table to have all
				// twelve copied columns, or the INSERT throws. setTransactionSuccessful is reached
				// only after the DROP, so if any step throws, the catch logs it and endTransaction
				// ends the transaction unmarked and its steps are not committed.
				try{
					db.beginTransaction();
					db.execSQL("ALTER TABLE message RENAME TO message_temp");
					db.execSQL("create table message (_id INTEGER PRIMARY KEY,msgid TEXT UNIQUE,sender TEXT,recipient TEXT,msgtype INTEGER,message TEXT,data_dt INTEGER,direction INTEGER,sent_status INTEGER,isread INTEGER,groupchat_fk INTEGER,chat_id INTEGER,groupchat_sender TEXT);");
					
					// groupchat_sender is left out of the column list, so each copied row gets
					// NULL there. GROUP BY msgid keeps one row per msgid so the UNIQUE constraint
					// cannot reject the copy: two old rows with msgid "m1" become one, with the
					// other values taken from one row of that group; rows whose msgid is NULL also
					// collapse into one.
					db.execSQL("INSERT INTO message(" + 
								"_id," +
								"msgid," +
								"sender," +
								"recipient," +
								"msgtype," +
								"message," +
								"data_dt," +
								"direction," +
								"sent_status," +
								"isread," +
								"groupchat_fk," +
								"chat_id" +
								") SELECT " +
								"_id," +
								"msgid," +
								"sender," +
								"recipient," +
								"msgtype," +
								"message," +
								"data_dt," +
								"direction," +
								"sent_status," +
								"isread," +
								"groupchat_fk," +
								"chat_id" +
								" FROM " +
								"message_temp GROUP BY " +
								"msgid");
					
					db.execSQL("DROP TABLE IF EXISTS message_temp");
					
					db.setTransactionSuccessful();
					
				}catch(Exception e){
					String logMessage = "ALTER TABLE MSG Exception: " +e.getMessage();
					DebugLog.logDebug();
				}finally{
					db.endTransaction();
				}
				
				// Each probe like this one relies on rawQuery compiling the SELECT at once, so a
				// missing column raises an exception and the catch adds it. Because Exception is
				// caught, any probe failure leads to the ALTER, and an ALTER that itself fails is
				// not caught and propagates out of onUpgrade.
				try {
					
					db.rawQuery("SELECT profile_is_link FROM profile", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "COLUMN_IS_LINK Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE profile ADD profile_is_link INTEGER");
				}
				
				
				try {
					
					db.rawQuery("SELECT profile_account_desc FROM profile", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "COLUMN_IS_LINK Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE profile ADD profile_account_desc TEXT");
				}
				
				try {
					
					db.rawQuery("SELECT profile_sms_enabled FROM profile", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "COLUMN_SMS_ENABLED Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE profile ADD profile_sms_enabled TEXT");
				}
				
				try {
					
					db.rawQuery("SELECT profile_contact_center_enabled FROM profile", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "COLUMN_CONTACT_CENTER_ENABLED Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE profile ADD profile_contact_center_enabled TEXT");
				}
				
				try {
					
					db.rawQuery("SELECT groupchat_fk FROM chatLog", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "COLUMN_CHAT_GROUP_FK Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE chatLog ADD groupchat_fk TEXT");
					
				}
				
				try {
					
					db.rawQuery("SELECT groupchat_fk FROM message", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "ELTERO_TABLE_MESSAGE Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE message ADD groupchat_fk TEXT");
					
				}
				
				// CREATE without IF NOT EXISTS throws when groupchat already exists and the catch
				// swallows that, so this acts as create-if-missing; a table that already existed
				// keeps its old columns, which the status, memberlimit and moderatorlimit probes
				// further down fill in.
				try {
		
					db.execSQL("create table groupchat (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT,status INTEGER,password TEXT,admin TEXT,avatar TEXT,subject TEXT,memberlimit INTEGER,moderatorlimit INTEGER);");
					
					DebugLog.logDebug();
					
				}catch (Exception e) {
					
					String logMessage = "SCRIPT_ELTERO_TABLE_GROUPCHAT Exist: " + e.getMessage();
					DebugLog.logDebug();
				}
				
				try {
		
					// The same create-if-missing pattern applies to groupchat_members; its status
					// and member_type columns are probed below for tables that already existed.
					db.execSQL("create table groupchat_members (id INTEGER PRIMARY KEY AUTOINCREMENT,status INTEGER,groupchat_fk INTEGER,contact_fk INTEGER,phonenum TEXT,name TEXT,profilepic TEXT,member_type TEXT);");
					
					DebugLog.logDebug();
					
				}catch (Exception e) {
					
					String logMessage = "SCRIPT_ELTERO_TABLE_GROUPCHATMEMBERS Exist: " + e.getMessage();
					DebugLog.logDebug();
				}
				
				// Unlike the later call log rebuild, this one copies no rows: the renamed table is
				// dropped right after the empty replacement is created, so an upgrade from
				// versions 2 to 20 ends with an empty calllog. A failure here, such as a missing
				// calllog table on RENAME, is caught and the transaction ends unmarked.
				try{
					db.beginTransaction();
					db.execSQL("ALTER TABLE calllog RENAME TO calllog_temp");
					db.execSQL("create table calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,log_caller TEXT,log_caller_name TEXT,log_data_dt INTEGER,log_calltype TEXT,log_isread TEXT,log_duration TEXT);");
					db.execSQL("DROP TABLE IF EXISTS calllog_temp");
					
					db.setTransactionSuccessful();
					
				}catch(Exception e){
					String logMessage = "ALTER TABLE CALLLOG Exception: " +e.getMessage();
					DebugLog.logDebug();
				}finally{
					db.endTransaction();
				}
				
				try {

					db.rawQuery("SELECT chat_bothway FROM chatLog", null);

					DebugLog.logDebug();

				} catch (Exception e) {

					String logMessage = "DBDescriptor.ChatLog.Cols.COLUMN_CHAT_BOTHWAY Exception: " + e.getMessage();
					DebugLog.logDebug();
					db.execSQL("ALTER TABLE chatLog ADD chat_bothway INTEGER");

				}

				try {
					
					db.rawQuery("SELECT status FROM groupchat", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.GroupChat.Cols.COLUMN_STATUS Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE groupchat ADD status INTEGER");
				}

				try {
					
					db.rawQuery("SELECT status FROM groupchat_members", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.GroupChatMembers.Cols.COLUMN_STATUS Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE groupchat_members ADD status INTEGER");
				}
				try {
					
					db.rawQuery("SELECT member_type FROM groupchat_members", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.GroupChatMembers.Cols.COLUMN_MEMBER_TYPE Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE groupchat_members ADD member_type TEXT");
				}					
				try {
					
					db.rawQuery("SELECT memberlimit FROM groupchat", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.GroupChat.Cols.COLUMN_MEMBERLIMIT Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE groupchat ADD memberlimit INTEGER");
				}			

				try {
					
					db.rawQuery("SELECT region_code FROM profile", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.Profile.Cols.COLUMN_REGION_CODE Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE profile ADD region_code TEXT");
				}

			// Versions 21 to 24 start here; the label order does not matter, since each label only
			// marks an entry point and control falls through the rest in source order.
			case 21:
			case 24: 
			case 23: 
			case 22: 
				try {
					
					db.rawQuery("SELECT contact_isfavourite FROM contactlist", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.Contacts.Cols.COLUMN_ISFAVOURITE Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					// SQLite accepts ADD COLUMN with NOT NULL only when a non-null DEFAULT is
					// given; existing contacts get 0 in the new column.
					db.execSQL("ALTER TABLE contactlist ADD contact_isfavourite INTEGER DEFAULT 0 NOT NULL");
				}

			case 25: 
				try {
					
					db.rawQuery("SELECT moderatorlimit FROM groupchat", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.GroupChat.Cols.COLUMN_MODERATORLIMIT Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE groupchat ADD moderatorlimit INTEGER");
				}

			case 26: 
				try {
					
					db.rawQuery("SELECT contact_islocation FROM contactlist", null);
					
					DebugLog.logDebug();
					
				} catch (Exception e) {
					
					String logMessage = "DBDescriptor.Contacts.Cols.COLUMN_ISLOCATION Exception: " + e.getMessage();
					DebugLog.logDebug();
					
					db.execSQL("ALTER TABLE contactlist ADD contact_islocation INTEGER DEFAULT 0 NOT NULL");
				}

			// Versions 27 to 29 run only this rebuild, which, unlike the earlier one, copies the
			// rows back.
			case 27:
			case 28:
			case 29:
				try{
					db.beginTransaction();
					db.execSQL("ALTER TABLE calllog RENAME TO calllog_temp");
					db.execSQL("create table calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,log_caller TEXT,log_caller_name TEXT,log_data_dt INTEGER,log_calltype TEXT,log_isread TEXT,log_duration TEXT);");
					// SELECT * copies by position, so calllog_temp must have the same seven
					// columns in the same order as the new table; a different column count makes
					// the INSERT throw, the catch logs it and the transaction ends unmarked.
					// Copied rows keep their _id values.
					db.execSQL("INSERT INTO calllog SELECT * FROM calllog_temp");
					db.execSQL("DROP TABLE IF EXISTS calllog_temp");
					
					db.setTransactionSuccessful();
					
				}catch(Exception e){
					String logMessage = "ALTER TABLE CALLLOG Exception: " +e.getMessage();
					DebugLog.logDebug();
				}finally{
					db.endTransaction();
				}
				// This break keeps versions 2 to 29 from falling into the destructive version-1
				// case.
				break;
			// Only oldVersion 1 reaches this case. Dropping all eight tables discards every stored
			// row, and IF EXISTS lets each drop succeed even when that table was never created, so
			// onCreate can then build the current schema from scratch.
			case 1:
				final String SCRIPT_DROP_TABLE_CONTACTS = "DROP TABLE IF EXISTS contactlist";
				final String SCRIPT_DROP_TABLE_CALLLOG = "DROP TABLE IF EXISTS calllog";
				final String SCRIPT_DROP_TABLE_PROFILE = "DROP TABLE IF EXISTS profile";
				final String SCRIPT_DROP_TABLE_CHATLOG = "DROP TABLE IF EXISTS chatLog";
				final String SCRIPT_DROP_TABLE_MESSAGE = "DROP TABLE IF EXISTS message";
				final String SCRIPT_DROP_TABLE_GROUPCHAT = "DROP TABLE IF EXISTS groupchat";
				final String SCRIPT_DROP_TABLE_GROUPCHAT_MEMBERS = "DROP TABLE IF EXISTS groupchat_members";
				final String SCRIPT_DROP_TABLE_SETTING = "DROP TABLE IF EXISTS setting";

				db.execSQL(SCRIPT_DROP_TABLE_CONTACTS);
				db.execSQL(SCRIPT_DROP_TABLE_CALLLOG);
				db.execSQL(SCRIPT_DROP_TABLE_PROFILE);
				db.execSQL(SCRIPT_DROP_TABLE_CHATLOG);
				db.execSQL(SCRIPT_DROP_TABLE_MESSAGE);
				db.execSQL(SCRIPT_DROP_TABLE_GROUPCHAT);
				db.execSQL(SCRIPT_DROP_TABLE_GROUPCHAT_MEMBERS);
				db.execSQL(SCRIPT_DROP_TABLE_SETTING);

				// recreate table
				onCreate(db);
				break;
		}
	}
}
