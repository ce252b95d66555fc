/*
 * Sets up the Keccak sponge for a 256-bit digest with a 136-byte rate, then resets the state.
 * Clone copies the whole sponge into a fresh instance.
 */
package crypto;

/**********************************************************************************************************************/
/*                                                      KECCAK 256                                                    */
/**********************************************************************************************************************/

public final class Sha3256Digest extends KeccakSponge
{
	public Sha3256Digest()
	{
		// domainSuffix stays 1 from the parent, so finish pads with 0x01 rather than 0x06.
		bitLength = 256; // b = 1600 bits, c = 2 * 256 = 512 bits, r = 1088 bits
		rate = 136;

		try
		{
			reset();
		}
		catch(Exception x)
		{
			// Unlikely to happen...
		}
	}
	

	@Override public final Object clone()
	{
		Sha3256Digest other = new Sha3256Digest();
		// copyTo also carries over rate, bitLength and the buffered bytes.
		copyTo(other);
		return other;
	}

}
