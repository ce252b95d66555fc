/*
 * Keeps one XMPP session alive for the signed-in account and turns start intents into work. Each
 * onStartCommand reads MODE and either queues a task on the single jobs executor, starts a bare
 * thread, or starts a login. A login runs on reloginThread and ends in connect, which sets
 * jabberConnected, registers the receivers and flushes pending work; goOffline undoes the
 * connected state and tells the screens. request and answer pair an outgoing iq with its reply
 * through the replies map, with the requesting thread waiting on that map until XmppEvents
 * delivers the answer.
 */
package com.eltero.eltero.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.copy.LabelDataHolder;
import app.copy.XmppAgent;

import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.FileUtils;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.ui.chat.ChatItem;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

/**
 * Started service that is the app's messaging engine: it keeps the account's XMPP session (xmpp,
 * the bundled app.copy client) and picks a job from the int MODE extra, as ElteroMediaService does.
 * Jobs that talk to the server run one after another on the jobs thread; an intent with no extras
 * does nothing.
 *
 * Session: runInBackground (MODE 24, NetworkRetryTask, the ping timer) runs ReloginTask, which logs
 * the account in over HTTP and then calls connect(): XMPP user = own number, the account's
 * password, host from the eltero.server setting (the code's XMPP host otherwise), JIDs
 * number@USER_DOMAIN, group rooms groupID@GROUP_DOMAIN (nick = own number). Once connected,
 * jabberConnected and AppSettings.online are true, the rooms of the active groups are joined and
 * the pending roster entries, messages and group exits are sent. ReloginTask then broadcasts
 * profile.availability {availability}; goOffline (network lost, server gone) broadcasts false.
 * From the first session on, the ping timer (PingTimerTask) pings the server and logs in again
 * after 100 s of silence. A refused login, the component's licence check included, leaves the
 * service offline until the next attempt (MODE 24, the network coming back, the ping timer).
 *
 * MODEs (extras: what it does; broadcasts):
 *  1, 2 {contactNumber}: puts the app user in the roster and asks for their presence (XmppSendEventTask 2).
 *  4 {contactNumber}: drops the contact from the roster (XmppSendEventTask 5); contact.subscribe.
 *  10, 14, 16: see ChatTask (send a message; ask for last-online; publish the status text).
 *  15: sends the own avatar to the roster (XmppSendEventTask 6); profile.info.
 *  19 {buddy, msgID}: read receipt for an incoming message.
 *  20 {contactNumber, message}: SMS through the server (SendMessageTask).
 *  24 {from}: logs in (runInBackground).
 *  27: resends the pending roster entries, messages and group exits (PendingMessagesTask).
 *  33: badges (BadgeUpdateTask); option.badges.
 *  34: after a contact sync: roster and own profile to the roster; profile.addbuddy {contactNumber}.
 *  36 to 43: groups, see GroupTask.
 * Incoming stanzas: see XmppEvents.
 */
public class ElteroMessagingService extends Service
{
    static String logTag = "ElteroMessagingService";
    /** Domain of the users' JIDs (number@USER_DOMAIN) and the XMPP login. */
    public static final String USER_DOMAIN = "messenger.example";
    /** Domain of the group rooms (groupID@GROUP_DOMAIN). */
    public static final String GROUP_DOMAIN = "chat.messenger.example";

    /**
     * True while a chat screen (or the settings tab) is in front: incoming messages then alert in
     * the app instead of the notification bar.
     */
    public static boolean msgNotify = false;
    /** The chat open on screen (its contact number or group id); its messages are not notified. */
    public static String currentChatId;

    /** The XMPP client; one per service, configured again at each login. */
    XmppAgent xmpp = new XmppAgent();
    /**
     * Written by connect and goOffline, and read from the jobs thread and the timers without a
     * lock; volatile makes each write visible to them at once.
     */
    volatile boolean jabberConnected = false;
    /** Time of the last stanza from the server, in milliseconds (PingTimerTask). */
    long lastPingTime = System.currentTimeMillis();
    /** Set by NetworkChangeReceiver while the device has no connectivity. */
    boolean pending = false;
    /** Runs the reconnect attempts after the network comes back (NetworkRetryTask). */
    Timer connectTimer = new Timer();
    /** Pings the server and reconnects a silent session (PingTimerTask); started at the first login. */
    Timer pingTimer;
    /** Sends the stanza of an uploaded media file (MediaUploadTask's service.mediaUpload). */
    BroadcastReceiver mediaUploadReceiver = new MediaUploadReceiver(this);
    ContentObserver contactObserver = new ContactsObserver(this);
    /** The jobs that talk to the server, in the order they were asked for. */
    final ExecutorService jobs = Executors.newSingleThreadExecutor();
    private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
    /** Answers to the iq requests waiting in request(), by id; null until the answer comes. */
    private final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Counter behind newId, guarded by the service's monitor because newId is synchronized.
     */
    private int lastId;
    /**
     * Kept so runInBackground can tell whether a login is still alive; read and replaced only
     * under the service's monitor.
     */
    Thread reloginThread;

