/*
 * Decodes and encodes a DER SEQUENCE (tag 48) whose three components come in fixed order: version,
 * signature, extensions. Decoding moves to each component only after the previous one reports
 * complete, so a call on partial data stops at the first incomplete component and a later call
 * resumes there. Encoding writes the three into a temporary stream, which is then emitted as one
 * element tagged with this object's tag.
 */
package crypto;

final class CertificateSequence extends AsnValue {
    
    DerExtendedSequence version = new DerExtendedSequence();
    ContextSequence signature = new ContextSequence();
    EncodeStage extensions = new EncodeStage();

    public CertificateSequence() {
        tag = (byte) 48;
    }

    @Override
    protected final int decodeValue(byte[] data, int decodePosition) {
        decodePosition = version.decodeAt(data, decodePosition);
        if (version.complete) {
            decodePosition = signature.decodeAt(data, decodePosition);
            if (signature.complete) {
                decodePosition = extensions.decodeAt(data, decodePosition);
                if (extensions.complete) {
                    // The end of contents is read only after all three components are complete.
                    decodePosition = readEndOfContents(data, decodePosition);
                }
            }
        }
        return decodePosition;
    }

    @Override
    public final void encodeValue(DerStream ds) {
        DerStream temp = new DerStream();
        version.encodeValue(temp);
        signature.encodeValue(temp);
        extensions.encodeValue(temp);
        temp.tagNumber = tag;
        ds.appendData(temp.toEncoded());
    }
}
