/*
 * Decodes and encodes a SEQUENCE of a TlvHeader followed by an OCTET STRING. Each part is finished
 * before the next one starts.
 */
package crypto;

class DataContentInfo extends AsnValue {

    TlvHeader header;
    OctetStringValue dataDecoder;

    public DataContentInfo() {
        header = new TlvHeader();
        dataDecoder = new OctetStringValue();

        tag = 0x30;
    }

    @Override
    protected final int decodeValue(byte[] src, int u) {
        // Each stage runs only after the previous one has completed, so a partial input returns
        // the position reached and can be resumed.
        u = header.decodeAt(src, u);
        if (header.complete) {
            u = dataDecoder.decodeAt(src, u);
            if (dataDecoder.complete) {
                u = readEndOfContents(src, u);
            }
        }
        return u;
    }

    @Override
    public final void encodeValue(DerStream out) {
        DerStream dest = new DerStream();
        header.encodeValue(dest);
        dataDecoder.encodeValue(dest);
        dest.tagNumber = tag;
        out.appendData(dest.toEncoded());
    }
}
