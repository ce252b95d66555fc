/*
 * Iterates a backing ListIterator for a ReadOnlyList. transform maps elements through the owner's
 * unwrap, and transformElement maps them through its wrap.
 */
package crypto;

import java.util.ListIterator;

final class ReadOnlyListIterator extends TransformingListIterator 
{
	final ReadOnlyList owner;
	ReadOnlyListIterator(ReadOnlyList owner, ListIterator iterator, boolean readOnly) 
	{
		super(iterator, readOnly);
		this.owner = owner;
	}
	
	@Override
	protected final Object transform(Object element) 
	{
		return owner.unwrap(element);
	}
	@Override
	protected final Object transformElement(Object element) 
	{
		return owner.wrap(element);
	}
}
