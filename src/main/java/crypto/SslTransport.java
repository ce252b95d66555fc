package crypto;

import java.net.Socket;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Crypto session handler for SSL/TLS protocols.
 *
 */
class SslTransport extends SslHandshaker {

	private SSLContext sslContext;
	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;

	/**
	 * Create a new object to handle the specified client connection.
	 * 
	 * @param parentHandler the handler object associated with this SSL/TLS object.
	 * @param mutex the object to use for synchronizing across threads.
	 */
	SslTransport(SessionBase2 parentHandler, Object mutex) {
		super(parentHandler, mutex);
		try {
			// Key and trust managers both use the platform's default algorithm; a failure leaves
			// the inherited values in place.
			keyManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			trustManagerAlgorithm = keyManagerAlgorithm;
		} catch (Exception exc) {
		}
		try {
			// The context built here is discarded and any failure is ignored; prepareSocket
			// repeats the lookup and reports errors.
			SSLContext.getInstance(protocol).init(null, null, null);
		} catch (Exception exc) {
		}
	}

	/**
	 * Set up the key managers for the configured certificate, or none if there is
	 * no certificate.
	 */
	@Override
	protected final void resetState() {
		if (certificate != null) {
			keyManagers = new X509KeyManager[] { new ClientKeyManager(this) };
		} else {
			keyManagers = null;
		}
	}

	/**
	 * Initialize an SSL context and wrap the socket in an SSL socket.
	 * 
	 * @param sock          the socket to use.
	 * @param targetHost    the host to connect to.
	 * @param useCachedData whether to reuse an existing SSL context.
	 * @param isServer      whether closing the SSL socket also closes the underlying socket.
	 */
	@Override
	protected final void prepareSocket(Socket sock, String targetHost, boolean useCachedData, boolean isServer) {
		try {
			// A new context is built unless cached data may be reused and one exists;
			// onCipherChanged clears it to force a rebuild.
			if (!useCachedData || sslContext == null) {
				// An empty or "*" sessionIdContext uses the default lookup; any other value is
				// passed as the provider name.
				sslContext = sessionIdContext.length() == 0 || sessionIdContext.equals("*") ? SSLContext.getInstance(protocol)
						: SSLContext.getInstance(protocol, sessionIdContext);
				// Key and trust managers are created lazily, before init, which captures them for
				// this context.
				if (keyManagers == null) {
					resetState();
				}
				if (trustManagers == null) {
					onConfigChanged();
				}
				sslContext.init(keyManagers, trustManagers, null);
			}
			// A blank host falls back to the peer's IP address literal.
			targetHost = targetHost == null || targetHost.trim().length() == 0 ? sock.getInetAddress().getHostAddress() : targetHost;
			int port = sock.getPort();
			log("Creating SSL socket.");
			// The last argument is autoClose: when true, closing the SSL socket also closes sock.
			sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(sock, targetHost, port, isServer);
		} catch (Exception exc) {
			setError(new CryptoException(exc));
		}
		throwPendingError();
	}

	/**
	 * Build the trust managers that wrap the default system trust managers.
	 */
	@Override
	protected final void onConfigChanged() {
		try {
			// Cleared first so a failure leaves no stale managers and the next prepareSocket
			// builds them again.
			trustManagers = null;
			TrustManagerFactory tmf = trustStorePath.length() == 0 ? TrustManagerFactory.getInstance(trustManagerAlgorithm)
					: TrustManagerFactory.getInstance(trustManagerAlgorithm, trustStorePath);
			// A null KeyStore makes the factory use its default trust material.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers0 = tmf.getTrustManagers();
			trustManagers = new X509TrustManager[trustManagers0.length];
			for (int i = 0; i < trustManagers0.length; ++i) {
				// Each system manager is wrapped; a manager that isn't an X509TrustManager fails
				// the cast and is rethrown as CryptoException.
				trustManagers[i] = new UserTrustManager(this, (X509TrustManager) trustManagers0[i]);
			}
		} catch (Exception exc) {
			throw new CryptoException(exc);
		}
	}

	/**
	 * Force reset of the SSL context.
	 */
	@Override
	protected final void onCipherChanged() {
		sslContext = null;
	}

	/**
	 * Enable the requested protocols that the socket supports.
	 * 
	 * @param isCertOnly passed on to the base implementation.
	 */
	@Override
	protected final void configureCipherSuites(boolean isCertOnly) {
		super.configureCipherSuites(isCertOnly);
		String[] supportedProtocols = sslSocket.getSupportedProtocols();
		Vector<String> enabled = new Vector<String>();
		// cipherStrengthMasks and protocols are parallel arrays: a protocol is enabled only if its
		// mask bit is set in protocolMask and the socket supports it, kept in protocols order.
		for (int i = 0; i < cipherStrengthMasks.length; ++i) {
			if ((protocolMask & cipherStrengthMasks[i]) == 0) {
				continue;
			}
			for (int j = 0; j < supportedProtocols.length; ++j) {
				if (protocols[i].equals(supportedProtocols[j])) {
					enabled.addElement(protocols[i]);
					break;
				}
			}
		}
		log("Enabling requested protocols.");
		sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
	}
}
