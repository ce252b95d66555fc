/*
 * Holds the content URI for path DBProviderCallLogDetail, which ProviderUriMatcher maps to code
 * 16.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class CallLogDetailUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("DBProviderCallLogDetail")
			.build();
}
