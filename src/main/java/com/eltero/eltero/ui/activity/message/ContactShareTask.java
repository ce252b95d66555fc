/*
 * Shares a contact, named by the given intent's data URI, as a text message in the current chat.
 * It reads the contact's number and display name, then hands the messaging service an intent with
 * MODE 10, the activity's buddy, recipient and chat id, the user's own phone number and a
 * timestamp in seconds.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.CommonUtils;

final class ContactShareTask implements Runnable
{
   final MessageActivity activity;
   private final Intent intent;

   ContactShareTask(MessageActivity activity, Intent intent)
   {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void run()
   {
      Uri contactUri = this.intent.getData();
      String[] projection = new String[2];
      projection[0] = "data1";
      projection[1] = "display_name";
      Cursor cursor = this.activity.getContentResolver().query(contactUri, projection, null, null, null);
      // Only the first row is read; with an empty result moveToFirst returns false and the
      // getString calls throw.
      cursor.moveToFirst();
      String number = cursor.getString(0);
      String displayName = cursor.getString(1);
      AppSettings appSettings = AppSettings.getInstance();

      Intent sendIntent = new Intent(this.activity, ElteroMessagingService.class);
      sendIntent.putExtra("MODE", 10);
      sendIntent.putExtra("buddy", this.activity.buddy);
      sendIntent.putExtra("recipient", this.activity.recipient);
      sendIntent.putExtra("contactNumber", appSettings.phoneNumber);
      // A display name Home with number 5550100 is sent as "Home: 5550100".
      sendIntent.putExtra("message", displayName + ": " + number);
      sendIntent.putExtra("sentdatetime", CommonUtils.nowSeconds());
      sendIntent.putExtra("msgtype", 0);
      sendIntent.putExtra("chatID", this.activity.chatId);
      // A chatType of group, in any letter case, selects sendType 2, and every other value selects
      // 0.
      if (this.activity.chatType.equalsIgnoreCase("group"))
         sendIntent.putExtra("sendType", 2);
      else
         sendIntent.putExtra("sendType", 0);
      this.activity.startService(sendIntent);
   }
}
