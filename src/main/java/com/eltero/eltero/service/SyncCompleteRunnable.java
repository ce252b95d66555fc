/*
 * Posted after a successful activate sync, it reads sync_complete through the parent task's
 * service and shows it as a toast.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

final class SyncCompleteRunnable implements Runnable {

   SyncCompleteRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      String s = parent.service.getResources().getString(R.string.sync_complete);
      PopupWidget.showToast(parent.service, s);
   }
}
