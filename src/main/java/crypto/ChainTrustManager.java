/*
 * checkServerTrusted tries three tests in order and returns at the first one that passes. Only the
 * last test, the system check, can throw. The system manager is fetched from HttpConnection on
 * every call, and if it is null, client checks and final server checks fail with
 * CertificateException.
 */
package crypto;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager HttpConnection installs on its HTTPS connections: a server chain passes when the
 * connection accepts any server certificate, when its leaf is the connection's trusted
 * certificate, or when the system's trust manager accepts it.
 */
final class ChainTrustManager implements X509TrustManager {
	final HttpConnection owner;

	ChainTrustManager(HttpConnection owner) {
		this.owner = owner;
	}

	private static X509TrustManager system() throws CertificateException {
		X509TrustManager system = HttpConnection.systemTrustManager();
		if (system == null) {
			throw new CertificateException("No system trust manager.");
		}
		return system;
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (owner.acceptAnyServerCert) {
			return;
		}
		CertificateEntry trusted = owner.trustedCertificate;
		// Only the leaf, chain[0], is compared. X509Certificate.equals compares the encoded forms,
		// and the other entries in the chain are not examined.
		if (trusted != null && chain != null && chain.length > 0 && chain[0].equals(trusted.getX509Certificate())) {
			return;
		}
		system().checkServerTrusted(chain, authType);
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Client chains always go to the system manager and ignore both connection settings.
		system().checkClientTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return system().getAcceptedIssuers();
		} catch (CertificateException e) {
			// getAcceptedIssuers cannot throw CertificateException, so a missing system manager
			// yields an empty issuer list instead.
			return new X509Certificate[0];
		}
	}
}
