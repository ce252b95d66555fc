/*
 * The given count is captured when the runnable is built and applied later, once the list holds
 * the older rows. It reaches messageList through the listener's activity.
 */
package com.eltero.eltero.ui.activity.message;

/**
 * After "show more" loads older messages, keeps the rows that were on screen in view: the
 * selection goes to the given count of rows from the end.
 */
final class ShowMoreScrollRunnable implements Runnable {
    final ShowMoreListener listener;
    private final int position;

    ShowMoreScrollRunnable(ShowMoreListener showmorelistener, int i) {
        listener = showmorelistener;
        position = i;
    }

    @Override
    public final void run() {
        // Example: if the list now holds 50 rows and position is 20, the selection goes to row 30.
        listener.activity.messageList.setSelection(listener.activity.messageList.getCount() - position);
    }
}
