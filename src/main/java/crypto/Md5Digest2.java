/*
 * An HmacBase configured for MD5, with an optional secret key.
 */
package crypto;

public final class Md5Digest2 extends HmacBase {

    public Md5Digest2() throws ConnectionException {
        // The no-argument form passes a null key to HmacBase.
        this(null);
    }

    public Md5Digest2(byte[] secretKey) throws ConnectionException {
        super("MD5", secretKey);
    }
}
