package com.eltero.eltero.ui.activity.message;

import android.view.View;
import android.widget.AdapterView;

import com.eltero.eltero.ui.widget.StickerAdapter;
import com.eltero.eltero.util.DebugLog;

/**
 * Same as the sticker listener, but sends as "emoticon". It also reads activity.stickerGrid, so
 * that grid must hold the emoticon items.
 */
final class EmoticonClickListener
   implements AdapterView.OnItemClickListener
{
   final MessageActivity activity;
   private final StickerAdapter adapter;

   EmoticonClickListener(MessageActivity paramSingleChatActivity, StickerAdapter paramStickerAdapter)
   {
      this.activity = paramSingleChatActivity;
      this.adapter = paramStickerAdapter;
   }

   public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
   {
      this.adapter.notifyDataSetChanged();
      MessageItem localMessageItem = (MessageItem) this.activity.stickerGrid.getItemAtPosition(paramInt);
      String str1 = MessageActivity.logTag;
      String str2 = localMessageItem.code + " position:" + paramInt;
      DebugLog.logDebug();
      MessageActivity.onEmoticonSelected(this.activity, "emoticon", localMessageItem.code);
   }
}
