/*
 * Binds a drawable to an ImageView: a cached bitmap is shown at once, otherwise the view is
 * cleared and a DrawableLoadTask runs on a five-thread pool. The view-to-drawable map is what
 * every task checks to learn whether its result is still wanted.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DrawableLoader {
	static String TAG = "ImageLoaderDrawable";
	Handler handler = new Handler();
	private Map cache = Collections.synchronizedMap(new WeakHashMap());
	DrawableCache bitmapCache = new DrawableCache();
	private ExecutorService executor = Executors.newFixedThreadPool(5);

    public final void load(ImageView imageView, Drawable drawable, int type) {
        cache.put(imageView, drawable);
        Bitmap bitmap = bitmapCache.get(drawable);
        if (bitmap != null) {
        	imageView.setImageBitmap(bitmap);
        } else {
			DrawableRequest request = new DrawableRequest(this, drawable, 
					imageView, type);
			executor.submit(new DrawableLoadTask(this, request));
        	imageView.setImageResource(0);
        }
    }

    final boolean isStale(DrawableRequest request) {
        Drawable drawable = (Drawable)cache.get(request.view);
        // Stale when the view has no binding or a later load bound another drawable to it.
        return drawable == null ||  !drawable.equals(request.drawable);
    }
}
