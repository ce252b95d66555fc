/*
 * Reads RSA key values from two length-prefixed buffers in a fixed order: the public exponent and
 * modulus from the public part, then the private exponent, both primes and the CRT coefficient
 * from the private part. Any exception while reading becomes error 280 with a wrong-password
 * message, and buildKeys runs only after every read has succeeded.
 */
package crypto;

import java.math.BigInteger;

final class EncryptedDsaKey extends RsaKeyBase {
   public EncryptedDsaKey(PacketBuffer publicPart, PacketBuffer privatePart, String password) {
      try {
         this.publicExponent = new BigInteger(1, publicPart.readLengthPrefixed());
         this.modulus = new BigInteger(1, publicPart.readLengthPrefixed());
         this.privateExponent = new BigInteger(1, privatePart.readLengthPrefixed());
         this.prime1 = new BigInteger(1, privatePart.readLengthPrefixed());
         this.prime2 = new BigInteger(1, privatePart.readLengthPrefixed());
         this.crtCoefficient = new BigInteger(1, privatePart.readLengthPrefixed());
      } catch (Exception e) {
         throw new CryptoException(280, "Error decoding key: password was incorrect.");
      }

      this.buildKeys(password);
   }
}
