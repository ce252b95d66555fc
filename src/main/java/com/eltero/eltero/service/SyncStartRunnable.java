/*
 * Posted on the main thread at the start of each sync, it broadcasts the SyncContact action with
 * isSync true, which SyncEndBroadcastRunnable later answers with false. A "manual" sync also shows
 * the sync_progress toast and swaps ContactActivity's static sync button for its progress view; an
 * "activate" sync shows only the toast.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

final class SyncStartRunnable implements Runnable {

   SyncStartRunnable(ContactSyncTask parent, String mode) {
      this.parent = parent;
      this.mode = mode;
   }

   final ContactSyncTask parent;

   /**
    * Holds the same mode string the parent task was built with.
    */
   private final String mode;

   @Override
   public final void run() {
      try {
         Intent intent=new Intent("com.eltero.eltero.service.SyncContact");
         intent.putExtra("isSync", true);
         parent.service.sendBroadcast(intent);

         if (mode.equalsIgnoreCase("manual")) {

            String s = parent.service.getResources().getString(R.string.sync_progress);
            PopupWidget.showToast(parent.service, s);
            ContactActivity.syncButton.setVisibility(View.GONE);
            ContactActivity.syncProgress.setVisibility(View.VISIBLE);
         } else if (mode.equalsIgnoreCase("activate")) {
            String s = parent.service.getResources().getString(R.string.sync_progress);
            PopupWidget.showToast(parent.service, s);
         }

      } catch (Exception e) {

         // An exception stops the remaining steps and is only logged; the broadcast may already
         // have been sent.
         String message = "syncContact Exception: " + e.getMessage();
         DebugLog.logError();
      }
   }
}
