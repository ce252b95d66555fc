package app.copy;

import crypto.OptionHolder;

public final class StyleDataHolder implements Cloneable
{
	OptionHolder wrapped = null;

	public StyleDataHolder() {
		wrapped = new OptionHolder();
	}

	/* This helps instantiate the wrapper around a given instance. */
	StyleDataHolder(final OptionHolder entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds OptionHolder's own clone; a null wrapped throws NullPointerException.
		return new StyleDataHolder((OptionHolder) wrapped.clone());
	}
}
