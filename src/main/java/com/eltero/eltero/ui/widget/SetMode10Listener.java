/*
 * Click handler for a DTMF dialog button that stores 10 as the dialog's count and passes it to the
 * static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode10Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode10Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 10;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
