/*
 * Spec for DES with key, block and IV all fixed at 64 bits; the engines come from newEncryptor and
 * newDecryptor. The static core takes 8 key bytes per schedule and runs one 8-byte block through
 * cryptBlock. It also converts Kernel64Cipher's two-int block form, and the weak-key checks
 * compare a key against the listed keys with the parity bits masked off.
 */
package crypto;

/**
 * DES (FIPS 46-3): the spec, whose engines are Rc2Cipher and Cipher256Mode, and the core that they
 * and the triple-DES engines call. The JDK's DES does the block work.
 */
final class ByteWordPacker extends SymmetricCipherBase {

	/** The 4 weak and 12 semi-weak keys, parity bits ignored. */
	private static final long[] WEAK_KEYS = {
		0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL };
	/**
	 * Listed in their six pairs, each key next to the partner that undoes it.
	 */
	private static final long[] SEMI_WEAK_KEYS = {
		0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L, 0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL,
		0x01E001E001F101F1L, 0xE001E001F101F101L, 0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL,
		0x011F011F010E010EL, 0x1F011F010E010E01L, 0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L };

	public ByteWordPacker() {
		validKeySizes = new IntTriple[] { new IntTriple(64, 64, 0) };
		validIvSizes = new IntTriple[] { new IntTriple(64, 64, 0) };
		blockSize = 64;
		ivBits = 64;
		keySize = 64;
		mode = 1;
		padding = 1;
	}

	@Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
		return new Rc2Cipher(key, iv, mode, padding);
	}

	@Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
		return new Cipher256Mode(key, iv, mode, padding);
	}

	@Override
	public final void generateKey() throws ConnectionException {
		// keySize / 8 = 8 random bytes.
		setKey(CipherFactory.generateRandom(keySize / 8));
	}

	@Override
	public final void generateIv() {
		setIv(CipherFactory.generateRandom(ivBits / 8));
	}

	/** Takes the 8 key bytes at offset into the schedule. */
	static void expandKey(byte[] key, int offset, int[] schedule) {
		// The offset lets a longer key feed several schedules, for example a 24-byte triple-DES
		// key read at offsets 0, 8 and 16.
		storeKey(key, offset, 8, schedule);
	}

	static void encryptBlock(byte[] block, int[] schedule) {
		cryptBlock("DES", schedule, null, true, block, 0, 8);
	}

	static void decryptBlock(byte[] block, int[] schedule) {
		cryptBlock("DES", schedule, null, false, block, 0, 8);
	}

	/** Enciphers a block held, as Kernel64Cipher holds it, in two little-endian words. */
	static void encipher(int[] words, int[] schedule) {
		cryptWords(words, schedule, true);
	}

	static void decipher(int[] words, int[] schedule) {
		cryptWords(words, schedule, false);
	}

	private static void cryptWords(int[] words, int[] schedule, boolean encrypt) {
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Byte i comes from word i/4 at bit 8*(i%4), low byte first. So words {0x04030201,
			// 0x08070605} unpack to the bytes 01 through 08.
			block[i] = (byte) (words[i >> 2] >>> (8 * (i & 3)));
		}
		cryptBlock("DES", schedule, null, encrypt, block, 0, 8);
		// Both words are cleared because the result is OR-ed back into them.
		words[0] = 0;
		words[1] = 0;
		for (int i = 0; i < 8; i++) {
			// The & 0xFF stops a negative byte from sign-extending over the other three bytes of
			// the word.
			words[i >> 2] |= (block[i] & 0xFF) << (8 * (i & 3));
		}
	}

	static boolean isWeakKey(byte[] key) {
		return matchesAny(key, WEAK_KEYS);
	}

	static boolean isSemiWeakKey(byte[] key) {
		return matchesAny(key, SEMI_WEAK_KEYS);
	}

	private static boolean matchesAny(byte[] key, long[] keys) {
		long k = 0;
		for (int i = 0; i < 8; i++) {
			// Packs the first 8 key bytes big-endian, with the low parity bit of each byte
			// cleared. key[0] lands in the top byte, and the key must hold at least 8 bytes.
			k = (k << 8) | (key[i] & 0xFE);
		}
		for (int i = 0; i < keys.length; i++) {
			// Each table entry is masked the same way. An all-zero key packs to 0, which matches
			// 0x0101010101010101 once its parity bits are cleared, so it counts as weak.
			if ((keys[i] & 0xFEFEFEFEFEFEFEFEL) == k) {
				return true;
			}
		}
		return false;
	}
}
