/*
 * Reacts to the availability broadcast by setting the fragment's header icon from the availability
 * extra, reloading the favourites list and, when a contact is selected, repopulating that
 * contact's dialog.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class AvailabilityReceiver extends BroadcastReceiver {
	final FavouriteFragment owner;

	AvailabilityReceiver(final FavouriteFragment varOwner) {
		super();
		this.owner = varOwner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getExtras() != null) {
			// A missing extra defaults to false, which shows the offline icon.
			this.owner.updateAvailability(intent.getBooleanExtra("availability", false));

			// Update the favorite
			new FavouriteLoadTask(this.owner, (byte) 0).execute(new Void[0]);

			// Update populate dialog
			if (FavouriteFragment.selectedNumber != null) {
				PopupWidget.populateContactDialog(FavouriteFragment.activity, FavouriteFragment.selectedNumber);
			}
		}
	}
}
