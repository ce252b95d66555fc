/*
 * Starts a new MembersLoadTask when a group member broadcast names this activity's group, compared
 * ignoring case. Broadcasts lacking a groupID extra or naming another group do nothing.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupMemberReceiver extends BroadcastReceiver
{
	final GroupInfoActivity activity;
	
	GroupMemberReceiver(GroupInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if (intent.getStringExtra("groupID") != null) {
			if (activity.groupId.equalsIgnoreCase(intent.getStringExtra("groupID"))){
				new MembersLoadTask(activity, (byte) 0).execute();
			}
		}
	}
}
