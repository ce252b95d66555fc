/*
 * Click handler for a DTMF dialog button that stores 12 as the dialog's count and passes it to the
 * static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode12Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode12Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 12;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
