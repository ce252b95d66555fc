/*
 * Signs and verifies data with DSA, using BigInteger arithmetic over a SHA-1 digest. setParameters
 * loads p, q, g and y and/or x from unsigned byte arrays. sign needs x, while verify needs g and
 * uses y. A signature is r followed by s, with both padded to the same fixed width.
 */
package crypto;

import java.math.BigInteger;

public final class DsaSigner extends AbstractSession {
   private static BigInteger TWO = BigInteger.valueOf(2L);
   private static BigInteger Q_LIMIT = TWO.pow(160);
   private int strength;
   private HashBase hashFunction;
   private BigInteger prime;
   private BigInteger subgroupOrder;
   private BigInteger generator;
   private BigInteger publicKey;
   private BigInteger privateKey;
   private BigInteger seed;
   private boolean initialized;

   public DsaSigner() {
      this((byte)0);
   }

   /**
    * The byte argument only sets this apart from the public constructor. Defaults are a SHA-1
    * digest, a key size of 1024, and allowed sizes given as the triple 512, 4096, 64.
    */
   private DsaSigner(byte unused) {
      this.strength = 0;
      this.hashFunction = new Sha1Digest();
      this.prime = null;
      this.subgroupOrder = null;
      this.generator = null;
      this.publicKey = null;
      this.privateKey = null;
      this.seed = null;
      this.initialized = false;
      this.keySizes = new IntTriple[]{new IntTriple(512, 4096, 64)};
      this.keySize = 1024;
   }

   /**
    * Each rejection throws the same invalid-parameters error.
    */
   public final void setParameters(DsaKeyParams params) throws ConnectionException {
      if(params.p == null) {
         throw new ConnectionException("Specified DSA parameters are invalid.");
      } else {
         BigInteger p = new BigInteger(1, params.p);
         // intValue keeps only the low 32 bits, so any p or q whose low 32 bits are zero is
         // rejected, for example 2 to the 32nd power, not just zero itself.
         if(p.intValue() == 0) {
            throw new ConnectionException("Specified DSA parameters are invalid.");
         } else if(params.q == null) {
            throw new ConnectionException("Specified DSA parameters are invalid.");
         } else {
            BigInteger q = new BigInteger(1, params.q);
            if(q.intValue() == 0) {
               throw new ConnectionException("Specified DSA parameters are invalid.");
            } else if(params.g == null) {
               throw new ConnectionException("Specified DSA parameters are invalid.");
            } else if(params.y == null && params.x == null) {
               throw new ConnectionException("Specified DSA parameters are invalid.");
            } else {
               // The allowed-size check only runs when initialized is true; keySize is always
               // replaced by the bit length of p.
               if(this.initialized && !CipherFactory.isValidKeySize(this.keySizes, p.bitLength())) {
                  CipherFactory.throwInvalidKeySize(this.keySizes);
               }

               this.keySize = p.bitLength();
               this.prime = p;
               this.subgroupOrder = q;
               this.generator = new BigInteger(1, params.g);
               // y and x are replaced only when supplied, so a null field leaves any earlier key
               // value in place.
               if(params.y != null) {
                  this.publicKey = new BigInteger(1, params.y);
               }

               if(params.x != null) {
                  this.privateKey = new BigInteger(1, params.x);
               }

            }
         }
      }
   }

   /**
    * The hash is computed before the null checks, so data goes through the digest first.
    */
   public final boolean verify(byte[] data, byte[] signature) throws ConnectionException {
      byte[] hash = this.hashFunction.digest(data);
      if(hash == null) {
         throw new NullParameterException("rgbHash");
      } else if(signature == null) {
         throw new NullParameterException("rgbSignature");
      } else if(this.generator == null) {
         throw new ConnectionException("DSA parameters not set.");
      } else {
         // The first hash-length bytes are r and the rest are s; with a 20-byte SHA-1 digest and a
         // 40-byte signature, r is bytes 0 to 19 and s is bytes 20 to 39. A signature shorter than
         // the hash makes arraycopy throw.
         byte[] rBytes = new byte[hash.length];
         System.arraycopy(signature, 0, rBytes, 0, hash.length);
         byte[] sBytes = new byte[signature.length - hash.length];
         System.arraycopy(signature, hash.length, sBytes, 0, signature.length - hash.length);
         BigInteger r = new BigInteger(1, rBytes);
         BigInteger s = new BigInteger(1, sBytes);
         BigInteger h = new BigInteger(1, hash);
         // modInverse throws ArithmeticException when s has no inverse mod q, for example when s
         // is zero.
         BigInteger w = s.modInverse(this.subgroupOrder);
         BigInteger u1 = h.multiply(w).mod(this.subgroupOrder);
         BigInteger u2 = r.multiply(w).mod(this.subgroupOrder);
         // v is (g^u1 times y^u2 mod p) mod q, and the signature is accepted only when v equals r;
         // the full digest is used as h without truncation.
         BigInteger v = this.generator.modPow(u1, this.prime).multiply(this.publicKey.modPow(u2, this.prime)).mod(this.prime).mod(this.subgroupOrder);
         return v.equals(r);
      }
   }

   public final byte[] sign(byte[] data) throws ConnectionException {
      int length = data.length;
      byte[] hash = this.hashFunction.digest(data, length);
      if(hash == null) {
         throw new NullParameterException("rgbHash");
      } else if(this.generator == null) {
         throw new ConnectionException("DSA parameters not set.");
      } else if(this.privateKey == null) {
         throw new ConnectionException("Cannot sign without a private key.");
      } else {
         // Each half of the signature is q's bit length divided by 8 bytes, for example 20 bytes
         // for a 160-bit q, giving 40 bytes in total.
         int size = this.subgroupOrder.bitLength() / 8;

         while(true) {
            byte[] kBytes = CipherFactory.generateRandom(size);

            // Keep the random k below q.
            BigInteger k = new BigInteger(1, kBytes);
            if(k.signum() == 0 || k.compareTo(this.subgroupOrder) >= 0) {
               continue;
            }

            BigInteger h = new BigInteger(1, hash);
            // r is (g^k mod p) mod q and s is k's inverse times (h + x·r), all mod q.
            BigInteger r = this.generator.modPow(k, this.prime).mod(this.subgroupOrder);
            BigInteger s = k.modInverse(this.subgroupOrder).multiply(h.add(this.privateKey.multiply(r))).mod(this.subgroupOrder);
            byte[] rBytes = CipherFactory.toUnsignedBytes(r);
            byte[] sBytes = CipherFactory.toUnsignedBytes(s);
            // If either value does not encode to exactly size bytes, the loop draws a new k, so
            // the output length is always twice size. kBytes is reused as the output buffer.
            if(rBytes.length == size && sBytes.length == size) {
               kBytes = new byte[rBytes.length + sBytes.length];
               System.arraycopy(rBytes, 0, kBytes, 0, rBytes.length);
               System.arraycopy(sBytes, 0, kBytes, rBytes.length, sBytes.length);
               return kBytes;
            }
         }
      }
   }
}
