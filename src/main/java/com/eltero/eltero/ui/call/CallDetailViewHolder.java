/*
 * Holds the cached child views of one call-detail row for CallDetailAdapter.
 */
package com.eltero.eltero.ui.call;

import android.widget.ImageView;
import android.widget.TextView;

final class CallDetailViewHolder {
    public ImageView icon;
    public TextView time;
    public TextView duration;
}
