/*
 * Holds the content URI for path DBProviderContacts, which ProviderUriMatcher maps to code 11.
 */
package com.eltero.eltero.db;

import android.net.Uri;

public final class ContactsUri {
	
	public final static Uri uri = ProviderUriMatcher.baseUri
			.buildUpon().appendPath("DBProviderContacts")
			.build();
}
