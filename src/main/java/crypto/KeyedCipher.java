/*
 * Encrypts each block of a CtsModeCipher in place with XteaCipher2, using a key unpacked once into
 * four words at construction.
 */
package crypto;

final class KeyedCipher extends CtsModeCipher 
{
	private int[] keyWords = new int[4];
	
	KeyedCipher(byte[] key, byte[] data, int inputId, int cipherText) 
	{
		super(data, data.length, data.length, inputId, cipherText);
		
		XteaCipher2.loadKey(key, keyWords);
		initialized = true;
		finalized = true;
	}
	@Override
	protected final void processBlock() 
	{
		XteaCipher2.encrypt(blockBuffer, keyWords);
	}
}
