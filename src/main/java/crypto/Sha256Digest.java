/*
 * Configures the HMAC base with the name "SHA256" and an optional key; the no-argument form passes
 * a null key.
 */
package crypto;

public final class Sha256Digest extends HmacBase {

    public Sha256Digest() throws ConnectionException {
        this((byte[]) null);
    }

    public Sha256Digest(byte[] key) throws ConnectionException {
        super("SHA256", key);
    }
}
