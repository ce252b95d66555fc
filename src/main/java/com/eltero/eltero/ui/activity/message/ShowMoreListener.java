/*
 * Handles the load-more header. It widens the loaded window by one page, reloads the messages and
 * posts ShowMoreScrollRunnable with the page size.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class ShowMoreListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        // Example: thumbWidth 20 and thumbHeight 20 give 40, so the next load shows the newest 40
        // messages.
        activity.thumbWidth = activity.thumbWidth + activity.thumbHeight;
        (new LoadChatsTask(activity)).execute(new Void[0]);
        int i = activity.thumbHeight;
        activity.messageList.post(new ShowMoreScrollRunnable(this, i));
        String s = MessageActivity.logTag;
        StringBuilder stringbuilder = (new StringBuilder()).append("onCreate chatCount: ").append(
                activity.pendingCount).append("#").append(activity.thumbWidth).append(
                "#").append(activity.thumbHeight).append("#");
        stringbuilder.append(i);
        stringbuilder.toString();
        DebugLog.logDebug();
    }

    final MessageActivity activity;

    ShowMoreListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
