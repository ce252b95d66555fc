/*
 * Tag 48 (0x30) is the DER SEQUENCE tag. context is only stored here, for the decoders that
 * receive it.
 */
package crypto;

/**
 * id-ct-compressedData content (RFC 3274): the SEQUENCE is kept whole, undecoded, in value.
 */
final class CompositePayload extends AsnValue {

	CipherInit context;

	public CompositePayload(CipherInit context) {
		this.context = context;
		this.tag = 48;
	}
}
