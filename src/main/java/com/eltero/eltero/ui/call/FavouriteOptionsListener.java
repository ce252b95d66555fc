/*
 * Handles a choice from a favourite contact's options list by comparing the chosen item's text
 * with localized strings for call, SMS, invite, chat, remove, add to contact and add to existing
 * contact. Each branch starts the matching call or activity, except remove, which builds a
 * confirmation dialog in the static FavouriteFragment.dialog and wires CancelClickListener and
 * RemoveConfirmListener to its buttons. An item that matches none of the strings does nothing.
 */
package com.eltero.eltero.ui.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;

final class FavouriteOptionsListener implements DialogInterface.OnClickListener {

	final FavouriteFragment fragment;
	private final String number;
	private final ArrayAdapter adapter;
	private final String name;

	FavouriteOptionsListener(FavouriteFragment fragment, ArrayAdapter adapter, String number, String name) {
		this.fragment = fragment;
		this.adapter = adapter;
		this.number = number;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		// Matching is by displayed text, so the adapter's items must come from the same string
		// resources checked below.
		String chosen = (String) adapter.getItem(which);
		String n = this.number;
		// The plus-prefixed copy, where 601234 becomes +601234, is used only by the two
		// add-contact branches; call, SMS and chat pass the stored number unchanged.
		if (n.startsWith("60"))
			n = "+" + n;

		if(chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.call))) {
			SipCallManager.getInstance().makeCall(this.fragment.getActivity(), this.number);
		} else if(chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.sms))) {
			Intent sms = new Intent(this.fragment.getActivity(), SMSActivity.class);
			sms.putExtra("contactName", name);
			sms.putExtra("contactNumber", this.number); 

			this.fragment.startActivity(sms);
		} else if(chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.invite))) {
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
			// Invite always prepends a plus and URI-encodes the result, and exit_on_sent asks the
			// messaging app to return after sending.
			smsIntent.setData(Uri.parse("smsto:"+Uri.encode("+" + this.number)));
			smsIntent.putExtra("sms_body", FavouriteFragment.activity.getResources().getString(R.string.send_sms_message));
			smsIntent.putExtra("exit_on_sent", true);
			FavouriteFragment.activity.startActivity(smsIntent);
		} else if(chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.chat))) {
			Intent chat = new Intent(this.fragment.getActivity(), MessageActivity.class);
			// The chat ID is looked up from the number, so the message screen receives the chat
			// tied to this contact.
			chat.putExtra("chatID", ChatModel.getChatIDByContactNumber(this.fragment.getActivity(), this.number));
			chat.putExtra("contactNumber", this.number);
			chat.putExtra("TAG", "single");
			this.fragment.getActivity().startActivity(chat);
		} else if(chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.remove))) {
			FavouriteFragment.dialog = new Dialog(this.fragment.getActivity());
			FavouriteFragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			FavouriteFragment.dialog.setContentView(R.layout.dialog_confirm);
			// titleView and footerButton are reused: first to hide the title and set the message,
			// then to wire the No and Yes buttons in turn.
			this.fragment.titleView = (TextView) FavouriteFragment.dialog.findViewById(R.id.txt_title);
			this.fragment.titleView.setVisibility(View.GONE);
			this.fragment.titleView = (TextView) FavouriteFragment.dialog.findViewById(R.id.txt_msg);
			this.fragment.titleView.setText("Remove \"" + name + "\" from favourite?");
			this.fragment.footerButton = (Button) FavouriteFragment.dialog.findViewById(R.id.btn_no);
			this.fragment.footerButton.setOnClickListener(new CancelClickListener(this));
			this.fragment.footerButton = (Button) FavouriteFragment.dialog.findViewById(R.id.btn_yes);
			// The confirm listener gets this listener as its parent to reach the fragment, plus
			// the number whose favourite flag it clears.
			this.fragment.footerButton.setOnClickListener(new RemoveConfirmListener(this, this.number));
			FavouriteFragment.dialog.show();
		} else if (chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.add_to_contact))) {
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

			intent.putExtra(ContactsContract.Intents.Insert.PHONE, n);
			// Both add-contact branches use request code 1 on the fragment, so its
			// onActivityResult sees that code when the contacts app returns.
			this.fragment.startActivityForResult(intent, 1);
		} else if (chosen.equalsIgnoreCase(this.fragment.getResources().getString(R.string.add_to_existing_contact))) {
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, n);
			intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			this.fragment.startActivityForResult(intent, 1);
		}
	}
}
