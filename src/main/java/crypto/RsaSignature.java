/*
 * Signs and verifies data with RSA using PKCS#1 v1.5 block type 1 padding. The hash is chosen by
 * name or by instance in resolveHash, and getDigestInfo maps it to a fixed prefix.
 * setKeyParameters must be called before signing or verifying; it loads the modulus and exponents
 * and fills in any missing CRT values. generateSignature builds the padded block, then uses CRT
 * when all five CRT values are present and the plain private exponent otherwise. verifySignature
 * applies the public exponent and checks the same layout byte by byte.
 */
package crypto;

import java.math.BigInteger;

public final class RsaSignature extends AbstractSession
{
  private static final byte[] seedBytes = new byte[] {
    -38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9
  };
  /**
   * Each prefix table ends with a byte equal to its digest length, which both sign and verify
   * check against the computed hash.
   */
  private static final byte[] md2Prefix = new byte[] {
    48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 2, 5, 0, 4, 16
  };
  private static final byte[] md5Prefix = new byte[] {
    48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 5, 5, 0, 4, 16
  };
  private static final byte[] sha1Prefix = new byte[] {
    48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20
  };
  private static final byte[] sha256Prefix = new byte[] {
    48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32
  };
  private static final byte[] sha384Prefix = new byte[] {
    48, 65, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2, 5, 0, 4, 48
  };
  private static final byte[] sha512Prefix = new byte[] {
    48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4, 64
  };
  private static final byte[] sha224Prefix = new byte[] {
    48, 45, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 4, 5, 0, 4, 28
  };
  private static final byte[] ripemd160Prefix = new byte[] {
    48, 33, 48, 9, 6, 5, 43, 36, 3, 2, 1, 5, 0, 4, 20
  };
  // Marker for the 36-byte MD5+SHA1 hash, which carries no DigestInfo prefix
  private static final byte[] nullPrefix = new byte[] {
    36,
  };
  /**
   * All key values are unsigned, set only by setKeyParameters; the five CRT fields may stay null.
   */
  private BigInteger modulus = null;
  private BigInteger publicExponent = null;
  private BigInteger privateExponent = null;
  private BigInteger prime1 = null;
  private BigInteger prime2 = null;
  private BigInteger crtCoefficient = null;
  private BigInteger exponent1 = null;
  private BigInteger exponent2 = null;
  /**
   * Only when this is true does setKeyParameters check the modulus size against keySizes; the
   * constructor sets it false.
   */
  private boolean keyLoaded = false;

  public RsaSignature() {
    this((byte)0);
  }

  /**
   * Sets one permitted key-size range and a default keySize of 1024, which setKeyParameters
   * replaces with the real modulus bit length.
   */
  private RsaSignature(byte unused) {
    super();

    this.keyLoaded = false;
    this.keySizes = new IntTriple[] {
      new IntTriple(384, 4096, 8)
    };
    this.keySize = 1024;
  }

  /**
   * Accepts a hash name, resolved through HashBase.getInstance, or a HashBase instance. Null
   * throws NullParameterException and any other type throws IllegalArgumentException.
   */
  private static HashBase resolveHash(Object hash)
    throws ConnectionException
  {
    if (hash == null) {
      throw new NullParameterException("halg");
    }

    if (hash instanceof String) {
      hash = HashBase.getInstance((String)hash);
    }
    else if (!(hash instanceof HashBase)) {
      throw new IllegalArgumentException("RSA requires a hash.");
    }

    return (HashBase)hash;
  }

  /**
   * Returns the shared static array, not a copy. Callers compare the result with nullPrefix by
   * reference, so returning a new array would break that test; callers must also not modify it.
   */
  private static byte[] getDigestInfo(HashBase hash)
    throws ConnectionException
  {
    byte[] prefix;

    if (hash instanceof Md5Digest) {
      prefix = RsaSignature.md5Prefix;
    }
    else if (hash instanceof Md2Digest) {
      prefix = RsaSignature.md2Prefix;
    }
    else if (hash instanceof Sha1Digest) {
      prefix = RsaSignature.sha1Prefix;
    }
    else if (hash instanceof Sha224Digest2) {
      prefix = RsaSignature.sha224Prefix;
    }
    else if (hash instanceof Sha256Digest2) {
      prefix = RsaSignature.sha256Prefix;
    }
    else if (hash instanceof Sha384Digest2) {
      prefix = RsaSignature.sha384Prefix;
    }
    else if (hash instanceof Sha512Digest) {
      prefix = RsaSignature.sha512Prefix;
    }
    else if (hash instanceof Md5Sha1Digest) {
      prefix = RsaSignature.nullPrefix;
    }
    else if (hash instanceof RIPEMD160) {
      prefix = RsaSignature.ripemd160Prefix;
    }
    else {
      throw new ConnectionException("Unsupported hash.");
    }

    return prefix;
  }

