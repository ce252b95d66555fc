/*
 * x stays null for a public key. The fields are set directly, without checks.
 */
package crypto;

/**
 * A DSA key as unsigned big-endian byte arrays: domain parameters p, q, g, public y and, for a
 * private key, x.
 */
final class DsaKeyParams {
	byte[] p;
	byte[] q;
	byte[] g;
	byte[] y;
	byte[] x;
}
