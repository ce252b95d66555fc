/*
 * Holds one tab's fragment class; args stays null, so every fragment gets no arguments.
 */
package com.eltero.eltero.ui.activity;

import android.os.Bundle;

final class TabInfo {
    final Class fragmentClass;
    final Bundle args = null;
    
    TabInfo(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
