package com.eltero.eltero.ui.activity.message;

import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;

/**
 * Sets the header to the group's members, joined by ", " in the order the DAO returns them.
 */
final class UpdateHeaderTask implements Runnable
{
   final MessageActivity activity;

   UpdateHeaderTask(MessageActivity paramSingleChatActivity)
   {
      this.activity = paramSingleChatActivity;
   }

   @Override
   public final void run()
   {
      try
      {
         ArrayList localArrayList = GroupDao.getGroupMemberNumbers(this.activity, this.activity.groupKey);
         String str2 = null;
         for (int i = 0; i < localArrayList.size(); i++)
         {
            String str3 = (String) localArrayList.get(i);
            String str4 = ContactModel.getContactDisplayName(this.activity, str3);
            // A number with no contact name shows with a leading "+". For example, 15551234
            // becomes "+15551234".
            if (str4 == null)
            {
               str4 = "+" + str3;
            }
            if (str2 != null)
               str4 = str2 + ", " + str4;
            str2 = str4;
         }
         // With no members str2 stays null, and TextView shows null as empty text. Any exception
         // only logs and leaves the header unchanged.
         this.activity.headerStatus.setText(str2);
      }
      catch (Exception localException)
      {
         String str1 = MessageActivity.logTag;
         String str5 = "updateHeader Exception: " + localException.getMessage();
         DebugLog.logError();
      }
   }
}
