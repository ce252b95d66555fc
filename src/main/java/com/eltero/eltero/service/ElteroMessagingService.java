package com.eltero.eltero.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import java.util.List;
import java.util.Timer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.util.DebugLog;

/**
 * Started service that keeps the account's session: it logs in (ReloginTask), follows the network
 * (NetworkChangeReceiver), and picks a job from the int MODE extra, as ElteroMediaService does.
 * Jobs run on their own threads.
 */
public class ElteroMessagingService extends Service
{
    static String logTag = "ElteroMessagingService";

    /**
     * True while a chat screen (or the settings tab) is in front: incoming messages then alert in
     * the app instead of the notification bar.
     */
    public static boolean msgNotify = false;
    /** The chat open on screen; its messages are not notified. */
    public static String currentChatId;

    boolean jabberConnected = false;
    /** Time of the last answer from the server, in milliseconds (PingTimerTask). */
    long lastPingTime = System.currentTimeMillis();
    /** Set by NetworkChangeReceiver while the device has no connectivity. */
    boolean pending = false;
    /** Runs the reconnect attempts after the network comes back (NetworkRetryTask). */
    Timer connectTimer = new Timer();
    BroadcastReceiver mediaUploadReceiver;
    ContentObserver contactObserver = new ContactsObserver(this);
    private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
    private Thread reloginThread;

    /**
     * The transformer MessageXml writes stanzas with: no XML declaration, no indentation.
     */
    public static Transformer createTransformer() throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        return transformer;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        AppSettings.getInstance().loadProfile(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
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
        }
        catch (Exception e)
        {
            String message = "onDestroy Exception: " + e.getMessage();
            DebugLog.logError();
        }
        goOffline();
        super.onDestroy();
    }

    /**
     * Logs in on its own thread. A login that is still running is not started twice.
     */
    final synchronized void runInBackground(String from)
    {
        if (reloginThread != null && reloginThread.isAlive())
        {
            return;
        }
        reloginThread = new Thread(new ReloginTask(this, from));
        reloginThread.start();
    }

    /**
     * Drops the session and logs in again.
     */
    final void reconnect()
    {
        goOffline();
        lastPingTime = System.currentTimeMillis();
        runInBackground("reconnect");
    }

    /**
     * Marks the session and every buddy offline and tells the screens.
     */
    final void goOffline()
    {
        jabberConnected = false;
        AppSettings.getInstance().online = false;
        ContactModel.offlineAllBuddies(this);
        Intent intent = new Intent("com.eltero.eltero.profile.availability");
        intent.putExtra("availability", false);
        sendBroadcast(intent);
    }

    /**
     * Resends what waits for the connection: the pending messages and the groups whose creation
     * is pending. numbers are the app contacts whose subscription is not settled yet.
     */
    final void sendPendingMessages(List numbers)
    {
        String message = "sendPendingMessages: " + numbers.size() + "#" + jabberConnected;
        DebugLog.logDebug();
        if (jabberConnected)
        {
            ChatModel.pushPendingMessages(this);
            GroupDao.resendPendingGroups(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * An intent with no extras does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Bundle data = intent == null ? null : intent.getExtras();

        if (data != null)
        {
            int mode = intent.getIntExtra("MODE", 0);
            String message = "MessagingService onStartCommand: " + mode;
            DebugLog.logDebug();

            switch (mode)
            {
                case 16://nickname or status edited: stored here
                    AppSettings profile = AppSettings.getInstance();
                    ProfileModel.updateProfileNickname(this, profile.nickname);
                    ProfileModel.updateProfileStatus(this, profile.status);
                    break;

                case 20://SMS through the server
                    MessageRecord record = new MessageRecord();
                    // SendMessageTask reads chatSender as the recipient number and recipient as
                    // the text.
                    record.chatSender = intent.getStringExtra("contactNumber");
                    record.recipient = intent.getStringExtra("message");
                    new Thread(new SendMessageTask(this, record)).start();
                    break;

                case 24://log in or reconnect
                    runInBackground(intent.getStringExtra("from"));
                    break;

                case 27://resend pending
                    new Thread(new PendingMessagesTask(this)).start();
                    break;

                case 33://badges
                    new Thread(new BadgeUpdateTask(this)).start();
                    break;

                default:
                    break;
            }
        }

        return START_STICKY;
    }
}
