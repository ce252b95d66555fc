package crypto;

final class TripleKeyBlockCipher extends CtsCipherMode
{
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];
	
	
	TripleKeyBlockCipher(byte[] keyData, byte[] ivData, int keyStrategy, int extendedStrategy)
	{
		super(ivData, 8, 8, keyStrategy, extendedStrategy);
	
		ByteWordPacker.expandKey(keyData, 0, key1); // Set up the key bytes in the integer key array
		ByteWordPacker.expandKey(keyData, 8, key2);
		
		// A 24-byte key gives three separate keys. Any other length reuses key1 as the third, so
		// only the first 16 bytes are read.
		if(keyData.length == 24)
		{
			key3 = new int[32];
			ByteWordPacker.expandKey(keyData, 16, key3);
		}
		else
		{
			key3 = key1; // Two-key mode: the first key is reused
		}
		
		initialized = true;
		finalized = true;
	}
	
	@Override protected final void cipherBlock()
	{
		// Modes 3 and 4 need the forward function in both directions; every other mode decrypts.
		if(mode == 4 || mode == 3)
			Kernel64Cipher.encrypt(blockBuffer, key1, key2, key3);
		else
			Kernel64Cipher.decrypt(blockBuffer, key1, key2, key3);
	}
}
