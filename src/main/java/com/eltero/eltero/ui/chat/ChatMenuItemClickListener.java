/*
 * Carries out the action picked from a chat item's long-press menu. The label at the tapped index
 * is read back from the shared adapter and compared with string resources. Navigation choices
 * start an activity or the messaging service at once. Delete, clear and mute choices instead build
 * a confirmation Dialog into the static ChatFragment.dialog and wire its yes and no buttons to
 * small listener classes, each given this instance and the item values it needs. Those listeners
 * dismiss that same static dialog, so only the most recently built confirmation is reachable
 * through it.
 */
package com.eltero.eltero.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.ui.activity.group.GroupInfoActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.util.CommonUtils;

final class ChatMenuItemClickListener implements DialogInterface.OnClickListener {
    final ChatItemLongClickListener owner;

    /**
     * This is the adapter the long-press menu was built from; onClick reads the chosen label from
     * it by position.
     */
    private final ArrayAdapter    adapter;
    private final String            avatarName;
    private final String          chatId;
    /**
     * This is the item's status. Values 1 and 3 open group chats directly, 2 opens nothing, and
     * any other value is sent to the service.
     */
    private final int               chatType;
    /**
     * This is the display name, placed between the two halves of each confirmation message and
     * passed to SMSActivity and the service.
     */
    private final String          contactName;
    /**
     * This is the item's groupChatFk. A null or empty value selects single-chat handling, and the
     * value is passed to the group exit and group delete listeners.
     */
    private final String          groupSubject;
    /**
     * This is the contact number or group ID. It is used for calls, SMS, invites and mute state,
     * and sent to the service as groupID.
     */
    private final String          number;
    /**
     * The constructor keeps the values captured at long-press time, so a later change to the
     * item's fields does not affect this menu.
     */
    ChatMenuItemClickListener(ChatItemLongClickListener  owner, ArrayAdapter arrayAdapter, String conatctNumber, String contactName, String groupSubject, String chatID, int chatType, String avatarName) {
        this.owner = owner;
        this.adapter = arrayAdapter;
        this.number = conatctNumber;
        this.contactName = contactName;
        this.groupSubject = groupSubject;
        this.chatId = chatID;
        this.chatType = chatType;
        this.avatarName = avatarName;
    }

