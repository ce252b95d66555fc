/*
 * Saves the mute setting for the current recipient with the flag forced on and 0L as the time
 * value, then closes the shared dialog held by the activity.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

import com.eltero.eltero.util.PreferenceStore;

final class ApplyFlagListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    ApplyFlagListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        // The field is set before saving, so the flag stays true on the activity for any later
        // dialog listener that reads it.
        optionsListener.activity.isActive = true;
        PreferenceStore.editNotifyMuteByContactNumber(optionsListener.activity, optionsListener.activity.recipient, optionsListener.activity.isActive, 0L);
        optionsListener.activity.mediaDialog.dismiss();
    }
}
