/*
 * Broadcast receiver that calls refreshProfile on its OptionFragment whenever an intent arrives;
 * the intent's contents are ignored.
 */
package com.eltero.eltero.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OwnerReloadReceiver extends BroadcastReceiver {
	final OptionFragment owner;

	OwnerReloadReceiver(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		owner.refreshProfile();
	}
}
