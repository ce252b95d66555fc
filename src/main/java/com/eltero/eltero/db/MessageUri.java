/*
 * Holds the content URI for path DBProviderMessage, which ProviderUriMatcher maps to code 14.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class MessageUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("DBProviderMessage")
			.build();
}
