/*
 * Drives the client side of an NTLM handshake and later decrypts sealed messages. A caller passes
 * each server token to generateToken. An empty token yields a negotiate (type 1) message from
 * buildType1Message, and a challenge (type 2) token goes to parseType2Message, which returns the
 * authenticate (type 3) message. The type 1 step also fills in the workstation name that the type
 * 3 message carries. The type 2 step records negotiatedFlags and charset and derives the sealing
 * keys that unsealMessage uses afterwards. The static helpers supply the hashing, DES and RC4
 * steps that both builders rely on.
 */
package crypto;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Generates NTLM authentication tokens and unseals NTLM-sealed messages.
 */
final class NtlmAuthenticator extends TextConstants {

  /**
   * Fixed texts appended to a key and MD5-hashed by deriveSigningKey and deriveSealingKey, one
   * text per direction and purpose.
   */
  private static String clientSigningMagic = "session key to client-to-server signing key magic constant\0";
  private static String clientSealingMagic = "session key to client-to-server sealing key magic constant\0";
  private static String serverSigningMagic = "session key to server-to-client signing key magic constant\0";
  private static String serverSealingMagic = "session key to server-to-client sealing key magic constant\0";
  /**
   * Written by writeVersion into each outgoing version block. By default only ntlmRevision is
   * non-zero.
   */
  private static byte productMajor = 0;
  private static byte productMinor = 0;
  private static int productBuild = 0;
  private static int ntlmRevision = 15;

  /**
   * The eight-byte plaintext that lmHash encrypts under each half of the password.
   */
  private static final byte[] lmMagicBytes =
      new byte[] {/* K */75, /* G */71, /* S */83, /* ! */33, /* @ */64, /* # */35, /* $ */36, /* % */37
  };
  /**
   * Byte pattern that isNtlmMechanism searches for in a mechanism's encoded bytes.
   */
  private static final byte[] ntlmOid =
      new byte[] {42, -122, 72, -122, -9, 18, 1, 2, 2
  };
  /**
   * Set from the requested bits in buildType1Message, then replaced by the server's flags in
   * parseType2Message. These bits choose every response, key and sealing variant below.
   */
  private int negotiatedFlags = 0;
  private boolean isServerSide = false;
  /**
   * Decryptors created lazily by unsealMessage from the matching sealing key and then reused, so
   * the keystream carries on from one message to the next.
   */
  private Codec clientSealer = null;
  private Codec serverSealer = null;
  /**
   * Derived in parseType2Message. They stay null when signing or sealing was not negotiated, or
   * when the derive methods return null.
   */
  private byte[] clientSigningKey = null;
  private byte[] clientSealingKey = null;
  private byte[] serverSigningKey = null;
  private byte[] serverSealingKey = null;
  /**
   * Encoding for strings in outgoing messages. buildType1Message resets it to ASCII, and a
   * challenge with flag bit 1 switches it to UTF-16LE.
   */
  private String charset = "ASCII";
  private String userName = "", domainName = "",
      password = "";
  /**
   * When empty, buildType1Message fills it with the upper-cased local host name.
   */
  private String workstation = "";
  private String localHostName = "";
  private boolean useNtlm2Session = false;
  private boolean useKeyExchangeSign = false;
  /**
   * When true, the plain NTLMv1 path reuses the NT response as the LM response instead of
   * computing one from lmHash.
   */
  private boolean useNtResponse = true;
  private int sequenceNumber = 0;
  private boolean useNtlmV2 = false;
  private boolean keyExchangeEnabled = false;
  private CertificateEntry tlsCertificate = null;
  private String servicePrincipal = "";
  private String kerberosRealm = "";
  private String kerberosPassword = "";
  private boolean useSpnego = false;
  /**
   * Replaced by a fresh buffer on each client Negotiate call that has no server token. Read
   * through getDebugLog.
   */
  private StringBuffer debugLog = new StringBuffer();


  public NtlmAuthenticator(boolean useNtlm2Session, boolean useGssSign) {
    isServerSide = false;
    this.useNtlm2Session = useNtlm2Session;
    this.useKeyExchangeSign = useGssSign;
  }

  private static String decodeString(byte[] value, String encoding) {
    try {
      return new String(value, encoding);
    } catch (UnsupportedEncodingException err) {
      throw new CryptoException(err, 0,
          "Could not get string for charset \"" + encoding + "\".");
    }
  }

  /**
   * Writes the eight-byte version block: a major and a minor byte, the build as a short, three
   * zero bytes, then the revision byte.
   */
  private static void writeVersion(PacketBuffer buf) {
    buf.writeByte(productMajor);
    buf.writeByte(productMinor);
    buf.writeShort(productBuild);
    buf.writeBytes(new byte[3]);
    buf.writeByteValue(ntlmRevision);
  }

