/*
 * Reloads the messages and the header after a group update broadcast. It does so when the
 * broadcast concerns this chat's group, whose id is looked up from groupKey through GroupDao, or
 * when the chat id is "all".
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.GroupDao;

final class GroupUpdateReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    GroupUpdateReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            // Either test triggers a reload, so a chat id of "all" matches every group broadcast
            // that carries extras.
            if (GroupDao.getGroupIdById(context, activity.groupKey).equalsIgnoreCase(intent.getStringExtra("groupID")) ||activity.chatId
                    .equalsIgnoreCase("all")) {
                new LoadChatsTask(activity).execute(new Void[0]);
                activity.updateHeader();
                return;
            }
            return;
        }
    }
}
