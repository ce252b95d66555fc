/*
 * Flips the activity's isLocked flag on each tap of the delete dialog's checkbox and swaps the
 * box's drawable to match; DeleteMediaConfirmListener later reads the flag to decide whether the
 * media file is removed too.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class DeleteMediaCheckListener implements View.OnClickListener
{

   final MessageOptionsListener owner;

   DeleteMediaCheckListener(MessageOptionsListener paramMessageOptionsListener)
   {
      this.owner = paramMessageOptionsListener;
   }

   @Override
   public final void onClick(View paramView)
   {
      if (this.owner.activity.isLocked)
      {
         this.owner.activity.isLocked = false;
         this.owner.activity.checkBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
      }
      else
      {
         this.owner.activity.isLocked = true;
         this.owner.activity.checkBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
      }
   }
}
