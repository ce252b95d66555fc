/*
 * Yes-button handler for the plain delete dialog: removes the message with the stored id through
 * MessageActivity.deleteMessage, then closes the activity's mediaDialog.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class DeleteConfirmListener implements View.OnClickListener
{
   final MessageOptionsListener owner;
   private final String messageId;

   DeleteConfirmListener(MessageOptionsListener owner, String messageId)
   {
      this.owner = owner;
      this.messageId = messageId;
   }

   public final void onClick(View view)
   {
      MessageActivity.deleteMessage(this.owner.activity, this.messageId);
      this.owner.activity.mediaDialog.dismiss();
   }
}
