/*
 * Fills the header status line with a comma-separated list of group member names. It loads the
 * member numbers for the activity's groupKey, resolves each one to a contact display name, and
 * uses the number with a leading "+" when no name is found.
 */
package com.eltero.eltero.ui.activity.message;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

final class UpdateHeaderTask implements Runnable
{
   final MessageActivity activity;

   UpdateHeaderTask(MessageActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      try
      {
         ArrayList memberNumbers = GroupDao.getGroupMemberNumbers(this.activity, this.activity.groupKey);
         String memberNames = null;
         for (int i = 0; i < memberNumbers.size(); i++)
         {
            String number = (String) memberNumbers.get(i);
            String name = ContactModel.getContactDisplayName(this.activity, number);
            if (name == null)
            {
               name = "+" + number;
            }
            // Adds a comma after the first entry: numbers 111 and 222, where only the first has
            // the contact name Office, give "Office, +222".
            if (memberNames != null)
               name = memberNames + ", " + name;
            memberNames = name;
         }
         // With no members memberNames stays null, and TextView shows null as empty text. Any exception
         // only logs and leaves the header unchanged.
         this.activity.headerStatus.setText(memberNames);
      }
      catch (Exception e)
      {
         String tag = MessageActivity.logTag;
         String logMessage = "updateHeader Exception: " + e.getMessage();
         DebugLog.logError();
      }
   }
}
