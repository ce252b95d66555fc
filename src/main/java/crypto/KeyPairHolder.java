/*
 * Base for classes that hold a java.security private/public key pair plus an integer tag, with
 * each subclass reporting its key size. getKeyFactory supplies the KeyFactory that subclasses use
 * to build their keys.
 */
package crypto;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairHolder	{

	protected static KeyFactory getKeyFactory(String algo, String provider) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		// A null or empty provider falls back to the first installed provider that supports the
		// algorithm. A provider name that is not registered raises NoSuchProviderException.
		if (provider != null && provider.length() > 0)
		{
			return KeyFactory.getInstance(algo, provider);
		}
		else
		{
			return KeyFactory.getInstance(algo);
		}
	}
	public abstract int getKeySize();

	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;

	protected int tag = 0;

	public final PrivateKey getPrivateKey()	{
		return privateKey;
	}

	public final PublicKey getPublicKey()	{
		return publicKey;
	}

	public final int getTag()	{
		return tag;
	}
}
