package crypto;

/**
 * Provides base functionality for performing block-oriented operations.
 */
abstract class AbstractBlockCipher
	implements Codec
{

	/**
	 * Readiness flag set by subclasses.
	 */
	protected boolean initialized;

	/**
	 * Second readiness flag set by subclasses.
	 */
	protected boolean finalized;

	/**
	 * Size of a block in this algorithm.
	 */
	protected int blockSize;

	/**
	 * Secondary size given by the subclass.
	 */
	protected int secondarySize;

	/**
	 * Length of blockBuffer is blockSize.
	 */
	protected byte[] blockBuffer;

	/**
	 * Copy of the bytes passed to the constructor.
	 */
	protected byte[] keyBytes;

	/**
	 * Current mode.
	 */
	protected int mode;

	/**
	 * Feedback size given by the subclass.
	 */
	protected int feedbackSize;

	/**
	 * When set, process() hands all data to processFinal().
	 */
	protected boolean usingFinal;

	/**
	 * Holds input not yet processed in mode 5; twice the block size.
	 */
	protected byte[] bufferBytes;

	/**
	 * Number of bytes currently held in bufferBytes.
	 */
	protected int bufferedLength;


	/**
	 * The key is cloned, so later changes to the caller's array do not affect this instance; null
	 * stays null.
	 */
	protected AbstractBlockCipher(byte[] keyBytes, int blockSize,
		int secondarySize, int mode, int feedbackSize) {

		this.blockSize = blockSize;
		this.secondarySize = secondarySize;
		this.mode = mode;
		this.feedbackSize = feedbackSize;
		byte[] nullByte = null;

		this.keyBytes = (keyBytes != null ?
			(byte[])keyBytes.clone() :
			nullByte);

		// blockBuffer holds one block; bufferBytes holds two, the most processBuffered keeps
		// between calls.
		blockBuffer = new byte[this.blockSize];
		bufferBytes = new byte[this.blockSize * 2];

		// Nothing is buffered yet.
		bufferedLength = 0;
	}
	// end AbstractBlockCipher

	/**
	 * Processes a subset of data.  In modes other than 3 and 4 the length
	 * is cut to whole blocks first.
	 *
	 * @param sourceBytes input bytes to be ciphered.
	 * @param sourceOffset offset of the first byte to be ciphered.
	 * @param sourceLength number of bytes starting at sourceOffset to be ciphered.
	 * @param targetBytes target bytes to receive ciphered data.
	 * @param targetOffset offset into targetBytes where output starts.
	 * @return the number of bytes processed.
	 */
	@Override
	public final int process(byte[] sourceBytes,
		int sourceOffset, int sourceLength,
		byte[] targetBytes, int targetOffset)
	{

		int totalCipherLength = sourceLength;

		// Bounds are checked before any work; sneakyThrow lets the checked Exception escape
		// without a throws clause.
		if (sourceOffset + sourceLength > sourceBytes.length)
			throw sneakyThrow(new Exception("Input offset and length combination goes beyond bounds of array."));

		// The output must have room for all of sourceLength, even when fewer bytes are produced
		// after trimming.
		if (targetOffset + sourceLength > targetBytes.length)
			throw sneakyThrow(new Exception("Output offset and length combination goes beyond bounds of array."));

		// With usingFinal set, all data goes to processFinal, and the full sourceLength is
		// returned.
		if (usingFinal) {
			processFinal(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		}
		else {
			// Modes 3 and 4 accept any length; other modes are cut to
			// whole blocks.
			if (mode != 4 && mode != 3)
				sourceLength = (sourceLength / blockSize) * blockSize;

			// Example: with 8-byte blocks, 20 bytes become 16 outside modes 3 and 4; the 4 left
			// over are neither processed nor counted in the return value.
			totalCipherLength = dispatchBlocks(sourceBytes, sourceOffset,
				sourceLength, targetBytes, targetOffset);
		} // endIf

		return totalCipherLength;
	}
	// end process

	/**
	 * Passes the data to the method for the current mode.
	 *
	 * @param sourceBytes source bytes to be ciphered.
	 * @param sourceOffset offset of first byte to be processed.
	 * @param sourceLength number of bytes to be processed.
	 * @param targetBytes target buffer in which ciphered data will be written.
	 * @param targetOffset offset into target where output starts.
	 * @return sourceLength, or in mode 5 the number of bytes ciphered.
	 */
	public final int dispatchBlocks(byte[] sourceBytes,
		int sourceOffset, int sourceLength, byte[] targetBytes, int targetOffset)
		{

		int cipherLength = sourceLength;

		if (mode == 2) {

			processCfb(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		} // endElseIf.
		else if (mode == 1) {

			processEcb(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		} // endElseIf.
		else if (mode == 3) {

			processOfb(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		} // endElseIf.
		else if (mode == 4) {

			processCtr(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		} // endElseIf.
		else if (mode == 5) {

			// Only mode 5 can report fewer bytes than it was given, since it holds some back.
			cipherLength = processBuffered(sourceBytes, sourceOffset, sourceLength, targetBytes, targetOffset);
		} // endElseIf.

		return cipherLength;
	}
	// end dispatchBlocks

	/**
	 * Buffers input and ciphers whole blocks with processEcb() while more
	 * than two blocks are held, keeping the rest buffered.
	 */
	protected final int processBuffered(byte[] plainBytes,
		int plainOffset, int plainLength, byte[] cipherBytes,
		int cipherOffset)
	{

		// Cipher whole blocks while more than two blocks would remain.
		int cipherLength = 0;

		// Example with 8-byte blocks: 5 held + 20 new = 25; the loop stops at 16, since 25 - 16 =
		// 9 is not above 16, so 9 stay buffered. Once any block is ciphered, between one and two
		// blocks remain.
		while(bufferedLength + plainLength - cipherLength > blockSize * 2)
			cipherLength += blockSize;

		if (cipherLength > 0) {

			// Held bytes come first, so output follows input order.
			byte[] plainByteArray = new byte[bufferedLength + plainLength];

			// Place all content to be processed into buffer.
			System.arraycopy(bufferBytes, 0, plainByteArray, 0,
				bufferedLength);
			System.arraycopy(plainBytes, plainOffset, plainByteArray, bufferedLength,
				plainLength);

			// Writes cipherLength bytes at cipherOffset; the returned count tells the caller how
			// many.
			processEcb(plainByteArray, 0,
				cipherLength, cipherBytes, cipherOffset);

			// Keep the remainder buffered.
			bufferedLength = plainByteArray.length - cipherLength;

			// The remainder is at most twice blockSize, so it fits in bufferBytes.
			System.arraycopy(plainByteArray, cipherLength, bufferBytes, 0, bufferedLength);
		} // endIf
		else {
			// With nothing ciphered the total is at most two blocks, so the new input fits after
			// the held bytes.
			System.arraycopy(plainBytes, plainOffset,
				bufferBytes, bufferedLength, plainLength);

			bufferedLength += plainLength;
		}

		return cipherLength;
	}
	// end processBuffered

	// Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so any throwable passes through undeclared; the method
		// never returns normally.
		throw (T) thrown;
	}

	/**
	 * Handles mode 1; also used by processBuffered().
	 *
	 * @param plainBytes input array.
	 * @param plainOffset index of first byte to process.
	 * @param length number of bytes to process.
	 * @param cipherBytes target array.
	 * @param cipherOffset the position in cipherBytes where output is written.
	 */
	protected abstract void processEcb(byte[] plainBytes,
		int plainOffset, int length, byte[] cipherBytes,
		int cipherOffset);

	/**
	 * Handles mode 2.
	 */
	protected abstract void processCfb(byte[] plainBytes,
		int plainOffset, int length, byte[] cipherBytes,
		int cipherOffset);

	/**
	 * Handles mode 3.
	 */
	protected abstract void processOfb(byte[] plainBytes,
		int plainOffset, int length, byte[] cipherBytes,
		int cipherOffset);

	/**
	 * Handles mode 4.
	 */
	protected abstract void processCtr(byte[] plainBytes,
		int plainOffset, int length, byte[] cipherBytes,
		int cipherOffset);

	/**
	 * Handles all data when usingFinal is set.
	 *
	 * @param plainBytes input bytes buffer.
	 * @param plainOffset index of input data to process.
	 * @param length number of bytes to process.
	 * @param cipherBytes buffer to which output will be written.
	 * @param cipherOffset offset in cipherBytes where output begins.
	 */
	protected abstract void processFinal(byte[] plainBytes,
		int plainOffset, int length, byte[] cipherBytes,
		int cipherOffset);

}
// endClass
