/*
 * Performs a confirmed group deletion: it deletes the group chat for the member id through
 * CombineModel, starts the messaging service in mode 33, broadcasts a chat refresh tagged
 * "deletegroup", then finishes the message screen and the group info screen and dismisses the
 * shared dialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageActivity;

final class ConfirmDeleteGroupListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;

	ConfirmDeleteGroupListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		CombineModel
				.deleteGroupChat(optionsClickListener.activity,
						optionsClickListener.activity.memberId);
		// Unlike delete-and-exit, no mode 40 request is sent here; only mode 33.
		final Intent creationintent = new Intent(optionsClickListener.activity, ElteroMessagingService.class);
		creationintent.putExtra("MODE", 33);
		optionsClickListener.activity.startService(creationintent);
		final Intent leaveintent = new Intent(
				"com.eltero.eltero.chat.refresh");
		leaveintent.putExtra("from", "deletegroup");
		optionsClickListener.activity.sendBroadcast(leaveintent);
		MessageActivity.currentActivity.finish();
		optionsClickListener.activity.finish();
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
