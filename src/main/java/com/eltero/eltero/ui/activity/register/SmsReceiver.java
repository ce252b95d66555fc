/*
 * Watches incoming SMS while registered in smsIn mode and pulls an activation code out of any
 * message containing the marker text checked below. A code of 4 to 8 digits is written into the
 * activity's code field and, unless the user opened the cancel dialog, submitted through the
 * activate button. Any exception is logged and dropped.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.eltero.eltero.util.DebugLog;

final class SmsReceiver extends BroadcastReceiver
{
  final ActivateActivity activity;

  SmsReceiver(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    try
    {
      Bundle smsData = intent.getExtras();

      if (smsData != null)
      {
        // Each PDU becomes one SmsMessage, and the parts are checked one by one rather than
        // joined.
        Object[] smsDataRaw = (Object[])smsData.get("pdus");
        SmsMessage[] messages = new SmsMessage[smsDataRaw.length];

        for (int i = 0; i < messages.length; i++)
        {
          messages[i] = SmsMessage.createFromPdu((byte[])smsDataRaw[i]);
          String messageBody = messages[i].getMessageBody();

          if (messageBody.contains("HyppMe!"))
          {
            // The activation code is made of all digits in the message
            String activationCode = messageBody.replaceAll("\\D+", "");

            // Example: a marked message ending in "code: 48-21" keeps only 4821, four digits,
            // which is accepted; fewer than 4 or more than 8 digits are ignored.
            if ((activationCode.length() >= 4) && (activationCode.length() <= 8))
            {
              // Stops lower-priority receivers from getting this ordered broadcast once a code is
              // found.
              abortBroadcast();
              this.activity.codeInput.setText(activationCode);
              this.activity.codeInput.setSelection(this.activity.codeInput.getText().length());

              if (!this.activity.cancelRequested)
                this.activity.activateButton.performClick();
            }
          }
        }

      }

    }
    catch (Exception exception)
    {
      String errorMsg = "smsBroadcast Exception: " + exception.getMessage();
      DebugLog.logError();
    }
  }
}
