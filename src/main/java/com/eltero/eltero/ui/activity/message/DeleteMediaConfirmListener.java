package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.FileUtils;

import java.io.File;

/**
 * "Yes" button of the media delete dialog. The message is always deleted, and the file only when
 * isLocked is still set.
 */
final class DeleteMediaConfirmListener implements View.OnClickListener
{

   final MessageOptionsListener owner;
   private final int type;
   private final String messageId;
   private final String fileName;

   DeleteMediaConfirmListener(MessageOptionsListener paramMessageOptionsListener, String paramString1, int paramInt, String paramString2)
   {
      this.owner = paramMessageOptionsListener;
      this.messageId = paramString1;
      this.type = paramInt;
      this.fileName = paramString2;
   }

   @Override
   public final void onClick(View view)
   {
      // The message is removed before touching the file, so a missing file never keeps the
      // message.
      MessageActivity.deleteMessage(this.owner.activity, this.messageId);
      if ((this.owner.activity.isLocked))
      {
         File localFile = new File(FileUtils.getMediaDirectory(this.type) + FileUtils.getFileName(this.fileName));
         if (localFile.exists())
         {
            // The result of delete() is not checked. The broadcasts below are sent whenever the
            // file existed.
            localFile.delete();
            Intent localIntent1;
            try
            {
               // Both broadcasts ask for the external directory to be rescanned. Each is wrapped
               // on its own so a refused broadcast neither stops the other nor skips the dismiss.
               localIntent1 = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + ExternalStorage.externalDir));
               owner.activity.sendBroadcast(localIntent1);
            }
            catch (Exception ex1)
            {
            }
            try
            {
               localIntent1 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + ExternalStorage.externalDir));
               this.owner.activity.sendBroadcast(localIntent1);
            }
            catch (Exception ex2)
            {
            }
         }
      }
      this.owner.activity.mediaDialog.dismiss();
   }
}
