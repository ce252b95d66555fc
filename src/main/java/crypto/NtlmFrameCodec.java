/*
 * Encodes and decodes a DER SEQUENCE holding a header, an octet-string payload and an optional
 * INTEGER signature. Decoding can resume: each child reports complete, and the presence of the
 * signature is decided once.
 */
package crypto;

final class NtlmFrameCodec extends AsnValue {

  SequenceValue header = new SequenceValue();
  OctetStringValue payload = new OctetStringValue();
  DerInteger signature = new DerInteger();
  private boolean signatureSeen = false;

  public NtlmFrameCodec() {
    tag = (byte) 0x30; // SEQUENCE | UNIVERSAL
  }

  // de-serialise
  @Override
  protected int decodeValue(final byte[] bytes, int offset) {
    // Each later child is read only after the one before it is complete, so partial input returns
    // the offset reached so far.
    offset = header.decodeAt(bytes, offset);
    if (header.complete) {
      offset = payload.decodeAt(bytes, offset);
      if (payload.complete) {
        // If the input ends right after the payload, the presence decision is deferred to a later
        // call that has more bytes.
        if (!signatureSeen) {
          if (offset >= bytes.length)
            return offset;
          else {
            // The optional element is present when an INTEGER tag follows.
            signature.defaultFlag = (bytes[offset] & 0xFF) == 2;
            signatureSeen = true;
          }
        }
        if (signature.defaultFlag)
          offset = signature.decodeAt(bytes, offset);
        offset = readEndOfContents(bytes, offset);
      }
    }
    return offset;
  }

  // serialise
  @Override
  public final void encodeValue(DerStream buf) {
    // The children are encoded into a temporary stream, which is then wrapped with the SEQUENCE
    // tag and written out.
    DerStream temp = new DerStream();
    header.encodeValue(temp);
    payload.encodeValue(temp);
    if (signature.defaultFlag)
      signature.encodeValue(temp);
    temp.tagNumber = tag;
    buf.writeEncoded(temp.toEncoded());
  }
}
