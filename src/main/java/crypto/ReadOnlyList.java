/*
 * Presents a backing List whose stored elements are wrapped forms. Reads pass results through
 * unwrapOrNull, and writes and searches pass arguments through wrapOrNull. With readOnly set, add,
 * remove and set throw UnsupportedOperationException. Iterators and sublists keep this list as
 * owner, so they share its wrapping and flag.
 */
package crypto;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends MappedCollection implements List 
{
	private List backingList = null;
	
	public ReadOnlyList(List backingList, boolean readOnly) 
	{
		super(backingList, readOnly);
		this.backingList = backingList;
	}
	
	@Override
	public void add(int index, Object object) 
	{
		if (readOnly) 
		{
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		
		backingList.add(index, wrapOrNull(object));
	}
	@Override
	public boolean addAll(int index, Collection collection) 
	{
		throw new RuntimeException("AddAll is not yet implemented.");
	}
	@Override
	public Object get(int index) 
	{
		return unwrapOrNull(backingList.get(index));
	}
	@Override
	public int indexOf(Object element) 
	{
		// The argument is wrapped so that it compares against the stored forms.
		return backingList.indexOf(wrapOrNull(element));
	}
	@Override
	public int lastIndexOf(Object element) 
	{
		return backingList.lastIndexOf(wrapOrNull(element));
	}
	@Override
	public ListIterator listIterator() 
	{
		return listIterator(0);
	}
	@Override
	public ListIterator listIterator(int index) 
	{
		// The iterator calls this list's wrap and unwrap through ReadOnlyListIterator.
		return new ReadOnlyListIterator(this, backingList.listIterator(index), readOnly);
	}
	@Override
	public Object remove(int index) 
	{
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
		return unwrapOrNull(backingList.remove(index));
	}
	@Override
	public Object set(int index, Object object) 
	{
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		
		return unwrapOrNull(backingList.set(index, wrapOrNull(object)));
	}
	@Override
	public List subList(int fromIndex, int toIndex) 
	{
		// The sublist views a range of the backing list, so edits through it change the backing
		// list.
		return new ReadOnlySubList(this, backingList.subList(fromIndex, toIndex), readOnly);
	}
}
