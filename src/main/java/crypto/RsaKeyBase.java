/*
 * Turns RSA key components held in fields into Java public and private keys. Subclasses fill the
 * modulus, exponents and optionally the primes and CRT values, then call buildKeys with a provider
 * name. getKeySize reports the modulus size in bits, or 0 before a modulus is set.
 */
package crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
Implement public/private key capabilities for RSA key data.
**/

abstract class RsaKeyBase extends KeyPairHolder {
	protected BigInteger modulus = null;
	protected BigInteger publicExponent = null;
	protected BigInteger privateExponent = null;
	protected BigInteger prime1 = null;
	protected BigInteger prime2 = null;
	protected BigInteger exponent1 = null;
	protected BigInteger exponent2 = null;
	protected BigInteger crtCoefficient = null;

	protected RsaKeyBase () {
		this.tag = 1;
	}

	@Override
	public final int getKeySize () {
		return(modulus != null ? modulus.bitLength() : 0);
	}

	protected final void buildKeys (String provider) {
		if (modulus != null) {
			// A public exponent yields the public key and a private exponent the private key;
			// either one alone is enough.
			if (publicExponent != null || privateExponent != null) {
				try {
					KeyFactory keyFactory = getKeyFactory("RSA", provider);
					if (publicExponent != null) {
						this.publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
					}
					if (privateExponent != null) {
						// With both exponents and both primes, a CRT key is built. Any missing
						// part is derived and kept in the fields: dP = d mod (p-1), dQ = d mod
						// (q-1), qInv = q^-1 mod p. Example: p = 61, q = 53, d = 2753 give 53, 49
						// and 38.
						if (publicExponent != null && prime1 != null && prime2 != null) {
							//Build CRT key.
							if (exponent1 == null) {
								exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));
							}
							if (exponent2 == null) {
								exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));
							}
							if (crtCoefficient == null) {
								crtCoefficient = prime2.modInverse(prime1);
							}
							this.privateKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, crtCoefficient));
						} else {
							//Build basic key - only priv exp & modulus are valid.
							this.privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
						}
					}
				} catch (Exception e) {
					// Any failure in the factory or the derivation becomes CryptoException 280.
					throw new CryptoException(280, "Could not validate RSA key data.");
				}
			} else {
				throw new CryptoException(280, "RSA key data contained no public or private values.");
			}
		} else {
			throw new CryptoException(280, "RSA key data contained no modulus.");
		}
	}
}
