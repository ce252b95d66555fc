/*
 * Handles a choice from the group options list in GroupInfoActivity by matching the chosen label
 * against resource strings, ignoring case. The edit and add-member choices start other activities
 * with the group id. Clear, delete-and-exit, delete, mute and unmute each build a fresh dialog,
 * store it in the static GroupInfoActivity.confirmDialog and attach a cancel and a confirm
 * listener. Those listeners receive this object and reach the activity through its activity field.
 * They dismiss the dialog through the static field, so it must be assigned before they run.
 */
package com.eltero.eltero.ui.activity.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.ui.activity.contact.ContactActivity;

final class GroupOptionsClickListener implements DialogInterface.OnClickListener {

	/**
	 * Handed to the dialog listeners through this object; the confirm listeners read ids and the
	 * active flag from it.
	 */
	final GroupInfoActivity activity;
	/**
	 * Holds the option labels; the clicked position is looked up here, so its items must be
	 * Strings.
	 */
	private final ArrayAdapter optionsAdapter;

	GroupOptionsClickListener(GroupInfoActivity activity,
			ArrayAdapter optionsAdapter) {
		this.activity = activity;
		this.optionsAdapter = optionsAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final String s = (String) this.optionsAdapter
				.getItem(which);
		// Branches are tested in order and the first matching label wins; a label that matches
		// none does nothing.
		if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.edit_group))) {
			final Intent editgroupIntent = new Intent(this.activity,
					GroupEditActivity.class);
			// The edit screen receives EDIT_GROUP_KEY 0 and the group id as extras.
			editgroupIntent.putExtra("EDIT_GROUP_KEY", 0);
			editgroupIntent.putExtra("groupID", this.activity.groupId);
			this.activity.startActivity(editgroupIntent);
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.add_new_member))) {
			// The picker opens only while the member count is below the limit minus one, as the
			// add-member button checks. With a limit of 50, a count of 48 opens it and 49 does nothing.
			if (GroupDao.getGroupMemberCount(this.activity,
					this.activity.groupId) < GroupDao.getGroupMembersLimit(this.activity, this.activity.groupId) - 1) {
				final Intent addMemberIntent = new Intent(this.activity,
						ContactActivity.class);
				addMemberIntent.putExtra("groupID", this.activity.groupId);
				addMemberIntent.putExtra("type", 4);
				this.activity.startActivity(addMemberIntent);
			}
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.clear_conversation))) {
			// A new Dialog replaces whatever the static field held, so the cancel and confirm
			// listeners dismiss the dialog shown last.
			GroupInfoActivity.confirmDialog = new Dialog(this.activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The shared confirm layout provides txt_title, txt_msg, btn_no and btn_yes; the title
			// is hidden and the message puts the group subject between two resource strings.
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			((TextView) GroupInfoActivity.confirmDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
			((TextView) GroupInfoActivity.confirmDialog.findViewById(R.id.txt_msg))
					.setText(String.valueOf(this.activity.getResources().getString(R.string.clear_conversation_msg_1)) + this.activity.subject + this.activity.getResources().getString(R.string.clear_conversation_msg_2));
			((Button) GroupInfoActivity.confirmDialog.findViewById(R.id.btn_no)).setOnClickListener(new CancelClearListener(this));
			((Button) GroupInfoActivity.confirmDialog.findViewById(R.id.btn_yes)).setOnClickListener(new ConfirmClearListener(this));
			// Nothing is cleared until btn_yes fires ConfirmClearListener; btn_no only dismisses.
			GroupInfoActivity.confirmDialog.show();
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.delete_and_exit_group))) {
			GroupInfoActivity.confirmDialog = new Dialog(this.activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			((TextView) GroupInfoActivity.confirmDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
			((TextView) GroupInfoActivity.confirmDialog.findViewById(R.id.txt_msg))
					.setText(String.valueOf(this.activity.getResources().getString(R.string.delete_and_exit_group_msg_1))+ this.activity.subject +this.activity.getResources().getString(R.string.delete_and_exit_group_msg_2));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no))
					.setOnClickListener(new CancelDeleteExitListener(this));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes))
					.setOnClickListener(new ConfirmDeleteExitListener(this));
			// Leaving happens in ConfirmDeleteExitListener, which also finishes this activity and
			// the message screen.
			GroupInfoActivity.confirmDialog.show();
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.delete_group))) {
			GroupInfoActivity.confirmDialog = new Dialog(this.activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			((TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_title))
					.setVisibility(View.GONE);
			((TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg))
					.setText(String.valueOf(this.activity.getResources().getString(R.string.delete_group_msg_1)) + this.activity.subject + this.activity.getResources().getString(R.string.delete_group_msg_2));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no))
					.setOnClickListener(new CancelDeleteGroupListener(this));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes))
					.setOnClickListener(new ConfirmDeleteGroupListener(this));
			// Deletion runs in ConfirmDeleteGroupListener, which sends no mode 40 request.
			GroupInfoActivity.confirmDialog.show();
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.mute))) {
			GroupInfoActivity.confirmDialog = new Dialog(this.activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Mute uses its own layout with a checkbox and no title to hide; its message is built
			// the same way as the others.
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_mute);
			((TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg))
					.setText(String.valueOf(this.activity.getResources().getString(R.string.mute_msg_1)) + this.activity.subject + this.activity.getResources().getString(R.string.mute_msg_2));
			// The checkbox is kept on the activity so MuteCheckboxListener can change its drawable
			// while toggling active.
			this.activity.checkBox = (CheckBox) GroupInfoActivity.confirmDialog
					.findViewById(R.id.checkbox_dialog);
			this.activity.checkBox
					.setOnClickListener(new MuteCheckboxListener(this));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no))
					.setOnClickListener(new CancelMuteListener(this));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes))
					.setOnClickListener(new ConfirmMuteListener(this));
			// The mute is saved only when btn_yes runs ConfirmMuteListener, using the active flag
			// as the checkbox left it.
			GroupInfoActivity.confirmDialog.show();
		} else if (s.equalsIgnoreCase(this.activity.getResources().getString(R.string.unmute))) {
			GroupInfoActivity.confirmDialog = new Dialog(this.activity);
			GroupInfoActivity.confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Unmute reuses the confirm layout; ConfirmUnmuteListener sets active to true and
			// stores a time of 0.
			GroupInfoActivity.confirmDialog.setContentView(R.layout.dialog_confirm);
			((TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_title))
					.setVisibility(View.GONE);
			((TextView) GroupInfoActivity.confirmDialog
					.findViewById(R.id.txt_msg))
					.setText(String.valueOf(this.activity.getResources().getString(R.string.unmute_msg_1))+ this.activity.subject +this.activity.getResources().getString(R.string.unmute_msg_2));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_no))
					.setOnClickListener(new CancelUnmuteListener(this));
			((Button) GroupInfoActivity.confirmDialog
					.findViewById(R.id.btn_yes))
					.setOnClickListener(new ConfirmUnmuteListener(this));
			GroupInfoActivity.confirmDialog.show();
		}
		return;
	}
}
