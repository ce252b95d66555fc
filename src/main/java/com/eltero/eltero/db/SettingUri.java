/*
 * Holds the content URI for path DBProviderSetting, which ProviderUriMatcher maps to code 22.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class SettingUri {
		
	public final static Uri uri = ProviderUriMatcher.baseUri
						.buildUpon().appendPath("DBProviderSetting")
						.build();
}
