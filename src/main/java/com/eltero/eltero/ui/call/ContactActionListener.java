/*
 * Acts on the option chosen in the long-press menu that ContactLongClickListener builds. The
 * tapped label is read back from the adapter and compared, ignoring case, with each string
 * resource in turn, so the menu labels and these comparisons must come from the same resources.
 * Depending on the match it places a SIP call, opens the SMS or chat screen, sends an invite
 * through the system SMS app, shows a delete confirmation wired to CancelDeleteListener and
 * ConfirmDeleteListener, or asks the contacts app to add the number. Every branch goes through
 * CallFragment's static activity.
 */
package com.eltero.eltero.ui.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.util.CommonUtils;

final class ContactActionListener implements DialogInterface.OnClickListener {
    final ContactLongClickListener owner;
    private final ArrayAdapter adapter;
    private final String number;
    private final String displayName;
    private final String key;
    private final long time;

    ContactActionListener(ContactLongClickListener contactLongClickListener, ArrayAdapter arrayAdapter, String number, String displayName, String key, long time) {
        this.owner = contactLongClickListener;
        this.adapter = arrayAdapter;
        this.number = number;
        this.displayName = displayName;
        this.key = key;
        this.time = time;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index refers to the same adapter the dialog shows, so the label is exactly the text
        // that was tapped.
        String item = (String) this.adapter.getItem(i);
        // Worked out once before the branching, but read only by the two add-contact branches.
        String toDialableNumber = CommonUtils.toDialableNumber(this.number);
        if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.call))) {
            SipCallManager.getInstance().makeCall(CallFragment.activity, this.number);
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.sms))) {
            Intent intent = new Intent(CallFragment.activity, SMSActivity.class);
            intent.putExtra("contactName", this.displayName);
            intent.putExtra("contactNumber", this.number);
            CallFragment.activity.startActivity(intent);
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.invite))) {
            Intent intent = new Intent("android.intent.action.SENDTO");
            // The number gets a leading plus and is percent-encoded, so "123" becomes the URI
            // smsto:%2B123.
            intent.setData(Uri.parse("smsto:" + Uri.encode("+" + this.number)));
            intent.putExtra("sms_body", CallFragment.activity.getResources().getString(R.string.send_sms_message));
            intent.putExtra("exit_on_sent", true);
            CallFragment.activity.startActivity(intent);
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.chat))) {
            Intent intent = new Intent(CallFragment.activity, MessageActivity.class);
            // The chat ID is looked up from the number at click time rather than stored with the
            // entry.
            intent.putExtra("chatID", ChatModel.getChatIDByContactNumber(CallFragment.activity, this.number));
            intent.putExtra("contactNumber", this.number);
            intent.putExtra("TAG", "single");
            CallFragment.activity.startActivity(intent);
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.delete))) {
            // Kept in CallFragment.dialog so the Yes and No listeners can dismiss it; a new dialog
            // replaces any earlier reference there.
            CallFragment.dialog = new Dialog(CallFragment.activity);
            CallFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CallFragment.dialog.setContentView(R.layout.dialog_confirm);
            ((TextView) CallFragment.dialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
            ((TextView) CallFragment.dialog.findViewById(R.id.txt_msg)).setText("Delete call with \"" + this.displayName + "\"?");
            ((Button) CallFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelDeleteListener(this));
            ((Button) CallFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmDeleteListener(this, this.key, this.number, this.time));
            CallFragment.dialog.show();
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.add_to_contact))) {
            // Opens the contacts app's new-contact form with the dialable form of the number
            // filled in as the phone.
            Intent intent = new Intent("android.intent.action.INSERT");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.putExtra("phone", toDialableNumber);
            // Both add-contact flows start with request code 1, answered in CallFragment's
            // onActivityResult.
            ((MainActivity) CallFragment.activity).getSupportFragmentManager().findFragmentById(R.id.layoutCallPage).startActivityForResult(intent, 1);
        } else if (item.equalsIgnoreCase(CallFragment.activity.getResources().getString(R.string.add_to_existing_contact))) {
            // INSERT_OR_EDIT with a single-item contact type lets the user pick an existing
            // contact to add the number to.
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.putExtra("phone", toDialableNumber);
            intent.setType("vnd.android.cursor.item/contact");
            ((MainActivity) CallFragment.activity).getSupportFragmentManager().findFragmentById(R.id.layoutCallPage).startActivityForResult(intent, 1);
        }
    }
}
