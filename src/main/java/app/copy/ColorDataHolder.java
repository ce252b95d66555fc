package app.copy;

import crypto.Namespace;

public final class ColorDataHolder implements Cloneable
{
	Namespace wrapped = null;

	public ColorDataHolder() {
		wrapped = new Namespace();
	}

	/* This helps instantiate the wrapper around a given instance. */
	ColorDataHolder(final Namespace entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds Namespace's own clone; a null wrapped throws NullPointerException.
		return new ColorDataHolder((Namespace) wrapped.clone());
	}
}
