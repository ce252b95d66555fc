/*
 * Handles a pick from a support-line dialog on the directory screen by matching the chosen label
 * against four string resources, ignoring case, and placing a call through SipCallManager to the
 * fixed number paired with the matching label.
 */
package com.eltero.eltero.ui.call;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.api.SipCallManager;

final class Tm100SupportClickListener implements DialogInterface.OnClickListener {
    final DirectoryFragment fragment;
    private final ArrayAdapter<String> adapter;

    Tm100SupportClickListener(final DirectoryFragment varFragment, final ArrayAdapter<String> varAdapter) {
        this.fragment = varFragment;
        this.adapter = varAdapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        // Labels are compared with the current resource strings, so the adapter must hold those
        // same strings for any number to be chosen.
        final String strName = this.adapter.getItem(position);

        String number = null;
        if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TM100Fault).toString())) {
            number = "1800000004";
        } else if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TM100Bill).toString())) {
            number = "1800000005";
        } else if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TM100Product).toString())) {
            number = "1800000006";
        } else if (strName.equalsIgnoreCase(this.fragment.getResources().getString(R.string.TMHyppMe).toString())) {
            number = "1800000007";
        }

        // A label matching none of the four leaves number null, and makeCall is still called with
        // it.
        SipCallManager.getInstance().makeCall(this.fragment.getActivity(), number);
    }
}
