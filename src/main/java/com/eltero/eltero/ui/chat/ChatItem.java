/*
 * Mutable display record with public fields and no behavior. time is already a string, so sorting
 * by time needs parsing or a separate field.
 */
package com.eltero.eltero.ui.chat;

/**
 * One row of the chat list (ChatModel.getAllChatLog). groupChatFk is null for a single chat;
 * title holds the last message; time is already formatted.
 */
public class ChatItem {
	public String chatId;
	public String contactNumber;
	public String displayName;
	public String avatar;
	public String groupChatFk;
	public String title;
	public String time;
	public int status;
	public int presence;
	public int unreadCount;
}
