package crypto;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class to handle symmetric ciphers.
 * 
 * The cipher cores (AesCipher, ByteWordPacker, BlowfishCore, ...) hand the block work on to the
 * JDK's ciphers, or to Bouncy Castle's where the JDK has none. Their key schedules hold the key
 * itself: word 0 its length in bytes, then the bytes, four to a word.
 */
public abstract class SymmetricCipherBase extends CipherSpec2 {

	static void storeKey(byte[] key, int offset, int length, int[] words) {
		words[0] = length;
		for (int i = 0; i < length; i++) {
			words[1 + i / 4] = (words[1 + i / 4] << 8) | (key[offset + i] & 0xFF);
		}
	}

	static byte[] loadKey(int[] words) {
		byte[] key = new byte[words[0]];
		for (int i = 0; i < key.length; i++) {
			int left = Math.min(4, key.length - (i & ~3));
			key[i] = (byte) (words[1 + i / 4] >>> (8 * (left - 1 - (i & 3))));
		}
		return key;
	}

	/** Runs len bytes of block at offset through the JDK's alg in ECB mode, in place. */
	static void cryptBlock(String alg, int[] keyWords, AlgorithmParameterSpec params, boolean encrypt,
			byte[] block, int offset, int len) {
		try {
			Cipher cipher = Cipher.getInstance(alg + "/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(loadKey(keyWords), alg), params);
			cipher.doFinal(block, offset, len, block, offset);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	/** Runs one block through a Bouncy Castle engine, in place. */
	static void cryptBlock(org.bouncycastle.crypto.BlockCipher engine, int[] keyWords, boolean encrypt, byte[] block) {
		engine.init(encrypt, new org.bouncycastle.crypto.params.KeyParameter(loadKey(keyWords)));
		engine.processBlock(block, 0, block, 0);
	}
}
