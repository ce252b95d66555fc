/*
 * Click handler for a DTMF dialog button that sets the dialog's count to 8 and passes it to the
 * static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode8Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode8Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 8;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
