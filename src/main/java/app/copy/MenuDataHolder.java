package app.copy;

import crypto.TaggedCounter;

public final class MenuDataHolder implements Cloneable
{
	TaggedCounter wrapped = null;

	public MenuDataHolder() {
		wrapped = new TaggedCounter();
	}

	/* This helps instantiate the wrapper around a given instance. */
	MenuDataHolder(final TaggedCounter entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds TaggedCounter's own clone; a null wrapped throws NullPointerException.
		return new MenuDataHolder((TaggedCounter) wrapped.clone());
	}
}
