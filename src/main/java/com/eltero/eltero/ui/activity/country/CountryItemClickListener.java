/*
 * Handles a tap on a country row by hiding the keyboard and finishing the activity with RESULT_OK,
 * passing the entry's name and code as extras.
 */
package com.eltero.eltero.ui.activity.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

final class CountryItemClickListener implements AdapterView.OnItemClickListener {
	final CountryActivity activity;
	CountryItemClickListener(final CountryActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position,
			final long id) {
		final InputMethodManager inputMgr = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMgr.hideSoftInputFromWindow(activity.searchField.getWindowToken(),
				0);
		// The position indexes the filtered list, because that is the list the adapter shows.
		final CountryEntry entry = (CountryEntry) activity.filteredCountries.get(position);

		final Intent intent = new Intent();
		intent.putExtra("countryName", entry.name);
		intent.putExtra("countryCode", entry.code);
		// setResult comes before finish so that the result is delivered.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();

	}

}
