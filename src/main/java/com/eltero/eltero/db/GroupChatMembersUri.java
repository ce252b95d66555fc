/*
 * Holds the content URI for path providergroupchatmembers, which ProviderUriMatcher maps to code
 * 20.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class GroupChatMembersUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("providergroupchatmembers")
			.build();
	
}
