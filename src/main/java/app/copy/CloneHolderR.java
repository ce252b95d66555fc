/*
 * Holds one HeldValueR, which DeepCopyRList reads directly; clone calls the held value's clone and
 * puts the result in a fresh holder.
 */
package app.copy;

import crypto.HeldValueR;

public final class CloneHolderR implements Cloneable {

   HeldValueR value;

   public CloneHolderR() {
      super();
      this.value = new HeldValueR();
   }

   CloneHolderR(HeldValueR value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      HeldValueR ClonedPVP = (HeldValueR) this.value.clone();
      CloneHolderR result = new CloneHolderR(ClonedPVP);
      return result;
   }
}
