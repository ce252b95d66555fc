/*
 * Click handler for a DTMF dialog button that records 9 in the dialog's count, then calls sendDtmf
 * with it.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode9Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode9Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 9;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
