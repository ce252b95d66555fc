/*
 * Rebuilds the favourites page's contact dialog when a broadcast names a contact. The number must
 * be non-null, still marked as a favourite in ContactModel, and equal, ignoring case, to
 * FavouriteFragment.selectedNumber; otherwise the broadcast is ignored.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.ui.widget.PopupWidget;

final class FavouriteContactReceiver extends BroadcastReceiver {

	final FavouriteFragment fragment;
	FavouriteContactReceiver(FavouriteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("contactNumber") != null) {
			if (ContactModel.isContactFavouriteByContactNumber(context, intent.getStringExtra("contactNumber"))) {
				if (intent.getStringExtra("contactNumber").equalsIgnoreCase(FavouriteFragment.selectedNumber))
					PopupWidget.populateContactDialog(FavouriteFragment.activity, FavouriteFragment.selectedNumber);
			}
		}
	}
}
