/*
 * Acts on a choice from the phone-link dialog built in WebActivityClient.shouldOverrideUrlLoading.
 * It reads the chosen label back from the same adapter and, for the digits-only number, places a
 * SIP call, opens a chat, or opens the contacts app to insert or edit.
 */
package com.eltero.eltero.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;

import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.ui.activity.message.MessageActivity;

final class PhoneOptionClickListener implements DialogInterface.OnClickListener {
	private final ArrayAdapter<String> adapter;
	private final String number;

	final WebActivityClient client;

	PhoneOptionClickListener(WebActivityClient client,
			ArrayAdapter<String> adapter, String number) {
		this.client = client;
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Labels are matched case-insensitively against the strings the dialog adds. A label with
		// no match does nothing, so these strings must stay in step with WebActivityClient.
		String strName = adapter.getItem(which);
		if (strName.equalsIgnoreCase("Call")) {
			// The "yp" argument is passed to readyToMakeCall as it stands.
			SipCallManager.getInstance().readyToMakeCall(client.activity,
					number, "yp");
		} else if (strName.equalsIgnoreCase("Chat")) {
			Intent intentChat = new Intent(client.activity, MessageActivity.class);
			// The chat screen gets the chat ID looked up by number, the number itself, and TAG
			// "single".
			intentChat.putExtra("chatID",
					ChatModel.getChatIDByContactNumber(client.activity, number));
			intentChat.putExtra("contactNumber", number);
			intentChat.putExtra("TAG", "single");
			client.activity.startActivity(intentChat);
		} else if (strName.equalsIgnoreCase("Add to contact")) {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			// Both contact intents return their result under the activity's mediaRequestCode.
			client.activity.startActivityForResult(intent, client.activity.mediaRequestCode);
		} else if (strName.equalsIgnoreCase("Add to existing contact")) {
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			client.activity.startActivityForResult(intent, client.activity.mediaRequestCode);
		}
	}
}
