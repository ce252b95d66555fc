/*
 * Reacts to an availability broadcast for GroupInfoActivity: it stores the flag, updates the
 * online indicator, reloads the member list in the background and refreshes the open contact
 * popup.
 */
package com.eltero.eltero.ui.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class AvailabilityReceiver extends BroadcastReceiver {

    final GroupInfoActivity activity;

    AvailabilityReceiver(GroupInfoActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // Without extras nothing changes; a missing "availability" key reads as false.
        if(intent.getExtras() != null) {
            this.activity.memberDataReady = intent.getExtras().getBoolean("availability");
            this.activity.setOnlineIndicator(this.activity.memberDataReady);
            new MembersLoadTask(this.activity, (byte)0).execute(new Void[0]);
            // The popup is refreshed only while a contact is selected.
            if(GroupInfoActivity.selectedContactNumber != null)
                PopupWidget.populateContactDialog(GroupInfoActivity.currentActivity,  GroupInfoActivity.selectedContactNumber);
        }
        return;
    }
}
