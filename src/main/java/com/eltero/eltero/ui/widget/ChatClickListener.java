package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageActivity;

/**
 * groupSubject and groupAvatarName receive the dialog's display name and avatar name. A null or
 * empty groupChatFk opens a one-to-one chat.
 */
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
	public final void onClick(View paramView) {
		if ((groupChatFk == null) || (groupChatFk.length() == 0)) {
			Intent localIntent2 = new Intent(context, MessageActivity.class);
			localIntent2.putExtra("chatID", chatId);
			localIntent2.putExtra("contactNumber", number);
			localIntent2.putExtra("TAG", "single");
			context.startActivity(localIntent2);
		} else {
			// Status 1 or 3 opens the group. Status 2 does nothing except close the dialog. Any
			// other value asks the service, with MODE 36, to handle the group first.
			if ((chatStatus == 1) || (chatStatus == 3)) {
				Intent localIntent1 = new Intent(context, MessageActivity.class);
				localIntent1.putExtra("chatID", chatId);
				localIntent1.putExtra("TAG", "group");
				context.startActivity(localIntent1);
			} else if (chatStatus != 2) {
				Intent localIntent = new Intent(context,
						ElteroMessagingService.class);
				localIntent.putExtra("MODE", 36);
				localIntent.putExtra("groupID", chatId);
				localIntent.putExtra("groupSubject", groupSubject);
				localIntent.putExtra("groupAvatarName", groupAvatarName);
				context.startService(localIntent);
			}
		}
		PopupWidget.contactDialog.dismiss();
	}
}
