/*
 * Click handler for a DTMF dialog button that stores 18 as the dialog's count and passes it to the
 * static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class SetMode18Listener implements View.OnClickListener {
	final DtmfDialogFragment owner;

	SetMode18Listener(DtmfDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		this.owner.count = 18;
		DtmfDialogFragment.sendDtmf(this.owner.count);
	}
}
