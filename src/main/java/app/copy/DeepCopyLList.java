/*
 * Keeps NameValuePair2 values inside CloneHolderL entries on top of ReadOnlyList: unwrap boxes a
 * pair in a new holder, and wrap reads the pair back out of a holder. addAll throws when the list
 * is read-only; otherwise it inserts a clone of each incoming holder. clone returns a new list
 * built from the results of cloning each held pair, with the same read-only flag.
 */
package app.copy;

import crypto.NameValuePair2;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DeepCopyLList extends ReadOnlyList implements Cloneable {

   private DeepCopyLList(List list, boolean readOnly) { super(list, readOnly); }

   @Override
   protected final Object wrap(Object source) {
      CloneHolderL holder = (CloneHolderL) source;
      return holder.value;
   }

   @Override
   public final boolean addAll(int index, Collection collection) {
      if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      // flag records whether the collection had any element and is returned unchanged, so an empty
      // collection yields false.
      Iterator it = collection.iterator(); boolean flag = it.hasNext(); int ndx = 0;
      while (it.hasNext()) {
         // index moves forward once per element, so addAll(0, [x, y]) puts x's clone at 0 and y's
         // clone at 1.
         ndx = index++;
         try { this.add(ndx, (CloneHolderL) ((CloneHolderL) it.next()).clone()); }
         catch (CloneNotSupportedException cnse) { this.add(index++, it.next()); }
      }
      return flag;
   }

   /**
    * The current size is the start index, so the elements are appended, still passing through the
    * read-only check and cloning.
    */
   @Override
   public final boolean addAll(Collection collection) { return this.addAll(this.size(), collection); }

   /*
    * Converts the given source into the internal representation by creating a new instance
    * of the CloneHolderL class containing the supplied source as its state.
    */
   @Override
   protected final Object unwrap(Object source) {
      NameValuePair2 CI = (NameValuePair2) source;
      CloneHolderL holder = new CloneHolderL(CI);
      return holder;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      Vector theNodes = new Vector();
      for (int i=0; i<this.size(); i++) {
         CloneHolderL nodei = (CloneHolderL) this.get(i);
         // The held pair's clone goes into the Vector, not the CloneHolderL around it.
         theNodes.add(nodei.value.clone());
      }
      // The new list keeps this list's readOnly flag.
      DeepCopyLList theClone = new DeepCopyLList(theNodes, this.readOnly);
      return theClone;
   }

   @Override
   public final int size() { return super.size(); }
}
