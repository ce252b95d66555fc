package app.copy;

import crypto.HttpAuthentication;

public final class TextDataHolder implements Cloneable
{
	HttpAuthentication wrapped = null;

	public TextDataHolder() {
		wrapped = new HttpAuthentication();
	}

	/* This helps instantiate the wrapper around a given instance. */
	TextDataHolder(final HttpAuthentication entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds HttpAuthentication's own clone; a null wrapped throws
		// NullPointerException.
		return new TextDataHolder((HttpAuthentication) wrapped.clone());
	}
}
