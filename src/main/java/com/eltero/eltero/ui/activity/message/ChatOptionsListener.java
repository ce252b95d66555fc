/*
 * Acts on the label chosen in a chat's options menu. The clicked position is turned back into its
 * label through the adapter the menu was built from, and that label is compared, ignoring case,
 * with each localized option string in turn. Depending on the match it opens another screen, shows
 * a confirm, mute or wallpaper dialog whose button listeners receive this object, rewrites the
 * avatar preference and reloads the chat, or ends the process. Confirm and mute dialogs are kept
 * in activity.mediaDialog, which each new dialog overwrites.
 */
package com.eltero.eltero.ui.activity.message;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SplashActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.group.GroupInfoActivity;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.PreferenceStore;

final class ChatOptionsListener implements DialogInterface.OnClickListener
{
   /**
    * Package-visible so the button listeners created below, which are handed this object, can
    * reach the activity through it.
    */
   final MessageActivity activity;
   /**
    * The same adapter the menu was built from, so the which index given to onClick maps straight
    * to the chosen label.
    */
   private final ArrayAdapter optionsAdapter;

   ChatOptionsListener(MessageActivity activity, ArrayAdapter optionsAdapter)
   {
      this.activity = activity;
      this.optionsAdapter = optionsAdapter;
   }

