/*
 * Processes 8-byte blocks through XteaCipher3.crypt, using a key loaded once along with the stored
 * rounds and mode4 value.
 */
package crypto;

final class XteaStreamCipher extends CtsModeCipher
{
	// fields
	private int[] key = new int[4];
	private int rounds = 32;
	private int mode4 = 0;

	XteaStreamCipher( byte[] key, byte[] iv, int mode, int firstIv, int rounds, int mode4 )
	{
		super( iv, 8, 8, mode, firstIv );
		XteaCipher3.loadKey( key, this.key );
		this.rounds = rounds;
		// mode4 is kept apart from the mode given to the superclass and is passed only to crypt.
		this.mode4 = mode4;
		this.initialized = true;
		this.finalized = true;
	}

	@Override
	protected final void processBlock()
	{
		XteaCipher3.crypt( this.blockBuffer, this.key, this.rounds, this.mode4 );
	}
}
