/*
 * Encodes the stages in order into one nested stream, and writes it under tag 49 only after every
 * stage has passed the type check, so a bad stage leaves output untouched. createStage returns a
 * new ContextSequence for the base class.
 */
package crypto;

/**
 * One relative distinguished name: a SET (tag 49) of attribute type-and-value pairs, each a
 * ContextSequence holding the attribute's OID and value. Any other element type raises error 222.
 */
final class RdnSequenceCoder extends StageChain {

	public RdnSequenceCoder() {
		tag = 49;
	}

	@Override
	public final void encodeValue(DerStream output) {
		DerStream nested = new DerStream();
		for (int i = 0; i < stages.size(); i++) {
			if (!(stages.get(i) instanceof ContextSequence)) {
				throw new CryptoException(222, "Type validation error in RelativeDistinguishedName.");
			}
			((ContextSequence) stages.get(i)).encodeValue(nested);
		}
		nested.tagNumber = tag;
		output.writeEncoded(nested.toEncoded());
	}

	@Override
	protected final AsnValue createStage() {
		return new ContextSequence();
	}
}
