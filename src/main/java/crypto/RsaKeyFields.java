/*
 * A plain holder with no checks: nothing ties the fields together, so whoever fills it must supply
 * a consistent set.
 */
package crypto;

/**
 * An RSA key as unsigned big-endian byte arrays, named as in PKCS #1 RSAPrivateKey; a public key
 * leaves the private parts null.
 */
final class RsaKeyFields {
	byte[] modulus;
	byte[] publicExponent;
	byte[] privateExponent;
	byte[] prime1;
	byte[] prime2;
	byte[] exponent1;
	byte[] exponent2;
	byte[] crtCoefficient;
}
