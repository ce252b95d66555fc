/*
 * Compresses written bytes through a StreamTransform, which is an LzDeflater unless the private
 * constructor is given another, and passes the output to a Transport. When checksumState is set,
 * the output is XOR-encrypted in place first. write points the deflater's out* fields at the
 * caller's data, which is its input here, in slices of at most 1000 bytes. It then pulls output
 * through fillAndDeflate into one shared 4096-byte buffer until the deflater reports it has
 * finished. flush sets pending to 3 and finish sets it to 1, and both drain the deflater before
 * flushing the transport.
 */
package crypto;

import java.io.IOException;

final class DeflaterStream
{
	// fields and properties
	/**
	 * Encryption key state applied to the deflated output; null when the output is not encrypted.
	 */
	protected IntTriple checksumState = null;

	private byte[] buffer = null;
	protected StreamTransform deflater = null;
	protected Transport output = null;

	// constructors
	public DeflaterStream( Transport output )
	{
		this( output, new LzDeflater() );
	}

	private DeflaterStream( Transport output, StreamTransform deflater )
	{
		this.output = output;
		this.buffer = new byte[ 4096 ];
		this.deflater = deflater;
	}

	// methods
	/**
	 * Encrypts the first length bytes in place under the key state, if one is set.
	 */
	private void encrypt( byte[] xorBuffer, int length )
	{
		if ( this.checksumState != null )
		{
			for ( int i0 = 0; i0 < length; i0++ )
			{
				byte currentByte = xorBuffer[i0];
				// The keystream byte comes from third before this byte updates the state, so this
				// line must stay ahead of the three updates.
				int x1 = this.checksumState.third & 0xffff | 2;
				IntTriple xorState = this.checksumState;
				// The state moves forward with the byte as it was before the XOR. Because the
				// state persists between calls, every output byte must pass through here exactly
				// once and in stream order.
				byte nextByte = xorBuffer[i0];
				xorState.first = Crc32Checksum.update( xorState.first, nextByte );
				this.checksumState.second += this.checksumState.first & 0xff;
				this.checksumState.second = this.checksumState.second * 134775813 + 1;
				this.checksumState.third = Crc32Checksum.update( this.checksumState.third, (byte)( this.checksumState.second >> 24 ) );
				// Operator precedence groups this as x1 * (x1 ^ 1), shifted right by 8; the low 8
				// bits of that are XORed with the data byte.
				xorBuffer[i0] = (byte)( currentByte ^ (byte)( ( x1 * ( x1 ^ 1 ) ) >> 8 ) );
			}
		}
	}

	/**
	 * Writes any pending, deflated data to the output transport.
	 */
	private int fillAndDeflate() throws IOException
	{
		// The deflater writes up to 4096 bytes into the shared buffer and returns the count. A
		// count of zero or less skips both the encryption loop and the write.
		int numBytes = this.deflater.processBlock( this.buffer, this.buffer.length );
		byte[] xorBuffer = this.buffer;
		this.encrypt( xorBuffer, numBytes );
		if ( numBytes > 0 )
		{
			this.output.write( xorBuffer, numBytes );
		}
		return numBytes;
	}

	/**
	 * Finishes writing compressed data.
	 */
	public final void finish() throws IOException
	{
		// The loop ends only when the deflater's pending value has become 2 and its engine holds
		// no more bytes.
		this.deflater.pending = 1;
		while ( true )
		{
			StreamTransform deflaterState = this.deflater;
			boolean stateDone = deflaterState.pending == 2 && deflaterState.engine.isEmpty();
			if ( stateDone )
			{
				break;
			}
			this.fillAndDeflate();
		}
		this.output.flush();
	}

	/**
	 * Sets the compression level.
	 */
	public final void setLevel( int level )
	{
		if ( this.deflater instanceof LzDeflater )
		{
			((LzDeflater)this.deflater).setLevel( level );
		}
	}

	/**
	 * Deflates an array of bytes, in chunks of at most 1000, to the output transport.
	 */
	public final void write( byte[] buffer, int offset, int length ) throws IOException
	{
		int writeLength;
		// For example, length 2500 is sent as slices of 1000, 1000 and 500, with offset moving
		// forward after each one.
		for ( int i1 = length; i1 > 0; i1 -= writeLength )
		{
			if ( i1 < 1000 )
			{
				writeLength = i1;
			}
			else
			{
				writeLength = 1000;
			}
			this.deflater.outBuffer = buffer;
			this.deflater.outIndex = offset;
			// outLength is an end index into buffer, not a count.
			this.deflater.outLength = offset + writeLength;
			while ( !this.deflater.isFinished() )
			{
				// An empty fill while input is still unconsumed means no progress, so the method
				// throws instead of looping forever.
				if ( this.fillAndDeflate() <= 0 && !this.deflater.isFinished() )
				{
					throw new IOException( "Failed to deflate input." );
				}
			}
			offset += writeLength;
		}
	}

	/**
	 * Deflates all remaining input, ends it with an empty stored block and flushes the output transport.
	 */
	public final void flush() throws IOException
	{
		this.deflater.pending = 3;
		// The loop drains until the deflater asks for more input. A fill that produces nothing
		// before that point ends in CryptoException 199.
		while ( !this.deflater.needsInput() )
		{
			if ( this.fillAndDeflate() <= 0 && !this.deflater.needsInput() )
			{
				throw new CryptoException( 199, "Unable to deflate all input." );
			}
		}
		StreamTransform deflaterState = this.deflater;
		byte[] xorBuffer = this.buffer;
		int bufferLength2 = this.buffer.length;
		// The block is skipped when no partial bits are pending in the engine.
		if ( deflaterState.engine.bitCount > 0 )
		{
			deflaterState.engine.writeBits( 0, 3 );
			deflaterState.engine.flush();
			deflaterState.engine.writeBits( 0, 16 );
			deflaterState.engine.writeBits( 65535, 16 );
		}
		// The engine's remaining bytes are read directly, without processBlock, and are then
		// encrypted like any other output.
		int bufferLimit = deflaterState.engine.read( xorBuffer, bufferLength2 );
		this.encrypt( xorBuffer, bufferLimit );
		if ( bufferLimit > 0 )
		{
			this.output.write( this.buffer, bufferLimit );
		}
		this.output.flush();
	}
}
