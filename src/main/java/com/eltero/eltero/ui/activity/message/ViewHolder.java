/*
 * Caches the child views of one inflated message row, so a recycled row can be bound again without
 * looking its children up once more. The fields are package-private and stay null until someone
 * assigns them. The right side has its own status icon and progress bar. The left side adds a
 * sender name. unreadText stands apart from the three groups.
 */
package com.eltero.eltero.ui.activity.message;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Holds one message row's views: the own bubble (right), the other side's bubble (left) and the
 * centred info line. Stored as the row's tag.
 */
final class ViewHolder {
	RelativeLayout rightLayout;
	TextView rightDateTime;
	ImageView rightStatusIcon;
	LinearLayout rightWrapper;
	EmojiconTextView rightMessage;
	FrameLayout rightMediaFrame;
	ImageView rightMedia;
	ImageView rightMediaPlay;
	ProgressBar rightMediaProgress;
	ImageView rightAvatar;
	LinearLayout leftWrapper;
	ImageView leftAvatar;
	EmojiconTextView leftMessage;
	FrameLayout leftMediaFrame;
	ImageView leftMedia;
	ImageView leftMediaPlay;
	ProgressBar leftMediaProgress;
	TextView leftDateTime;
	EmojiconTextView leftName;
	LinearLayout infoLayout;
	TextView infoMessage;
	TextView infoDateTime;
	TextView unreadText;
}
