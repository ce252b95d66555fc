/*
 * Handles a tap in the emoticon grid: it refreshes the grid's adapter, reads the tapped
 * MessageItem, logs it, and passes the item's code with the kind "emoticon" to
 * MessageActivity.onEmoticonSelected.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;
import android.widget.AdapterView;

import com.eltero.eltero.ui.widget.StickerAdapter;
import com.eltero.eltero.util.DebugLog;

final class EmoticonClickListener
   implements AdapterView.OnItemClickListener
{
   final MessageActivity activity;
   private final StickerAdapter adapter;

   EmoticonClickListener(MessageActivity activity, StickerAdapter adapter)
   {
      this.activity = activity;
      this.adapter = adapter;
   }

   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {
      this.adapter.notifyDataSetChanged();
      // The item comes from activity.stickerGrid rather than the clicked parent, so position must
      // index that grid.
      MessageItem item = (MessageItem) this.activity.stickerGrid.getItemAtPosition(position);
      String tag = MessageActivity.logTag;
      String logMessage = item.code + " position:" + position;
      DebugLog.logDebug();
      MessageActivity.onEmoticonSelected(this.activity, "emoticon", item.code);
   }
}
