/*
 * Leaves a group chat when its dialog button is tapped: CombineModel drops the chat by its chat
 * id, the messaging service is started with MODE 40 and the group id and then again with MODE 33,
 * a chat refresh broadcast tagged "deleteexitgroup" goes out, and the dialog closes.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.service.ElteroMessagingService;

final class GroupExitListener implements View.OnClickListener {
    private final String chatId;
    private final String groupId;
    final ChatMenuItemClickListener owner;

    GroupExitListener(ChatMenuItemClickListener chatmenuitemclicklistener, String s, String s1)
    {
        owner = chatmenuitemclicklistener;
        chatId = s;
        groupId = s1;
    }

    @Override
    public final void onClick(View view)
    {
        // Everything here goes through the static ChatFragment.activity and ChatFragment.dialog,
        // so a ChatFragment must have set both before this click arrives.
        CombineModel.leaveGroupChat(ChatFragment.activity, chatId);
        Intent intent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
        intent.putExtra("MODE", 40);
        intent.putExtra("groupID", groupId);
        ChatFragment.activity.startService(intent);
        Intent intent2 = new Intent(ChatFragment.activity, ElteroMessagingService.class);
        intent2.putExtra("MODE", 33);
        ChatFragment.activity.startService(intent2);
        Intent intent1 = new Intent("com.eltero.eltero.chat.refresh");
        intent1.putExtra("from", "deleteexitgroup");
        ChatFragment.activity.sendBroadcast(intent1);
        ChatFragment.dialog.dismiss();
    }
}