  /**
   * Every array is read as an unsigned big-endian integer. Modulus and at least one exponent are
   * required, and none of them may be zero.
   */
  public final void setKeyParameters(RsaKeyFields params)
    throws ConnectionException
  {
    if (params.modulus == null) {
      throw new ConnectionException("Missing RSA parameter: Modulus.");
    }

    BigInteger testModulus = new BigInteger(1, params.modulus);

    if (testModulus.equals(BigInteger.ZERO)) {
      throw new ConnectionException("Invalid RSA parameter: Modulus cannot be zero.");
    }

    if (params.publicExponent == null && params.privateExponent == null) {
      throw new ConnectionException("Missing RSA parameters: Public or Private exponent must be present.");
    }

    BigInteger testPublicExponent = null;

    if (params.publicExponent != null) {
      testPublicExponent = new BigInteger(1, params.publicExponent);

      if (testPublicExponent.equals(BigInteger.ZERO)) {
        throw new ConnectionException("Invalid RSA parameter: Exponent cannot be zero.");
      }
    }

    BigInteger testPrivateExponent = null;

    if (params.privateExponent != null) {
      testPrivateExponent = new BigInteger(1, params.privateExponent);

      if (testPrivateExponent.equals(BigInteger.ZERO)) {
        throw new ConnectionException("Invalid RSA paramete: D cannot be zero.");
      }
    }

    if (this.keyLoaded) {
      if (!CipherFactory.isValidKeySize(this.keySizes, testModulus.bitLength())) {
        CipherFactory.throwInvalidKeySize(this.keySizes);
      }
    }

    this.keySize = testModulus.bitLength();
    this.modulus = testModulus;
    this.publicExponent = testPublicExponent;
    this.privateExponent = testPrivateExponent;
    // Clears the CRT values first, so values left from an earlier key are never mixed with the new
    // modulus.
    this.prime1 = this.prime2 = this.exponent1 = this.exponent2 = this.crtCoefficient = null;

    // A null or empty array counts as absent for every CRT part.
    if ((params.prime1 != null) && (params.prime1.length > 0)) {
      this.prime1 = new BigInteger(1, params.prime1);
    }

    if ((params.prime2 != null) && (params.prime2.length > 0)) {
      this.prime2 = new BigInteger(1, params.prime2);
    }

    if ((params.exponent1 != null) && (params.exponent1.length > 0)) {
      this.exponent1 = new BigInteger(1, params.exponent1);
    }
    else if ((this.privateExponent != null) && (this.prime1 != null)) {
      // Derives dP = d mod (p - 1); for example, with d = 23 and p = 11, exponent1 = 23 mod 10 =
      // 3.
      this.exponent1 = this.privateExponent.mod(this.prime1.subtract(BigInteger.ONE));
    }

    if ((params.exponent2 != null) && (params.exponent2.length > 0)) {
      this.exponent2 = new BigInteger(1, params.exponent2);
    }
    else if ((this.privateExponent != null) && (this.prime2 != null)) {
      this.exponent2 = this.privateExponent.mod(this.prime2.subtract(BigInteger.ONE));
    }

    if ((params.crtCoefficient != null) && (params.crtCoefficient.length > 0)) {
      this.crtCoefficient = new BigInteger(1, params.crtCoefficient);
    }
    else if ((this.prime1 != null) && (this.prime2 != null)) {
      // Derives qInv = q^-1 mod p; for example, with p = 11 and q = 3, the coefficient is 4, since
      // 3 × 4 = 12 ≡ 1 (mod 11).
      this.crtCoefficient = this.prime2.modInverse(this.prime1);
    }
  }

