/*
 * Moves the list selection to the count of rows, headers included, then animates a scroll to the
 * same position so the newest message is in view.
 */
package com.eltero.eltero.ui.activity.message;

final class ScrollToBottomRunnable implements Runnable {

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageList.getCount());
        activity.messageList.smoothScrollToPosition(activity.messageList.getCount());
    }

    final MessageActivity activity;

    ScrollToBottomRunnable(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
