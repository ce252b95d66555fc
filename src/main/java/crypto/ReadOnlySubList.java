/*
 * A ReadOnlyList over a range of a backing list that forwards wrap and unwrap to its owner, so
 * nested sublists convert elements the same way.
 */
package crypto;

import java.util.List;

final class ReadOnlySubList extends ReadOnlyList 
{
	final ReadOnlyList owner;
	ReadOnlySubList(ReadOnlyList owner, List list, boolean readOnly) 
	{
		super(list, readOnly);
		this.owner = owner;
	}
	@Override
	protected final Object wrap(Object element) 
	{
		return owner.wrap(element);
	}
	@Override
	protected final Object unwrap(Object element) 
	{
		return owner.unwrap(element);
	}
}
