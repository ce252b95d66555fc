package app.copy;

import crypto.CertificateEntry;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class: DeepCopyYList.
 * This class allows elements contained in the list to be cloned in
 * a uniform manner. It extends the ReadOnlyList class by adding Cloneable functionality to it.
 * It allows an element to be wrapped inside a cloneable object.
 */
public final class DeepCopyYList extends ReadOnlyList implements Cloneable {

   /**
    * Private, so instances can only be created by code in this class, such as clone.
    */
   private DeepCopyYList(List list, boolean readOnly) { super(list, readOnly); }

   /**
    * Converts the internal representation into an external representation and returns
    * the latter to the caller. This type of behaviour is called unwrapping.
    */
   @Override
   protected final Object wrap(Object source) {
      // A source that is not a CloneHolderY fails the cast with ClassCastException.
      CloneHolderY holder = (CloneHolderY) source;
      return holder.value;
   }

   /**
    * Add all the elements of the given collection to the contents of the underlying list
    * starting from position <code>index</code>.
    */
   @Override
   public final boolean addAll(int index, Collection collection) {
      // Checked before the collection is read, so a read-only list rejects even an empty
      // collection.
      if (this.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      // The result only says whether the collection had any element; an empty one adds nothing and
      // returns false.
      Iterator it = collection.iterator(); boolean flag = it.hasNext(); int ndx = 0;
      while (it.hasNext()) {
         // Each insert moves the position on by one, so elements keep their source order.
         ndx = index++;
         try { this.add(ndx, (CloneHolderY) ((CloneHolderY) it.next()).clone()); }
         catch (CloneNotSupportedException cnse) { this.add(index++, it.next()); }
      }
      return flag;
   }

   /**
    * Add all the elements of the given collection to the contents of
    * the underlying list. By default, elements are added at the end of the list.
    */
   @Override
   public final boolean addAll(Collection collection) {
      // Starting at size() appends after the last element; a list of 3 inserts from index 3.
      int ndx = this.size(); return this.addAll(ndx, collection); }

   /**
    * Converts the given source into the internal representation.
    * This type of behaviour is called wrapping in the object-oriented paradigm.
    */
   @Override
   protected final Object unwrap(Object source) {
      // A source that is not a CertificateEntry fails here; the holder keeps the given reference.
      CertificateEntry CI = (CertificateEntry) source;
      CloneHolderY holder = new CloneHolderY(CI);
      return holder;
   }

   /**
    * Basic operation: clone the contents of this list's nodes.
    */
   @Override
   public final Object clone() throws CloneNotSupportedException {
      // The new Vector holds cloned CertificateEntry values rather than holders; an empty list
      // yields an empty copy.
      Vector theNodes = new Vector();
      for (int i=0; i<this.size(); i++) {
         CloneHolderY nodei = (CloneHolderY) this.get(i);
         theNodes.add(nodei.value.clone());
      }
      /* Create a new instance of the list with the same read-only flag. */
      DeepCopyYList theClone = new DeepCopyYList(theNodes, this.readOnly);
      return theClone;
   }

   /* Returns the number of elements contained in the deep list. */
   @Override
   public final int size() { return super.size(); }
}
