/*
 * Holds the five child views of a call-list row, so CallListAdapter finds them once and reuses
 * them.
 */
package com.eltero.eltero.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

final class CallListViewHolder {
    public ImageView avatar;
    public ImageView presence;
    public EmojiconTextView name;
    public TextView phoneNumber;
    public EmojiconTextView statusText;
}
