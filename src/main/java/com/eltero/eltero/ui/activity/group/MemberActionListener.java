/*
 * Carries out the action picked in a member's long-press dialog. The picked label is read back
 * from the adapter GroupInfoActivity filled and compared, ignoring case, with string resources, so
 * the labels added there must match these branches. Call, SMS and chat start other screens
 * directly. The add-contact choices open the contacts editor for a result. Remove, assign and
 * revoke first build a confirm prompt in GroupInfoActivity.confirmDialog, whose yes and no
 * listeners do the work.
 */
package com.eltero.eltero.ui.activity.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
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

final class MemberActionListener implements DialogInterface.OnClickListener {

	/**
	 * The same adapter the dialog displays, so the clicked position maps straight to its label.
	 */
	private final ArrayAdapter adapter;
	private final String number;
	private final String name;
	/**
	 * Kept package-visible so the confirm and cancel listeners can reach the group ID and start
	 * services.
	 */
	final GroupInfoActivity activity;
	
	MemberActionListener(final GroupInfoActivity activity,ArrayAdapter adapter, String number, String name) {
		this.activity = activity;
		this.adapter = adapter;
		this.number = number;
		this.name = name;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final String strName = (String) adapter.getItem(which);
		// Only the add-contact branches use photoNumber; call, SMS and chat use the raw number.
		// For example, "60123456" becomes "+60123456", while "0123456" stays as it is.
		String photoNumber = this.number;
		// numbers starting with the 60 country code get a leading +
		if (photoNumber.startsWith("60")) {
			photoNumber = "+" + photoNumber;
		}
		if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.call))) {
			SipCallManager.getInstance().makeCall(activity, this.number);
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.sms))) {
			final Intent it = new Intent(activity, SMSActivity.class);
			it.putExtra("contactName", name);
			it.putExtra("contactNumber", this.number);
			activity.startActivity(it);
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.chat))) {
			final Intent it = new Intent(activity, MessageActivity.class);
			// The one-to-one chat is found by contact number, and the intent is tagged single so
			// MessageActivity opens a direct chat, not a group.
			it.putExtra("chatID",
					ChatModel.getChatIDByContactNumber(activity, this.number));
			it.putExtra("contactNumber", this.number);
			it.putExtra("TAG", "single");
			activity.startActivity(it);
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.add_to_contact))) {
			final Intent intentCreate = new Intent(Intents.Insert.ACTION);
			intentCreate.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intentCreate.putExtra(Intents.Insert.PHONE, photoNumber);
			// Uses the activity's requestCode, so the activity's onActivityResult starts the media
			// sync once the contact is saved.
			activity.startActivityForResult(intentCreate, activity.requestCode);
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.add_to_existing_contact))) {
			final Intent intentCreate = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intentCreate.putExtra(Intents.Insert.PHONE, photoNumber);
			intentCreate.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			activity.startActivityForResult(intentCreate, activity.requestCode);
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.remove_from_group))) {
			// A new dialog replaces the static one each time. The no and yes buttons below both
			// dismiss whatever confirmDialog holds when they are clicked.
			GroupInfoActivity.confirmDialog = new Dialog(activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			TextView title = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_title);
			title.setVisibility(View.GONE);
			TextView msg = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg);
			// The prompt text is fixed English built from the member name and the subject that
			// refreshGroupInfo last loaded.
			msg.setText("Remove \"" + name + "\" from \"" + activity.subject
					+ "\" group?");
			Button btnNo = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no);
			btnNo.setOnClickListener(new RemoveCancelListener(this));
			Button btnYes = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes);
			// The yes listener captures the member's number now, so a later list reload does not
			// change which member is removed.
			btnYes.setOnClickListener(new RemoveConfirmListener(this, number));
			GroupInfoActivity.confirmDialog.show();
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.assign_group_moderator))) {
			GroupInfoActivity.confirmDialog = new Dialog(activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			TextView title = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_title);
			title.setVisibility(View.GONE);
			TextView msg = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg);
			msg.setText("Assign \"" + name + "\" as group \"" + activity.subject
					+ "\" moderator?");
			Button btnNo = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no);
			btnNo.setOnClickListener(new ModeratorCancelListener(this));
			Button btnYes = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes);
			// The number is captured now; the yes listener sends mode 42 with memberType
			// moderator.
			btnYes.setOnClickListener(new AssignModeratorListener(this, number));
			GroupInfoActivity.confirmDialog.show();
		} else if (strName.equalsIgnoreCase(activity.getResources().getString(
				R.string.revoke_group_moderator))) {
			GroupInfoActivity.confirmDialog = new Dialog(activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			TextView title = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_title);
			title.setVisibility(View.GONE);
			TextView msg = (TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg);
			msg.setText("Revoke moderator \"" + name + "\" from group \""
					+ activity.subject + "\"?");
			Button btnNo = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no);
			btnNo.setOnClickListener(new RevokeCancelListener(this));
			Button btnYes = (Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes);
			// The number is captured now; the yes listener sends mode 42 with memberType member.
			btnYes.setOnClickListener(new RevokeModeratorListener(this, number));
			GroupInfoActivity.confirmDialog.show();
		} else if (strName.equalsIgnoreCase("Contact info")) {

		}
	}
}
