/*
 * Handles the choice made in the dial pad's add-contact dialog, opening the system contacts editor
 * with the typed number prefilled as the phone field. The chosen label is matched
 * case-insensitively against string resources; an unmatched item does nothing.
 */
package com.eltero.eltero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;

final class DialPadAddContactListener implements DialogInterface.OnClickListener {
	final DialPadActivity activity;
	private final ArrayAdapter adapter;
	private final String phoneNumber;

	DialPadAddContactListener(final DialPadActivity activity, final ArrayAdapter adapter, final String phoneNumber) {
		super();
		this.activity = activity;
		this.adapter = adapter;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent;

		// The item at the clicked index is read back from the same adapter that filled the dialog,
		// so adapter order and the dialog's list must match.
		final String item = (String) this.adapter.getItem(which);

		if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_to_contact))) {
			// ACTION_INSERT opens a form for a brand-new contact.
			intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/contact");
			intent.putExtra("phone", this.phoneNumber);
			this.activity.startActivityForResult(intent, 3);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_to_existing_contact))) {
			// ACTION_INSERT_OR_EDIT lets the user pick an existing contact to add the number to.
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.putExtra("phone", this.phoneNumber);
			intent.setType("vnd.android.cursor.item/contact");
			// Both branches use request code 3, so the activity's result handler sees the same
			// code for either path.
			this.activity.startActivityForResult(intent, 3);
		}
	}
}
