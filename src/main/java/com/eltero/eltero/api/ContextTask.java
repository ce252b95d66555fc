/*
 * A Runnable so the notification rebuild can be handed to a thread or handler. run only forwards
 * the stored context and the argument 2 to GlobalNotifier.
 */
package com.eltero.eltero.api;

import android.content.Context;

/**
 * Rebuilds the chat notification from the unread messages, without sound; with nothing unread it
 * is removed.
 */
final class ContextTask implements Runnable {
	private final Context context;

	ContextTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		GlobalNotifier.showMessageNotification(context, 2);
	}
}