  /**
   * Returns false for a malformed or mismatched block and throws only for missing inputs, a bad
   * hash size or an unset key.
   */
  public final boolean verifySignature(byte[] data, Object halg, byte[] signature)
    throws ConnectionException
  {
    boolean matched = false;
    HashBase hash = resolveHash(halg);
    byte[] hashValue = hash.digest(data);
    byte[] digestInfo = getDigestInfo(hash);

    if (hashValue == null) {
      throw new NullParameterException("rgbHash");
    }

    if (signature == null) {
      throw new NullParameterException("rgbSignature");
    }

    // The last prefix byte holds the expected digest length, so a hash that does not fit the
    // chosen prefix is rejected before any RSA work.
    if (hashValue.length != digestInfo[digestInfo.length - 1]) {
      throw new ConnectionException("Invalid hash size.");
    }

    if (this.modulus == null) {
      throw new ConnectionException("RSA parameters not set.");
    }

    // Byte length of the modulus, rounded up: both 1023 and 1024 bits give 128 bytes.
    int keySize = (this.modulus.bitLength() + 7) / 8;

    // Room is needed for the prefix, the hash, the 0x00 0x01 header, the separator and at least
    // eight padding bytes. With a 15-byte prefix and a 20-byte hash, the key must be at least 46
    // bytes.
    if (keySize < (digestInfo.length + hashValue.length + 11)) {
      throw new ConnectionException("RSA key too short to decrypt message.");
    }

    if ((this.modulus == null) || (this.publicExponent == null)) {
      throw new ConnectionException("RSA parameters not set (public key data missing).");
    }

    BigInteger bigResult = new BigInteger(1, signature);
    bigResult = bigResult.modPow(this.publicExponent, this.modulus);

    byte[] decrypted = CipherFactory.toUnsignedBytes(bigResult);

    if (decrypted.length < (this.keySize / 8)) {
      byte[] temp = new byte[this.keySize / 8];
      NetUtils.copyBytes(decrypted, 0, temp, 1, decrypted.length);
      decrypted = temp;
    }

    // Left-pads with zeros to the full modulus length, so the index arithmetic below lines up with
    // the leading 0x00 0x01.
    if (decrypted.length < keySize) {
      byte[] temp = new byte[keySize];
      System.arraycopy(decrypted, 0, temp, keySize - decrypted.length, decrypted.length);
      decrypted = temp;
    }

    if ((decrypted[0] != 0) || (decrypted[1] != 1)) {
      return false;
    }

    // paddingEnd marks where the 0xFF run stops. With keySize 128, a 19-byte prefix and a 32-byte
    // hash, it is 76: bytes 2 to 75 must be 0xFF, byte 76 is zero, the prefix takes 77 to 95 and
    // the hash 96 to 127.
    int paddingEnd = keySize - digestInfo.length - hashValue.length - 1;

    for (int i = 2; i < paddingEnd; i++) {
      if (decrypted[i] != -1) {
        return false;
      }
    }

    int startIndex = paddingEnd;
    int digestIndex;

    if (digestInfo != RsaSignature.nullPrefix) {
      startIndex++;

      if (decrypted[paddingEnd] != 0) {
        return false;
      }

      for (int i = 0; i < digestInfo.length; i++) {
        if (decrypted[startIndex + i] != digestInfo[i]) {
          return false;
        }
      }

      digestIndex = startIndex + digestInfo.length;

      for (int i = 0; i < hashValue.length; i++) {
        if (decrypted[digestIndex] != hashValue[i]) {
          return false;
        }

        digestIndex++;
      }

      matched = true;
    }
    else {
      // For the prefix-less hash (prefix length 1, hash 36, keySize 128), paddingEnd is 90. Byte
      // 90 must still be 0xFF, byte 91 zero, and the hash fills 92 to 127.
      if (decrypted[paddingEnd] != -1) {
        return false;
      }

      startIndex++;

      if (decrypted[startIndex] != 0) {
        return false;
      }

      digestIndex = startIndex + digestInfo.length;

      for (int i = 0; i < hashValue.length; i++) {
        if (decrypted[digestIndex] != hashValue[i]) {
          return false;
        }

        digestIndex++;
      }

      matched = true;
    }

    return matched;
  }

