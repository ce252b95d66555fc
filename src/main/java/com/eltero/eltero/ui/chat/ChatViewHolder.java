/*
 * Holds the child views of one adapter_chat row; ChatListAdapter stores it as the row's tag so
 * recycled rows skip findViewById.
 */
package com.eltero.eltero.ui.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

final class ChatViewHolder {
	
	public LinearLayout row;
	public TextView presenceIcon, unreadCount;
	public ImageView avatar, muteIcon;
	public EmojiconTextView nameText, summaryText;
	public TextView dateText;
	
};
