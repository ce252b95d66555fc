/*
 * Passes availability broadcasts on to GroupEditActivity by setting its online indicator from the
 * boolean availability extra; a broadcast without that extra counts as offline.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupEditAvailabilityReceiver extends BroadcastReceiver
{
	final GroupEditActivity activity;
	
	GroupEditAvailabilityReceiver(GroupEditActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.setOnlineIndicator(intent.getBooleanExtra("availability", false));
	}
}
