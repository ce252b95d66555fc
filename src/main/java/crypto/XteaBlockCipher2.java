/*
 * Processes 8-byte blocks under the chaining given by mode, with a four-int key loaded by
 * XteaCipher.
 */
package crypto;

final class XteaBlockCipher2 extends CtsCipherMode
{
	// fields
	private int[] key = new int[4];
	private int rounds = 32;

	XteaBlockCipher2( byte[] key, byte[] iv, int mode, int firstIv, int rounds )
	{
		super( iv, 8, 8, mode, firstIv );
		XteaCipher.loadKey( key, this.key );
		this.rounds = rounds;
		this.initialized = true;
		this.finalized = true;
	}

	@Override
	protected final void cipherBlock()
	{
		// In modes 3 and 4 the block goes to XteaCipher.encryptBlock. Every other mode runs the
		// loop below in place.
		if ( this.mode != 4 && this.mode != 3 )
		{
			byte[] block = this.blockBuffer;
			int[] key = this.key;
			int rounds = this.rounds;
			// -1640531527 times 32, wrapped to 32 bits, equals -957401312, so both branches give
			// the same starting sum when there are 32 rounds. The sum then counts back to zero.
			int delta = rounds == 32 ? -957401312 : -1640531527 * rounds;
			int v0 = XteaCipher.readInt( block, 0 );
			int v1 = XteaCipher.readInt( block, 4 );

			for ( int round = 0; round < rounds; round++ )
			{
				// Addition binds tighter than XOR, so each term is added before the three are
				// XORed. v1 must be updated before v0.
				v1 -= ( v0 << 4 ) + key[2] ^ v0 + delta ^ ( v0 >>> 5 ) + key[3];
				v0 -= ( v1 << 4 ) + key[0] ^ v1 + delta ^ ( v1 >>> 5 ) + key[1];
				delta -= -1640531527;
			}
			XteaCipher.writeInt( v0, block, 0 );
			XteaCipher.writeInt( v1, block, 4 );
		}
		else
		{
			XteaCipher.encryptBlock( this.blockBuffer, this.key, this.rounds );
		}
	}
}
