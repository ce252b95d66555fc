/*
 * Carries one load job's drawable, target view and type from DrawableLoader to its load and
 * display tasks.
 */
package com.eltero.eltero.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class DrawableRequest {
	final DrawableLoader loader;
	public Drawable drawable;
	public ImageView view;
	public int type;

	public DrawableRequest(DrawableLoader loader, Drawable drawable, ImageView imageView, int type) {
		this.loader = loader;
		this.drawable = drawable;
		this.view = imageView;
		this.type = type;
	}
}
