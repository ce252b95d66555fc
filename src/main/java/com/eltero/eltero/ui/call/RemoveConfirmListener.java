/*
 * Confirms removal of a favourite: it clears the contact's favourite flag, reloads the favourites
 * list and closes the confirmation dialog.
 */
package com.eltero.eltero.ui.call;

import android.view.View;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;

final class RemoveConfirmListener implements View.OnClickListener {

	final FavouriteOptionsListener parent;
	private final String number;

	RemoveConfirmListener(FavouriteOptionsListener parent, String number) {
		this.parent = parent;
		this.number = number;
	}

	@Override
	public final void onClick(View v) {
		try {
			// If the update throws, the reload and the dismiss are both skipped and the dialog
			// stays open.
			ContactModel.updateFavouriteByContactNumber(this.parent.fragment.getActivity() , this.number, 0);
			new FavouriteLoadTask(this.parent.fragment).execute();
			FavouriteFragment.dialog.dismiss();
		} catch(Exception e) {
			DebugLog.logError();
		}
	}
}
