/*
 * Keeps StringTriple values inside StateHolder entries on top of ReadOnlyList: unwrap boxes a
 * triple in a new StateHolder, and wrap reads its state back out. addAll throws when the list is
 * read-only; otherwise it inserts a clone of each incoming holder. clone returns a new list built
 * from the results of cloning each entry's state, with the same read-only flag.
 */
package app.copy;

import crypto.ReadOnlyList;
import crypto.StringTriple;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DeepCopyJList extends ReadOnlyList implements Cloneable {

   private DeepCopyJList(List list, boolean readOnly) { super(list, readOnly); }

   @Override
   protected final Object wrap(Object source) { return ((StateHolder) source).state; }

   @Override
   public final boolean addAll(int index, Collection collection) {
      if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      // flag is true only when the collection has at least one element, and it is returned
      // whatever is then added.
      Iterator iterator = collection.iterator(); boolean flag = iterator.hasNext(); int ndx = 0;
      while (iterator.hasNext()) {
         // index advances once per element, so addAll(2, [a, b]) inserts a's clone at 2 and b's at
         // 3, keeping the collection's order.
         ndx = index++;
         try { this.add(ndx, (StateHolder) ((StateHolder) iterator.next()).clone()); }
         catch (CloneNotSupportedException cnse) { this.add(index++, iterator.next()); }
      }
      return flag;
   }

   @Override
   public final boolean addAll(Collection collection) { return this.addAll(this.size(), collection); }

   /*
    * Converts the given source into the internal representation by creating a new instance
    * of the StateHolder class containing the supplied source as its state.
    */
   @Override
   protected final Object unwrap(Object source) {
      StringTriple triple = (StringTriple) source;
      StateHolder holder = new StateHolder(triple);
      return holder;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {

      Vector theNodes = new Vector();
      for (int i=0; i<this.size(); i++) {
         StateHolder nodei = (StateHolder) this.get(i);
         // The state inside each holder is cloned, not the holder itself, and that result is what
         // goes into the new list's backing Vector.
         theNodes.add(nodei.state.clone());
      }
      // The private constructor receives the copied Vector and this list's readOnly flag, so a
      // read-only list clones into a read-only list.
      DeepCopyJList theClone = new DeepCopyJList(theNodes, this.readOnly);
      return theClone;
   }

   @Override
   public final int size() { return super.size(); }
}
