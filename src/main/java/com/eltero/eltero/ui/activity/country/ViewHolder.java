/*
 * Caches a row's title and flag views so recycled rows skip lookups.
 */
package com.eltero.eltero.ui.activity.country;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	public TextView title;
	 public ImageView flag;
}
