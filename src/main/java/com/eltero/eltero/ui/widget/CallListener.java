/*
 * Click handler that starts a call through the shared SipCallManager instance, passing the invite
 * activity as context together with the contact number it loaded from its intent.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.api.SipCallManager;

final class CallListener implements View.OnClickListener
{
    final InviteWidget widget;


    CallListener(InviteWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final void onClick(View view)
    {
        SipCallManager.getInstance().makeCall(this.widget, this.widget.contactNumber);
    }
}
