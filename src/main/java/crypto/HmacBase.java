/*
 * Computes an HMAC over a chosen hash. The constructor picks the block size, creates an inner and
 * an outer hash, and derives the padded keys through setData. update feeds the inner-padded key,
 * then the message, to the inner hash in block-sized chunks. finish closes the inner hash and
 * hashes the outer-padded key followed by the inner digest. After update has run, a new key is
 * refused until reset.
 */
package crypto;

abstract class HmacBase extends EncodedValue {
	private int blockSize = 64;	//byte size of block for padding computation
	private boolean hashStarted = false;
	private HashBase innerHash = null;	//inner hash
	private HashBase outerHash = null;	//outer hash
	private byte[] innerPad;
	private byte[] outerPad;
	private byte[] buffer2 = null;
	private int bufferPos = 0;
	private String algorithm;

	/**
	 * SHA384 and SHA512 use 128-byte blocks and the other names 64; unknown names are refused.
	 */
	protected HmacBase (String algorithm, byte[] key) throws ConnectionException {
		//Determine block size.
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "SHA1")) {
			blockSize = 64;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "SHA224")) {
			blockSize = 64;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "SHA256")) {
			blockSize = 64;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "SHA384")) {
			blockSize = 128;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "SHA512")) {
			blockSize = 128;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "MD5")) {
			blockSize = 64;
		} else
		if (Base64Codec.equalsIgnoreCaseOf(algorithm, "RIPEMD160")) {
			blockSize = 64;
		} else {
			throw new ConnectionException("Keyed hash algorithm " + algorithm + " is not supported.");
		}
		this.innerPad = new byte[blockSize];
		this.outerPad = new byte[blockSize];

		this.algorithm = algorithm;
		// innerHash must exist before setData runs, because long keys are hashed with it; the
		// output length comes from the outer hash.
		this.innerHash = CipherFactory.getKeyParameters(this.algorithm);
		this.outerHash = CipherFactory.getKeyParameters(this.algorithm);
		this.hashStarted = false;
		this.bitLength = CipherFactory.getKeyLength(outerHash);
		this.buffer = new byte[bitLength / 8];

		this.setData(key);
	}

	@Override
	public final void reset () throws ConnectionException {
		this.hashStarted = false;
		this.bufferPos = 0;
		this.innerHash.reset();
		this.outerHash.reset();
	}

	@Override
	public final void setData (byte[] key) throws ConnectionException {
		if (this.hashStarted) {
			throw new ConnectionException("Cannot set key once hashing has begun.");
		}

		// A key longer than the block is replaced by its digest; a shorter key is cloned and
		// zero-padded. Example: with SHA256, a 100-byte key becomes its digest, while a 20-byte
		// key gets 44 zero bytes before the XOR.
		if (key == null) {
			this.data = new byte[0];
		} else
		if (key.length > blockSize) {
			this.data = this.innerHash.digest(key);
		} else {
			this.data = (byte[]) key.clone();
		}

		for (int i = 0; i < blockSize; i++) {
			innerPad[i] = 0;
			outerPad[i] = 0;
		}

		System.arraycopy(this.data, 0, this.innerPad, 0, this.data.length);
		System.arraycopy(this.data, 0, this.outerPad, 0, this.data.length);

		// XOR with 0x36 and 0x5C turns the padded key into the inner and outer pads.
		for (int i = 0; i < blockSize; i++) {
			this.innerPad[i] ^= 0x36;
			this.outerPad[i] ^= 0x5C;
		}
	}

	@Override
	protected final void update (byte[] data, int offset, int length) throws ConnectionException {
		// The inner pad is processed once, on the first update, so the message can arrive over any
		// number of calls.
		if (!this.hashStarted) {
			this.innerHash.reset();
			this.innerHash.process(this.innerPad, 0, blockSize, this.innerPad, 0);
			this.buffer2 = new byte[blockSize];
			this.hashStarted = true;
		}

		int i = 0;
		while (i < length) {
			int addLength = Math.min(buffer2.length - bufferPos, length - i);
			System.arraycopy(data, offset + i, buffer2, bufferPos, addLength);
			bufferPos += addLength;
			i += addLength;

			// Each full block is processed as soon as it fills; a partial block waits for more
			// data or for finish.
			if (bufferPos == buffer2.length) {
				innerHash.process(buffer2, 0, buffer2.length, buffer2, 0);
				bufferPos = 0;
			}
		}
	}

	@Override
	protected final byte[] finish () throws ConnectionException {
		// The bufferPos leftover bytes close the inner hash. hashStarted stays true, so reset is
		// needed before a new key.
		innerHash.transform(buffer2, bufferPos);
		bufferPos = 0;

		byte[] innerDigest = CipherFactory.getKeyBytes(innerHash);

		outerHash.reset();
		outerHash.process(this.outerPad, 0, blockSize, this.outerPad, 0);
		outerHash.transform(innerDigest, innerDigest.length);

		System.arraycopy(CipherFactory.getKeyBytes(outerHash), 0, this.buffer, 0, this.bitLength / 8);
		return buffer;
	}
}
