package com.eltero.eltero.service;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

/**
 * Posted after a failed activate sync; it shows the same sync_complete text as the success case.
 */
final class SyncCompleteAfterErrorRunnable implements Runnable {

   SyncCompleteAfterErrorRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      String s = parent.service.getResources().getString(R.string.sync_complete);
      PopupWidget.showToast(parent.service, s);
   }
}
