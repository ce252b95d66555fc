/*
 * Applies a decoded resource to the request's view on the handler thread, if the view still holds
 * that resource id. Resources whose height equals the loader's size go through
 * ImageUtils.getRoundedBitmap; others are set as they are.
 */
package com.eltero.eltero.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.eltero.eltero.util.ImageUtils;

final class ResourceDisplayTask implements Runnable {
	final ResourceLoader loader;
	Bitmap bitmap = null;
	ResourceRequest request = null;

	public ResourceDisplayTask(ResourceLoader loader, Bitmap bitmap, ResourceRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public final void run() {
		if (!loader.isStale(request)) {
			BitmapDrawable bd = null;
	        if (android.os.Build.VERSION.SDK_INT >= 21) {
	        	bd = (BitmapDrawable) loader.context.getResources().getDrawable(request.resourceId, null);
	        } else {		  
	        	bd = (BitmapDrawable) loader.context.getResources().getDrawable(request.resourceId);
	        }
	        // The resource is loaded again here only to read its height for that comparison.
	        int myLoadSize = bd.getBitmap().getHeight();
			if (bitmap != null) {
				if (myLoadSize == loader.size) {
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, myLoadSize, myLoadSize, true);
					request.view.setImageBitmap(ImageUtils.getRoundedBitmap(scaledBitmap, myLoadSize));
				} else {
					request.view.setImageBitmap(bitmap);
				}
			} else {
				if (myLoadSize == loader.size) {
					// With no bitmap from the load task the resource is decoded again so it can
					// still go through getRoundedBitmap.
					Bitmap decodeBitmap = BitmapFactory.decodeResource(loader.context.getResources(), request.resourceId);
					request.view.setImageBitmap(ImageUtils.getRoundedBitmap(decodeBitmap, myLoadSize));
				} else {
					request.view.setImageResource(request.resourceId);
				}
			}
		}
	}
}
