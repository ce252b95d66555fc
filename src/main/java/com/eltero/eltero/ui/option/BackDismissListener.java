/*
 * Closes the fragment's dialog when the Back button of the successful balance dialog is tapped.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class BackDismissListener implements View.OnClickListener {
    final CheckBalanceTask task;

    BackDismissListener(CheckBalanceTask checkbalancetask)
    {
        task = checkbalancetask;
    }

    @Override
    public final void onClick(View view)
    {
        task.fragment.dialog.dismiss();
    }
}
