/*
 * DER-encodes a SEQUENCE (tag 0x30) of RdnSequenceCoder elements, written into a nested stream
 * that is then tagged and appended. createStage supplies a new RdnSequenceCoder for each element.
 */
package crypto;

final class RdnSequence extends StageChain {
	@Override
	public final void encodeValue(DerStream output) {
		DerStream nested = new DerStream();
		for (int i=0; i<stages.size(); i++) {
			// Any other element type stops encoding with CryptoException code 222.
			if (!(stages.get(i) instanceof RdnSequenceCoder)){throw new CryptoException(222, "Type validation error in RDNSequence.");}
			((RdnSequenceCoder)stages.get(i)).encodeValue(nested);
		}
		nested.tagNumber = tag;
		ByteSlice encoded = nested.toEncoded();
		output.appendData(encoded);
	}
	@Override
	protected final AsnValue createStage() {
		return new RdnSequenceCoder();
	}
	public RdnSequence(){tag = 0x30;}
}
