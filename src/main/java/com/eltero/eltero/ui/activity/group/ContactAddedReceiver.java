/*
 * Refreshes GroupInfoActivity when a broadcast names a contact number that is a member of this
 * group. The member list reloads in the background, and the contact popup is repopulated if that
 * number is the selected one.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactAddedReceiver extends BroadcastReceiver {

    final GroupInfoActivity activity;

    ContactAddedReceiver(GroupInfoActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(final Context context, final Intent intent) {
        if(intent.getStringExtra("contactNumber") != null && GroupDao.isMemberExist(context, intent.getStringExtra("contactNumber"), activity.memberId)) {
            new MembersLoadTask(activity, (byte)0).execute(new Void[0]);
            // Matching ignores case, and a null selection never matches.
            if(intent.getStringExtra("contactNumber").equalsIgnoreCase(GroupInfoActivity.selectedContactNumber))
                PopupWidget.populateContactDialog(GroupInfoActivity.currentActivity,  GroupInfoActivity.selectedContactNumber);
        }
        return;
    }
}
