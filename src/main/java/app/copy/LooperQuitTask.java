/*
 * Quits the looper of the thread that runs it, letting Looper.loop() in showEvaluationDialog
 * return after dismissal.
 */
package app.copy;

import android.os.Looper;

final class LooperQuitTask implements Runnable {
        final DialogDismissListener listener;

        LooperQuitTask(DialogDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            Looper.myLooper().quit();
        }
    }
