/*
 * Posted on the main thread at the end of every sync run, it broadcasts the SyncContact action
 * with isSync false, answering the true broadcast from SyncStartRunnable; a failure is only
 * logged.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import com.eltero.eltero.util.DebugLog;

final class SyncEndBroadcastRunnable implements Runnable {

   SyncEndBroadcastRunnable(ContactSyncTask parent) {
      this.parent = parent;
   }

   final ContactSyncTask parent;

   @Override
   public final void run() {
      try {
         Intent intent=new Intent("com.eltero.eltero.service.SyncContact");
         intent.putExtra("isSync", false);
         parent.service.sendBroadcast(intent);
      } catch (Exception e) {

         String message = "syncContact Exception: " + e.getMessage();
         DebugLog.logError();
      }
   }
}
