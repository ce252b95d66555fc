package crypto;

import java.io.UnsupportedEncodingException;

/**
 * Derives key material from a password and salt in the PKCS#12 style.
 */
public final class Pkcs12KeyDerivation
{
	/**
	 * Hash algorithm to be used in the key derivation.
	 */
	String algorithm = "MD5";

	/**
	 * The password.
	 */
	String password = "";

	/**
	 * The salt data to be input into the hashing algorithm.
	 */
	byte[] salt = new byte[0];

	/**
	 * Derives a key using the algorithm, password and salt.
	 *
	 * @param iterationCount number of hash iterations.
	 * @param keyBytes bytes hashed first in each block.
	 * @param size number of bytes to return.
	 * @return the derived bytes.
	 */
	final byte[] derive(int iterationCount, byte[] keyBytes, int size)
	 throws ConnectionException, UnsupportedEncodingException
	{
		HashBase hBase = HashBase.getInstance(this.algorithm);

		/* Digest length in bytes.*/
		int u = hBase.getBitLength() / 8;

		// Make the salt.
		byte[] salt;

		if (this.salt == null || this.salt.length == 0)
			salt = ConfigurableBase.EMPTY_BYTES;
		else {
			// The salt is repeated to a multiple of 64 bytes: 8 bytes become 64, and 70 become
			// 128.
			salt = new byte[(int)Math.ceil(((double)this.salt.length / 64.0)) * 64];

			for (int index = 0; index < salt.length; index++)
				salt[index] = this.salt[index % this.salt.length];
		}

		byte[] pwd;

		// Password as big-endian UTF-16 with a trailing null.
		if (this.password.length() == 0)
			pwd = ConfigurableBase.EMPTY_BYTES;

		else {
			// Two bytes per char plus two zero bytes as the terminator: "ab" gives 6 bytes.
			pwd = new byte[(this.password.length() + 1) * 2];

			byte[] pwdArr = this.password.getBytes("UTF-16BE");

			System.arraycopy(pwdArr, 0, pwd, 0, pwdArr.length);
		} // endIf

		byte[] password;

		if (pwd == null || pwd.length == 0)
			password = ConfigurableBase.EMPTY_BYTES;
		else {
			password = new byte[(int)Math.ceil(((double)pwd.length / 64.0)) * 64];

			for (int index = 0; index < password.length; index++)
				password[index] = pwd[index % pwd.length];
		}

		// Concatenate salt and password blocks.
		ByteBuilder dKeyBuilder = new ByteBuilder();
		dKeyBuilder.append(salt, salt.length);
		dKeyBuilder.append(password, password.length);
		// dKey is changed in place after each block, so the next block hashes different input.
		byte[] dKey = dKeyBuilder.toByteArray();

		// Setup for calculating keys.
		int c = (int)Math.ceil(size / (double)u);

		byte[] key = ConfigurableBase.EMPTY_BYTES;

		// c = ceil(size / u): 40 bytes from a 16-byte MD5 digest need 3 blocks, and the 48 bytes
		// produced are cut down at the end.
		for (int cCount = 0; cCount < c; cCount++) {

			hBase.reset();

			/* Part 1: Calculate initial key.*/
			hBase.process(keyBytes, 0,
				keyBytes.length, keyBytes, 0);

			// Input into the hashing algorithm is the D key.
			hBase.transform(dKey, dKey.length);
			byte[] t = CipherFactory.getKeyBytes(hBase);

			// Iterate more times to fill out the key.
			for (int iCount = 1; iCount < iterationCount; iCount++) {

				hBase.reset();
				// Each further round hashes only the previous digest; an iterationCount of 1 or
				// less hashes once.
				t = hBase.digest(t);
			} // endFor

			// Fill a 64-byte block from the digest.
			byte[] pr = new byte[64];

			for (int prIndex = 0; prIndex < pr.length; prIndex++)
				pr[prIndex] = t[prIndex % t.length];

			// Add pr + 1 to each 64-byte block of dKey.
			for (int iCount = 0; iCount < (dKey.length / 64); iCount++) {

				// Adds pr plus 1 to each 64-byte block as a big-endian number, dropping any final
				// carry.
				int carry = 1;

				for (int tCount = 64 - 1; tCount >= 0; tCount--) {

					carry += (dKey[iCount * 64 + tCount] & 0xFF) +
						(pr[tCount] & 0xFF);

					dKey[iCount * 64 + tCount] = (byte)carry;

					carry >>= 8;
				} // endFor

			} // endFor

			// Add the last keyed bit of data to the output.
			byte[] inner = Base64Codec.copyOrEmpty(key);
			key = new byte[inner.length + t.length];
			System.arraycopy(inner, 0, key, 0, inner.length);
			System.arraycopy(t, 0, key, inner.length, t.length);

		} // endFor

		ByteBuilder builder = new ByteBuilder();
		builder.append(key, key.length);
		key = builder.getBytes(size);

		return key;
	}
	// end derive

}
// endClass
