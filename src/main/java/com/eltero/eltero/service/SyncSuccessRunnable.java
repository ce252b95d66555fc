/*
 * Posted after a successful manual sync, it shows the sync_success toast and reverses
 * SyncStartRunnable's manual-mode swap by showing ContactActivity.syncButton and hiding
 * syncProgress; an exception is logged and ends the remaining steps.
 */
package com.eltero.eltero.service;

import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

final class SyncSuccessRunnable implements Runnable {

   SyncSuccessRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      try {
         String s = parent.service.getResources().getString(R.string.sync_success);
         PopupWidget.showToast(parent.service, s);
         ContactActivity.syncButton.setVisibility(View.VISIBLE);
         ContactActivity.syncProgress.setVisibility(View.GONE);
      } catch (Exception e) {

         String message = "syncContact Exception: " + e.getMessage();
         DebugLog.logError();
      }
   }
}
