package crypto;

import java.math.BigInteger;

/**
 * Reads DSA key values from DER bytes. Only q, g, y and x are set here, so p stays null and
 * validation builds a public key only.
 */
final class DsaKeyParser
extends DsaKey {
    DsaKeyParser(byte[] bArray, String string) {
        try {
            DerStream derStream = new DerStream(bArray);
            try {
                derStream.unwrapContents();
                bArray = derStream.readContents();
            } catch (Exception exception) {
                // Any failure to open the outer structure is reported as a wrong password.
                throw new CryptoException(280, "Error decoding key: password was incorrect.");
            }
            DerStream derStream2 = derStream;
            // This tag form holds an identifier followed by a nested structure, so the integers
            // are read from inside that structure.
            if ((derStream.getTag() & 16) == 16) {
                derStream2 = new DerStream(bArray);
                derStream2.readOid();
                derStream2 = new DerStream(derStream2.readContents());
                bArray = derStream2.readContents();
            }
            if ((derStream2.getTag() & 2) == 2) {
                this.q = new BigInteger(1, bArray);
                this.g = new BigInteger(1, derStream2.readContents());
                this.y = new BigInteger(1, derStream2.readContents());
                bArray = derStream.readContents();
                DerStream derStream3 = derStream;
                if ((derStream.getTag() & 3) == 3) {
                    // The leading content byte is skipped before the inner integer is read.
                    derStream3 = new DerStream(Base64Codec.copyRange(bArray, 1, bArray.length - 1));
                    bArray = derStream3.readContents();
                }
                if ((derStream3.getTag() & 2) == 2) {
                    this.x = new BigInteger(1, bArray);
                } else {
                    throw new CryptoException(280, "Unknown ASN.1 format for DSA key.");
                }
            } else {
                throw new CryptoException(280, "Unknown ASN.1 format for DSA key.");
            }
        } catch (Exception exception) {
            // The ASN.1 format errors thrown above are also caught here and reported as a wrong
            // password.
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
        }
        this.validate(string);
    }
}