  /**
   * Encodes value and fills the security-buffer slot at offset. An empty string leaves the slot as
   * it was.
   */
  private static void writeStringField(PacketBuffer buf, String value, String charset,
      int offset) {
    writeSecurityBuffer(buf, encodeString(value, charset), offset);
  }

  /**
   * Like writeStringField, but also ORs flag into flags[0] when the encoded string is non-empty.
   * The one-element array lets the caller see the change.
   */
  private static void writeStringFieldWithFlag(PacketBuffer buf, String value, String charset,
      int offset, int[] flags, int flag) {
    byte[] data = encodeString(value, charset);
    if (data.length > 0) {
      writeSecurityBuffer(buf, data, offset);
      flags[0] |= flag;
    }
  }

  /**
   * Rejects a buffer that starts or ends outside the message. The sum is computed as a long, so a
   * large offset cannot wrap past the check. Example: offset 40, length 10, size 48 fails because
   * 50 > 48.
   */
  private static void checkSecurityBuffer(int offset, int length, int size) {
    if ((offset < 0) || (length < 0) || ((long) offset + length > size))
      throw new CryptoException(0,
          "Could not process server's NTLM authentication token: invalid security buffer.");
  }

  /**
   * Fills the eight-byte slot at offset with the length twice and the current buffer size, then
   * appends the data there. Each payload's offset is therefore where the buffer ended at this
   * call. With 72 bytes written, a 6-byte value records 6, 6, 72, and the next payload starts at
   * 78. Empty data is skipped.
   */
  private static void writeSecurityBuffer(PacketBuffer buf, byte[] data, int offset) {
    if (data.length > 0) {
      buf.putShortAt(offset + 0, (long) data.length);
      buf.putShortAt(offset + 2, (long) data.length);
      buf.putIntAt(offset + 4, buf.getSize());
      buf.writeBytes(data);
    }
  }

  /**
   * Writes 8 bytes to result[offset..offset+7] using an 8-byte key from expandDesKey. Only the
   * first 8 bytes of data are read. Weak and semi-weak keys produce eight zero bytes without
   * running the cipher.
   */
  private static void desEncrypt(byte[] key, byte[] data, byte[] result, int offset) {
    if (ByteWordPacker.isWeakKey(key) || ByteWordPacker.isSemiWeakKey(key)) {
      for (int i = offset; i < offset + 8; i++)
        result[i] = 0;
    } else {
      try {
        ByteWordPacker des = new ByteWordPacker();
        CipherFactory.setRounds(des, 1);
        CipherFactory.setKeySize(des, 2);
        CipherFactory.setKey(des, key);
        des.getDecryptor().process(data, 0, 8, result, offset);
      } catch (Exception err) {
        throw new CryptoException(err, 0, "Could not DES-encrypt data.");
      }
    }
  }

  private static byte[] encodeString(String value, String charset) {
    try {
      return value.getBytes(charset);
    } catch (UnsupportedEncodingException err) {
      throw new CryptoException(err, 0, "Could not get bytes for charset \"" + charset + "\".");
    }
  }

  /**
   * Builds the client blob hashed into the NTLMv2 response: two version bytes, six reserved bytes,
   * an eight-byte timestamp, the client nonce, four reserved bytes, each target-info entry, and a
   * closing zero int.
   */
  private static byte[] buildNtlmv2Blob(Vector targetInfo, byte[] clientNonce) {
    // Response version bytes.
    BufferedDigest buf = new BufferedDigest();
    buf.writeByteValue(1);
    buf.writeByteValue(1);

    // Reserved.
    buf.writeByteValue(0);
    buf.writeByteValue(0);
    // Reserved.
    buf.writeInt(0);

    // Current time as a Windows FILETIME (100-ns intervals since 1601).
    buf.writeLong((System.currentTimeMillis() + 11644473600000L) * 10000L);
    buf.writeBytes(clientNonce);

    // Reserved.
    buf.writeInt(0);

    if (targetInfo != null) {
      for (int i = 0; i < targetInfo.size(); i++) {
        // Each entry is written as a short id, a short length and the bytes. Null data counts as
        // length 0 and writes no bytes.
        SizedBytes ti = (SizedBytes) targetInfo.get(i);
        BufferedDigest tmp = new BufferedDigest();
        tmp.writeShort(ti.avId);
        int len = ti.data == null ? 0 : ti.data.length;
        tmp.writeShort(len);
        if (len > 0)
          tmp.writeBytes(ti.data);
        buf.writeBytes(tmp.toByteArray());
      }
    }

    buf.writeInt(0);
    return buf.getBuffer();
  }

