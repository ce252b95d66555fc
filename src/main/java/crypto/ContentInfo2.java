/*
 * Decodes and encodes a ContentInfo-style SEQUENCE: an attribute header carrying an object
 * identifier, then an optional [0] content. The identifier chooses which decoder reads that
 * content, and the CipherInit context is passed to most of those decoders.
 */
package crypto;

final class ContentInfo2 extends AsnValue {

    EmptyAttributeSet header;
    TaggedType contentDecoder;
    private CipherInit context;

    public ContentInfo2() {
        header = new EmptyAttributeSet();
        contentDecoder = new TaggedType((byte) 0);

        tag = 0x30;
    }

    public ContentInfo2(CipherInit context) {
        this.header = new EmptyAttributeSet();
        this.contentDecoder = new TaggedType((byte) 0);

        this.context = context;
        tag = 0x30;
    }

    @Override
    protected final int decodeValue(byte[] src, int u) {
        // SEQUENCE
        u = header.decodeAt(src, u);
        // An incomplete header returns the position reached, leaving the rest for a later call.
        if (!header.complete) return u;

        // A 0x00 0x00 octet-pair marks the end of indefinite-length
        // content.  OPTIONAL [0] content
        int limit = header.headerLength + header.length;
        // For definite length, content is absent once the header alone fills this value. For
        // example, with length 11 and a header of 11 bytes, no [0] element is read.
        if (indefinite) {
            // Fewer than two bytes remain, so the end-of-contents marker cannot be checked yet and
            // decoding pauses.
            if (u + 1 >= src.length) return u;
            if ((src[u] & 0xff) == 0x00 && (src[u + 1] & 0xff) == 0x00)
                contentDecoder.defaultFlag = false;
        } else if (limit >= length) {
            contentDecoder.defaultFlag = false;
        }

        if (contentDecoder.defaultFlag) {
            // Each recognized identifier selects its own decoder for the [0] content. An unknown
            // identifier throws error 224 rather than skipping the content.
            if (header.oid.equals("1.2.840.113549.1.7.3")) {
                u = contentDecoder.decodeWith(src, u, (new CascadeCipher(context)));
            } else if (header.oid.equals("1.2.840.113549.1.7.2")) {
                u = contentDecoder.decodeWith(src, u, (new SignedDataSeq(context)));
            } else if (header.oid.equals("1.2.840.113549.1.7.1")) {
                u = contentDecoder.decodeWith(src, u, (new LengthPrefixedFilter(context)));
            } else if (header.oid.equals("1.2.840.113549.1.9.16.1.9")) {
                u = contentDecoder.decodeWith(src, u, (new CompositePayload(context)));
            } else if (header.oid.equals("1.2.840.113549.1.7.6")) {
                u = contentDecoder.decodeWith(src, u, (new ElementSequence()));
            } else {
                throw new CryptoException(224, "Unrecognized Content-Type object "
                    + "identifier " + header.oid);
            }
        }
        // End-of-contents is read only when the content is absent or has been decoded fully; a
        // partial content decode returns without it.
        if (!contentDecoder.defaultFlag || contentDecoder.complete) {
            u = readEndOfContents(src, u);
        }
        return u;
    }

    @Override
    public final void encodeValue(DerStream out) {
        DerStream dest = new DerStream();
        header.encodeValue(dest);
        // The [0] element is written only when it is flagged present, which mirrors the decoder.
        if (contentDecoder.defaultFlag) {
            contentDecoder.encodeValue(dest);
        }
        dest.tagNumber = tag;
        out.appendData(dest.toEncoded());
    }
}
