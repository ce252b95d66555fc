/*
 * Click handler for a DTMF dialog button that records 13 in the dialog's count field, then calls
 * sendDtmf with it.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode13Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode13Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 13;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
