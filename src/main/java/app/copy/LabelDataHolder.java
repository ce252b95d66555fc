package app.copy;

import crypto.EntryHeader;

public final class LabelDataHolder implements Cloneable
{
	EntryHeader wrapped = null;

	public LabelDataHolder() {
		wrapped = new EntryHeader();
	}

	/* This helps instantiate the wrapper around a given instance. */
	LabelDataHolder(final EntryHeader entry) {
		wrapped = entry;
	}

	/* This returns the label of the wrapped instance. */
	public final String getLabel() {
		// Read on every call, so the label follows later changes to the wrapped EntryHeader.
		return wrapped.getLabel();
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds EntryHeader's own clone; a null wrapped throws NullPointerException.
		return new LabelDataHolder((EntryHeader) wrapped.clone());
	}
}
