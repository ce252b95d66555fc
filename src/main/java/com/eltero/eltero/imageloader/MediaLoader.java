/*
 * Loads file thumbnails into ImageViews: a cached bitmap is shown at once, otherwise a loading
 * image is shown while a MediaLoadTask fetches the bitmap on a five-thread pool and posts the
 * result back through the handler. Every image is drawn as a square of one fixed side, and the
 * view-to-file map decides whether a late result still applies.
 */
package com.eltero.eltero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.eltero.eltero.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaLoader {
	static String TAG = "ImageLoaderMedia";

	Bitmap loadingBitmap;
    int size;

    /**
     * Created with no Looper argument, so it posts to the thread that built the loader.
     */
    Handler handler = new Handler();
    private Map cache = Collections.synchronizedMap(new WeakHashMap());
    MemoryCache bitmapCache = new MemoryCache();
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    Context context;

    
    public MediaLoader(Context context){
    	BitmapDrawable bd = null;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_loading_media, null);
        } else {		  
        	bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_loading_media);
        }
        loadingBitmap = bd.getBitmap();
        // Side is 1.5 times the loading image's width, e.g. a 48-pixel-wide image gives 72.
        size = (loadingBitmap.getWidth() * 3) / 2;
        this.context = context;
    }
    
    public final void load(File f, ImageView imageView) {
        cache.put(imageView, f);
        Bitmap bitmap = bitmapCache.get(f);
        if (bitmap != null) {
        	imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
        } else {
			MediaRequest request = new MediaRequest(this, f, imageView);
			executor.submit(new MediaLoadTask(this, request));
        	imageView.setImageBitmap(Bitmap.createScaledBitmap(loadingBitmap, size, size, true));
        }
    }

    final boolean isStale(MediaRequest request) {
        File file = (File)cache.get(request.view);
        return file == null ||  !file.equals(request.file);
    }
}
