/*
 * Broadcast receiver that refreshes the edit widget's avatar when an update concerns the group it
 * shows. It looks up the avatar file name, rebuilds the image path under external storage and
 * reloads the image.
 */
package com.eltero.eltero.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.GroupDao;

final class GroupUpdateReceiver extends BroadcastReceiver
{
    final EditWidget widget;


    GroupUpdateReceiver(EditWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The intent's groupID is compared with the caption ignoring case, and updates for other
        // groups are ignored.
        if (this.widget.caption.equalsIgnoreCase(intent.getStringExtra("groupID")))
        {
            this.widget.fileName = GroupDao.getGroupAvatar(context, this.widget.caption);
            // imagePath is static, so this path is shared by every EditWidget.
            EditWidget.imagePath = ExternalStorage.externalDir + "/" + "HyppMe" + "/" + "Media"
                    + "/" + "HyppMe Profile" + "/" + this.widget.fileName;
            this.widget.reloadImage();
        }
    }
}
