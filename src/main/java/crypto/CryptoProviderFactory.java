/*
 * getDefault builds the built-in provider lazily on first request. setDefault and resetDefault
 * only change the stored reference, and null means a fresh default is built on the next
 * getDefault. All three methods are synchronized on the class, so a swap never races with
 * creation.
 */
package crypto;

/**
 * Source of hash, keyed-hash, random and symmetric-cipher objects. The default is the built-in
 * DefaultCryptoProvider; the "CryptoProvider" setting names another class to call by reflection.
 */
abstract class CryptoProviderFactory {

	private static CryptoProviderFactory defaultProvider = null;

	public abstract HashBase createHashProvider(String algorithm) throws ConnectionException;

	public abstract EncodedValue createSignerProvider(String algorithm) throws ConnectionException;

	public abstract ByteSink createKeyProvider(String algorithm) throws ConnectionException;

	public abstract CipherSpec2 createCertProvider(String algorithm) throws ConnectionException;

	public abstract String providerName();

	public static synchronized CryptoProviderFactory getDefault() {
		if (defaultProvider == null) {
			defaultProvider = new DefaultCryptoProvider();
		}
		return defaultProvider;
	}

	/**
	 * Takes a provider object, or the name of a class whose public methods getHashAlgorithm,
	 * getKeyedHashAlgorithm, getRandomNumberGenerator and getSymmetricAlgorithm are called. An empty
	 * name restores the built-in provider.
	 */
	public static synchronized void setDefault(Object provider) {
		if (provider instanceof CryptoProviderFactory) {
			defaultProvider = (CryptoProviderFactory) provider;
		} else if (provider == null || provider.toString().length() == 0) {
			defaultProvider = null;
		} else {
			try {
				// Any other object's toString becomes the class name, so a plain String such as a
				// fully qualified class name works.
				defaultProvider = new ReflectiveProvider(provider.toString());
			} catch (Exception e) {
				// The assignment never happens on failure, so the previous provider stays in
				// place, and the cause is kept in the CryptoException.
				throw new CryptoException(e, "Could not load crypto provider \"" + provider + "\": " + e);
			}
		}
	}

	public static synchronized void resetDefault() {
		defaultProvider = null;
	}
}
