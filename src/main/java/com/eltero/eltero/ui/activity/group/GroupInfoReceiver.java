/*
 * Handles group info broadcasts. When the groupID extra matches this activity's group, ignoring
 * case, it reloads the subject and avatar and starts a new MembersLoadTask. Broadcasts without a
 * groupID, or for another group, are ignored.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupInfoReceiver extends BroadcastReceiver
{
	final GroupInfoActivity activity;
	
	GroupInfoReceiver(GroupInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if (intent.getStringExtra("groupID") != null) {
			if (activity.groupId.equalsIgnoreCase(intent.getStringExtra("groupID"))){
				activity.refreshGroupInfo();
				new MembersLoadTask(activity, (byte) 0).execute();
			}
		}
	}
}
