/*
 * Jumps the message list to its end and then smooth-scrolls there. getCount includes header views
 * such as the load-more button.
 */
package com.eltero.eltero.ui.activity.message;

final class ScrollDownRunnable implements Runnable {
    final MessageActivity activity;

    ScrollDownRunnable(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageList.getCount());
        activity.messageList.smoothScrollToPosition(activity.messageList.getCount());
    }
}
