/*
 * Builds tab content for a TabHost: each call returns a new, blank View with both minimum sizes
 * set to zero, so a tab only selects and never shows content of its own.
 */
package com.eltero.eltero.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content for the TabHost: an empty, zero-sized view, because the pages live in the ViewPager.
 */
final class EmptyTabFactory implements TabHost.TabContentFactory {
    private final Context context;

    EmptyTabFactory(Context context) {
        this.context = context;
    }

    @Override
    public final View createTabContent(String tag) {
        View view = new View(this.context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
