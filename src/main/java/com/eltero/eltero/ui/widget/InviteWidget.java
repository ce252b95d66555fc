/*
 * Activity that shows a contact's name and number and offers three actions: send an invitation
 * SMS, place a call, and open the in-app SMS screen. The contact comes from the contactName and
 * contactNumber intent extras, which the listener classes later read from this activity's fields.
 * The in-app SMS button is wired only when AppSettings reports SMS as enabled; otherwise it is
 * drawn gray and has no click handler.
 */
package com.eltero.eltero.ui.widget;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;

public class InviteWidget extends SherlockActivity
{

    String contactName, contactNumber;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_invite);

        TextView sname = (TextView) findViewById(R.id.invitesms_name);
        TextView sphone = (TextView) findViewById(R.id.invitesms_phone);

        contactName = getIntent().getStringExtra("contactName");
        contactNumber = getIntent().getStringExtra("contactNumber");

        // Write the name and number of the selected contact
        sname.setText(contactName);
        // A number starting with 1 is shown as is, and any other gets a + prefix, so 4412 shows as
        // +4412.
        if (contactNumber.startsWith("1"))
        {
            sphone.setText(contactNumber);
        }
        else
        {
            sphone.setText("+" + contactNumber);
        }

        Button sendSms = (Button) findViewById(R.id.btnInviteSendSms);
        sendSms.setOnClickListener(new SendSmsListener(this));

        Button call = (Button) findViewById(R.id.btnInviteCall);
        call.setOnClickListener(new CallListener(this));

        Button openSms = (Button) findViewById(R.id.btnInviteSms);
        if (AppSettings.getInstance().smsEnabled)
        {
            openSms.setBackgroundResource(R.drawable.btnshape_orange_right);
            openSms.setOnClickListener(new OpenSmsListener(this));
        }
        else
        {
            openSms.setBackgroundResource(R.drawable.btnshape_grays_right);
        }
    }
}