  /**
   * Splits a 16-byte hash into keys of 7, 7 and 2 bytes, the last padded with five zeros, and
   * encrypts the same challenge under each to get 24 bytes. desEncrypt reads only 8 challenge
   * bytes, so a 16-byte MD5 value passed as the challenge contributes only its first half.
   */
  private static byte[] computeNtlmv1Response(byte[] passHash, byte[] challenge) {
    byte[] result = new byte[24];
    byte[] k1 = Base64Codec.copyRange(passHash, 0, 7);
    byte[] k2 = Base64Codec.copyRange(passHash, 7, 7);
    byte[] k3 = new byte[] {passHash[14], passHash[15], 0, 0, 0, 0, 0};
    desEncrypt(expandDesKey(k1), challenge, result, 0);
    desEncrypt(expandDesKey(k2), challenge, result, 8);
    desEncrypt(expandDesKey(k3), challenge, result, 16);
    return result;
  }

  /**
   * Uses a fresh cipher on every call, so each call starts at the beginning of the keystream. Here
   * it wraps a random master key under a derived key.
   */
  private static byte[] rc4Crypt(byte[] key, byte[] text, int length) {
    try {
      Rc4Cipher cipher = new Rc4Cipher();
      cipher.setKey(key);
      return cipher.getEncryptor().transform(text, length);
    } catch (Exception err) {
      throw new CryptoException(err);
    }
  }

  /**
   * Runs hmacMd5 under key over nonce followed by data, and returns that MAC with data appended. A
   * 16-byte MAC and 8 bytes of data give 24 bytes.
   */
  private static byte[] hmacMd5Blob(byte[] key, byte[] data, byte[] nonce) {
    byte[] temp = new byte[nonce.length + data.length];
    System.arraycopy(nonce, 0, temp, 0, nonce.length);
    System.arraycopy(data, 0, temp, nonce.length, data.length);
    byte[] hmac = hmacMd5(temp, key);
    byte[] result = new byte[hmac.length + data.length];
    System.arraycopy(hmac, 0, result, 0, hmac.length);
    System.arraycopy(data, 0, result, hmac.length, data.length);
    return result;
  }

  public static byte[] emptyBytes() {
    return new byte[0];
  }

