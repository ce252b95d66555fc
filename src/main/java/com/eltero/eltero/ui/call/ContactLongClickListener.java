/*
 * Builds and shows a long-press menu for one call-log entry, returning true so the long press is
 * consumed. Call and Delete are always offered; the other options depend on the number and on
 * ContactModel lookups, and ContactActionListener handles whichever label is chosen.
 */
package com.eltero.eltero.ui.call;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;

public final class ContactLongClickListener implements View.OnLongClickListener {
    CallLogEntry item;

    public ContactLongClickListener(CallLogEntry entry) {
        this.item = entry;
    }

    @Override
    public final boolean onLongClick(View view) {
        String number = this.item.number;
        String displayName = this.item.name;
        String callType = this.item.callType;
        long time = this.item.dateTime;
        AlertDialog.Builder builder = new AlertDialog.Builder(CallFragment.activity);
        ArrayAdapter arrayAdapter = new ArrayAdapter(CallFragment.activity, R.layout.dialog_list);
        arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.call));
        // Service numbers only offer call, SMS and delete
        if (!number.equalsIgnoreCase("1800555010") && !number.equalsIgnoreCase("1800555011") && !number.equalsIgnoreCase("1800555012") && !number.equalsIgnoreCase("1800555013") && !number.equalsIgnoreCase("1800555014") && !number.equalsIgnoreCase("1800555015") && !number.equalsIgnoreCase("1800555016") && !number.equalsIgnoreCase("checkvoicequality")) {
            // A saved contact gets Chat only when its subscription code is 3 and Invite only when
            // it is not active; a number with no contact gets the two add-to-contact options
            // instead.
            if (ContactModel.isContactExistByContactNumber(CallFragment.activity, number)) {
                if (ContactModel.getContactSubscriptionByContactNumber(CallFragment.activity, number) == 3) {
                    arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.chat));
                }
                if (!ContactModel.isContactActiveByContactNumber(CallFragment.activity, number)) {
                    arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.invite));
                }
            } else {
                arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.add_to_contact));
                arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.add_to_existing_contact));
            }
        }
        // Tests the same numbers as the check above, in a different order; SMS is then offered
        // only when the app-wide setting enables it.
        if (!number.equalsIgnoreCase("1800555010") && !number.equalsIgnoreCase("1800555011") && !number.equalsIgnoreCase("1800555012") && !number.equalsIgnoreCase("checkvoicequality") && !number.equalsIgnoreCase("1800555013") && !number.equalsIgnoreCase("1800555014") && !number.equalsIgnoreCase("1800555015") && !number.equalsIgnoreCase("1800555016")) {
            if (AppSettings.getInstance().smsEnabled) {
                arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.sms));
            }
        }
        // Delete always comes last, so a saved, active contact with subscription 3 and SMS enabled
        // sees Call, Chat, SMS, Delete.
        arrayAdapter.add(CallFragment.activity.getResources().getString(R.string.delete));
        // The entry's call type goes into the key slot, which ConfirmDeleteListener later passes
        // to the delete together with number and time.
        builder.setAdapter(arrayAdapter, new ContactActionListener(this, arrayAdapter, number, displayName, callType, time));
        builder.show();
        return true;
    }
}
