/*
 * On any received broadcast, starts ElteroMessagingService with MODE 24 and from set to autostart;
 * the incoming intent's action and extras are never read, and any exception from the start request
 * is caught so the receiver returns normally.
 */
package com.eltero.eltero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.DebugLog;

public class AutoStart extends BroadcastReceiver
{
	private static String logTag = "AutoStart";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
        try
        {
            Intent service = new Intent(context, ElteroMessagingService.class);
            service.putExtra("MODE", 24);
            service.putExtra("from", "autostart");
            // The new-task flag is set because the start request comes from a receiver context
            // rather than an activity.
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
        }
		catch(Exception e)
		{
            String message = "onReceive Exception: "+e.getMessage();
            DebugLog.logError();
		}
	}
}
