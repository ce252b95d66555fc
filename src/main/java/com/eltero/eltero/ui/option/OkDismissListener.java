/*
 * Closes the fragment's dialog when the OK button of the failed balance dialog is tapped.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class OkDismissListener implements View.OnClickListener {
    final CheckBalanceTask task;

    OkDismissListener(CheckBalanceTask checkbalancetask)
    {
        task = checkbalancetask;
    }

    @Override
    public final void onClick(View view)
    {
        task.fragment.dialog.dismiss();
    }
}
