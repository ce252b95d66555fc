package app.copy;

import crypto.ChainEntry;

public final class FrameDataHolder implements Cloneable
{
	ChainEntry wrapped = null;

	public FrameDataHolder() {
		wrapped = new ChainEntry();
	}

	/* This helps instantiate the wrapper around a given instance. */
	FrameDataHolder(final ChainEntry entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds ChainEntry's own clone; a null wrapped throws NullPointerException.
		return new FrameDataHolder((ChainEntry) wrapped.clone());
	}
}
