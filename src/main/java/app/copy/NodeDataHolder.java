package app.copy;

import crypto.NodeData;

public final class NodeDataHolder implements Cloneable
{
	NodeData wrapped = null;

	public NodeDataHolder() {
		wrapped = new NodeData();
	}

	/* This helps instantiate the wrapper around a given instance. */
	NodeDataHolder(final NodeData entry) {
		wrapped = entry;
	}

	/*
	 * This creates a new holder around a clone of the wrapped instance.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// The copy holds NodeData's own clone; a null wrapped throws NullPointerException.
		return new NodeDataHolder((NodeData) wrapped.clone());
	}
}
