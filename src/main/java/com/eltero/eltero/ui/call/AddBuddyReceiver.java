/*
 * Refreshes the favourites screen when an add-buddy broadcast names a contact that is a favourite.
 * It reloads the list through FavouriteLoadTask and, if that number is the one whose contact
 * dialog is selected, repopulates the dialog through PopupWidget.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.ui.widget.PopupWidget;

final class AddBuddyReceiver extends BroadcastReceiver {
	final FavouriteFragment owner;

	AddBuddyReceiver(final FavouriteFragment varOwner) {
		super();
		this.owner = varOwner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The null check comes first, so the favourite lookup and the later equalsIgnoreCase call
		// never receive a null number.
		if ((intent.getStringExtra("contactNumber") != null) && (ContactModel.isContactFavouriteByContactNumber(context, intent.getStringExtra("contactNumber")))) {
			// Update the favorite
			new FavouriteLoadTask(this.owner, (byte) 0).execute(new Void[0]);

			// Update populate dialog
			if (intent.getStringExtra("contactNumber").equalsIgnoreCase(FavouriteFragment.selectedNumber)) {
				PopupWidget.populateContactDialog(FavouriteFragment.activity, FavouriteFragment.selectedNumber);
			}
		}
	}
}
