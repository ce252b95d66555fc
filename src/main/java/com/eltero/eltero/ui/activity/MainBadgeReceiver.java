/*
 * Updates the main screen's chat and call badge counters from a broadcast, handling each count
 * separately. A count above zero shows its badge with that number; a missing, zero or negative
 * count hides it.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class MainBadgeReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainBadgeReceiver(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Bundle extras = intent.getExtras();
		if(extras != null) {
			// A missing extra reads as 0, so for example chatBadges 5 shows "5" while an absent
			// value hides the chat badge.
			final int chatBadges = intent.getIntExtra("chatBadges", 0);
			if(chatBadges > 0) {
				this.activity.chatBadges.setVisibility(View.VISIBLE);
				this.activity.chatBadges.setText(Integer.toString(chatBadges));
			} else
				this.activity.chatBadges.setVisibility(View.GONE);

			// Handled on its own, so a call count hides or shows its badge whatever the chat count
			// was.
			final int callBadges = intent.getIntExtra("callBadges", 0);
			if(callBadges > 0) {
				this.activity.callBadges.setVisibility(View.VISIBLE);
				this.activity.callBadges.setText(Integer.toString(callBadges));
			} else {
				this.activity.callBadges.setVisibility(View.GONE);
			}
		}
	}
}
