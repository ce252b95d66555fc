/*
 * Builds a DSA private key by reading q, g, y and x in turn from one length-prefixed buffer and p
 * from another, then validating with the given string.
 */
package crypto;

import java.math.BigInteger;

final class DsaPrivateKey extends DsaKey {

    public DsaPrivateKey(PacketBuffer keyData, PacketBuffer primeData, String sshString) {
        try {
            q = new BigInteger(1, keyData.readLengthPrefixed());
            g = new BigInteger(1, keyData.readLengthPrefixed());
            y = new BigInteger(1, keyData.readLengthPrefixed());
            x = new BigInteger(1, keyData.readLengthPrefixed());
            p = new BigInteger(1, primeData.readLengthPrefixed());
        } catch (Exception ex) {
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
        }
        validate(sshString);
    }
}
