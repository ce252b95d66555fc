/*
 * Handles the main menu dialog by matching the chosen label case-insensitively against string
 * resources. Chat, group chat and call choices open ContactActivity with different type values,
 * and edit profile opens EditActivity. The two reset choices build a confirm dialog stored in the
 * static MainActivity.duplicateDialog, which their Yes and No button listeners later read to
 * dismiss it. Restart and exit end the process at once.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.option.EditActivity;

final class MainMenuListener implements DialogInterface.OnClickListener {
	private final ArrayAdapter adapter;
	private final Activity activity;

	MainMenuListener(final ArrayAdapter adapter, Activity activity) {
		super();
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Intent intent;

		// The label is read back from the same adapter that filled the dialog, so the click index
		// must match adapter order.
		final String item = (String) this.adapter.getItem(which);
		if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.new_chat))) {
			intent = new Intent(this.activity, ContactActivity.class);
			// ContactActivity picks its mode from "type": 6 here, 5 for group chat and 1 for a
			// call.
			intent.putExtra("type", 6);
			this.activity.startActivity(intent);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.new_group_chat))) {
			intent = new Intent(this.activity, ContactActivity.class);
			intent.putExtra("type", 5);
			this.activity.startActivity(intent);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.make_call))) {
			intent = new Intent(this.activity, ContactActivity.class);
			intent.putExtra("type", 1);
			this.activity.startActivity(intent);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.reset_call_log))) {
			// The dialog is kept in a static field so the button listeners can dismiss it later;
			// building a new one replaces the earlier reference.
			MainActivity.duplicateDialog = new Dialog(this.activity);
			// requestWindowFeature must come before setContentView, or Android throws when the
			// feature is requested.
			MainActivity.duplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			MainActivity.duplicateDialog.setContentView(R.layout.dialog_confirm);
			final TextView title = (TextView) MainActivity.duplicateDialog.findViewById(R.id.txt_title);
			// The shared confirm layout's title is hidden, so only the message shows.
			title.setVisibility(View.GONE);

			final TextView msg = (TextView) MainActivity.duplicateDialog.findViewById(R.id.txt_msg);
			msg.setText(this.activity.getResources().getString(R.string.reset_call_log_msg));

			final Button cancel = (Button) MainActivity.duplicateDialog.findViewById(R.id.btn_no);
			// The cancel listener only dismisses the dialog held in duplicateDialog.
			cancel.setOnClickListener(new ResetCallLogCancelListener(this));

			final Button ok = (Button) MainActivity.duplicateDialog.findViewById(R.id.btn_yes);
			// Confirm clears the call log, broadcasts a refresh and then dismisses the dialog.
			ok.setOnClickListener(new ResetCallLogConfirmListener(this, activity));
			MainActivity.duplicateDialog.show();
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.reset_chat_log))) {
			// Same confirm dialog as above with the chat-log message, and it again overwrites the
			// static reference.
			MainActivity.duplicateDialog = new Dialog(this.activity);
			MainActivity.duplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			MainActivity.duplicateDialog.setContentView(R.layout.dialog_confirm);
			final TextView title = (TextView) MainActivity.duplicateDialog.findViewById(R.id.txt_title);
			title.setVisibility(View.GONE);

			final TextView msg = (TextView) MainActivity.duplicateDialog.findViewById(R.id.txt_msg);
			msg.setText(this.activity.getResources().getString(R.string.reset_chat_log_msg));

			final Button cancel = (Button) MainActivity.duplicateDialog.findViewById(R.id.btn_no);
			cancel.setOnClickListener(new ResetChatLogCancelListener(this));

			final Button ok = (Button) MainActivity.duplicateDialog.findViewById(R.id.btn_yes);
			// The Yes button gets the chat-log confirm listener, which is given this listener and
			// the activity.
			ok.setOnClickListener(new ResetChatLogClickListener(this, activity));
			MainActivity.duplicateDialog.show();
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.edit_profile))) {
			intent = new Intent(this.activity, EditActivity.class);
			// EditActivity reads "EDIT_KEY" to choose what to edit; this menu passes 0.
			intent.putExtra("EDIT_KEY", 0);
			this.activity.startActivity(intent);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.restart))) {
			// schedule the splash screen to relaunch shortly, then kill the process
			intent = new Intent(this.activity, SplashActivity.class);
			// The pending intent wraps the splash launch so AlarmManager can start it after this
			// process has ended.
			final PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 123456, intent, 268435456);
			((AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE)).set(1, System.currentTimeMillis() + 100L, pendingIntent);
			// The alarm must be set before exiting; the system holds it, so it still fires 100 ms
			// after it was set.
			System.exit(0);
		} else if(item.equalsIgnoreCase(this.activity.getResources().getString(R.string.exit))) {
			// Ends the process at once.
			System.exit(0);
		}
	}
}
