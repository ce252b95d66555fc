/*
 * Undoes the view swap SyncStartRunnable makes for a manual sync, making ContactActivity's static
 * syncButton visible and hiding syncProgress, after a toast built from the parent task's service
 * resources. Any exception is logged and the remaining steps are skipped.
 */
package com.eltero.eltero.service;

import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

/**
 * Posted after a failed manual sync. It shows sync_failed and restores the button.
 */
final class SyncSuccessAfterFailureRunnable implements Runnable {

   SyncSuccessAfterFailureRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      try {
         String s = parent.service.getResources().getString(R.string.sync_failed);
         PopupWidget.showToast(parent.service, s);
         ContactActivity.syncButton.setVisibility(View.VISIBLE);
         ContactActivity.syncProgress.setVisibility(View.GONE);
      } catch (Exception e) {

         String message = "syncContact Exception: " + e.getMessage();
         DebugLog.logError();
      }
   }
}
