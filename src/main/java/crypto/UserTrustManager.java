package crypto;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * User-defined trust manager that applies user-configurable trust settings
 * on top of the system defaults.
 */
final class UserTrustManager implements X509TrustManager {
	final SslTransport owner;
	private X509TrustManager delegate;

	/**
	 * Create a trust manager on top of a system trust manager.
	 * 
	 * @param transport   the transport to report to.
	 * @param delegatedTm the system trust manager that performs the standard checks.
	 */
	public UserTrustManager(SslTransport transport, X509TrustManager delegatedTm) {
		owner = transport;
		delegate = delegatedTm;
	}

	/**
	 * Verify whether the certificate is trusted by either the system or by the
	 * user or not.
	 * 
	 * @param chain the certificate chain to verify.
	 * @param authType the authentication type.
	 * @param isServer true if processing server data, false if processing client
	 *     data.
	 * @throws CertificateException if both system and user trust checks fail.
	 */
	private void checkTrusted(X509Certificate[] chain, String authType, boolean isServer) throws CertificateException {
		// Run the standard trust checks first and keep their result for reporting.
		String info, dn = "";
		// Non-null while the system check has failed; cleared below if the user has already
		// accepted the certificate.
		CertificateException delegatedExc = null;
		try {
			if (isServer) {
				delegate.checkServerTrusted(chain, authType);
			} else {
				delegate.checkClientTrusted(chain, authType);
			}
			info = "Certificate is trusted by the system";
		} catch (CertificateException exc) {
			info = "Certificate is not trusted by the system because \"" + exc.getMessage() + "\"";
			delegatedExc = exc;
		}
		// One-element array so processRecord or processOutput can change the accept decision.
		boolean[] output = new boolean[1];
		String fullChain;
		String fullIssuer;
		// A null or empty chain reports empty strings and can never match a user-accepted
		// certificate.
		if (chain == null || chain.length <= 0) {
			fullIssuer = "";
			dn = "";
			fullChain = "";
		} else {
			X509Certificate x509Certificate = chain[0];
			// Only the leaf certificate is fingerprinted, described and compared.
			fullChain = SslTransport.certificateFingerprint(x509Certificate);
			dn = x509Certificate.getSubjectDN().toString();
			fullIssuer = x509Certificate.getIssuerDN().toString();

			// A server certificate that the user has already accepted is trusted.
			if (isServer && delegatedExc != null && x509Certificate.equals(owner.trustManager)) {
				delegatedExc = null;
				info = "Certificate is trusted by the user";
			}

			// Append the rest of the chain when the handler asks for it.
			if (owner.parentHandler instanceof ProxySocketClient) {
				if (((ProxySocketClient) owner.parentHandler).isSslIncludeCertChain()) {
					// The remaining certificates are appended as CRLF-separated fingerprints after
					// the leaf.
					for (int i = 1; i < chain.length; ++i) {
						fullChain = fullChain + "\r\n" + SslTransport.certificateFingerprint(chain[i]);
					}
				}
			}
		}

		// Set the overall accept/reject flag and let the owner change it.
		output[0] = (delegatedExc == null) ? true : false;

		if (isServer == true) {
			// The server path records the chain as lastCertificate before the callback runs.
			byte[] bFullChain = Base64Codec.stringToLatin1Bytes(fullChain);
			owner.lastCertificate = new CertificateEntry(bFullChain);
			owner.processRecord(bFullChain, dn, fullIssuer, info, output);
		} else {
			// Set the client cert status.
			owner.processOutput(Base64Codec.stringToLatin1Bytes(fullChain), dn, fullIssuer, info, output);
		}

		// If the user hasn't chosen to continue, reject the certificate.
		if (output[0] == false) {
			// The generic exception arises only when the system accepted but the handler rejected;
			// otherwise the system's own exception is rethrown.
			throw (delegatedExc == null ? new CertificateException("Server not trusted by the user") : delegatedExc);
		}
	}

	/**
	 * Verify a client certificate.
	 * 
	 * @param chain the certificate chain to verify.
	 * @param authType the authentication type.
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrusted(chain, authType, false);
	}

	/**
	 * Verify a server certificate.
	 * 
	 * @param chain the certificate chain to verify.
	 * @param authType the authentication type.
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrusted(chain, authType, true);
	}

	/**
	 * Return a list of trusted certificates.
	 * 
	 * @return local trust anchor list.
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
