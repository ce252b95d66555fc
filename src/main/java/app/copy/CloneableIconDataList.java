package app.copy;

import crypto.NamedParam;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores IconDataHolder objects; wrap and unwrap convert between them and NamedParam.
 */
public final class CloneableIconDataList extends ReadOnlyList implements Cloneable
{
	/*
	 * This constructs from a Vector (or any List), and a read-only flag.
	 */
	private CloneableIconDataList(final List vector, final boolean b) {
		super(vector, b);
	}

	/*
	 * This converts an IconDataHolder back into a NamedParam.
	 */
	@Override
	protected final Object wrap(final Object o) {
		// Hands out the holder's own instance, not a copy, so edits reach the stored element.
		return ((IconDataHolder) o).wrapped;
	}

	/*
	 * This inserts clones of all the elements of a Collection at a given index location.
	 * It will test the target list for being read-only, throwing
	 * UnsupportedOperationException if that is the case. If an element cannot be cloned,
	 * that element is inserted uncloned at its own position instead. The return value is
	 * "true" if the source container possesses at least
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
			final Object element = iterator.next();
			try {
				// Each element must be an IconDataHolder, else ClassCastException; the
				// post-increment keeps source order.
				final Object copy = ((IconDataHolder) element).clone();
				add(index++, copy);
				continue;
			} catch (final CloneNotSupportedException e) {
			}
			add(index++, element);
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
	 * This converts a NamedParam into an IconDataHolder.
	 */
	@Override
	protected final Object unwrap(final Object o) {
		// Shares the given instance; no copy is made here.
		return new IconDataHolder((NamedParam) o);
	}

	/*
	 * This creates a new list holding clones of the wrapped elements, keeping the
	 * read-only flag.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		final Vector vector = new Vector();
		// An element that cannot be cloned aborts the copy; no partial list is returned.
		for (int n = 0; n < size(); n++) vector.add(((IconDataHolder) get(n)).wrapped
				.clone());
		return new CloneableIconDataList(vector, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
