package app.copy;

import crypto.NamedParam;

public final class IconDataHolder implements Cloneable
{
	NamedParam wrapped = null;

	public IconDataHolder() {
		wrapped = new NamedParam();
	}

	/* This helps instantiate the wrapper around a given instance. */
	IconDataHolder(final NamedParam entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds NamedParam's own clone; a null wrapped throws NullPointerException.
		return new IconDataHolder((NamedParam) wrapped.clone());
	}
}
