/*
 * Handles a row click in the call-list dialog by passing the number at that position to
 * DialPadActivity.showCountryForNumber, then dismisses PopupWidget's shared contact dialog, which
 * holds this list.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.eltero.eltero.ui.activity.DialPadActivity;

import java.util.ArrayList;

final class CallListItemClickListener implements AdapterView.OnItemClickListener {

	private final ArrayList numbers;

	CallListItemClickListener(ArrayList numbers) {
		this.numbers = numbers;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		DialPadActivity.showCountryForNumber((String) numbers.get(position));
		PopupWidget.contactDialog.dismiss();
	}
}
