/*
 * Runs on the loader's handler to set a finished bitmap on the request's view, but only while the
 * view is still bound to the request's drawable; with no bitmap it picks a fixed icon by request
 * type.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;

import com.eltero.eltero.R;

final class DrawableDisplayTask implements Runnable {
	final DrawableLoader loader;
	Bitmap bitmap = null;
	DrawableRequest request = null;
	int type;

	public DrawableDisplayTask(DrawableLoader loader, Bitmap bitmap, DrawableRequest request, int type) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
		this.type = type;
	}

	@Override
	public final void run() {
		if (!loader.isStale(request)) {
			if (bitmap != null) {
	        	request.view.setImageBitmap(bitmap);
			} else {
				// Any type other than 2, 3, 4, 6 or 7 leaves the view as it is.
				switch (type) {
					case 2:
						request.view.setImageResource(R.drawable.chat_camera);
						break;
					case 6:
						request.view.setImageResource(R.drawable.chat_voicemail);
						break;
					case 3:
						request.view.setImageResource(R.drawable.chat_audio);
						break;
					case 4:
						request.view.setImageResource(R.drawable.chat_video);
						break;
					case 7:
						request.view.setImageResource(R.drawable.chat_location);
						break;
				}
			}
		}
	}
}
