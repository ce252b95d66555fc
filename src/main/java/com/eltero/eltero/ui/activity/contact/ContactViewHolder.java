/*
 * Holds the child views of one contact row. ContactAdapter.getView stores it in the row's tag, so
 * recycled rows skip the view lookups.
 */
package com.eltero.eltero.ui.activity.contact;

import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

final class ContactViewHolder {

    public EmojiconTextView header;
    public TextView phoneNumber;
    public ImageView avatar;
    public ImageView presenceIcon;
    public EmojiconTextView name;
    public EmojiconTextView statusText;
    public TextView memberType;
    public EmojiconTextView nickname;
    public ImageView checkedIcon;

}
