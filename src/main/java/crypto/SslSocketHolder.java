package crypto;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holds an SSL socket factory with related settings.
 */
final class SslSocketHolder
{

	/**
	 * A plain holder; all fields start as null or false.
	 */
	SSLSocketFactory socketFactory;
	CertificateEntry trustManager;
	boolean usesSsl;

}
// endClass
