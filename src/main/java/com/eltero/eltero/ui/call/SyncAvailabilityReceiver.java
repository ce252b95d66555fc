/*
 * Passes the availability extra of a broadcast to the directory fragment's online icon, defaulting
 * to false when the extra is absent; a broadcast with no extras at all is ignored.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SyncAvailabilityReceiver extends BroadcastReceiver {
	final DirectoryFragment owner;

	SyncAvailabilityReceiver(final DirectoryFragment varOwner) {
		super();
		this.owner = varOwner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getExtras() != null) {
			this.owner.setOnlineIcon(intent.getBooleanExtra("availability", false));
		}
	}
}
