/*
 * Worker step of ResourceLoader: decodes the resource, stores it in the shared ResourceCache under
 * its id, evicts down to the limit, then posts a ResourceDisplayTask. Staleness is checked before
 * decoding and before posting so a rebound view keeps its newer image.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltero.eltero.util.DebugLog;

import java.util.Iterator;
import java.util.Map;

final class ResourceLoadTask implements Runnable {
	final ResourceLoader loader;
	ResourceRequest request;

	ResourceLoadTask(ResourceLoader loader, ResourceRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
            if (loader.isStale(request)) return;

			Bitmap bitmap = BitmapFactory.decodeResource(loader.context.getResources(), request.resourceId);
			ResourceCache bitmapCache = loader.bitmapCache;
			Integer resourceId = request.resourceId;
			try {
				// Locking the synchronized wrapper keeps the check, put, size update and eviction
				// together for other callers, and iterating the map needs this lock.
				synchronized (bitmapCache.map) {
				if (bitmapCache.map.containsKey(resourceId)) {
					// Replacing an id subtracts the old bitmap's bytes first, so size counts each
					// id once.
					bitmapCache.size -= ResourceCache.sizeOf((Bitmap) bitmapCache.map.get(resourceId));
				}
				bitmapCache.map.put(resourceId, bitmap);
				bitmapCache.size += ResourceCache.sizeOf(bitmap);
				String msg = "cache size=" + bitmapCache.size + " length=" + bitmapCache.map.size();
				DebugLog.logInfo();
				// drop least recently used entries until the cache fits its limit
				if (bitmapCache.size > bitmapCache.limit) {
					Iterator iterator = bitmapCache.map.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						// sizeOf is row bytes times height, e.g. 400 bytes by 100 rows frees
						// 40000; a null bitmap counts 0.
						bitmapCache.size -= ResourceCache.sizeOf((Bitmap) entry.getValue());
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

			ResourceDisplayTask displayTask = new ResourceDisplayTask(loader, bitmap, request);
            loader.handler.post(displayTask);

		}catch(Exception ex) {
			String tag = ResourceLoader.TAG;
			String msg = "PhotosLoader Exception: " + ex.getMessage();
			DebugLog.logError();
		}
	}
}
