/*
 * Holds one HeldValueP, which DeepCopyPList reads directly; clone calls the held value's clone and
 * puts the result in a fresh holder.
 */
package app.copy;

import crypto.HeldValueP;

public final class CloneHolderP implements Cloneable {

   HeldValueP value;

   public CloneHolderP() {
      super();
      this.value = new HeldValueP();
   }

   CloneHolderP(HeldValueP value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      HeldValueP ClonedPVP = (HeldValueP) this.value.clone();
      CloneHolderP result = new CloneHolderP(ClonedPVP);
      return result;
   }
}
