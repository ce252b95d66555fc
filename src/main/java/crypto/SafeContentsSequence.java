/*
 * A DER SEQUENCE (tag 48) whose elements are ContentInfoDecoder stages: createStage supplies a new
 * one for each element while decoding, and encoding writes every stage into a temporary stream
 * emitted as one element.
 */
package crypto;

/**
 * A class for managing a sequence of data.
 */
final class SafeContentsSequence extends StageChain {

    @Override
    public final void encodeValue(DerStream ds) {
        DerStream temp = new DerStream();
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i) instanceof ContentInfoDecoder) {
                ((ContentInfoDecoder) stages.get(i)).encodeValue(temp);
            }
            else {
                // A stage of any other type stops encoding with error 222 before anything is
                // appended to ds.
                throw new CryptoException(222, "Type validation error in SafeContents.");
            }
        }
        temp.tagNumber = tag;
        ds.appendData(temp.toEncoded());
    }
    @Override
    protected final AsnValue createStage() {
        return new ContentInfoDecoder();
    }

    public SafeContentsSequence() {
        super();
        tag = (byte) 48;
    }
}
