/*
 * Shows a fixed roaming-number error toast, using the owning ReloginTask's service as context.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.ui.widget.PopupWidget;

final class RoamingErrorNotifyTask implements Runnable {
    final ReloginTask owner;

    RoamingErrorNotifyTask(ReloginTask reloginTask) {
        owner = reloginTask;
    }

    @Override
    public final void run() {
        PopupWidget.showToast(owner.service, "Roaming number error. Chatbox will restart.");
    }
}
