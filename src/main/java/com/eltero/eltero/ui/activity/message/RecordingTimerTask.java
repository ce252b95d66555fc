/*
 * Counts timer ticks for a voice recording on the Timer's thread and copies the count to the
 * activity. It then hands the screen update to RecordingTickRunnable on the UI thread.
 */
package com.eltero.eltero.ui.activity.message;

import java.util.TimerTask;

final class RecordingTimerTask extends TimerTask
{
  final MessageActivity activity;
  /**
   * Starting at -1 makes the first run produce 0.
   */
  int                   elapsedSeconds = -1;

  RecordingTimerTask(MessageActivity messageActivity)
  {
    activity = messageActivity;
  }

  @Override
  public final void run() {
    elapsedSeconds = 1 + elapsedSeconds;
    activity.recordedSeconds = elapsedSeconds;
    activity.runOnUiThread(new RecordingTickRunnable(this));
  }
}
