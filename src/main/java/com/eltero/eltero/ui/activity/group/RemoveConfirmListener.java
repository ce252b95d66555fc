/*
 * On the remove prompt's yes button, asks the messaging service for mode 43 to remove the captured
 * number, passed as memberList, from the owner activity's group. It then dismisses the shared
 * confirm dialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.service.ElteroMessagingService;

final class RemoveConfirmListener implements View.OnClickListener {

	final MemberActionListener owner;
	private final String number;

	RemoveConfirmListener(MemberActionListener owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {
		Intent sendIntent = new Intent(owner.activity,
				ElteroMessagingService.class);
		sendIntent.putExtra("MODE", 43);
		sendIntent.putExtra("groupID", owner.activity.groupId);
		sendIntent.putExtra("memberList", this.number);
		owner.activity.startService(sendIntent);
		GroupInfoActivity.confirmDialog.dismiss();
	}
}
