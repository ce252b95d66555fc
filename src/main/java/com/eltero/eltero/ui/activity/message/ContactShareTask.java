package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.CommonUtils;

/**
 * Turns a picked contact (the intent's data URI) into a text message "display_name: data1" sent
 * through the messaging service.
 */
final class ContactShareTask implements Runnable
{
   final MessageActivity activity;
   private final Intent intent;

   ContactShareTask(MessageActivity paramSingleChatActivity, Intent paramIntent)
   {
      this.activity = paramSingleChatActivity;
      this.intent = paramIntent;
   }

   @Override
   public final void run()
   {
      Uri localUri = this.intent.getData();
      String[] arrayOfString = new String[2];
      arrayOfString[0] = "data1";
      arrayOfString[1] = "display_name";
      // Columns are read back by index 0 and 1, so this array's order must match the getString
      // calls.
      Cursor localCursor = this.activity.getContentResolver().query(localUri, arrayOfString, null, null, null);
      // Only the first row is used.
      localCursor.moveToFirst();
      String str1 = localCursor.getString(0);
      String str2 = localCursor.getString(1);
      AppSettings localSettings = AppSettings.getInstance();

      Intent localIntent = new Intent(this.activity, ElteroMessagingService.class);
      // Chat identity and sender come from the activity and AppSettings. The message is built from
      // the contact row.
      localIntent.putExtra("MODE", 10);
      localIntent.putExtra("buddy", this.activity.buddy);
      localIntent.putExtra("recipient", this.activity.recipient);
      localIntent.putExtra("contactNumber", localSettings.phoneNumber);
      localIntent.putExtra("message", str2 + ": " + str1);
      localIntent.putExtra("sentdatetime", CommonUtils.nowSeconds());
      // msgtype 0 is the type MessageOptionsListener treats as plain text.
      localIntent.putExtra("msgtype", 0);
      localIntent.putExtra("chatID", this.activity.chatId);
      // A chat type of "group" in any case sends with sendType 2. Every other value sends with 0.
      if (this.activity.chatType.equalsIgnoreCase("group"))
         localIntent.putExtra("sendType", 2);
      else
         localIntent.putExtra("sendType", 0);
      this.activity.startService(localIntent);
   }
}
