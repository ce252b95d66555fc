/*
 * Carries one thumbnail job's file and target view from MediaLoader to its tasks.
 */
package com.eltero.eltero.imageloader;

import android.widget.ImageView;

import java.io.File;

final class MediaRequest {
	final MediaLoader loader;
	public File file;
	public ImageView view;

	public MediaRequest(MediaLoader loader, File file, ImageView imageView) {
		this.loader = loader;
		this.file = file;
		this.view = imageView;
	}
}