  /**
   * Validates the server challenge and keeps its flags and target info. It then computes the LM
   * and NT responses and session keys, stores the derived signing and sealing keys, and returns
   * the authenticate message. A bad signature, message type, charset, NTLM mode or security buffer
   * throws CryptoException.
   */
  private byte[] parseType2Message(byte[] type2msg) {
    PacketBuffer buf = new BufferedDigest(type2msg);

    // Validate message type.
    if (!buf.readString().equals("NTLMSSP"))
      throw new CryptoException(0,
          "Could not process server's NTLM authentication token: invalid signature.");
    if (buf.readInt() != 2)
      throw new CryptoException(0,
          "Could not process server's NTLM authentication token: invalid message type.");

    // Get target name security buffer.
    short targetNameLen = buf.readShort();
    // Skips the maximum-length field; only the length and offset are used.
    buf.readShort();
    int targetNameBufferOffset = buf.readInt();

    // Check negotiated string encoding.
    int flags = buf.readInt();
    // The server's flags become the negotiated set, and the checks below clear or add single bits.
    negotiatedFlags = flags;
    // Bit 1 selects UTF-16LE and drops bit 2. With neither bit set the challenge is rejected. With
    // only bit 2 set, the charset chosen earlier stays.
    if ((flags & 1) == 1) {
      negotiatedFlags &= ~2;
      charset = "UTF-16LE";
    } else if ((flags & 2) != 2)
      throw new CryptoException(0,
          "Could not process server's NTLM authentication token: no charset negotiated.");

    // Check NTLM2 session security or NTLM support.
    if (((flags & 0x80000) == 0x80000)
        || ((flags & 0x200) == 0x200)) {
      if ((flags & 0x80000) != 0x80000)
        negotiatedFlags &= ~0x80000;
    } else
      throw new CryptoException(0,
          "Could not process server's NTLM authentication token: no NTLM version negotiated.");

    // Decode the target name, if requested.
    if ((flags & 4) == 4) {
      // Bounds-checked before slicing. Requesting the target name also ORs in 0x800000, which
      // makes the NTLMv2 path send an empty LM response.
      checkSecurityBuffer(targetNameBufferOffset, targetNameLen, type2msg.length);
      decodeString(buf.subBytes(targetNameBufferOffset, targetNameLen), charset);
      negotiatedFlags |= 0x800000;
    }

    // Get server challenge nonce; skip the following 8 bytes.
    byte[] serverNonce = buf.readBytes(8);
    buf.readBytes(8);

    // Get target info segment.
    Vector targetInfo = new Vector();
    // The target-info buffer is read only when the server set 0x800000. Entries are collected up
    // to the first one with id 0, and that entry is not stored.
    if ((flags & 0x800000) == 0x800000) {
      short targetInfoLength = buf.readShort();
      buf.readShort();
      int targetInfoOffset = buf.readInt();
      checkSecurityBuffer(targetInfoOffset, targetInfoLength, type2msg.length);
      BufferedDigest tmp = new BufferedDigest(buf.subBytes(targetInfoOffset, targetInfoLength));
      SizedBytes ti = new SizedBytes(tmp);
      while (ti.avId != 0) {
        targetInfo.addElement(ti);
        ti = new SizedBytes(tmp);
      }
    }

    // Skip version data, if present.
    if ((flags & 0x2000000) == 0x2000000) {
      // Skips the server's eight-byte version block, matching the layout that writeVersion
      // produces.
      buf.readByte();
      buf.readByte();
      buf.readShort();
      buf.readBytes(3);
      buf.readByte();
    }

    // Authenticate header. Six zeroed eight-byte slots are patched later by writeSecurityBuffer at
    // offsets 12 to 52. The flags can be written now because nothing below changes
    // negotiatedFlags.
    PacketBuffer buf2 = new BufferedDigest();
    buf2.writeString("NTLMSSP");
    buf2.writeInt(3);
    buf2.writeLong(0);
    buf2.writeLong(0);
    buf2.writeLong(0);
    buf2.writeLong(0);
    buf2.writeLong(0);
    buf2.writeLong(0);
    buf2.writeInt(negotiatedFlags);
    writeVersion(buf2);

    // The NT password hash is MD4 of the UTF-16LE password and is used by both the v1 and v2
    // paths.
    byte[] passHash = md4Hash(encodeString(password, "UTF-16LE"));
    byte[] lmResponse = null;
    byte[] ntResponse = null;
    // Stays empty unless a random master key is wrapped, in which case the session-key slot is
    // filled.
    byte[] sessionKey = TextConstants.EMPTY_BYTES;
    byte[] masterKey = null;

    // Generate NTLMv2 responses.
    if (useNtlmV2) {
      // Random client nonce, used in both the LM response and the blob.
      byte[] nonce = CipherFactory.generateRandom(8);
      // NTLMv2 key: hmacMd5 keyed by the NT hash over the upper-cased user name followed by the
      // domain as given.
      byte[] userKey = hmacMd5(encodeString(userName.toUpperCase() + domainName, "UTF-16LE"),
          passHash);

      if ((negotiatedFlags & 0x800000) == 0x800000)
        lmResponse = new byte[0];
      else
        lmResponse = hmacMd5Blob(userKey, nonce, serverNonce);

      // Add the channel binding hash, if a TLS certificate is set.
      byte[] bindingHash = buildChannelBindings();
      // A channel-binding entry is added only when a TLS certificate was set. The empty SizedBytes
      // added next always comes after it.
      if (bindingHash != null)
        targetInfo.add(new SizedBytes(bindingHash));

      targetInfo.add(new SizedBytes());
      byte[] temp = buildNtlmv2Blob(targetInfo, nonce);
      // The NT response is the MAC over server nonce plus blob, followed by the blob itself.
      ntResponse = hmacMd5Blob(userKey, temp, serverNonce);

      // Signing or sealing negotiated.
      if ((negotiatedFlags & 0x30) != 0) {
        // Session base key: the inner MAC, which equals the first 16 bytes of ntResponse, is MACed
        // again under userKey.
        byte[] temp2 = hmacMd5(hmacMd5(Base64Codec.concatBytes(serverNonce, temp), userKey),
            userKey);
        // With bit 0x40000000, a random 16-byte master key is sent encrypted under the base key.
        // Otherwise the base key itself is the master key.
        if ((negotiatedFlags & 0x40000000) == 0x40000000) {
          masterKey = CipherFactory.generateRandom(16);
          sessionKey = rc4Crypt(temp2, masterKey, masterKey.length);
        } else
          masterKey = temp2;
      }
    } else {
      // Generate NTLMv1 responses.
      if ((negotiatedFlags & 0x80000) == 0x80000) {
        // Extended v1 path. The challenge becomes MD5 of server nonce plus client nonce, and the
        // LM response carries the client nonce followed by 16 zero bytes.
        byte[] nonceA = CipherFactory.generateRandom(8);
        BufferedDigest temp = new BufferedDigest();
        temp.writeBytes(serverNonce);
        temp.writeBytes(nonceA);
        byte[] session2Hash = md5Hash(temp.toByteArray());
        ntResponse = computeNtlmv1Response(passHash, session2Hash);
        lmResponse = new byte[24];
        System.arraycopy(nonceA, 0, lmResponse, 0, 8);
        for (int i = 8; i < 24; i++)
          lmResponse[i] = 0;
      } else {
        // Plain v1 path: the NT response answers the server nonce directly.
        ntResponse = computeNtlmv1Response(passHash, serverNonce);
        if (useNtResponse)
          lmResponse = ntResponse;
        else {
          byte[] lmHash = lmHash(password);
          lmResponse = computeNtlmv1Response(lmHash, serverNonce);
        }
      }

      // Signing or sealing negotiated.
      if ((negotiatedFlags & 0x30) != 0) {
        // The v1 master key starts as MD4 of the NT hash. The branches below replace it with
        // whichever variant the flags pick.
        masterKey = md4Hash(passHash);
        if ((negotiatedFlags & 0x80000) == 0x80000) {
          // The MAC over the server nonce and the client nonce (the first 8 LM response bytes),
          // keyed by the MD4 value, wraps a fresh random master key.
          byte[] temp = hmacMd5(Base64Codec.concatBytes(serverNonce,
              Base64Codec.copyRange(lmResponse, 0, 8)), masterKey);
          masterKey = CipherFactory.generateRandom(16);
          sessionKey = rc4Crypt(temp, masterKey, masterKey.length);
        } else {
          byte[] lmHash = lmHash(password);
          // With 0x80, the 16-byte key is two DES blocks over the first 8 LM response bytes: one
          // keyed by LM hash bytes 0-6, one by byte 7 padded with six fixed bytes. With 0x400000
          // instead, it is LM hash bytes 0-6 plus eight zeros, 15 bytes. With neither bit, the MD4
          // value stays.
          if ((negotiatedFlags & 0x80) == 0x80) {
            byte[] k1 = Base64Codec.copyRange(lmHash, 0, 7);
            byte[] challenge = Base64Codec.copyRange(lmResponse, 0, 8);
            byte[] b1 = new byte[8];
            desEncrypt(expandDesKey(k1), challenge, b1, 0);
            byte[] tmp = Base64Codec.concatBytes(Base64Codec.copyRange(lmHash, 7, 1), new byte[] {(byte) '\275',
                (byte) '\275', (byte) '\275', (byte) '\275', (byte) '\275', (byte) '\275',
            });
            byte[] b2 = new byte[8];
            desEncrypt(expandDesKey(tmp), challenge, b2, 0);
            masterKey = Base64Codec.concatBytes(b1, b2);
          } else if ((negotiatedFlags & 0x400000) == 0x400000)
            masterKey = Base64Codec.concatBytes(Base64Codec.copyRange(lmHash, 0, 7), new byte[8]);
        }
      }
    }

    // Generate signing and sealing keys.
    if ((negotiatedFlags & 0x10) == 0x10) {
      // Both directions derive from the same master key. deriveSigningKey returns null unless
      // 0x80000 is set.
      clientSigningKey = deriveSigningKey(masterKey, "Client");
      serverSigningKey = deriveSigningKey(masterKey, "Server");
    }

    // Sealing keys feed the decryptors that unsealMessage builds on first use.
    if ((negotiatedFlags & 0x20) == 0x20) {
      clientSealingKey = deriveSealingKey(masterKey, "Client");
      serverSealingKey = deriveSealingKey(masterKey, "Server");
    }

    // Payloads are appended in this order, so the recorded offsets follow it: domain, user,
    // workstation, LM, NT, session key.
    writeStringField(buf2, domainName, charset, 28);
    writeStringField(buf2, userName, charset, 36);
    writeStringField(buf2, workstation, charset, 44);

    writeSecurityBuffer(buf2, lmResponse, 12);
    writeSecurityBuffer(buf2, ntResponse, 20);
    writeSecurityBuffer(buf2, sessionKey, 52);
    return buf2.toByteArray();
  }

