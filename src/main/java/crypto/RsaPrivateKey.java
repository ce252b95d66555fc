/*
 * Turns raw RSA key fields into unsigned BigIntegers, setting only those whose byte arrays are
 * non-null and non-empty, then calls buildKeys with the given string.
 */
package crypto;

import java.math.BigInteger;

final class RsaPrivateKey extends RsaKeyBase {

    /**
     * RSA private key from decoded key fields.
     *
     * @param fields Key fields.
     * @param sshString SSH key string.
     */
    public RsaPrivateKey(RsaKeyFields fields, String sshString) {
        try {
            // When a field is absent or empty, the matching inherited field is left untouched here
            // rather than set to zero.
            if (fields.publicExponent != null && fields.publicExponent.length > 0) {
                // Sign argument 1 reads the bytes as a non-negative big-endian magnitude, so a
                // leading 0xFF byte does not produce a negative number.
                publicExponent = new BigInteger(1, fields.publicExponent);
            }
            if (fields.modulus != null && fields.modulus.length > 0) {
                modulus = new BigInteger(1, fields.modulus);
            }
            if (fields.privateExponent != null && fields.privateExponent.length > 0) {
                privateExponent = new BigInteger(1, fields.privateExponent);
            }
            if (fields.prime1 != null && fields.prime1.length > 0) {
                prime1 = new BigInteger(1, fields.prime1);
            }
            if (fields.prime2 != null && fields.prime2.length > 0) {
                prime2 = new BigInteger(1, fields.prime2);
            }
            if (fields.crtCoefficient != null && fields.crtCoefficient.length > 0) {
                crtCoefficient = new BigInteger(1, fields.crtCoefficient);
            }
        } catch (Exception ex) {
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
        }
        buildKeys(sshString);
    }
}
