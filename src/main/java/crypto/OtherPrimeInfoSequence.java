/*
 * DER-encodes a SEQUENCE (tag 0x30) of TripleSeq elements, written into a nested stream that is
 * then tagged and appended. createStage supplies a new TripleSeq for each element.
 */
package crypto;

final class OtherPrimeInfoSequence extends StageChain {
	public OtherPrimeInfoSequence(){tag = 0x30;}
	@Override
	public final void encodeValue(DerStream output) {
		DerStream nested = new DerStream();
		for (int i=0; i<stages.size(); i++) {
			// Any other element type stops encoding with CryptoException code 222.
			if (!(stages.get(i) instanceof TripleSeq)){throw new CryptoException(222, "Type validation error in OtherPrimeInfos.");}
			((TripleSeq)stages.get(i)).encodeValue(nested);
		}
		nested.tagNumber = tag;
		ByteSlice encoded = nested.toEncoded();
		output.appendData(encoded);
	}
	@Override
	protected final AsnValue createStage(){return new TripleSeq();}
}
