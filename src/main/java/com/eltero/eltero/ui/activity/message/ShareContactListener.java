/*
 * Click handler for the share-contact choice in the media dialog. ACTION_PICK on the Phone content
 * URI makes the contacts app return one phone data row rather than a whole contact, and the dialog
 * closes right after the launch.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a phone number from the contacts app; request code 800 hands the row to ContactShareTask.
 */
final class ShareContactListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, 800);
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    ShareContactListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
