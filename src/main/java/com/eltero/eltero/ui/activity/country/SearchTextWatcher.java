/*
 * Refilters the activity's shared filtered list after each edit of the search field and tells the
 * adapter to redraw. An entry matches when its name or code contains the text, ignoring case. For
 * numeric input, it also matches when its dialing code contains the digits.
 */
package com.eltero.eltero.ui.activity.country;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.util.List;
import java.util.Locale;

final class SearchTextWatcher implements TextWatcher {
	final CountryActivity activity;

	SearchTextWatcher(final CountryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(final CharSequence text, int start, int before,
			int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	@Override
	public final void afterTextChanged(Editable editable) {
		final String searchtext = editable.toString();
		try {
			// The list is cleared in place rather than replaced, since the adapter holds this same
			// list object. Empty search text is contained in every name, so it restores the full
			// list.
			activity.filteredCountries.clear();

			final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

			for (CountryEntry entry : (List<CountryEntry>) activity.countries) {
				String countryName = entry.name;
				if (countryName.toLowerCase(Locale.ENGLISH).contains(
						searchtext.toLowerCase())) {
					activity.filteredCountries.add(entry);
				} else if (entry.code.toLowerCase(Locale.ENGLISH).contains(
						searchtext.toLowerCase())) {
					activity.filteredCountries.add(entry);
				} else {
					// Numeric input is matched against the dialing code of the region
					if (CommonUtils.isNumeric(searchtext)) {
						// The match is by substring, so typing 44 matches a region whose dialing
						// code is 44 and also one whose code is 244.
						String numericCode = String.valueOf(phoneUtil
								.getCountryCodeForRegion(entry.code));
						if (numericCode.contains(searchtext)) {
							activity.filteredCountries.add(entry);
						}
					}

				}
			}
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			DebugLog.logException(e);
		}

	}

}
