/*
 * Maps a label picked in a three-entry support dialog to its fixed dial number by comparing it,
 * ignoring case, with three string resources, then starts the call through SipCallManager from the
 * directory fragment's activity.
 */
package com.eltero.eltero.ui.call;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.api.SipCallManager;

final class TmucSupportClickListener implements DialogInterface.OnClickListener {
    final DirectoryFragment fragment;
    private final ArrayAdapter<String> adapter;

    TmucSupportClickListener(final DirectoryFragment varFragment, final ArrayAdapter<String> varAdapter) {
        this.fragment = varFragment;
        this.adapter = varAdapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        final String strName = this.adapter.getItem(position);

        // Stays null when the label matches no resource; the call below is made regardless.
        String number = null;
        if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TMUCMaintenance).toString())) {
            number = "1800000001";
        } else if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TMUCFault).toString())) {
            number = "1800000002";
        } else if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TMUCBill).toString())) {
            number = "1800000003";
        }

        SipCallManager.getInstance().makeCall(this.fragment.getActivity(), number);
    }
}
