/*
 * Sets the request's view on the handler thread if it is still bound to the file, scaling the
 * bitmap, or the loading image when the bitmap is null, to a square of the loader's size.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;

final class MediaDisplayTask implements Runnable {
	final MediaLoader loader;
	Bitmap bitmap = null;
	MediaRequest request = null;

	public MediaDisplayTask(MediaLoader loader, Bitmap bitmap, MediaRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public final void run() {
		if (!loader.isStale(request)) {
			if (bitmap != null) {
	        	request.view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, loader.size, loader.size, true));
			} else {
	        	request.view.setImageBitmap(Bitmap.createScaledBitmap(loader.loadingBitmap, loader.size, loader.size, true));
			}
		}
	}
}
