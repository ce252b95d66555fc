/*
 * Receives broadcasts but takes no action, since onReceive has an empty body.
 */
package com.eltero.eltero.plugins.codecs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverOPUS extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
