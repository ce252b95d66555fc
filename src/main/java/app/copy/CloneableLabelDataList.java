package app.copy;

import crypto.EntryHeader;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores LabelDataHolder objects; wrap and unwrap convert between them and EntryHeader.
 */
public final class CloneableLabelDataList extends ReadOnlyList implements Cloneable
{
	/*
	 * This constructs from a Vector (or any List), and a read-only flag.
	 */
	CloneableLabelDataList(final List vector, final boolean b) {
		// Package-private, so other app.copy classes may build one directly.
		super(vector, b);
	}

	/*
	 * This converts a LabelDataHolder back into an EntryHeader.
	 */
	@Override
	protected final Object wrap(final Object o) {
		// Hands out the holder's own instance, not a copy, so edits reach the stored element.
		return ((LabelDataHolder) o).wrapped;
	}

	/*
	 * This inserts clones of all the elements of a Collection at a given index location.
	 * It will test the target list for being read-only, throwing
	 * UnsupportedOperationException if that is the case. If an element cannot be cloned,
	 * that element is inserted uncloned in its place instead. The return value is "true"
	 * if the supplied container possesses at least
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
			final Object o = iterator.next();
			try {
				// Each element must be a LabelDataHolder, else ClassCastException; the
				// post-increment keeps source order.
				final Object copy = ((LabelDataHolder) o).clone();
				add(index++, copy);
				continue;
			} catch (final CloneNotSupportedException e) {
			}
			add(index++, o);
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
	 * This converts an EntryHeader into a LabelDataHolder.
	 */
	@Override
	protected final Object unwrap(final Object o) {
		// Shares the given instance; no copy is made here.
		return new LabelDataHolder((EntryHeader) o);
	}

	/*
	 * This creates a new list holding clones of the wrapped elements, keeping the
	 * read-only flag.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		final Vector vector = new Vector();
		// An element that cannot be cloned aborts the copy; no partial list is returned.
		for (int n = 0; n < size(); n++) vector.add(((LabelDataHolder) get(n)).wrapped
				.clone());
		return new CloneableLabelDataList(vector, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
