/*
 * Demotes a moderator when the revoke prompt's yes button is clicked. It sends mode 42, the same
 * mode AssignModeratorListener uses, but with memberType member, for the captured number in the
 * owner activity's group. It then dismisses GroupInfoActivity.confirmDialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.service.ElteroMessagingService;

final class RevokeModeratorListener implements View.OnClickListener {

	final MemberActionListener owner;
	private final String number;

	RevokeModeratorListener(MemberActionListener owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	@Override
	public final void onClick(View view) {
		Intent sendIntent = new Intent(owner.activity,
				ElteroMessagingService.class);
		sendIntent.putExtra("MODE", 42);
		sendIntent.putExtra("groupID", owner.activity.groupId);
		sendIntent.putExtra("memberList", this.number);
		sendIntent.putExtra("memberType", "member");
		owner.activity.startService(sendIntent);
		GroupInfoActivity.confirmDialog.dismiss();
	}
}
