/*
 * Configures an SSLSocket and runs its handshake; setters collect protocol, cipher-suite,
 * certificate and session settings, and some of them fire change hooks. beginHandshake prepares
 * the socket and narrows its cipher suites, then handshakes on the calling thread or, when a
 * parent handler exists, on a HandshakeThread. Both paths end in finishHandshake under lock, where
 * a shared one-element flag lets only the first outcome count. The log and on... hooks,
 * prepareSocket, resetState and the process methods do nothing in this class.
 */
package crypto;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

class SslHandshaker extends SessionBase2 {

	static final String[] protocols = { "TLSv1", "TLSv1.1",
			"TLSv1.2", "SSLv3", "SSLv2Hello", "" };

	/**
	 * Six two-bit masks that together cover bits 0 to 11 without overlap; the constructor combines
	 * the first three into protocolMask.
	 */
	static final int[] cipherStrengthMasks = { 192, 768, 3072, 48, 12,
			3 };

	protected Socket socket;
	protected SSLSocket sslSocket;
	protected int minCipherBits;
	protected String protocol;
	protected String sessionIdContext;
	protected boolean orderDheFirst;
	protected String keyManagerAlgorithm;
	protected String trustManagerAlgorithm;
	protected String trustStorePath;
	protected int protocolMask;
	protected String[] cipherSuites;
	protected CertificateEntry trustManager;
	protected CertificateEntry lastCertificate;
	protected CertificateEntry certificate;
	protected boolean useEnabledCipherSuites;
	/**
	 * When non-null, selects the threaded handshake and also receives handshake errors through
	 * setError.
	 */
	protected SessionBase2 parentHandler;

	/**
	 * Returns the certificate's encoding, passed through Base64Codec.wrapCertificate, as a Latin-1
	 * string; any failure yields an empty string.
	 */
	protected static String certificateFingerprint(X509Certificate cert) {
		String cn = "";
		try {
			cn = Base64Codec.bytesToLatin1String(Base64Codec
					.wrapCertificate(cert.getEncoded()));
		} catch (Exception e) {
		}
		return cn;
	}

	/** Concludes the handshake once, logging the outcome and waking waiters; the caller holds the lock */
	void finishHandshake(String cipher, CryptoException ex, boolean[] marker) {
		// The flag is shared by the caller and the handshake thread; because it is checked and set
		// under the lock, any second report does nothing.
		if (!marker[0]) {
			marker[0] = true;
			if (ex == null) {
				log("Ending handshake sequence. Negotiated SSL parameters: "
						+ cipher);
			} else {
				log("Handshake failed. " + ex.getMessage());
				setError(ex);
				parentHandler.setError(ex);
			}
			onHandshakeError(ex, socket, sslSocket);
			lock.notifyAll();
		}
	}

	static boolean isSslSocket(Socket socket) {
		return (socket instanceof SSLSocket);
	}

	/**
	 * Key bits come from the part after _WITH_: a known cipher prefix sets a base value and where
	 * scanning starts, and the last underscore-separated token that parses as an integer overrides
	 * it. TLS_RSA_WITH_AES_128_CBC_SHA matches no prefix, so the whole name is scanned and gives
	 * 128. SSL_RSA_WITH_3DES_EDE_CBC_SHA keeps 168, and SSL_RSA_WITH_RC4_128_MD5 gives 128. Names
	 * without _WITH_ give 0.
	 */
	private static int parseCipherBits(String cipherSuite) {
		int end = -1;
		int bitLen = 0;
		String cs = cipherSuite.toUpperCase();
		int idx = cs.indexOf("_WITH_");
		if (idx != -1) {
			idx += 6;
			String alg = cs.substring(idx);
			bitLen = 0;
			if (alg.startsWith("FORTEZZA_CBC")) {
				bitLen = 96;
				end = idx + 12;
			} else if (alg.startsWith("IDEA_CBC")) {
				bitLen = 128;
				end = idx + 8;
			} else if (alg.startsWith("RC2_CBC")) {
				bitLen = 0;
				end = idx + 7;
			} else if (alg.startsWith("RC4")) {
				bitLen = 0;
				end = idx + 3;
			} else if (alg.startsWith("DES40_CBC")) {
				bitLen = 40;
				end = idx + 9;
			} else if (alg.startsWith("DES_CBC")) {
				bitLen = 56;
				end = idx + 7;
			} else if (alg.startsWith("3DES_EDE_CBC")) {
				bitLen = 168;
				end = idx + 12;
			}
			// Unknown algorithms leave end at -1, so the whole suite name is scanned
			end++;
			StringTokenizer tk = new StringTokenizer(cs.substring(end), "_");
			while (tk.hasMoreTokens()) {
				String s = tk.nextToken();
				try {
					bitLen = Integer.parseInt(s);
				} catch (Exception e) {
				}
			}
		}
		return bitLen;
	}

