package crypto;

/**
 * SEQUENCE (tag 48) with two optional context-tagged fields. Decoding stops at the first
 * incomplete field and returns the offset reached, so a later call can continue.
 */
final class KeyInfoEncoder
extends AsnValue {
    HashStage version = new HashStage();
    TwoStageChain algorithm = new TwoStageChain();
    ContextSequence parameters = new ContextSequence();
    AttributeSet2 signedAttrs = new AttributeSet2();
    DefaultConnector keyData = new DefaultConnector();
    CryptoStub attributes = new CryptoStub();
    NullableValue unsignedAttrs = new NullableValue();
    private boolean signedAttrsChecked = false;
    private boolean unsignedAttrsChecked = false;

    /**
     * Both optional fields count as absent until decoding or a caller sets defaultFlag.
     */
    public KeyInfoEncoder() {
        this.tag = 48;
        this.signedAttrs.defaultFlag = false;
        this.unsignedAttrs.defaultFlag = false;
        this.signedAttrs.tag = 160;
        this.unsignedAttrs.tag = 161;
    }

    @Override
    protected final int decodeValue(byte[] byArray, int n) {
        int n2 = this.version.decodeAt(byArray, n);
        n = n2;
        if (this.version.complete) {
            n = this.algorithm.decodeAt(byArray, n2);
            n2 = n;
            if (this.algorithm.complete) {
                n2 = this.parameters.decodeAt(byArray, n);
                n = n2;
                if (this.parameters.complete) {
                    // the optional [0] field is present only if the next tag byte says so
                    if (!this.signedAttrsChecked) {
                        if (n2 < byArray.length) {
                            if ((byArray[n2] & 255) == 160) {
                                this.signedAttrs.defaultFlag = true;
                            } else {
                                this.signedAttrs.defaultFlag = false;
                            }
                            // The presence decision is latched so a later call with more input
                            // does not make it again.
                            this.signedAttrsChecked = true;
                        } else {
                            // No byte is available yet to decide presence, so decoding waits for
                            // more input.
                            return n2;
                        }
                    }
                    n = n2;
                    if (this.signedAttrs.defaultFlag) {
                        n = this.signedAttrs.decodeAt(byArray, n2);
                    }
                    n2 = this.keyData.decodeAt(byArray, n);
                    n = n2;
                    if (this.keyData.complete) {
                        n2 = this.attributes.decodeAt(byArray, n2);
                        n = n2;
                        if (this.attributes.complete) {
                            // With no bytes left after attributes, the unsignedAttrs check is
                            // skipped.
                            if (n2 < byArray.length) {
                                if (!this.unsignedAttrsChecked) {
                                    if ((byArray[n2] & 255) == 161) {
                                        this.unsignedAttrs.defaultFlag = true;
                                    } else {
                                        this.unsignedAttrs.defaultFlag = false;
                                    }
                                    this.unsignedAttrsChecked = true;
                                }
                                n = n2;
                                if (this.unsignedAttrs.defaultFlag) {
                                    n = this.unsignedAttrs.decodeAt(byArray, n2);
                                }
                            }
                            n = this.readEndOfContents(byArray, n);
                        }
                    }
                }
            }
        }
        return n;
    }

    @Override
    public final void encodeValue(DerStream derStream) {
        // Fields are written in the same order decodeValue reads them. Optional ones are written
        // only when defaultFlag is set.
        DerStream derStream2 = new DerStream();
        this.version.encodeValue(derStream2);
        this.algorithm.encodeValue(derStream2);
        this.parameters.encodeValue(derStream2);
        if (this.signedAttrs.defaultFlag) {
            // Tags are forced back to 160 and 161 on every encode, whatever they were set to.
            this.signedAttrs.tag = 160;
            this.signedAttrs.encodeValue(derStream2);
        }
        this.keyData.encodeValue(derStream2);
        this.attributes.encodeValue(derStream2);
        if (this.unsignedAttrs.defaultFlag) {
            this.unsignedAttrs.tag = 161;
            this.unsignedAttrs.encodeValue(derStream2);
        }
        derStream2.tagNumber = this.tag;
        derStream.appendData(derStream2.toEncoded());
    }
}
