/*
 * Decodes and encodes an RSA private key as a DER SEQUENCE holding a version, eight integers from
 * modulus to coefficient, and an optional trailing sequence of other prime infos. Decoding reads
 * the fields in this fixed order. It returns the position reached as soon as a field is not
 * complete. Encoding writes the same fields into a scratch stream and wraps them in the SEQUENCE
 * tag.
 */
package crypto;

final class RsaPrivateKeyAsn1 extends AsnValue {

    HashStage version = new HashStage();
    IntegerElement modulus = new IntegerElement();
    IntegerElement publicExponent = new IntegerElement();
    IntegerElement privateExponent = new IntegerElement();
    IntegerElement prime1 = new IntegerElement();
    IntegerElement prime2 = new IntegerElement();
    IntegerElement exponent1 = new IntegerElement();
    IntegerElement exponent2 = new IntegerElement();
    IntegerElement coefficient = new IntegerElement();
    OtherPrimeInfoSequence otherPrimeInfos = new OtherPrimeInfoSequence();
    private boolean otherPrimeInfosChecked = false;

    public RsaPrivateKeyAsn1() {
        // 48 is 0x30, the DER tag for a constructed SEQUENCE.
        this.tag = 48;
    }

    @Override
	protected final int decodeValue(byte[] reference, int offset) {
        int pos = offset;
        // Each decodeAt returns the offset just past the field it read, and that offset is where
        // the next field starts.
        pos = version.decodeAt(reference, pos);
        if (!version.complete) {
            return pos;
        }
        pos = modulus.decodeAt(reference, pos);
        if (!modulus.complete) {
            return pos;
        }
        pos = publicExponent.decodeAt(reference, pos);
        if (!publicExponent.complete) {
            return pos;
        }
        pos = privateExponent.decodeAt(reference, pos);
        if (!privateExponent.complete) {
            return pos;
        }
        pos = prime1.decodeAt(reference, pos);
        if (!prime1.complete) {
            return pos;
        }
        pos = prime2.decodeAt(reference, pos);
        if (!prime2.complete) {
            return pos;
        }
        pos = exponent1.decodeAt(reference, pos);
        if (!exponent1.complete) {
            return pos;
        }
        pos = exponent2.decodeAt(reference, pos);
        if (!exponent2.complete) {
            return pos;
        }
        pos = coefficient.decodeAt(reference, pos);
        if (!coefficient.complete) {
            return pos;
        }
        // otherPrimeInfosChecked makes the probe for the optional trailing element run only once.
        if (!otherPrimeInfosChecked) {
            // With no bytes left after the coefficient there is nothing to probe, so decoding
            // finishes without setting the checked flag.
            if (pos >= reference.length) {
                return readEndOfContents(reference, pos);
            }
            // Only the tag byte is inspected. For example, 0x30 at pos means a SEQUENCE follows
            // and sets the flag. Any other value leaves the flag unset, so those bytes go straight
            // to readEndOfContents.
            int type = reference[pos] & 255;
            // an optional SEQUENCE of other prime infos follows
            if (type == 48) {
                otherPrimeInfos.defaultFlag = true;
            }
            otherPrimeInfosChecked = true;
        }
        if (otherPrimeInfos.defaultFlag) {
            pos = otherPrimeInfos.decodeAt(reference, pos);
        }
        return readEndOfContents(reference, pos);
    }

    @Override
	public final void encodeValue(DerStream dst) {
        // The fields go into a separate stream first so that the outer SEQUENCE can be built
        // around the finished content.
        DerStream dst2 = new DerStream();
        this.version.encodeValue(dst2);
        this.modulus.encodeValue(dst2);
        this.publicExponent.encodeValue(dst2);
        this.privateExponent.encodeValue(dst2);
        this.prime1.encodeValue(dst2);
        this.prime2.encodeValue(dst2);
        this.exponent1.encodeValue(dst2);
        this.exponent2.encodeValue(dst2);
        this.coefficient.encodeValue(dst2);
        if (this.otherPrimeInfos.defaultFlag) {
            // Encoded with tag 48, the tag that decoding probes for.
            this.otherPrimeInfos.tag = 48;
            this.otherPrimeInfos.encodeValue(dst2);
        }
        dst2.tagNumber = this.tag;
        dst.appendData(dst2.toEncoded());
    }
}
