package crypto;

import java.math.BigInteger;

final class RsaPublicKey extends RsaKeyBase {

    public RsaPublicKey(byte[] keyblob, String password) {
        DerStream der = new DerStream(keyblob), der2;
        byte[] oid;
        try {
            der.unwrapContents();
            oid = der.readContents();
        }
        catch(Exception ex) {
            // Any failure to decode the outer structure is reported with the wrong-password
            // message.
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
        }

        // Skip a leading algorithm identifier sequence
        if((der.getTag() & 0x10) == 0x10) {
            // This is probably an encoded OID
            der2 = new DerStream(oid);
            // The identifier and its NULL parameter are read and their values dropped.
            der2.readOid();
            der2.readNull();
            oid = der.readContents();
        }

        // Key wrapped in a bit string: drop the unused-bits byte and unwrap
        if((der.getTag() & 3) == 3) {
            // Copies bytes from index 1 to the end, so the nested DER starts at offset 0.
            der = new DerStream(Base64Codec.copyRange(oid, 1, oid.length - 1));
            der.unwrapContents();
            oid = der.readContents();
        }

        // Should end up with an integer
        if((der.getTag() & 2) != 2)
            throw new CryptoException(280, "Unknown ASN.1 format for RSA key.");

        // Parse the RSA parameters
        try {
            // Sign 1 keeps the value non-negative even when the first byte has its high bit set,
            // e.g. 0x80 reads as 128.
            modulus = new BigInteger(1, oid);
            publicExponent = new BigInteger(1, der.readContents());
        }
        catch(Exception ex) {
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
        }
        buildKeys(password);
    }
}
