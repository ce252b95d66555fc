/*
 * Looks the string up through the parent task's service and shows it with PopupWidget.showToast;
 * unlike the other popups it catches nothing, so an exception is thrown on the main thread.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

/**
 * Posted after a failed activate sync; it shows sync_failed.
 */
final class SyncCompleteAfterErrorRunnable implements Runnable {

   SyncCompleteAfterErrorRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      String s = parent.service.getResources().getString(R.string.sync_failed);
      PopupWidget.showToast(parent.service, s);
   }
}
