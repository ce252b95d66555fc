/*
 * Maps algorithm names, ignoring case, to new instances of hash, keyed-hash, random-source and
 * symmetric-cipher classes. Each create method lowercases the name and walks a chain of equality
 * tests, so aliases such as "sha-256" and "sha256" produce the same class. Any name that matches
 * nothing raises ConnectionException quoting the caller's spelling. The constructor fills one name
 * list per category, but each create method decides support only by its own comparisons.
 */
package crypto;

import java.util.List;
import java.util.Vector;

final class DefaultCryptoProvider extends CryptoProviderFactory {

	/**
	 * Per-category name lists filled once in the constructor, in the order the names are added.
	 */
	private List signatureAlgorithms = new Vector();
	private List hashAlgorithms = new Vector();
	private List macAlgorithms = new Vector();
	private List randomAlgorithms = new Vector();
	private List cipherAlgorithms = new Vector();

	public DefaultCryptoProvider() {
		signatureAlgorithms.add("rsa");
		signatureAlgorithms.add("dsa");

		hashAlgorithms.add("sha1");
		hashAlgorithms.add("sha256");
		hashAlgorithms.add("sha-256");
		hashAlgorithms.add("sha384");
		hashAlgorithms.add("sha-384");
		hashAlgorithms.add("sha512");
		hashAlgorithms.add("sha-512");
		hashAlgorithms.add("sha224");
		hashAlgorithms.add("sha-224");
		hashAlgorithms.add("md2");
		hashAlgorithms.add("md4");
		hashAlgorithms.add("md5");
		hashAlgorithms.add("md5sha1");

		macAlgorithms.add("hmacsha1");
		macAlgorithms.add("hmacsha256");
		macAlgorithms.add("hmacmd5");
		macAlgorithms.add("hmacsha224");
		macAlgorithms.add("hmacsha384");
		macAlgorithms.add("hmacsha512");
		macAlgorithms.add("hmacripemd160");

		randomAlgorithms.add("rng");

		cipherAlgorithms.add("aes");
		cipherAlgorithms.add("3des");
		cipherAlgorithms.add("tripledes");
		cipherAlgorithms.add("des");
		cipherAlgorithms.add("cast5");
		cipherAlgorithms.add("cast128");
		cipherAlgorithms.add("blowfish");
		cipherAlgorithms.add("arcfour");
	}

	@Override
	public final HashBase createHashProvider(String algorithm) throws ConnectionException {
		// Lowercasing makes the match case-insensitive: "SHA-256" becomes "sha-256" and selects
		// Sha256Digest2. A null algorithm fails here with NullPointerException before any test
		// runs.
		String name = algorithm.toLowerCase();
		HashBase ret;
		if (name.equals("sha1") || name.equals("sha-1")) {
			ret = new Sha1Digest();
		} else if (name.equals("md2")) {
			ret = new Md2Digest();
		} else if (name.equals("md4")) {
			ret = new Md4Digest();
		} else if (name.equals("md5")) {
			ret = new Md5Digest();
		} else if (name.equals("md5sha1")) {
			ret = new Md5Sha1Digest();
		} else if (name.equals("sha224") || name.equals("sha-224")) {
			ret = new Sha224Digest2();
		} else if (name.equals("sha256") || name.equals("sha-256")) {
			ret = new Sha256Digest2();
		} else if (name.equals("sha384") || name.equals("sha-384")) {
			ret = new Sha384Digest2();
		} else if (name.equals("sha512") || name.equals("sha-512")) {
			ret = new Sha512Digest();
		} else if (name.equals("ripemd160") || name.equals("ripemd-160") || name.equals("md160")) {
			ret = new RIPEMD160();
		} else if (name.equals("sha3_224") || name.equals("sha3-224")) {
			ret = new ParamSet224();
		} else if (name.equals("sha3_256") || name.equals("sha3-256")) {
			ret = new Sha3256Digest();
		} else if (name.equals("sha3_384") || name.equals("sha3-384")) {
			ret = new ParamSet384();
		} else if (name.equals("sha3_512") || name.equals("sha3-512")) {
			ret = new KeccakSponge();
		} else
			throw new ConnectionException("Could not create hash algorithm: \"" + algorithm + "\" not supported.");
		return ret;
	}

	@Override
	public final EncodedValue createSignerProvider(String algorithm) throws ConnectionException {
		String name = algorithm.toLowerCase();
		EncodedValue ret;
		if (name.equals("hmacsha1")) {
			ret = new HmacSha1();
		} else if (name.equals("hmacmd5")) {
			ret = new Md5Digest2();
		} else if (name.equals("hmacsha256")) {
			ret = new Sha256Digest();
		} else if (name.equals("hmacsha224")) {
			ret = new Sha224Digest();
		} else if (name.equals("hmacsha384")) {
			ret = new Sha384Digest();
		} else if (name.equals("hmacsha512")) {
			ret = new Sha512Hmac();
		} else if (name.equals("hmacripemd160")) {
			ret = new Ripemd160Digest();
		} else
			throw new ConnectionException("Could not create keyed hash algorithm: \"" + algorithm + "\" not supported.");
		return ret;
	}

	@Override
	public final ByteSink createKeyProvider(String algorithm) throws ConnectionException {
		String name = algorithm.toLowerCase();
		ByteSink ret;
		if (name.equals("rng")) {
			ret = new SecureRandomSource();
		} else
			throw new ConnectionException("Could not create random number generator: \"" + algorithm + "\" not supported.");
		return ret;
	}

	@Override
	public final String providerName() {
		return "Acme Default Crypto Provider";
	}

	@Override
	public final CipherSpec2 createCertProvider(String algorithm) throws ConnectionException {
		String name = algorithm.toLowerCase();
		SymmetricCipherBase ret;
		if (name.equals("aes")) {
			ret = new AesCipher();
		} else if (name.equals("3des") || name.equals("tripledes")) {
			ret = new Kernel64Cipher();
		} else if (name.equals("des")) {
			ret = new ByteWordPacker();
		} else if (name.equals("rc2")) {
			ret = new ByteKeyExpander();
		} else if (name.equals("cast5") || name.equals("cast128")) {
			ret = new KeyScheduler();
		} else if (name.equals("blowfish")) {
			ret = new BlowfishCore();
		} else if (name.equals("twofish")) {
			ret = new TwofishCipher();
		} else if (name.equals("idea")) {
			ret = new IdeaCipher2();
		} else if (name.equals("rc4") || name.equals("arcfour")) {
			ret = new Rc4Cipher();
		} else if (name.equals("tea")) {
			ret = new XteaCipher();
		} else if (name.equals("xtea") || name.equals("blocktea")) {
			ret = new XteaCipher3();
		} else if (name.equals("xxtea") || name.equals("correctedblocktea")) {
			ret = new XteaCipher2();
		} else
			throw new ConnectionException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
		return ret;
	}
}
