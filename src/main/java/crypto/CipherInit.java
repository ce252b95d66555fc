package crypto;

/**
 * Context handed down through the PKCS #7 content decoders (ContentInfo2 and the content types it
 * selects); decoders given none keep decoded content themselves.
 */
interface CipherInit {
}
