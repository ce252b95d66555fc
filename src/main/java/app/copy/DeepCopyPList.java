/*
 * Keeps HeldValueP values inside CloneHolderP entries on top of ReadOnlyList: unwrap boxes a value
 * in a new holder, and wrap reads it back out of a holder. addAll throws when the list is
 * read-only; otherwise it inserts a clone of each incoming holder. clone returns a new list built
 * from the results of cloning each held value, with the same read-only flag.
 */
package app.copy;

import crypto.ReadOnlyList;
import crypto.HeldValueP;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DeepCopyPList extends ReadOnlyList implements Cloneable {

   private DeepCopyPList(List list, boolean readOnly) { super(list, readOnly); }

   @Override
   protected final Object wrap(Object source) {
      CloneHolderP holder = (CloneHolderP) source;
      return holder.value;
   }

   @Override
   public final boolean addAll(int index, Collection collection) {
      if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      // flag records whether the collection had any element and is returned unchanged, so an empty
      // collection yields false.
      Iterator it = collection.iterator(); boolean flag = it.hasNext(); int ndx = 0;
      while (it.hasNext()) {
         // index moves forward once per element, so addAll(3, [x, y]) puts x's clone at 3 and y's
         // clone at 4.
         ndx = index++;
         try { this.add(ndx, (CloneHolderP) ((CloneHolderP) it.next()).clone()); }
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

   /**
    * Converts the given source into the internal representation by creating a new instance
    * of the CloneHolderP class containing the supplied source as its state.
    */
   @Override
   protected final Object unwrap(Object source) {
      HeldValueP CI = (HeldValueP) source;
      CloneHolderP holder = new CloneHolderP(CI);
      return holder;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {

      Vector theNodes = new Vector();
      for (int i=0; i<this.size(); i++) {
         CloneHolderP nodei = (CloneHolderP) this.get(i);
         // The held value's clone goes into the Vector, not the CloneHolderP around it.
         theNodes.add(nodei.value.clone());
      }
      // The new list keeps this list's readOnly flag.
      DeepCopyPList theClone = new DeepCopyPList(theNodes, this.readOnly);
      return theClone;
   }

   @Override
   public final int size() { return super.size(); }
}
