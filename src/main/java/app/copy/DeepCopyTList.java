/*
 * Keeps HeldValueT values inside CloneHolderT entries on top of ReadOnlyList: unwrap boxes a value
 * in a new holder, and wrap reads it back out. addAll throws when the list is read-only; otherwise
 * it inserts a clone of each incoming holder. clone returns a new list built from the results of
 * cloning each held value, with the same read-only flag.
 */
package app.copy;

import crypto.ReadOnlyList;
import crypto.HeldValueT;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DeepCopyTList extends ReadOnlyList implements Cloneable {

   private DeepCopyTList(List list, boolean readOnly) { super(list, readOnly); }

   @Override
   protected final Object wrap(Object source) {
      CloneHolderT holder = (CloneHolderT) source;
      return holder.value;
   }

   @Override
   public final boolean addAll(int index, Collection collection) {
      if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      // flag is true only for a non-empty collection and is returned unchanged.
      Iterator it = collection.iterator(); boolean flag = it.hasNext(); int ndx = 0;
      while (it.hasNext()) {
         // index moves forward once per element, so addAll(1, [x, y]) puts x's clone at 1 and y's
         // clone at 2.
         ndx = index++;
         try { this.add(ndx, (CloneHolderT) ((CloneHolderT) it.next()).clone()); }
         catch (CloneNotSupportedException cnse) { this.add(index++, it.next()); }
      }
      return flag;
   }

   @Override
   public final boolean addAll(Collection collection) { return this.addAll(this.size(), collection); }

   @Override
   protected final Object unwrap(Object source) {
      // The given value is stored by reference, so the holder shares the caller's object; cloning
      // is done only by addAll and clone.
      HeldValueT CI = (HeldValueT) source;
      CloneHolderT holder = new CloneHolderT(CI);
      return holder;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      Vector theNodes = new Vector();
      for (int i=0; i<this.size(); i++) {
         CloneHolderT nodei = (CloneHolderT) this.get(i);
         // The held value's clone goes into the Vector, not the holder, and the new list keeps
         // this list's readOnly flag.
         theNodes.add(nodei.value.clone());
      }
      DeepCopyTList theClone = new DeepCopyTList(theNodes, this.readOnly);
      return theClone;
   }

   @Override
   public final int size() { return super.size(); }
}