    /**
     * The tapped label is compared case-insensitively with each string resource in turn, and the
     * first match wins. A label matching none does nothing. Labels come from the current
     * resources, the same source ChatItemLongClickListener used when adding them.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String action = (String) this.adapter.getItem(which);
             // This value is computed for every choice but read only by the two add-to-contact
             // actions; the other actions use the raw number.
             String dialableNum = CommonUtils.toDialableNumber(this.number);
             if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.call))) {
                        // Places a call to the raw number through the SIP call manager.
                        SipCallManager.getInstance().makeCall(ChatFragment.activity, this.number);
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.sms))) {
                        // SMSActivity receives the display name and the raw number, not the
                        // dialable form.
                        final Intent chatIntent = new Intent(ChatFragment.activity, SMSActivity.class);
                        chatIntent.putExtra("contactName", this.contactName);
                        chatIntent.putExtra("contactNumber", this.number);
                        ChatFragment.activity.startActivity(chatIntent);
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.chat))) {
                            // A null or empty group key opens a single chat with TAG "single", the
                            // same rule as in ChatItemOpenListener.
                            if (this.groupSubject == null || this.groupSubject.length() == 0) {
                                Intent chatIntent = new Intent(ChatFragment.activity, MessageActivity.class);
                                chatIntent.putExtra("chatID", this.chatId);
                                chatIntent.putExtra("contactNumber", this.number);
                                chatIntent.putExtra("TAG", "single");
                                ChatFragment.activity.startActivity(chatIntent);
                            } else if (this.chatType == 1 || this.chatType == 3) {
                                // Groups with status 1 or 3 open with TAG "group". Status 2 falls
                                // through every branch, so choosing chat does nothing.
                                Intent chatIntent = new Intent(ChatFragment.activity, MessageActivity.class);
                                chatIntent.putExtra("chatID", this.chatId);
                                chatIntent.putExtra("contactNumber", this.number);
                                chatIntent.putExtra("TAG", "group");
                                ChatFragment.activity.startActivity(chatIntent);
                            } else if (this.chatType != 2) {
                                // Other group types are handed to the service (mode 36) before they can be opened
                                Intent confIntent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
                                confIntent.putExtra("MODE", 36);
                                confIntent.putExtra("groupID", this.number);
                                confIntent.putExtra("groupSubject", this.contactName);
                                confIntent.putExtra("groupAvatarName", this.avatarName);
                                ChatFragment.activity.startService(confIntent);
                            }
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.clear_conversation))) {
                            // Each confirmation creates a fresh Dialog in the shared
                            // ChatFragment.dialog field, which its yes and no listeners later
                            // dismiss. Opening another confirmation first replaces that reference.
                            ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ChatFragment.dialog.setContentView(R.layout.dialog_confirm);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_title);
                            // The title view is hidden, and groupTitle is then pointed at txt_msg,
                            // so afterwards the static refers to the message view.
                            ChatFragment.groupTitle.setVisibility(View.GONE);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            // The message is part 1, then the name, then part 2, with no
                            // separators added. For example, contactName "Team" gives msg_1 +
                            // "Team" + msg_2.
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.clear_conversation_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.clear_conversation_msg_2)).toString());
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelClearConversationListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmClearConversationListener(ChatMenuItemClickListener.this, this.chatId, this.number));
                            // Yes keeps the chat but resets it and deletes its messages through
                            // ConfirmClearConversationListener.
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.invite))) {
                        Intent sendIntent = new Intent("android.intent.action.SENDTO");
                            // A plus is prepended and Uri.encode escapes it. For example, number
                            // 15551234 gives smsto:%2B15551234.
                            sendIntent.setData(Uri.parse(new StringBuilder("smsto:").append(Uri.encode("+" + this.number)).toString()));
                            sendIntent.putExtra("sms_body", ChatFragment.activity.getResources().getString(R.string.send_sms_message));
                            sendIntent.putExtra("exit_on_sent", true);
                            // This opens the system SMS composer with the invite text from
                            // resources already in the body.
                            ChatFragment.activity.startActivity(sendIntent);
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.delete_chat))) {
                            ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ChatFragment.dialog.setContentView(R.layout.dialog_confirm);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_title);
                            ChatFragment.groupTitle.setVisibility(View.GONE);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            // Deletion removes both the chat log row and the messages for chatId
                            // through ConfirmDeleteChatListener.
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.delete_chat_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.delete_chat_msg_2)).toString());
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelDeleteChatListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmDeleteChatListener(ChatMenuItemClickListener.this, this.chatId));
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.group_info))) {
                            // GroupInfoActivity is given only the chat ID.
                            Intent groupIntent = new Intent(ChatFragment.activity, GroupInfoActivity.class);
                            groupIntent.putExtra("chatID", this.chatId);
                            ChatFragment.activity.startActivity(groupIntent);
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.delete_and_exit_group))) {
                            ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ChatFragment.dialog.setContentView(R.layout.dialog_confirm);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_title);
                            ChatFragment.groupTitle.setVisibility(View.GONE);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            // Yes passes the group key and the number to GroupExitListener; no
                            // closes through CancelExitGroupListener.
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.delete_and_exit_group_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.delete_and_exit_group_msg_2)).toString());
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelExitGroupListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new GroupExitListener(ChatMenuItemClickListener.this, this.groupSubject, this.number));
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.delete_group))) {
                            ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            ChatFragment.dialog.setContentView(R.layout.dialog_confirm);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_title);
                            ChatFragment.groupTitle.setVisibility(View.GONE);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            // Here the no button uses DismissClickListener rather than a Cancel
                            // class, and yes passes only the group key to
                            // DeleteGroupClickListener.
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.delete_group_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.delete_group_msg_2)).toString());
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new DismissClickListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new DeleteGroupClickListener(ChatMenuItemClickListener.this, this.groupSubject));
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.mute))) {
                             ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // The mute dialog uses its own layout with no title view to hide. It
                            // adds a checkbox, kept in the static ChatFragment.checkBox, which has
                            // its own ToggleClickListener.
                            ChatFragment.dialog.setContentView(R.layout.dialog_mute);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.mute_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.mute_msg_2)).toString());
                            ChatFragment.checkBox = (CheckBox) ChatFragment.dialog.findViewById(R.id.checkbox_dialog);
                            ChatFragment.checkBox.setOnClickListener(new ToggleClickListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelMuteListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmMuteListener(ChatMenuItemClickListener.this, this.number));
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.unmute))) {
                             ChatFragment.dialog = new Dialog(ChatFragment.activity);
                            ChatFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Unmute uses the plain confirm layout, with the same title-hiding and
                            // message-building steps as the other confirmations.
                            ChatFragment.dialog.setContentView(R.layout.dialog_confirm);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_title);
                            ChatFragment.groupTitle.setVisibility(View.GONE);
                            ChatFragment.groupTitle = (TextView) ChatFragment.dialog.findViewById(R.id.txt_msg);
                            ChatFragment.groupTitle.setText(new StringBuilder(String.valueOf(ChatFragment.activity.getResources().getString(R.string.unmute_msg_1))).append(this.contactName).append(ChatFragment.activity.getResources().getString(R.string.unmute_msg_2)).toString());
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelUnmuteListener(ChatMenuItemClickListener.this));
                            ((Button) ChatFragment.dialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmUnmuteListener(ChatMenuItemClickListener.this, this.number));
                            ChatFragment.dialog.show();
                    } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.add_to_contact))) {
                            Intent intent = new Intent("android.intent.action.INSERT");
                            intent.setType("vnd.android.cursor.dir/contact");
                            // This opens the system screen for inserting a new contact, with the
                            // dialable number prefilled in the phone field.
                            intent.putExtra("phone", dialableNum);
                            // Both contact screens use request code 1, so their results come back
                            // under the same code, to ChatFragment's onActivityResult.
                            ((MainActivity) ChatFragment.activity).getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).startActivityForResult(intent, 1);
                      } else if (action.equalsIgnoreCase(ChatFragment.activity.getResources().getString(R.string.add_to_existing_contact))) {
                            // INSERT_OR_EDIT lets the user pick an existing contact to receive the
                            // dialable number, or create a new one.
                            Intent in = new Intent("android.intent.action.INSERT_OR_EDIT");
                            in.putExtra("phone", dialableNum);
                            in.setType("vnd.android.cursor.item/contact");
                            ((MainActivity) ChatFragment.activity).getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).startActivityForResult(in, 1);
                    }
        }
}
