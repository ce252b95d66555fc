/*
 * Shows a drawable resource in an ImageView and caches its decoded bitmap by id. Each load
 * measures the resource on the calling thread, and when its height matches the avatar_contact
 * height the image goes through ImageUtils.getRoundedBitmap. On a cache miss the image is shown at
 * once from the resource while a ResourceLoadTask decodes and caches it on a five-thread pool,
 * posting back via the handler if the view still holds the id.
 */
package com.eltero.eltero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.eltero.eltero.R;
import com.eltero.eltero.util.ImageUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ResourceLoader {
	static String TAG = "ImageLoaderResource";
	int size;

    Handler handler = new Handler();
    private Map cache = Collections.synchronizedMap(new WeakHashMap());
    ResourceCache bitmapCache = new ResourceCache();
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    Context context;

    
    public ResourceLoader(Context context){
		BitmapDrawable bd = null;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact, null);
        } else {		  
        	bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact);
        }
		// This height is the test in load and in ResourceDisplayTask; e.g. a 96-pixel
		// avatar_contact means only 96-pixel-high resources take the getRoundedBitmap path.
		size = bd.getBitmap().getHeight();    	
    	this.context = context;
    }
    
    public final void load(ImageView imageView, Integer resourceId) {
        cache.put(imageView, resourceId);
        Bitmap bitmap = bitmapCache.get(resourceId);
		BitmapDrawable bd = null;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	bd = (BitmapDrawable) context.getResources().getDrawable(resourceId, null);
        } else {		  
        	bd = (BitmapDrawable) context.getResources().getDrawable(resourceId);
        }
        int myLoadSize = bd.getBitmap().getHeight();
        if (bitmap != null) {
        	// A cached bitmap is scaled to a square of its resource height before
        	// getRoundedBitmap.
        	if (myLoadSize == size) {
        		imageView.setImageBitmap(ImageUtils.getRoundedBitmap(
        				Bitmap.createScaledBitmap(bitmap, myLoadSize, myLoadSize, true), myLoadSize));
        	} else {
        		imageView.setImageBitmap(bitmap);		
        	}
        } else {
			ResourceRequest request = new ResourceRequest(this, resourceId, imageView);
			executor.submit(new ResourceLoadTask(this, request));
        	if (myLoadSize == size) {
        		imageView.setImageBitmap(ImageUtils.getRoundedBitmap(
        				BitmapFactory.decodeResource(context.getResources(), resourceId), myLoadSize));
        	} else {
        		imageView.setImageResource(resourceId);
        	}
        }
    }

    /**
     * Stale when the view has no id bound or a later load bound a different one.
     */
    final boolean isStale(ResourceRequest request) {
        Integer resourceId = (Integer)cache.get(request.view);
        return resourceId == null ||  !resourceId.equals(request.resourceId);
    }
}
