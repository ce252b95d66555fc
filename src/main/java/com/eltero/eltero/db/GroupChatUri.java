/*
 * Holds the content URI for path providergroupchat, which ProviderUriMatcher maps to code 19.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class GroupChatUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("providergroupchat")
			.build();
	
}
