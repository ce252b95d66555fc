/*
 * Runnable that shows caller-supplied text as a toast, using the context held in the service field
 * of the given SendMessageTask.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ToastTask implements Runnable
{
    private final String text;
    final SendMessageTask service;

    ToastTask(SendMessageTask service, String text)
    {
        this.service = service;
        this.text = text;
    }

    @Override
    public final void run()
    {
        PopupWidget.showToast(service.service, text);
    }
}
