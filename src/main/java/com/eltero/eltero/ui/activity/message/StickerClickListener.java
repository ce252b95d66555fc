package com.eltero.eltero.ui.activity.message;

import android.view.View;
import android.widget.AdapterView;

import com.eltero.eltero.ui.widget.StickerAdapter;
import com.eltero.eltero.util.DebugLog;

/**
 * Sends the tapped grid item's content as a "sticker" message.
 */
final class StickerClickListener
   implements AdapterView.OnItemClickListener
{
   final MessageActivity activity;
   private final StickerAdapter adapter;

   StickerClickListener(MessageActivity paramSingleChatActivity, StickerAdapter paramStickerAdapter)
   {
      this.activity = paramSingleChatActivity;
      this.adapter = paramStickerAdapter;
   }

   public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
   {
      this.adapter.notifyDataSetChanged();
      // The item is read from activity.stickerGrid, not from the adapter field, so the grid must
      // be showing this adapter's items.
      MessageItem localMessageItem = (MessageItem) this.activity.stickerGrid.getItemAtPosition(paramInt);
      String str1 = MessageActivity.logTag;
      String str2 = localMessageItem.code + " position:" + paramInt;
      DebugLog.logDebug();
      MessageActivity.onEmoticonSelected(this.activity, "sticker", localMessageItem.code);
   }
}
