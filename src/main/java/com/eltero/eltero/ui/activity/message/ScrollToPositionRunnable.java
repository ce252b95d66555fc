/*
 * Scrolls the list so the selection lands the given number of rows above its end. LoadChatsTask
 * passes the unread count, so 40 rows with 5 unread selects row 35.
 */
package com.eltero.eltero.ui.activity.message;

final class ScrollToPositionRunnable implements Runnable {
    final LoadChatsTask task;
    private final int position;

    ScrollToPositionRunnable(LoadChatsTask loadchatstask, int i) {
        task = loadchatstask;
        position = i;
    }

    @Override
    public final void run() {
        int i = task.activity.messageList.getCount() - position;
        task.activity.messageList.setSelection(i);
        task.activity.messageList.smoothScrollToPosition(i);
    }
}
