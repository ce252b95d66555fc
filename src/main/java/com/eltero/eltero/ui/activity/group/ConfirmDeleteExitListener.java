/*
 * Performs a confirmed delete-and-exit of a group. It leaves the group chat through CombineModel
 * for the member id, starts the messaging service in mode 40 with the group id and then in mode
 * 33, broadcasts a chat refresh tagged "deleteexitgroup", and closes the message screen, the group
 * info screen and the dialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageActivity;

final class ConfirmDeleteExitListener implements View.OnClickListener {
	
	final GroupOptionsClickListener optionsClickListener;
	
	ConfirmDeleteExitListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		
		CombineModel.leaveGroupChat(optionsClickListener.activity, optionsClickListener.activity.memberId);
		
		// Mode 40 carries the group id; mode 33 below is sent as a separate intent whose only
		// extra is the mode.
		final Intent leaveintent = new Intent(optionsClickListener.activity, ElteroMessagingService.class);
		leaveintent.putExtra("MODE", 40);

		leaveintent.putExtra("groupID",
				optionsClickListener.activity.groupId);
		optionsClickListener.activity.startService(leaveintent);
		
		final Intent creationintent = new Intent(optionsClickListener.activity, ElteroMessagingService.class);
		creationintent.putExtra("MODE", 33);
		optionsClickListener.activity.startService(creationintent);
		final Intent refreshintent = new Intent(
				"com.eltero.eltero.chat.refresh");
		refreshintent.putExtra("from", "deleteexitgroup");
		optionsClickListener.activity.sendBroadcast(refreshintent);
		
		MessageActivity.currentActivity.finish();
		optionsClickListener.activity.finish();
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
