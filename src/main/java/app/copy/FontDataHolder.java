package app.copy;

import crypto.StringPair;

public final class FontDataHolder implements Cloneable
{
	StringPair wrapped = null;

	public FontDataHolder() {
		wrapped = new StringPair();
	}

	/* This helps instantiate the wrapper around a given instance. */
	FontDataHolder(final StringPair entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds StringPair's own clone; a null wrapped throws NullPointerException.
		return new FontDataHolder((StringPair) wrapped.clone());
	}
}
