/*
 * Loads the current chat's messages off the UI thread and installs them in the activity's list.
 * doInBackground counts the chat's rows into pendingCount, fetches a page from ChatModel into
 * chats and returns a result code. onPostExecute then runs on the UI thread: it shows or hides the
 * "load more" header and builds a new MessageAdapter or refreshes the existing one. For a new list
 * it scrolls to the first unread message, and in every case it marks the chat read. Callers set
 * messageAdapter to null beforehand to force a fresh adapter.
 */
package com.eltero.eltero.ui.activity.message;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.db.MessageUri;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

import java.util.ArrayList;

final class LoadChatsTask extends AsyncTask {
    /**
     * Filled in the background and read in onPostExecute; AsyncTask makes the background writes
     * visible on the UI thread.
     */
    ArrayList chats;
    final MessageActivity activity;

    LoadChatsTask(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    /**
     * The byte argument is ignored, so this constructor behaves like the one-argument form.
     */
    LoadChatsTask(MessageActivity messageActivity, byte b) {
        this(messageActivity);
    }

    // -1: error, 0: no messages, 1: new adapter needed, 2: refresh the existing adapter
    private Integer loadChats() {
        Integer result;

        try {
            chats = new ArrayList();
            // The chat's message count: the newest thumbWidth of them are shown, "load more" adds
            // thumbHeight older ones.
            Cursor count = activity.getContentResolver().query(MessageUri.uri, new String[]{"msgid"}, "( chat_id = ? )", new String[]{activity.chatId}, null);
            // A null cursor counts as zero messages, which makes onPostExecute remove the
            // load-more button.
            activity.pendingCount = count == null ? 0 : count.getCount();
            if (count != null) count.close();
            chats.addAll(ChatModel.getAllMessagesByChatID(activity, activity.chatId, activity.groupKey, activity.chatTitle,
                    activity.pendingCount, activity.thumbWidth, activity.thumbHeight));
            // A non-empty page gives 1 or 2, depending on whether an adapter already exists, so a
            // reload after clearing messageAdapter rebuilds the list.
            boolean flag = chats != null && !chats.isEmpty();
            result = !flag ? Integer.valueOf(0) : null;
            if (result == null)
                if (activity.messageAdapter == null) {
                    result = Integer.valueOf(1);
                } else {
                    result = Integer.valueOf(2);
                }
            return result;
        } catch (Exception exception) {
            String s = MessageActivity.logTag;
            DebugLog.logException(exception);
            return Integer.valueOf(-1);
        }
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return loadChats();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer integer;
        integer = (Integer) obj;
        try {
            activity.loadingBar.setVisibility(View.GONE);
            // The unread count is read before updateChatIsReadByChatID below, because afterwards it
            // would already be cleared.
            int i = ChatModel.getMessageUnreadByContactNumber(activity, activity.recipient);
            int j = integer.intValue();
            // Before setAdapter below: older Android takes header views only before an adapter.
            if (activity.pendingCount <= activity.thumbWidth) {
                activity.messageList.removeHeaderView(activity.loadMoreButton);
            } else if (activity.messageList.getHeaderViewsCount() == 0) {
                activity.messageList.addHeaderView(activity.loadMoreButton);
            }
            switch (j) {
                default:
                    break;

                // An error and an empty chat both show an empty list with a fresh adapter,
                // replacing whatever was shown before.
                case -1:
                case 0:
                    activity.messages = new ArrayList();
                    activity.messageAdapter = new MessageAdapter(activity, activity.messages,
                            PreferenceStore.isShowAvatar(activity), i);
                    activity.messageList.setAdapter(activity.messageAdapter);
                    break;

                case 1:
                    activity.messages = new ArrayList();
                    activity.messages.addAll(chats);
                    activity.messageAdapter = new MessageAdapter(activity, activity.messages,
                            PreferenceStore.isShowAvatar(activity), i);
                    activity.messageList.setAdapter(activity.messageAdapter);
                    // Example: with 50 rows and 3 unread, ScrollToPositionRunnable selects row 47
                    // after a 100 ms delay. With no unread messages it does not scroll.
                    int l = i;
                    if (l > 0) {
                        activity.messageList.postDelayed(new ScrollToPositionRunnable(this, l),
                                100L);
                    }
                    break;

                case 2:
                    // The list is refilled in place rather than replaced, and then the existing
                    // adapter is told its data changed.
                    activity.messages.clear();
                    activity.messages.addAll(chats);
                    activity.messageAdapter.notifyDataSetChanged();
                    break;
            }
            // This runs for every result code, including errors.
            ChatModel.updateChatIsReadByChatID(activity, activity.recipient);
            super.onPostExecute(integer);
        } catch (Exception exception) {
            String s = MessageActivity.logTag;
            DebugLog.logException(exception);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
