/*
 * Runs blocks of 16 bytes through AesCipher under the chaining that CtsModeCipher applies for the
 * given mode. The constructor expands the key once into roundKeys and stores the round count it
 * returns. After that, every block is passed to the same encrypt routine.
 */
package crypto;

final class Cipher64 extends CtsModeCipher
{
	private int[] roundKeys = new int[64];

	// round count
	private int rounds = 10;

	Cipher64( byte[] key, byte[] iv, int mode, int counter )
	{
		// initialize mode constructor
		super( iv, 16, 16, mode, counter );
		// determine number of rounds and expand key
		this.rounds = AesCipher.expandKey( key, this.roundKeys, new int[64] );
		// Both flags are set after key expansion, so the object is ready to use as soon as it is
		// built.
		this.initialized = true;
		this.finalized = true;
	}

	@Override
	protected final void processBlock()
	{
		// delegate application
		AesCipher.encryptBlock( this.blockBuffer, this.roundKeys, this.rounds );
	}
}