  /**
   * MD5 over the key followed by the direction's signing text. The direction is compared
   * case-insensitively, and anything other than client picks the server text.
   */
  private byte[] deriveSigningKey(byte[] sessionKey, String direction) {
    if ((sessionKey == null) || (negotiatedFlags & 0x80000) != 0x80000)
      return null;

    if (direction.toUpperCase().equals("CLIENT"))
      return md5Hash(Base64Codec.concatBytes(sessionKey,
          Base64Codec.stringToBytes(clientSigningMagic)));
    return md5Hash(Base64Codec.concatBytes(sessionKey, Base64Codec.stringToBytes(serverSigningMagic)));
  }

  private static byte[] hmacMd5(byte[] text, byte[] key) {
    try {
      return new Md5Digest2(key).digest(text);
    } catch (ConnectionException err) {
      throw new CryptoException(err);
    }
  }

  /*=======================================================================*
   * Internal helper methods.                                              *
   *=======================================================================*/
  private static byte[] md4Hash(byte[] text) {
    try {
      return new Md4Digest().digest(text);
    } catch (ConnectionException err) {
      throw new CryptoException(err, 0, "Could not create MD4 hash.");
    }
  }

  /**
   * With 0x80000, the key is trimmed and then MD5-hashed with the direction's sealing text: kept
   * whole with 0x20000000, cut to 7 bytes with 0x80000000, otherwise to 5. Example: a 16-byte key
   * with 0x80000 and 0x80000000 hashes its first 7 bytes. Without 0x80000, an 8-byte prefix gets
   * fixed trailing bytes: one with 0x80000000, three otherwise.
   */
  private byte[] deriveSealingKey(byte[] sessionKey, String direction) {
    byte[] result = null;
    if (sessionKey == null)
      return null;
    String ldName = null;

    if ((negotiatedFlags & 0x80000) == 0x80000) {
      if ((negotiatedFlags & 0x20000000) != 0x20000000) {
        if ((negotiatedFlags & 0x80000000) == 0x80000000)
          sessionKey = Base64Codec.copyRange(sessionKey, 0, 7);
        else
          sessionKey = Base64Codec.copyRange(sessionKey, 0, 5);
      }

      // Calculate MD5 hash text.
      ldName = direction.toUpperCase();
      if (ldName.equals("CLIENT"))
        result = md5Hash(Base64Codec.concatBytes(sessionKey,
            Base64Codec.stringToBytes(clientSealingMagic)));
      else
        result = md5Hash(Base64Codec.concatBytes(sessionKey,
            Base64Codec.stringToBytes(serverSealingMagic)));
    } else if ((negotiatedFlags & 0x80000000) == 0x80000000) {
      result = Base64Codec.copyRange(sessionKey, 0, 8);
      result[result.length - 1] = (byte) '\240';
    } else {
      result = Base64Codec.copyRange(sessionKey, 0, 8);
      result[5] = (byte) '\345';
      result[6] = (byte) '\70';
      result[7] = (byte) '\260';
    }
    return result;
  }

