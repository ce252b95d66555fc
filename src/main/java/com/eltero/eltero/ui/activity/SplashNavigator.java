/*
 * Runnable that leaves the splash screen by routing on SplashActivity.currentActivity. A value of
 * -1 opens registration and 2 opens the main screen. A value of 0 or 1 opens activation, with the
 * saved validation data copied from preferences into extras. Any other value starts nothing.
 * Exceptions are logged and swallowed.
 */
package com.eltero.eltero.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.eltero.eltero.ui.activity.register.ActivateActivity;
import com.eltero.eltero.ui.activity.register.RegisterActivity;
import com.eltero.eltero.util.DebugLog;

final class SplashNavigator
    implements Runnable {
    final SplashActivity activity;
    private final SharedPreferences preferences;
    
    SplashNavigator(SplashActivity splashActivity, SharedPreferences preferences) {
        this.activity = splashActivity;
        this.preferences = preferences;
    }
    
    @Override
    public final void run() {
        try {
            switch (SplashActivity.currentActivity) {
                default: {
                    break;
                }
                case -1: {
                    Intent registerIntent = new Intent(this.activity, RegisterActivity.class);
                    // The flags are set only from API 11 on, so older versions start the activity
                    // with default flags.
                    if (Build.VERSION.SDK_INT >= 11) {
                        registerIntent.setFlags(268468224);
                    }
                    this.activity.startActivity(registerIntent);
                    break;
                }
                case 2: {
                    Intent intent2 = new Intent(this.activity, MainActivity.class);
                    if (Build.VERSION.SDK_INT >= 11) {
                        intent2.setFlags(268468224);
                    }
                    this.activity.startActivity(intent2);
                    break;
                }
                case 0:
                case 1: {
                    Intent validIntent = new Intent(this.activity, ActivateActivity.class);
                    if (Build.VERSION.SDK_INT >= 11) {
                        validIntent.setFlags(268468224);
                    }
                    // Missing keys fall back to 0 for the two long values and to null for the four
                    // strings.
                    validIntent.putExtra("validationCountDown", this.preferences.getLong("dataCountDown", 0));
                    validIntent.putExtra("validationTimeSeconds", this.preferences.getLong("dataTimeSeconds", 0));
                    validIntent.putExtra("validationType", this.preferences.getString("dataValidationType", null));
                    validIntent.putExtra("phoneNumber", this.preferences.getString("dataPhoneNumber", null));
                    validIntent.putExtra("messageCompose", this.preferences.getString("dataMsgCompose", null));
                    validIntent.putExtra("destinationNo", this.preferences.getString("dataDestinationNo", null));
                    this.activity.startActivity(validIntent);
                    this.activity.finish();
                    break;
                }

            }
            // This runs after every branch, including default, so the splash screen is finished
            // whenever the runnable completes without an exception.
            this.activity.finish();
            return;
        }
        catch (Exception e) {
            String message = "onCreate Exception: " + e.getMessage();
            DebugLog.logError();
            return;
        }
    }
}
