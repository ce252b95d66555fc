package crypto;

public final class Sha256Digest extends HmacBase {

    /**
     * Passes a null key to the SHA256 base.
     */
    public Sha256Digest() throws SignatureException {
        this((byte[]) null);
    }

    public Sha256Digest(byte[] key) throws SignatureException {
        super("SHA256", key);
    }
}