  /**
   * True only when the pattern is found at a position above 0, so a match at the very first byte
   * counts as absent. Input that isNullOrEmpty reports as empty gives false.
   */
  public static boolean isNtlmMechanism(String mechanism) {
    boolean result = false;
    if (!Base64Codec.isNullOrEmpty(mechanism)) {
      byte[] temp = Base64Codec.toEncodedBytes(mechanism);
      int position = ByteBuilder.findPattern(temp, ntlmOid, 0, temp.length);
      result = position > 0;
    }
    return result;
  }

  /**
   * Writes the header, a placeholder flags int at 12, empty domain and workstation slots at 16 and
   * 24, then the version block. The flags are patched in last because the string fields can add
   * bits.
   */
  private byte[] buildType1Message() {
    PacketBuffer buf = new BufferedDigest();
    buf.writeString("NTLMSSP");
    buf.writeInt(1);
    buf.writeInt(0);
    buf.writeLong(0);
    buf.writeLong(0);
    // Type 1 strings are always sent in ASCII.
    charset = "ASCII";

    // A failed host-name lookup is ignored and leaves the name empty, which keeps an unset
    // workstation empty and omits its flag.
    String local = "";
    try {
      local = NetUtils.getLocalHostName();
    } catch (Exception notUsed) {
    }
    // Server side only records the host name. Client side fills the workstation only when none was
    // set.
    if (isServerSide)
      localHostName = local;
    else if (workstation.length() <= 0)
      workstation = local.toUpperCase();

    writeVersion(buf);

    // Unicode, OEM, request target, NTLM, always sign, NTLM2 session security,
    // version, 128-bit and 56-bit.
    int[] flags = new int[] {0xA2088207};
    // Key exchange adds the signing, sealing and 0x40000000 bits before the flags are saved.
    if (keyExchangeEnabled) {
      flags[0] |= 0x10 | 0x20 | 0x40000000;
    }
    // The saved set omits the 0x1000 and 0x2000 bits added next. It is replaced anyway when the
    // challenge is parsed.
    negotiatedFlags = flags[0];
    writeStringFieldWithFlag(buf, domainName, charset, 16, flags, 0x1000);
    writeStringFieldWithFlag(buf, workstation, charset, 24, flags, 0x2000);
    buf.putIntAt(12, flags[0]);
    return buf.toByteArray();
  }

  private static byte[] md5Hash(byte[] text) {
    try {
      return new Md5Digest().digest(text);
    } catch (ConnectionException err) {
      throw new CryptoException(err, 0, "Could not create MD5 hash.");
    }
  }

