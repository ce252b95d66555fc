package crypto;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager for certificate-based client authentication for SSL/TLS
 * handshakes.
 * 
 */
final class ClientKeyManager implements X509KeyManager {
	final SslTransport owner;

	/**
	 * Set up a client key manager for certificate-based client authentication.
	 * 
	 * @param transport the transport to provide certificate details for.
	 */
	ClientKeyManager(SslTransport transport) {
		owner = transport;
	}

	/**
	 * Return an alias to use for certificate-based client authentication.
	 * 
	 * @param keyType caller-specified list of key types.
	 * @param issuers list of certificate issuers that are acceptable.
	 * @param socket the current socket.
	 * 
	 * @return a client certificate alias to use, or <code>null</code> if no
	 *     matching key is configured.
	 */
	@Override
	public final String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// Read under the owner's lock so the certificate can't change between the checks.
		synchronized (owner.lock) {
			if (owner.certificate != null) {
				String keyType0 = owner.certificate.getKeyAlgorithm();
				for (int i = 0; i < keyType.length; ++i) {
					// Suffix match on the key algorithm, e.g. a requested type "EC" matches "EC";
					// the first matching requested type wins.
					if (keyType0.endsWith(keyType[i])) {
						return owner.certificate.getKeyAlias();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Return an alias to use for the server side of the handshake.
	 * 
	 * @param keyType key type to query
	 * @param issuers list of certificate issuers that are acceptable.
	 * @param socket the current socket.
	 * 
	 * @return a certificate alias to use, or <code>null</code>.
	 */
	@Override
	public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		synchronized (owner.lock) {
			// Matches against the signature algorithm name, e.g. "SHA256withRSA" ends with "RSA".
			return owner.certificate != null && owner.certificate.getSignatureAlgorithm().endsWith(keyType)
					? owner.certificate.getKeyAlias()
					: null;
		}
	}

	/**
	 * Return the certificate chain for the peer to verify.
	 * 
	 * @param alias the alias of the certificate to return.
	 * 
	 * @return the certificate chain.
	 */
	@Override
	public final X509Certificate[] getCertificateChain(String alias) {
		X509Certificate[] chain;
		try {
			// The alias is ignored. No certificate gives an empty chain, not null; a failure,
			// including a non-X509 entry, records the error and returns null.
			Certificate[] certChain = owner.certificate != null ? owner.certificate.getCertificateChain() : null;
			chain = new X509Certificate[certChain != null ? certChain.length : 0];
			for (int i = 0; i < chain.length; ++i) {
				chain[i] = (X509Certificate) certChain[i];
			}
		} catch (Exception exc) {
			owner.setError(new CryptoException(exc));
			chain = null;
		}
		return chain;
	}

	/**
	 * No client aliases are listed.
	 * 
	 * @param keyType key type to query
	 * @param issuers list of certificate issuers that are acceptable.
	 */
	@Override
	public final String[] getClientAliases(String keyType, Principal[] issuers) {
		return null;
	}

	/**
	 * Return the private key for the configured certificate.
	 * 
	 * @param alias the alias of the key to return.
	 * 
	 * @return the key.
	 */
	@Override
	public final PrivateKey getPrivateKey(String alias) {
		PrivateKey privateKey = null;
		try {
			// The alias is ignored; the configured certificate's key is always returned.
			if (owner.certificate != null) {
				privateKey = owner.certificate.getPrivateKey();
			}
		} catch (Exception exc) {
			// Errors are recorded on the owner rather than thrown; the caller then receives null.
			owner.setError(new CryptoException(exc));
		}
		return privateKey;
	}

	/**
	 * No server aliases are listed.
	 * 
	 * @param keyType key type to query
	 * @param issuers list of certificate issuers that are acceptable.
	 */
	@Override
	public final String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}
}
