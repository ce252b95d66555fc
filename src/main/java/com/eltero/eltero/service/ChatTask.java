/*
 * Runs one chat job for the messaging service on its single jobs thread, reading its inputs from
 * the Intent extras. Sending writes the database row first, then tries the live connection, then
 * records the outcome, so an offline send still leaves a stored message marked for resending. The
 * last-online job blocks on the service's request round trip. Every exception is caught in run and
 * only logged.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

/**
 * The chat jobs of ElteroMessagingService, run on its jobs thread.
 * MODE 10 {buddy (JID), recipient (number or group id), message, msgtype (0 text, 1 sticker,
 * 7 location), sentdatetime (s), chatID, sendType (0 single, 2 group), msgID (only when resending
 * a stored row)}: stores the outgoing row unless msgID is given, sends it and sets its sent_status:
 * 0 sent (XmppEvents sets 1 delivered and 2 displayed from the receipts), 1 sent to a group, 3 not
 * sent (MODE 27 and the next login send it again); message.indicator {contactNumber: recipient}
 * and chat.refresh.
 * MODE 14 {contactNumber}: asks the server since when the contact is offline (jabber:iq:last) and
 * stores it; contact.lastonline {contactNumber}.
 * MODE 16: stores the edited nickname and status (AppSettings) and publishes the status in the
 * presence.
 */
final class ChatTask implements Runnable {
	final ElteroMessagingService service;
	private final int mode;
	private final Intent intent;

	ChatTask(ElteroMessagingService service, int mode, Intent intent) {
		this.service = service;
		this.mode = mode;
		this.intent = intent;
	}

	@Override
	public final void run() {
		AppSettings settings = AppSettings.getInstance();
		try {
			switch (mode) {
				case 10:
					send(settings);
					break;
				case 14:
					lastOnline(intent.getStringExtra("contactNumber"));
					break;
				case 16:
					ProfileModel.updateProfileNickname(service, settings.nickname);
					ProfileModel.updateProfileStatus(service, settings.status);
					// Without a session the profile is still saved; the status reaches the server
					// when connect publishes settings.status at the next login.
					if (service.jabberConnected) {
						service.xmpp.setConfig(settings.status);
					}
					break;
			}
		} catch (Exception e) {
			String message = "ChatTask Exception: " + e.getMessage() + "#" + mode;
			DebugLog.logError();
		}
	}

	private void send(AppSettings settings) {
		String recipient = intent.getStringExtra("recipient");
		String text = intent.getStringExtra("message");
		int msgType = intent.getIntExtra("msgtype", 0);
		int sendType = intent.getIntExtra("sendType", 0);
		String msgID = intent.getStringExtra("msgID");

		// A resend passes the stored msgID, so no second row or chat-log update is made; only the
		// send and the status update below repeat.
		if (msgID == null) {
			long time = intent.getLongExtra("sentdatetime", CommonUtils.nowSeconds());
			String chatID = intent.getStringExtra("chatID");
			if (chatID == null) {
				chatID = ChatModel.getChatIDByContactNumber(service, recipient);
			}
			// The new id is the recipient followed by newId(), whose own format is explained at
			// newId in the service.
			msgID = recipient + service.newId();
			ChatModel.insertChatMessage(service, settings.phoneNumber, chatID, recipient, msgID, time, 0, 0, 4, msgType,
					sendType == 2 ? "groupchat" : null, settings.phoneNumber, text, null);
			// For a sticker, the chat list shows the localized sticker label instead of the
			// message text.
			ChatModel.updateChatLogByChatID(service, chatID, msgType == 1 ? service.getString(R.string.sticker) : text, time, 0);
		}

		MessageDetails details = new MessageDetails();
		details.to = intent.getStringExtra("buddy");
		details.id = msgID;
		details.type = sendType == 2 ? "groupchat" : "chat";
		details.body = text;
		// Starts as 3 and changes only when sendXmlRaw returns without throwing, so an offline or
		// failed send leaves the row for the resend paths.
		int status = 3;
		try {
			if (service.jabberConnected) {
				service.xmpp.sendXmlRaw(MessageXml.buildXml(details, sendType == 2 ? 2 : 0));
				status = sendType == 2 ? 1 : 0;
			}
		} catch (Exception e) {
			String message = "send Exception: " + e.getMessage();
			DebugLog.logError();
		}
		// Written for new and resent messages alike, after the send attempt.
		ChatModel.updateChatSendStatusByMsgID(service, msgID, status);

		service.broadcast("message.indicator", "contactNumber", recipient);
		service.broadcast("chat.refresh", "from", "sendMessage");
	}

	private void lastOnline(String number) {
		// Blocks the jobs thread for up to 20 s inside request, and every queued job waits behind
		// it.
		Element reply = service.request(number + "@" + ElteroMessagingService.USER_DOMAIN, "get", "<query xmlns='jabber:iq:last'/>");
		NodeList query = reply == null ? null : reply.getElementsByTagName("query");
		if (query != null && query.getLength() > 0) {
			// seconds is the idle time the server reports, so now minus seconds is the absolute
			// time: now 10000 and seconds 600 store 9400. A missing attribute makes parseLong
			// throw, the catch in run logs it, and the broadcast below is skipped.
			long seconds = Long.parseLong(((Element) query.item(0)).getAttribute("seconds"));
			ContactModel.updateLastOnlineByContactNumber(service, number, CommonUtils.nowSeconds() - seconds);
		}
		// Also sent when no answer came, so screens refresh from whatever is already stored.
		service.broadcast("contact.lastonline", "contactNumber", number);
	}
}
