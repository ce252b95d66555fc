/*
 * Keeps bitmaps in an access-ordered LinkedHashMap and tracks their total byte size itself, so put
 * can evict from the least recently used end until the total is back under the limit. A get counts
 * as a use and moves that entry to the newest end.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;

import com.eltero.eltero.util.DebugLog;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by file, least recently used first. It uses up to 1/4 of the heap; put evicts the
 * oldest entries beyond that.
 */
public final class MemoryCache {
    private Map map = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));//Last argument true for LRU ordering
    private long size = 0;
    private long limit = 1000000;

    public MemoryCache() {
        //use 25% of available heap size
        limit = Runtime.getRuntime().maxMemory() / 4;
        String msg = "setLimit will use up to: " + limit / 1024.0 /1024.0 + "MB";
        DebugLog.logDebug();
    }

    public final Bitmap get(File file) {
        try {
            return !map.containsKey(file) ? null : (Bitmap) map.get(file);
        } catch (Exception ex) {
            String msg = "get Exception: " + ex.getMessage();
            DebugLog.logError();
            return null;
        }
    }

    /**
     * Replacing an existing key first subtracts the old bitmap's size, so the running total stays
     * exact.
     */
    public final synchronized void put(File file, Bitmap bitmap) {
        try {
            synchronized (map) {
            if (map.containsKey(file)) {
                size -= ResourceCache.sizeOf((Bitmap) map.get(file));
            }
            map.put(file, bitmap);
            size += ResourceCache.sizeOf(bitmap);
            // Drops the least recently used entries until the total fits the limit again.
            Iterator iterator = map.entrySet().iterator();
            // Iteration starts at the oldest entry. Example: limit 100 and total 120 after the
            // add; dropping the oldest entries of 15 and 10 leaves 95. A bitmap larger than the
            // limit on its own evicts everything, itself last, because the newest entry ends the
            // iteration.
            while (size > limit && iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                size -= ResourceCache.sizeOf((Bitmap) entry.getValue());
                iterator.remove();
            }
            }
        } catch (Exception ex) {
            String msg = "put Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }

    public final synchronized void clear() {
        map.clear();
        size = 0;
    }
}
