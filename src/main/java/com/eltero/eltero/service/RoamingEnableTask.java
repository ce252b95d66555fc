/*
 * Sets roamingEnabled on the shared AppSettings instance, then shows the roaming_enable string as
 * a toast with the owning ReloginTask's service as context.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.widget.PopupWidget;

final class RoamingEnableTask implements Runnable {
    final ReloginTask owner;

    RoamingEnableTask(ReloginTask reloginTask) {
        owner = reloginTask;
    }

    @Override
    public final void run() {
        AppSettings appsettings = AppSettings.getInstance();
        appsettings.roamingEnabled = true;
        PopupWidget.showToast(owner.service, owner.service.getResources().getString(R.string.roaming_enable));
    }
}
