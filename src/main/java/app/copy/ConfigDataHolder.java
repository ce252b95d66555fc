package app.copy;

import crypto.ParameterSet;

public final class ConfigDataHolder implements Cloneable
{
	ParameterSet wrapped = null;

	public ConfigDataHolder() {
		wrapped = new ParameterSet();
	}

	/* This helps instantiate the wrapper around a given instance. */
	ConfigDataHolder(final ParameterSet entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds ParameterSet's own clone; a null wrapped throws NullPointerException.
		return new ConfigDataHolder((ParameterSet) wrapped.clone());
	}
}
