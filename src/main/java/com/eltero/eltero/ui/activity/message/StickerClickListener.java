/*
 * Handles a tap in the sticker grid just as the emoticon listener does, but passes the tapped
 * item's code to MessageActivity.onEmoticonSelected with the kind "sticker" after refreshing the
 * adapter and logging.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;
import android.widget.AdapterView;

import com.eltero.eltero.ui.widget.StickerAdapter;
import com.eltero.eltero.util.DebugLog;

final class StickerClickListener
   implements AdapterView.OnItemClickListener
{
   final MessageActivity activity;
   private final StickerAdapter adapter;

   StickerClickListener(MessageActivity activity, StickerAdapter adapter)
   {
      this.activity = activity;
      this.adapter = adapter;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      this.adapter.notifyDataSetChanged();
      // The lookup uses activity.stickerGrid, not the parent argument, so the tapped position has
      // to index that grid.
      MessageItem item = (MessageItem) this.activity.stickerGrid.getItemAtPosition(position);
      String tag = MessageActivity.logTag;
      String logMessage = item.code + " position:" + position;
      DebugLog.logDebug();
      MessageActivity.onEmoticonSelected(this.activity, "sticker", item.code);
   }
}
