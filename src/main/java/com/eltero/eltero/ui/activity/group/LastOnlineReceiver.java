/*
 * Refreshes an open contact dialog when a last-online broadcast arrives. It acts only if the
 * contactNumber extra belongs to this group, checked through GroupDao with the activity's
 * memberId, and equals the number last tapped in the member list. The dialog is then repopulated
 * on GroupInfoActivity.currentActivity.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.ui.widget.PopupWidget;

final class LastOnlineReceiver extends BroadcastReceiver {
	final GroupInfoActivity activity;

	LastOnlineReceiver(GroupInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("contactNumber") != null) {
			if (GroupDao.isMemberExist(context,
					intent.getStringExtra("contactNumber"), activity.memberId)) {
				if (intent.getStringExtra("contactNumber").equalsIgnoreCase(
						GroupInfoActivity.selectedContactNumber)) {
					PopupWidget.populateContactDialog(
							GroupInfoActivity.currentActivity,
							GroupInfoActivity.selectedContactNumber);
				}
			}
		}
	}
}
