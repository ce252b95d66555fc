/*
 * Carries out the action picked from a message's long-press menu. The constructor captures the
 * message's id, type, text, file name and item label with the menu adapter, and onClick maps the
 * clicked position back to its label and compares it, ignoring case, with each localized option.
 * Matches send MODE 27 to the messaging service, forward or share the text or media file, copy
 * text, place a call, or open a delete confirmation whose button listeners receive this object.
 * The click is logged at the end, even when no label matched.
 */
package com.eltero.eltero.ui.activity.message;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.FileUtils;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.io.File;

final class MessageOptionsListener implements DialogInterface.OnClickListener
{
   
   /**
    * Package-visible because the delete dialog's listeners hold this object and reach the activity
    * through owner.activity.
    */
   final MessageActivity activity;
   private final String messageId;
   /**
    * Message type code: 0 and 1 carry text, while 2, 3, 4 and 6 have a file under
    * FileUtils.getMediaDirectory(type).
    */
   private final int type;
   private final String text;
   private final String fileName;
   private final ArrayAdapter adapter;
   /**
    * Noun placed in the delete prompt: an itemType of message gives "Once you delete this message,
    * it cannot be undone."
    */
   private final String itemType;
   
   MessageOptionsListener (MessageActivity activity, ArrayAdapter adapter, int type, String text, String fileName, String itemType, String messageId)
   {
      this.activity = activity;
      this.adapter = adapter;
      this.type = type;
      this.text = text;
      this.fileName = fileName;
      this.itemType = itemType;
      this.messageId = messageId;
   }
   
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      String option = (String) this.adapter.getItem(which);
      if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.try_again)))
      {
         Intent retryIntent = new Intent(this.activity, ElteroMessagingService.class);
         // The intent carries only MODE 27, with no message id or text.
         retryIntent.putExtra("MODE", 27);
         this.activity.startService(retryIntent);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.forward)))
      {
         Intent forwardIntent = new Intent(this.activity, ContactActivity.class);
         // ContactActivity gets type 3 plus a standard ACTION_SEND payload built from the message
         // type below.
         forwardIntent.putExtra("type", 3);
         forwardIntent.setAction(Intent.ACTION_SEND);
         switch (this.type)
         {
            // Types 0 and 1 forward the text; types not listed add no extra.
            case 0:
            case 1:
               forwardIntent.putExtra(Intent.EXTRA_TEXT, this.text);
               break;
            case 2:
            case 3:
            case 4:
            case 6:
               // Media types build the same path as the share and delete branches: the type's
               // media directory plus the bare file name.
               File mediaFile = new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName));
               String streamLogTag = MessageActivity.logTag;
               String streamLogMessage = "EXTRA_STREAM: " + mediaFile.toString();
               DebugLog.logDebug();
               forwardIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaFile.toString()));
               break;
         }
         this.activity.startActivity(forwardIntent);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.share_via)))
      {
         Intent shareIntent = new Intent();
         shareIntent.setAction(Intent.ACTION_SEND);
         String chooserTitle = this.activity.getResources().getString(R.string.send_to);
         // Each media type sets a matching MIME type and chooser title, and type 6 goes out as
         // audio with the voicemail title. Type 1 and unknown types get no MIME type or extra and
         // keep the generic send_to title.
         switch (this.type)
         {
            case 0:
               shareIntent.setType("text/plain");
               shareIntent.putExtra(Intent.EXTRA_TEXT, this.text);
               chooserTitle = this.activity.getResources().getString(R.string.send_text_to);
               break;
            case 2:
               shareIntent.setType("image/*");
               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName))));
               chooserTitle = this.activity.getResources().getString(R.string.send_photo_to);
               break;
            case 3:
               shareIntent.setType("audio/*");
               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName))));
               chooserTitle = this.activity.getResources().getString(R.string.send_audio_to);
               break;
            case 4:
               shareIntent.setType("video/*");
               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName))));
               chooserTitle = this.activity.getResources().getString(R.string.send_video_to);
               break;
            case 6:
               shareIntent.setType("audio/*");
               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName))));
               chooserTitle = this.activity.getResources().getString(R.string.send_voicemail_to);
               break;
         }
         // createChooser shows the app picker each time rather than using a remembered default
         // app.
         this.activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.copy_text)))
      {
         // android.content.ClipboardManager and ClipData need API 11, so older devices fall back
         // to android.text.ClipboardManager.
         if (Build.VERSION.SDK_INT < 11)
         {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(this.text);
         }
         else
         {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is the text itself.
            ClipData clip = ClipData.newPlainText(this.text, this.text);
            clipboard.setPrimaryClip(clip);
         }
         PopupWidget.showToast(this.activity, this.activity.getResources().getString(R.string.copy));
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.call)))
      {
         // The call goes to the chat's recipient through SipCallManager's shared instance.
         SipCallManager.getInstance().makeCall(this.activity, this.activity.recipient);
      }
      else if (option.equalsIgnoreCase(this.activity.getResources().getString(R.string.delete)))
      {
         // Types 2, 3, 4 and 6 own a file on disk and get the checkbox dialog; all other types,
         // text included, get the plain confirmation.
         if ((this.type != 2) && (this.type != 4) && (this.type != 3) && (this.type != 6))
         {
            this.activity.mediaDialog = new Dialog(this.activity);
            // Window.FEATURE_NO_TITLE must be requested before setContentView, or
            // the platform throws.
            this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.activity.mediaDialog.setContentView(R.layout.dialog_confirm);
            ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
            ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText("Once you delete this " + this.itemType + ", it cannot be undone.");
            ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new DismissDialogListener2(this));
            ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new DeleteConfirmListener(this, messageId));
            this.activity.mediaDialog.show();
         }
         else
         {
            // isLocked is set before the dialog opens, so unless the user taps the box,
            // DeleteMediaConfirmListener removes the file too; DeleteMediaCheckListener flips it
            // on each tap.
            this.activity.isLocked = true;
            this.activity.mediaDialog = new Dialog(this.activity);
            this.activity.mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.activity.mediaDialog.setContentView(R.layout.dialog_mute);
            ((TextView) this.activity.mediaDialog.findViewById(R.id.txt_msg)).setText("Once you delete this " + this.itemType + ", it cannot be undone.");
            // Kept on the activity because DeleteMediaCheckListener reaches the box through
            // owner.activity.checkBox to swap its drawable.
            this.activity.checkBox = (CheckBox) this.activity.mediaDialog.findViewById(R.id.checkbox_dialog);
            this.activity.checkBox.setText("Delete media from phone");
            this.activity.checkBox.setOnClickListener(new DeleteMediaCheckListener(this));
            ((Button) this.activity.mediaDialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelDialogListener2(this));
            ((Button) this.activity.mediaDialog.findViewById(R.id.btn_yes)).setOnClickListener(new DeleteMediaConfirmListener(this, messageId, type, fileName));
            this.activity.mediaDialog.show();
         }
      }
      // Runs after whichever branch ran, including clicks whose label matched nothing.
      String tag = MessageActivity.logTag;
      String logMessage = "onItemLongClick: " + option + " Comment: " + this.text;
      DebugLog.logDebug();
   }
}
