/*
 * Runnable that recounts unread badges for the ElteroMessagingService it is given: it reads the
 * call and chat badge counts from CallModel and ChatModel, sets their total on the BadgeCounter,
 * and broadcasts both counts separately on the option.badges action so other components can show
 * them.
 */
package com.eltero.eltero.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.util.BadgeCounter;
import com.eltero.eltero.util.DebugLog;

final class BadgeUpdateTask implements Runnable
{
    final ElteroMessagingService service;

    BadgeUpdateTask(ElteroMessagingService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        int callBadges = CallModel.getCallBadges(service);
        int chatBadges = ChatModel.getChatBadges(service);
        String phoneVersion = Build.MANUFACTURER.toLowerCase();
        String message = "getBadges: "+callBadges+"#"+chatBadges+"#"+phoneVersion;
        DebugLog.logDebug();

        Context context = service.getApplicationContext();

        BadgeCounter counter = BadgeCounter.getInstance(context);
        // The counter shows the sum, e.g. 3 call badges and 5 chat badges set it to 8, while the
        // broadcast below keeps 3 and 5 apart.
        counter.setCount(callBadges + chatBadges);

        Intent updateIntent = new Intent("com.eltero.eltero.option.badges");
        updateIntent.putExtra("callBadges", callBadges);
        updateIntent.putExtra("chatBadges", chatBadges);
        service.sendBroadcast(updateIntent);
    }
}
