/*
 * Restarts the app: it launches SplashActivity from MainActivity's static activity with the given
 * flags, then calls System.exit to end the current process.
 */
package com.eltero.eltero.ui.activity;

import android.content.Intent;
import android.view.View;

final class RestartAppClickListener
    implements View.OnClickListener {
    RestartAppClickListener() {
    }
    
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(MainActivity.activity, SplashActivity.class);
        intent.setFlags(335544320);
        MainActivity.activity.startActivity(intent);
        System.exit(0);
    }
}
