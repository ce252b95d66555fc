/*
 * Converts JCA RSA and DSA keys into the program's RsaKeyFields and DsaKeyParams byte holders,
 * undoes password protection on key data, reads whole files, and builds or checks self-signed
 * X.509 certificates. createCertificate takes one of those holders, places its public values in a
 * new CertificateSequence and signs the to-be-signed bytes with it. verifySignature rebuilds a
 * holder from a CertificateEntry through the same encode methods and checks that signature.
 * extractPemBody, decryptAes256 and decryptPem each take and return plain byte arrays, so the
 * output of one can feed the next. The regex matchers and the oidNames table are static state
 * built at class load and shared by every caller.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

final class CertKeyUtil {

	/**
	 * Matches one PEM block. Group 2 captures the four or five dashes, and the back-references \2
	 * and \3 force the END line to repeat the same dashes and the same label as BEGIN, so
	 * "-----BEGIN CERTIFICATE-----" only closes with "-----END CERTIFICATE-----". Group 8 holds
	 * optional "Name: value" header lines, and group 9 holds the base64 body lines that
	 * extractPemBody takes.
	 */
	public static PatternMatcher pemPattern = new PatternMatcher(
			"((-{4,5})[ \\t]?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?"
			+ "\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:"
			+ "\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r|\\n]*)"
			+ "((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?END \\3[ \\t]?\\2)"
			+ "(?:[\\r\\n|\\r|\\n]*)", 6);
	/**
	 * Picks one header out of a PEM header block. Group 1 is the name up to the colon, with no
	 * spaces or line breaks in it. Group 2 is the value, which may run over several lines when
	 * each continued line ends in a backslash.
	 */
	public static PatternMatcher headerPattern = new PatternMatcher(
			"([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\"
			+ "(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)", 6);
	/**
	 * Parses a one-line OpenSSH public key: group 1 is the type suffix (rsa, dsa or dss), group 2
	 * the base64 key blob, and group 3 the optional comment after a space.
	 */
	public static PatternMatcher sshPublicKeyPattern = new PatternMatcher(
			"ssh-(rsa|dsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?",
			6);
	/**
	 * Matches a whole PuTTY key file with its fields in fixed order: group 1 format version, 2 key
	 * type, 3 encryption (aes256-cbc or none), 4 comment, 5 and 6 the public line count and its
	 * base64 lines, 7 and 8 the private line count and its base64 lines, and 9 the alphanumeric
	 * Private-MAC value. Groups 6 and 8 accept whitespace, so the line breaks stay inside the
	 * captured base64.
	 */
	public static PatternMatcher puttyKeyPattern = new PatternMatcher(
			"PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
			+ "Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*"
			+ "(.*)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Public-Lines:[ \\t]*(\\d+)[ \\t]*"
			+ "(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
			+ "Private-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+"
			+ "={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*"
			+ "(?:[\\r\\n|\\r|\\n]*)", 6);
	/**
	 * Maps dotted OID strings to short distinguished-name labels. oidName reads it forward and
	 * oidForName scans it in reverse, so each label should belong to only one OID for the reverse
	 * lookup to give a predictable answer.
	 */
	protected static Hashtable oidNames = new Hashtable();
	/**
	 * Parallel to keyUsageNames: the mask at index i is bit 0x80 shifted right by i. For example,
	 * a key-usage byte of 0xA0 selects indexes 0 and 2, "Digital Signatures" and "Key Encryption".
	 */
	public static final int[] keyUsageMasks = {
		0x80, 0x40, 0x20, 0x10,
		0x08, 0x04, 0x02, 0x01 };
	public static final String[] keyUsageNames = {
		"Digital Signatures",
		"Key Authentication",
		"Key Encryption",
		"Data Encryption",
		"Key Agreement",
		"Certificate Signing",
		"Key Signing",
		"Encryption Only" };

	static {
		// These labels are also what parseDistinguishedName resolves attribute names against, so a
		// label added here can then be used in a DN string passed to createCertificate.
		NetUtils.putEntry(oidNames,"1.2.840.113549.1.9.1", "E");
		NetUtils.putEntry(oidNames,"2.5.4.3", "CN");
		NetUtils.putEntry(oidNames,"2.5.4.6", "C");
		NetUtils.putEntry(oidNames,"2.5.4.7", "L");
		NetUtils.putEntry(oidNames,"2.5.4.8", "S");
		NetUtils.putEntry(oidNames,"2.5.4.9", "STREET");
		NetUtils.putEntry(oidNames,"2.5.4.10", "O");
		NetUtils.putEntry(oidNames,"2.5.4.11", "OU");
		NetUtils.putEntry(oidNames,"2.5.4.12", "T");
		NetUtils.putEntry(oidNames,"2.5.4.17", "PostalCode");
	}

	public static int sequence;

	private static byte[] padIfNegative(byte[] value) {
		if ( value [ 0 ] >= 0x80 ) {
			byte[] temp = new byte[ value.length + 1 ];
			System.arraycopy(value,0,temp,1,value.length);
			value = temp;
		}
		return value;
	}

	/**
	 * Returns null when both keys are null, and otherwise a DsaKeyParams whose y comes from the
	 * public key and whose x comes from the private key, each as BigInteger.toByteArray output.
	 * When a private key is given, p, q and g come from its parameters, because that assignment
	 * runs after the public one; with only a public key they come from the public key's
	 * parameters. The result is always a DsaKeyParams or null, which the cast in verifySignature
	 * relies on.
	 */
	public static Object encodeDsaKey(DSAPrivateKey privateKey,DSAPublicKey publicKey) {
		Object rc = null;
		DSAParams parameters = null;

		if ( privateKey != null || publicKey != null ) {
			DsaKeyParams dsaKeyParams = new DsaKeyParams();

			if ( publicKey != null ) {
				dsaKeyParams.y = bigIntegerBytes(publicKey.getY());
				parameters = publicKey.getParams();
				rc = parameters;
			}
			if ( privateKey != null ) {
				dsaKeyParams.x = bigIntegerBytes(privateKey.getX());
				parameters = privateKey.getParams();
				rc = parameters;
			}
			// DSAKey.getParams may return null for a key without domain parameters; p, q and g
			// then stay unset.
			if ( parameters != null ) {
				dsaKeyParams.p = bigIntegerBytes(parameters.getP());
				dsaKeyParams.g = bigIntegerBytes(parameters.getG());
				dsaKeyParams.q = bigIntegerBytes(parameters.getQ());
			}
			rc = dsaKeyParams;
		}
		return rc;
	}

	/**
	 * Returns null when both keys are null. When a private key is present, its modulus overwrites
	 * the public one. A CRT private key also fills the public exponent and the five CRT fields, so
	 * that key alone gives a complete RsaKeyFields. A plain private key with no public key leaves
	 * publicExponent unset.
	 */
	public static Object encodeRsaKey(RSAPrivateKey privateKey,RSAPublicKey publicKey) {
		Object rc = null;
		RsaKeyFields rsaKeyParams = null;

		if ( privateKey != null || publicKey != null ) {
			rsaKeyParams = new RsaKeyFields();
			if ( publicKey != null ) {
				rsaKeyParams.modulus = bigIntegerBytes(publicKey.getModulus());
				rsaKeyParams.publicExponent = bigIntegerBytes(publicKey.getPublicExponent());
			}
			if ( privateKey != null ) {
				rsaKeyParams.modulus = bigIntegerBytes(privateKey.getModulus());
				rsaKeyParams.privateExponent = bigIntegerBytes(privateKey.getPrivateExponent());

				if ( privateKey instanceof RSAPrivateCrtKey ) {
					RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey)privateKey;

					rsaKeyParams.publicExponent = bigIntegerBytes(rsaKey.getPublicExponent());
					rsaKeyParams.prime1 = bigIntegerBytes(rsaKey.getPrimeP());
					rsaKeyParams.prime2 = bigIntegerBytes(rsaKey.getPrimeQ());
					rsaKeyParams.exponent1 = bigIntegerBytes(rsaKey.getPrimeExponentP());
					rsaKeyParams.exponent2 = bigIntegerBytes(rsaKey.getPrimeExponentQ());
					rsaKeyParams.crtCoefficient = bigIntegerBytes(rsaKey.getCrtCoefficient());
				}
			}
			rc = rsaKeyParams;
		}
		return rc;
	}

	/**
	 * Gives the big-endian two's-complement form, which carries a leading zero byte whenever the
	 * top bit would otherwise be set: 128 becomes {0x00, 0x80}, while 127 becomes {0x7F}. Null
	 * passes through as null.
	 */
	private static byte[] bigIntegerBytes(BigInteger value) {
		return value == null ? null : value.toByteArray();
	}

	public static String oidName(String oid) {
		return (String)oidNames.get(oid);
	}

	/**
	 * Leaves the array as it is when Base64Codec.containsHighBit reports true. Otherwise the array
	 * is replaced by the result of Base64Codec.encodeWithMode with mode argument 1. extractPemBody
	 * calls this on the captured PEM body text.
	 */
	public static byte[] ensureLeadingZero(byte[] value) {
		if ( !Base64Codec.containsHighBit(value) ) {
			value = Base64Codec.encodeWithMode(1,value);
		}
		return value;
	}

	/**
	 * Hashes value with the HashBase named by algorithm and returns the digest in Base64Codec's
	 * default string form. Null or empty input returns an empty string without hashing. If
	 * getInstance or digest throws, the exception is dropped and the encoding of
	 * ConfigurableBase.EMPTY_BYTES is returned, so an unknown algorithm name raises no error.
	 */
	public static String digestEncoded(String algorithm,byte[] value) {
		String rc = "";

		if ( value != null && value.length != 0 ) {
			byte[] digest = ConfigurableBase.EMPTY_BYTES;

			try {
				HashBase digester = HashBase.getInstance(algorithm);
				digest = digester.digest(value);
			}
			catch ( Exception ex ) {}
			rc = Base64Codec.bytesToDefaultString(Base64Codec.encodeBytes(digest,digest.length));
		}
		return rc;
	}

	/**
	 * Reads the bytes as Latin-1, so each byte maps to one char and the regex sees the file text
	 * unchanged. If pemPattern finds a block, the result is its base64 body (group 9) passed
	 * through ensureLeadingZero. If no block is found, the input array is returned as given, so
	 * non-PEM data passes through untouched.
	 */
	protected static byte[] extractPemBody(byte[] raw) {
		/* Check for a PEM block */
		String rawStr = Base64Codec.bytesToLatin1String(raw);
		MatchCursor cursor = pemPattern.match(rawStr);
		if ( cursor.found ) {
			// Group 9 keeps the line breaks between base64 lines; the BEGIN and END lines and any
			// headers in group 8 are left out.
			rawStr = cursor.group(9);
			raw = ensureLeadingZero( Base64Codec.stringToLatin1Bytes(rawStr) );
		}
		return raw;
	}

	/**
	 * Returns body unchanged when algo is null or "none" in any letter case. Any name other than
	 * aes256-cbc, compared case-insensitively, throws code 271. Two SHA-1 outputs of 20 and 12
	 * bytes fill the 32-byte key buffer exactly, and the body is then passed through the AES
	 * cipher's transform with new byte[16] as the IV.
	 */
	public static byte[] decryptAes256(byte[] body,String password,String algo) {
		CipherSpec2 cipher = null;

		if ( algo != null && !algo.equalsIgnoreCase("none") ) {
			String tmpAlgo = algo.toLowerCase();

			// Only AES256-CBC is supported
			if ( !tmpAlgo.equals("aes256-cbc") ) {
				throw new CryptoException(271,"Cannot open certificate store: unknown algorithm identifer \"" + tmpAlgo + "\".");
			}
			try {
				cipher = CipherFactory.getSymmetricAlgorithm("aes");
			}
			catch ( Exception ex ) {
				throw new CryptoException(271,CryptoException.messageOf(ex));
			}
			CipherFactory.setKeySize(cipher,1);
			try {
				byte[] pwdBytes = Base64Codec.stringToBytes(password);
				// Key is SHA-1(counter 0 + password) followed by the first 12 bytes of SHA-1(counter 1 + password)
				byte[] intermediate = new byte[32];
				Sha1Digest digest = new Sha1Digest();
				digest.process(new byte[] {0,0,0,0},0,4,intermediate,0);
				digest.transform(pwdBytes,pwdBytes.length);
				NetUtils.copyBytes(CipherFactory.getKeyBytes(digest),0,intermediate,0x00,20);
				// reset clears the first hash state, so the second pass starts fresh and differs
				// from the first only in its counter bytes.
				digest.reset();
				digest.process(new byte[] {0,0,0,1},0,4,intermediate,20);
				digest.transform(pwdBytes,pwdBytes.length);
				NetUtils.copyBytes(CipherFactory.getKeyBytes(digest),0,intermediate,20,12);

				body = cipher.newEncryptor(intermediate,new byte[16]).transform(body,body.length);
			}
			catch ( Exception ex ) {
				// Every failure during derivation or in the cipher surfaces as code 271, with the
				// cause's message in parentheses, like the other store-opening failures in this
				// class.
				throw new CryptoException(271,"Cannot open certificate store: could not decrypt data (" + CryptoException.messageOf(ex) + ").");
			}
		}
		return body;
	}

	/**
	 * Returns body unchanged for a null or "none" algorithm. DES-EDE3-CBC, 3des-cbc and
	 * DES-EDE3-CFB are compared case-sensitively and select 3des with a 24-byte key; AES-128-CBC
	 * matches in any case and selects aes with a 16-byte key; any other name throws 271.
	 * PbeKeyDeriver derives the key from the password and a salt taken from the IV. The cipher
	 * then runs with either the given IV or, in wepMode, an eight-byte zero IV.
	 */
	public static byte[] decryptPem(byte[] body,String password,String algorithm,byte[] iv,boolean wepMode) {
		String cipherAlgorithm = null;
		CipherSpec2 cipher = null;
		byte[] keyBytes = null;
		byte[] zeroIv = null;

		if ( algorithm != null && !algorithm.equalsIgnoreCase("none") ) {
			if ( algorithm.equals("DES-EDE3-CBC") || algorithm.equals("3des-cbc") || algorithm.equals("DES-EDE3-CFB") ) {
				cipherAlgorithm = "3des";
				keyBytes = new byte[24];
			} else if ( algorithm.equalsIgnoreCase("AES-128-CBC") ) {
				cipherAlgorithm = "aes";
				keyBytes = new byte[16];
			} else {
				throw new CryptoException(271,"Cannot open certificate store: unknown algorithm identifer \"" + algorithm + "\".");
			}
			if ( wepMode ) {
				zeroIv = new byte[8];
			}
			try {
				cipher = CipherFactory.getSymmetricAlgorithm(cipherAlgorithm);
			}
			catch ( Exception ex ) {
				throw new CryptoException(271,CryptoException.messageOf(ex));
			}
			// Only the CFB variant passes 4 to setKeySize; every CBC name passes 1.
			CipherFactory.setKeySize(cipher,algorithm.endsWith("CFB") ? 4 : 1);
			CipherFactory.setRounds(cipher,1);
			try {
				PbeKeyDeriver keyDeriver = new PbeKeyDeriver();
				keyDeriver.setKeyHex(password);
				// The salt is at most eight bytes long. A 16-byte AES IV contributes its first
				// eight bytes, while an IV of eight bytes or fewer, or a null IV, is passed as is.
				if ( iv != null && iv.length > 8 ) {
					keyDeriver.setSalt(Base64Codec.copyRange(iv,0,8));
				} else {
					keyDeriver.setSalt(iv);
				}
				// keyBytes, sized 24 or 16 by the algorithm branch above, is the buffer handed to
				// deriveBytes and then used as the cipher key, so that branch decides the key
				// length.
				keyDeriver.deriveBytes(keyBytes,wepMode);

				// Decrypt body
				body = cipher.newEncryptor(keyBytes,wepMode ? zeroIv : iv).transform(body,body.length);
			}
			catch ( Exception ex ) {
				throw new CryptoException(271,"Cannot open certificate store: could not decrypt data ("
					+ CryptoException.messageOf(ex) + ").");
			}
		}
		return body;
	}

	/**
	 * Reads a whole file into an array sized by File.length(), which is taken after the stream
	 * opens. A failure to open throws 303 and a read error throws 305. A read that stops before
	 * the array is full also throws 305, reporting an unexpected EOF. Bytes added to the file
	 * after its length was taken are never read. The stream is closed in finally in every case,
	 * and errors from close are ignored.
	 */
	public static byte[] readFileBytes(String fileName) {
		FileInputStream fis = null;
		int bytesRead;
		int offset = 0;
		byte[] db;

		try {
			fis = new FileInputStream(fileName);
		}
		catch ( IOException ex ) {
			throw new CryptoException(303,"Could not open file (" + fileName + ").");
		}
		File file = new File(fileName);
		db = new byte[(int)file.length()];
		try {
			// read may return fewer bytes than requested, so offset keeps advancing until the
			// array is full. For an empty file, the single read asks for 0 bytes and returns 0,
			// the loop breaks, and the empty array is returned.
			do {
				bytesRead = fis.read(db,offset,db.length-offset);
				if ( bytesRead <= 0 ) {
					break;
				}
				offset += bytesRead;
			} while ( offset < db.length );
		}
		catch ( IOException ex ) {
			throw new CryptoException(305,"Could not read file contents (" + fileName + ").");
		} finally {
			try {
				fis.close();
			}
			catch ( IOException ex ) {
			}
		}
		if ( offset < db.length ) {
			throw new CryptoException(305,"Could not read file contents: reached unexpected EOF (" + fileName + ").");
		}
		return db;
	}

	public static String describeOid(String oid) {
		if ( oid.equals("1.2.840.113549") ) {
			oid = "RSA";
		} else if ( oid.equals("1.2.840.113549.1") ) {
			oid = "PKCS";
		} else if ( oid.equals("1.2.840.113549.2") ) {
			oid = "RSA_HASH";
		} else if ( oid.equals("1.2.840.113549.3") ) {
			oid = "RSA_ENCRYPT";
		} else if ( oid.equals("1.2.840.113549.1.1") ) {
			oid = "PKCS_1";
		} else if ( oid.equals("1.2.840.113549.1.2") ) {
			oid = "PKCS_2";
		} else if ( oid.equals("1.2.840.113549.1.3") ) {
			oid = "PKCS_3";
		} else if ( oid.equals("1.2.840.113549.1.4") ) {
			oid = "PKCS_4";
		} else if ( oid.equals("1.2.840.113549.1.5") ) {
			oid = "PKCS_5";
		} else if ( oid.equals("1.2.840.113549.1.6") ) {
			oid = "PKCS_6";
		} else if ( oid.equals("1.2.840.113549.1.7") ) {
			oid = "PKCS_7";
		} else if ( oid.equals("1.2.840.113549.1.8") ) {
			oid = "PKCS_8";
		} else if ( oid.equals("1.2.840.113549.1.9") ) {
			oid = "PKCS_9";
		} else if ( oid.equals("1.2.840.113549.1.10") ) {
			oid = "PKCS_10";
		} else if ( oid.equals("1.2.840.113549.1.12") ) {
			oid = "PKCS_12";
		} else if ( oid.equals("1.2.840.113549.1.1.2") ) {
			oid = "RSA_MD2";
		} else if ( oid.equals("1.2.840.113549.1.1.3") ) {
			oid = "RSA_MD4";
		} else if ( oid.equals("1.2.840.113549.1.1.4") ) {
			oid = "RSA_MD5";
		} else if ( oid.equals("1.2.840.113549.1.1.1") ) {
			oid = "RSA_RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.2") ) {
			oid = "RSA_MD2RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.3") ) {
			oid = "RSA_MD4RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.4") ) {
			oid = "RSA_MD5RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.5") ) {
			oid = "RSA_SHA1RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.6") )	{
			oid = "RSA_SETOAEP_RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.11") ) {
			oid = "RSA_SHA256RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.12") ) {
			oid = "RSA_SHA384RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.13") ) {
			oid = "RSA_SHA512RSA";
		} else if ( oid.equals("1.2.840.113549.1.1.14") ) {
			oid = "RSA_SHA224RSA";
		} else if ( oid.equals("1.2.840.113549.1.3.1") ) {
			oid = "RSA_DH";
		} else if ( oid.equals("1.2.840.113549.1.7.1") ) {
			oid = "RSA_data";
		} else if ( oid.equals("1.2.840.113549.1.7.2") ) {
			oid = "RSA_signedData";
		} else if ( oid.equals("1.2.840.113549.1.7.3") ) {
			oid = "RSA_envelopedData";
		} else if ( oid.equals("1.2.840.113549.1.7.4") ) {
			oid = "RSA_signEnvData";
		} else if ( oid.equals("1.2.840.113549.1.7.5") ) {
			oid = "RSA_digestedData";
		} else if ( oid.equals("1.2.840.113549.1.7.5") ) {
			oid = "RSA_hashedData";
		} else if ( oid.equals("1.2.840.113549.1.7.6") ) {
			oid = "RSA_encryptedData";
		} else if ( oid.equals("1.2.840.113549.1.9.1") ) {
			oid = "RSA_emailAddr";
		} else if ( oid.equals("1.2.840.113549.1.9.2") ) {
			oid = "RSA_unstructName";
		} else if ( oid.equals("1.2.840.113549.1.9.3") ) {
			oid = "RSA_contentType";
		} else if ( oid.equals("1.2.840.113549.1.9.4") ) {
			oid = "RSA_messageDigest";
		} else if ( oid.equals("1.2.840.113549.1.9.5") ) {
			oid = "RSA_signingTime";
		} else if ( oid.equals("1.2.840.113549.1.9.6") ) {
			oid = "RSA_counterSign";
		} else if ( oid.equals("1.2.840.113549.1.9.7") ) {
			oid = "RSA_challengePwd";
		} else if ( oid.equals("1.2.840.113549.1.9.8") ) {
			oid = "RSA_unstructAddr";
		} else if ( oid.equals("1.2.840.113549.1.9.9") ) {
			oid = "RSA_extCertAttrs";
		} else if ( oid.equals("1.2.840.113549.1.9.15") ) {
			oid = "RSA_SMIMECapabilities";
		} else if ( oid.equals("1.2.840.113549.1.9.15.1") ) {
			oid = "RSA_preferSignedData";
		} else if ( oid.equals("1.2.840.113549.3.2") ) {
			oid = "RSA_RC2CBC";
		} else if ( oid.equals("1.2.840.113549.3.4") ) {
			oid = "RSA_RC4";
		} else if ( oid.equals("1.2.840.113549.3.7") ) {
			oid = "RSA_DES_EDE3_CBC";
		} else if ( oid.equals("1.2.840.113549.3.9") ) {
			oid = "RSA_RC5_CBCPad";
		} else if ( oid.equals("1.2.840.10046") ) {
			oid = "ANSI_x942";
		} else if ( oid.equals("1.2.840.10046.2.1") ) {
			oid = "ANSI_x942_DH";
		} else if ( oid.equals("1.2.840.10040") ) {
			oid = "X957";
		} else if ( oid.equals("1.2.840.10040.4.1") ) {
			oid = "X957_DSA";
		} else if ( oid.equals("1.2.840.10040.4.3") ) {
			oid = "DATA_STRUCTURE";
		} else if ( oid.equals("2.5") ) {
			oid = "DS";
		} else if ( oid.equals("2.5.8") ) {
			oid = "DSALG";
		} else if ( oid.equals("2.5.8.1") ) {
			oid = "DSALG_CRPT";
		} else if ( oid.equals("2.5.8.2") ) {
			oid = "DSALG_HASH";
		} else if ( oid.equals("2.5.8.3") ) {
			oid = "DSALG_SIGN";
		} else if ( oid.equals("2.5.8.1.1") ) {
			oid = "DSALG_RSA";
		} else if ( oid.equals("1.3.14") ) {
			oid = "OIW";
		} else if ( oid.equals("1.3.14.3.2") ) {
			oid = "OIWSEC";
		} else if ( oid.equals("1.3.14.3.2.2") ) {
			oid = "OIWSEC_md4RSA";
		} else if ( oid.equals("1.3.14.3.2.3") ) {
			oid = "OIWSEC_md5RSA";
		} else if ( oid.equals("1.3.14.3.2.4") ) {
			oid = "OIWSEC_md4RSA2";
		} else if ( oid.equals("1.3.14.3.2.6") ) {
			oid = "OIWSEC_desECB";
		} else if ( oid.equals("1.3.14.3.2.7") ) {
			oid = "OIWSEC_desCBC";
		} else if ( oid.equals("1.3.14.3.2.8") ) {
			oid = "OIWSEC_desOFB";
		} else if ( oid.equals("1.3.14.3.2.9") ) {
			oid = "OIWSEC_desCFB";
		} else if ( oid.equals("1.3.14.3.2.10") ) {
			oid = "OIWSEC_desMAC";
		} else if ( oid.equals("1.3.14.3.2.11") ) {
			oid = "OIWSEC_rsaSign";
		} else if ( oid.equals("1.3.14.3.2.12") ) {
			oid = "OIWSEC_dsa";
		} else if ( oid.equals("1.3.14.3.2.13") ) {
			oid = "OIWSEC_shaDSA";
		} else if ( oid.equals("1.3.14.3.2.14") ) {
			oid = "OIWSEC_mdc2RSA";
		} else if ( oid.equals("1.3.14.3.2.15") ) {
			oid = "OIWSEC_shaRSA";
		} else if ( oid.equals("1.3.14.3.2.16") ) {
			oid = "OIWSEC_dhCommMod";
		} else if ( oid.equals("1.3.14.3.2.17") ) {
			oid = "OIWSEC_desEDE";
		} else if ( oid.equals("1.3.14.3.2.18") ) {
			oid = "OIWSEC_sha";
		} else if ( oid.equals("1.3.14.3.2.19") ) {
			oid = "OIWSEC_mdc2";
		} else if ( oid.equals("1.3.14.3.2.20") ) {
			oid = "OIWSEC_dsaComm";
		} else if ( oid.equals("1.3.14.3.2.21") ) {
			oid = "OIWSEC_dsaCommSHA";
		} else if ( oid.equals("1.3.14.3.2.22") ) {
			oid = "OIWSEC_rsaXchg";
		} else if ( oid.equals("1.3.14.3.2.23") ) {
			oid = "OIWSEC_keyHashSeal";
		} else if ( oid.equals("1.3.14.3.2.24") ) {
			oid = "OIWSEC_md2RSASign";
		} else if ( oid.equals("1.3.14.3.2.25") ) {
			oid = "OIWSEC_md5RSASign";
		} else if ( oid.equals("1.3.14.3.2.26") ) {
			oid = "OIWSEC_sha1";
		} else if ( oid.equals("1.3.14.3.2.27") ) {
			oid = "OIWSEC_dsaSHA1";
		} else if ( oid.equals("1.3.14.3.2.28") ) {
			oid = "OIWSEC_dsaCommSHA1";
		} else if ( oid.equals("1.3.14.3.2.29") ) {
			oid = "OIWSEC_sha1RSASign";
		} else if ( oid.equals("1.3.14.7.2") ) {
			oid = "OIWDIR";
		} else if ( oid.equals("1.3.14.7.2.1") ) {
			oid = "OIWDIR_CRPT";
		} else if ( oid.equals("1.3.14.7.2.2") ) {
			oid = "OIWDIR_HASH";
		} else if ( oid.equals("1.3.14.7.2.3") ) {
			oid = "OIWDIR_SIGN";
		} else if ( oid.equals("1.3.14.7.2.2.1") ) {
			oid = "OIWDIR_md2";
		} else if ( oid.equals("1.3.14.7.2.3.1") ) {
			oid = "OIWDIR_md2RSA";
		} else if ( oid.equals("2.16.840.1.101.2.1") ) {
			oid = "INFOSEC";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.1") ) {
			oid = "INFOSEC_sdnsSignature";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.2") ) {
			oid = "INFOSEC_mosaicSignature";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.3") ) {
			oid = "INFOSEC_sdnsConfidentiality";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.4") ) {
			oid = "INFOSEC_mosaicConfidentiality";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.5") ) {
			oid = "INFOSEC_sdnsIntegrity";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.6") ) {
			oid = "INFOSEC_mosaicIntegrity";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.7") ) {
			oid = "INFOSEC_sdnsTokenProtection";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.8") ) {
			oid = "INFOSEC_mosaicTokenProtection";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.9") ) {
			oid = "INFOSEC_sdnsKeyManagement";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.10") ) {
			oid = "INFOSEC_mosaicKeyManagement";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.11") ) {
			oid = "INFOSEC_sdnsKMandSig";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.12") ) {
			oid = "INFOSEC_mosaicKMandSig";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.13") ) {
			oid = "INFOSEC_SuiteASignature";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.14") ) {
			oid = "INFOSEC_SuiteAConfidentiality";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.15") ) {
			oid = "INFOSEC_SuiteAIntegrity";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.16") ) {
			oid = "INFOSEC_SuiteATokenProtection";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.17") ) {
			oid = "INFOSEC_SuiteAKeyManagement";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.18") ) {
			oid = "INFOSEC_SuiteAKMandSig";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.19") ) {
			oid = "INFOSEC_mosaicUpdatedSig";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.20") ) {
			oid = "INFOSEC_mosaicKMandUpdSig";
		} else if ( oid.equals("2.16.840.1.101.2.1.1.21") ) {
			oid = "INFOSEC_mosaicUpdatedInteg";
		}
		return oid;
	}

	/**
	 * Turns a comma-separated DN such as "CN=Test, O=Example" into an RdnSequence, with one
	 * single-attribute RDN per pair in input order. Name characters are gathered until '=', with
	 * spaces dropped, and oidForName maps them to an OID. Value characters are kept, spaces
	 * included, until an unquoted comma or the end of the string. Double quotes toggle quoting and
	 * are not stored, so O="A, B" yields the value A, B. A trailing name with no '=' produces
	 * nothing, and an empty string gives an empty sequence.
	 */
	private static RdnSequence parseDistinguishedName(String rdn) {
		RdnSequence sequence = new RdnSequence();
		int i;
		char ch;
		StringBuffer attribute = new StringBuffer();
		StringBuffer value = new StringBuffer();
		boolean inName = true;
		boolean foundVal = false;
		boolean quoteMode = false;

		for ( i = 0; i < rdn.length(); i++ ) {
			ch = rdn.charAt(i);
			if ( inName ) {
				if ( ch == '=' ) {
					inName = false;
				} else if ( ch != ' ' ) {
					attribute.append(ch);
				}
			} else {
				if ( ch == '"' ) {
					if ( quoteMode ) {
						quoteMode = false;
					} else {
						quoteMode = true;
					}
				} else {
					if ( !quoteMode && ch == ',' ) {
						foundVal = true;
						inName = true;
					} else {
						value.append(ch);
					}
				}
				// The last character closes the current value even without a comma. That character
				// has already been appended above unless it was a quote, so "CN=x" stores x.
				if ( i == rdn.length() - 1 ) {
					foundVal = true;
				}
				if ( foundVal ) {
					RdnSequenceCoder element;
					ContextSequence temp = new ContextSequence();
					String oid = oidForName(attribute.toString());

					temp.context.oid = oid;
					// IA5String (22) for these attributes, PrintableString (19) otherwise
					temp.contents.tag = oid.equals("1.2.840.113549.1.9.1") || // EmailAddress
						oid.equals("0.9.2342.19200300.100.1.2.25") ||
						oid.equals("0.9.2342.19200300.100.1.3") ||
						oid.equals("1.2.840.113549.1.9.2") ?  // unstructuredName
						22 : 19;
					temp.contents.value = Base64Codec.stringToUtf8Bytes(value.toString());
					element = new RdnSequenceCoder();
					element.addStage(temp);
					sequence.addStage(element);
					// New buffers and a cleared flag let the next pair start empty; the comma has
					// already switched back to name mode.
					attribute = new StringBuffer();
					value = new StringBuffer();
					foundVal = false;
				}
			}
		}
		return sequence;
	}

	private static String oidForName(String name) {
		ValueSource iterator = NetUtils.keyIterator(oidNames);
		String oid = null;

		while ( iterator.isAvailable() ) {
			oid = (String)iterator.getValue();
			String stored = (String)oidNames.get(oid);

			if ( name.equals(stored) ) {
				return oid;
			}
		}
		return name;
	}

	/**
	 * Creates a new digest for a signature OID. Only the RSA-with-hash OIDs listed here and the
	 * OIW SHA-1 RSA OID are accepted; any other OID throws ConnectionException. The RSA paths of
	 * createCertificate and verifySignature therefore fail for signature OIDs outside this list.
	 */
	private static HashBase createSignatureAlgorithm(String oid) throws ConnectionException {
		HashBase algo;

		if ( oid.equals("1.2.840.113549.1.1.2") ) {
			algo = new Md2Digest();
		} else if ( oid.equals("1.2.840.113549.1.1.4") ) {
			algo = new Md5Digest();
		} else if ( oid.equals("1.2.840.113549.1.1.5") || oid.equals("1.3.14.3.2.29") ) {
			algo = new Sha1Digest();
		} else if ( oid.equals("1.2.840.113549.1.1.11") ) {
			algo = new Sha256Digest2();
		} else if ( oid.equals("1.2.840.113549.1.1.12") ) {
			algo = new Sha384Digest2();
		} else if ( oid.equals("1.2.840.113549.1.1.13") ) {
			algo = new Sha512Digest();
		} else if ( oid.equals("1.2.840.113549.1.1.14") ) {
			algo = new Sha224Digest2();
		} else {
			throw new ConnectionException("Unsupported hash.");
		}
		return algo;
	}

	/**
	 * Builds a self-signed certificate for certKeyParams, which must be a DsaKeyParams or, for any
	 * other value, an RsaKeyFields, because the RSA branch casts it. issuerDn is parsed twice,
	 * once as issuer and once as subject, and validity runs from now to 365 days later. The
	 * to-be-signed part from version.toBytes() is signed with the matching key, and the signature
	 * is stored in cert.extensions.value behind one leading zero byte.
	 */
	public static CertificateSequence createCertificate(Object certKeyParams,String issuerDn,String signatureAlgorithm) throws ConnectionException {
		String keyAlgorithm;
		CertificateSequence cert = new CertificateSequence();

		// Names are matched by substring on the uppercased text, and the first hit wins:
		// "sha256WithRSAEncryption" contains SHA256 and becomes the .11 OID. A string with none of
		// these substrings, such as the dotted OID "1.2.840.113549.1.1.13", is kept as given. If
		// it is not supported, createSignatureAlgorithm throws later.
		if ( signatureAlgorithm != null && signatureAlgorithm.length() > 0 ) {
			String upperAlgorithm = signatureAlgorithm.toUpperCase();
			if ( upperAlgorithm.indexOf("MD2") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.2";
			} else if ( upperAlgorithm.indexOf("MD5") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.4";
			} else if ( upperAlgorithm.indexOf("SHA1") >= 0 || upperAlgorithm.indexOf("SHA-1") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.5"; //SHA1RSA
			} else if ( upperAlgorithm.indexOf("SHA256") >= 0 || upperAlgorithm.indexOf("SHA-256") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.11";
			} else if ( upperAlgorithm.indexOf("SHA384") >= 0 || upperAlgorithm.indexOf("SHA-384") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.12";
			} else if ( upperAlgorithm.indexOf("SHA512") >= 0 || upperAlgorithm.indexOf("SHA-512") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.13";
			} else if ( upperAlgorithm.indexOf("SHA224") >= 0 || upperAlgorithm.indexOf("SHA-224") >= 0 ) {
				signatureAlgorithm = "1.2.840.113549.1.1.14";
			}
		} else {
			signatureAlgorithm = "1.2.840.113549.1.1.5"; //Default is SHA1
		}
		// Populate the certificate
		if ( certKeyParams instanceof DsaKeyParams ) {
			signatureAlgorithm = "1.2.840.10040.4.3";
			keyAlgorithm = "1.2.840.10040.4.1";
		} else {
			keyAlgorithm = "1.2.840.113549.1.1.1";
		}
		HashStage versionNumber = new HashStage();
		// A version field value of 2 is how X.509 version 3 is encoded.
		versionNumber.value2 = 2;
		cert.version.versionTag.next = versionNumber;

		//Set serial number 
		cert.version.serialNumber.value = new BigInteger(1,Base64Codec.oneBytes()).toByteArray();
		//Set issuer (self-signed)
		cert.version.issuer.delegate = parseDistinguishedName(issuerDn);
		//Set validity period
		cert.version.validity.firstElement.stringValue = formatUtcTime(new Date());
		//Default validity is 1 year
		Calendar calendar = Calendar.getInstance();
		// Adding 365 to DAY_OF_MONTH rolls across month and year ends. A start on 1 March
		// therefore ends on 1 March of the next year, unless 29 February falls in between, in
		// which case it ends one day earlier.
		calendar.add(Calendar.DAY_OF_MONTH,365);
		cert.version.validity.secondElement.stringValue = formatUtcTime(calendar.getTime());
		//Set name
		cert.version.subject.delegate = parseDistinguishedName(issuerDn);
		//Set key information
		byte[] temp = null;

		if ( keyAlgorithm.equals("1.2.840.113549.1.1.1") ) { //RSA
			RsaKeyFields key = (RsaKeyFields)certKeyParams;
			TwoFieldSequence sequence = new TwoFieldSequence();

			sequence.second.value = key.publicExponent;
			sequence.first.value = key.modulus;
			temp = sequence.toBytes();

			// One zero byte is placed ahead of the encoded key before it is stored as the
			// subjectPublicKeyInfo bit string; a DER BIT STRING uses that first byte to count
			// unused bits. The DSA key below and the final signature get the same prefix.
			byte[] newTemp = new byte[ temp.length + 1 ];
			System.arraycopy(temp,0,newTemp,1,temp.length);
			cert.version.subjectPublicKeyInfo.algorithmId.context.oid = "1.2.840.113549.1.1.1";
			cert.version.subjectPublicKeyInfo.keyBits.value = newTemp;
			cert.version.subjectPublicKeyInfo.keyParser = sequence;
			cert.version.signature.context.oid = signatureAlgorithm;
		} else if ( keyAlgorithm.equals("1.2.840.10040.4.1") ) { //DSA
			DsaKeyParams key = (DsaKeyParams)certKeyParams;
			// p, q and g go into the algorithm identifier's parameters, while the key bits carry
			// only y, encoded as one integer.
			AsnSequence algorithmParameters = new AsnSequence();

			algorithmParameters.v3.value = padIfNegative(key.g);
			algorithmParameters.v1.value = padIfNegative(key.p);
			algorithmParameters.v2.value = padIfNegative(key.q);

			IntegerElement element = new IntegerElement();

			element.value = padIfNegative(key.y);
			temp = element.toBytes();
			byte[] newTemp = new byte[ temp.length + 1 ];
			System.arraycopy(temp,0,newTemp,1,temp.length);
			cert.version.subjectPublicKeyInfo.algorithmId.context.oid = "1.2.840.10040.4.1";
			cert.version.subjectPublicKeyInfo.keyBits.value = newTemp;
			cert.version.subjectPublicKeyInfo.keyParser = element;
			cert.version.subjectPublicKeyInfo.algorithmId.contents = algorithmParameters;
			cert.version.signature.context.oid = signatureAlgorithm;
		}

		//Sign (self-sign) certificate
		if ( keyAlgorithm.equals("1.2.840.113549.1.1.1") ) {
			cert.signature.context.oid = signatureAlgorithm;

			RsaSignature signer = new RsaSignature();

			signer.setKeyParameters((RsaKeyFields)certKeyParams);
			temp = signer.generateSignature(cert.version.toBytes(),createSignatureAlgorithm(signatureAlgorithm));
		} else if ( keyAlgorithm.equals("1.2.840.10040.4.1") ) {
			cert.signature.context.oid = signatureAlgorithm;

			DsaSigner signer = new DsaSigner();

			signer.setParameters((DsaKeyParams)certKeyParams);
			// The DSA signer's output is split at offset 20 into two 20-byte values and re-encoded
			// as a two-field sequence. verifySignature joins them back in the same order before
			// verifying.
			byte[] temp2 = signer.sign(cert.version.toBytes());
			DigestAlgorithmsSeq signature = new DigestAlgorithmsSeq();

			signature.digestAlgorithms.value = Base64Codec.copyRange(temp2,0,20);
			signature.contentInfo.value = Base64Codec.copyRange(temp2,20,20);
			temp = signature.toBytes();
		}
		// The DSA branch of verifySignature decodes from offset 1 to step over this prefix byte.
		byte[] newTemp = new byte[ temp.length + 1 ];
		System.arraycopy(temp,0,newTemp,1,temp.length);
		cert.extensions.value = newTemp;
		return cert;
	}

	// Two-digit year form before 2050, four-digit year form from 2050 on
	private static String formatUtcTime(Date dt) {
		// Both stamps are formatted in GMT, so the local time zone never shifts the result. The
		// four-digit year, compared as a string, picks the form: a moment in 2049 gives
		// "491231235959Z", and one in 2050 gives "20500101000000Z".
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shortStamp = sdf.format(dt) + "Z";

		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String longStamp = sdf.format(dt) + "Z";
		String stamp;
		if ( longStamp.substring(0,4).compareTo("2050") >= 0 ) {
			stamp = longStamp;
		} else {
			stamp = shortStamp;
		}
		return stamp;
	}

	/**
	 * Returns a KeyStore that has been created but not loaded, so callers must still call load
	 * before using its entries. Types 2 and 3 select pkcs12, and every other type, including 4 and
	 * 5, selects jks. A non-empty provider name is passed to getInstance. An unknown type or
	 * provider surfaces as code 271.
	 */
	public static KeyStore openKeyStore(int type,String provider) {
		KeyStore iks = null;
		String keystoreType = "jks"; //Default to use jks 

		switch ( type ) {
			case 2 :
			case 3 :
				keystoreType = "pkcs12";
				break;
			case 4 :
			case 5 :
				keystoreType = "jks";
				break;
			default :
				break;
		}
		try {
			if ( provider != null && provider.length() > 0 ) {
				iks = KeyStore.getInstance(keystoreType,provider);
			} else {
				iks = KeyStore.getInstance(keystoreType);
			}
		}
		catch ( Exception ex ) {
			throw new CryptoException(271,"Cannot open certificate store: " + CryptoException.messageOf(ex));
		}
		return iks;
	}

	/**
	 * Checks the certificate's stored signature against the key held in keyStore. Key algorithm
	 * code 1 is handled as RSA and code 2 as DSA; any other code returns false. The entry's keys
	 * are converted back through encodeRsaKey or encodeDsaKey, and the bytes from
	 * cert.version.toBytes() are then checked against cert.extensions.value.
	 */
	public static boolean verifySignature(CertificateSequence cert,CertificateEntry keyStore)
		throws ConnectionException {
		boolean result;

		if ( keyStore.getKeyAlgorithmCode() == 1 ) {
			RSAPrivateKey privateKey = (RSAPrivateKey)keyStore.getPrivateKey();
			RSAPublicKey publicKey = (RSAPublicKey)keyStore.getPublicKey();

			//Only use the public key when a key password is set
			if ( keyStore.getKeyPassword().length() <= 0 ) {
				publicKey = null;
			}

			// The private key is passed only when the entry reports having one. With an empty key
			// password, the public key was dropped above, so only private-key fields feed the
			// parameters.
			RsaKeyFields params = (RsaKeyFields)encodeRsaKey(keyStore.hasPrivateKey() ? privateKey : null,publicKey); //Decode key

			RsaSignature decrypter = new RsaSignature();
			decrypter.setKeyParameters(params);
			// The hash is chosen from the signature OID stored in the certificate. A certificate
			// whose OID createSignatureAlgorithm does not know therefore throws
			// ConnectionException instead of returning false.
			result = decrypter.verifySignature(cert.version.toBytes(),createSignatureAlgorithm(cert.signature.context.oid),
				cert.extensions.value);
		} else if ( keyStore.getKeyAlgorithmCode() == 2 ) {
			DSAPrivateKey privateKey = (DSAPrivateKey)keyStore.getPrivateKey();
			DSAPublicKey publicKey = (DSAPublicKey)keyStore.getPublicKey();

			//Only use the public key when a key password is set
			if ( keyStore.getKeyPassword().length() <= 0 ) {
				publicKey = null;
			}

			DsaKeyParams params = (DsaKeyParams)encodeDsaKey(keyStore.hasPrivateKey() ? privateKey : null,publicKey); //Decode key

			DsaSigner dsaSigner = new DsaSigner();
			dsaSigner.setParameters(params);
			DigestAlgorithmsSeq signature = new DigestAlgorithmsSeq();
			byte[] temp;

			signature.decodeAt(cert.extensions.value,1); //Skip leading zero
			// The two decoded values are joined into one array, first then second, undoing the
			// split made in createCertificate.
			temp = new byte[signature.digestAlgorithms.value.length + signature.contentInfo.value.length];
			System.arraycopy(signature.digestAlgorithms.value,0,temp,0,signature.digestAlgorithms.value.length);
			System.arraycopy(signature.contentInfo.value,0,temp,signature.digestAlgorithms.value.length,signature.contentInfo.value.length);
			result = dsaSigner.verify(cert.version.toBytes(),temp);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Null or empty input throws code 280 before any parsing. Anything the X.509
	 * CertificateFactory rejects is also wrapped in code 280, and the stream is closed in every
	 * case.
	 */
	public static X509Certificate parseCertificate(byte[] certificate) {
		ByteArrayInputStream kdas = null;

		if ( certificate == null || certificate.length == 0 ) {
			throw new CryptoException(280,"The certificate could not be decoded: certificate data is empty.");
		}
		kdas = new ByteArrayInputStream(certificate);
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

			return (X509Certificate)certFactory.generateCertificate(kdas);
		}
		catch ( Exception ex ) {
			throw new CryptoException(280,"The certificate could not be decoded: " + CryptoException.messageOf(ex));
		} finally {
			try {
				kdas.close();
			}
			catch ( IOException ex ) {
			}
		}
	}
}
