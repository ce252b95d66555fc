/*
 * Runs operations that touch both chat and group data by calling ChatModel and GroupDao in
 * sequence inside one try, so an exception in any step is logged and the later steps are skipped.
 * Deleting removes chats, then the group, then its members; a create failure marks the group, then
 * the chat log; leaving posts an exiting message to the group's chat, then marks the group
 * removed.
 */
package com.eltero.eltero.contact;

import android.content.Context;

import com.eltero.eltero.R;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

public final class CombineModel {

	private static String TAG = "CombineModel";

	/**
	 * Delete group chat
	 * 
	 * @param context
	 * @param groupFK
	 */
	public static void deleteGroupChat(Context context, String groupFK) {
		try {

			// Order matters for partial failure: if chat deletion throws, the group and member
			// rows are left in place.
			ChatModel.deleteChatByGroupChatFK(context, groupFK);

			GroupDao.deleteGroupByGroupChatFK(context, groupFK);

			GroupDao.deleteGroupMembers(context, groupFK);

		} catch (Exception e) {
			String message = "deleteGroupByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();

		}

	}

	/**
	 * Update group created failed
	 * 
	 * @param context
	 * @param chatId
	 * @param message
	 */
	public static void updateGroupCreateFailed(Context context, String chatId, String message) {
		try {

			GroupDao.markGroupCreateFailed(context, chatId);

			ChatModel.updateChatLogCreateFailedByGroupID(context, chatId,message);

		} catch (Exception e) {
			String logMessage = "updateGroupCreateFailedByGroupID Exception: " + e.getMessage();
			DebugLog.logError();

		}
	}

	/**
	 * Get chat title by contact number
	 * 
	 * @param context
	 * @param contactPhoneNumber
	 * @param groupFKString
	 * @return
	 */
	public static String getChatTitleByContactNumber(Context context, String contactPhoneNumber,
			String groupFKString) {

		String chatTitle = null;

		try {
			// A null groupFKString selects a one-to-one chat title; otherwise the same
			// contactPhoneNumber argument is used to look up a group title.
			if (groupFKString == null)
				chatTitle = ContactModel.getChatTitleByPhoneNumber(context, contactPhoneNumber);
			else
				chatTitle = GroupDao.getGroupChatTitle(context, contactPhoneNumber);

		} catch (Exception e) {
			String message = "getChatTitleByContactNumber Exception: " + e.getMessage();
			DebugLog.logError();

		}

		// Null when the lookup throws or finds nothing.
		return chatTitle;

	}

	/**
	 * Leave chat group
	 * 
	 * @param context
	 * @param groupFK
	 */

	public static void leaveGroupChat(Context context, String groupFK) {
		try {
			// Resolves groupFK to the group's id, then uses that id as the contact number to find
			// the chat.
			String chatID = ChatModel.getChatIDByContactNumber(context,
					GroupDao.getGroupIdById(context, groupFK));

			// The exiting-group text from resources becomes the chat's latest entry, stamped with
			// the current time in seconds.
			ChatModel.updateChatLogByChatID(context, chatID, context.getResources().getString(R.string.exiting_group),
					CommonUtils.nowSeconds(), 0);

			GroupDao.updateGroupRemovedById(context, groupFK);

		} catch (Exception e) {
			String message = "deleteGroupByGroupChatFK Exception: " + e.getMessage();
			DebugLog.logError();

		}
	}

}
