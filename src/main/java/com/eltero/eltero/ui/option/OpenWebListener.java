/*
 * Handles the Reload button of the successful balance dialog. It opens WebActivity with WEB_KEY 4,
 * the same extra the fragment's own btn_reload sends, and then closes the dialog.
 */
package com.eltero.eltero.ui.option;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.activity.WebActivity;

final class OpenWebListener implements View.OnClickListener {
    final CheckBalanceTask task;

    OpenWebListener(CheckBalanceTask checkbalancetask)
    {
        task = checkbalancetask;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(task.fragment.getActivity(), WebActivity.class);
        intent.putExtra("WEB_KEY", 4);
        task.fragment.startActivity(intent);
        task.fragment.dialog.dismiss();
    }
}
