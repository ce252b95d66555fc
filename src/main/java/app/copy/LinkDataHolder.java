package app.copy;

import crypto.RssItem;

public final class LinkDataHolder implements Cloneable
{
	RssItem wrapped = null;

	public LinkDataHolder() {
		wrapped = new RssItem();
	}

	/* This helps instantiate the wrapper around a given instance. */
	LinkDataHolder(final RssItem entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() {
		// Declares no checked exception; a null wrapped throws NullPointerException.
		return new LinkDataHolder((RssItem) wrapped.clone());
	}
}
