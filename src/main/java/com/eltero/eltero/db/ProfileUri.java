/*
 * Holds the content URI for path providerprofile, which ProviderUriMatcher maps to code 12.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class ProfileUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
						.buildUpon().appendPath("providerprofile")
						.build();
}
