// Stand-in for the SIP library's SipProfile (com.normetix.api), which is not served: a SIP account
// as stored in the accounts provider (com.normetix.db.AccountsProvider) at ACCOUNT_URI, one column per
// public field (proxies joined with '|').
package com.normetix.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SipProfile {

	public static final String AUTHORITY = "com.normetix.db";
	public static final String ACCOUNTS_TABLE = "accounts";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE);
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNTS_TABLE + "/");
	public static final String FIELD_ID = "id";

	public long id = -1;
	public String display_name;
	public String acc_id;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public String wizard;
	public String reg_uri;
	public String rfc5626_instance_id;
	public String[] proxies;
	public boolean allow_contact_rewrite;
	public boolean allow_via_rewrite;
	public boolean mwi_enabled;
	public boolean use_rfc5626;
	public int contact_rewrite_method;
	public int datatype;
	public int transport;
	public int reg_timeout;
	public int rtp_port;
	public int try_clean_registers;

	public SipProfile() {
	}

	/** Reads the columns the cursor has; the others keep their defaults. */
	public SipProfile(Cursor c) {
		try {
			for (Field f : columns()) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == long.class) {
					f.setLong(this, c.getLong(i));
				} else if (t == int.class) {
					f.setInt(this, c.getInt(i));
				} else if (t == boolean.class) {
					f.setBoolean(this, c.getInt(i) != 0);
				} else if (t == String[].class) {
					f.set(this, TextUtils.split(c.getString(i), "\\|"));
				} else {
					f.set(this, c.getString(i));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every column but the id (-1 until the provider gives one). */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : columns()) {
				Object v = f.get(this);
				Class<?> t = f.getType();
				if (f.getName().equals(FIELD_ID)) {
					if (id != -1) {
						cv.put(FIELD_ID, id);
					}
				} else if (t == int.class) {
					cv.put(f.getName(), (Integer) v);
				} else if (t == boolean.class) {
					cv.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else if (t == String[].class) {
					cv.put(f.getName(), v == null ? null : TextUtils.join("|", (String[]) v));
				} else {
					cv.put(f.getName(), (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	/** The user of acc_id ("<sip:user@host>"). */
	public String getSipUserName() {
		return acc_id == null ? null : SipUri.getDisplayedSimpleContact(acc_id);
	}

	/** The host of acc_id. */
	public String getSipDomain() {
		return acc_id == null ? null : SipUri.getHost(acc_id);
	}

	/** The stored fields, in declaration order; the provider makes its table from them. */
	public static List<Field> columns() {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : SipProfile.class.getDeclaredFields()) {
			if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
				fields.add(f);
			}
		}
		return fields;
	}
}
