/*
 * Builds a ready SHA-512 state. clone copies the running state so that both instances continue
 * independently.
 */
package crypto;

/**
 * SHA-512: the Sha512Base starting words and a 512-bit result.
 */
public final class Sha512Digest extends Sha512Base {

	public Sha512Digest() {
		this.hashBits = 512;
		init();
	}

	@Override
	public final Object clone() {
		Sha512Digest copy = new Sha512Digest();
		this.copyTo(copy);
		return copy;
	}
}
