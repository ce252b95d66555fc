package crypto;

public abstract class CipherBase
{
	// fields
	protected int blockSize;
	protected IntTriple2[] blocks;
}
