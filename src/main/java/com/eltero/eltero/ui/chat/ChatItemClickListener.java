/*
 * Handles a tap on a chat item. It records the item's number and group key in ChatFragment's
 * static selection fields and may ask the messaging service to sync the contact. It then opens the
 * basic contact dialog for that selection.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.widget.PopupWidget;

public final class  ChatItemClickListener implements View.OnClickListener {
      ChatItem item;

    /***
     * OnClickListener for chatitem.
     *
     * @param onHold the chat item this listener acts on.
     */
    public ChatItemClickListener(ChatItem onHold) {
        item = onHold;
    }

    @Override
    public final void onClick(View v) {
            // The receivers read these statics and repopulate the contact dialog only when a
            // broadcast's number matches selectedGroup, so they must be set before the dialog
            // opens.
            ChatFragment.selectedGroup = item.contactNumber;
            ChatFragment.selectedMember = item.groupChatFk;

            int contactStatus = item.presence;
            // Presence comes from the item, while subscription is looked up fresh for the selected
            // number each time.
            int subscription = ContactModel.getContactSubscriptionByContactNumber(ChatFragment.activity, ChatFragment.selectedGroup);

            AppSettings appSettings = AppSettings.getInstance();
            // Single chats with subscription 3 and status 0 ask the service (mode 14) to sync the contact
            if (ChatFragment.selectedMember == null && appSettings.online && subscription == 3 && contactStatus == 0) {
                Intent syncIntent = new Intent(MainActivity.activity, ElteroMessagingService.class);
                syncIntent.putExtra("MODE", 14);
                syncIntent.putExtra("contactNumber", ChatFragment.selectedGroup);
                MainActivity.activity.startService(syncIntent);
            }
            // The contact dialog opens in every case, whether or not a sync was requested.
            PopupWidget.showBasicContactDialog(ChatFragment.activity, ChatFragment.selectedGroup);
    }
}
