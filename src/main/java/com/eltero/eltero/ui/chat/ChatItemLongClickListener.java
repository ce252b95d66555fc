/*
 * Builds the long-press menu for a chat item. Labels are added to an ArrayAdapter according to
 * whether the item is a single or a group chat, the contact's stored state and the app settings,
 * and the result is shown in an AlertDialog. ChatMenuItemClickListener receives the same adapter
 * and item values and maps the chosen label back to an action by comparing strings. Every label
 * added here must therefore be one that listener checks for.
 */
package com.eltero.eltero.ui.chat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

   public final class ChatItemLongClickListener implements View.OnLongClickListener {
    ChatItem item;

    /***
     * Long-click listener for chatitem.
     *
     * @param onHold the chat item this listener acts on.
     */
    public ChatItemLongClickListener(ChatItem onHold) {
        item = onHold;
    }

    @Override
    public final boolean onLongClick(View v) {
        try {
            // The item's values are captured into finals and handed to the menu listener, so the
            // action works on what the item held at the moment of the press.
            final String conatctNumber = item.contactNumber;
            final String contactName = item.displayName;
            final String groupSubject = item.groupChatFk;
            final String chatID = item.chatId;
            final int chatType = item.status;
            final String avatarName = item.avatar;

            final AlertDialog.Builder builder = new AlertDialog.Builder(ChatFragment.activity);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChatFragment.activity, R.layout.dialog_list);
            // A null groupChatFk marks a single chat. Any non-null value, even an empty one, takes
            // the group branch here.
            if (groupSubject == null) {
                AppSettings appSettings = AppSettings.getInstance();
                // Numbers starting with "admin" get only chat and clear conversation. They get no
                // contact, invite or SMS entries, but still get delete and mute.
                if (conatctNumber.startsWith("admin")) {
                    adapter.add(ChatFragment.activity.getResources().getString(R.string.chat));
                    adapter.add(ChatFragment.activity.getResources().getString(R.string.clear_conversation));
                } else {
                    if (ContactModel.isContactExistByContactNumber(ChatFragment.activity, conatctNumber)) {
                        int sbscTYP = ContactModel.getContactSubscriptionByContactNumber(ChatFragment.activity, conatctNumber);
                        // Chat and clear conversation appear only for subscription 3 with status 1
                        // or 3. For example, subscription 3 with status 2 shows neither.
                        if (sbscTYP == 3 && (chatType == 1 || chatType == 3)) {
                            adapter.add(ChatFragment.activity.getResources().getString(R.string.chat));
                            adapter.add(ChatFragment.activity.getResources().getString(R.string.clear_conversation));
                        }
                        // An inactive contact gets an invite entry, which the menu listener turns
                        // into a prefilled SMS.
                        if (!ContactModel.isContactActiveByContactNumber(ChatFragment.activity, conatctNumber)) {
                            adapter.add(ChatFragment.activity.getResources().getString(R.string.invite));
                        }
                    } else {
                        // Numbers not found in the contacts get both add options instead; each
                        // opens a contacts screen with request code 1.
                        adapter.add(ChatFragment.activity.getResources().getString(R.string.add_to_contact));
                        adapter.add(ChatFragment.activity.getResources().getString(R.string.add_to_existing_contact));
                    }
                    // SMS is offered for any non-admin single chat when smsEnabled is set, whether
                    // or not the contact exists.
                    if (appSettings.smsEnabled) {
                        adapter.add(ChatFragment.activity.getResources().getString(R.string.sms));
                    }
                }
                // Delete chat closes the single-chat part of the menu for every single chat, admin
                // numbers included.
                adapter.add(ChatFragment.activity.getResources().getString(R.string.delete_chat));
            } else {
                // Group info appears only for status 1 or 3.
                if (chatType == 1 || chatType == 3) {
                    adapter.add(ChatFragment.activity.getResources().getString(R.string.group_info));
                }
                // Status 1 gets delete and exit. Every other status, including 3, gets plain
                // delete group.
                if (chatType == 1) {
                    adapter.add(ChatFragment.activity.getResources().getString(R.string.delete_and_exit_group));
                } else {
                    adapter.add(ChatFragment.activity.getResources().getString(R.string.delete_group));
                }
            }
            // Every item gets exactly one of mute or unmute, chosen by the mute flag stored for
            // the number.
            if(PreferenceStore.isMuteByContactNumber(ChatFragment.activity,conatctNumber)) {
                adapter.add(ChatFragment.activity.getResources().getString(R.string.unmute));
            }else
            {
                adapter.add(ChatFragment.activity.getResources().getString(R.string.mute));
            }
            // The adapter itself is passed along so the listener can read the label at the clicked
            // index.
            builder.setAdapter(adapter, new ChatMenuItemClickListener(ChatItemLongClickListener.this, adapter,conatctNumber,contactName,groupSubject,chatID,chatType,avatarName));
            builder.show();
        } catch (final Exception ex) {
            String tag = ChatFragment.TAG;
            // Any failure while building the menu is logged and the dialog is not shown.
            DebugLog.logException(ex);
        }
        // Returning true consumes the long press, so the view's plain click handler does not also
        // fire.
        return true;
    }


}
