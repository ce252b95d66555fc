/*
 * Holds one favourites row's child views, kept as the row's tag so FavouriteAdapter can rebind
 * recycled rows without looking the views up again.
 */
package com.eltero.eltero.ui.call;

import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

final class ViewHolder {
	public ImageView avatar;
	public EmojiconTextView name;
	public TextView phoneNumber;
	public ImageView presence;
	public EmojiconTextView statusText;
}