	/**
	 * From configureCipherSuites on, the steps use sslSocket, so that field must hold the socket
	 * by then. The client-certificate demand is set only in server mode.
	 */
	final Socket beginHandshake(Socket socket, String to,
			boolean clientMode,	boolean requestClientCertificate,
			boolean applyCrLfFilter, boolean stripCrWhenSending) {
		this.socket = socket;
		prepareSocket(socket, to, applyCrLfFilter, stripCrWhenSending);
		configureCipherSuites(clientMode);
		if (!clientMode) {
			sslSocket.setNeedClientAuth(requestClientCertificate);
		}
		// A fresh flag for each call, shared with the handshake thread so the outcome is reported
		// once.
		final boolean[] marker = { false };
		log("Starting handshake sequence.");
		// With a parent handler, the handshake runs on a HandshakeThread and this method goes on
		// without waiting for it. Otherwise it blocks in startHandshake and reports the outcome
		// itself.
		if (parentHandler != null) {
			HandshakeThread ht = new HandshakeThread(this, marker);
			ht.start();
		} else {
			try {
				sslSocket.startHandshake();
				synchronized (lock) {
					String cipher = null;
					if (sslSocket.getSession() != null) {
						cipher = sslSocket.getSession().getCipherSuite();
					}
					finishHandshake(cipher, null, marker);
				}
			} catch (IOException e) {
				synchronized (lock) {
					String msg = "Cannot conclude ssl handshake. Cause: "
							+ e.getMessage() + ".";
					finishHandshake(null, new CryptoException(
							13003, msg), marker);
				}
			}
		}
		throwPendingError();
		return sslSocket;
	}

	void resetState() {
	}

	final void setMinCipherBits(int minCipherBits) {
		this.minCipherBits = minCipherBits;
	}

	void onHandshakeError(CryptoException ex, Object socket, Object sslSocket) {
	}

	/**
	 * Reacts when the certificate changes by reference, including to or from null; setting the
	 * same object again does nothing.
	 */
	final void setCertificate(CertificateEntry certificate) {
		CertificateEntry oldcrt = this.certificate;
		this.certificate = certificate;
		if (certificate == null && oldcrt != null || certificate != null
				&& certificate != oldcrt) {
			resetState();
			onConfigChanged();
			onCipherChanged();
		}
	}

	final void setProtocol(String protocol) {
		String old = this.protocol;
		this.protocol = Base64Codec.nullToEmpty(protocol);
		// Treats * as an alias for TLS; onCipherChanged fires only when the stored value actually
		// differs.
		if (this.protocol.equals("*")) {
			this.protocol = "TLS";
		}
		if (!this.protocol.equals(old)) {
			onCipherChanged();
		}
	}

	void prepareSocket(Socket socket, String to, boolean applyCrLfFilter,
			boolean stripCrWhenSending) {
	}

	void processRecord(byte[] data, String p, String to, String subject,
			boolean[] removeAttachments) {
	}

	void onConfigChanged() {
	}

	public final void setTrustManager(CertificateEntry kph) {
		this.trustManager = kph;
	}

	final void setSessionIdContext(String sessionIdContext) {
		String prev = this.sessionIdContext;
		this.sessionIdContext = Base64Codec.nullToEmpty(sessionIdContext);
		boolean same = this.sessionIdContext.equals(prev);
		if (!same) {
			resetState();
			onConfigChanged();
			onCipherChanged();
		}
	}

	void processOutput(byte[] data, String p, String to, String subject,
			boolean[] removeAttachments) {
	}

	void onCipherChanged() {
	}

	/**
	 * Defaults are protocol TLS, suite list [*], and SunX509 for both key and trust manager
	 * algorithms. The socket's enabled suites are taken as they are when androidVersion is 5.0 or
	 * above.
	 */
	SslHandshaker(SessionBase2 parent, Object config) {
		super(config);
		protocol = "TLS";
		sessionIdContext = "";
		orderDheFirst = false;
		keyManagerAlgorithm = "SunX509";
		trustManagerAlgorithm = keyManagerAlgorithm;
		trustStorePath = "";
		// TLS 1.0 to 1.2 (masks 192, 768, 3072): TLS 1.0 alone is refused by current servers and JDKs
		protocolMask = 192 | 768 | 3072;
		cipherSuites = new String[] { "*" };
		trustManager = null;
		lastCertificate = null;
		certificate = null;
		parentHandler = parent;
		useEnabledCipherSuites = (androidVersion >= 5.0);
	}

