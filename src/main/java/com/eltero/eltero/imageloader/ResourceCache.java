package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;

import com.eltero.eltero.util.DebugLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache LinkedHashMap.
 * It saves 1/4 of total memory and use up to that.
 */
public final class ResourceCache {
    Map map = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));//Last argument true for LRU ordering
    long size = 0;
    long limit = 1000000;//we decide later

    public ResourceCache() {
        //use 25% of available heap size
        limit = Runtime.getRuntime().maxMemory() / 4;
        String msg = "setLimit will use up to: " + limit / 1024.0 /1024.0 + "MB";
        DebugLog.logDebug();
    }
    
    /**
     * Row bytes times height: 50 rows of 200 bytes come to 10000; null counts 0.
     */
    static long sizeOf(Bitmap bitmap) {
    	return bitmap == null? 0 : (bitmap.getRowBytes() * bitmap.getHeight());
    }

    /**
     * Get bitmap from cache.
     * @param resourceId
     * @return Bitmap
     */
    public final Bitmap get(Integer resourceId) {
        try{
            // map.get marks the entry most recently used, containsKey does not; an exception is
            // treated as a miss.
            return !map.containsKey(resourceId) ? null : (Bitmap)map.get(resourceId);
        }catch(Exception ex){
        	String msg = "get Exception: " + ex.getMessage();
        	DebugLog.logError();
        	return null;
        }
    }
}
