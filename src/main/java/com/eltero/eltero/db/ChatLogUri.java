/*
 * Holds the content URI for path DBProviderChatLog, which ProviderUriMatcher maps to code 13.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class ChatLogUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("DBProviderChatLog")
			.build();
}
