/*
 * Holds the views looked up once when a row is inflated, so a recycled row can be refilled without
 * searching its layout again. name is an EmojiconTextView so that emoji in names render.
 */
package com.eltero.eltero.ui.call;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Caches a call log row's views; stored as the row's tag.
 */
final class CallViewHolder {
    public LinearLayout row;
    public TextView header;
    public ImageView avatar;
    public TextView presence;
    public EmojiconTextView name;
    public TextView phoneNumber;
    public TextView date;
    public TextView count;
    public ImageView type;
}
