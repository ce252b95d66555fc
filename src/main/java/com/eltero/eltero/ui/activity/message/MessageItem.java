/*
 * Mutable record used both for chat rows and for picker entries. Each use fills only its own
 * fields and leaves the rest at null, zero or false.
 */
package com.eltero.eltero.ui.activity.message;

/**
 * One message row (ChatModel), or one sticker/emoticon of the picker (MessageActivity), where code
 * is the text sent and position the index into the adapter's image list. timestamp is in seconds.
 */
public class MessageItem {
	public String message;
	public String msgId;
	public int msgType;
	public int sentStatus;
	public boolean isOutgoing;
	public boolean isGroup;
	public String contactNumber;
	public String displayName;
	public String nickName;
	public String avatar;
	public int colorIndex;
	public String fileName;
	public long timestamp;
	public String code;
	public int position;

	/**
	 * Stores the value as given, with no conversion, so callers must already pass seconds.
	 */
	public void setTime(long time) {
		this.timestamp = time;
	}
}
