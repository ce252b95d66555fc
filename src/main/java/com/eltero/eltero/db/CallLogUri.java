/*
 * Holds the content URI for path DBProviderCallLog, which ProviderUriMatcher maps to code 15.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class CallLogUri {

	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("DBProviderCallLog")
			.build();
}
