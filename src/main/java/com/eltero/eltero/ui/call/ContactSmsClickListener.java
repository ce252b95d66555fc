/*
 * On click, makes the entry's number the current one in CallFragment and then opens the basic
 * contact popup for it. Before the popup, when the app is online, the contact's subscription code
 * is 3 and the entry's presenceId is 0, it also starts ElteroMessagingService in mode 14 with that
 * number.
 */
package com.eltero.eltero.ui.call;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.widget.PopupWidget;

public final class ContactSmsClickListener implements View.OnClickListener {
    CallLogEntry item;

    public ContactSmsClickListener(CallLogEntry entry) {
        this.item = entry;
    }

    @Override
    public final void onClick(View view) {
        CallFragment.currentNumber = this.item.number;
        int direction = this.item.presenceId;
        // The subscription is looked up from ContactModel by number on each click rather than read
        // from the entry.
        int subscription = ContactModel.getContactSubscriptionByContactNumber(CallFragment.activity, CallFragment.currentNumber);
        // The service start depends on being online plus both codes; the dialog opens either
        // way.
        if (AppSettings.getInstance().online && subscription == 3 && direction == 0) {
            Intent intent = new Intent(MainActivity.activity, ElteroMessagingService.class);
            intent.putExtra("MODE", 14);
            intent.putExtra("contactNumber", CallFragment.currentNumber);
            MainActivity.activity.startService(intent);
        }
        PopupWidget.showBasicContactDialog(CallFragment.activity, CallFragment.currentNumber);
    }
}
