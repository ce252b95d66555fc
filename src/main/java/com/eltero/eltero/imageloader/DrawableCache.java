package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.eltero.eltero.util.DebugLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache LinkedHashMap.
 * It saves 1/4 of total memory and use up to that.
 */
public final class DrawableCache {
    Map map = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));//Last argument true for LRU ordering
    long size = 0;
    long limit = 1000000;//we decide later

    public DrawableCache() {
        //use 25% of available heap size
        limit = Runtime.getRuntime().maxMemory() / 4;
        String msg = "setLimit will use up to: " + limit / 1024.0 /1024.0 + "MB";
        DebugLog.logDebug();
    }
    
    /**
     * Bytes held are row bytes times height, so 100x100 at 4 bytes a pixel is 40000; null counts
     * 0.
     */
    static long sizeOf(Bitmap bitmap) {
    	return bitmap == null? 0 : (bitmap.getRowBytes() * bitmap.getHeight());
    }

    /**
     * Get bitmap from cache.
     * @param drawable
     * @return Bitmap
     */
    public final Bitmap get(Drawable drawable) {
        try{
            // Only map.get moves the entry to most recently used, not containsKey. Any exception
            // reads as a miss.
            return !map.containsKey(drawable) ? null : (Bitmap)map.get(drawable);
        }catch(Exception ex){
        	String msg = "get Exception: " + ex.getMessage();
        	DebugLog.logError();
        	return null;
        }
    }
}
