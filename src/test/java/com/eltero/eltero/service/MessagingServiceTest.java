/*
 * Drives the messaging service end to end under Robolectric against a local XMPP server, with a
 * second client, PEER, on the other side. landed() runs the app's start-up for ME and waits for
 * the service's first login attempt to end. online() then swaps in a client marked licensed,
 * starts the service with MODE 24 and logs PEER in. Each test sends the service an Intent through
 * start(), then polls with AppHost.waitUntil for a stored status, notification or peer event.
 * PEER's listener feeds peerEvents, which peerMessage() drains, and stop() tears both clients down
 * after every test.
 */
package com.eltero.eltero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.copy.DataEvent;
import app.copy.IncomingMessageEvent;
import app.copy.LocalXmppServer;
import app.copy.StatusEvent;
import app.copy.XmppAgent;
import app.copy.XmppListener;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.Start;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.db.MessageUri;
import com.eltero.eltero.util.MessageXml;

/**
 * The messaging service from the program's start (a registered app on MainActivity) against
 * the local XMPP server, behind the component's licence check (the tests set its checked state);
 * a second client, PEER, on the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    // fresh numbers each run: the server keeps rosters and rooms
    private static final String ME = "6012" + (System.currentTimeMillis() / 1000 % 10000000), PEER = "6013" + ME.substring(4);
    private static final String DOMAIN = ElteroMessagingService.USER_DOMAIN;
    /**
     * Filled from PEER's listener callbacks, so tests read it only through timed polls;
     * peerMessage() throws away whatever it polls that is not a message.
     */
    private final BlockingQueue<Object> peerEvents = new LinkedBlockingQueue<>();
    private ElteroMessagingService service;
    private XmppAgent peer;

    /** The registered app, its service's first (unlicensed) login over. */
    private ElteroMessagingService landed() throws Exception {
        LocalXmppServer.start();
        Start.landing(ME);
        service = AppHost.service(ElteroMessagingService.class);
        // A null thread counts as finished, so the wait also passes when no relogin thread was
        // ever started.
        assertTrue(AppHost.waitUntil(() -> service.reloginThread == null || !service.reloginThread.isAlive(), 20000));
        // The account gets the password AppSettings holds after landing, so the service's later
        // login with those settings can succeed.
        LocalXmppServer.account(ME, DOMAIN, AppSettings.getInstance().password);
        return service;
    }

    /** The app logged in (MODE 24) with a licensed client that trusts the local server, and PEER. */
    private Context online() throws Exception {
        // landed() has already set service, so service.xmpp is this licensed agent, and its
        // certificate is set before the MODE 24 start logs in.
        landed().xmpp = licensed(new XmppAgent());
        service.xmpp.setCertificate(new String(Files.readAllBytes(Paths.get("/tmp/eltero-prosody/cert.pem"))));
        start(new Intent().putExtra("MODE", 24).putExtra("from", "autostart"));
        assertTrue(AppHost.waitUntil(() -> service.jabberConnected, 20000));
        assertTrue(AppSettings.getInstance().online);

        LocalXmppServer.account(PEER, DOMAIN, "secret-p");
        peer = licensed(new XmppAgent());
        // A dynamic proxy answers every listener callback the same way: it marks DataEvents
        // encrypted and StatusEvents online, queues the first argument and returns null.
        peer.setListener((XmppListener) Proxy.newProxyInstance(XmppListener.class.getClassLoader(), new Class<?>[] { XmppListener.class },
            (proxy, method, args) -> {
                if (args[0] instanceof DataEvent) ((DataEvent) args[0]).encrypted = true;
                if (args[0] instanceof StatusEvent) ((StatusEvent) args[0]).online = true;
                peerEvents.add(args[0]);
                return null;
            }));
        peer.setHost("127.0.0.1");
        peer.setDomain(DOMAIN);
        peer.setAgentName("android");
        peer.login(PEER, "secret-p");
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the agent's private licenseChecked field by reflection and returns the same agent, so
     * the call can wrap a constructor inline.
     */
    private static XmppAgent licensed(XmppAgent agent) throws Exception {
        Field checked = XmppAgent.class.getDeclaredField("licenseChecked");
        checked.setAccessible(true);
        checked.setBoolean(agent, true);
        return agent;
    }

    private static void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // setClass aims the intent at ElteroMessagingService, and AppHost.runServices() is then
        // called so the start is handled before the caller polls.
        app.startService(intent.setClass(app, ElteroMessagingService.class));
        AppHost.runServices();
    }

    /**
     * Each poll waits up to 20 seconds and restarts after every discarded event; an empty poll
     * ends in an AssertionError.
     */
    private IncomingMessageEvent peerMessage() throws InterruptedException {
        for (Object e; (e = peerEvents.poll(20, TimeUnit.SECONDS)) != null; )
            if (e instanceof IncomingMessageEvent) return (IncomingMessageEvent) e;
        throw new AssertionError("no message for the peer");
    }

    /**
     * Gives -1 while no row with that msgid exists yet, so callers polling for 0 or 1 keep waiting
     * until the service has stored the message.
     */
    private static int sentStatus(Context context, String msgID) {
        try (Cursor c = context.getContentResolver().query(MessageUri.uri, new String[] { "sent_status" }, "msgid = ?", new String[] { msgID }, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @After
    public void stop() throws Exception {
        // Either field is still null when a test fails before setting it; service is set by
        // landed() even if online() fails later.
        if (service != null) service.onDestroy();
        if (peer != null) peer.disconnect();
    }

    @Test(timeout = 120000)
    public void sendsATextMessageAndStoresItsSentStatus() throws Exception {
        Context context = online();
        // A chat row for PEER is stored first so getChatIDByContactNumber has a chat ID to put in
        // the send intent.
        ChatModel.insertChatLog(context, PEER, "Peer", null, null, null, 0L, 0, null);
        start(new Intent().putExtra("MODE", 10).putExtra("buddy", PEER + "@" + DOMAIN).putExtra("recipient", PEER)
            .putExtra("contactNumber", ME).putExtra("message", "hello <peer>").putExtra("sentdatetime", 1700000000L)
            .putExtra("msgtype", 0).putExtra("chatID", ChatModel.getChatIDByContactNumber(context, PEER)).putExtra("sendType", 0));

        IncomingMessageEvent message = peerMessage();
        assertEquals("hello <peer>", message.body);
        assertEquals(ME, message.from);
        assertTrue(AppHost.waitUntil(() -> sentStatus(context, message.id) == 0, 10000));

        // the peer's delivered receipt (jabber:x:event) marks it delivered
        MessageDetails receipt = new MessageDetails();
        receipt.to = ME + "@" + DOMAIN;
        receipt.id = message.id;
        // The receipt carries the id PEER received, which is how the service finds the stored row
        // whose status should change from 0 to 1.
        peer.sendXmlRaw(MessageXml.buildXml(receipt, 5));
        assertTrue(AppHost.waitUntil(() -> sentStatus(context, message.id) == 1, 10000));
    }

    @Test(timeout = 120000)
    public void storesBroadcastsAndNotifiesAnIncomingMessage() throws Exception {
        Context context = online();
        MessageDetails md = new MessageDetails();
        md.to = ME + "@" + DOMAIN;
        md.id = "in" + ME;
        md.type = "chat";
        md.body = "hi there";
        peer.sendXmlRaw(MessageXml.buildXml(md, 0));

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification is waited for; the unread count and broadcast checks after it
        // don't wait, so they expect those effects to have happened by then.
        assertTrue(AppHost.waitUntil(() -> shadowOf(notifications).getNotification(3) != null, 20000));
        assertEquals(1, ChatModel.getMessageUnreadByContactNumber(context, PEER));
        String chatID = ChatModel.getChatIDByContactNumber(context, PEER);
        assertTrue(shadowOf((Application) context).getBroadcastIntents().stream()
            .anyMatch(i -> "com.eltero.eltero.message".equals(i.getAction()) && chatID.equals(i.getStringExtra("chatID"))));
        // it asked for a delivered receipt, and gets one
        assertTrue(peerMessage().extra.contains("delivered"));
    }

    @Test(timeout = 120000)
    public void createsAGroupAndInvitesItsMembers() throws Exception {
        Context context = online();
        String group = "g" + ME;
        // The draft group and its member list (comma-separated, with a trailing separator) are
        // stored before MODE 36 so the service can read them.
        GroupDao.insertDraftGroup(context, group, "Team", null);
        GroupDao.insertDraftGroupMembers(context, group, PEER + ", ");
        start(new Intent().putExtra("MODE", 36).putExtra("groupID", group).putExtra("groupSubject", "Team"));

        assertTrue(AppHost.waitUntil(() -> GroupDao.isGroupActive(context, group), 20000));
        IncomingMessageEvent invite = peerMessage();
        // The invite comes from the group's room, so from is the group ID and domain is the group
        // domain rather than ME's.
        assertEquals(group, invite.from);
        assertEquals(ElteroMessagingService.GROUP_DOMAIN, invite.domain);
        assertTrue(invite.extra.contains("invite"));
    }

    @Test(timeout = 120000)
    public void anUnlicensedClientLeavesTheServiceOffline() throws Exception {
        // Only landed() runs here, so the service keeps the client the app built, whose licence
        // flag the test never sets.
        landed();
        start(new Intent().putExtra("MODE", 24).putExtra("from", "autostart"));
        assertTrue(AppHost.waitUntil(() -> !service.reloginThread.isAlive(), 20000));
        assertFalse(service.jabberConnected);
        assertFalse(AppSettings.getInstance().online);
        assertFalse(service.xmpp.isConnected());
    }
}
