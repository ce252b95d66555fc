/*
 * Holds one CertificateEntry, by default a newly constructed one; clone calls the entry's clone
 * and returns a new holder around that result instead of this one.
 */
package app.copy;

import crypto.CertificateEntry;

public final class CloneHolderY implements Cloneable {

   CertificateEntry value;

   public CloneHolderY() {
      super();
      this.value = new CertificateEntry();
   }

   CloneHolderY(CertificateEntry value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      CertificateEntry ClonedPVP = (CertificateEntry) this.value.clone();
      CloneHolderY result = new CloneHolderY(ClonedPVP);
      return result;
   }
}
