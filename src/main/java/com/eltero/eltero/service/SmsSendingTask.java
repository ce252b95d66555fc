/*
 * Runnable that shows the sms_sending string resource as a toast, taking its context from the
 * service field of the given SendMessageTask.
 */
package com.eltero.eltero.service;

import android.content.Context;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

final class SmsSendingTask implements Runnable
{
    final SendMessageTask service;

    SmsSendingTask(SendMessageTask service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        Context context = service.service;
        PopupWidget.showToast(context, context.getResources().getString(R.string.sms_sending));
    }
}
