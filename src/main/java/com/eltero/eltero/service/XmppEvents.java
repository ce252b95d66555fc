/*
 * Turns the XMPP reader's callbacks into database updates, outgoing answers and broadcasts for
 * ElteroMessagingService. The handlers depend on call order: onInfo stores the raw stanza, and
 * onContact and onIncoming parse that stored text again with MessageXml to read what the events
 * lack. Incoming messages split on the sender's domain; room traffic goes to groupMessage, and
 * both message paths end in received. Tasks are run directly on the reader thread, except the
 * group member refresh, which is queued on service.jobs.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.copy.AuthRequestEvent;
import app.copy.ContactEvent;
import app.copy.DataEvent;
import app.copy.EndEvent;
import app.copy.ErrorEvent;
import app.copy.IncomingMessageEvent;
import app.copy.InfoEvent;
import app.copy.MessageEvent;
import app.copy.PresenceEvent;
import app.copy.ReceiveEvent;
import app.copy.RequestEvent;
import app.copy.SessionEvent;
import app.copy.StartEvent;
import app.copy.StatusEvent;
import app.copy.SubscribeEvent;
import app.copy.TextEvent;
import app.copy.WarningEvent;
import app.copy.XmppListener;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.FileUtils;
import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;
import com.eltero.eltero.util.PreferenceStore;

/**
 * What ElteroMessagingService does with the stanzas the server sends (XMPP reader thread).
 * - Chat message (MessageXml.parseMessage; the body says its type: "(sticker:..)" 1,
 *   "(photo:NAME)" 2, "(audio:NAME)" 3, "(video:NAME)" 4, else text 0): stored unread with its chat
 *   log, a delivered receipt sent when asked for; com.eltero.eltero.message {chatID},
 *   message.indicator {contactNumber}, chat.refresh, the badges, and the notification unless the
 *   chat is open (msgNotify and currentChatId), in-app (sound only) while msgNotify, none when muted.
 * - Receipt (no body; jabber:x:event delivered, displayed, offline for id): sent_status 1, 2, 0;
 *   message.indicator.
 * - Avatar message (type avatar, file): the contact's avatar, downloaded by ElteroMediaService.
 * - Room message from groupID@GROUP_DOMAIN/number, own echoes and replays skipped: body as a chat
 *   message of the group; group notice (subject, activity add/role/remove/leave, avatar) into
 *   GroupDao; group.info, group.member. An invite adds the group, active, and joins it.
 * - Presence: contact_presence 1 or 0 (then contact_last_online), the status text; contact.presence
 *   {contactNumber, contactAvailability, contactStatusText}. unsubscribe(d): subscription 0,
 *   contact.subscribe. Own removal from a room: the group becomes inactive (status 3).
 * - Subscription request: accepted, and asked back (XmppSendEventTask 3).
 * - iq answers go to ElteroMessagingService.request; every stanza counts as a ping answer.
 * - Connection closed: goOffline.
 */
final class XmppEvents implements XmppListener {
	/**
	 * The owning service, whose database helpers, connection state and broadcasts every handler
	 * uses.
	 */
	final ElteroMessagingService service;
	/** The stanza being handled, as the server sent it (onInfo comes first). */
	private String stanza = "";

	XmppEvents(ElteroMessagingService service) {
		this.service = service;
	}

