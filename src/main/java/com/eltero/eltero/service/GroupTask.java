/*
 * Runs one group job for ElteroMessagingService, picked by the mode it is built with. The
 * constructor derives the room address from the groupID extra. run() reads the shared extras and
 * dispatches to create, refresh, notice, leave, add or remove. Each job talks to the room over the
 * service's XMPP connection in one of two ways: raw stanzas that are sent without waiting, or iq
 * requests through service.request, where a null reply counts as failure. The outcome is mirrored
 * into GroupDao and then broadcast to the screens. create reuses add, and every membership or
 * subject change is also sent as a group notice so the other members' devices apply it.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

/**
 * The group jobs of ElteroMessagingService, run on its jobs thread. A group is the members-only
 * room groupID@GROUP_DOMAIN; the app's member types are the room's affiliations: admin = owner,
 * moderator = admin, member = member. Members learn of changes from group notices in the room
 * (MessageXml type 8: subject, activity add/role/remove/leave, avatar; see XmppEvents).
 * Extras: groupID, and groupSubject, memberList ("n1, n2, ") and memberType as below.
 * 36 {groupSubject, groupAvatarName}: creates the room of a draft group (GroupDao.insertDraftGroup),
 *   invites its pending members and has ElteroMediaService upload the avatar (then 39); the group
 *   becomes active (status 1), or on failure status 0 with the chat title "Failed. Tap to retry.";
 *   group.info {groupID}, chat.refresh.
 * 37: reads the member lists from the room into GroupDao; group.member, group.info {groupID}.
 * 38 {groupSubject}: stores and sends the new subject; group.info.
 * 39: sends the group's avatar file (GroupDao.getGroupAvatar); group.info.
 * 40: leaves the room (CombineModel.leaveGroupChat marked it), then deletes the group locally;
 *   chat.refresh. Offline it stays marked, and the next login resends it as MODE 43.
 * 42 {memberList, memberType member or moderator}: adds the members (inviting the pending ones) or
 *   sets their type; group.member.
 * 43 {memberList}: removes the members; with the own number of a group marked for leaving
 *   (GroupDao.isRemoveSelf), leaves as 40 does; group.member.
 */
final class GroupTask implements Runnable {
	/**
	 * The owning service, which supplies the XMPP connection, iq requests, message ids and
	 * broadcasts.
	 */
	final ElteroMessagingService service;
	private final int mode;
	private final String groupID;
	private final String room;
	private final Intent intent;

	GroupTask(ElteroMessagingService service, int mode, Intent intent) {
		this.service = service;
		this.mode = mode;
		this.intent = intent;
		groupID = intent.getStringExtra("groupID");
		// Derived once, so every stanza of this job targets the same room; groupID "g1" gives
		// "g1@" followed by GROUP_DOMAIN.
		room = groupID + "@" + ElteroMessagingService.GROUP_DOMAIN;
	}

