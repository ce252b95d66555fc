/*
 * Block cipher whose round keys are expanded once from a single key; each buffered block goes to
 * ByteKeyExpander.encryptBlock.
 */
package crypto;

final class SingleKeyBlockCipher extends CtsModeCipher
{
	private int[] roundKeys;

	
	SingleKeyBlockCipher(byte[] key, byte[] ivData, int keyStrategy, int extendedStrategy)
	{
		super(ivData, 8, 8, keyStrategy, extendedStrategy);
		roundKeys = ByteKeyExpander.expand(key);
		initialized = true;
		finalized = true;
	}
	

	@Override protected final void processBlock()
	{
		ByteKeyExpander.encryptBlock(blockBuffer, roundKeys);
	}
}