  /**
   * Returns null without a certificate. Otherwise the SHA-256 of the encoded certificate is
   * prefixed with a fixed label and placed in a CipherParams. Its fields are serialized as ints
   * and length-prefixed byte runs, and the MD5 of that serialization is returned.
   */
  private byte[] buildChannelBindings() {
    byte[] result;
    if (tlsCertificate == null)
      result = null;
    else {
      byte[] derCert;
      try {
        HashBase sha256 = new Sha256Digest2();
        sha256.reset();
        derCert = sha256.digest(tlsCertificate.getEncodedCert());
      } catch (ConnectionException err) {
        throw new CryptoException(err);
      }

      byte[] ba = Base64Codec.stringToLatin1Bytes("tls-server-end-point:");
      byte[] text = new byte[ba.length + derCert.length];
      System.arraycopy(ba, 0, text, 0, ba.length);
      System.arraycopy(derCert, 0, text, ba.length, derCert.length);
      CipherParams bd = new CipherParams();
      bd.ivBytes = text;
      BufferedDigest temp = new BufferedDigest();
      // Null arrays are written as length 0 with no bytes following.
      temp.writeInt(bd.offset);
      int len = bd.keyBytes == null ? 0 : bd.keyBytes.length;
      temp.writeInt(len);
      if (len > 0)
        temp.writeBytes(bd.keyBytes);
      temp.writeInt(bd.length);
      len = bd.saltBytes == null ? 0 : bd.saltBytes.length;
      temp.writeInt(len);
      if (len > 0)
        temp.writeBytes(bd.saltBytes);
      len = bd.ivBytes == null ? 0 : bd.ivBytes.length;
      temp.writeInt(len);
      if (len > 0)
        temp.writeBytes(bd.ivBytes);
      result = md5Hash(temp.toByteArray());
    }
    return result;
  }

  /**
   * Upper-cases the password and takes its first 14 US-ASCII bytes. These are split into two
   * zero-padded 7-byte keys, and the fixed text is encrypted under each into 16 bytes. Example:
   * "abc" gives a low half A, B, C and four zeros and an all-zero high half. Characters past the
   * 14th are ignored.
   */
  private static byte[] lmHash(String password) {
    byte[] pass = encodeString(password.toUpperCase(), "US-ASCII");
    byte[] low = new byte[7];
    byte[] high = new byte[7];

    // Split the upper-cased password into two zero-padded 7-byte halves.
    int min = Math.min(7, pass.length);
    // The index i carries over: after the low half it stands at 7 and continues into the high
    // half.
    int i;
    for (i = 0; i < min; i++)
      low[i] = pass[i];
    for (; i < 7; i++)
      low[i] = 0;
    int max = Math.min(14, pass.length);
    for (; i < max; i++)
      high[i - 7] = pass[i];
    for (; i < 14; i++)
      high[i - 7] = 0;

    byte[] result = new byte[16];
    desEncrypt(expandDesKey(low), lmMagicBytes, result, 0);
    desEncrypt(expandDesKey(high), lmMagicBytes, result, 8);
    return result;
  }

  /**
   * Spreads 56 key bits over 8 bytes, seven per byte in bits 7-1, then sets bit 0 so each byte has
   * an odd number of ones. Only key[0..6] are read. Example: key[0] 0xFF gives 0xFE, which has
   * seven ones and is left alone, while a 0x00 byte becomes 0x01.
   */
  private static byte[] expandDesKey(byte[] key) {
    byte[] result = new byte[] {(byte) (key[0] & 254),
        (byte) ((key[0] << 7 | (key[1] & 255) >> 1) & 254),
        (byte) ((key[1] << 6 | (key[2] & 255) >> 2) & 254),
        (byte) ((key[2] << 5 | (key[3] & 255) >> 3) & 254),
        (byte) ((key[3] << 4 | (key[4] & 255) >> 4) & 254),
        (byte) ((key[4] << 3 | (key[5] & 255) >> 5) & 254),
        (byte) ((key[5] << 2 | (key[6] & 255) >> 6) & 254),
        (byte) (key[6] << 1 & 254),
    };

    // Set the low bit so that each byte has odd parity.
    int b;
    boolean parity;
    for (int i = 0; i < result.length; i++) {
      // Sign extension does not matter here: after the three folds, bit 0 is the XOR of bits 0-7
      // only.
      b = result[i];
      b = b ^ (b >>> 1);
      b = b ^ (b >>> 2);
      b = b ^ (b >>> 4);
      parity = (b & 1) == 0;
      if (parity)
        result[i] |= 1;
    }
    return result;
  }

  public final String getDebugLog() {
    return debugLog.toString();
  }

