/*
 * Builds a DSA-style key from a packed byte blob by reading five big integers, then checks it
 * against the password.
 */
package crypto;

import java.math.BigInteger;

final class PrivateKeyDecoder extends DsaKey
{
  public PrivateKeyDecoder(byte[] key, String password)
  {
    PacketBuffer buffer = new PacketBuffer(key);

    try {
      // The two leading ints are read only to move past them; their values are dropped.
      buffer.readInt();
      buffer.readInt();

      // Each field is read as an unsigned big-endian value, in the fixed order q, y, g, x, p.
      this.q = new BigInteger(1, buffer.readBitString());
      this.y = new BigInteger(1, buffer.readBitString());
      this.g = new BigInteger(1, buffer.readBitString());
      this.x = new BigInteger(1, buffer.readBitString());
      this.p = new BigInteger(1, buffer.readBitString());
    } catch (Exception e) {
      throw new CryptoException(280, "Error decoding key: password was incorrect.");
    }

    validate(password);
  }
}
