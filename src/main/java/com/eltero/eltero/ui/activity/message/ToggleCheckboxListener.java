/*
 * Flips the activity's isActive flag and shows the matching checkbox drawable.
 * ApplyDurationListener later saves whichever value this toggle leaves.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ToggleCheckboxListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    ToggleCheckboxListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        if (optionsListener.activity.isActive) {
            optionsListener.activity.isActive = false;
            optionsListener.activity.checkBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
            return;
        } else {
            optionsListener.activity.isActive = true;
            optionsListener.activity.checkBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
            return;
        }
    }
}
