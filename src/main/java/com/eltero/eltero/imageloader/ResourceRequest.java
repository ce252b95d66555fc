/*
 * Carries one resource job's id and target view from ResourceLoader to its load and display tasks.
 */
package com.eltero.eltero.imageloader;

import android.widget.ImageView;

final class ResourceRequest {
	final ResourceLoader loader;
	public Integer resourceId;
	public ImageView view;

	public ResourceRequest(ResourceLoader loader, Integer resourceId, ImageView imageView) {
		this.loader = loader;
		this.resourceId = resourceId;
		this.view = imageView;
	}
}
