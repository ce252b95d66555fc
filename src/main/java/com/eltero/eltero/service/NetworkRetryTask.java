/*
 * Timer task that NetworkChangeReceiver schedules every 5 s; each tick calls
 * runInBackground("networkchange") on the messaging service.
 */
package com.eltero.eltero.service;

import java.util.TimerTask;

final class NetworkRetryTask extends TimerTask
{
    final NetworkChangeReceiver outer;

    NetworkRetryTask(NetworkChangeReceiver networkChangeReceiver)
    {
        outer = networkChangeReceiver;
    }

    @Override
    public final void run()
    {
        outer.service.runInBackground("networkchange");
    }
}
