/*
 * Click handler that shows a toast and hands a prepared invitation text to the device's SMS app
 * through a SENDTO intent addressed to the contact.
 */
package com.eltero.eltero.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.R;

final class SendSmsListener implements View.OnClickListener
{
    final InviteWidget widget;


    SendSmsListener(InviteWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final void onClick(View view)
    {
        PopupWidget.showToast(view.getContext(), this.widget.getResources().getString(R.string.send_sms));
        Intent intent = new Intent("android.intent.action.SENDTO");
        // A + is always prepended here, unlike the on-screen number, and the URI encoding turns it
        // into %2B.
        intent.setData(Uri.parse("smsto:" + Uri.encode('+' + this.widget.contactNumber)));
        intent.putExtra("sms_body", this.widget.getResources().getString(R.string.send_sms_message));
        // Asks the SMS app to return once the message is sent.
        intent.putExtra("exit_on_sent", true);
        this.widget.startActivity(intent);
    }
}
