package com.eltero.eltero.jobs;

import static com.eltero.eltero.jobs.ContactsJobsTest.contact;
import static com.eltero.eltero.jobs.ContactsJobsTest.contacts;
import static com.eltero.eltero.jobs.MainScreenJobsTest.list;
import static com.eltero.eltero.jobs.MainScreenJobsTest.row;
import static com.eltero.eltero.jobs.MainScreenJobsTest.s;
import static com.eltero.eltero.jobs.MainScreenJobsTest.text;
import static com.eltero.eltero.jobs.ContactsJobsTest.startedService;
import static com.eltero.eltero.jobs.MainScreenJobsTest.confirm;
import static com.eltero.eltero.jobs.MainScreenJobsTest.items;
import static com.eltero.eltero.jobs.MainScreenJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.copy.DataEvent;
import app.copy.IncomingMessageEvent;
import app.copy.LocalXmppServer;
import app.copy.StatusEvent;
import app.copy.XmppAgent;
import app.copy.XmppListener;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.contact.ContactAdapter;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.ui.activity.group.GroupEditActivity;
import com.eltero.eltero.ui.activity.group.GroupInfoActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.chat.ChatItem;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.PreferenceStore;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;

/**
 * Group chats from the program's start, the app's messaging service logged in to the local
 * XMPP server behind the component's licence check (the test sets its checked state), other members
 * as plain XMPP clients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    static {
        TestBackend.server();
    }

    private static final String DOMAIN = ElteroMessagingService.USER_DOMAIN, ROOMS = ElteroMessagingService.GROUP_DOMAIN;
    // fresh numbers each test: the server keeps rosters and rooms
    private final String t = String.format("%07d", System.currentTimeMillis() % 10000000);
    private final String me = "6014" + t, peer = "6019" + t, other = "6016" + t, third = "6017" + t, fourth = "6018" + t;
    private final List<XmppAgent> clients = new ArrayList<>();
    private final BlockingQueue<IncomingMessageEvent> inbox = new LinkedBlockingQueue<>();
    private MainActivity main;

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static XmppAgent licensed() throws Exception {
        XmppAgent agent = new XmppAgent();
        Field checked = XmppAgent.class.getDeclaredField("licenseChecked");
        checked.setAccessible(true);
        checked.setBoolean(agent, true);
        return agent;
    }

    /** The registered app on MainActivity, its service logged in (MODE 24) with a licensed client. */
    private void online() throws Exception {
        LocalXmppServer.start();
        main = (MainActivity) Start.landing(me);
        ElteroMessagingService service = AppHost.service(ElteroMessagingService.class);
        assertTrue(AppHost.waitUntil(() -> {
            try {
                Thread login = (Thread) field(service, "reloginThread");
                return login == null || !login.isAlive();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        LocalXmppServer.account(me, DOMAIN, AppSettings.getInstance().password);
        XmppAgent agent = licensed();
        agent.setCertificate(new String(Files.readAllBytes(Paths.get("/tmp/eltero-prosody/cert.pem"))));
        Field xmpp = ElteroMessagingService.class.getDeclaredField("xmpp");
        xmpp.setAccessible(true);
        xmpp.set(service, agent);
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 24).putExtra("from", "autostart"));
        assertTrue(AppHost.waitUntil(() -> AppSettings.getInstance().online, 20000));
    }

    /** Another member: a plain client, its messages into inbox. */
    private XmppAgent member(String number) throws Exception {
        LocalXmppServer.account(number, DOMAIN, "secret-" + number);
        XmppAgent agent = licensed();
        agent.setListener((XmppListener) Proxy.newProxyInstance(XmppListener.class.getClassLoader(), new Class<?>[] { XmppListener.class },
            (proxy, method, args) -> {
                if (args[0] instanceof DataEvent) ((DataEvent) args[0]).encrypted = true;
                if (args[0] instanceof StatusEvent) ((StatusEvent) args[0]).online = true;
                if (args[0] instanceof IncomingMessageEvent) inbox.add((IncomingMessageEvent) args[0]);
                return null;
            }));
        agent.setHost("127.0.0.1");
        agent.setDomain(DOMAIN);
        agent.setAgentName("android");
        agent.login(number, "secret-" + number);
        clients.add(agent);
        return agent;
    }

    /** The next message the members get that matches (the app runs meanwhile). */
    private IncomingMessageEvent received(Predicate<IncomingMessageEvent> match) {
        List<IncomingMessageEvent> found = new ArrayList<>(), others = new ArrayList<>();
        boolean got = AppHost.waitUntil(() -> {
            for (IncomingMessageEvent e; found.isEmpty() && (e = inbox.poll()) != null; ) (match.test(e) ? found : others).add(e);
            return !found.isEmpty();
        }, 20000);
        assertTrue("no such message for the members, only " + others.stream().map(e -> e.from + " " + e.subject + " " + e.extra).toList(), got);
        return found.get(0);
    }

    private static File avatarFile(String name) {
        return new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", name);
    }

    /** A group the app made (draft rows, MODE 36) with the members, active and its members invited. */
    private String group(String... members) {
        String group = "g" + me;
        GroupDao.insertDraftGroup(main, group, "Team", null);
        GroupDao.insertDraftGroupMembers(main, group, String.join(", ", members) + ", ");
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 36).putExtra("groupID", group).putExtra("groupSubject", "Team"));
        String fk = GroupDao.getGroupChatFKByGroupID(main, group);
        assertTrue(AppHost.waitUntil(() -> GroupDao.isGroupActive(main, group) && GroupDao.getPendingMemberNumbers(main, fk).isEmpty(), 20000));
        return group;
    }

    /** The member client enters the room, as the app does on an invite, until the room tells it the subject. */
    private void join(XmppAgent client, String number, String group) throws Exception {
        client.sendXmlRaw("<presence to='" + group + "@" + ROOMS + "/" + number + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        received(e -> e.subject != null);
    }

    private View chatPage() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).getView();
    }

    /** GroupInfoActivity as the user reaches it: the group, alone in the chat list, its chat, the chat's header. */
    private GroupInfoActivity info(String name) {
        ListView chats = (ListView) chatPage().findViewById(R.id.lv_chat_list);
        assertTrue(AppHost.waitUntil(() -> chats.isShown() && chats.getAdapter().getCount() == 1 && name.equals(text(row(chats, 0), R.id.chat_name)), 10000));
        row(chats, 0).performClick();
        MessageActivity chat = (MessageActivity) AppHost.next();
        chat.findViewById(R.id.ll_info).performClick();
        return (GroupInfoActivity) AppHost.next();
    }

    private static ListView members(Activity info, int count) {
        return list(info.getWindow().getDecorView(), R.id.lv_member, count);
    }

    private static int position(ListView list, String number) {
        List<?> rows = ((ContactAdapter) list.getAdapter()).contacts;
        for (int i = 0; i < rows.size(); i++) if (number.equals(((ContactItem) rows.get(i)).contactNumber)) return i;
        throw new AssertionError(number + " not listed");
    }

    /** The actions a long press on the member's row offers. */
    private static AlertDialog longPress(Activity info, String number) {
        ListView list = (ListView) info.findViewById(R.id.lv_member);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, number), 0);
        AppHost.run(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog menu(Activity info) {
        info.findViewById(R.id.header_menu).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The last activity the app started of this type. */
    private static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found = i;
        assertNotNull(type.getName(), found);
        return found;
    }

    private static File picture() throws Exception {
        File picked = File.createTempFile("gallery", ".png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        return picked;
    }

    @After
    public void stop() throws Exception {
        ElteroMessagingService started = AppHost.service(ElteroMessagingService.class);
        if (started != null) started.onDestroy();
        for (XmppAgent client : clients) client.disconnect();
    }

    @Test(timeout = 120000)
    public void createsAGroupWithNameAvatarAndMembersAndTheChatListShowsIt() throws Exception {
        online();
        contact(peer, "Peer", 0, 3);
        member(peer);
        chatPage().findViewById(R.id.header_new_group_chat).performClick();
        ContactActivity create = (ContactActivity) AppHost.next();
        contacts(create, 1).performItemClick(null, 0, 0);
        // an empty name is refused
        create.findViewById(R.id.header_txt).performClick();
        assertEquals(s(R.string.invalid_group_name), ShadowToast.getTextOfLatestToast());
        assertTrue(ChatModel.getAllChatLog(main).isEmpty());

        create.findViewById(R.id.group_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take_photo).performClick();
        IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        Activity camera = AppHost.start(asked.intent);
        camera.findViewById(R.id.take_camera).performClick();
        shadowOf(create).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ((EditText) create.findViewById(R.id.group_name)).setText("Team");
        create.findViewById(R.id.header_txt).performClick();
        AppHost.runServices();
        String group = ((ChatItem) ChatModel.getAllChatLog(main).get(0)).contactNumber;

        assertTrue(AppHost.waitUntil(() -> GroupDao.isGroupActive(main, group), 20000));
        IncomingMessageEvent invite = received(e -> e.extra != null && e.extra.contains("invite"));
        assertEquals(group, invite.from);
        assertEquals(ROOMS, invite.domain);
        assertEquals("member", GroupDao.getGroupMemberType(main, GroupDao.getGroupChatFKByGroupID(main, group), peer));
        ListView chats = list(chatPage(), R.id.lv_chat_list, 1);
        assertEquals("Team", text(row(chats, 0), R.id.chat_name));
        // the avatar goes to the server, and the phone keeps it under the server's name
        assertTrue(AppHost.waitUntil(() -> GroupDao.getGroupAvatar(main, group).startsWith(me + "_"), 20000));
        assertTrue(avatarFile(GroupDao.getGroupAvatar(main, group)).length() > 0);
    }

    @Test(timeout = 120000)
    public void groupInfoListsTheRoomsMembersAndOffersCallChatSmsAndAddContact() throws Exception {
        online();
        contact(peer, "Peer", 0, 3);
        String group = group(peer, other);
        String fk = GroupDao.getGroupChatFKByGroupID(main, group);
        GroupDao.deleteGroupMembers(main, fk); // the room still has them: the screen's refresh (MODE 37) lists them
        GroupInfoActivity info = info("Team");
        ListView list = members(info, 3);
        assertEquals("admin", GroupDao.getGroupMemberType(main, fk, me));
        assertEquals("member", GroupDao.getGroupMemberType(main, fk, other));

        Field instance = SipCallManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ISipService sip = ISipService.Stub.asInterface(AppHost.bindable(SipService.class).onBind(null));
        SipCallManager.getInstance().createSipProfile(main);
        AppHost.run(0);
        pick(longPress(info, peer), R.string.call);
        SipCallSession[] calls = sip.getCalls();
        assertTrue(calls[calls.length - 1].getRemoteContact().contains(peer));
        for (SipCallSession call : calls) sip.hangup(call.getCallId(), 0);
        pick(longPress(info, peer), R.string.chat);
        assertEquals(peer, started(MessageActivity.class).getStringExtra("contactNumber"));
        pick(longPress(info, peer), R.string.sms);
        assertEquals(peer, started(SMSActivity.class).getStringExtra("contactNumber"));

        // a member who is no contact of the user's can be added to the phone's contacts
        pick(longPress(info, other), R.string.add_to_contact);
        IntentForResult insert = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        shadowOf(info).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
        Intent sync = startedService(5);
        assertEquals("group", sync.getStringExtra("from"));
        assertEquals(group, sync.getStringExtra("groupID"));
    }

    @Test(timeout = 120000)
    public void adminAddsAMemberAssignsAndRevokesAModeratorAndRemovesAMember() throws Exception {
        online();
        contact(peer, "Peer", 0, 3);
        contact(other, "Other", 0, 3);
        String group = group(peer);
        String fk = GroupDao.getGroupChatFKByGroupID(main, group);
        member(other);
        GroupInfoActivity info = info("Team");
        members(info, 2);
        pick(menu(info), R.string.add_new_member);
        ContactActivity add = (ContactActivity) AppHost.next();
        ListView picker = contacts(add, 1);
        picker.performItemClick(null, position(picker, other), 0);
        add.findViewById(R.id.header_txt).performClick();
        assertEquals(group, received(e -> e.extra != null && e.extra.contains("invite")).from);
        ListView list = members(info, 3);

        pick(longPress(info, peer), R.string.assign_group_moderator);
        confirm();
        assertTrue(AppHost.waitUntil(() -> "[moderator]".equals(text(row(list, position(list, peer)), R.id.group_member_type)), 20000));
        assertEquals("moderator", GroupDao.getGroupMemberType(main, fk, peer));
        pick(longPress(info, peer), R.string.revoke_group_moderator);
        confirm();
        assertTrue(AppHost.waitUntil(() -> "member".equals(GroupDao.getGroupMemberType(main, fk, peer)), 20000));

        pick(longPress(info, other), R.string.remove_from_group);
        confirm();
        members(info, 2);
        assertFalse(GroupDao.isMemberExist(main, other, fk));
    }

    @Test
    public void theMemberAndModeratorLimitsHoldBackAddingAndAssigning() throws Exception {
        main = (MainActivity) Start.landing(me);
        for (String number : new String[] { peer, other, third, fourth }) contact(number, "M" + number, 0, 3);
        String group = "lim" + me;
        GroupDao.insertGroup(main, group, 1, "Team", null, 3, 1);
        String fk = GroupDao.getGroupChatFKByGroupID(main, group);
        GroupDao.insertGroupMember(main, me, "Me", fk, "admin");
        GroupDao.insertGroupMember(main, peer, "Peer", fk, "moderator");
        GroupDao.insertGroupMember(main, other, "Other", fk, "member");
        ChatModel.insertChatLog(main, group, "Team", null, null, null, CommonUtils.nowSeconds(), 0, fk);
        main.sendBroadcast(new Intent("com.eltero.eltero.chat.refresh").putExtra("from", "test"));
        GroupInfoActivity info = info("Team");
        members(info, 3);
        // 3 members of 3: nothing offers to add one
        assertFalse(items(menu(info)).contains(s(R.string.add_new_member)));
        assertEquals(View.GONE, info.findViewById(R.id.btnAddMember).getVisibility());
        // 1 moderator of 1: no other can be made one, and a toast says why
        AlertDialog actions = longPress(info, other);
        assertEquals(s(R.string.group_max_moderator), ShadowToast.getTextOfLatestToast());
        assertFalse(items(actions).contains(s(R.string.assign_group_moderator)));

        // a limit of 5 takes one more: the picker refuses a second
        GroupDao.updateGroupMemberLimit(main, group, 5);
        pick(menu(info), R.string.add_new_member);
        ContactActivity add = (ContactActivity) AppHost.next();
        ListView picker = contacts(add, 2);
        picker.performItemClick(null, position(picker, third), 0);
        picker.performItemClick(null, position(picker, fourth), 0);
        assertEquals(s(R.string.group_max_members), ShadowToast.getTextOfLatestToast());
        assertEquals("M" + third + ", ", ((TextView) add.findViewById(R.id.txt_selected)).getText().toString());
    }

    @Test(timeout = 120000)
    public void editRenamesTheGroupAndChangesItsAvatarForTheRoom() throws Exception {
        online();
        String group = group(peer);
        join(member(peer), peer, group);
        GroupInfoActivity info = info("Team");
        // the menu's edit: a new name, no photo (the group has none)
        pick(menu(info), R.string.edit_group);
        Activity edit = AppHost.next();
        ((EditText) edit.findViewById(R.id.txt_edit_bundle_group_subject)).setText("Team B");
        edit.findViewById(R.id.btn_update).performClick();
        received(e -> "Team B".equals(e.subject));
        assertEquals("Team B", GroupDao.getGroupSubject(main, group));
        assertTrue(AppHost.waitUntil(() -> "Team B".equals(((TextView) info.findViewById(R.id.txt_group_subject)).getText().toString()), 10000));

        // the photo: tapping the avatar
        info.findViewById(R.id.img_group_avatar).performClick();
        GroupEditActivity photo = (GroupEditActivity) AppHost.next();
        photo.findViewById(R.id.ll_choose_photo).performClick();
        IntentForResult asked = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(photo).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        photo.findViewById(R.id.btn_update).performClick();
        IncomingMessageEvent notice = received(e -> e.extra != null && e.extra.contains("avatar"));
        String stored = GroupDao.getGroupAvatar(main, group);
        assertTrue(stored.startsWith(me + "_"));
        assertTrue(notice.extra.contains(stored));
        assertTrue(avatarFile(stored).length() > 0);
    }

    @Test(timeout = 120000)
    public void clearsMutesUnmutesLeavesAndDeletesGroups() throws Exception {
        online();
        String group = group(peer);
        XmppAgent client = member(peer);
        join(client, peer, group);
        client.sendXmlRaw("<message to='" + group + "@" + ROOMS + "' type='groupchat' id='m" + t + "'><body>hello team</body></message>");
        assertTrue(AppHost.waitUntil(() -> ChatModel.isMessageExistByMsgID(main, "m" + t), 20000));
        GroupInfoActivity info = info("Team");
        pick(menu(info), R.string.clear_conversation);
        confirm();
        assertFalse(ChatModel.isMessageExistByMsgID(main, "m" + t));
        pick(menu(info), R.string.mute);
        confirm();
        assertTrue(PreferenceStore.isMuteByContactNumber(main, group));
        pick(menu(info), R.string.unmute);
        confirm();
        assertFalse(PreferenceStore.isMuteByContactNumber(main, group));

        pick(menu(info), R.string.delete_and_exit_group);
        confirm();
        assertTrue(info.isFinishing());
        assertTrue(received(e -> e.extra != null && e.extra.contains("leave")).extra.contains(me));
        assertTrue(AppHost.waitUntil(() -> !GroupDao.isGroupExist(main, group), 20000));
        assertTrue(AppHost.waitUntil(() -> chatPage().findViewById(R.id.lv_chat_list).getVisibility() == View.GONE, 10000));

        // a group the user is no longer in is deleted without leaving
        String old = "old" + me;
        GroupDao.insertGroup(main, old, 3, "Old", null, 0, 0);
        ChatModel.insertChatLog(main, old, "Old", null, null, null, CommonUtils.nowSeconds(), 0, GroupDao.getGroupChatFKByGroupID(main, old));
        main.sendBroadcast(new Intent("com.eltero.eltero.chat.refresh").putExtra("from", "removed"));
        info = info("Old");
        pick(menu(info), R.string.delete_group);
        confirm();
        assertFalse(GroupDao.isGroupExist(main, old));
        assertTrue(AppHost.waitUntil(() -> chatPage().findViewById(R.id.lv_chat_list).getVisibility() == View.GONE, 10000));
    }
}
