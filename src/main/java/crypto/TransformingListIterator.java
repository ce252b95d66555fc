/*
 * Extends TransformingIterator to a full ListIterator over a wrapped ListIterator, adding backward
 * traversal, index queries, add and set. Elements read through previous pass through
 * transformNonNull. Elements written through add and set are converted by the subclass's
 * transformElement, with null passed through unchanged. When readOnly is set, both add and set
 * throw UnsupportedOperationException before touching the wrapped iterator.
 */
package crypto;

import java.util.ListIterator;

abstract class TransformingListIterator extends TransformingIterator implements ListIterator {
	public TransformingListIterator(ListIterator it, boolean isReadOnly) {
		super(it, isReadOnly);
		// Kept as a ListIterator so the list-only calls such as hasPrevious, add and set can reach
		// it.
		iterator = it;
	}

	@Override
	public void add(Object obj) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		}
		iterator.add(wrapElement(obj));
	}

	/**
	 * Converts a caller's element into the form stored in the wrapped list. It is never called
	 * with null, because wrapElement handles null first.
	 */
	protected abstract Object transformElement(Object obj);

	@Override
	public boolean hasPrevious() {
		return iterator.hasPrevious();
	}

	@Override
	public int nextIndex() {
		return iterator.nextIndex();
	}

	@Override
	public Object previous() {
		return transformNonNull(iterator.previous());
	}

	@Override
	public int previousIndex() {
		return iterator.previousIndex();
	}

	@Override
	public void set(Object obj) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
		}
		iterator.set(wrapElement(obj));
	}

	private Object wrapElement(Object obj) {
		return obj == null ? null : transformElement(obj);
	}

	private ListIterator iterator = null;
}
