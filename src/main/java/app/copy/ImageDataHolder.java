package app.copy;

import crypto.RssChannel;

public final class ImageDataHolder implements Cloneable
{
	RssChannel wrapped = null;

	public ImageDataHolder() {
		wrapped = new RssChannel();
	}

	/* This helps instantiate the wrapper around a given instance. */
	ImageDataHolder(final RssChannel entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() {
		// Declares no checked exception; a null wrapped, allowed by the package constructor,
		// throws NullPointerException.
		return new ImageDataHolder((RssChannel) wrapped.clone());
	}
}
