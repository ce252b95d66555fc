/*
 * verify returns true at once and reads neither the host name nor the SSL session, so the
 * certificate's names play no part in the check.
 */
package crypto;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier HttpConnection installs when its VerifyHostname setting is turned off: every
 * host name is accepted.
 */
final class NoOpHostnameVerifier implements HostnameVerifier {
	final HttpConnection owner;

	NoOpHostnameVerifier(HttpConnection owner) {
		this.owner = owner;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
