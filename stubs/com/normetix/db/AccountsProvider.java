// Stand-in for the SIP library's accounts provider (com.normetix.db), which is not served: keeps the
// SIP accounts the app writes (SipProfile rows) in an SQLite table at SipProfile.ACCOUNT_URI.
// Manifest: <provider android:name="com.normetix.db.AccountsProvider" android:authorities="com.normetix.db"
// android:exported="false"/>
package com.normetix.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.normetix.api.SipProfile;

import java.lang.reflect.Field;

public class AccountsProvider extends ContentProvider {

	private static final int ACCOUNTS = 1, ACCOUNT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE, ACCOUNTS);
		MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE + "/#", ACCOUNT_ID);
	}

	private SQLiteOpenHelper helper;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "sip_accounts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + SipProfile.ACCOUNTS_TABLE + " (");
			for (Field f : SipProfile.columns()) {
				if (f.getName().equals(SipProfile.FIELD_ID)) {
					sql.append(SipProfile.FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					Class<?> t = f.getType();
					sql.append(", ").append(f.getName())
							.append(t == int.class || t == boolean.class || t == long.class ? " INTEGER" : " TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ACCOUNTS:
			return "vnd.android.cursor.dir/vnd.normetix.account";
		case ACCOUNT_ID:
			return "vnd.android.cursor.item/vnd.normetix.account";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** Narrows the selection to the URI's row, if it names one. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case ACCOUNTS:
			return selection;
		case ACCOUNT_ID:
			return SipProfile.FIELD_ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != ACCOUNT_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(SipProfile.ACCOUNTS_TABLE, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(SipProfile.ACCOUNTS_TABLE, null, values);
		return id == -1 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(SipProfile.ACCOUNTS_TABLE, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(SipProfile.ACCOUNTS_TABLE,
				where(uri, selection), whereArgs(uri, selectionArgs));
	}
}
