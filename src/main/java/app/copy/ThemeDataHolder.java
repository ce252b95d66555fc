package app.copy;

import crypto.XmlElement;

public final class ThemeDataHolder implements Cloneable
{
	XmlElement wrapped = null;

	public ThemeDataHolder() {
		wrapped = new XmlElement();
	}

	/* This helps instantiate the wrapper around a given instance. */
	ThemeDataHolder(final XmlElement entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds XmlElement's own clone; a null wrapped throws NullPointerException.
		return new ThemeDataHolder((XmlElement) wrapped.clone());
	}
}