	final void setProtocolMask(int protocolMask) {
		this.protocolMask = protocolMask;
	}

	/**
	 * Builds the suite list. An empty configured list passes unchanged. A leading * takes the
	 * socket's enabled suites, or its supported ones minus names containing _NULL_, _ANON_ or
	 * _EXPORT; any other list is used as given. A nonzero minCipherBits then keeps only suites
	 * whose parseCipherBits value reaches it.
	 */
	protected void configureCipherSuites(boolean clientMode) {
		String[] ciphers;

		if (cipherSuites.length == 0) {
			ciphers = cipherSuites;
		} else {
			if (cipherSuites[0].equals("*")) {
				if (useEnabledCipherSuites) {
					ciphers = sslSocket.getEnabledCipherSuites();
				} else {
					// Supported suites without NULL, anonymous or export ones
					String[] supported = sslSocket.getSupportedCipherSuites();
					Vector sv = new Vector();
					for (int i = 0; i < supported.length; i++) {
						String s = supported[i].toUpperCase();
						if (s.indexOf("_NULL_") == -1 && s.indexOf("_ANON_") == -1
								&& s.indexOf("_EXPORT") == -1) {
							sv.addElement(supported[i]);
						}
					}
					ciphers = new String[sv.size()];
					sv.toArray(ciphers);
				}
			} else {
				ciphers = cipherSuites;
			}
			if (minCipherBits != 0) {
				Vector v = new Vector();
				for (int i = 0; i < ciphers.length; i++) {
					String suite = ciphers[i];
					int bits = parseCipherBits(suite);
					if (bits >= minCipherBits) {
						v.addElement(suite);
					}
				}
				ciphers = new String[v.size()];
				v.toArray(ciphers);
			}
		}

		// Moves suites containing _DHE_ to the front in their original order. w is the next front
		// slot, and each swap pushes the displaced suite back, so other suites may be reordered:
		// [A, D1, B, D2] becomes [D1, D2, B, A].
		if (orderDheFirst) {
			int w = 0;
			for (int r = 0; r < ciphers.length; r++) {
				String cipher = ciphers[r];
				if (cipher.contains("_DHE_")) {
					if (w < r) {
						String tmp = ciphers[w];
						ciphers[w] = ciphers[r];
						ciphers[r] = tmp;
					}
					w++;
				}
			}
		}

		StringBuffer cipherList = new StringBuffer();
		for (int i = 0; i < ciphers.length; i++) {
			cipherList.append(ciphers[i]);
			if (i < ciphers.length - 1) {
				cipherList.append("; ");
			}
		}
		log("Enabling requested cipher suites [" + cipherList + "]");
		sslSocket.setEnabledCipherSuites(ciphers);
		sslSocket.setUseClientMode(clientMode);
	}

	final void setOrderDheFirst(boolean orderDheFirst) {
		this.orderDheFirst = orderDheFirst;
	}

	/**
	 * Logs, clears and throws the stored error, so each error surfaces once.
	 */
	final void throwPendingError() {
		if (error != null) {
			log(error.getMessage());
			CryptoException ex = error;
			error = null;
			throw ex;
		}
	}

	/**
	 * Splits on semicolons, skipping empty segments, and trims each entry, so "A; B" gives [A, B]
	 * and an empty string gives an empty list.
	 */
	final void setCipherSuites(String cipherSuites) {
		Vector v = new Vector();
		StringTokenizer tk = new StringTokenizer(Base64Codec
				.nullToEmpty(cipherSuites), ";");
		while (tk.hasMoreTokens()) {
			v.addElement(tk.nextToken().trim());
		}
		this.cipherSuites = new String[v.size()];
		v.toArray(this.cipherSuites);
	}

	final void setUseEnabledCipherSuites(boolean useEnabledCipherSuites) {
		this.useEnabledCipherSuites = useEnabledCipherSuites;
	}

	final String getProtocol() {
		return protocol;
	}

	void log(String data) {
	}

	final boolean isOrderDheFirst() {
		return orderDheFirst;
	}

	final boolean isUseEnabledCipherSuites() {
		return useEnabledCipherSuites;
	}

	final String getSessionIdContext() {
		return sessionIdContext;
	}

	final CertificateEntry getPendingCertificate() {
		return lastCertificate;
	}

	final int getMinCipherBits() {
		return minCipherBits;
	}

	final int getProtocolMask() {
		return protocolMask;
	}

	final String getCipherSuitesText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cipherSuites.length; i++) {
			sb.append(cipherSuites[i]);
			if (i < cipherSuites.length - 1) {
				sb.append("; ");
			}
		}
		return sb.toString();
	}
}