	@Override
	public void onInfo(InfoEvent event) {
		// Only code 1 carries a stanza. Other codes leave both the stored text and the ping time
		// unchanged, so a handler after them would read the earlier stanza.
		if (event.code == 1) {
			stanza = event.message;
			service.lastPingTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onAuth(AuthRequestEvent event) {
		// accepted is whatever service.answer returns for this id and xml.
		event.accepted = service.answer(event.id, event.xml);
	}

	@Override
	public void onWarning(WarningEvent event) {
		// Acts only while the service is still marked as connected.
		if (service.jabberConnected) {
			service.goOffline();
		}
	}

	@Override
	public void onStatus(StatusEvent event) {
		event.online = true;
		// Runs synchronously on the reader thread, not through a queue.
		new XmppSendEventTask(service, 3, null, event.from).run();
	}

	@Override
	public void onContact(ContactEvent event) {
		// The stored stanza is parsed again for the type attribute and the status children; text
		// that does not parse is ignored.
		Document document = MessageXml.parseDocument(stanza);
		if (document == null) {
			return;
		}
		Element presence = document.getDocumentElement();
		String type = presence.getAttribute("type");
		String own = AppSettings.getInstance().phoneNumber;
		// A room presence (event.to holds the domain): only status code 307 or 321 for the own
		// nickname matters, and only for a known group.
		if (ElteroMessagingService.GROUP_DOMAIN.equals(event.to)) {
			NodeList codes = presence.getElementsByTagName("status");
			for (int i = 0; i < codes.getLength(); i++) {
				String code = ((Element) codes.item(i)).getAttribute("code");
				if (own.equals(event.name) && (code.equals("307") || code.equals("321")) && GroupDao.isGroupExist(service, event.from)) {
					GroupDao.updateGroupStatus(service, event.from, 3);
					service.broadcast("group.info", "groupID", event.from);
					service.broadcast("chat.refresh", "from", "removed");
				}
			}
		} else if (type.startsWith("unsubscribe")) {
			ContactModel.updateSubscriptionByContactNumber(service, event.from, 0);
			service.broadcast("contact.subscribe", "contactNumber", event.from);
		} else if ((type.length() == 0 || type.equals("unavailable")) && !event.from.equals(own)) {
			boolean available = event.type > 0;
			ContactModel.updatePresenceByContactNumber(service, event.from, available ? 1 : 0);
			if (!available) {
				ContactModel.updateLastOnlineByContactNumber(service, event.from, CommonUtils.nowSeconds());
			} else if (presence.getElementsByTagName("status").getLength() > 0) {
				ContactModel.updateStatusTextByContactNumber(service, event.from, event.group);
			}
			Intent intent = new Intent("com.eltero.eltero.contact.presence");
			intent.putExtra("contactNumber", event.from);
			intent.putExtra("contactAvailability", available);
			intent.putExtra("contactStatusText", ContactModel.getContactStatusTextByContactNumber(service, event.from));
			service.sendBroadcast(intent);
		}
	}

	@Override
	public void onIncoming(IncomingMessageEvent event) {
		MessageDetails md;
		try {
			// A message that cannot be parsed is logged and dropped, and no receipt is sent for
			// it.
			md = MessageXml.parseMessage(stanza);
		} catch (Exception e) {
			String message = "onIncoming Exception: " + e.getMessage();
			DebugLog.logError();
			return;
		}
		if (ElteroMessagingService.GROUP_DOMAIN.equals(event.domain)) {
			groupMessage(event.from, event.resource, md);
			return;
		}
		// "admin" senders are told apart by their resource, e.g. admin/Support
		String number = event.from.equals("admin") ? "admin/" + event.resource : event.from;
		if ("avatar".equals(md.type)) {
			ContactModel.updateAvatarByContactNumber(service, number, md.avatarFile);
			downloadAvatar(number, md.avatarFile);
		} else if (md.body.length() == 0) {
			if (md.id != null && (md.delivered || md.displayed || md.offline)) {
				// displayed wins over delivered, and an offline-only flag gives 0; a receipt with
				// delivered and displayed both set gives 2. A bodiless message without an id or
				// any of these flags changes nothing.
				ChatModel.updateChatSendStatusByMsgID(service, md.id, md.displayed ? 2 : md.delivered ? 1 : 0);
				service.broadcast("message.indicator", "contactNumber", number);
			}
		} else {
			String name = ContactModel.getContactDisplayName(service, number);
			String chatID = ChatModel.getChatIDByContactNumber(service, number);
			// The first message from an unknown number creates its chat log, titled with the
			// contact name or "+number", then reads the new id back.
			if (chatID == null) {
				ChatModel.insertChatLog(service, number, name == null ? "+" + number : name, null, null, null, 0L, 0, null);
				chatID = ChatModel.getChatIDByContactNumber(service, number);
			}
			int type = messageType(md.body);
			// A delayed message keeps its original send time instead of the arrival time.
			long time = md.delayEpoch > 0 ? md.delayEpoch : CommonUtils.nowSeconds();
			ChatModel.insertChatMessage(service, number, chatID, number, md.id, time, 2, 1, 0, type, null, null, md.body,
					FileUtils.getFileName(md.body));
			// Only text bodies become the chat preview; media bodies pass null.
			ChatModel.updateChatLogByContactNumber(service, number, name, type == 0 ? md.body : null, time, 2, null, null);
			if (md.delivered && md.id != null) {
				MessageRecord receipt = new MessageRecord();
				// attachmentPath carries the sender's full jid, description the acknowledged id,
				// and status 5 selects the receipt in XmppSendEventTask.
				receipt.attachmentPath = number + "@" + ElteroMessagingService.USER_DOMAIN;
				receipt.description = md.id;
				receipt.status = 5;
				new XmppSendEventTask(service, 0, receipt, null).run();
			}
			received(number, chatID);
		}
	}

	/** A message from a group's room: chat message, group notice or invite. */
	private void groupMessage(String groupID, String sender, MessageDetails md) {
		String own = AppSettings.getInstance().phoneNumber;
		// An unknown group is inserted as active and named by the invite reason, with its chat
		// log; a known one is reactivated. The device then joins, and a member refresh (MODE 37)
		// is queued on the jobs thread instead of running here.
		if (md.inviteFrom != null) {
			String fk;
			if (!GroupDao.isGroupExist(service, groupID)) {
				GroupDao.insertGroup(service, groupID, 1, md.inviteReason, null, 0, 0);
				fk = GroupDao.getGroupChatFKByGroupID(service, groupID);
				ChatModel.insertChatLog(service, groupID, md.inviteReason, null, null, null, CommonUtils.nowSeconds(), 0, fk);
			} else {
				GroupDao.updateGroupStatus(service, groupID, 1);
			}
			GroupTask.join(service, groupID);
			Intent refresh = new Intent(service, ElteroMessagingService.class);
			refresh.putExtra("MODE", 37);
			refresh.putExtra("groupID", groupID);
			service.jobs.execute(new GroupTask(service, 37, refresh));
			service.broadcast("chat.refresh", "from", "invite");
			return;
		}
		// Drops messages for unknown groups, own echoes (the nickname is the own number) and
		// replayed history whose id is already stored, such as the up to 20 stanzas replayed on
		// join.
		if (!GroupDao.isGroupExist(service, groupID) || own.equals(sender)
				|| (md.delayEpoch > 0 && md.id != null && ChatModel.isMessageExistByMsgID(service, md.id))) {
			return;
		}
		String fk = GroupDao.getGroupChatFKByGroupID(service, groupID);
		// A message with a body is always a chat message and returns here, so it is never also
		// read as a notice.
		if (md.body.length() > 0) {
			int type = messageType(md.body);
			long time = md.delayEpoch > 0 ? md.delayEpoch : CommonUtils.nowSeconds();
			String chatID = ChatModel.getChatIDByContactNumber(service, groupID);
			ChatModel.insertChatMessage(service, sender, chatID, groupID, md.id, time, 2, 1, 0, type, "groupchat", sender, md.body,
					FileUtils.getFileName(md.body));
			ChatModel.updateChatLogByGroupChatFK(service, fk, groupID, 2, type == 0 ? md.body : null, time);
			received(groupID, chatID);
			return;
		}
		// A single notice can carry a subject, an avatar and a command together; each part is
		// applied on its own.
		if (md.subject != null && md.subject.length() > 0) {
			GroupDao.updateGroupSubject(service, groupID, md.subject);
		}
		if (md.avatarFile.length() > 0) {
			GroupDao.updateGroupAvatar(service, groupID, md.avatarFile);
			downloadAvatar(groupID, md.avatarFile);
		}
		// "add" and "role" update or insert the row. Any other command about the own number marks
		// the group inactive (3), and about anyone else deletes that member's row.
		if (md.command != null && md.member != null) {
			if (md.command.equals("add") || md.command.equals("role")) {
				if (GroupDao.updateGroupMember(service, fk, md.member, null, md.memberType) == 0) {
					GroupDao.insertGroupMember(service, md.member, ContactModel.getContactDisplayName(service, md.member), fk, md.memberType);
				}
			} else if (md.member.equals(own)) {
				GroupDao.updateGroupStatus(service, groupID, 3);
			} else {
				GroupDao.deleteGroupMemberByGroupChatFKContactNumber(service, fk, md.member);
				String role = GroupDao.getGroupMemberType(service, fk, own);
				if (md.command.equals("leave") && ("admin".equals(role) || "moderator".equals(role))) {
					// its affiliation goes too, so it is not listed again (MODE 37)
					try {
						// Sent as a raw iq with a fresh id rather than through service.request;
						// the member number is escaped for the quoted attribute.
						service.xmpp.sendXmlRaw("<iq type='set' to='" + groupID + "@" + ElteroMessagingService.GROUP_DOMAIN + "' id='" + service.newId()
								+ "'><query xmlns='http://jabber.org/protocol/muc#admin'><item affiliation='none' jid='" + xmlEscape(md.member) + "@"
								+ ElteroMessagingService.USER_DOMAIN + "'/></query></iq>");
					} catch (Exception e) {
						String message = "leave Exception: " + e.getMessage();
						DebugLog.logError();
					}
				}
			}
			service.broadcast("group.member", "groupID", groupID);
		}
		// Every notice refreshes the group info and the chat list, even one with no recognised
		// part.
		service.broadcast("group.info", "groupID", groupID);
		service.broadcast("chat.refresh", "from", "groupNotice");
	}

	/** Has ElteroMediaService download the avatar file of a contact (number) or group (group id). */
	private void downloadAvatar(String owner, String file) {
		Intent download = new Intent(service, ElteroMediaService.class);
		download.putExtra("MODE", 1);
		// type 10 and the profile media folder under externalDir select an avatar download;
		// contactNumber holds either a number or a group id.
		download.putExtra("type", 10);
		download.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/");
		download.putExtra("filename", file);
		download.putExtra("contactNumber", owner);
		service.startService(download);
	}

	/** Tells the screens of a new message in the chat (contact number or group id) and notifies. */
	private void received(String chat, String chatID) {
		service.broadcast("message", "chatID", chatID);
		service.broadcast("message.indicator", "contactNumber", chat);
		service.broadcast("chat.refresh", "from", "message");
		// Runs synchronously on the reader thread.
		new BadgeUpdateTask(service).run();
		// For example, with msgNotify true and currentChatId "g1", a message in g1 notifies
		// nothing and one in another chat uses mode 3. With msgNotify false, every unmuted chat
		// uses mode 0.
		boolean open = ElteroMessagingService.msgNotify && chat.equals(ElteroMessagingService.currentChatId);
		if (!open && !PreferenceStore.isMuteByContactNumber(service, chat)) {
			GlobalNotifier.showMessageNotification(service, ElteroMessagingService.msgNotify ? 3 : 0);
		}
	}

	/** The text with the XML special characters escaped, for use inside a quoted attribute. */
	private static String xmlEscape(String s) {
		// & is replaced first, so the entities added after it are not escaped twice; a'b gives
		// a&apos;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** The message type a body stands for (see ChatModel.insertChatMessage). */
	private static int messageType(String body) {
		// The index plus one is the type: sticker 1, photo 2, audio 3, video 4. "(audio:x.m4a)"
		// gives 3, while a body with the tag later in its text gives 0.
		String[] kinds = { "(sticker:", "(photo:", "(audio:", "(video:" };
		for (int i = 0; i < kinds.length; i++) {
			if (body.startsWith(kinds[i])) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	public void onError(ErrorEvent event) {
		// Only logged; the connection state is left to onWarning and goOffline.
		String message = "xmpp error: " + event.code + "#" + event.message;
		DebugLog.logError();
	}

	/**
	 * This callback and the ones below do nothing in this listener.
	 */
	@Override
	public void onMessage(MessageEvent event) {
	}

	@Override
	public void onData(DataEvent event) {
	}

	@Override
	public void onSession(SessionEvent event) {
	}

	@Override
	public void onEnd(EndEvent event) {
	}

	@Override
	public void onStart(StartEvent event) {
	}

	@Override
	public void onPresence(PresenceEvent event) {
	}

	@Override
	public void onText(TextEvent event) {
	}

	@Override
	public void onReceive(ReceiveEvent event) {
	}

	@Override
	public void onSubscribe(SubscribeEvent event) {
	}

	@Override
	public void onRequest(RequestEvent event) {
	}
}
