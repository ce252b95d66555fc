/*
 * Mutable record whose strings start as "" and whose encoded starts as the shared empty array, so
 * an unset field never reads as null. extensions is a raw Vector whose element type is not fixed
 * here.
 */
package crypto;

import java.util.Vector;

/**
 * What a KeyStoreAccess store tells about one of its certificates (or its loaded key), as
 * CertificateEntry reads it. handle is the name the store looks the entry up by.
 */
final class CertificateInfo {
	String handle = "";
	String subject = "";
	String issuer = "";
	String serialNumber = "";
	String version = "";
	String notBefore = "";
	String notAfter = "";
	String keyAlgorithm = "";
	int keyLength;
	String signatureAlgorithm = "";
	String subjectKeyId = "";
	String userName = "";
	String domainName = "";
	boolean anonymous;
	String md5 = "";
	String sha1 = "";
	String sha256 = "";
	Vector extensions = new Vector();
	byte[] encoded = ConfigurableBase.EMPTY_BYTES;

	void setEncoded(byte[] data) {
		// Stores the result of copyOrEmpty, not the argument itself.
		encoded = Base64Codec.copyOrEmpty(data);
	}
}
