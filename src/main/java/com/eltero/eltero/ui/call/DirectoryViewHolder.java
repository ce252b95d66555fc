/*
 * Caches the four child views of one directory row so DirectoryAdapter can rebind recycled rows.
 */
package com.eltero.eltero.ui.call;

import android.widget.ImageView;
import android.widget.TextView;

final class DirectoryViewHolder {
    public ImageView avatar;
    public ImageView arrow;
    public TextView nameView;
    public TextView statusView;
}
