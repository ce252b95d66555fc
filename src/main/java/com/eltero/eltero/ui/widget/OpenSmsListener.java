/*
 * Click handler that closes the invite screen and opens SMSActivity, passing on the same
 * contactName and contactNumber it received.
 */
package com.eltero.eltero.ui.widget;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.activity.SMSActivity;

final class OpenSmsListener implements View.OnClickListener
{
    final InviteWidget widget;


    OpenSmsListener(InviteWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final void onClick(View view)
    {
        // finish only marks the activity to close, so the startActivity call below still runs from
        // it.
        this.widget.finish();
        Intent intent = new Intent(this.widget, SMSActivity.class);
        intent.putExtra("contactName", this.widget.contactName);
        intent.putExtra("contactNumber", this.widget.contactNumber);
        this.widget.startActivity(intent);
    }
}
