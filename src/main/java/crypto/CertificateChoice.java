/*
 * Decodes and encodes an ASN.1 choice between a SEQUENCE-tagged certificate (tag byte 48) and a
 * context-specific constructed [0] value (tag byte 160). The first decode call inspects one tag
 * byte, creates the matching alternative and sets parsed. Every call then delegates to that
 * alternative and copies its header length, length and completion flag, so later calls continue
 * the same alternative. Encoding writes whichever alternative is set.
 */
package crypto;

final class CertificateChoice extends AsnValue {
    
    /**
     * At most one of these two fields is set by decodeAt; either may be set directly before
     * encoding.
     */
    CertificateSequence certificate = null;
    NullableValue extendedCertificate = null;
    private boolean parsed = false;

    public CertificateChoice() {
        super();
    }

    @Override
    public final void encodeValue(DerStream ds) {
        // When both alternatives are set the certificate wins; when neither is set encoding fails
        // with error 226.
        if ((certificate != null) || (extendedCertificate != null)) {
            if (certificate != null) {
                certificate.encodeValue(ds);
            }
            else {
                if (extendedCertificate != null) {
                    extendedCertificate.encodeValue(ds);
                }
            }
            return;
        }
        throw new CryptoException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");
    }

    @Override
    public final int decodeAt(byte[] data, int decodePosition) {
        // Once complete, further calls consume nothing and return the position unchanged.
        if (complete) {
            return decodePosition;
        }
        
        // The tag byte is examined only until a choice is made, so a resumed decode does not reset
        // the alternative it already started.
        if (!parsed) {
            certificate = null;
            extendedCertificate = null;
            // With no bytes left, nothing is chosen and parsed stays false, so the next call
            // examines the tag again.
            if (decodePosition >= data.length) {
                return decodePosition;
            }
            if ((data[decodePosition] & 255) == 160) {
                extendedCertificate = new NullableValue();
                parsed = true;
            }
            else {
                if ((data[decodePosition] & 255) == 48) {
                    certificate = new CertificateSequence();
                    parsed = true;
                }
                else {
                    throw new CryptoException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
                }
            }
        }
        if (extendedCertificate != null) {
            decodePosition = extendedCertificate.decodeAt(data, decodePosition);
            // Copying header length, length and completion lets callers treat this choice exactly
            // like the alternative it wraps.
            headerLength = extendedCertificate.headerLength;
            length = extendedCertificate.length;
            complete = extendedCertificate.complete;
            return decodePosition;
        }
        else if (certificate != null) {
            decodePosition = certificate.decodeAt(data, decodePosition);
            headerLength = certificate.headerLength;
            length = certificate.length;
            complete = certificate.complete;
            return decodePosition;
        }
        else {
            return decodePosition;
        }
    }
}
