/*
 * Holds one HeldValueT, which DeepCopyTList reads directly; clone calls the held value's clone and
 * puts the result in a fresh holder.
 */
package app.copy;

import crypto.HeldValueT;

public final class CloneHolderT implements Cloneable {

   HeldValueT value;

   public CloneHolderT() {
      super();
      this.value = new HeldValueT();
   }

   CloneHolderT(HeldValueT value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      HeldValueT ClonedPVP = (HeldValueT) this.value.clone();
      CloneHolderT result = new CloneHolderT(ClonedPVP);
      return result;
   }
}
