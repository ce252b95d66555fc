/*
 * Worker step of MediaLoader: gets a bitmap from ImageUtils.getThumbnail for the request's file,
 * hands it to the loader's MemoryCache under the file, and posts a MediaDisplayTask, skipping work
 * when the view has been rebound.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;

import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

final class MediaLoadTask implements Runnable {
	final MediaLoader loader;
	MediaRequest request;

	MediaLoadTask(MediaLoader loader, MediaRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
            if (loader.isStale(request)) return;

			Bitmap bitmap = ImageUtils.getThumbnail(loader.context, request.file.getAbsoluteFile());

            loader.bitmapCache.put(request.file, bitmap);

			// Checked again because getting the bitmap may take long and the view may be rebound
			// meanwhile.
			if (loader.isStale(request)) {
				return;
			}

			MediaDisplayTask displayTask = new MediaDisplayTask(loader, bitmap, request);
            loader.handler.post(displayTask);

		}catch(Exception ex) {
			String tag = MediaLoader.TAG;
			String msg = "PhotosLoader Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}
}
