/*
 * Click handler for a DTMF dialog button that stores 14 as the dialog's count and passes it to the
 * static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode14Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode14Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 14;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
