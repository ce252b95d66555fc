/*
 * Broadcast receiver that calls refreshSections on its OptionFragment for any intent it receives,
 * without reading the intent.
 */
package com.eltero.eltero.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OwnerRefreshReceiver extends BroadcastReceiver {
	final OptionFragment owner;

	OwnerRefreshReceiver(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.refreshSections();
	}
}
