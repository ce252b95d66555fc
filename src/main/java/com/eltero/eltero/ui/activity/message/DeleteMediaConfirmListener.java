/*
 * Yes-button handler for deleting a media message. It first removes the message record, then, when
 * the checkbox flag isLocked is set and the file exists, deletes the file under the type's media
 * directory and broadcasts two rescans of the external storage root before closing the dialog.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.FileUtils;

import java.io.File;

final class DeleteMediaConfirmListener implements View.OnClickListener
{

   final MessageOptionsListener owner;
   private final int type;
   private final String messageId;
   private final String fileName;

   DeleteMediaConfirmListener(MessageOptionsListener owner, String messageId, int type, String fileName)
   {
      this.owner = owner;
      this.messageId = messageId;
      this.type = type;
      this.fileName = fileName;
   }

   @Override
   public final void onClick(View view)
   {
      MessageActivity.deleteMessage(this.owner.activity, this.messageId);
      if ((this.owner.activity.isLocked))
      {
         // The path is the type's media directory joined with the bare file name from
         // FileUtils.getFileName, the same path MessageOptionsListener uses to forward and share
         // the file.
         File mediaFile = new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName));
         if (mediaFile.exists())
         {
            mediaFile.delete();
            Intent rescanIntent;
            try
            {
               rescanIntent = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + ExternalStorage.externalDir));
               owner.activity.sendBroadcast(rescanIntent);
            }
            catch (Exception e)
            {
            }
            // Each broadcast has its own try block, so a failure sending the first still lets the
            // second go out and the dialog close.
            try
            {
               rescanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + ExternalStorage.externalDir));
               this.owner.activity.sendBroadcast(rescanIntent);
            }
            catch (Exception e)
            {
            }
         }
      }
      this.owner.activity.mediaDialog.dismiss();
   }
}
