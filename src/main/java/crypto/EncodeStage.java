/*
 * Encodes a tag-3 value by writing its bytes as octets. It rejects a null or empty value, or one
 * whose first byte, the DER bit-string unused-bit count, is above 7.
 */
package crypto;

final class EncodeStage extends AsnValue {

  public EncodeStage() {
    tag = 3;
  }

  public final void encodeValue(DerStream dst) {
    byte[] bits = value;
    int tag = this.tag;
    if(bits == null || bits.length == 0 || bits[0] > 7) {
      throw new CryptoException(445, "Error encoding.");
    }
    dst.writeOctets(bits, tag);
  }
}
