/*
 * Builds the country list from a Base64-encoded JSON string resource whose keys are codes and
 * whose values are names. It sorts the list by name, copies it into the filtered list, and then
 * hands adapter creation to the UI thread.
 */
package com.eltero.eltero.ui.activity.country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import android.util.Base64;

import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class CountryLoader implements Runnable {
	final CountryActivity activity;
	CountryLoader(final CountryActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		try {
			activity.countries = new ArrayList();
			
			final byte[] jsonData = Base64.decode(activity.getResources().
					getString(R.string.countries), Base64.DEFAULT);
			
			final String jsonString = new String(jsonData, "UTF-8");
			
			final String logMessage = "country: " + jsonString;
			DebugLog.logDebug();

			final JSONObject json = new JSONObject(jsonString);

			Iterator<String> iterator = json.keys();

			while (iterator.hasNext()) {
				String key = iterator.next();

				CountryEntry entry = new CountryEntry();
				entry.code = key;
				entry.name = json.getString(key);
				activity.countries.add(entry);
			}

			// Sorting happens before the copy, so the filtered list starts in name order.
			Collections.sort(activity.countries, new NameComparator(this));

			activity.filteredCountries = new ArrayList();
			activity.filteredCountries.addAll(activity.countries);

			activity.runOnUiThread(new AdapterUpdater(this));

		} catch (Exception e) {
			DebugLog.logException(e);
		}

	}

}
