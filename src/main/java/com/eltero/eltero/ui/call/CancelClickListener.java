/*
 * Dismisses the confirmation dialog that FavouriteOptionsListener stored in
 * FavouriteFragment.dialog, leaving the favourite unchanged.
 */
package com.eltero.eltero.ui.call;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final FavouriteOptionsListener parent;
	CancelClickListener(FavouriteOptionsListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(View v) {
		FavouriteFragment.dialog.dismiss();
	}
}