    /**
     * The transformer MessageXml writes stanzas with: no XML declaration, no indentation.
     */
    public static Transformer createTransformer() throws Exception
    {
        // A new transformer on every call, because one Transformer must not be used by several
        // threads at once.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        return transformer;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Loads the profile before any login, so the first runInBackground below finds the number
        // and password in AppSettings.
        AppSettings.getInstance().loadProfile(this);
        // Registered on every start, even without a profile, because onDestroy always unregisters
        // it.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Without a stored profile, no observer is registered and no login starts.
        if (ProfileModel.isProfileExist(this))
        {
            try
            {
                getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
            }
            catch (Exception e)
            {
                String message = "onCreate registerContentObserver Exception: " + e.getMessage();
                DebugLog.logError();
            }
            runInBackground("onCreate");
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            unregisterReceiver(networkReceiver);
            getApplicationContext().getContentResolver().unregisterContentObserver(contactObserver);
            connectTimer.cancel();
            if (pingTimer != null)
            {
                pingTimer.cancel();
            }
            // shutdownNow interrupts the running job and drops the queued ones, which never run.
            jobs.shutdownNow();
        }
        catch (Exception e)
        {
            String message = "onDestroy Exception: " + e.getMessage();
            DebugLog.logError();
        }
        try
        {
            unregisterReceiver(mediaUploadReceiver);
        }
        catch (Exception e)
        {
            // registered only once a session has been up
        }
        // Called last, so the screens hear availability false even when the cleanup above failed.
        goOffline();
        super.onDestroy();
    }

    /**
     * Logs in on its own thread. A login that is still running is not started twice.
     */
    final synchronized void runInBackground(String from)
    {
        // Checking and assigning under the service's monitor means two simultaneous callers still
        // start only one login; a finished thread is simply replaced.
        if (reloginThread != null && reloginThread.isAlive())
        {
            return;
        }
        reloginThread = new Thread(new ReloginTask(this, from));
        reloginThread.start();
    }

    /**
     * Opens the XMPP session after the account login (ReloginTask's thread). Does nothing while
     * connected. Any refusal leaves the service offline until the next login (MODE 24, the network
     * coming back, or the ping timer of an earlier session).
     */
    final void connect()
    {
        AppSettings settings = AppSettings.getInstance();
        // Keeps a second login from replacing a live session; reconnect clears the flag through
        // goOffline before asking for a new login.
        if (jabberConnected)
        {
            return;
        }
        try
        {
            // A fresh listener for each login, while the XmppAgent instance itself is reused
            // across sessions.
            xmpp.setListener(new XmppEvents(this));
            // Only the host part of the routed https URL is kept; the scheme and any path or port
            // are dropped.
            xmpp.setHost(URI.create(ApiEndpoints.route("https://" + FileUtils.serverHost)).getHost());
            xmpp.setDomain(USER_DOMAIN);
            xmpp.setAgentName("android");
            // A throw here leaves jabberConnected false, so the next attempt can try again.
            xmpp.login(settings.phoneNumber, settings.password);
            if (settings.status != null && settings.status.length() > 0)
            {
                xmpp.setConfig(settings.status);
            }
        }
        catch (Exception e)
        {
            String message = "connect Exception: " + e.getMessage();
            DebugLog.logError();
            // ReloginTask then tells the screens (profile.availability false)
            settings.online = false;
            return;
        }
        // Starting the silence clock now keeps the login gap from counting as silence for
        // PingTimerTask.
        lastPingTime = System.currentTimeMillis();
        jabberConnected = true;
        settings.online = true;
        // Created once for the service's life; later logins reuse the running timer instead of
        // adding another.
        if (pingTimer == null)
        {
            pingTimer = new Timer();
            // First ping 30 s after this login, then every 30 s.
            pingTimer.schedule(new PingTimerTask(this), 30000L, 30000L);
        }

        try
        {
            // Unregistering before registering keeps a single registration across logins; the
            // first time, the unregister throws and is ignored.
            unregisterReceiver(mediaUploadReceiver);
        }
        catch (Exception e)
        {
            // not registered yet
        }
        registerReceiver(mediaUploadReceiver, new IntentFilter("com.eltero.eltero.service.mediaUpload"));
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // The same reset for the contacts observer, which onCreate may already have registered.
        resolver.unregisterContentObserver(contactObserver);
        resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);

