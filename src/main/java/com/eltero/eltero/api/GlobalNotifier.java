/*
 * Builds and posts the app's system notifications from the contact, chat and call stores: a
 * one-off update or duplicate notice, an ongoing-call entry, an unread-message summary and a
 * missed-call summary. Each kind uses its own notification id (5, 2, 3 and 1), so reposting
 * replaces the earlier one; for messages and missed calls, an empty unread list cancels it
 * instead. Message notifications take two steps: updateMessageNotification recomputes shared
 * static fields from the unread messages, then showMessageNotification copies those fields into a
 * builder, so the update must run before every post.
 */
package com.eltero.eltero.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.app.Notification;

import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;
import com.eltero.eltero.R;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SplashActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.activity.message.MessageItem;
import com.eltero.eltero.ui.call.CallLogEntry;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class GlobalNotifier {
    
    private static String logTag;
    /**
     * Set when the update notice (n == 2) is posted. This private flag is never cleared in this
     * class, so the update notice appears at most once per process, while duplicate notices can
     * repeat.
     */
    private static boolean updateNotified;
    /**
     * Unread message count from the last updateMessageNotification run; showMessageNotification
     * posts only when it is above zero.
     */
    private static int count;
    /**
     * Distinct sender numbers among unread messages, in first-seen order. A size of one selects
     * the single-chat layout and tap target; more selects the multi-chat summary.
     */
    private static List contacts;
    /**
     * Distinct numbers among unread calls, rebuilt on every missed-call update; its size chooses
     * between the named single-caller text and the multi-contact count.
     */
    private static List missedCallContacts;
    /**
     * True once a message notification has made its alert; while it stays true, later posts are
     * built without defaults or an explicit sound. It is not cleared in this class.
     */
    static boolean alerted;
    /**
     * Holds the pending StopTimerTask; each full message post cancels it and schedules a fresh
     * one.
     */
    static Timer restartTimer;
    /**
     * These fields, down to summaryText, carry the computed message notification from
     * updateMessageNotification to showMessageNotification.
     */
    private static String lastMessage;
    private static String inboxLines;
    private static String tickerText;
    private static CharSequence contentTitle;
    private static String contentText;
    private static int smallIconRes;
    private static Bitmap largeIcon;
    private static PendingIntent contentIntent;
    private static String bigText;
    private static String summaryText;
    
    static {
        GlobalNotifier.logTag = "GlobalNotification";
        GlobalNotifier.updateNotified = false;
        GlobalNotifier.count = 0;
        GlobalNotifier.contacts = new ArrayList();
        GlobalNotifier.missedCallContacts = new ArrayList();
        GlobalNotifier.alerted = false;
        GlobalNotifier.restartTimer = new Timer();
    }
    
    public static void refreshChatNotification(Context context){
        try {
            // ContextTask runs on a new thread, so the caller returns immediately; only a failure
            // to create or start the thread is caught and logged here.
            new Thread(new ContextTask(context)).start();
        } catch (Exception ex) {
            final String tag = GlobalNotifier.logTag;
            final String message = "refreshChatNotification Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }
    
    /**
     * n == 2 posts an app-update notice that opens the store page for the app id; any other value
     * posts a duplicate-found notice that opens SplashActivity. Both use id 5, auto-cancel on tap,
     * and are skipped entirely once the update notice has been shown.
     */
    public static void showUpdateNotification(final Context context, final int n) {
         try {
         if (!GlobalNotifier.updateNotified) {
             Intent intent;
        	 if (n == 2) {
                 GlobalNotifier.updateNotified = true;
                 final String appId = context.getResources().getString(R.string.app_id);
                 try {
                     intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appId));
                 }
                 catch (Exception ex) {
                     final String tag = GlobalNotifier.logTag;
                     final String message = "notificationLogin Exception: " + ex.getMessage();
                     DebugLog.logError();
                     intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appId));
                 }
             }
             else {
                 intent = new Intent(context, SplashActivity.class);
                 intent.setFlags(335544320);
             }
             // Request code 1 also serves the message notification's pending intent; the two
             // intents target different components.
             final PendingIntent activity = PendingIntent.getActivity(context, 1, intent, 1073741824);
             String ticker;
             String contentTitle;
             String contentText;
             String bigText;
             String summaryText;
             if (n == 2) {
                 ticker = context.getResources().getString(R.string.update_available);
                 contentTitle = context.getResources().getString(R.string.update_available_title);
                 contentText = context.getResources().getString(R.string.update_simple_msg);
                 bigText = context.getResources().getString(R.string.update_available_msg);
                 summaryText = context.getResources().getString(R.string.update_availble_click);
             }
             else {
                 ticker = context.getResources().getString(R.string.duplicate_found);
                 contentTitle = context.getResources().getString(R.string.duplicate_found_title);
                 contentText = context.getResources().getString(R.string.duplicate_found_simple_msg);
                 bigText = context.getResources().getString(R.string.duplicate_found_msg);
                 summaryText = context.getResources().getString(R.string.duplicate_found_click);
             }
             ((NotificationManager)context.getSystemService("notification")).notify(5, new Notification.Builder(context).setTicker(ticker).setSmallIcon(R.drawable.ic_stat).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(activity).setAutoCancel(true).setDefaults(-1).setStyle(new Notification.BigTextStyle().bigText(bigText).setSummaryText(summaryText)).build());
         }
         }
         catch(Exception e) {
        	 final String tag = GlobalNotifier.logTag;
        	 final String message = "notificationLogin Exception: " + e.getMessage();
        	 DebugLog.logError();
         }
    }
    
    /**
     * Posts or replaces the ongoing-call notification (id 2), which the user cannot swipe away and
     * which stays after a tap. Tapping it opens the SIP service's call screen for the given
     * session.
     */
    public static void showOngoingCallNotification(final Context context, String number, final SipCallSession sipCallSession) {
         try {
        	 String contactDisplayName = ContactModel.getContactDisplayName(context, number);
         
        	 // For a number with no contact, the display reads "Unknown (+4412)" for number
        	 // "4412". The "+"-prefixed form is then also used for the avatar lookup below.
        	 if (contactDisplayName == null) {
        		 number = "+" + number;
        		 contactDisplayName = "Unknown (" + number + ")";
        	 }
        
        	 final String ticker = "Call in progress with " + contactDisplayName;

        	 final BitmapDrawable appIconDrawable;
        	 final BitmapDrawable bitmapDrawable;
        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		 appIconDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about, null);
        		 bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact, null);
        	 }
        	 else {
        		 appIconDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about);
        		 bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact);
        	 }
        	 // The default avatar's height sets the size of the rounded large icon, so custom and
        	 // default icons match.
        	 final int height = bitmapDrawable.getBitmap().getHeight();
        	 appIconDrawable.getBitmap();

        	 Bitmap bitmap = ImageUtils.getRoundedBitmap(ImageUtils.getProfileThumbnail(context, ContactModel.getContactAvatarByContactNumber(context, number)), height);
        	 // With no stored thumbnail for the number, the rounded default avatar is used
        	 // instead.
        	 if (bitmap == null) {
        		 bitmap = ImageUtils.getRoundedBitmap(bitmapDrawable.getBitmap(), height);
        	 }

        	 final PendingIntent activity = PendingIntent.getActivity(context, 2, SipService.buildCallUiIntent(context, sipCallSession), 0);
        	 final Notification.Builder builder = new Notification.Builder(context).setTicker(ticker).setSmallIcon(R.drawable.ic_stat).setLargeIcon(bitmap).setContentTitle("Call in progress").setContentIntent(activity).setContentText(contactDisplayName).setAutoCancel(false).setOngoing(true).setWhen(System.currentTimeMillis());
        	 ((NotificationManager)context.getSystemService("notification")).notify(2, builder.build());
         }
         catch (Exception ex) {
        	 final String tag = GlobalNotifier.logTag;
        	 final String message = "showOngoingCallNotification Exception: " + ex.getMessage();
        	 DebugLog.logError();
         }
    }
    
    /**
     * Recomputes the message-notification fields without posting. Each loop pass overwrites the
     * icon, tap target and titles, so those end up describing the last unread message. The
     * inboxLines and bigText strings grow by prepending, so the newest line comes first. When no
     * unread message exists, it cancels notification 3.
     */
    public static void updateMessageNotification(final Context context) {
    	 // Reset first, so counts and text never carry over from the previous run.
    	 GlobalNotifier.count = 0;
    	 GlobalNotifier.contacts = new ArrayList();
    	 GlobalNotifier.lastMessage = new String();
    	 GlobalNotifier.bigText = new String();
    	 GlobalNotifier.inboxLines = new String();
    	 GlobalNotifier.tickerText = new String();
    	 final ArrayList unreadMessages = ChatModel.getUnreadMessages(context);
    	 GlobalNotifier.count = unreadMessages.size();
    
    	 if (GlobalNotifier.count > 0) {
    		 for (int i = 0; i < GlobalNotifier.count; ++i) {
    			 String contactNumber = ((MessageItem) unreadMessages.get(i)).contactNumber;
    			 if (!GlobalNotifier.contacts.contains(contactNumber)) {
    				 GlobalNotifier.contacts.add(contactNumber);
    			 }
    			 String messageText = ((MessageItem) unreadMessages.get(i)).message;
    			 // Non-text types show a localized label (audio, voicemail, photo, video, sticker,
    			 // location) instead of the stored body; any other type keeps the raw message
    			 // text.
    			 switch (((MessageItem) unreadMessages.get(i)).msgType) {
	                 case 3: {
	                     messageText = context.getResources().getString(R.string.audio);
	                     break;
	                 }
	                 case 6: {
	                     messageText = context.getResources().getString(R.string.voicemail);
	                     break;
	                 }
	                 case 2: {
	                     messageText = context.getResources().getString(R.string.photo);
	                     break;
	                 }
	                 case 4: {
	                     messageText = context.getResources().getString(R.string.video);
	                     break;
	                 }
	                 case 1: {
	                     messageText = context.getResources().getString(R.string.sticker);
	                     break;
	                 }
	                 case 7: {
	                     messageText = context.getResources().getString(R.string.location);
	                     break;
	                 }
    			 }
    			 GlobalNotifier.smallIconRes = R.drawable.ic_stat;
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     GlobalNotifier.largeIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about, null)).getBitmap();
                 } else {
                     GlobalNotifier.largeIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about)).getBitmap();
                 }
                 
                 Intent intent;
                 // With one distinct sender, a tap opens that chat in MessageActivity, with the
                 // chat id and a group or single tag. With several senders, a tap opens
                 // MainActivity with notify "0".
                 if (GlobalNotifier.contacts.size() == 1) { // single chat message from an individual
                     intent = new Intent(context, MessageActivity.class);
                     intent.putExtra("from", "notify");
                     intent.putExtra("contactNumber", contactNumber);
                     if(GroupDao.isGroupExist(context, contactNumber)) { // group chat
                         intent.putExtra("TAG", "group");
                     } else {
                         intent.putExtra("TAG", "single");
                     }
                     intent.putExtra("chatID", ChatModel.getChatIDByContactNumber(context, contactNumber));
                 } else {
                     intent = new Intent(context, MainActivity.class);
                     intent.putExtra("notify", "0");
                 }
                 
                 // Open the target in a fresh task, clearing any existing one.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 
                 BitmapDrawable bitmapDrawable;
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact, null);
                 } else {
                     bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact);
                 }
                 final int height = bitmapDrawable.getBitmap().getHeight();
                 String displayName;
                 // Looked up for every message, but used only in group chats, where it is turned
                 // into a display name; a null sender drops the "sender:" prefix.
                 String senderIdByMsgID = ChatModel.getGroupSenderByMsgID(context, ((MessageItem) unreadMessages.get(i)).msgId);
                 boolean booelan = GroupDao.isGroupExist(context, contactNumber);
                 if(booelan) { // group chat name
                	 displayName = GroupDao.getGroupSubject(context, contactNumber);
                	 intent.putExtra("TAG", "group");
                     if(GlobalNotifier.contacts.size() == 1) { // group icon
                         GlobalNotifier.largeIcon = ImageUtils.getRoundedBitmap(ImageUtils.getProfileThumbnail(context, GroupDao.getGroupAvatar(context, contactNumber)), height);
                         if(GlobalNotifier.largeIcon == null) { // default group icon
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact_group, null);
                            } else {
                                bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact_group);
                            }
                            GlobalNotifier.largeIcon = ImageUtils.getRoundedBitmap(bitmapDrawable.getBitmap(), height);
                         }
                     }
                     senderIdByMsgID = ContactModel.getContactDisplayName(context, senderIdByMsgID);
                 } else {  // single chat name
                	 // Admin numbers show the part after the first '/', e.g. "admin/Support" shows
                	 // "Support"; without a '/', indexOf gives -1 and the whole string is kept.
                	 // The shortened value also replaces contactNumber for the avatar and group
                	 // lookups that follow.
                	 if(contactNumber.startsWith("admin")) {
                		 displayName = contactNumber.substring(contactNumber.indexOf("/") + 1, contactNumber.length());
                		 contactNumber = displayName;
                     } else {
                    	 displayName = ContactModel.getContactDisplayName(context, contactNumber);
                     }
                	 intent.putExtra("TAG", "single");
                     if(GlobalNotifier.contacts.size() == 1) { // individual icon
                         GlobalNotifier.largeIcon = ImageUtils.getRoundedBitmap(ImageUtils.getProfileThumbnail(context, ContactModel.getContactAvatarByContactNumber(context, contactNumber)), height);
                         if(GlobalNotifier.largeIcon == null) { // default individual icon
                             GlobalNotifier.largeIcon = ImageUtils.getRoundedBitmap(bitmapDrawable.getBitmap(), height);
                         }
                     }
                 }
                 
                 // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                 // code, so the extras from this pass are the ones delivered.
                 GlobalNotifier.contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                 // With no contact name or group subject, the raw number is shown.
                 if (displayName == null) {
                	 displayName = contactNumber;
                 }
                 GlobalNotifier.lastMessage = messageText;
                 GlobalNotifier.tickerText = context.getResources().getString(R.string.message_single) + displayName;
                 // Trace: the first message from A, "hi", takes the else branch and sets
                 // inboxLines to "A: hi" and bigText to "hi". A second message, "yo", prepends to
                 // give "A: yo\nA: hi" and "yo\nhi". When a message from B arrives, contacts grows
                 // to 2, so bigText becomes the full inboxLines, starting with "B: ...".
                 if (GlobalNotifier.bigText != null && !GlobalNotifier.bigText.isEmpty()) {
                     if (GroupDao.isGroupExist(context, contactNumber)) {
                         if (senderIdByMsgID == null) {
                             GlobalNotifier.inboxLines = displayName + ": " + GlobalNotifier.lastMessage + "\n" + GlobalNotifier.inboxLines;
                         }
                         else {
                             GlobalNotifier.inboxLines = senderIdByMsgID + " @ " + displayName + ": " + GlobalNotifier.lastMessage + "\n" + GlobalNotifier.inboxLines;
                         }
                     }else {
                         GlobalNotifier.inboxLines = displayName + ": " + GlobalNotifier.lastMessage + "\n" + GlobalNotifier.inboxLines;
                     }
                     
                     if (GlobalNotifier.contacts.size() <= 1) {
                    	 if (GroupDao.isGroupExist(context, contactNumber)) {
                             String s2;
                             if (senderIdByMsgID == null) {
                                 s2 = GlobalNotifier.lastMessage;
                             }
                             else {
                                 s2 = senderIdByMsgID + ": " + GlobalNotifier.lastMessage;
                             }
                             GlobalNotifier.bigText = s2 + "\n" + GlobalNotifier.bigText;
                         }else {
                             GlobalNotifier.bigText = GlobalNotifier.lastMessage + "\n" + GlobalNotifier.bigText;
                         }
                     }
                     else {
                    	 GlobalNotifier.bigText = GlobalNotifier.inboxLines;
                     }
                 }
                 else {
                	 // First message of the run: both strings start from this single line instead
                	 // of being prepended to.
                	 if (GroupDao.isGroupExist(context, contactNumber)) {
                		 if (senderIdByMsgID == null) {
                             GlobalNotifier.inboxLines = displayName + ": " + GlobalNotifier.lastMessage;
                         }
                         else {
                             GlobalNotifier.inboxLines = senderIdByMsgID + " @ " + displayName + ": " + GlobalNotifier.lastMessage;
                         }
                	 }
                	 else {
                         GlobalNotifier.inboxLines = displayName + ": " + GlobalNotifier.lastMessage;
                     }
                     String s3;
                     if (GroupDao.isGroupExist(context, contactNumber) && senderIdByMsgID != null) {
                         s3 = senderIdByMsgID + ": " + GlobalNotifier.lastMessage;
                     }
                     else {
                         s3 = GlobalNotifier.lastMessage;
                     }
                     GlobalNotifier.bigText = s3;
                 }
                 
                 // Example: 3 unread messages from 2 senders give count, then
                 // message_multiple_msg_1, then 2, then message_multiple_msg_2, with the fixed app
                 // title in place of a contact name.
                 if (GlobalNotifier.contacts.size() <= 1) {
                	 GlobalNotifier.summaryText = GlobalNotifier.count + context.getResources().getString(R.string.message_single_msg);
                     GlobalNotifier.contentTitle = displayName;
                 }
                 else {
                     GlobalNotifier.summaryText = GlobalNotifier.count + context.getResources().getString(R.string.message_multiple_msg_1) + GlobalNotifier.contacts.size() + context.getResources().getString(R.string.message_multiple_msg_2);
                     GlobalNotifier.contentTitle = "HyppMe";
                 }
                 // A single unread message shows its own text (with the sender for groups);
                 // otherwise the collapsed line repeats the summary.
                 if (GlobalNotifier.count == 1) {
                	 if (GroupDao.isGroupExist(context, contactNumber)) {
                         if (senderIdByMsgID == null) {
                        	 GlobalNotifier.contentText = GlobalNotifier.lastMessage;
                         }else {
                        	 GlobalNotifier.contentText = senderIdByMsgID + ": " + GlobalNotifier.lastMessage;
                         }
                     }
                     else {
                    	 GlobalNotifier.contentText = GlobalNotifier.lastMessage;
                     }
                 }
                 else {
                	 GlobalNotifier.contentText = GlobalNotifier.summaryText;
                 }
    		 }
    		 // Returning here skips the cancel below, which runs only when no unread message
    		 // exists.
    		 return;
    	 }
    	 ((NotificationManager)context.getSystemService("notification")).cancel(3);
     }
     
     /**
      * Types 0 and 2 post the full summary under id 3; type 2 makes the first alert silent. Type 3
      * replaces it with a minimal entry that only plays the default sound. Other types post
      * nothing, though the update still runs and may cancel the notification.
      */
     public static void showMessageNotification(final Context context, final int type) {
         try {
        	 updateMessageNotification(context);
        	 if (GlobalNotifier.count > 0) {
                 switch (type) {
                     case 0:
                     case 2:
                     {
                         final NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
                         final Notification.Builder builder = new Notification.Builder(context).setTicker(GlobalNotifier.tickerText).setSmallIcon(GlobalNotifier.smallIconRes).setLargeIcon(GlobalNotifier.largeIcon).setContentTitle(GlobalNotifier.contentTitle).setContentText(GlobalNotifier.contentText).setContentIntent(GlobalNotifier.contentIntent);
                         builder.setAutoCancel(false).setStyle(new Notification.BigTextStyle().bigText(GlobalNotifier.bigText).setSummaryText(GlobalNotifier.summaryText));
                         // Only the first post while alerted is false gets an alert; later updates
                         // change the text without sound or vibration.
                         if (!GlobalNotifier.alerted) {
                             GlobalNotifier.alerted = true;
                             if (type != 2) {
                                 builder.setDefaults(-1);
                             }
                             else {
                                 builder.setSound((Uri)null);
                             }
                         }
                         try {
                             // Cancelling the old Timer drops its pending task, so rapid repeated
                             // posts keep pushing the single StopTimerTask one second past the
                             // latest post.
                             GlobalNotifier.restartTimer.cancel();
                             (GlobalNotifier.restartTimer = new Timer()).schedule(new StopTimerTask(), 1000L);
                         }
                         catch (Exception ex) {
                             final String tag = GlobalNotifier.logTag;
                             final String message = "restartNotifyTimer Exception: " + ex.getMessage();
                             DebugLog.logError();
                         }
                         notificationManager.notify(3, builder.build());
                         break;
                     }
                     case 3:{
                    	 final Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_stat).setAutoCancel(false).setSound(RingtoneManager.getDefaultUri(2));
                         ((NotificationManager)context.getSystemService("notification")).notify(3, builder.build());
                         break;
                     }
                 }
             }
         }
         catch (Exception ex) {
        	 final String tag = GlobalNotifier.logTag;
        	 DebugLog.logException(ex);
         }
     }
	  
	  /**
	   * Same as showMissedCallNotification with n = 0, which uses the notification defaults.
	   */
	  public static void showMissedCalls(final Context context) {
	      showMissedCallNotification(context, 0);
	  }
	
	  /**
	   * Summarises unread calls in notification 1 and cancels it when there are none. n == 2 posts
	   * without sound; any other value applies the defaults.
	   */
	  public static void showMissedCallNotification(final Context context, final int n) {
	    try {
	        
	        String number = null;
	        GlobalNotifier.missedCallContacts = new ArrayList();
	        final ArrayList unreadCalls = CallModel.getUnreadCalls(context);
	        final int size = unreadCalls.size();
	        if (size > 0) {
	        	for (int i = 0; i < size; ++i) {
	        		// After the loop, number holds the last unread call's number; with one
	        		// distinct caller, that is the caller shown below.
	        		number = ((CallLogEntry)unreadCalls.get(i)).number;
	        		if (!GlobalNotifier.missedCallContacts.contains(number)) {
	        			GlobalNotifier.missedCallContacts.add(number);
	        		}
	        	}

	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        		((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about, null)).getBitmap();
	        	}
	        	else {
	        		((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_hyppme_about)).getBitmap();
	        	}
	        	final BitmapDrawable bitmapDrawable;

	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        		bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact, null);
	        	}
	        	else {
	        		bitmapDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.avatar_contact);
	        	}

	        	final int height = bitmapDrawable.getBitmap().getHeight();
	        	String ticker;
	        	String message;
	        	Bitmap icon;
             if (GlobalNotifier.missedCallContacts.size() <= 1) {
                 String contactDisplayName = ContactModel.getContactDisplayName(context, number);
                 if (contactDisplayName == null) {
                     number = "+" + number;
                     contactDisplayName = "Unknown (" + number + ")";
                 }

                 ticker = "Missed call from " + contactDisplayName;
                 // Three unread calls from one number give "3 missed call from <name>", because
                 // size counts every call, repeats included.
                 message = size + " missed call from " + contactDisplayName;
                 icon = ImageUtils.getRoundedBitmap(ImageUtils.getProfileThumbnail(context, ContactModel.getContactAvatarByContactNumber(context, number)), height);
                 
                 if (icon == null) {
                     icon = ImageUtils.getRoundedBitmap(bitmapDrawable.getBitmap(), height);
                 }
              }else {
        		  // Three calls from two numbers give "3 missed call from 2 contacts."; the
        		  // default avatar is used, since no single contact applies.
        		  message = size + " missed call from " + GlobalNotifier.missedCallContacts.size() + " contacts.";
        		  icon = ImageUtils.getRoundedBitmap(bitmapDrawable.getBitmap(), height);
        		  ticker = message;
        	  }

              final Intent intent = new Intent(context, MainActivity.class);
              intent.putExtra("notify", "1");
              // A tap brings MainActivity forward with notify "1", reusing the existing instance
              // on top instead of stacking a new one.
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	  final PendingIntent activity = PendingIntent.getActivity(context, 2, intent, 0);
              final Notification.Builder builder = new Notification.Builder(context).setTicker(ticker).setSmallIcon(R.drawable.ic_stat).setLargeIcon(icon).setContentTitle("Missed call").setContentIntent(activity).setContentText(message).setAutoCancel(false);
        	  if (n == 2) {
        		  builder.setSound((Uri)null);
        	  }
        	  else {
        		  builder.setDefaults(-1);
        	  }
        	  ((NotificationManager)context.getSystemService("notification")).notify(1, builder.build());
              // Returning skips the cancel below, which runs only when no unread call exists.
              return;
	        }
	        ((NotificationManager)context.getSystemService("notification")).cancel(1);
	        }
	        catch (Exception ex) {
	        	final String tag = GlobalNotifier.logTag;
	        	final String message = "showMissCallNotification Exception: " + ex.getMessage();
	        	DebugLog.logError();
	        }
  }
}
