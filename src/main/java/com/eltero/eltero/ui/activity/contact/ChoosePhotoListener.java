/*
 * Click handler for the gallery choice in the avatar dialog. It starts an image picker and closes
 * the dialog at once, without waiting for the result.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.Intent;
import android.view.View;

/**
 * Opens any app that returns an image for the new group's avatar, then closes the shared avatar
 * dialog. onActivityResult takes any successful result, so request code 2 only tells it apart
 * from the camera's 1.
 */
final class ChoosePhotoListener implements View.OnClickListener {
    final ContactActivity activity;

    ChoosePhotoListener(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
        // avatarDialog is static on ContactActivity, so this closes whichever avatar dialog the
        // class holds now, not one owned by this activity instance.
        ContactActivity.avatarDialog.dismiss();
    }
}