   public final void onClick(DialogInterface dialog, int which)
   {
      // Branches are tried top to bottom and the first equal label wins; a label that equals none
      // of the strings does nothing.
      String option = (String) this.optionsAdapter.getItem(which);
      if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_new_member)))
      {
         Intent addMemberIntent = new Intent(this.activity, ContactActivity.class);
         // The recipient goes in as groupID together with type 4 for ContactActivity to read.
         addMemberIntent.putExtra("groupID", this.activity.recipient);
         addMemberIntent.putExtra("type", 4);
         this.activity.startActivity(addMemberIntent);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.group_info)))
      {
         Intent groupInfoIntent = new Intent(this.activity, GroupInfoActivity.class);
         // Group info is keyed by the chat id, while adding a member passes the recipient.
         groupInfoIntent.putExtra("chatID", this.activity.chatId);
         this.activity.startActivity(groupInfoIntent);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_to_contact))
            || option.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_to_existing_contact)))
      {
         // As in the chat list: a new contact form, or a pick of one to add to, with the number
         // filled in. The messaging service's contacts observer syncs the saved contact.
         boolean add = option.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_to_contact));
         Intent contactIntent = new Intent(add ? Intent.ACTION_INSERT : Intent.ACTION_INSERT_OR_EDIT);
         contactIntent.setType(add ? "vnd.android.cursor.dir/contact" : "vnd.android.cursor.item/contact");
         contactIntent.putExtra("phone", CommonUtils.toDialableNumber(this.activity.recipient));
         this.activity.startActivity(contactIntent);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.clear_conversation)))
      {
         // Each confirmation builds a fresh Dialog and stores it in activity.mediaDialog before
         // wiring the buttons, so the yes and no listeners act on the dialog now showing.
         this.activity.mediaDialog = new Dialog(this.activity);
         this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // dialog_confirm is reused: its title view is hidden and the message is msg_1 + chatTitle
         // + msg_2, so a chat titled Team reads clear_conversation_msg_1, then Team, then
         // clear_conversation_msg_2.
         this.activity.mediaDialog.setContentView(R.layout.dialog_confirm);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText(this.activity.getResources().getString(R.string.clear_conversation_msg_1) + this.activity.chatTitle + this.activity.getResources().getString(R.string.clear_conversation_msg_2));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new DismissDialogListener(this));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new ClearConversationListener(this));
         // Nothing is cleared yet; that is left to the ClearConversationListener on the yes
         // button.
         this.activity.mediaDialog.show();
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.delete_chat)))
      {
         // Same confirm layout as clearing, built from the delete_chat message pieces, with
         // DeleteChatListener on the yes button.
         this.activity.mediaDialog = new Dialog(this.activity);
         this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.activity.mediaDialog.setContentView(R.layout.dialog_confirm);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText(this.activity.getResources().getString(R.string.delete_chat_msg_1) + this.activity.chatTitle + this.activity.getResources().getString(R.string.delete_chat_msg_2));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelDialogListener(this));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new DeleteChatListener(this));
         this.activity.mediaDialog.show();
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.wallpaper)))
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         ArrayAdapter<String> wallpaperAdapter = new ArrayAdapter<String>(this.activity, R.layout.dialog_list);
         wallpaperAdapter.add(this.activity.getResources().getString(R.string.change_wallpaper));
         wallpaperAdapter.add(this.activity.getResources().getString(R.string.remove_wallpaper));
         // The wallpaper choice is a second list dialog; its adapter is handed to
         // WallpaperChoiceListener together with this object, the same pattern this menu uses.
         builder.setAdapter(wallpaperAdapter, new WallpaperChoiceListener(this, wallpaperAdapter));
         builder.show();
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.hide_avatar)))
      {
         // Hide and show differ only in the flag written to PreferenceStore; both then null
         // messageAdapter and run a new LoadChatsTask, so the reload happens after the preference
         // has changed.
         PreferenceStore.editShowAvatar(this.activity, false);
         this.activity.messageAdapter = null;
         new LoadChatsTask(this.activity).execute(new Void[0]);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.show_avatar)))
      {
         PreferenceStore.editShowAvatar(this.activity, true);
         this.activity.messageAdapter = null;
         new LoadChatsTask(this.activity).execute(new Void[0]);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.mute)))
      {
         // Mute shows dialog_mute with its message built from mute_msg_1, the chat title and
         // mute_msg_2; unlike the confirm layout, no title view is hidden.
         this.activity.mediaDialog = new Dialog(this.activity);
         this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // Mute uses the checkbox layout. ToggleCheckboxListener and ApplyDurationListener both go
         // through activity.checkBox, which this replaces.
         this.activity.mediaDialog.setContentView(R.layout.dialog_mute);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText(this.activity.getResources().getString(R.string.mute_msg_1) + this.activity.chatTitle + this.activity.getResources().getString(R.string.mute_msg_2));
         this.activity.checkBox = ((CheckBox) this.activity.mediaDialog.findViewById(R.id.checkbox_dialog));
         this.activity.checkBox.setOnClickListener(new ToggleCheckboxListener(this));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new CloseDialogListener(this));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new ApplyDurationListener(this));
         this.activity.mediaDialog.show();
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.unmute)))
      {
         // Unmute uses the plain confirm layout, with ApplyFlagListener on yes and
         // DismissPanelListener on no.
         this.activity.mediaDialog = new Dialog(this.activity);
         this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.activity.mediaDialog.setContentView(R.layout.dialog_confirm);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
         ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText(this.activity.getResources().getString(R.string.unmute_msg_1) + this.activity.chatTitle + this.activity.getResources().getString(R.string.unmute_msg_2));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new DismissPanelListener(this));
         ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new ApplyFlagListener(this));
         this.activity.mediaDialog.show();
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.restart)))
      {
         // Restart schedules SplashActivity through AlarmManager about 100 ms ahead, then ends the
         // process with System.exit(0); the alarm outlives the process, so the app comes back at
         // the splash screen.
         Intent restartIntent = new Intent(this.activity, SplashActivity.class);
         // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code and
         // target before making this one.
         PendingIntent restartPendingIntent = PendingIntent.getActivity(this.activity, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         AlarmManager alarmManager = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
         // RTC counts in wall-clock time, matching the currentTimeMillis base, and does not wake a
         // sleeping device.
         alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, restartPendingIntent);
         System.exit(0);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.exit)))
      {
         // Exit finishes the main activity if it can, then ends the process; any exception from
         // the static reference, a null one included, is ignored so the exit still runs.
         try
         {
            MainActivity.activity.finish();
         }
         catch (Exception e)
         {
         }
         System.exit(0);
      }
   }
}
