package crypto;

import java.util.Iterator;

/**
 * Base class for iterators that transform the elements of another
 * iterator as they are retrieved.
 */
abstract class TransformingIterator
	implements Iterator
{
	/**
	 * All traversal and removal are delegated to this iterator.
	 */
	private Iterator source = null;

	/**
	 * Whether remove() is prohibited.
	 */
	protected boolean readOnly = false;

	/**
	 * Construct a transforming iterator.
	 *
	 * @param collectionIterator iterator for the parent collection.
	 * @param isConstant whether remove() is prohibited.
	 */
	public TransformingIterator(Iterator collectionIterator,
		boolean isConstant)
	{
		source = collectionIterator;
		this.readOnly = isConstant;
	}
	// end Constructor

	/**
	 * Subclasses must implement this method, and the method will be called
	 * with a non-null object returned from the parent iterator's next() method.
	 *
	 * @param parameter an object returned from the parent iterator's next()
	 * method that is to be transformed in some fashion by this iterator.
	 * @return object returned as the collection's element with this iterator's
	 * next() method.
	 */
	protected abstract Object transform (Object parameter);

	/**
	 * Calls transform() if the parameter object is not null, else
	 * returns null.
	 */
	protected final Object transformNonNull(Object parameter)
	{
		// Null elements pass through as null, so transform never receives null.
		return (parameter == null ? parameter : transform (parameter));
	}

	// inherit javadoc
	@Override
	public boolean hasNext()
	{
		return source.hasNext();
	}

	// inherit javadoc
	@Override
	public Object next()
	{
		// Each call advances the source exactly once.
		return transformNonNull(source.next());
	}

	// inherit javadoc
	@Override
	public void remove()
	{
		// With readOnly set, remove throws and the source is left unchanged.
		if (this.readOnly) {

			throw new UnsupportedOperationException ("Operation prohibited: collection is read-only.");
		}
		else
			source.remove();
	}
	// end remove
}
// end TransformingIterator
