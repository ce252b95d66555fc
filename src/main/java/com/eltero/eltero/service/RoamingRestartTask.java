/*
 * Asks GlobalNotifier to show its update notification, passing 2 and the owning ReloginTask's
 * service.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.api.GlobalNotifier;

final class RoamingRestartTask implements Runnable {
    final ReloginTask owner;

    RoamingRestartTask(ReloginTask reloginTask) {
        owner = reloginTask;
    }

    @Override
    public final void run() {
        GlobalNotifier.showUpdateNotification(owner.service, 2);
    }
}
