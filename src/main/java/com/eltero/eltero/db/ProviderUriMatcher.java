/*
 * Maps content URIs under one provider authority to integer codes through a shared UriMatcher. It
 * also supplies the base URI that each single-constant Uri class extends with one path segment.
 */
package com.eltero.eltero.db;

import android.content.UriMatcher;
import android.net.Uri;

public final class ProviderUriMatcher {
	
	/**
	 * The authority in baseUri must equal the one passed to every addURI call, or URIs built from
	 * it would not match.
	 */
	static final Uri baseUri = Uri.parse("content://"
			+ "com.eltero.eltero.db.DBProvider");

	/**
	 * For paths not registered below, match returns NO_MATCH, which is -1.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderContacts",
				11);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderContacts/*",
				111);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "providerprofile",
				12);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"providerprofile/*",
				112);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderChatLog",
				13);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderChatLog/*",
				113);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderMessage",
				14);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderMessage/*",
				114);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderCallLog",
				15);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderCallLog/*",
				115);
		
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderCallLogDetail",
				16);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderCallLogDetail/*",
				116);
		
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderCallLogStatistics",
				17);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderCallLogStatistics/*",
				117);
		
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "DBProviderCallLogTotal",
				18);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderCallLogTotal/*",
				118);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider", "providergroupchat",
				19);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"providergroupchat/*",
				119);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"providergroupchatmembers",
				20);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"providergroupchatmembers/*",
				120);

		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderSetting",
				22);
		uriMatcher.addURI("com.eltero.eltero.db.DBProvider",
				"DBProviderSetting/*",
				122);
	}
}