  /**
   * When set, parseType2Message adds a channel-binding entry to the NTLMv2 blob.
   */
  public final void setCertificate(CertificateEntry value) {
    tlsCertificate = value;
  }

  public final void setServicePrincipal(String value) {
    servicePrincipal = value;
  }

  public final void setUseSpnego(boolean value) {
    useSpnego = value;
  }

  /**
   * Expects non-null arguments. When no domain is given it splits an alias into domain and user,
   * then stores the credentials for parseType2Message. It returns an empty array on the server
   * side, a type 1 message for an empty server token, or the type 3 reply to a challenge.
   */
  public final byte[] generateToken(String type, String userName, String domain, String password,
      String clientAddr, byte[] serverToken) {
    // Get user domain, if set in user's alias.
    if (domain.length() == 0) {
      int index = userName.indexOf("\\");
      if (index >= 0) {
        domain = userName.substring(0, index);
        userName = userName.substring(index + 1);
      } else {
        index = userName.indexOf("@");
        if (index >= 0) {
          domain = userName.substring(index + 1);
          userName = userName.substring(0, index);
        }
      }
    }

    if (!userName.equals(this.userName) || !domain.equals(this.domainName)
        || !password.equals(this.password) || !clientAddr.equals(this.localHostName)) {
      this.userName = userName;
      this.domainName = domain;
      this.password = password;
      this.localHostName = clientAddr;
    }

    // A client Negotiate request without a server token only resets the debug log and notes that
    // SPNEGO/Kerberos tokens are not produced. The exception is caught here, so the call goes on
    // to the NTLM type 1 message.
    if (type.equalsIgnoreCase("Negotiate") && !isServerSide
        && (serverToken.length == 0))
      try {
        // Clear current debug log.
        debugLog = new StringBuffer();
        String servicePrinc = this.servicePrincipal;
        String krbRealm = this.kerberosRealm;
        String krbPassword = this.kerberosPassword;
        boolean spnego = this.useSpnego;
        StringBuffer debug = this.debugLog;

        if (debug != null)
          debug.append("Do not support get SPNEGO/Kerberos authentication token.\r\n");
        throw new CryptoException(0, "Do not support get SPNEGO/Kerberos authentication token.");
      } catch (CryptoException notUsed) {
      }

    return (isServerSide) ? EMPTY_BYTES
        : ((serverToken.length == 0) ? buildType1Message() : parseType2Message(serverToken));
  }

  /**
   * Treats the first 16 bytes as the signature and decrypts the rest. The client side uses the
   * server sealing key, and the server side uses the client key. The decryptor is built once and
   * reused, so messages must be unsealed in the order they were sealed. Without a sealing key, the
   * returned array stays zero-filled.
   */
  public final byte[] unsealMessage(byte[] encryptedMessage) {
    // Extract authentication signature and encrypted message part.
    final byte[] signature = Base64Codec.copyRange(encryptedMessage, 0, 16);
    byte[] result = new byte[encryptedMessage.length - signature.length];

    Codec cipher = null;
    Rc4Cipher decrypt;
    if (isServerSide) {
      if ((clientSealer == null) && (clientSealingKey != null)) {
        decrypt = new Rc4Cipher();
        try {
          decrypt.setKey(clientSealingKey);
          this.clientSealer = decrypt.getDecryptor();
        } catch (ConnectionException err) {
          throw new CryptoException(err);
        }
      }
      cipher = clientSealer;
    } else {
      if ((serverSealer == null) && (serverSealingKey != null)) {
        decrypt = new Rc4Cipher();
        try {
          decrypt.setKey(serverSealingKey);
          this.serverSealer = decrypt.getDecryptor();
        } catch (ConnectionException err) {
          throw new CryptoException(err);
        }
      }
      cipher = serverSealer;
    }

    if (cipher != null)
      try {
        cipher.process(encryptedMessage, signature.length, result.length, result, 0);
      } catch (Exception err) {
        throw new CryptoException(err);
      }
    return result;
  }

  public final void setKerberosRealm(String value) {
    this.kerberosRealm = value;
  }

  /**
   * Read only on the plain NTLMv1 path of parseType2Message.
   */
  public final void setUseNtResponse(boolean value) {
    this.useNtResponse = value;
  }

  /**
   * Affects the requested flags only if called before the first generateToken call builds the type
   * 1 message.
   */
  public final void enableKeyExchange() {
    keyExchangeEnabled = true;
  }

  public final void setKerberosPassword(String value) {
    this.kerberosPassword = value;
  }

  /**
   * Read in parseType2Message, so it must be set before the challenge is passed in.
   */
  public final void setUseNtlmV2(boolean value) {
    this.useNtlmV2 = value;
  }
}
