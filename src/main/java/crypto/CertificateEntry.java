/*
 * Holds one certificate together with the key store it was read from. A numeric store kind picks
 * the store backend, and the matching entry is read into a CertificateInfo. The constructors set
 * the fields, choose a backend, call setKeyEntry and then getEntry. Accessors either read the
 * cached entry or ask the store, usually passing the entry's handle. The default constructor
 * leaves store null, so every accessor that tests store returns an empty string, false, zero or
 * null. Two values are filled lazily and kept: the certificate bytes and the key algorithm code.
 */
package crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public final class CertificateEntry extends AbstractCookie {
   /**
    * Parallel to usageNames: the single-bit mask at each index goes with the name at the same
    * index, from bit 128 down to bit 1.
    */
   protected static final int[] usageBits = new int[]{128, 64, 32, 16, 8, 4, 2, 1};
   protected static final String[] usageNames = new String[]{"Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only"};
   private byte[] certBytes;
   private byte[] storeType;
   private String alias;
   private String subjectName;
   private String password;
   private String aliasName;
   /**
    * A value of -1 means not computed yet; getKeyAlgorithmCode fills it on first use and keeps it.
    */
   private int keyAlgoCode;
   private int storeKind;
   private CertificateInfo entry;
   private Vector certChain;
   private KeyStoreAccess store;
   private boolean emptyFlag;
   private boolean loaded;

   public CertificateEntry() {
      this.certBytes = ConfigurableBase.EMPTY_BYTES;
      this.storeType = Base64Codec.stringToBytes("MY");
      this.alias = "";
      this.subjectName = "";
      this.password = "";
      this.aliasName = "";
      this.keyAlgoCode = -1;
      this.storeKind = 0;
      this.entry = null;
      this.certChain = null;
      this.store = null;
      this.emptyFlag = false;
      this.loaded = false;
      // emptyFlag is first reset to false and then set to true here, so a default-constructed
      // entry ends up marked empty; the private constructor sets it back to false after calling
      // this().
      this.emptyFlag = true;
      this.entry = new CertificateInfo();
   }

   public CertificateEntry(int storeKind, byte[] storeType, String password, String aliasName) {
      this(storeKind, storeType, password, aliasName, ConfigurableBase.EMPTY_BYTES);
   }

   /**
    * Runs this() for the defaults and then overwrites them. The storeType and certBytes arrays go
    * through copyOrEmpty before they are stored.
    */
   private CertificateEntry(int storeKind, byte[] storeType, String password, String aliasName, byte[] certBytes) {
      this();
      this.emptyFlag = false;
      this.storeKind = storeKind;
      this.storeType = Base64Codec.copyOrEmpty(storeType);
      this.password = password;
      this.aliasName = aliasName;
      this.certBytes = Base64Codec.copyOrEmpty(certBytes);
      // alias takes the password value; getPrivateKey later passes alias to the store.
      this.alias = password;
      // Backends are tested in this order: kinds 11 and 12, then the platform flag or kinds 4 and
      // 5, then any kind of 6 or more, and last only kinds 2 and 3. Any other kind, such as 0, 1
      // or a negative value, throws error 271. Because the platform flag is tested before the
      // 6-or-more branch, kind 9 gets CertStore when the flag is set and CertificateStore2 when it
      // is not.
      if(this.storeKind == 11 || this.storeKind == 12) {
         this.store = new CertificateStore();
      } else if(ConfigurableBase.usePlatformApi || this.storeKind == 5 || this.storeKind == 4) {
         this.store = new CertStore();
      } else if(this.storeKind >= 6) {
         this.store = new CertificateStore2();
         // For kinds 7, 9, 10 and 13 and up, a non-empty storeType is also copied into certBytes.
         // getCertBytes, getKeyPassword and getPublicKey then see it, but getEntry below still
         // receives the constructor's certBytes argument.
         if(this.storeType.length > 0 && this.storeKind != 6 && this.storeKind != 8) {
            this.certBytes = Base64Codec.copyOrEmpty(this.storeType);
         }
      } else {
         if(this.storeKind != 3 && this.storeKind != 2) {
            throw new CryptoException(271, "Store type not supported.");
         }

         this.store = new Pkcs12KeyStore();
      }

      // setKeyEntry runs before getEntry so the store is set up when the entry is looked up by
      // aliasName.
      this.store.setKeyEntry(this.storeKind, this.storeType, this.password);
      this.entry = this.store.getEntry(aliasName, certBytes);
      this.subjectName = aliasName;
      this.loaded = true;
   }

   /**
    * Uses kind 9, an empty password and alias "*"; without the platform flag this gives
    * CertificateStore2, with storeType also serving as certBytes when it is non-empty.
    */
   public CertificateEntry(byte[] storeType) {
      this(9, storeType, "", "*", ConfigurableBase.EMPTY_BYTES);
   }

   /**
    * Creates a CertStore if no store exists yet, then replaces entry with the store's lookup under
    * the certificate's subject DN name.
    */
   public final void addCertificate(X509Certificate certificate) {
      if(this.store == null) {
         this.store = new CertStore();
      }

      this.store.addCertificate(certificate);
      this.entry = this.store.getEntry(certificate.getSubjectDN().getName(), ConfigurableBase.EMPTY_BYTES);
   }

   public final Certificate[] getCertificateChain() {
      return this.store == null?null:this.store.getCertificateChain(this.entry.handle);
   }

   /**
    * Fills certBytes on first call from the encoded certificate. Kinds 10 and 13 keep the raw
    * encoding; other kinds wrap it as PEM under the CERTIFICATE label. When the encoding is empty
    * for other kinds, certBytes stays empty and the next call tries again.
    */
   public final byte[] getCertBytes() {
      if(this.certBytes == null || this.certBytes.length == 0) {
         byte[] encoded = this.getEncodedCert();
         if(this.storeKind != 13 && this.storeKind != 10) {
            if(encoded.length > 0) {
               this.certBytes = Base64Codec.wrapPem(encoded, "CERTIFICATE");
            }
         } else {
            this.certBytes = encoded;
         }
      }

      return this.certBytes;
   }

   public final byte[] getEncodedCert() {
      return this.entry == null?ConfigurableBase.EMPTY_BYTES:this.entry.encoded;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public final String getSubjectName() {
      return this.entry == null?this.aliasName:this.entry.subject;
   }

   public final String getIssuerName() {
      return this.entry == null?"":this.entry.issuer;
   }

   public final String getKeyAlias() {
      return this.store == null?"":this.store.getCertificateAlias(this.entry.handle);
   }

   public final boolean hasPrivateKey() {
      return this.store == null?false:this.store.containsAlias(this.entry.handle);
   }

   public final String getKeyPassword() {
      return this.store == null?"":this.store.getKeyAlias(this.aliasName, this.certBytes);
   }

   /**
    * Returns 0 when there is no store. Otherwise the first call asks store.getEntryCount() and
    * caches the result; only a -1 from the store falls back on the key algorithm name. "RSA" maps
    * to 1, "DSA" to 2, any other non-empty name to 255, and an empty or null name to 0. For
    * example, a -1 from the store with algorithm "DSA" caches 2, and later calls return 2 without
    * asking the store again, even after addCertificate replaces the entry.
    */
   public final int getKeyAlgorithmCode() {
      byte none = 0;
      int code;
      if(this.store != null) {
         if(this.keyAlgoCode == -1) {
            code = this.store.getEntryCount();
            this.keyAlgoCode = code;
            if(this.keyAlgoCode == -1) {
               String algorithm = this.getKeyAlgorithm();
               if(algorithm != null && algorithm.length() != 0) {
                  if(algorithm.equals("RSA")) {
                     this.keyAlgoCode = 1;
                  } else if(algorithm.equals("DSA")) {
                     this.keyAlgoCode = 2;
                  } else {
                     this.keyAlgoCode = 255;
                  }
               } else {
                  this.keyAlgoCode = 0;
               }
            }
         }

         code = this.keyAlgoCode;
      } else {
         code = none;
      }

      return code;
   }

   public final String getKeyAlgorithm() {
      return this.entry == null?"":this.entry.keyAlgorithm;
   }

   public final String getSignatureAlgorithm() {
      return this.entry == null?"":this.entry.signatureAlgorithm;
   }

   public final String getSubjectKeyId() {
      return this.entry.subjectKeyId;
   }

   public final PrivateKey getPrivateKey() {
      return this.store == null?null:this.store.getPrivateKey(this.entry.handle, this.alias);
   }

   /**
    * Unlike the handle-based accessors, this and getKeyPassword look up by aliasName and
    * certBytes, so a certBytes value copied from storeType in the constructor affects them.
    */
   public final PublicKey getPublicKey() {
      return this.store == null?null:this.store.getPublicKey(this.aliasName, this.certBytes);
   }

   public final X509Certificate getX509Certificate() {
      return this.store == null?null:this.store.getCertificate();
   }
}
