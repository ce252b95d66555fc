package crypto;

/**
 * Decodes an OCTET STRING (tag 4) in chunked or definite form. Returning the start offset
 * unchanged means more input is needed.
 */
final class LengthPrefixedFilter
extends OctetStringValue {
    CipherInit delegate = null;
    int consumed = 0;

    public LengthPrefixedFilter() {
        this.tag = 4;
    }

    public LengthPrefixedFilter(CipherInit cipherInit) {
        this.tag = 4;
        this.delegate = cipherInit;
        this.consumed = 0;
    }

    @Override
    protected final int decodeValue(byte[] byArray, int n) {
        boolean bl = this.indefinite;
        int n2 = n;
        if (bl) {
            while (!this.complete) {
                this.lengthRead = false;
                n = this.readHeader(byArray, n2);
                // Set back to true after each chunk header so the value stays in chunked mode
                // until end-of-contents.
                this.indefinite = true;
                if (this.complete) break;
                if (!this.lengthRead) {
                    this.lengthRead = true;
                    return n2;
                }
                if (this.complete) break;
                // A chunk is taken only when bytes remain after it. Otherwise decoding waits for
                // more input.
                if (this.lengthTag > 0 && this.length + n < byArray.length) {
                    // without a delegate the chunks are collected in value
                    if (this.delegate == null) {
                        byte[] byArray2 = Base64Codec.copyOrEmpty(this.value);
                        this.value = new byte[byArray2.length + this.length];
                        System.arraycopy(byArray2, 0, this.value, 0, byArray2.length);
                        System.arraycopy(byArray, n, this.value, byArray2.length, this.length);
                    }
                    n2 = n + this.length;
                    continue;
                }
                return n2;
            }
        } else if (this.lengthRead && this.length + n2 <= byArray.length) {
            if (this.delegate == null) {
                this.value = Base64Codec.copyRange(byArray, n2, this.length);
            }
            n2 = this.length + n2;
        } else {
            // Without a delegate, definite content is read only once all of it is present.
            if (!this.lengthRead || this.delegate == null) {
                return n2;
            }
            // With a delegate, content is counted off as it arrives. Example: length 100, 60
            // consumed and 30 available gives 90.
            n = Math.min(this.length - this.consumed, byArray.length - n2);
            n2 += n;
            this.consumed = n + this.consumed;
            if (this.consumed < this.length) {
                return n2;
            }
        }
        n2 = this.readEndOfContents(byArray, n2);
        return n2;
    }

    @Override
    public final void encodeValue(DerStream derStream) {
        // An empty value is written as a constructed, indefinite-length encoding with no chunks.
        if (this.value.length == 0) {
            DerStream derStream2 = new DerStream();
            derStream2.useDefiniteLength = false;
            derStream2.tagNumber = 32 | this.tag;
            derStream.appendData(derStream2.toEncoded());
        } else {
            super.encodeValue(derStream);
        }
    }
}