	/** Enters the group's room under the own number, with the messages missed meanwhile. */
	static void join(ElteroMessagingService service, String groupID) {
		try {
			// The nickname is the own number, so the room echoes the own messages back as
			// groupID@GROUP_DOMAIN/own, and XmppEvents skips them. maxstanzas='20' limits the
			// replay to the 20 most recent stanzas.
			service.xmpp.sendXmlRaw("<presence to='" + groupID + "@" + ElteroMessagingService.GROUP_DOMAIN + "/"
					+ AppSettings.getInstance().phoneNumber + "'><x xmlns='http://jabber.org/protocol/muc'><history maxstanzas='20'/></x></presence>");
		} catch (Exception e) {
			// Send failures are only logged, so join never throws to its callers (create,
			// XmppEvents on an invite).
			String message = "join Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	@Override
	public final void run() {
		String own = AppSettings.getInstance().phoneNumber;
		// The group's chat key, which keys the member rows; it is looked up before any network
		// call.
		String fk = GroupDao.getGroupChatFKByGroupID(service, groupID);
		String subject = intent.getStringExtra("groupSubject");
		String memberList = intent.getStringExtra("memberList");
		// "n1, n2, " loses its spaces and splits into ["n1","n2"], because split drops trailing
		// empty strings. A missing list gives no members, and empty entries are skipped later by
		// length checks.
		String[] members = memberList == null ? new String[0] : memberList.replace(" ", "").split(",");
		try {
			// The new subject is stored even when offline, so the local name changes although the
			// case 38 notice is sent only while connected.
			if (mode == 38) {
				GroupDao.updateGroupSubject(service, groupID, subject);
			}
			// Offline, only a creation is marked failed, so its chat shows the retry title; every
			// other mode returns without touching the room.
			if (!service.jabberConnected) {
				if (mode == 36) {
					CombineModel.updateGroupCreateFailed(service, groupID, "Failed. Tap to retry.");
					service.broadcast("chat.refresh", "from", "createGroup");
				}
				return;
			}
			// A mode not listed here does nothing.
			switch (mode) {
				case 36:
					create(own, fk, subject);
					break;
				case 37:
					refresh(fk);
					break;
				case 38:
					notice(subject, null, null, null, "");
					service.broadcast("group.info", "groupID", groupID);
					break;
				case 39:
					notice(null, null, null, null, GroupDao.getGroupAvatar(service, groupID));
					service.broadcast("group.info", "groupID", groupID);
					break;
				case 40:
					leave(own, fk);
					break;
				case 42:
					add(fk, members, intent.getStringExtra("memberType"));
					break;
				case 43:
					// Only a lone own number in a group marked for leaving takes the leave path,
					// which deletes the whole group locally; otherwise the own number is removed
					// like any other member.
					if (members.length == 1 && members[0].equals(own) && GroupDao.isRemoveSelf(service, groupID)) {
						leave(own, fk);
					} else {
						remove(fk, members);
					}
					break;
			}
		} catch (Exception e) {
			// An exception ends the job with earlier steps kept; for example, an add that fails on
			// its third member keeps the first two.
			String message = "GroupTask Exception: " + e.getMessage() + "#" + mode;
			DebugLog.logError();
		}
	}

	private void create(String own, String fk, String subject) throws Exception {
		// The room is joined before it is configured. The submitted form makes the room persistent
		// and members-only, lets the subject be changed and shows real addresses to anyone.
		join(service, groupID);
		Element created = service.request(room, "set", "<query xmlns='http://jabber.org/protocol/muc#owner'><x xmlns='jabber:x:data' type='submit'>"
				+ field("FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig") + field("muc#roomconfig_persistentroom", "1")
				+ field("muc#roomconfig_membersonly", "1") + field("muc#roomconfig_changesubject", "1") + field("muc#roomconfig_whois", "anyone") + "</x></query>");
		// A null reply leaves the group in its failed state; the broadcasts at the end still run.
		if (created == null) {
			CombineModel.updateGroupCreateFailed(service, groupID, "Failed. Tap to retry.");
		} else {
			GroupDao.updateGroupStatus(service, groupID, 1);
			GroupDao.updateGroupAdmin(service, groupID, own);
			// The own row is inserted only when missing, so retrying a failed creation does not
			// duplicate it.
			if (!GroupDao.isMemberExist(service, own, fk)) {
				GroupDao.insertGroupMember(service, own, AppSettings.getInstance().nickname, fk, "admin");
			}
			// An empty avatar string makes this a subject-only notice.
			notice(subject, null, null, null, "");
			List pending = GroupDao.getPendingMemberNumbers(service, fk);
			// add looks up the pending numbers again before its loop, so each of these members
			// gets an invite as well as an "add" notice.
			add(fk, (String[]) pending.toArray(new String[0]), "member");
			ChatModel.updateChatLogByChatID(service, ChatModel.getChatIDByContactNumber(service, groupID), null, CommonUtils.nowSeconds(), 0);
			// an avatar chosen on creation is uploaded and told to the room as an edited one is (ElteroMediaService 4, then 39)
			String avatar = intent.getStringExtra("groupAvatarName");
			if (avatar != null) {
				service.startService(new Intent(service, ElteroMediaService.class).putExtra("MODE", 4).putExtra("groupID", groupID).putExtra("groupAvatar", avatar));
			}
		}
		// Sent on both outcomes, so the screens show either the active group or the failed one.
		service.broadcast("group.info", "groupID", groupID);
		service.broadcast("chat.refresh", "from", "createGroup");
	}

	/** Sets each member's affiliation, invites the pending ones and tells the room. */
	private void add(String fk, String[] members, String memberType) throws Exception {
		// Fetched once before the loop, so the add/role decision uses the pending state from
		// before this call.
		List pending = GroupDao.getPendingMemberNumbers(service, fk);
		String subject = GroupDao.getGroupSubject(service, groupID);
		for (String number : members) {
			// Empty entries are skipped. A member whose affiliation the room refuses gets no row,
			// invite or notice. "moderator" maps to the room's admin affiliation; any other type,
			// null included, maps to member.
			if (number.length() == 0 || !affiliation(number, "moderator".equals(memberType) ? "admin" : "member")) {
				continue;
			}
			// Update first and insert only when no row changed, so an existing member just changes
			// type.
			if (GroupDao.updateGroupMember(service, fk, number, null, memberType) == 0) {
				GroupDao.insertGroupMember(service, number, ContactModel.getContactDisplayName(service, number), fk, memberType);
			}
			// Only pending numbers are invited. The reason carries the escaped subject, which
			// XmppEvents stores as the group name when the invite arrives (inviteReason).
			if (pending.contains(number)) {
				service.xmpp.sendXmlRaw("<message to='" + room + "'><x xmlns='http://jabber.org/protocol/muc#user'><invite to='" + number + "@"
						+ ElteroMessagingService.USER_DOMAIN + "'><reason>" + escape(subject) + "</reason></invite></x></message>");
			}
			// Pending members are announced as "add" and existing ones as "role"; on other devices
			// both update or insert the row with memberType.
			notice(null, pending.contains(number) ? "add" : "role", number, memberType, "");
		}
		service.broadcast("group.member", "groupID", groupID);
	}

	private void remove(String fk, String[] members) throws Exception {
		for (String number : members) {
			// Affiliation "none" takes the user out of the members-only room. Only removals the
			// room accepts delete the local row and send a "remove" notice.
			if (number.length() > 0 && affiliation(number, "none")) {
				GroupDao.deleteGroupMemberByGroupChatFKContactNumber(service, fk, number);
				notice(null, "remove", number, "member", "");
			}
		}
		service.broadcast("group.member", "groupID", groupID);
	}

	private void leave(String own, String fk) throws Exception {
		// The leave notice is sent while still an occupant, before the unavailable presence ends
		// the stay in the room.
		notice(null, "leave", own, "member", "");
		service.xmpp.sendXmlRaw("<presence to='" + room + "/" + own + "' type='unavailable'/>");
		// Reached only when both sends succeeded; a send exception leaves the group, and its leave
		// mark, in place.
		CombineModel.deleteGroupChat(service, fk);
		service.broadcast("chat.refresh", "from", "leaveGroup");
	}

	/** Copies the room's owners, admins and members into the group's member rows. */
	private void refresh(String fk) {
		// These arrays run in parallel: the owner, admin and member affiliations map to the app's
		// admin, moderator and member types at the same index.
		String[] affiliations = { "owner", "admin", "member" };
		String[] types = { "admin", "moderator", "member" };
		List listed = new ArrayList();
		for (int i = 0; i < affiliations.length; i++) {
			Element reply = service.request(room, "get", "<query xmlns='http://jabber.org/protocol/muc#admin'><item affiliation='" + affiliations[i] + "'/></query>");
			// A failed list stops the refresh before pruning and broadcasts, so a partial read
			// never deletes member rows.
			if (reply == null) {
				return;
			}
			NodeList items = reply.getElementsByTagName("item");
			for (int n = 0; n < items.getLength(); n++) {
				String jid = ((Element) items.item(n)).getAttribute("jid");
				// The number is the local part of the jid; "n1@host" gives "n1".
				String number = jid.substring(0, jid.indexOf('@'));
				listed.add(number);
				if (GroupDao.updateGroupMember(service, fk, number, null, types[i]) == 0) {
					GroupDao.insertGroupMember(service, number, ContactModel.getContactDisplayName(service, number), fk, types[i]);
				}
				// Every owner is written as the group's admin, so with several owners the last one
				// listed wins.
				if (i == 0) {
					GroupDao.updateGroupAdmin(service, groupID, number);
				}
			}
		}
		// Local rows absent from all three lists are deleted, which drops members removed while
		// this device was offline.
		for (Object number : GroupDao.getGroupMemberNumbers(service, fk)) {
			if (!listed.contains(number)) {
				GroupDao.deleteGroupMemberByGroupChatFKContactNumber(service, fk, (String) number);
			}
		}
		service.broadcast("group.member", "groupID", groupID);
		service.broadcast("group.info", "groupID", groupID);
	}

	/** Sets a user's affiliation with the room; true when the room accepted it. */
	private boolean affiliation(String number, String affiliation) {
		// A null reply, whether an error or no answer, counts as refused.
		return service.request(room, "set", "<query xmlns='http://jabber.org/protocol/muc#admin'><item affiliation='" + affiliation + "' jid='"
				+ number + "@" + ElteroMessagingService.USER_DOMAIN + "'/></query>") != null;
	}

	/** Sends a group notice (MessageXml type 8) to the room. */
	private void notice(String subject, String command, String member, String memberType, String avatar) throws Exception {
		MessageDetails details = new MessageDetails();
		details.to = room;
		details.id = service.newId();
		details.subject = subject;
		details.command = command;
		details.member = member;
		details.memberType = memberType;
		// null becomes "", because XmppEvents applies an avatar only when avatarFile is non-empty;
		// case 39 passes the stored file name.
		details.avatarFile = avatar == null ? "" : avatar;
		service.xmpp.sendXmlRaw(MessageXml.buildXml(details, 8));
	}

	private static String field(String name, String value) {
		// For example, field("a", "1") gives <field var='a'><value>1</value></field>.
		return "<field var='" + name + "'><value>" + value + "</value></field>";
	}

	private static String escape(String text) {
		// & is replaced first, so the entities added after it are not escaped twice. The result is
		// meant for element text such as the invite reason; null gives "".
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
