/*
 * Watches for content changes and, on each one, starts ElteroMediaService in MODE 5 to sync
 * contacts; with a null handler, onChange runs on whichever thread delivers the notification.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.database.ContentObserver;

final class ContactsObserver extends ContentObserver
{
    final ElteroMessagingService service;

    public ContactsObserver(ElteroMessagingService service)
    {
        super(null);
        this.service = service;
    }

	@Override
	public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        Intent syncIntent = new Intent(service, ElteroMediaService.class);
        // The media service drops a MODE 5 request while its syncing flag is set, so a burst of
        // changes starts one sync.
        syncIntent.putExtra("MODE", 5);
        syncIntent.putExtra("from", "auto");
        service.startService(syncIntent);
    }
}
