/*
 * Encodes its stages, in list order, inside one SET (tag 49) wrapper.
 */
package crypto;

final class SetOfAttributes extends StageChain {
	public SetOfAttributes () {
		super();
		this.tag = 49;
	}

	@Override
	public final void encodeValue (DerStream encoder) {
		DerStream innerEncoder = new DerStream();
		for (int i = 0; i < this.stages.size(); i++) {
			// Every stage must be an AsnValue; any other object fails the encoding with
			// CryptoException 222.
			if (!(stages.get(i) instanceof AsnValue)) {
				throw new CryptoException(222, "Type validation error in SetOfAttributeValues.");
			}
			((AsnValue) this.stages.get(i)).encodeValue(innerEncoder);
		}

		innerEncoder.tagNumber = this.tag;
		encoder.writeEncoded(innerEncoder.toEncoded());
	}

	@Override
	protected final AsnValue createStage () {
		return(new AsnValue());
	}
}
