/*
 * On click, records the entry's number as CallFragment.currentNumber, which the contact receivers
 * compare against, then opens the contact popup with recent calls for that entry.
 */
package com.eltero.eltero.ui.call;

import android.view.View;

import com.eltero.eltero.ui.widget.PopupWidget;

public final class ContactSelectClickListener implements View.OnClickListener {
    CallLogEntry item;

    public ContactSelectClickListener(CallLogEntry entry) {
        this.item = entry;
    }

    @Override
    public final void onClick(View view) {
        CallFragment.currentNumber = this.item.number;
        PopupWidget.showContactDialogWithRecent(CallFragment.activity, CallFragment.currentNumber, true, this.item);
    }
}
