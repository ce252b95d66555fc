/*
 * Opens the chat that a contact-dialog entry stands for, choosing the target from the chat state
 * captured when the dialog was filled. With no group key it opens MessageActivity as a one-to-one
 * chat. For a group, chatStatus decides between opening the group thread, starting
 * ElteroMessagingService with the group's details, or doing nothing. The contact dialog is
 * dismissed on every path.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageActivity;

final class ChatClickListener implements View.OnClickListener {
	private final Context context;
	private final String groupChatFk;
	private final int chatStatus;
	private final String chatId;
	private final String number;
	private final String groupSubject;
	private final String groupAvatarName;

	ChatClickListener(String groupChatFk, Context context, String chatId,
			String number, int chatStatus, String groupSubject,
			String groupAvatarName) {
		this.groupChatFk = groupChatFk;
		this.context = context;
		this.chatId = chatId;
		this.number = number;
		this.chatStatus = chatStatus;
		this.groupSubject = groupSubject;
		this.groupAvatarName = groupAvatarName;
	}

	@Override
	public final void onClick(View view) {
		// A null or empty groupChatFk both mean a one-to-one chat, keyed by chatId and the contact
		// number.
		if ((groupChatFk == null) || (groupChatFk.length() == 0)) {
			Intent chatIntent = new Intent(context, MessageActivity.class);
			chatIntent.putExtra("chatID", chatId);
			chatIntent.putExtra("contactNumber", number);
			chatIntent.putExtra("TAG", "single");
			context.startActivity(chatIntent);
		} else {
			// Status 1 or 3 opens the group thread. Status 2 starts nothing, but the dialog still
			// closes below.
			if ((chatStatus == 1) || (chatStatus == 3)) {
				Intent groupIntent = new Intent(context, MessageActivity.class);
				groupIntent.putExtra("chatID", chatId);
				groupIntent.putExtra("TAG", "group");
				context.startActivity(groupIntent);
			} else if (chatStatus != 2) {
				// Any other status starts the service in mode 36 with the group's id, subject and
				// avatar name instead of opening an activity.
				Intent serviceIntent = new Intent(context,
						ElteroMessagingService.class);
				serviceIntent.putExtra("MODE", 36);
				serviceIntent.putExtra("groupID", chatId);
				serviceIntent.putExtra("groupSubject", groupSubject);
				serviceIntent.putExtra("groupAvatarName", groupAvatarName);
				context.startService(serviceIntent);
			}
		}
		PopupWidget.contactDialog.dismiss();
	}
}
