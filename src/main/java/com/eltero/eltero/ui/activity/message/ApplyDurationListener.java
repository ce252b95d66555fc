/*
 * Handles a button in the chat options dialog by saving the notification mute setting for the
 * current recipient, then closing the shared dialog. The setting uses the activity's isActive flag
 * and a value computed from CommonUtils.nowSeconds().
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.PreferenceStore;

final class ApplyDurationListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    ApplyDurationListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        // isActive holds whatever ToggleCheckboxListener last set while the dialog was open.
        PreferenceStore.editNotifyMuteByContactNumber(optionsListener.activity, optionsListener.activity.recipient, optionsListener.activity.isActive, CommonUtils.nowSeconds() * CommonUtils.nowSeconds());
        optionsListener.activity.mediaDialog.dismiss();
    }
}
