/*
 * Declares a final class holding only fields: a context, handler, executor service, three maps,
 * and two static members shared by every instance.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.b.wa;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
	
	static final Object a = new Object();
    
    Context c;
    Handler d;
    ExecutorService e;
    wa g;
    
    /**
     * The three maps are raw types, so entries are untyped and reads need casts.
     */
    Map h;
    Map i;
    Map j;
    
    b_2 f;
    
    static HashSet b = new HashSet<>();

}
