package com.eltero.eltero.jobs;

import static com.eltero.eltero.jobs.ContactsJobsTest.contact;
import static com.eltero.eltero.jobs.MainScreenJobsTest.confirm;
import static com.eltero.eltero.jobs.MainScreenJobsTest.items;
import static com.eltero.eltero.jobs.MainScreenJobsTest.list;
import static com.eltero.eltero.jobs.MainScreenJobsTest.pick;
import static com.eltero.eltero.jobs.MainScreenJobsTest.row;
import static com.eltero.eltero.jobs.MainScreenJobsTest.s;
import static com.eltero.eltero.jobs.MainScreenJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.db.MessageUri;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.service.MessageDetails;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.group.GroupInfoActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.activity.message.MessageItem;
import com.eltero.eltero.ui.widget.AudioWidget;
import com.eltero.eltero.ui.widget.DisplayWidget;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.EmojiParser;
import com.eltero.eltero.util.MessageXml;
import com.eltero.eltero.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Conversations, media, server SMS, invites and the messaging service's triggers, from the
 * program's start, against the local XMPP server (behind the XMPP component's licence check: the tests
 * set its checked state) with a second client, the peer, and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {
    static {
        TestBackend.server();
    }

    private static final String DOMAIN = ElteroMessagingService.USER_DOMAIN;
    // fresh numbers each run: the XMPP server keeps rosters
    private static final String RUN = "6011" + (System.currentTimeMillis() / 1000 % 1000000);
    private static int serial = 10;

    private final String me = number(), peer = number();
    private final BlockingQueue<IncomingMessageEvent> toPeer = new LinkedBlockingQueue<>();
    private MainActivity main;
    private ElteroMessagingService service;
    private XmppAgent other;

    private static synchronized String number() {
        return RUN + serial++;
    }

    /** The registered app on its main screen, its service's first (unlicensed) login over, then given a licensed client. */
    private MainActivity landed() throws Exception {
        LocalXmppServer.start();
        main = (MainActivity) Start.landing(me);
        service = AppHost.service(ElteroMessagingService.class);
        assertTrue(AppHost.waitUntil(() -> field("reloginThread") == null || !((Thread) field("reloginThread")).isAlive(), 20000));
        LocalXmppServer.account(me, DOMAIN, AppSettings.getInstance().password);
        XmppAgent agent = licensed(new XmppAgent());
        agent.setCertificate(new String(Files.readAllBytes(Paths.get("/tmp/eltero-prosody/cert.pem"))));
        Field xmpp = ElteroMessagingService.class.getDeclaredField("xmpp");
        xmpp.setAccessible(true);
        xmpp.set(service, agent);
        return main;
    }

    /** As landed(), logged in (MODE 24), with the peer online and in the contacts as an app user. */
    private MainActivity online() throws Exception {
        landed().startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 24).putExtra("from", "autostart"));
        assertTrue(AppHost.waitUntil(this::connected, 20000));
        peerOnline();
        contact(peer, "Peer", 0, 3);
        return main;
    }

    private void peerOnline() throws Exception {
        LocalXmppServer.account(peer, DOMAIN, "secret-p");
        other = licensed(new XmppAgent());
        other.setListener((XmppListener) Proxy.newProxyInstance(XmppListener.class.getClassLoader(), new Class<?>[] {XmppListener.class},
            (proxy, method, args) -> {
                if (args[0] instanceof DataEvent) ((DataEvent) args[0]).encrypted = true;
                if (args[0] instanceof StatusEvent) ((StatusEvent) args[0]).online = true;
                if (args[0] instanceof IncomingMessageEvent) toPeer.add((IncomingMessageEvent) args[0]);
                return null;
            }));
        other.setHost("127.0.0.1");
        other.setDomain(DOMAIN);
        other.setAgentName("android");
        other.login(peer, "secret-p");
    }

    private static XmppAgent licensed(XmppAgent agent) throws Exception {
        Field checked = XmppAgent.class.getDeclaredField("licenseChecked");
        checked.setAccessible(true);
        checked.setBoolean(agent, true);
        return agent;
    }

    private Object field(String name) {
        try {
            Field f = ElteroMessagingService.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean connected() {
        return (Boolean) field("jabberConnected");
    }

    /** The next message the peer gets with a body (receipts skipped), the app running meanwhile. */
    private IncomingMessageEvent atPeer() {
        IncomingMessageEvent[] got = new IncomingMessageEvent[1];
        assertTrue("no message for the peer", AppHost.waitUntil(() -> {
            for (IncomingMessageEvent e; got[0] == null && (e = toPeer.poll()) != null; ) if (e.body != null && e.body.length() > 0) got[0] = e;
            return got[0] != null;
        }, 20000));
        return got[0];
    }

    /** The peer sends a chat message to the app. */
    private void fromPeer(String id, String body) throws Exception {
        MessageDetails md = new MessageDetails();
        md.to = me + "@" + DOMAIN;
        md.id = id;
        md.type = "chat";
        md.body = body;
        other.sendXmlRaw(MessageXml.buildXml(md, 0));
    }

    /** The chat screen as the contact list opens it (existing chats by id). */
    private ActivityController<MessageActivity> chat(String number, String tag) {
        Intent intent = new Intent(main, MessageActivity.class).putExtra("contactNumber", number).putExtra("TAG", tag)
            .putExtra("chatID", ChatModel.getChatIDByContactNumber(main, number));
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        AppHost.run(0);
        return chat;
    }

    private static int sentStatus(String msgID) {
        if (msgID == null) return -1;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MessageUri.uri, new String[] {"sent_status"}, "msgid = ?", new String[] {msgID}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The id of the newest message of the chat with the number. */
    private String newest(String number) {
        try (Cursor c = main.getContentResolver().query(MessageUri.uri, new String[] {"msgid"}, "recipient = ?", new String[] {number}, "_id DESC")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Started activities up to the first of the type. */
    private static Intent started(String type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
            && !type.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()));
        assertNotNull(type, intent);
        return intent;
    }

    private static ListView messages(Activity chat, int count) {
        return list(chat.getWindow().getDecorView(), R.id.lv_message, count);
    }

    /** The row the list shows on screen at the position. */
    private static View onScreen(ListView list, int position) {
        assertTrue(AppHost.waitUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition(), 5000));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first grid in the view. */
    private static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = grid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    private static AlertDialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog menu(Activity chat) {
        chat.findViewById(R.id.header_menu).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean hasFile(String dir, String name) {
        File file = new File(ExternalStorage.externalDir + dir, name);
        return file.length() > 0;
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.onDestroy();
        if (other != null) other.disconnect();
        ElteroMessagingService.currentChatId = null;
        ElteroMessagingService.msgNotify = false;
    }

    @Test(timeout = 60000)
    public void opensAConversationWithItsEarlierMessagesLoadsMoreAndStartsNewChats() throws Exception {
        main = (MainActivity) Start.landing(me);
        contact(peer, "Peer", 0, 3);
        ChatModel.insertChatLog(main, peer, "Peer", null, null, null, 0L, 0, null);
        String chatID = ChatModel.getChatIDByContactNumber(main, peer);
        for (int i = 1; i <= 35; i++) ChatModel.insertChatMessage(main, peer, chatID, peer, peer + "-" + i, 1700000000L + i, 0, 1, 0, 0, null, null, "earlier " + i, null);
        main.sendBroadcast(new Intent("com.eltero.eltero.chat.refresh").putExtra("from", "test"));
        MainActivity.tabHost.setCurrentTabByTag("chat");
        row(list(main.getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).getView(), R.id.lv_chat_list, 1), 0).performClick();

        // the newest 30 under "load more"; it adds the older ones
        Activity chat = AppHost.start(started(MessageActivity.class.getName()));
        ListView messages = messages(chat, 31);
        assertEquals(s(R.string.load_more), ((android.widget.Button) row(messages, 0)).getText().toString());
        assertEquals("earlier 6", text(row(messages, 1), R.id.txt_left_message));
        row(messages, 0).performClick();
        assertEquals("earlier 1", text(row(messages(chat, 35), 0), R.id.txt_left_message));
        assertEquals(0, ChatModel.getMessageUnreadByContactNumber(main, peer));

        // a new contact gets a new chat; a group's header leads to its info
        String stranger = number();
        Activity fresh = chat(stranger, "single").get();
        assertNotNull(ChatModel.getChatIDByContactNumber(main, stranger));
        assertEquals("Unknown (" + CommonUtils.toDialableNumber(stranger) + ")", text(fresh.getWindow().getDecorView(), R.id.header_name));
        GroupDao.insertGroup(main, "g" + me, 1, "Team", null, 50, 5);
        Activity group = AppHost.start(new Intent(main, MessageActivity.class).putExtra("TAG", "group").putExtra("contactNumber", "g" + me).putExtra("groupSubject", "Team"));
        assertEquals("Team", text(group.getWindow().getDecorView(), R.id.header_name));
        group.findViewById(R.id.ll_info).performClick();
        assertEquals(ChatModel.getChatIDByContactNumber(main, "g" + me), started(GroupInfoActivity.class.getName()).getStringExtra("chatID"));
    }

    @Test(timeout = 120000)
    public void sendsTextStickerEmoticonAndEmojiAndAnEmptyBoxRecords() throws Exception {
        online();
        Activity chat = chat(peer, "single").get();
        EditText input = chat.findViewById(R.id.txt_message);
        input.setText("hello <peer>");
        chat.findViewById(R.id.btn_send).performClick();
        AppHost.runServices();
        IncomingMessageEvent text = atPeer();
        assertEquals("hello <peer>", text.body);
        ListView messages = messages(chat, 1);
        assertTrue(AppHost.waitUntil(() -> sentStatus(newest(peer)) == 0, 10000));
        assertEquals("hello <peer>", text(row(messages, 0), R.id.txt_right_message));

        // the panel: a sticker goes at once and shows as its picture; kaomoji and emoji go into the box
        chat.findViewById(R.id.btn_social).performClick();
        chat.findViewById(R.id.textViewSticker).performClick();
        GridView grid = chat.findViewById(R.id.cartoon_main);
        grid.performItemClick(null, 0, 0);
        AppHost.runServices();
        assertEquals(((MessageItem) grid.getItemAtPosition(0)).code, atPeer().body);
        Spanned sticker = (Spanned) ((android.widget.TextView) row(messages(chat, 2), 1).findViewById(R.id.txt_right_message)).getText();
        assertEquals(1, sticker.getSpans(0, sticker.length(), ImageSpan.class).length);
        chat.findViewById(R.id.textViewEmoticon).performClick();
        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.textViewEmoji).performClick();
        grid(chat.findViewById(R.id.emojicons)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        AppHost.runServices();
        assertEquals("p(^-^q)\ud83d\ude00", atPeer().body);

        // an empty box records a voice note instead; sliding the timer away cancels it
        assertEquals("", input.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        View timer = chat.findViewById(R.id.txt_record_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, input.getVisibility());
        long t = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 10, 0));
        assertEquals(View.VISIBLE, input.getVisibility());
        AppHost.run(1500);
        assertTrue(toPeer.stream().noneMatch(e -> e.body != null && e.body.length() > 0));
        messages(chat, 3);
    }

    /** The phone's contacts as a picked phone row reads: the columns asked for, of one contact. */
    public static class PickedContact extends ContactsJobsTest.Phonebook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Object> row = new ArrayList<>();
            for (String column : projection) row.add(ContactsContract.CommonDataKinds.Phone.NUMBER.equals(column) ? "+60 12-345 6789" : "Dan");
            cursor.addRow(row);
            return cursor;
        }
    }

    /** The peer's message links the uploaded file, which the phone keeps under that name; the row is sent and holds the link. */
    private String uploaded(String kind, String folder) throws Exception {
        String body = atPeer().body;
        Matcher link = Pattern.compile("\\(" + kind + ":(\\w+\\.\\w+)\\)").matcher(body);
        assertTrue(link.matches());
        assertTrue(hasFile(folder, link.group(1)));
        assertTrue(AppHost.waitUntil(() -> sentStatus(newest(peer)) == 0, 10000));
        try (Cursor c = main.getContentResolver().query(MessageUri.uri, new String[] {"message"}, "msgid = ?", new String[] {newest(peer)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(body, c.getString(0));
        }
        return link.group(1);
    }

    @Test(timeout = 120000)
    public void sendsAPhotoAVoiceNoteAndAContactCardWithTheirLinks() throws Exception {
        online();
        Activity chat = chat(peer, "single").get();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // the camera, then OK on the picture taken: stored, uploaded, kept under the media host's name and sent as its link
        chat.findViewById(R.id.header_attachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take_photo).performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(100, shoot.requestCode);
        Activity camera = AppHost.start(shoot.intent);
        camera.findViewById(R.id.take_camera).performClick();
        Activity picture = AppHost.start(started(DisplayWidget.class.getName()));
        picture.findViewById(R.id.ok).performClick();
        shadowOf(chat).receiveResult(shoot.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        AppHost.runServices();
        uploaded("photo", "/HyppMe/Media/HyppMe Photo/");

        // a voice note: the empty box's button records until pressed again
        chat.findViewById(R.id.btn_send).performClick();
        File[] recording = new File(ExternalStorage.externalDir, "HyppMe/Media/HyppMe Audio").listFiles((d, n) -> n.startsWith("AUD_"));
        Files.write(recording[0].toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '}); // the microphone's part
        assertTrue(AppHost.waitUntil(() -> ((android.widget.TextView) chat.findViewById(R.id.txt_record_timer)).getText().toString().endsWith("00:01"), 5000));
        chat.findViewById(R.id.btn_send).performClick();
        AppHost.runServices();
        uploaded("audio", "/HyppMe/Media/HyppMe Audio/");

        // a contact card: the picked phone row goes as text
        Robolectric.setupContentProvider(PickedContact.class, "picked.contacts");
        chat.findViewById(R.id.header_attachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked.contacts/data/7")));
        assertEquals("Dan: +60 12-345 6789", atPeer().body);
        messages(chat, 3);
    }

    /** The peer uploads a file as the app does; the name the media host stored it under. */
    private String peerUploads(JSONObject account, int type, byte[] bytes, String ext) throws Exception {
        File file = File.createTempFile("upload", ext);
        Files.write(file.toPath(), bytes);
        String reply = EntityUtils.toString(HttpHelper.uploadMedia(peer, account.getString("password"), type, file).getEntity());
        return reply.substring(reply.indexOf(':') + 1, reply.indexOf(')'));
    }

    @Test(timeout = 120000)
    public void receivesMessagesAndMediaNotifiedUnlessTheChatIsOpenAndViewsThem() throws Exception {
        online();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MessageActivity> open = chat(peer, "single");
        fromPeer("t1" + me, "hi (smile)");
        ListView messages = messages(open.get(), 1);
        assertEquals("hi (smile)", text(row(messages, 0), R.id.txt_left_message));
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.eltero.eltero.message".equals(i.getAction())));
        assertTrue(AppHost.waitUntil(() -> ChatModel.getMessageUnreadByContactNumber(main, peer) == 0, 5000));
        Notification quiet = shadowOf(notifications).getNotification(3); // the open chat's message alerts no one
        assertTrue(quiet == null || quiet.defaults == 0 && quiet.sound == null);

        // a photo and a voice note: downloaded on a tap (the phone's storage mounted), then shown and played
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject account = TestBackend.account(peer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String photo = peerUploads(account, 2, png.toByteArray(), ".png"), voice = peerUploads(account, 3, new byte[] {1, 2, 3, 4}, ".m4a");
        fromPeer("t2" + me, "(photo:" + photo + ")");
        fromPeer("t3" + me, "(audio:" + voice + ")");
        messages = messages(open.get(), 3);
        onScreen(messages, 1).findViewById(R.id.img_left_media).performClick();
        String thumbnail = photo.substring(0, photo.lastIndexOf('.')) + ".png";
        assertTrue(AppHost.waitUntil(() -> hasFile("/HyppMe/Media/HyppMe Photo/thumbnail/", thumbnail), 10000)); // drawn again
        onScreen(messages, 1).findViewById(R.id.img_left_media).performClick();
        Intent shown = started(DisplayWidget.class.getName());
        assertEquals(new File(ExternalStorage.externalDir, "HyppMe/Media/HyppMe Photo/" + photo).getAbsolutePath(), shown.getStringExtra("imagePath"));
        AppHost.start(shown);
        onScreen(messages, 2).findViewById(R.id.img_left_media).performClick();
        assertTrue(AppHost.waitUntil(() -> hasFile("/HyppMe/Media/HyppMe Audio/", voice), 10000));
        onScreen(messages, 2).findViewById(R.id.img_left_media).performClick();
        assertTrue(started(AudioWidget.class.getName()).getStringExtra("filePlay").endsWith("/HyppMe/Media/HyppMe Audio/" + voice));

        // away from the chat, the next message is notified
        open.pause();
        fromPeer("t4" + me, "still there?");
        assertTrue(AppHost.waitUntil(() -> ChatModel.getMessageUnreadByContactNumber(main, peer) == 1, 20000));
        assertTrue(AppHost.waitUntil(() -> shadowOf(notifications).getNotification(3) != null
            && "still there?".equals(shadowOf(notifications).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT)), 5000));
        // its tap opens the chat; back from there goes to the main screen
        Activity tapped = AppHost.start(shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent());
        assertEquals(peer, ((MessageActivity) tapped).getIntent().getStringExtra("contactNumber"));
        tapped.onBackPressed();
        assertEquals("3", started(MainActivity.class.getName()).getStringExtra("notify"));
    }

    @Test(timeout = 120000)
    public void messageLongPressRetriesForwardsSharesCopiesCallsBackDeletesAndReadsAreReceipted() throws Exception {
        online();
        ChatModel.insertChatLog(main, peer, "Peer", null, null, null, 0L, 0, null);
        String chatID = ChatModel.getChatIDByContactNumber(main, peer), failed = "f" + me;
        ChatModel.insertChatMessage(main, me, chatID, peer, failed, 1700000001L, 0, 0, 3, 0, null, me, "try me", null);
        ChatModel.insertChatMessage(main, peer, chatID, peer, "m" + me, 1700000002L, 0, 1, 0, 9, null, null, "Missed call", null);
        Activity chat = chat(peer, "single").get();
        ListView messages = messages(chat, 2);

        AlertDialog options = longPress(messages, 0);
        assertEquals(Arrays.asList(s(R.string.try_again), s(R.string.forward), s(R.string.share_via), s(R.string.copy_text), s(R.string.delete)), items(options));
        pick(options, R.string.try_again);
        assertEquals("try me", atPeer().body);
        assertTrue(AppHost.waitUntil(() -> sentStatus(failed) == 0, 10000));
        pick(longPress(messages, 0), R.string.forward);
        Intent forward = started(ContactActivity.class.getName());
        assertEquals(3, forward.getIntExtra("type", 0));
        assertEquals("try me", forward.getStringExtra(Intent.EXTRA_TEXT));
        pick(longPress(messages, 0), R.string.share_via);
        assertEquals("try me", ((Intent) started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        pick(longPress(messages, 0), R.string.copy_text);
        assertEquals("try me", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // the missed call: call back, or delete
        options = longPress(messages, 1);
        assertEquals(Arrays.asList(s(R.string.call), s(R.string.delete)), items(options));
        pick(options, R.string.call);
        assertEquals(s(R.string.switching_internet), ShadowToast.getTextOfLatestToast()); // the call to the peer goes out
        pick(longPress(messages, 1), R.string.delete);
        confirm();
        assertEquals("try me", text(row(messages(chat, 1), 0), R.id.txt_right_message));
        assertFalse(ChatModel.isMessageExistByMsgID(main, "m" + me));

        // a message read on the open chat is receipted as displayed
        toPeer.clear();
        fromPeer("r" + me, "read me");
        assertTrue(AppHost.waitUntil(() -> toPeer.stream().anyMatch(e -> e.extra != null && e.extra.contains("displayed") && e.extra.contains("r" + me)), 20000));
    }

    @Test(timeout = 60000)
    public void chatMenuAddsContactsTogglesAvatarsMutesSetsWallpaperClearsAndDeletes() throws Exception {
        main = (MainActivity) Start.landing(me);
        ChatModel.insertChatLog(main, peer, null, null, null, null, 0L, 0, null);
        String chatID = ChatModel.getChatIDByContactNumber(main, peer);
        ChatModel.insertChatMessage(main, peer, chatID, peer, "m" + me, 1700000002L, 0, 1, 0, 0, null, null, "hello", null);
        Activity chat = chat(peer, "single").get();
        messages(chat, 1);
        assertEquals(Arrays.asList(s(R.string.add_to_contact), s(R.string.add_to_existing_contact), s(R.string.clear_conversation), s(R.string.delete_chat),
            s(R.string.show_avatar), s(R.string.mute), s(R.string.wallpaper), s(R.string.restart), s(R.string.exit)), items(menu(chat)));

        pick(menu(chat), R.string.add_to_contact);
        Intent add = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(CommonUtils.toDialableNumber(peer), add.getStringExtra("phone"));
        pick(menu(chat), R.string.show_avatar);
        assertTrue(PreferenceStore.isShowAvatar(main));
        assertTrue(items(menu(chat)).contains(s(R.string.hide_avatar)));
        pick(menu(chat), R.string.mute);
        confirm();
        assertTrue(PreferenceStore.isMuteByContactNumber(main, peer));
        pick(menu(chat), R.string.unmute);
        confirm();
        assertFalse(PreferenceStore.isMuteByContactNumber(main, peer));

        // a wallpaper picked from the gallery, then removed
        File picture = File.createTempFile("wall", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(menu(chat), R.string.wallpaper);
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.change_wallpaper);
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Uri.fromFile(picture).toString(), PreferenceStore.getWallpaper(main));
        pick(menu(chat), R.string.wallpaper);
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.remove_wallpaper);
        assertNull(PreferenceStore.getWallpaper(main));

        pick(menu(chat), R.string.clear_conversation);
        confirm();
        assertEquals(0, messages(chat, 0).getCount());
        assertEquals(chatID, ChatModel.getChatIDByContactNumber(main, peer));
        pick(menu(chat), R.string.delete_chat);
        confirm();
        assertTrue(chat.isFinishing());
        assertNull(ChatModel.getChatIDByContactNumber(main, peer));

        // a group's menu, to its admin: its info and adding members
        String group = "g" + me;
        GroupDao.insertGroup(main, group, 1, "Team", null, 50, 5);
        GroupDao.insertGroupMember(main, me, "Me", GroupDao.getGroupChatFKByGroupID(main, group), "admin");
        ChatModel.insertChatLog(main, group, "Team", null, null, null, 0L, 0, GroupDao.getGroupChatFKByGroupID(main, group));
        Activity team = chat(group, "group").get();
        pick(menu(team), R.string.group_info);
        assertEquals(ChatModel.getChatIDByContactNumber(main, group), started(GroupInfoActivity.class.getName()).getStringExtra("chatID"));
        pick(menu(team), R.string.add_new_member);
        Intent members = started(ContactActivity.class.getName());
        assertEquals(4, members.getIntExtra("type", 0));
        assertEquals(group, members.getStringExtra("groupID"));
    }

    /** The chat list's options for the one chat it shows, with the number (the account's login done: its SMS setting known). */
    private AlertDialog chatListOptions(String number, String name) throws Exception {
        landed();
        ChatModel.insertChatLog(main, number, name, null, "hi", null, CommonUtils.nowSeconds(), 0, null);
        main.sendBroadcast(new Intent("com.eltero.eltero.chat.refresh").putExtra("from", "test"));
        MainActivity.tabHost.setCurrentTabByTag("chat");
        row(list(main.getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).getView(), R.id.lv_chat_list, 1), 0).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test(timeout = 60000)
    public void serverSmsIsSentAndChargedAndARefusalIsShown() throws Exception {
        String to = number();
        pick(chatListOptions(to, "Bob"), R.string.sms);
        Activity sms = AppHost.start(started(SMSActivity.class.getName()));
        assertEquals(s(R.string.sms_price), ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.contactMsg)).setText("see you at 8");
        sms.findViewById(R.id.btnSendSMS).performClick();
        assertTrue(AppHost.waitUntil(() -> ("Message sent to +" + to).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("+" + me + ": see you at 8", TestBackend.server().lastSmsTo(to));
        assertTrue(sms.isFinishing());
        assertTrue(AppHost.waitUntil(() -> newest(to) != null, 5000));
        assertEquals(1, sentStatus(newest(to))); // stored as sent, not queued to go again
        JSONObject login = new JSONObject().put("login", me).put("password", AppSettings.getInstance().password);
        assertEquals("4.90", HttpHelper.sendObject(ApiEndpoints.checkBalanceUrl, login).getString("balance"));

        // too little credit: the server refuses, the screen stays with the reason
        TestBackend.server().setBalance(me, "0.05");
        sms = AppHost.start(new Intent(main, SMSActivity.class).putExtra("contactName", "Bob").putExtra("contactNumber", to));
        ((EditText) sms.findViewById(R.id.contactMsg)).setText("again");
        sms.findViewById(R.id.btnSendSMS).performClick();
        assertTrue(AppHost.waitUntil(() -> "Insufficient balance: RM 0.05".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(sms.isFinishing());
    }

    @Test(timeout = 60000)
    public void aContactNotOnTheAppIsInvitedBySms() throws Exception {
        String friend = number();
        contact(friend, "Nia", 1, 0);
        AlertDialog options = chatListOptions(friend, "Nia");
        pick(options, R.string.invite);
        Intent invite = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, invite.getAction());
        assertEquals("smsto:%2B" + friend, invite.getDataString());
        assertEquals(s(R.string.send_sms_message), invite.getStringExtra("sms_body"));
    }

    @Test(timeout = 120000)
    public void bootPushNetworkChangesPingAndPresenceDriveTheSession() throws Exception {
        landed();
        List<Boolean> availability = new ArrayList<>();
        List<String> presence = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().endsWith("availability")) availability.add(intent.getBooleanExtra("availability", false));
                else presence.add(intent.getStringExtra("contactNumber") + " " + intent.getBooleanExtra("contactAvailability", false));
            }
        }, new IntentFilter("com.eltero.eltero.profile.availability") {{ addAction("com.eltero.eltero.contact.presence"); }});

        // the phone starts: the service logs in
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AppHost.waitUntil(this::connected, 20000));
        assertTrue(AppHost.waitUntil(() -> availability.contains(true), 5000));

        // an app user found by the sync: asked for presence, which comes and goes; the peer's app asks back
        peerOnline();
        contact(peer, "Peer", 0, 0);
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 1).putExtra("contactNumber", peer));
        assertTrue(AppHost.waitUntil(() -> presence.contains(peer + " true"), 20000));
        other.sendSubscribe(me + "@" + DOMAIN);
        assertTrue(AppHost.waitUntil(() -> ContactModel.isContactSubscribeByContactNumber(main, peer), 20000));
        other.disconnect();
        assertTrue(AppHost.waitUntil(() -> presence.contains(peer + " false"), 20000));
        peerOnline();

        // the network goes: offline; a message written meanwhile waits, and a push brings the session and it back
        availability.clear();
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
        assertTrue(AppHost.waitUntil(() -> !connected() && availability.contains(false), 5000));
        ChatModel.insertChatLog(main, peer, "Peer", null, null, null, 0L, 0, null);
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 10).putExtra("buddy", peer + "@" + DOMAIN)
            .putExtra("recipient", peer).putExtra("message", "sent later").putExtra("msgtype", 0).putExtra("sendType", 0));
        assertTrue(AppHost.waitUntil(() -> sentStatus(newest(peer)) == 3, 5000));
        main.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName()).putExtra("message", "wake up"));
        assertEquals("sent later", atPeer().body);
        assertTrue(connected());
        assertTrue(AppHost.waitUntil(() -> sentStatus(newest(peer)) == 0, 5000));

        // lost and back: the service retries by itself
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
        assertTrue(AppHost.waitUntil(() -> !connected(), 5000));
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", false));
        assertTrue(AppHost.waitUntil(this::connected, 20000));
        // and a new push token logs in again too
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
        assertTrue(AppHost.waitUntil(() -> !connected(), 5000));
        main.startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(main.getPackageName()));
        assertTrue(AppHost.waitUntil(this::connected, 20000));

        // the ping: answered by the server, and the screens told the session is up
        availability.clear();
        long before = (Long) field("lastPingTime");
        Thread.sleep(5);
        java.lang.reflect.Constructor<?> ping = Class.forName("com.eltero.eltero.service.PingTimerTask").getDeclaredConstructor(ElteroMessagingService.class);
        ping.setAccessible(true);
        ((Runnable) ping.newInstance(service)).run();
        assertTrue(AppHost.waitUntil(() -> availability.contains(true) && (Long) field("lastPingTime") > before, 10000));
    }

    @Test
    public void messageXmlBuildsStanzasThatParseBack() {
        MessageDetails md = new MessageDetails();
        md.to = "601@messenger.example";
        md.id = "m1";
        md.type = "chat";
        md.body = "a < b & \"c\" (smile)";
        MessageDetails back = MessageXml.parseMessage(MessageXml.buildXml(md, 0));
        assertEquals(Arrays.asList("601", "messenger.example", "m1", "chat", 1, md.body, true, true, true, true),
            Arrays.asList(back.toName, back.domain, back.id, back.type, back.messageKind, back.body, back.offline, back.delivered, back.displayed, back.composing));
        back = MessageXml.parseMessage(MessageXml.buildXml(md, 6)); // read receipt
        assertEquals(Arrays.asList("m1", "", true, false), Arrays.asList(back.id, back.body, back.displayed, back.delivered));
        md.subject = "Team";
        md.command = "role";
        md.member = "602";
        md.memberType = "moderator";
        md.avatarFile = "g.png";
        back = MessageXml.parseMessage(MessageXml.buildXml(md, 8)); // group notice
        assertEquals(Arrays.asList("groupchat", "Team", "role", "602", "moderator", "g.png"),
            Arrays.asList(back.type, back.subject, back.command, back.member, back.memberType, back.avatarFile));

        // as the server delivers them: a message kept offline, an invite
        back = MessageXml.parseMessage("<message xmlns='jabber:client' from='602@messenger.example/android' to='601@messenger.example' type='chat' id='m2'>"
            + "<body>late</body><delay xmlns='urn:xmpp:delay' stamp='2024-01-02T03:04:05Z'/></message>");
        assertEquals(Arrays.asList("602", "late", 1704164645L), Arrays.asList(back.fromName, back.body, back.delayEpoch));
        back = MessageXml.parseMessage("<message from='g1@chat.messenger.example' to='601@messenger.example'><x xmlns='http://jabber.org/protocol/muc#user'>"
            + "<invite from='602@messenger.example'><reason>Team</reason></invite></x></message>");
        assertEquals(Arrays.asList("602@messenger.example", "Team"), Arrays.asList(back.inviteFrom, back.inviteReason));
    }

    @Test
    public void emojiParserLaysImagesOverItsTokensOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Spanned text = EmojiParser.addEmojis(context, "hi (smile)(heart) (nope) (sticker:mat_3.png)", 0);
        List<String> tokens = new ArrayList<>();
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) tokens.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        tokens.sort(null);
        assertEquals(Arrays.asList("(heart)", "(smile)", "(sticker:mat_3.png)"), tokens);
        assertEquals("hi (smile)(heart) (nope) (sticker:mat_3.png)", text.toString());
        float dp = context.getResources().getDisplayMetrics().density;
        ImageSpan big = EmojiParser.addEmojis(context, "(sticker:mat_3.png)", 1).getSpans(0, 19, ImageSpan.class)[0];
        assertEquals(Math.round(80 * dp), big.getDrawable().getBounds().width());
        assertEquals(Math.round(22 * dp), text.getSpans(3, 10, ImageSpan.class)[0].getDrawable().getBounds().width());
        assertNull(EmojiParser.addEmojis(context, "", 0));
    }

    @Test
    public void pendingMessagesGoAgainTextAndGroupsToTheMessagingServiceMediaToTheUploadButNotToTheUnsubscribed() {
        Application app = RuntimeEnvironment.getApplication();
        contact("60110000001", "Ann", 0, 3);
        contact("60110000002", "Ben", 0, 1);
        GroupDao.insertGroup(app, "grp1", 1, "Team", null, 50, 5);
        ChatModel.insertChatMessage(app, me, "1", "60110000001", "p1", 1, 0, 0, 3, 0, null, me, "hello", null);
        ChatModel.insertChatMessage(app, me, "1", "60110000001", "p2", 2, 0, 0, 4, 2, null, me, null, "pic.jpg");
        ChatModel.insertChatMessage(app, me, "2", "60110000002", "p3", 3, 0, 0, 3, 0, null, me, "wait", null);
        ChatModel.insertChatMessage(app, me, "3", "grp1", "p4", 4, 0, 0, 3, 0, "groupchat", me, "all", null);
        ChatModel.insertChatMessage(app, me, "1", "60110000001", "p5", 5, 0, 0, 0, 0, null, me, "sent", null);
        ChatModel.pushPendingMessages(app);

        List<String> again = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            again.add(i.getIntExtra("MODE", 0) + " " + i.getStringExtra("msgID") + " " + i.getStringExtra("buddy") + " " + i.getIntExtra("sendType", -1)
                + " " + (i.getIntExtra("MODE", 0) == 2 ? i.getStringExtra("filename") + " " + i.getIntExtra("media_type", 0) : i.getStringExtra("message")));
        assertEquals(Arrays.asList("10 p1 60110000001@messenger.example 0 hello", "2 p2 60110000001@messenger.example 0 pic.jpg 2",
            "10 p4 grp1@chat.messenger.example 2 all"), again);
        assertEquals(2, sentStatus("p3"));
    }
}
