/*
 * Re-filters the contact list after every edit to the search field by passing its full text to
 * filterContacts. The before and during callbacks do nothing.
 */
package com.eltero.eltero.ui.activity.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ContactActivity activity;

    SearchTextWatcher(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Receives the whole current text, so deleting characters widens the filter again.
        activity.filterContacts(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
