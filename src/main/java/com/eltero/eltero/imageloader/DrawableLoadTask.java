/*
 * Worker step of DrawableLoader: takes the bitmap out of the request's BitmapDrawable, stores it
 * in the shared DrawableCache, evicts down to the limit and posts a DrawableDisplayTask to the
 * handler. Staleness is checked before and after, so a view rebound meanwhile is left alone.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.eltero.eltero.util.DebugLog;

import java.util.Iterator;
import java.util.Map;

final class DrawableLoadTask implements Runnable {
	final DrawableLoader loader;
	DrawableRequest request;

	DrawableLoadTask(DrawableLoader loader, DrawableRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
            if(loader.isStale(request)) {
            	return;
			}

			// A drawable that is not a BitmapDrawable throws here and lands in the outer catch, so
			// nothing is cached or shown.
			Bitmap bitmap = ((BitmapDrawable) request.drawable).getBitmap();
			DrawableCache bitmapCache = loader.bitmapCache;
			Drawable drawable = request.drawable;
			try {
				// Holding the synchronized wrapper's lock makes the check, put, size update and
				// eviction one step to other map calls, and iterating the map requires this lock.
				synchronized (bitmapCache.map) {
				if (bitmapCache.map.containsKey(drawable)) {
					bitmapCache.size -= DrawableCache.sizeOf((Bitmap) bitmapCache.map.get(drawable));
				}
				bitmapCache.map.put(drawable, bitmap);
				bitmapCache.size += DrawableCache.sizeOf(bitmap);
				String msg = "cache size=" + bitmapCache.size + " length=" + bitmapCache.map.size();
				DebugLog.logInfo();
				// drop least recently used entries until the cache fits its limit
				if (bitmapCache.size > bitmapCache.limit) {
					Iterator iterator = bitmapCache.map.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						// Access order puts the least recently used entry first; e.g. limit 100
						// and size 120, removing a 20-byte entry gives 100 and the loop stops.
						bitmapCache.size -= DrawableCache.sizeOf((Bitmap) entry.getValue());
						iterator.remove();
						if (bitmapCache.size <= bitmapCache.limit) {
							break;
						}
					}
					String cleanMsg = "Clean cache. New size " + bitmapCache.map.size();
					DebugLog.logInfo();
				}
				}
			} catch (Exception ex) {
				String msg = "put Exception: " + ex.getMessage();
				DebugLog.logError();
			}

			if (loader.isStale(request)) {
				return;
			}

			DrawableDisplayTask displayTask = new DrawableDisplayTask(loader, bitmap, request, request.type);
            loader.handler.post(displayTask);

		}catch(Exception ex) {
			String msg = "PhotosLoader Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}
}
