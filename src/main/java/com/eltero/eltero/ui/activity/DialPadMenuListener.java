/*
 * Handles the dial pad's menu dialog by matching the chosen label case-insensitively against
 * string resources and opening the matching screen. Country and contact selection are started for
 * a result, so the activity gets their choice back; call options is opened without one. An
 * unmatched item does nothing.
 */
package com.eltero.eltero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.country.CountryActivity;
import com.eltero.eltero.ui.activity.option.CallOptionActivity;

final class DialPadMenuListener implements DialogInterface.OnClickListener {
	final DialPadActivity activity;
	private final ArrayAdapter adapter;

	DialPadMenuListener(final DialPadActivity activity, final ArrayAdapter adapter) {
		super();
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent;

		// The label is read back from the same adapter that filled the dialog, so the click index
		// and adapter order must match.
		final String item = (String) this.adapter.getItem(which);
		if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.select_country))) {
			intent = new Intent(this.activity,
					CountryActivity.class);
			// Request code 1 marks a country pick in the activity's result handler.
			this.activity.startActivityForResult(intent, 1);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.select_contact))) {
			intent = new Intent(this.activity,
					ContactActivity.class);
			// ContactActivity reads "type" to choose its mode; this menu passes 12.
			intent.putExtra("type", 12);
			// Request code 2 marks a contact pick, kept distinct from the country code 1.
			this.activity.startActivityForResult(intent, 2);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.menu_call_option))) {
			intent = new Intent(this.activity,
					CallOptionActivity.class);
			// Started without a result, since no value comes back from call options.
			this.activity.startActivity(intent);
		}
	}
}