        // Rooms are joined again on each new session for chats that are group chats (groupChatFk
        // set) with status 1.
        for (Object item : ChatModel.getAllChatLog(this))
        {
            ChatItem chat = (ChatItem) item;
            if (chat.groupChatFk != null && chat.status == 1)
            {
                GroupTask.join(this, chat.contactNumber);
            }
        }
        // Runs inline on the login thread rather than through jobs, so pending items go out before
        // connect returns.
        new PendingMessagesTask(this).run();
        if (!settings.profileInfoSent)
        {
            new XmppSendEventTask(this, 6, null, null).run();
        }
    }

    /**
     * Drops the session and logs in again.
     */
    final void reconnect()
    {
        goOffline();
        // Resetting the clock before the new login keeps a silent-session check from firing again
        // while this login runs.
        lastPingTime = System.currentTimeMillis();
        runInBackground("reconnect");
    }

    /**
     * Drops the connection, marks the session and every buddy offline and tells the screens.
     */
    final void goOffline()
    {
        // Cleared first, so jobs that check the flag stop sending before the disconnect.
        jabberConnected = false;
        try
        {
            if (xmpp.isConnected())
            {
                xmpp.disconnect();
            }
        }
        catch (Exception e)
        {
            String message = "goOffline Exception: " + e.getMessage();
            DebugLog.logError();
        }
        AppSettings.getInstance().online = false;
        ContactModel.offlineAllBuddies(this);
        Intent intent = new Intent("com.eltero.eltero.profile.availability");
        intent.putExtra("availability", false);
        sendBroadcast(intent);
    }

    /**
     * Resends what waits for the connection. numbers are the app contacts whose subscription is
     * not settled yet: those missing from the roster are added and asked for their presence. Then
     * the pending messages (MODE 10 again) and the groups whose exit is pending (MODE 43).
     */
    final void sendPendingMessages(List numbers)
    {
        String message = "sendPendingMessages: " + numbers.size() + "#" + jabberConnected;
        DebugLog.logDebug();
        if (jabberConnected)
        {
            // Roster entries are full JIDs, so each number is looked up with "@" and USER_DOMAIN
            // appended.
            List roster = new ArrayList();
            for (Object entry : xmpp.getSettings())
            {
                roster.add(((LabelDataHolder) entry).getLabel());
            }
            for (Object number : numbers)
            {
                if (!roster.contains(number + "@" + USER_DOMAIN))
                {
                    // run() is called directly, so the adds happen one by one on the caller's
                    // thread.
                    new XmppSendEventTask(this, 2, null, (String) number).run();
                }
            }
            ChatModel.pushPendingMessages(this);
            GroupDao.resendPendingGroups(this);
        }
    }

    /** A new stanza id, unique in this process. */
    final synchronized String newId()
    {
        // Current milliseconds, then the incremented counter, then idSuffix: time 1000, counter 7
        // and suffix 555 give 10007555. The counter keeps ids made in the same millisecond apart.
        return String.valueOf(System.currentTimeMillis()) + (++lastId) + AppSettings.getInstance().idSuffix;
    }

    /**
     * Sends an iq (type get or set, payload inside) to the JID and waits up to 20 s for the answer.
     * Returns the answer's root element when it is a result, else null (error, timeout, offline).
     */
    final Element request(String to, String type, String payload)
    {
        // The q prefix plus newId gives an id that no other pending request shares.
        String id = "q" + newId();
        try
        {
            synchronized (replies)
            {
                // Reserved before sending, so an answer that arrives before the wait starts still
                // finds its key and is stored.
                replies.put(id, null);
            }
            // type, to and payload are inserted without escaping, so callers must pass text that
            // is already valid XML.
            xmpp.sendXmlRaw("<iq type='" + type + "' to='" + to + "' id='" + id + "'>" + payload + "</iq>");
            long end = System.currentTimeMillis() + 20000L;
            String reply;
            synchronized (replies)
            {
                // Loops because wait can return early; the deadline and the reply are checked
                // again each time.
                while ((reply = replies.get(id)) == null && System.currentTimeMillis() < end)
                {
                    // Math.max keeps the timeout at 1 ms or more, because wait(0) would wait
                    // without limit.
                    replies.wait(Math.max(1L, end - System.currentTimeMillis()));
                }
                // Removed in every case, so a late answer finds no key and answer returns false.
                replies.remove(id);
            }
            Document document = reply == null ? null : MessageXml.parseDocument(reply);
            // Only type result counts; an error reply is treated like a timeout.
            if (document != null && "result".equals(document.getDocumentElement().getAttribute("type")))
            {
                return document.getDocumentElement();
            }
        }
        catch (Exception e)
        {
            String message = "request Exception: " + e.getMessage();
            DebugLog.logError();
        }
        return null;
    }

    /**
     * Hands an incoming iq to the request() waiting for it (XmppEvents.onAuth). True when one was.
     */
    final boolean answer(String id, String xml)
    {
        synchronized (replies)
        {
            // A null id, or one that no request is waiting for, tells XmppEvents the iq is not a
            // reply to request.
            if (id == null || !replies.containsKey(id))
            {
                return false;
            }
            replies.put(id, xml);
            // notifyAll wakes every waiting request; each one checks only its own id, and the rest
            // wait again.
            replies.notifyAll();
            return true;
        }
    }

    /** Broadcasts com.eltero.eltero.<action> with one string extra. */
    final void broadcast(String action, String key, String value)
    {
        Intent intent = new Intent("com.eltero.eltero." + action);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, as the system passes when restarting a sticky service, or one without
        // extras skips the switch.
        Bundle data = intent == null ? null : intent.getExtras();

        if (data != null)
        {
            // An intent with extras but no MODE falls to 0, which the default case ignores.
            int mode = intent.getIntExtra("MODE", 0);
            String message = "MessagingService onStartCommand: " + mode;
            DebugLog.logDebug();
            String number = intent.getStringExtra("contactNumber");

            switch (mode)
            {
                case 1://an app user found by the contact sync
                case 2://add buddy, or ask again
                    jobs.execute(new XmppSendEventTask(this, 2, null, number));
                    break;

                case 4://contact deleted locally
                    jobs.execute(new XmppSendEventTask(this, 5, null, number));
                    break;

                case 10://send a message
                case 14://last online of a contact
                case 16://nickname or status edited
                    jobs.execute(new ChatTask(this, mode, intent));
                    break;

                case 15://own avatar changed
                    jobs.execute(new XmppSendEventTask(this, 6, null, null));
                    break;

                case 19://read receipt
                    MessageRecord receipt = new MessageRecord();
                    receipt.attachmentPath = intent.getStringExtra("buddy");
                    receipt.description = intent.getStringExtra("msgID");
                    receipt.status = 6;
                    jobs.execute(new XmppSendEventTask(this, 0, receipt, null));
                    break;

                case 20://SMS through the server
                    MessageRecord record = new MessageRecord();
                    // SendMessageTask reads chatSender as the recipient number and recipient as
                    // the text.
                    record.chatSender = number;
                    record.recipient = intent.getStringExtra("message");
                    // Runs on its own thread, not the jobs queue, so it does not wait behind XMPP
                    // work and may run alongside it.
                    new Thread(new SendMessageTask(this, record)).start();
                    break;

                case 24://log in or reconnect
                    runInBackground(intent.getStringExtra("from"));
                    break;

                case 27://resend pending
                    jobs.execute(new PendingMessagesTask(this));
                    break;

                case 33://badges
                    // Also on its own thread, outside the order of the jobs queue.
                    new Thread(new BadgeUpdateTask(this)).start();
                    break;

                case 34://after a contact sync
                    // Queued in this order, so the pending resend finishes before the avatar is
                    // sent; the broadcast goes out at once, before either job runs.
                    jobs.execute(new PendingMessagesTask(this));
                    jobs.execute(new XmppSendEventTask(this, 6, null, null));
                    broadcast("profile.addbuddy", "contactNumber", AppSettings.getInstance().phoneNumber);
                    break;

                case 36://create a group
                case 37://refresh a group's members
                case 38://rename a group
                case 39://group avatar changed
                case 40://leave a group
                case 42://add members or set their role
                case 43://remove members
                    jobs.execute(new GroupTask(this, mode, intent));
                    break;

                default:
                    break;
            }
        }

        // START_STICKY asks the system to restart the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }
}
