/*
 * Deletes a group chat when clicked. It removes the group through CombineModel, starts
 * ElteroMessagingService in mode 33, sends the chat.refresh broadcast tagged deletegroup that
 * ChatFragment's refresh receiver listens for while resumed, and dismisses the shared dialog.
 * ChatFragment.activity and ChatFragment.dialog must be set beforehand.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.service.ElteroMessagingService;

final class DeleteGroupClickListener implements View.OnClickListener {
	
	final ChatMenuItemClickListener fragment;
	private final String groupName;
	
	DeleteGroupClickListener(final ChatMenuItemClickListener fragment, final String groupName) {
		super();
		this.fragment = fragment;
		this.groupName = groupName;
	}
	
	@Override
	public final void onClick(final View arg0) {
		CombineModel.deleteGroupChat(ChatFragment.activity, this.groupName);
		final Intent groupIntent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
		groupIntent.putExtra("MODE", 33);
		ChatFragment.activity.startService(groupIntent);
		final Intent intent = new Intent("com.eltero.eltero.chat.refresh");
		intent.putExtra("from", "deletegroup");
		ChatFragment.activity.sendBroadcast(intent);
		ChatFragment.dialog.dismiss();
	}
}
