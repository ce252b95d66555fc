/*
 * An HmacBase configured for RIPEMD160, with an optional secret key.
 */
package crypto;

public final class Ripemd160Digest extends HmacBase {

    public Ripemd160Digest() throws ConnectionException {
        // The no-argument form passes a null key to HmacBase.
        this(null);
    }

    public Ripemd160Digest(byte[] secretKey) throws ConnectionException {
        super("RIPEMD160", secretKey);
    }
}