  /**
   * Hashes data, builds the padded block of modulus length and applies the private key, returning
   * exactly keySize bytes.
   */
  public final byte[] generateSignature(byte[] data, Object halg)
    throws ConnectionException
  {
    HashBase hash = resolveHash(halg);
    byte[] hashValue = hash.digest(data);
    byte[] digestInfo = getDigestInfo(hash);

    if (hashValue == null) {
      throw new NullParameterException("rgbHash");
    }

    if (hashValue.length != digestInfo[digestInfo.length - 1]) {
      throw new ConnectionException("Hash size invalid.");
    }

    if (this.modulus == null) {
      throw new ConnectionException("RSA parameters not set.");
    }

    int keySize = (this.modulus.bitLength() + 7) / 8;

    if (keySize < (digestInfo.length + hashValue.length + 11)) {
      throw new ConnectionException("RSA key too short to sign message.");
    }

    byte[] padded = new byte[keySize];
    // padded[0] stays zero from array creation, giving the 0x00 0x01 header.
    padded[1] = 1;

    int paddingStart;

    if (digestInfo != RsaSignature.nullPrefix) {
      // The separator zero sits at paddingStart - 1, left unset by the loop. With keySize 128, a
      // 19-byte prefix and a 32-byte hash, 0xFF fills 2 to 75, byte 76 is zero, and the prefix
      // starts at 77, the same layout verifySignature checks.
      paddingStart = keySize - digestInfo.length - hashValue.length;

      for (int i = 2; i < paddingStart - 1; i++) {
        padded[i] = -1;
      }

      System.arraycopy(digestInfo, 0, padded, paddingStart, digestInfo.length);
      System.arraycopy(hashValue, 0, padded, paddingStart + digestInfo.length, hashValue.length);
    }
    else {
      // With a 36-byte hash and keySize 128, paddingStart is 89. 0xFF fills bytes 2 to 90, byte 91
      // stays zero, and the hash fills 92 to 127.
      paddingStart = keySize - hashValue.length - 3;

      for (int i = 2; i < paddingStart + 2; i++) {
        padded[i] = -1;
      }

      System.arraycopy(hashValue, 0, padded, paddingStart + 3, hashValue.length);
    }

    // Requires either d with the modulus or the full p, q and coefficient set; key data with
    // neither is rejected before any exponentiation.
    if (((this.privateExponent == null) || (this.modulus == null)) &&
           ((this.prime1 == null) || (this.prime2 == null) || (this.crtCoefficient == null))) {
      throw new ConnectionException("RSA parameters not set (private key data missing).");
    }

    BigInteger paddedBig = new BigInteger(1, padded);
    byte[] result = null;

    // The CRT path also needs both derived exponents; without them it falls back to d, and fails
    // at the else below when d is absent.
    if ((this.exponent1 != null) && (this.exponent2 != null) &&
          (this.prime1 != null) && (this.prime2 != null) && (this.crtCoefficient != null)) {
      BigInteger part1 = paddedBig.modPow(this.exponent1, this.prime1);
      BigInteger part2 = paddedBig.modPow(this.exponent2, this.prime2);

      // Recombines as s = m2 + q·((m1 - m2)·qInv mod p); BigInteger.mod returns a non-negative
      // value even when m1 < m2.
      part1 = part1.subtract(part2);
      part1 = part1.multiply(this.crtCoefficient).mod(this.prime1);
      part1 = part2.add(this.prime2.multiply(part1));

      result = part1.toByteArray();
    }
    else if ((this.privateExponent != null) && (this.modulus != null)) {
      BigInteger part1 = paddedBig.modPow(this.privateExponent, this.modulus);
      result = part1.toByteArray();
    }
    else {
      throw new ConnectionException("RSA parameters not set (private key data missing).");
    }

    // Drops the sign byte toByteArray adds when the top bit is set, e.g. 129 bytes become 128.
    if (result[0] == 0) {
      byte[] temp = new byte[result.length - 1];
      System.arraycopy(result, 1, temp, 0, temp.length);
      result = temp;
    }

    // Left-pads shorter results with zeros so the signature is always modulus length.
    if (result.length < keySize) {
      byte[] temp = new byte[keySize];
      System.arraycopy(result, 0, temp, keySize - result.length, result.length);
      result = temp;
    }

    return result;
  }
}
