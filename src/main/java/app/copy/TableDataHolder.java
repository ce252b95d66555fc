package app.copy;

import crypto.NamedDigestBlock;

public final class TableDataHolder implements Cloneable
{
	NamedDigestBlock wrapped = null;

	public TableDataHolder() {
		wrapped = new NamedDigestBlock();
	}

	/* This helps instantiate the wrapper around a given instance. */
	TableDataHolder(final NamedDigestBlock entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds NamedDigestBlock's own clone; a null wrapped, allowed by the package
		// constructor, throws NullPointerException.
		return new TableDataHolder((NamedDigestBlock) wrapped.clone());
	}
}
