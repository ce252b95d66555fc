package com.eltero.eltero.ui.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.util.PreferenceStore;

/**
 * Handles the wallpaper option list by comparing the tapped item's text with the change and remove
 * strings. Change opens the system picker for any image type with request code 700, and the result
 * goes to the activity. Remove clears the saved wallpaper and applies an empty path. Any other
 * item does nothing.
 */
final class WallpaperChoiceListener implements DialogInterface.OnClickListener {
    private final ArrayAdapter adapter;
    final ChatOptionsListener optionsListener;

    WallpaperChoiceListener(ChatOptionsListener chatOptionsListener, ArrayAdapter arrayadapter) {
        optionsListener = chatOptionsListener;
        adapter = arrayadapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String s = (String) adapter.getItem(i);
        // Because items are matched by their displayed text, the adapter's entries must use these
        // same string resources to be recognised.
        if (s.equalsIgnoreCase(optionsListener.activity.getResources().getString(R.string.change_wallpaper))) {
            Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
            intent1.setType("image/*");
            optionsListener.activity.startActivityForResult(intent1, 700);
        } else if (s.equalsIgnoreCase(optionsListener.activity.getResources().getString(R.string.remove_wallpaper))) {
            PreferenceStore.editWallpaper(optionsListener.activity, null);
            MessageActivity.applyWallpaper(optionsListener.activity, "");
        }
    }
}
