package app.copy;

import crypto.NodeData;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores NodeDataHolder objects; wrap and unwrap convert between them and NodeData.
 */
public final class CloneableNodeDataList extends ReadOnlyList implements Cloneable
{
	/*
	 * This constructs from a Vector (or any List), and a read-only flag.
	 */
	private CloneableNodeDataList(final List vector, final boolean b) {
		super(vector, b);
	}

	/*
	 * This converts a NodeDataHolder back into a NodeData.
	 */
	@Override
	protected final Object wrap(final Object o) {
		// Hands out the holder's own instance, not a copy, so edits reach the stored element.
		return ((NodeDataHolder) o).wrapped;
	}

	/*
	 * This inserts clones of all the elements of a Collection at a given index location.
	 * It will test the target list for being read-only, throwing
	 * UnsupportedOperationException if that is the case. If an element cannot be cloned,
	 * the following element of the Collection is inserted uncloned one position further
	 * on instead. The return value is "true" if the supplied container possesses at least
	 * one element; else, "false".
	 */
	@Override
	public final boolean addAll(int index, final Collection collection) {
		if (readOnly) throw new UnsupportedOperationException(
				"Operation prohibited: list is read-only.");
		final Iterator iterator = collection.iterator();
		// Read before the loop consumes anything, so the result reflects whether the collection
		// started non-empty.
		final boolean b = iterator.hasNext();
		while (iterator.hasNext()) {
			try {
				// Each element must be a NodeDataHolder, else ClassCastException; the
				// post-increment keeps source order.
				add(index++, (NodeDataHolder) ((NodeDataHolder) iterator.next()).clone());
				continue;
			} catch (final CloneNotSupportedException e) {
			}
			add(index++, iterator.next());
		}
		return b;
	}

	/*
	 * This appends clones of all the elements of a Collection at the end of this list, as
	 * described above.
	 */
	@Override
	public final boolean addAll(final Collection collection) {
		return addAll(size(), collection);
	}

	/*
	 * This converts a NodeData into a NodeDataHolder.
	 */
	@Override
	protected final Object unwrap(final Object o) {
		// Shares the given instance; no copy is made here.
		return new NodeDataHolder((NodeData) o);
	}

	/*
	 * This creates a new list holding clones of the wrapped elements, keeping the
	 * read-only flag.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		final Vector vector = new Vector();
		// An element that cannot be cloned aborts the copy; no partial list is returned.
		for (int n = 0; n < size(); n++) vector.add(((NodeDataHolder) get(n)).wrapped
				.clone());
		return new CloneableNodeDataList(vector, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
