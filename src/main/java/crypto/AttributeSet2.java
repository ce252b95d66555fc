/*
 * Encodes a SET (tag 0x31) whose elements must all be DerSimpleSequence values, each created
 * through createStage.
 */
package crypto;

final class AttributeSet2 extends StageChain {

    public AttributeSet2() {
        tag = 0x31;
    }

    @Override
    public final void encodeValue(DerStream out) {
        // Elements are first written to a scratch stream, so the outer tag and length can wrap the
        // complete content in one step.
        DerStream dest = new DerStream();
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i) instanceof DerSimpleSequence) {
                ((DerSimpleSequence) stages.get(i)).encodeValue(dest);
            } else {
                // Any other stage type stops encoding with error 222, and nothing is appended to
                // out.
                throw new CryptoException(222, "Type validation error in " +
                    "SetOfAttributeValues.");
            }
        }
        dest.tagNumber = tag;
        out.appendData(dest.toEncoded());
    }

    @Override
    protected final AsnValue createStage() {
        return new DerSimpleSequence();
    }
}
