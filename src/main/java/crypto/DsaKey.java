package crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKey
extends KeyPairHolder {
    protected BigInteger p = null;
    protected BigInteger q = null;
    protected BigInteger g = null;
    protected BigInteger y = null;
    protected BigInteger x = null;

    protected DsaKey() {
        this.tag = 2;
    }

    /**
     * q fills the modulus slot of both key specs, so its bit length is the key size. Returns 0
     * before q is set.
     */
    @Override
    public final int getKeySize() {
        if (this.q != null) {
            return this.q.bitLength();
        }
        return 0;
    }

    protected final void validate(String string) {
        if (this.q == null || this.g == null || this.y == null) {
            throw new CryptoException(280, "DSA key data is missing one or more parameters.");
        }
        // q, g and y are always required, plus at least one of x or p.
        if (this.x == null && this.p == null) {
            throw new CryptoException(280, "DSA key data contained no public or private values.");
        }
        // derive the public value from the private one when it is missing
        if (this.x == null) {
            this.x = this.y.modPow(this.p, this.q);
        }
        try {
            KeyFactory keyFactory = this.getKeyFactory("DSA", string);
            // The spec constructors take the key value first, then modulus, subgroup and
            // generator. So x is the public value, p the private one, and q, g, y are those
            // parameters.
            if (this.x != null) {
                this.publicKey = keyFactory.generatePublic(new DSAPublicKeySpec(this.x, this.q, this.g, this.y));
            }
            if (this.p != null) {
                this.privateKey = keyFactory.generatePrivate(new DSAPrivateKeySpec(this.p, this.q, this.g, this.y));
                return;
            }
            return;
        } catch (Exception exception) {
            // Any key factory failure is reported as invalid key data.
            throw new CryptoException(280, "Could not validate DSA key data.");
        }
    }
}
