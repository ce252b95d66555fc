/*
 * On click, kills the app's own process at once, so no further activity callbacks run.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class KillProcessClickListener
    implements View.OnClickListener {
    KillProcessClickListener() {
    }
    
    @Override
    public final void onClick(View view) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
