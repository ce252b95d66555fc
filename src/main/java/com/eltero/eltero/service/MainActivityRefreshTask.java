/*
 * Runnable owned by a ReloginTask whose only work is calling MainActivity's static
 * showDuplicateRegistrationDialog.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.ui.activity.MainActivity;

final class MainActivityRefreshTask implements Runnable {
    final ReloginTask owner;

    MainActivityRefreshTask(ReloginTask reloginTask) {
        owner = reloginTask;
    }

    @Override
    public final void run() {
        MainActivity.showDuplicateRegistrationDialog();
    }
}
