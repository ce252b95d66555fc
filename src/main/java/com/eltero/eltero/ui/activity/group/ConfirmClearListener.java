/*
 * Carries out a confirmed clear-conversation request for the group shown in GroupInfoActivity. It
 * reaches that activity through the options listener that built the dialog, updates the stored
 * chat log and deletes the messages for the chat id, starts the messaging service, broadcasts a
 * chat refresh and dismisses the shared dialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.service.ElteroMessagingService;

final class ConfirmClearListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;
	
	ConfirmClearListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		// The chat log is cleared before the messages are deleted. Service mode 33 then starts, a refresh
		// broadcast tagged "clearconversation" is sent, and the dialog closes last.
		ChatModel.updateChatLogByChatID(optionsClickListener.activity,
				optionsClickListener.activity.chatId, null, ChatModel.getLastChatDT(optionsClickListener.activity, optionsClickListener.activity.groupId), 0);
		// Messages are removed by chatId, while the last chat time used above is looked up by
		// groupId.
		ChatModel.deleteMessagesByChatID(optionsClickListener.activity,
				optionsClickListener.activity.chatId);
		final Intent clearconversationintent = new Intent(optionsClickListener.activity, ElteroMessagingService.class);
		clearconversationintent.putExtra("MODE", 33);
		optionsClickListener.activity.startService(clearconversationintent);
		final Intent leaveintent = new Intent(
				"com.eltero.eltero.chat.refresh");
		leaveintent.putExtra("from", "clearconversation");
		optionsClickListener.activity.sendBroadcast(leaveintent);
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
