/*
 * Runs one client TCP connection that can pass through an HTTP, SOCKS4/4a or SOCKS5 proxy and can
 * switch to SSL/TLS. connectOrDisconnect starts the transport. onRemoteDisconnect, called with no
 * error, sends the first proxy request or completes at once. processIncoming then feeds each proxy
 * reply to a per-type state machine driven by firewallStep, and completeConnection negotiates SSL
 * if the mode asks for it and marks the connection as connected. Callbacks raised on a thread
 * other than masterThread are parked in eventQueue, and the caller waits until the master thread
 * dispatches them; connection state is shared with the transport under lock.
 */
package crypto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;

public class ProxySocketClient extends SessionBase2 implements ResultListener {
	/**
	 * Indexed by the SOCKS5 reply status byte; entry 0 is not read for success because status 0
	 * takes the other branch.
	 */
	private static final String[] SOCKS5_ERRORS = {"",
			"General SOCKS server failure.",
			"Connection not allowed by ruleset.",
			"Network unreachable.",
			"Host unreachable.",
			"Connection refused.",
			"TTL expired.",
			"Command not supported.",
			"Address type not supported."};

	/**
	 * Indexed by the SOCKS4 status minus 90, so codes 91 to 93 map to entries 1 to 3; 90 itself is
	 * the granted code and is handled before any lookup.
	 */
	private static final String[] SOCKS4_ERRORS = {"",
			"Request rejected or failed.",
			"Request rejected because SOCKS server cannot connect to identd on the client.",
			"Request rejected because the client program and identd report different user-ids."};

	/**
	 * onPart treats a trusted certificate whose bytes equal these ("*") as a match for any server
	 * certificate.
	 */
	private static final byte[] wildcardBytes = Base64Codec.stringToBytes("*");

	private boolean singleLineMode;

	/**
	 * Setters for hosts, ports and firewall data accept changes only in states 0 and 3;
	 * isConnected tests for 2.
	 */
	private int connectionState = 0; // 0 disconnected, 1 connecting, 2 connected, 3 closing

	/**
	 * Position in the proxy exchange; each firewall type numbers its own steps, and
	 * connectOrDisconnect resets it to 0 on each connect.
	 */
	private int firewallStep = 0;

	/**
	 * 1 when connectOrDisconnect may raise, 2 when failures go through events; proxy errors set
	 * connectionState to 0 directly only in mode 1.
	 */
	private int firewallFailureMode = 0;

	boolean flushOnWrite = true;

	/**
	 * Payload handed to the transport once connected, either by setSendPrefix or by
	 * completeConnection.
	 */
	byte[] sendPrefix = EMPTY_BYTES;

	/**
	 * Packet size applied after connecting; the proxy steps set their own sizes until then.
	 */
	int maxLineLength = 2048;

	int remotePort = 0;

	String remoteHost = "";

	protected int localPort = 0;

	protected String localHost = "";

	/**
	 * Bound address assembled across SOCKS5 reply packets in listener mode; null when no address
	 * is being collected.
	 */
	private String pendingHost = "";

	protected SocketConnection transport = null;

	protected String domain = "";

	NtlmAuthenticator authProvider = null;

	private boolean noLmResponse = true;

	protected boolean useSystemSspi = false;

	protected boolean extendedProtection = false;

	String kerberosSpn = "";

	protected FirewallSettings firewallSettings = new FirewallSettings();

	/**
	 * Extra bytes sent right after the HTTP CONNECT request line, set through the FirewallData
	 * setting.
	 */
	private byte[] firewallData = EMPTY_BYTES;

	/**
	 * This flag and savedBytes hold the transport's blocking flag and payload from before proxy
	 * negotiation; handleHttpProxyLine restores them when the tunnel is up.
	 */
	private boolean savedFlag = false;

	private byte[] savedBytes = EMPTY_BYTES;

	/**
	 * Parses the proxy's challenge and builds the Proxy-Authorization value for firewall type 8.
	 */
	private DigestCredentials proxyAuthenticator = new DigestCredentials();

	/**
	 * Shared by the proxy parsers and the line capture of sendAndReadLine; connectOrDisconnect
	 * resets it on each connect.
	 */
	private ByteBuilder responseBuffer = new ByteBuilder();

	/**
	 * Holds the HTTP 1.0 status line while it is assembled, or the challenge data for
	 * NTLM/Negotiate.
	 */
	private ByteBuilder headerBuffer = new ByteBuilder();

	/**
	 * Body length to skip during HTTP proxy authentication; bytesReceived counts toward it and
	 * chunked switches the skip to per-chunk sizes.
	 */
	private int contentLength = 0;

	private int bytesReceived = 0;

	private boolean chunked = false;

	/**
	 * Status line of an HTTP 1.0 proxy reply; null until the first full line has arrived.
	 */
	private byte[] firewallReply = EMPTY_BYTES;

	/**
	 * When set, SOCKS5 sends BIND instead of CONNECT and records the addresses the proxy reports.
	 */
	private boolean firewallListener = false;

	/**
	 * A single slot for an event raised on a non-master thread; the master thread dispatches it in
	 * waitFor or popThread.
	 */
	private PendingCall eventQueue = null;

	/**
	 * When set, reportStatus calls from other threads are queued for the master thread.
	 */
	private boolean fireStatusFromMainThread = false;

	/**
	 * Receives data that arrives while connected and is not taken by sendAndReadLine, when
	 * non-null.
	 */
	private OutputStream recordStream2 = null;

	protected boolean closeStreamAfterTransfer = true;

	boolean autoReconnect = true;

	private boolean writePending = false;

	boolean aborted = false;

	/** 0: a send makes one write attempt; otherwise it waits until all is written */
	int transferMode = 0;

	private int pendingCount = 0;

	private int connectionTimeout = 0;

	private SslHandshaker sslHandshaker = null;

	public String sslProviderName = "*";

	CertificateEntry trustedCertificate = null;

	protected CertificateEntry clientCertificate = null;

	/**
	 * 3 means SSL established and 0 idle; in connection mode 2, completeConnection moves 1 to 2
	 * and runs SSL on the next completion.
	 */
	protected int handshakeState = 0;

	/**
	 * Mode asked for by the caller; updateFirewallType copies it into connectionMode at connect
	 * time, turning 0 into 1.
	 */
	int requestedMode = 3;

	/**
	 * Mode used by completeConnection: 1 negotiates SSL at once, 2 negotiates on a second
	 * completion, any other value stays plain.
	 */
	protected int connectionMode = 3;

	boolean sslClientMode = true;

	private boolean useDefaultCredentials = false;

	boolean reuseSslSession = false;

	boolean sslIncludeCertChain = false;

	boolean acceptAnyServerCert = false;

	boolean sslEnableRenegotiation = true;

	/** SSL/TLS is available: this build includes SslHandshaker. */
	static final boolean sslSupported = true;

	private ResultListener listener = null;

	private MatchCriteria debugLog = null;

	/**
	 * Set to null by sendAndReadLine to ask for a line; processIncoming fills it.
	 */
	protected String responseLine = "";

	private ControlEventListener eventListener = null;

	/**
	 * Set by sendAndReadLine and handed to decodeBytes as its second argument when a line
	 * completes; null uses responseBuffer.toString().
	 */
	private String terminator = null;

	protected boolean directListener = false;

	protected boolean useSslSessionCache = true;

	boolean useNtlmV2 = false;

	String httpErrorEncoding = "UTF8";

	private String kerberosModuleOptions = "";

	private String kerberosRealm = "";

	private String kerberosKdc = "";

	private boolean autoSetKerberosProps = false;

	/**
	 * When positive, processIncoming treats a buffered line of at least this many bytes as
	 * complete even without end of line.
	 */
	private int expectedLength = 0;

	public ProxySocketClient(Object eventSink, Socket socketIn, Object masterThread) {
		super(masterThread);
		setListener(eventSink);

		// directListener was just set by setListener: a ResultListener sink gets requestedMode 0,
		// which becomes connectionMode 1 (SSL/TLS) on connect.
		if (directListener) {
			requestedMode = 0;
		}

		// The event queue exists before the transport is built, since the adapter receives this
		// object as its callback target.
		eventQueue = new PendingCall(this);
		transport = new ConnectionAdapter2(this, this, socketIn, masterThread);

		// For an accepted socket, the peer's address and port become the remote host and port.
		if (socketIn != null) {
			remoteHost = NetUtils.getRemoteAddress(socketIn);
			remotePort = NetUtils.getRemotePort(socketIn);
		}
	}

	/**
	 * Installs the socket a handshake produced (passed as newSocket) in place of oldSocket,
	 * resumes reading and reports the result.
	 */
	private void onSocketReplaced(CryptoException error, Object oldSocket, Object newSocket, boolean closeOnly) {
		// Notifications for a socket that is no longer installed, and close-only calls from
		// onSslClosed, change nothing.
		if (transport.socket != oldSocket || closeOnly) {
			return;
		}

		// With an error already stored, the connection is torn down first; the new socket is still
		// installed below.
		if (this.error != null) {
			try {
				connectOrDisconnect(false, false);
			}
			catch (CryptoException e1) {
			}
		}

		Socket intSocket = (Socket) newSocket;
		transport.setSocket(intSocket);

		if (this.error == null) {
			// On success the new socket gets the transport's options, and the reader that
			// negotiateSsl paused resumes with a 2000 ms read timeout.
			transport.applySocketOptions(intSocket, false);

			try {
				transport.setReaderPaused(false);
				intSocket.setSoTimeout(2000);
			}
			catch (Exception ex) {
			}
		}
		else {
			try {
				connectOrDisconnect(false, false);
			}
			catch (CryptoException e2) {
			}
		}

		// Reports the outcome only when connected or when the handshake reported an error.
		if ((connectionState == 2) || (error != null)) { // connected or failed
			onConnectionResult(error);
		}

		// Marks SSL as established even after a failure; this ends the wait loop in negotiateSsl.
		handshakeState = 3;
	}

	private void closeSockets(boolean restart, Socket socket0, Socket socket1) throws IOException {
		// socket0: SSL socket, closed only while an SSL socket is active
		// socket1: underlying socket, kept open when restart is set

		if ((socket0 != null) && (hasSslSocket())) {
			socket0.close();
		}

		if ((socket1 != null) && (!restart)) {
			socket1.close();

			if ((sslHandshaker != null) && (socket1 == sslHandshaker.socket)) {
				sslHandshaker.socket = null;
			}
		}
	}

	/**
	 * Sends data under lock in slices of at most 65536 bytes, checking the connected state before
	 * each slice, so a drop mid-write throws 1117 after the earlier slices have gone. Example:
	 * 150000 bytes go out as 65536, 65536 and 18928.
	 */
	private void writeBlocks(byte[] data, int offset, int len, int flush) {
		synchronized (lock) {
			while (len > 0) {
				if (connectionState != 2) { // connected
					throw new CryptoException(1117, "Action impossible while not connected.");
				}

				int bytes = len;

				if (bytes > 0x10000) {
					bytes = 0x10000;
				}

				transport.sendLoop(data, offset, bytes, flush);
				offset += bytes;
				len -= bytes;
			}
		}
	}

	private static byte[] encodeSocksAddress(String host) {
		StringTokenizer st = new StringTokenizer(host, ".");
		byte[] result = new byte[5];
		result[0] = (byte) 1;
		int pos = 1;

		// pos becomes 6 when the host is not a dotted numeric address
		while (st.hasMoreTokens()) {
			// A fifth numeric part makes the host count as a name.
			if (pos > 4) {
				pos = 6;
				break;
			}

			try {
				result[pos] = (byte) Integer.parseInt(st.nextToken());
				pos++;
			}
			catch (NumberFormatException ex) {
				pos = 6;
				break;
			}
		}

		// pos 1 means no token was parsed (empty host); 6 means a non-numeric host or one with too
		// many parts.
		if (pos == 1 || pos == 6) {
			byte len = (byte) host.length();
			result = new byte[2 + len];
			result[0] = (byte) 3;
			result[1] = len;
			System.arraycopy(Base64Codec.stringToBytes(host), 0, result, 2, len);
		}

		return result;
	}

	/**
	 * State machine for firewall type 8. Step 1 reads the first status line, step 2 collects
	 * Content-Length and the Proxy-Authenticate challenge, and step 3 skips the body. Step 4
	 * resends CONNECT with the header from proxyAuthenticator, and step 5 restores the transport
	 * and completes the connection on a 2xx reply. Errors disconnect and throw 118.
	 */
	private void handleHttpProxyLine(byte[] reply, boolean eol) {
		responseBuffer.setBytes(reply);

		// Lines are handled at end of line; once step 2 makes the transport non-blocking, each
		// piece is handled as it arrives.
		if (eol || !transport.blocking) {
			switch (firewallStep) {

			case 1: {
				String statusLine = responseBuffer.decode();

				// Splits "HTTP/1.0 407 Proxy Authentication Required" into scode "407" and desc
				// "Proxy Authentication Required".
				int p = statusLine.indexOf(" ");
				int p2 = statusLine.indexOf(" ", p + 1);
				String scode = statusLine.substring(p + 1, p2);
				String desc = statusLine.substring(p2 + 1);
				int code = Integer.parseInt(scode);

				// 0x191 and 0x197 are 401 and 407 in decimal; only these lead on to the challenge
				// headers, and any other code disconnects and throws 118.
				if (code == 0x191 || code == 0x197) {
					responseBuffer.reset();
					firewallStep = 2;
				}
				else {
					connectOrDisconnect(false, false);
					logNumbered(118, statusLine);
					throw new CryptoException(118, "Firewall error: " + code + " " + desc);
				}

				break;
			}

			case 2: {
				String line = responseBuffer.decode();

				// The blank line that ends the headers starts body counting, with the transport
				// set to non-blocking and an empty payload.
				if (line.length() == 0) {
					firewallStep = 3;
					transport.setBlocking(false);
					transport.setPayload(EMPTY_BYTES);
				}

				String headerN = HeaderParser.getHeaderName(line);
				String headerV = HeaderParser.getHeaderValue(line);

				if (headerN.equalsIgnoreCase("Content-Length")) {
					contentLength = Integer.parseInt(headerV);
					bytesReceived = 0;
				}
				else if (headerN.equalsIgnoreCase("Proxy-Authenticate")) {
					proxyAuthenticator.parseChallenge(headerV);
				}

				break;
			}

			// Counts body bytes; once Content-Length is reached, control falls through into case 4
			// with no break, so the authenticated CONNECT is sent in the same call.
			case 3: {
				bytesReceived += (reply.length);

				if (bytesReceived >= contentLength) {
					firewallStep = 4;
				}
				else {
					break;
				}
			}

			// Gives proxyAuthenticator the firewall user, password and extra data; it answers the
			// challenge parsed in step 2.
			case 4: { // send the authenticated CONNECT
				proxyAuthenticator.setUserCredentials(firewallSettings.getUser(), firewallSettings.getPassword());
				proxyAuthenticator.setRequest("CONNECT", firewallSettings.getExtra(), EMPTY_BYTES);
				String authResp = proxyAuthenticator.buildHeader();

				String sendLine = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n" + "Content-Length: 0\r\n"
						+ "Proxy-Connection: Keep-Alive\r\n" + "Pragma: no-cache\r\n" + "Proxy-Authorization: " + authResp + "\r\n\r\n";

				transport.send(Base64Codec.stringToBytes(sendLine));
				firewallStep = 5;

				break;
			}

			case 5: { // authenticated
				String statusLine = responseBuffer.decode();

				int p = statusLine.indexOf(" ");
				int p2 = statusLine.indexOf(" ", p + 1);
				String scode = statusLine.substring(p + 1, p2);
				String desc = statusLine.substring(p2 + 1);

				// Only the first digit of the code is checked, so any 2xx code opens the tunnel.
				if (scode.charAt(0) == '2') {
					responseBuffer.reset();
					firewallStep = 6;

					// Restores the blocking flag and payload that onRemoteDisconnect saved before
					// the exchange, then completes the connection.
					transport.setBlocking(savedFlag);
					transport.setPayload(savedBytes);

					completeConnection();
				}
				else {
					connectOrDisconnect(false, false);
					logNumbered(118, headerBuffer.decode());
					throw new CryptoException(118, "Firewall error: " + scode + " " + desc);
				}

				break;
			}

			}

			// Clears the buffer after each handled event, so the next line starts empty.
			responseBuffer.reset();
		}
	}

	/**
	 * Wraps the current socket in SSL, first creating the handshaker from sslProviderName if
	 * needed, and pauses the reader while the handshake runs. With waitInterval > 0 (seconds), it
	 * waits until handshakeState is 3 or connectionState changes. If the connection dropped, it
	 * throws the handshaker's pending error or 32000. Returns true if the socket is already SSL,
	 * or if the transport ended on the socket beginHandshake returned.
	 */
	private boolean negotiateSsl(int waitInterval) {
		synchronized (lock) {

			if (sslHandshaker == null) {
				setSslProvider(sslProviderName);
			}

			sslHandshaker.setCertificate(clientCertificate);
			sslHandshaker.setTrustManager(trustedCertificate);
			Socket oldSocket = transport.socket;

			if (SslHandshaker.isSslSocket(oldSocket)) {
				// already an SSL socket
				return true;
			}

			transport.applySocketOptions(oldSocket, true);
			transport.setReaderPaused(true);

			Socket newSocket = sslHandshaker.beginHandshake(oldSocket, remoteHost, sslClientMode, isServerMode(), reuseSslSession, useSslSessionCache);

			if (waitInterval > 0) {
				// The interval is in seconds: 20 gives a deadline 20000 ms ahead.
				long maxTime = System.currentTimeMillis() + (waitInterval * 1000);
				int state = connectionState;

				while ((handshakeState != 3) && // SSL established
						(connectionState == state)) {
					waitFor((int) (maxTime - System.currentTimeMillis()));
				}

				if (connectionState == 0) { // disconnected
					sslHandshaker.throwPendingError();

					throw new CryptoException(32000, "Remote host disconnected during SSL negotiation.");
				}
			}

			// same socket
			return newSocket == transport.socket;
		}
	}

	/**
	 * Parses what follows the five-byte SOCKS5 reply header: the rest of the bound address and two
	 * port bytes. pendingHost is null unless firewallListener is set; when set, it already holds
	 * the start of the address taken from the header.
	 */
	private void readSocks4Reply(byte[] reply) {
		if (pendingHost == null) {
			completeConnection();
		}
		else {
			int port, index = 0;
			byte portUlti;

			try {
				if (pendingHost.endsWith(".")) { // IPv4 address expected
					pendingHost += (reply[0] & 0xFF) + "." + (reply[1] & 0xFF) + "." + (reply[2] & 0xFF);

					index = 3;
				}
				else if (pendingHost.length() == 0) { // Domain
					index = reply.length - 2;
					pendingHost = Base64Codec.bytesToLatin1(reply, 0, index);
				}
				else { // IPv6 hex address expected
					// IPv6: the header gave the first byte; fifteen more are added as hex with
					// colons between them, leaving index at 15 for the port.
					for (; index < 15; index++) {
						pendingHost += Base64Codec.toHexByte(reply[index]);

						if (index < 14) {
							pendingHost += ":";
						}
					}
				}

				// read remote port value
				port = (reply[index] & 0x00FF) << 8;
				index++;
				portUlti = reply[index];
			}
			catch (Exception e) {
				// A reply too short for its address type becomes error 118, with firewallReply
				// shown in hex.
				throw new CryptoException(118, "Firewall error. " + Base64Codec.toSpacedHex(firewallReply) + ".");
			}

			// The port is big-endian: high byte at index, low byte after it.
			port = port | (portUlti & 0x00FF);

			// The first BIND reply carries the proxy's listening address, kept as local host and
			// port, and step 3 waits for the second reply. That second reply names the connecting
			// peer and completes the connection.
			if (localHost.length() == 0) {
				localHost = pendingHost;
				localPort = port;

				firewallStep = 3;
			}
			else {
				remoteHost = pendingHost;
				remotePort = port;

				completeConnection();
			}

			// With pendingHost cleared, a later step-4 call completes at once, unless step 3 sets
			// it again in listener mode.
			pendingHost = null;
		}
	}

	/**
	 * State machine for firewall types 4 and 5, fed whole lines only. Step 1 reads the status and
	 * step 2 the headers; steps 3 and 6 skip a plain or chunked body. Then a second CONNECT is
	 * sent with the token built from the challenge. Step 4 checks its status, and step 5 completes
	 * the connection at the blank line.
	 */
	private void handleHttpProxyReply(byte[] reply, boolean eol) {
		responseBuffer.setBytes(reply);

		if (eol) {
			switch (firewallStep) {
			// read response status line
			case 1: {
				String statusLine = responseBuffer.decode();

				int p = statusLine.indexOf(" ");
				int p2 = statusLine.indexOf(" ", p + 1);
				String scode = statusLine.substring(p + 1, p2);
				String desc = statusLine.substring(p2 + 1);
				int code = Integer.parseInt(scode);

				// 401 and 407 in decimal; only these lead to the challenge headers, and any other
				// code disconnects and throws 118.
				if (code == 0x191 || code == 0x197) {
					responseBuffer.reset();
					firewallStep = 2;
				}
				else {
					connectOrDisconnect(false, false);
					logNumbered(118, statusLine);
					throw new CryptoException(118, "Firewall error: " + code + " " + desc);
				}

				break;
			}
			// read all response headers
			case 2: {
				String line = responseBuffer.decode();
				String headerN = HeaderParser.getHeaderName(line);
				String headerV = HeaderParser.getHeaderValue(line);

				if (headerN.equalsIgnoreCase("Content-Length")) {
					contentLength = Integer.parseInt(headerV);
					bytesReceived = 0;
				}
				else if (headerN.equalsIgnoreCase("Proxy-Authenticate")) {
					// Keeps only the data after the scheme name and its space: "NTLM abc" stores
					// "abc"; a header holding just the scheme leaves headerBuffer as it was.
					String scheme = getAuthScheme();

					if (headerV.length() > scheme.length() + 1) {
						headerBuffer.setString(headerV.substring(scheme.length() + 1));
					}
				}
				else if (headerN.equalsIgnoreCase("Transfer-Encoding")) {
					if (headerV.length() > 0) {
						if (headerV.equalsIgnoreCase("Chunked")) {
							chunked = true;
						}
					}
				}

				// An empty line ends the headers: a chunked body goes to step 6 to read the first
				// chunk size, otherwise to step 3.
				if (eol) {
					if (reply.length == 0) {
						firewallStep = !chunked ? 3 : 6;
					}
				}

				responseBuffer.reset();

				break;
			}

			case 3: {
				// Adds 2 per line for its CRLF, so a 10-byte body line counts as 12 toward
				// contentLength.
				bytesReceived += (reply.length + 2);

				responseBuffer.reset();

				if (bytesReceived >= contentLength) {
					// The token is sent once a plain body is consumed, or when the chunk just
					// finished had size 0 (the last chunk); a nonzero chunk goes back to step 6
					// for the next size.
					if (!chunked || contentLength == 0) {
						// The challenge saved from Proxy-Authenticate becomes the next token; the
						// counters are reset afterwards so step 4 starts clean.
						String authResp = buildNtlmAuthHeader(getAuthScheme(), firewallSettings.getUser(), firewallSettings.getPassword(), remoteHost, headerBuffer.decode());
						String sendLine = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n" + "Proxy-Authorization: " + getAuthScheme() + " "
								+ authResp + "\r\n" + "Proxy-Connection: Keep-Alive\r\n\r\n";

						transport.send(Base64Codec.stringToBytes(sendLine));
						chunked = false;
						contentLength = 0;
						bytesReceived = 0;
						firewallStep = 4;
					}
					else { // processing chunked data
						firewallStep = 6;
					}
				}

				break;
			}

			case 4: {
				String statusLine = responseBuffer.decode();

				int p = statusLine.indexOf(" ");
				int p2 = statusLine.indexOf(" ", p + 1);
				String scode = statusLine.substring(p + 1, p2);
				String desc = statusLine.substring(p2 + 1);

				// Only the first digit is checked, so any 2xx code accepts the tunnel.
				if (scode.charAt(0) == '2') {
					responseBuffer.reset();
					firewallStep = 5;
				}
				else {
					connectOrDisconnect(false, false);
					logNumbered(118, headerBuffer.decode());
					throw new CryptoException(118, "Firewall error: " + scode + " " + desc);
				}

				break;
			}

			case 5: { // http proxy authenticated
				responseBuffer.reset();

				// The remaining header lines of the 2xx reply are dropped; the empty line after
				// them completes the connection.
				if (eol) {
					if (reply.length == 0) {
						completeConnection();
					}
				}

				break;
			}

			case 6: { // read chunk size
				if (responseBuffer.length > 0) {
					// Chunk sizes are hex: "1a" gives contentLength 26, which step 3 then counts
					// down. An empty line is skipped here, which passes over the CRLF that ends
					// each chunk.
					contentLength = Integer.parseInt(responseBuffer.decode(), 16);
					bytesReceived = 0;
					firewallStep = 3;
				}

				responseBuffer.reset();

				break;
			}
			}
		}
	}

	/**
	 * Firewall type 4 uses NTLM; type 5 and any other type use Negotiate.
	 */
	private String getAuthScheme() {
		return firewallSettings.getType() == 4 ? "NTLM" : "Negotiate";
	}

	/**
	 * Sends a SOCKS4 CONNECT: version 4, command 1, port high and low bytes, four IPv4 bytes, the
	 * user name and a zero byte. SOCKS4 carries only IPv4, so a host name is resolved first and
	 * remoteHost is replaced by the numeric address. A failed lookup throws 118, which the Socks4a
	 * path in onRemoteDisconnect catches.
	 */
	private void sendSocks4Connect() {
		byte[] host = encodeSocksAddress(remoteHost);

		if (host[0] != 1) { // not an IPv4 address
			try {
				remoteHost = NetUtils.resolveIpv4(remoteHost).getHostAddress();

				host = encodeSocksAddress(remoteHost);
			}
			catch (Exception e) {
				throw new CryptoException(118, "Firewall error. Only resolved ip addresses are accepted.");
			}
		}

		byte[] userBuff = Base64Codec.stringToBytes(firewallSettings.getUser());
		// 8 header bytes plus the zero terminator: a 3-byte user gives a 12-byte request with the
		// zero at index 11.
		byte[] sendArr = new byte[9 + userBuff.length];
		sendArr[0] = (byte) 4;
		sendArr[1] = (byte) 1;
		sendArr[2] = (byte) (remotePort >> 8);
		sendArr[3] = (byte) (remotePort & 255);

		// Skips the type byte of the encoded address.
		System.arraycopy(host, 1, sendArr, 4, 4);
		System.arraycopy(userBuff, 0, sendArr, 8, userBuff.length);

		sendArr[sendArr.length - 1] = (byte) 0;

		transport.send(sendArr);
	}

	/**
	 * Sends the SOCKS5 request: version 5, command, reserved 0, encoded address and two port
	 * bytes. The 5 extra bytes are the three leading bytes and the port. The next read is sized to
	 * the 5-byte reply header that step 3 in processIncoming parses.
	 */
	private void sendSocks5Connect() {
		// A null pendingHost lets step 4 complete at once, unless listener mode sets it in step 3.
		pendingHost = null;

		transport.setMaxPacketSize(5);

		// Listener mode sends BIND with an empty address and port 0, and clears the stored hosts
		// and ports so readSocks4Reply can fill them from the two replies.
		if (firewallListener) {
			localHost = "";
			localPort = 0;

			remoteHost = "";
			remotePort = 0;

			byte[] hostBuff = encodeSocksAddress("");
			byte[] sendArr = new byte[5 + hostBuff.length];

			int p = 0;
			sendArr[p++] = (byte) 5;
			sendArr[p++] = (byte) 2; // bind
			sendArr[p++] = (byte) 0; // RSV

			System.arraycopy(hostBuff, 0, sendArr, p, hostBuff.length);

			p += hostBuff.length;
			sendArr[p++] = (byte) 0;
			sendArr[p] = (byte) 0;

			transport.send(sendArr);
		}
		else {
			byte[] hostBuff = encodeSocksAddress(remoteHost);
			byte[] sendArr = new byte[5 + hostBuff.length];

			int p = 0;
			sendArr[p++] = (byte) 5;
			sendArr[p++] = (byte) 1;
			sendArr[p++] = (byte) 0;

			System.arraycopy(hostBuff, 0, sendArr, p, hostBuff.length);

			p += hostBuff.length;
			sendArr[p++] = (byte) (remotePort >> 8);
			sendArr[p] = (byte) (remotePort & 255);

			transport.send(sendArr);
		}
	}

	/**
	 * Runs once the TCP link or proxy tunnel is ready. It reports status, applies the SSL mode,
	 * restores the line settings (payload, packet size, blocking) and reports success through
	 * onConnectionResult. A failure is stored and reported as the connection result, and the
	 * transport is closed without raising.
	 */
	private void completeConnection() {
		final int COMPLETE_HANDSHAKE_WAIT_INTERVAL = 20;
		boolean certificateOK = true;

		if (firewallSettings != null && firewallSettings.getType() != 0) { // none
			reportStatus("Firewall connection complete.", null);
		}

		reportStatus("Remote host connection complete.", null);

		try {
			transport.setReadAhead(false);

			switch (connectionMode) {
			case 1: // SSL/TLS
				// Timed calls (startTime set) wait the configured timeout; otherwise the wait is
				// 20 seconds.
				certificateOK = negotiateSsl((startTime != 0) ? timeout : COMPLETE_HANDSHAKE_WAIT_INTERVAL);

				break;

			case 2: // plain first, SSL on the next completion
				switch (handshakeState) {
				case 1:
					// The first completion only arms SSL: handshakeState 2, CRLF payload and
					// read-ahead, then a return with no result reported; the next completion
					// negotiates.
					handshakeState = 2;

					transport.setPayload(CRLF_BYTES);
					transport.setReadAhead(true);

					return;

				case 2:
					certificateOK = negotiateSsl((startTime != 0) ? timeout : COMPLETE_HANDSHAKE_WAIT_INTERVAL);

					break;
				}

				break;
			}

			// A false result from negotiateSsl skips the settings and the result report.
			if (certificateOK) {
				transport.setPayload(sendPrefix);
				transport.setMaxPacketSize(maxLineLength);
				transport.setBlocking(singleLineMode);

				// onConnectionResult sets state 2 before read-ahead is reapplied and the lock is
				// signalled, so threads waiting in connectOrDisconnect or negotiateSsl see the new
				// state when they wake.
				onConnectionResult(null);
				transport.setReadAhead(flushOnWrite);
				lock.notifyAll();
			}
		}
		catch (Exception ex) {
			setError(ex);
			onConnectionResult(getError());

			try {
				transport.changeState(false, false);
			}
			catch (CryptoException e2) {
			}
		}
	}

	/**
	 * Hands a queued event to the master thread: it wakes waiters on the lock, then polls every 20
	 * ms until the event is consumed (action back to 0) or an error is stored. Callers fill the
	 * eventQueue fields before calling.
	 */
	private void waitForMainThread() {
		lock.notifyAll();

		while ((error == null) && !(eventQueue.action == 0)) { // 0: no pending event
			NetUtils.waitOn(lock, 20);
		}
	}

	/**
	 * Takes effect only when ensureSslProvider returns true.
	 */
	public final void setEnabledCipherSuites(String suites) {
		if (ensureSslProvider()) {
			sslHandshaker.setCipherSuites(suites);
		}
	}

	public final void setSslProvider(String value) {
		synchronized (lock) {
			sslProviderName = Base64Codec.nullToEmpty(value);

			if (value.length() > 0 && ensureSslProvider()) {
				sslHandshaker.setSessionIdContext(value);
			}
		}
	}

	/**
	 * Blocks until processIncoming captures the next complete line. A null responseLine is the
	 * request that processIncoming checks for. The buffer takes the primary charset, and auto
	 * flush turns read-ahead on so input arrives. If the connection drops first, it throws the
	 * stored error or 32000.
	 */
	final String sendAndReadLine(String terminator) {
		if (connectionState != 2) { // connected
			throw new CryptoException(1117, "Action impossible while not connected.");
		}

		expectedLength = 0;
		this.terminator = terminator;
		responseLine = null;
		responseBuffer.reset();
		responseBuffer.charsetName = charsetSettings.getPrimaryEncoding();

		setAutoFlush(true);

		while (responseLine == null) {
			if (!isConnected()) {
				throw (error == null) ? new CryptoException(32000, "Connection closed.") : error;
			}

			sleepRemaining();
		}

		expectedLength = 0;
		this.terminator = null;

		return responseLine;
	}

	/**
	 * With no master thread set, queued events are dispatched here as a timed call ends.
	 */
	@Override
	final void popThread() {
		super.popThread();

		if ((masterThread == null)) {
			eventQueue.dispatch();
		}
	}

	/**
	 * Refused with 101 while connecting or connected; null becomes empty.
	 */
	public final void setRemoteHost(String value) {
		synchronized (lock) {
			if (connectionState != 0 && connectionState != 3) {
				throw new CryptoException(101, "Cannot change the RemoteHost at this time. A connection is in progress.");
			}

			remoteHost = Base64Codec.nullToEmpty(value);
		}
	}

	/**
	 * Returns "" until buildNtlmAuthHeader has created the auth provider. The input's Latin-1
	 * bytes go through transformWithOne and are unsealed by the provider; the result is
	 * encodeWrapped and turned back into text. Any failure becomes CryptoException 0 with the
	 * cause's message.
	 */
	final String unwrapSspiToken(String sipro) {
		if (authProvider == null) {
			return "";
		}

		try {
			byte[] encrypted = Base64Codec.transformWithOne(Base64Codec.stringToLatin1Bytes(sipro));
			byte[] unsealed = authProvider.unsealMessage(encrypted);

			return Base64Codec.bytesToLatin1String(Base64Codec.encodeWrapped(unsealed));
		}
		catch (Exception ex) {
			throw new CryptoException(0, CryptoException.messageOf(ex));
		}
	}

	final void fireStatusMessage(String message) {
		onWarning(message);
	}

	public final void touchTransport() {
		SocketConnection current = transport;
	}

	public final boolean isCloseStreamAfterTransfer() {
		return closeStreamAfterTransfer;
	}

	public final boolean isSslIncludeCertChain() {
		return sslIncludeCertChain;
	}

	/**
	 * True only after a finished handshake, while the handshaker still holds its SSL socket.
	 */
	final boolean hasSslSocket() {
		return handshakeState == 3 && sslHandshaker != null && sslHandshaker.sslSocket != null;
	}

	/**
	 * Drops from SSL back to the plain socket the handshaker kept. The reader pauses, and the
	 * transport switches sockets. The SSL socket is closed with restart true so the plain one
	 * stays open. The reader then resumes with a 100 ms read timeout; close errors are ignored.
	 */
	final void stopSsl() {
		if (hasSslSocket()) {
			Socket oldSocket = transport.socket;

			transport.setReaderPaused(true);
			transport.setSocket(sslHandshaker.socket);

			if (SslHandshaker.isSslSocket(oldSocket)) {
				try {
					closeSockets(true, oldSocket, sslHandshaker.socket);
					transport.setSocket(sslHandshaker.socket);
				}
				catch (IOException e1) {
				}
			}

			transport.setReaderPaused(false);

			try {
				sslHandshaker.socket.setSoTimeout(100);
			}
			catch (Exception e2) {
			}

			handshakeState = 0; // idle
		}
	}

	/**
	 * Starts SSL on an open connection, waiting the timeout for timed calls and 20 seconds
	 * otherwise; a negotiation error disconnects quietly and is rethrown.
	 */
	final void startSsl() {
		int handshakeWaitInterval = (startTime != 0) ? timeout : 20;

		synchronized (lock) {
			if (!isConnected()) {
				throw new CryptoException(211, "StartSSL can only be invoked while the control is connected.");
			}

			try {
				negotiateSsl(handshakeWaitInterval);
			}
			catch (CryptoException ex) {
				try {
					connectOrDisconnect(false, false);
				}
				catch (CryptoException e2) {
				}

				throw ex;
			}
		}
	}

	/**
	 * While initialized is false, creates the handshaker through ConnectionFactory if needed and
	 * returns true (13001 if none can be made). Once initialized it returns false, and the SSL
	 * setters do nothing.
	 */
	protected final boolean ensureSslProvider() {
		if (!initialized) {
			if (sslHandshaker == null) {
				sslHandshaker = ConnectionFactory.create(this, lock);

				if (sslHandshaker == null) {
					throw new CryptoException(13001, "Cannot find SSL security provider.");
				}
			}

			return true;
		}

		return false;
	}

	public final int getSslCipherStrength() {
		return (sslHandshaker != null) ? sslHandshaker.getMinCipherBits() : 0;
	}

	public final String getSslProtocolName() {
		return (sslHandshaker != null) ? sslHandshaker.getProtocol() : "";
	}

	public final String getSslCipherNames() {
		return (sslHandshaker != null) ? sslHandshaker.getCipherSuitesText() : "";
	}

	public final int getSslEnabledProtocols() {
		return (sslHandshaker != null) ? sslHandshaker.getProtocolMask() : 0;
	}

	public final CertificateEntry getTrustedCertificate() {
		return trustedCertificate;
	}

	public final CertificateEntry getClientCertificate() {
		return clientCertificate;
	}

	/**
	 * Reads and writes named settings: a valueless property returns the current value as text,
	 * while a valued one applies it and returns "". Keys not matched go to the superclass.
	 */
	@Override
	protected String applyConfig(ConfigProperty property) {
		if (property.matchesKey("Domain")) {
			if (property.valueless) {
				return domain;
			}

			domain = property.value;

		}
		else if (property.matchesKey("LocalHost")) {
			if (property.valueless) {
				return getLocalHost();
			}

			setLocalHost(property.value);
		}
		else if (property.matchesKey("LocalPort")) {
			if (property.valueless) {
				return "" + getLocalPort();
			}

			setLocalPort(property.getInt());
		}
		else if (property.matchesKey("FirewallData")) {
			if (property.valueless) {
				return Base64Codec.bytesToDefaultString(firewallData);
			}

			// A null conversion leaves empty data; otherwise the bytes are copied, under lock,
			// only while disconnected or closing, else 211.
			byte[] oBytes = Base64Codec.stringToBytes(property.value);
			int len = oBytes != null ? oBytes.length : 0;

			synchronized (lock) {
				if (connectionState != 0 && connectionState != 3) {
					throw new CryptoException(211, "Action impossible in control's present state.");
				}

				if (oBytes == null) {
					firewallData = EMPTY_BYTES;
				}
				else {
					firewallData = new byte[len];
					System.arraycopy(oBytes, 0, firewallData, 0, len);
				}
			}

		}
		else if (property.matchesKey("FirewallListener")) {
			if (property.valueless) {
				return "" + firewallListener;
			}

			boolean oBool = property.getBoolean();

			synchronized (lock) {
				if (connectionState != 0 && connectionState != 3) {
					throw new CryptoException(211, "Action impossible in control's present state.");
				}

				firewallListener = oBool;
			}

		}
		else if (property.matchesKey("SingleLineMode")) {
			if (property.valueless) {
				return "" + singleLineMode;
			}

			setSingleLineMode(property.getBoolean());

		}
		else if (property.matchesKey("TcpNoDelay")) {
			if (property.valueless) {
				return "" + transport.tcpNoDelay;
			}

			setTcpNoDelay(property.getBoolean());

		}
		else if (property.matchesKey("InBufferSize")) {
			if (property.valueless) {
				return "" + transport.receiveBufferSize;
			}

			setInBufferSize(property.getInt());

		}
		else if (property.matchesKey("OutBufferSize")) {
			if (property.valueless) {
				return "" + transport.sendBufferSize;
			}

			setOutBufferSize(property.getInt());
		}
		else if (property.matchesKey("MaxLineLength")) {
			if (property.valueless) {
				return "" + maxLineLength;
			}

			setMaxLineLength(property.getInt());

		}
		else if (property.matchesKey("UseHTTPPolicyFileMethod")) {
			// accepted but has no effect
			if (property.valueless) {
				return "false";
			}

			property.getBoolean();

			synchronized (lock) {
			}

		}
		else if (property.matchesKey("hf13FireConnectionStatusFromMainThread")) {
			if (property.valueless) {
				return "" + fireStatusFromMainThread;
			}

			fireStatusFromMainThread = property.getBoolean();

		}
		else if (property.matchesKey("HF12FireFromMasterThread")) {

			if (property.valueless) {
				return "" + useMasterThread;
			}

			useMasterThread = property.getBoolean();

		}
		else if (property.matchesKey("UseIPv6")) {
			// accepted but has no effect
			if (property.valueless) {
				return "" + false;
			}

			property.getBoolean();

		}
		else if (property.matchesKey("MaxTransferRate")) {

			if (property.valueless) {
				return "" + transport.sequence;
			}

			setMaxTransferRate(property.getLong());

		}
		else if (property.matchesKey("SSLIncludeCertChain")) {
			if (property.valueless) {
				return "" + sslIncludeCertChain;
			}

			sslIncludeCertChain = property.getBoolean();

		}
		else if (property.matchesKey("SSLProtocol") || property.matchesKey("SSLContextProtocol")) {

			if (property.valueless) {
				return getSslProtocolName();
			}

			// SSLProtocol and SSLContextProtocol both go to setSslCertificateStore, which sets the
			// handshaker's protocol.
			setSslCertificateStore(property.value);

		}
		else if (property.matchesKey("SSLPreferPFSCipherSuites")) {
			if (property.valueless) {
				return "" + ((sslHandshaker != null) ? sslHandshaker.isOrderDheFirst() : false);
			}

			boolean oBool = property.getBoolean();

			if (ensureSslProvider()) {
				sslHandshaker.setOrderDheFirst(oBool);
			}

		}
		else if (property.matchesKey("SSLPreferEnabledCipherSuites")) {
			if (property.valueless) {
				return "" + ((sslHandshaker != null) ? sslHandshaker.isUseEnabledCipherSuites() : false);
			}

			boolean oBool = property.getBoolean();

			if (ensureSslProvider()) {
				sslHandshaker.setUseEnabledCipherSuites(oBool);
			}
		}
		else if (property.matchesKey("SSLEnabledCipherSuites")) {
			if (property.valueless) {
				return getSslCipherNames();
			}

			setEnabledCipherSuites(property.value);
		}
		else if (property.matchesKey("ReuseSSLSession")) {
			if (property.valueless) {
				return "" + reuseSslSession;
			}

			reuseSslSession = property.getBoolean();

		}
		else if (property.matchesKey("SSLProvider")) {
			if (property.valueless) {
				return "" + getSslProviderName();
			}

			setSslProvider(property.value);

		}
		else if (property.matchesKey("SSLCipherStrength")) {
			if (property.valueless) {
				return "" + getSslCipherStrength();
			}

			setCipherStrength(property.getInt());

		}
		else if (property.matchesKey("SSLEnabledProtocols")) {
			if (property.valueless) {
				return "" + getSslEnabledProtocols();
			}

			setSslEnabledProtocols(property.getInt());

		}
		else if (property.matchesKey("SSLClientMode")) {
			if (property.valueless) {
				return "" + sslClientMode;
			}

			sslClientMode = property.getBoolean();

		}
		else if (property.matchesKey("UseDefaultCredentials")) {
			if (property.valueless) {
				return "" + useDefaultCredentials;
			}

			useDefaultCredentials = property.getBoolean();

		}
		else if (property.matchesKey("AcceptAnyServerCert")) {
			if (property.valueless) {
				return "" + acceptAnyServerCert;
			}

			acceptAnyServerCert = property.getBoolean();

		}
		else if (property.matchesKey("SSLEnableRenegotiation")) {
			if (property.valueless) {
				return "" + sslEnableRenegotiation;
			}

			sslEnableRenegotiation = property.getBoolean();

		}
		else if (property.matchesKey("ExtendedProtection")) {
			if (property.valueless) {
				return "" + extendedProtection;
			}

			extendedProtection = property.getBoolean();

		}
		else if (property.matchesKey("FirewallAutoDetect")) {
			// Each firewall key first recreates firewallSettings if it is null, then reads or
			// writes it.
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return "" + firewallSettings.isAutoDetect();
			}

			firewallSettings.setAutoDetect(property.getBoolean());

		}
		else if (property.matchesKey("FirewallType")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return "" + firewallSettings.getType();
			}

			firewallSettings.setType(property.getInt());

		}
		else if (property.matchesKey("FirewallHost")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return firewallSettings.getHost();
			}

			firewallSettings.setHost(property.value);

		}
		else if (property.matchesKey("FirewallPort")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return "" + firewallSettings.getPort();
			}

			firewallSettings.setPort(property.getInt());

		}
		else if (property.matchesKey("FirewallUser")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return firewallSettings.getUser();
			}

			firewallSettings.setUser(property.value);

		}
		else if (property.matchesKey("FirewallPassword")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return firewallSettings.getPassword();
			}

			firewallSettings.setPassword(property.value);

		}
		else if (property.matchesKey("FirewallAuthorization")) {
			if (firewallSettings == null) {
				firewallSettings = new FirewallSettings();
			}

			if (property.valueless) {
				return firewallSettings.getAuthorization();
			}

			firewallSettings.setAuthorization(property.value);

		}
		else if (property.matchesKey("CloseStreamAfterTransfer")) {
			if (property.valueless) {
				return "" + closeStreamAfterTransfer;
			}

			closeStreamAfterTransfer = property.getBoolean();

		}
		else if (property.matchesKey("UseSystemSSPI")) {
			if (property.valueless) {
				return "" + useSystemSspi;
			}

			useSystemSspi = property.getBoolean();

		}
		else if (property.matchesKey("KerberosSPN")) {
			if (property.valueless) {
				return kerberosSpn;
			}

			kerberosSpn = property.value;

		}
		else if (property.matchesKey("TCPKeepAlive")) {
			if (property.valueless) {
				return "" + isTcpKeepAlive();
			}

			setTcpKeepAlive(property.getBoolean());

		}
		else if (property.matchesKey("KeepAliveTime")) {
			if (property.valueless) {
				return "" + transport.trafficClass;
			}

			setKeepAliveTime(property.getInt());

		}
		else if (property.matchesKey("KeepAliveInterval")) {
			if (property.valueless) {
				return "" + transport.timeout;
			}

			setKeepAliveInterval(property.getInt());

		}
		else if (property.matchesKey("LingerTime")) {
			if (property.valueless) {
				return "" + transport.lingerTime;
			}

			int lingerTime = property.getInt();

			synchronized (lock) {
				transport.setLingerTime(lingerTime);
			}

		}
		else if (property.matchesKey("Linger")) {
			if (property.valueless) {
				return "" + transport.soLinger;
			}

			setLinger(property.getBoolean());

		}
		else if (property.matchesKey("NoLMResponseNTLMv1")) {
			if (property.valueless) {
				return "" + noLmResponse;
			}

			noLmResponse = property.getBoolean();

		}
		else if (property.matchesKey("UseNTLMV2")) {
			if (property.valueless) {
				return "" + useNtlmV2;
			}

			useNtlmV2 = property.getBoolean();

		}
		else if (property.matchesKey("KerberosModuleOptions")) {
			if (property.valueless) {
				return kerberosModuleOptions;
			}

			kerberosModuleOptions = property.value;

		}
		else if (property.matchesKey("KerberosRealm")) {
			if (property.valueless) {
				return kerberosRealm;
			}

			kerberosRealm = property.value;

		}
		else if (property.matchesKey("KerberosKDC")) {
			if (property.valueless) {
				return kerberosKdc;
			}

			kerberosKdc = property.value;

		}
		else if (property.matchesKey("AutoSetKerberosProps")) {
			if (property.valueless) {
				return "" + autoSetKerberosProps;
			}

			autoSetKerberosProps = property.getBoolean();

		}
		else if (property.matchesKey("KerberosLog") && property.valueless) {
			// Only a valueless KerberosLog is handled here, returning the provider's log, or ""
			// with no provider; a valued one falls through to the superclass.
			if (authProvider != null) {
				return authProvider.getDebugLog();
			}

		}
		else if (property.matchesKey("HTTPErrorEncoding")) {
			if (property.valueless) {
				return httpErrorEncoding;
			}

			httpErrorEncoding = property.value;

		}
		else if (property.matchesKey("ConnectionTimeout")) {
			if (property.valueless) {
				return "" + connectionTimeout;
			}

			connectionTimeout = property.getInt();

		}
		else {
			return super.applyConfig(property);
		}

		return "";
	}

	/**
	 * Produces the token text for a Proxy-Authorization header. The provider is created once, so
	 * useSystemSspi, extendedProtection, useNtlmV2 and the pending certificate are read only on
	 * first use, while the Kerberos fields are applied again on every call. The challenge, empty
	 * for the first request, goes through transformWithOne.
	 */
	final String buildNtlmAuthHeader(String scheme, String user, String password, String host, String challenge) {
		if (authProvider == null) {
			authProvider = new NtlmAuthenticator(useSystemSspi, extendedProtection);
			authProvider.setUseNtlmV2(useNtlmV2);
			authProvider.setCertificate(sslHandshaker != null ? sslHandshaker.getPendingCertificate() : null);
		}

		authProvider.setServicePrincipal(kerberosSpn);
		authProvider.setKerberosRealm(kerberosRealm);
		authProvider.setKerberosPassword(kerberosKdc);
		authProvider.setUseSpnego(autoSetKerberosProps);

		try {
			authProvider.setUseNtResponse(noLmResponse);
			byte[] requestBytes = Base64Codec.transformWithOne(Base64Codec.stringToLatin1Bytes(challenge));
			byte[] ntlmBytes = authProvider.generateToken(scheme, user, domain, password, host, requestBytes);

			if (ntlmBytes == null) {
				return "";
			}

			// The wrapped encoding is joined into one line so it fits in a single header; a null
			// token gives "" and any failure becomes CryptoException 0.
			return Base64Codec.bytesToLatin1String(Base64Codec.encodeWrapped(ntlmBytes)).replaceAll("\r\n", "");
		}
		catch (Exception ex) {
			throw new CryptoException(0, CryptoException.messageOf(ex));
		}
	}

	/**
	 * Mode 0 becomes 1 (SSL/TLS from the start); other values pass through unchanged.
	 */
	void updateFirewallType() {
		connectionMode = requestedMode == 0 ? 1 : requestedMode;
	}

	@Override
	public void logNumbered(int code, String message) {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	public void onBinaryData(int type, byte[] data) {
	}

	/**
	 * Kept in the transport's sequence field, which getMaxTransferRate and the MaxTransferRate
	 * setting read back.
	 */
	final void setMaxTransferRate(long value) {
		synchronized (lock) {
			transport.sequence = value;
		}
	}

	/**
	 * Called when a handshake ends. On the master thread, or when there is none, it acts only for
	 * the current socket: it stores any error, reports status and passes the arguments to
	 * onSocketReplaced, which installs certificateChain as the new socket. Other threads queue
	 * action 6, wait for it to be handled, then call onSocketReplaced themselves; that method
	 * checks the socket again.
	 */
	public final void onSslHandshakeEvent(CryptoException error, Object socket, Object certificateChain) {
		synchronized (lock) {
			if ((masterThread == null) || (Thread.currentThread() == masterThread)) {
				if (transport.socket == socket) {
					if (error != null) {
						setError(error);

						reportStatus("SSL connection broken.", this.error);

					}
					else {
						reportStatus("SSL handshake complete.", this.error);
					}

					onSocketReplaced(error, socket, certificateChain, false);
				}
			}
			else {
				eventQueue.action = 6; // onSslHandshakeEvent event
				eventQueue.error = error;
				eventQueue.firstArg = socket;
				eventQueue.secondArg = certificateChain;

				waitForMainThread();

				onSocketReplaced(error, socket, certificateChain, false);
			}
		}
	}

	/**
	 * Rejects a certificate without a private key (223) or without an X.509 certificate (281);
	 * null clears it.
	 */
	public final void setClientCertificate(CertificateEntry value) {
		if (value != null) {
			if (!value.hasPrivateKey()) {
				throw new CryptoException(223, "SSLCert must have a private key.");
			}

			if (value.getX509Certificate() == null) {
				throw new CryptoException(281, "SSLCert must have an X509 certificate.");
			}
		}

		clientCertificate = value;
	}

	/**
	 * A sink may implement either interface or both; directListener records whether it is a
	 * ResultListener, and the constructor reads it.
	 */
	public void setListener(Object value) {
		if (value instanceof ControlEventListener) {
			eventListener = (ControlEventListener) value;
		}

		if (value instanceof ResultListener) {
			listener = (ResultListener) value;
		}

		directListener = value instanceof ResultListener;
	}

	public void setLocalHost(String value) {
		synchronized (lock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CryptoException(107, "Cannot change the LocalHost at this time. A connection is in progress.");
			}

			localHost = value;
			transport.setLocalHost(Base64Codec.nullToEmpty(value));
		}
	}

	public void onTrace(String line, int errorCode, String errorDescription) {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	/**
	 * Routes a status line to onTrace with code 0 and "OK", or with the error's code and message.
	 * When fireStatusFromMainThread is set and the caller is not the master thread, it queues
	 * action 7 and waits instead.
	 */
	public final void reportStatus(String statusMessage, CryptoException error) {
		if (fireStatusFromMainThread && masterThread != null && Thread.currentThread() != masterThread) {
			eventQueue.action = 7; // onTrace event
			eventQueue.target = statusMessage;
			eventQueue.error = error;

			waitForMainThread();
		}
		else if (error == null) {
			onTrace(statusMessage, 0, "OK");
		}
		else {
			onTrace(statusMessage, error.getErrorCode(), error.getMessage());
		}
	}

	/**
	 * When closing before finished, it disconnects quietly; it then disconnects the transport, if
	 * present, before the superclass handles the change.
	 */
	@Override
	public void onStateChanged(boolean closing) {
		if (closing && !finished) {
			try {
				connectOrDisconnect(false, false);
			}
			catch (Exception ex) {
			}
		}

		if (transport != null) {
			transport.disconnect();
		}

		super.onStateChanged(closing);
	}

	/**
	 * Starts or stops the connection through transport.changeState. A connect targets the firewall
	 * host and port when a firewall type is set, otherwise the remote host, and resets the proxy
	 * state. A disconnect marks state 3, or just closes the transport when already 0. With
	 * canRaiseException, the call blocks until connectionState leaves its starting value and
	 * errors are thrown.
	 */
	final void connectOrDisconnect(boolean connect, boolean canRaiseException) {
		int oldTimeout = timeout;

		// A positive connectionTimeout replaces timeout only for a raising connect; finally
		// restores the old value.
		if (connect && canRaiseException && connectionTimeout > 0) {
			timeout = connectionTimeout;
		}

		try {
			if (connect) {
				updateFirewallType();

				if (firewallSettings != null && firewallSettings.getType() != 0) { // firewall in use
					transport.setRemoteHost(firewallSettings.getHost());
					transport.setRemotePort(firewallSettings.getPort());

				}
				else {
					transport.setRemoteHost(remoteHost);
					transport.setRemotePort(remotePort);
				}

				if (debugLog != null) {
					debugLog.output = new StringBuffer();
				}

				connectionState = 1; // connecting
				firewallStep = 0;
				responseBuffer.reset();
				setError(null);

				transport.setReadAhead(true);

			}
			else if (connectionState == 0) {
				transport.changeState(false, false);

				return;

			}
			else {
				connectionState = 3; // closing
			}

			// Mode 1 lets proxy errors reset state to 0 so the wait below ends; mode 2 leaves the
			// reporting to events.
			firewallFailureMode = canRaiseException ? 1 : 2; // 1: raise, 2: report through events
			// hint is the state to wait out: 1 when connecting, 3 when closing;
			// onConnectionResult, onConnectionClosed or an error moves it on.
			int hint = connectionState;

			try {
				transport.changeState(connect, canRaiseException);
			}
			catch (CryptoException ex) {
				// A failed start returns to state 0, so setters work and a retry is allowed.
				connectionState = 0;
				throw ex;
			}

			if (firewallFailureMode == 1) {
				while (hint == connectionState) {
					try {
						sleepRemaining();
					}
					catch (CryptoException ex) {
						connectionState = 0;
						transport.changeState(false, false);
						throw ex;
					}
				}
			}

		}
		finally {
			timeout = oldTimeout;
		}
	}

	final void writeBytes(byte[] buffer, int size, int flush) {
		writeBlocks(buffer, 0, size, flush);
	}

	/**
	 * Server certificate check on the master thread. The shared flag aborted[0] is set true when
	 * acceptAnyServerCert is on, or when the trusted certificate's bytes are the "*" wildcard.
	 * Otherwise, with a trusted certificate, it becomes the result of comparing its bytes with the
	 * server's. With no trusted certificate, or with a flag already true, it is left as received.
	 * The debug log, or else the listener, then sees the flag and can change it. Other threads
	 * queue action 3 and wait.
	 */
	@Override
	public void onPart(byte[] certBytes, String encoding, String password, String keyClass, boolean[] aborted) {
		if ((masterThread == null) || (Thread.currentThread() == masterThread)) {
			CertificateEntry oldCertificate = trustedCertificate;
			CertificateEntry certificate = new CertificateEntry(certBytes);
			boolean checkResult;

			if (acceptAnyServerCert) {
				aborted[0] = true;

			}
			else if (oldCertificate != null) {
				byte[] referenceBytes = oldCertificate.getCertBytes();

				if (!aborted[0] && referenceBytes.length > 0) {
					if (Base64Codec.arraysEqual(referenceBytes, wildcardBytes)) {
						aborted[0] = true;

					}
					else {
						checkResult = Base64Codec.sameCertificate(referenceBytes, certificate.getCertBytes());

						aborted[0] = checkResult;
					}
				}
			}

			if (debugLog != null) {
				debugLog.onPart(certBytes, encoding, password, keyClass, aborted);

			}
			else if (listener != null) {
				listener.onPart(certBytes, encoding, password, keyClass, aborted);
			}

		}
		else {
			eventQueue.action = 3; // onPart event
			eventQueue.bytes = certBytes;
			eventQueue.namespace = encoding;
			eventQueue.prefix = password;
			eventQueue.address = keyClass;
			eventQueue.flags = aborted;

			waitForMainThread();
		}
	}

	public void onOutputData(byte[] data, boolean eol) {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	public void setLocalPort(int value) {
		synchronized (lock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CryptoException(106, "Cannot change the LocalPort at this time. A connection is in progress.");
			}

			transport.setLocalPort(value);
		}
	}

	public void setTcpKeepAlive(boolean value) {
		synchronized (lock) {
			transport.setKeepAlive(value);
		}
	}

	void writeRaw(byte[] data) {
		writeBlocks(data, 0, data.length, 1);
	}

	/**
	 * Reports the handshaker's session id context once it exists, otherwise the stored name.
	 */
	public final String getSslProviderName() {
		return sslHandshaker != null ? sslHandshaker.getSessionIdContext() : sslProviderName;
	}

	public final boolean isAcceptAnyServerCert() {
		return acceptAnyServerCert;
	}

	public final boolean isAborted() {
		return aborted;
	}

	public final boolean isConnected() {
		return (connectionState == 2);
	}

	public final boolean isLinger() {
		return transport.soLinger;
	}

	public final boolean isTcpNoDelay() {
		return transport.tcpNoDelay;
	}

	public final int getKeepAliveTime() {
		return transport.trafficClass;
	}

	public final int getKeepAliveInterval() {
		return transport.timeout;
	}

	public final int getInBufferSize() {
		return transport.receiveBufferSize;
	}

	public final int getOutBufferSize() {
		return transport.sendBufferSize;
	}

	final long getMaxTransferRate() {
		return transport.sequence;
	}

	/**
	 * Encodes the provider's emptyBytes() the same way buildNtlmAuthHeader encodes a token; ""
	 * when no provider exists.
	 */
	final String getAuthToken() {
		if (authProvider == null) {
			return "";
		}

		try {
			return Base64Codec.bytesToLatin1String(Base64Codec.encodeWrapped(authProvider.emptyBytes())).replaceAll("\r\n", "");
		}
		catch (Exception ex) {
			throw new CryptoException(0, CryptoException.messageOf(ex));
		}
	}

	/**
	 * Calls onPostConnect once the link is usable: connected for plain modes, or SSL established
	 * when requestedMode is 1.
	 */
	final void maybeFlush() {
		boolean establishedState = connectionState == 2; // connected

		if (requestedMode == 1) { // SSL mode waits for the handshake
			establishedState = handshakeState == 3; // SSL established
		}

		if (establishedState) {
			onPostConnect();
		}
	}

	/**
	 * With an error, it reports and fails the connection. With null it starts the phase after TCP:
	 * it reopens the record file for appending if one is named, then sends the first proxy request
	 * for the firewall type, or completes directly when there is no firewall. processIncoming then
	 * handles the proxy's replies by firewallStep.
	 */
	final void onRemoteDisconnect(CryptoException error) {
		if (error != null) {
			reportStatus("Remote host disconnected.", error);

			setError(error);
			onConnectionResult(error);

		}
		else {
			closeRecordFile();

			if (recordFile.length() > 0) {
				try {
					recordStream = new FileOutputStream(recordFile, true);
				}
				catch (IOException e) {
					throw new CryptoException(303, "Error opening file to record.");
				}
			}

			try {
				if (firewallSettings != null && firewallSettings.getType() != 0) { // firewall in use
					// Blocking flag and payload saved here are restored by handleHttpProxyLine
					// once the tunnel is up.
					savedFlag = transport.blocking;
					savedBytes = transport.payload;

					transport.setBlocking(false);

					switch (firewallSettings.getType()) {
					case 1: // HTTP 1.0
					{
						// Sends an HTTP 1.0 CONNECT with optional Basic authorization, then
						// firewallData and an empty line; processIncoming parses the reply line by
						// line.
						transport.setPayload(CRLF_BYTES);

						headerBuffer.reset();
						firewallReply = null;

						String request = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n";
						String authorization = firewallSettings.getAuthorization();

						if (authorization.length() > 0) {
							request += ("Proxy-Authorization: Basic " + authorization + "\r\n");
						}

						transport.send(Base64Codec.stringToBytes(request.toString()));

						if (firewallData.length > 0) {
							transport.send(firewallData);
						}

						transport.send(CRLF_BYTES);

						break;
					}

					case 2: // Socks4
						transport.setPayload(EMPTY_BYTES);
						// A SOCKS4 reply is 8 bytes.
						transport.setMaxPacketSize(8);

						sendSocks4Connect();

						break;

					case 3: // Socks5
						firewallStep = 1;
						transport.setPayload(EMPTY_BYTES);
						// The method-selection reply is two bytes, version and chosen method; the
						// greeting below offers methods 0 and 2.
						transport.setMaxPacketSize(2);

						byte[] sendArr = new byte[4];

						sendArr[0] = (byte) 5;
						sendArr[1] = (byte) 2;// two authentication methods
												// (noAuth; userPass)
						sendArr[2] = (byte) 0;
						sendArr[3] = (byte) 2;

						transport.send(sendArr);

						break;

					case 4: // HTTP NTLM
					case 5: // HTTP Kerberos
					{
						// The first CONNECT carries an initial token built from an empty
						// challenge; handleHttpProxyReply reads the proxy's challenge from step 1.
						transport.setBlocking(true);

						headerBuffer.reset();
						firewallReply = null;

						String authResp = buildNtlmAuthHeader(getAuthScheme(), firewallSettings.getUser(), firewallSettings.getPassword(), remoteHost,
								"");
						String line = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n" + "Proxy-Authorization: " + getAuthScheme() + " "
								+ authResp + "\r\n" + "Proxy-Connection: Keep-Alive\r\n\r\n";

						transport.send(Base64Codec.stringToBytes(line.toString()));

						if (firewallData.length > 0) {
							transport.send(firewallData);
						}

						firewallStep = 1;

						break;

					}

					case 6: { // Socks4a
						transport.setPayload(EMPTY_BYTES);
						transport.setMaxPacketSize(8);
						try {
							sendSocks4Connect();
						}
						catch (CryptoException e2) {
							// Only the lookup failure (118) falls back to a SOCKS4a request; other
							// errors propagate.
							if (e2.getErrorCode() != 118) {
								throw e2;
							}

							byte[] userBuff = Base64Codec.stringToBytes(firewallSettings.getUser());
							byte[] fqdnBuff = encodeSocksAddress(remoteHost);
							int fqdnLen = fqdnBuff.length;
							// Length is 8 header bytes, user, zero, name, zero; fqdnLen - 2 drops
							// the type and length bytes. Example: a 3-byte user and an
							// 11-character host give 24 bytes, with zeros at 11 and 23.
							byte[] sendArray = new byte[10 + userBuff.length + (fqdnLen - 2)];

							sendArray[0] = (byte) 4;
							sendArray[1] = (byte) 1;
							sendArray[2] = (byte) (remotePort >> 8);
							sendArray[3] = (byte) (remotePort & 255);
							sendArray[4] = (byte) 0;
							sendArray[5] = (byte) 0;
							sendArray[6] = (byte) 0; // bad ip
							sendArray[7] = (byte) 1;

							System.arraycopy(userBuff, 0, sendArray, 8, userBuff.length);

							sendArray[8 + userBuff.length] = (byte) 0;

							System.arraycopy(fqdnBuff, 2, sendArray, 9 + userBuff.length, fqdnLen - 2);

							sendArray[sendArray.length - 1] = (byte) 0;

							transport.send(sendArray);
						}

						break;
					}

					case 8: { // HTTP Basic auth
						transport.setBlocking(true);

						headerBuffer.reset();
						firewallReply = null;

						// Clears the previous challenge so step 2 of handleHttpProxyLine parses a
						// fresh one.
						proxyAuthenticator.clear();

						String line = "CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n" + "Host: " + remoteHost + ":" + remotePort + "\r\n"
								+ "Content-Length: 0\r\n" + "Proxy-Connection: Keep-Alive\r\n" + "Pragma: no-cache\r\n\r\n";

						transport.send(Base64Codec.stringToBytes(line.toString()));

						if (firewallData.length > 0) {
							transport.send(firewallData);
						}

						firewallStep = 1;

						break;
					}

					}
				}
				else { // no firewall settings
					completeConnection();
				}

			}
			catch (CryptoException e) {
				// For a raising connect, state drops to 0 at once so the wait loop in
				// connectOrDisconnect ends.
				setError(e);

				if (firewallFailureMode == 1) {
					connectionState = 0;
				}

				try {
					transport.changeState(false, false);
				}
				catch (CryptoException e1) {
				}
			}
		}
	}

	/**
	 * Reports like onSslHandshakeEvent for the current socket, but calls onSocketReplaced with
	 * closeOnly set, so it returns without touching sockets or state.
	 */
	final void onSslClosed(CryptoException error, Object socket, Object certificateChain) {
		if (transport.socket == socket) {
			if (error != null) {
				setError(error);

				reportStatus("SSL connection broken.", this.error);

			}
			else {
				reportStatus("SSL handshake complete.", this.error);
			}

			onSocketReplaced(error, socket, certificateChain, true);
		}
	}

	/**
	 * Closes the SSL socket if active, plus the plain socket the handshaker kept, or startSocket
	 * when there is none.
	 */
	final void closeTransportSockets(Socket startSocket) throws IOException {
		SSLSocket sslSocket = (sslHandshaker != null) ? sslHandshaker.sslSocket : null;
		Socket socket = null;

		if (sslHandshaker != null) {
			socket = sslHandshaker.socket;
		}

		closeSockets(false, sslSocket, socket != null ? socket : startSocket);
	}

	/**
	 * Copied; applied now only when connected, otherwise completeConnection applies it.
	 */
	public final void setSendPrefix(byte[] data) {
		synchronized (lock) {
			sendPrefix = Base64Codec.copyOrEmpty(data);

			if (connectionState == 2) { // connected
				transport.setPayload(sendPrefix);
			}
		}
	}

	/**
	 * Certificate checks are forwarded only while connecting or connected; at other times the flag
	 * is left as it is.
	 */
	public final void forwardCertificateCheck(byte[] certBytes, String encoding, String password, String keyClass, boolean[] aborted) {
		synchronized (lock) {
			if (connectionState == 1 || connectionState == 2) { // connecting or connected
				verifyCertificate(certBytes, encoding, password, keyClass, aborted);
			}
		}
	}

	/**
	 * Entry point for each received line or packet; nothing is done once an error is stored. While
	 * connected, the data fills a line asked for by sendAndReadLine or goes to recordStream2, and
	 * is then passed to onOutputData. Before that, it goes to the state machine of the firewall
	 * type. Proxy errors are stored, state drops to 0 for raising connects, and the transport
	 * closes quietly.
	 */
	final void processIncoming(byte[] reply, boolean EOL) {
		if (error == null) {
			boolean requestCompleted = connectionState == 2; // connected

			if (requestCompleted) {
				if (responseLine == null) { // a line is awaited
					responseBuffer.setBytes(reply);
					// A line is complete at end of line, or when expectedLength > 0 and that many
					// bytes are buffered; expectedLength 4 completes on 4 bytes without end of
					// line.
					boolean readyLine = EOL || expectedLength > 0 && responseBuffer.length >= expectedLength;

					if (readyLine) {
						if (terminator == null) {
							responseLine = responseBuffer.toString();

						}
						else {
							responseLine = Base64Codec.decodeBytes(responseBuffer.toByteArray(), terminator);
						}

						responseBuffer.reset();
						// Read-ahead goes off again until the next sendAndReadLine turns it on.
						setAutoFlush(false);
					}
				}
				else {
					try {
						if (recordStream2 != null) {
							recordStream2.write(reply);
						}
					}
					catch (Exception ex) {
						setError(ex);
					}
				}

				onOutputData(reply, EOL);

			}
			else {
				try {
					if (firewallSettings == null || firewallSettings.getType() == 0) { // no firewall
						Socket socket = transport.socket;

						// With no firewall, data can arrive before completeConnection sets state
						// 2; this waits in 100 ms steps and replays the data once connected. It
						// drops the data if the socket changes or closing starts.
						while (socket == transport.socket && connectionState != 3) { // not closing
							NetUtils.waitOn(lock, 100);

							if (connectionState == 2) { // connected
								processIncoming(reply, EOL);

								return;
							}
						}

						return;
					}

					switch (firewallSettings.getType()) {
					case 1: // HTTP 1.0
						// The first full line is the status line, kept as firewallReply without
						// its trailing CR; partial pieces wait in headerBuffer.
						if (firewallReply == null) {
							if (EOL) {
								headerBuffer.append(reply, reply.length);

								if (headerBuffer.buffer[headerBuffer.length - 1] == 13) { // drop trailing CR
									firewallReply = headerBuffer.getBytes(headerBuffer.length - 1);
								}
								else {
									firewallReply = headerBuffer.getBytes(headerBuffer.length);
								}
							}
							else {
								headerBuffer.setBytes(reply);
							}

						}
						else {
							// The blank line that ends the headers decides. Index 9 of "HTTP/1.0
							// 200 ..." is the first status digit: '2' (0x32) completes, and '4'
							// (0x34) fails with the line decoded using httpErrorEncoding. A status
							// line shorter than 10 bytes also fails.
							if (EOL && (reply.length == 0 || reply[0] == 13)) {
								try {
									if (firewallReply[9] == 0x32) {
										completeConnection();

									}
									else if (firewallReply[9] == 0x34) {
										throw new CryptoException(118, "Firewall error. "
												+ Base64Codec.decodeBytes(firewallReply, httpErrorEncoding) + ".");
									}
								}
								catch (IndexOutOfBoundsException e) {
									throw new CryptoException(118, "Firewall error. "
											+ Base64Codec.decodeBytes(firewallReply, httpErrorEncoding) + ".");
								}
							}
						}

						break;

					case 2: // Socks 4
					case 6: { // Socks 4a
						// reply[1] is the SOCKS4 status; 90 grants the request.
						if (reply[1] == 90) { // 90: request granted
							completeConnection();

						}
						else {
							String errorStr;

							try {
								// Codes 91 to 93 map to SOCKS4_ERRORS[1..3], so 92 gives its
								// identd message; other codes, negative byte values included, end
								// in the catch as "<not known>".
								errorStr = (int) reply[1] + ": " + SOCKS4_ERRORS[reply[1] - 90];

							}
							catch (ArrayIndexOutOfBoundsException e3) {
								errorStr = (int) reply[1] + ": <not known>";
							}

							throw new CryptoException(118, "Firewall error. " + errorStr + ".");
						}

						break;
					}

					case 3: // Socks 5
						switch (firewallStep) {
						// Step 1 reads the 2-byte method reply: 2 asks for user and password, 0
						// needs none, and 0xFF (-1 as a byte) means no offered method was
						// accepted.
						case 1:
							if (reply[1] == 2) {
								firewallStep = 2;

								byte[] userBuff = Base64Codec.stringToBytes(firewallSettings.getUser());
								byte[] passBuff = Base64Codec.stringToBytes(firewallSettings.getPassword());
								// Username/password request: version 1, user length, user,
								// password length, password; a 3-byte user and 5-byte password
								// give 11 bytes.
								byte[] sendArr = new byte[3 + userBuff.length + passBuff.length];

								sendArr[0] = (byte) 1;
								sendArr[1] = (byte) userBuff.length;

								System.arraycopy(userBuff, 0, sendArr, 2, userBuff.length);

								sendArr[userBuff.length + 2] = (byte) passBuff.length;

								System.arraycopy(passBuff, 0, sendArr, 3 + userBuff.length, passBuff.length);

								transport.send(sendArr);

							}
							else if (reply[1] == 0) {
								firewallStep = 3;

								sendSocks5Connect();

							}
							else if (reply[1] == (byte) -1) {
								firewallStep = 0;

								throw new CryptoException(118, "Firewall error. Authentication method not accepted by server.");

							}
							else {
								throw new CryptoException(118, "Firewall error. Authentication method not accepted by server.");
							}

							break;

						case 2:
							// Step 2: status byte 0 accepts the credentials; anything else names
							// the rejected user.
							if (reply[1] != 0) {
								throw new CryptoException(118, "Firewall error. User " + firewallSettings.getUser()
										+ " not accepted.");
							}

							firewallStep = 3;
							sendSocks5Connect();

							break;

						// Step 3 parses the 5-byte reply header: reply[1] status, reply[3] address
						// type, and reply[4] the first address byte or, for a name, its length.
						case 3: {
							if (reply[1] == 0) {
								byte addrType = reply[3];
								int replyLen = reply[4];
								byte replyRemain = 0;
								String address = null;

								// Each type sizes the rest of the reply: IPv4 three bytes plus
								// port (5), a name plus port (2 + length), IPv6 fifteen bytes plus
								// port (17).
								switch (addrType) {
								case (byte) 1: // IPv4
									replyRemain = 5;
									address = (replyLen & 0xFF) + ".";
									break;

								case (byte) 3: // Domain Name
									replyRemain = (byte) (2 + replyLen);
									address = "";
									break;

								case (byte) 4: // IPv6
									replyRemain = 17;
									address = Base64Codec.toHexByte(replyLen) + ":";
									break;

								default:
									throw new CryptoException(118, "Firewall error. " + Base64Codec.toSpacedHex(firewallReply)
											+ ".");
								}

								// Only listener mode keeps the start of the address for
								// readSocks4Reply; otherwise pendingHost stays null and step 4
								// completes at once.
								if (firewallListener) {
									pendingHost = address;
								}

								firewallStep = 4;
								transport.setMaxPacketSize(replyRemain);

							}
							else {
								String errorStr;

								try {
									// A SOCKS5 status indexes SOCKS5_ERRORS: 5 gives "Connection
									// refused.", and values above 8 or negative give "Unassigned".
									errorStr = (int) reply[1] + ": " + SOCKS5_ERRORS[reply[1]];

								}
								catch (ArrayIndexOutOfBoundsException e3) {
									errorStr = (int) reply[1] + ": Unassigned";
								}

								throw new CryptoException(118, "Firewall error." + errorStr + ".");
							}

							break;
						}

						// Step 4 receives the remainder of the reply, sized in step 3.
						case 4:
							readSocks4Reply(reply);

							break;
						}

						break;

					case 4: // HTTP NTLM
					case 5: // HTTP Kerberos
						handleHttpProxyReply(reply, EOL);

						break;

					case 8: // HTTP Basic
						handleHttpProxyLine(reply, EOL);

						break;
					}

				}
				catch (CryptoException e) {
					setError(e);

					if (firewallFailureMode == 1) { // raise
						connectionState = 0;
					}

					try {
						transport.changeState(false, false);
					}
					catch (CryptoException e2) {
					}
				}
			}
		}
	}

	/**
	 * On the master thread, or when there is none, it delivers to the debug log and the listener;
	 * other threads queue action 2 and wait.
	 */
	@Override
	public void onWarning(String message) {
		if ((masterThread == null) || (Thread.currentThread() == masterThread)) {
			if (debugLog != null) {
				debugLog.onWarning(message);
			}

			if (listener != null) {
				listener.onWarning(message);
			}
		}
		else {
			eventQueue.action = 2; // onWarning event
			eventQueue.address = message;

			waitForMainThread();
		}
	}

	/**
	 * While connected, a non-empty localHost, from setLocalHost or a SOCKS5 bind reply, wins over
	 * the transport's local address.
	 */
	public String getLocalHost() {
		synchronized (lock) {
			return (connectionState == 2) && (localHost.length() > 0) ? localHost : transport.getLocalHost();
		}
	}

	public void onErrorCode(int errorCode, String errorDescription) {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	/**
	 * Stores the given error, closes the record file and resets SSL state, then reports by phase.
	 * A failed connect (state 1) becomes a connection result, defaulting to 32000, and a later
	 * drop becomes a close; state 0 reports nothing.
	 */
	final void onConnectFailed(CryptoException error) {
		if (error != null) {
			setError(error);
		}

		closeRecordFile();
		handshakeState = 0; // idle

		if (connectionState == 1) { // connecting
			onConnectionResult((this.error == null) ? new CryptoException(32000, "Could not establish connection.") : this.error);
		}
		else if (connectionState != 0) {
			onConnectionClosed(this.error);
		}

		if (firewallSettings != null) {
			firewallSettings.setConnected(false);
		}
	}

	/**
	 * Sends all bytes through transport.sendBytes under lock; null or empty input does nothing,
	 * and a state other than connected throws 1117. With a positive timeout and no timed call
	 * running, a thread context is pushed for the send, and afterwards startTime is reset and the
	 * context popped when synchronizeEvents is set.
	 */
	public final void writeData(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}

		int oSize = data.length;

		writePending = false;

		if (data == null || oSize == 0) {
			return;
		}

		synchronized (lock) {
			if (connectionState != 2) { // connected
				throw new CryptoException(1117, "Action impossible while not connected.");
			}

			boolean popThread = timeout > 0 && startTime == 0;

			if (popThread) {
				pushThread();
			}

			try {
				transport.sendBytes(data, oSize);
			}
			finally {
				if (popThread) {
					startTime = 0;

					if (synchronizeEvents) {
						popThread();
					}
				}
			}
		}
	}

	final void verifyCertificate(byte[] certificate, String encoding, String password, String type, boolean[] handled) {
		onPart(certificate, encoding, password, type, handled);
	}

	public boolean isServerMode() {
		return false;
	}

	/**
	 * Entering a timed call resets handshakeState to idle.
	 */
	@Override
	void pushThread() {
		super.pushThread();
		handshakeState = 0; // idle
	}

	public void onCloseStatus(int errorCode, String errorDescription) {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	/**
	 * The error is raised through onError only while connected.
	 */
	final void onStopped(CryptoException error) {
		if (connectionState == 2) { // connected
			onError(error);
		}
	}

	public void onSecurityChanged(boolean enabled) {
	}

	/**
	 * localPort is set only from a SOCKS5 bind reply; while connected a nonzero value wins over
	 * the transport's port.
	 */
	public int getLocalPort() {
		synchronized (lock) {
			return (connectionState == 2) && (localPort != 0) ? localPort : transport.getLocalPort();
		}
	}

	public void onPostConnect() {
		if (eventListener != null) {
			ControlEventListener target = eventListener;
		}
	}

	@Override
	public final void setTimeout(int value) {
		super.setTimeout(value);
	}

	/**
	 * Finishes a handshake on the master thread: success resumes the reader, and failure stores
	 * the error and disconnects quietly. The result is reported when connected or failed.
	 * handshakeState becomes 3 either way, so negotiateSsl stops waiting. Other threads queue
	 * action 8 and wait.
	 */
	final void onSslFailure(CryptoException error) {
		if ((masterThread != null) && (Thread.currentThread() != masterThread)) {
			eventQueue.action = 8; // onSslFailure event
			eventQueue.error = error;
			eventQueue.firstArg = null;
			eventQueue.secondArg = null;

			waitForMainThread();

		}
		else {
			if (error == null) {
				reportStatus("SSL handshake complete.", this.error);

				transport.setReaderPaused(false);

			}
			else {
				setError(error);
				reportStatus("SSL connection broken.", this.error);

				try {
					connectOrDisconnect(false, false);
				}
				catch (CryptoException e) {
				}
			}

			if ((connectionState == 2) || (error != null)) { // connected or failed
				onConnectionResult(error);
			}

			handshakeState = 3; // SSL established
		}
	}

	/**
	 * Read-ahead follows this flag at once only while connected; completeConnection applies it
	 * when the connection opens.
	 */
	public void setAutoFlush(boolean value) {
		synchronized (lock) {
			flushOnWrite = value;

			if (connectionState == 2) { // connected
				transport.setReadAhead(value);
			}
		}
	}

	/**
	 * After each wait, the master thread dispatches queued events and throws any pending error or
	 * warning; this is where worker-thread callbacks run.
	 */
	@Override
	final void waitFor(int milliseconds) {
		try {
			super.waitFor(milliseconds);

		}
		finally {
			if (Thread.currentThread() == masterThread) {
				eventQueue.dispatch();
				throwPendingErrorOrWarning();
			}
		}
	}

	/**
	 * On the master thread, or when there is none, sets connectionState to 2 on success or 0 on
	 * error and mirrors it in the firewall settings. It then reports through onErrorCode and calls
	 * onPostConnect after a successful proxy connection. Other threads queue action 4 and wait.
	 */
	public final void onConnectionResult(CryptoException error) {
		if ((masterThread == null) || (Thread.currentThread() == masterThread)) {
			connectionState = error == null ? 2 : 0; // connected or disconnected

			if (firewallSettings != null) {
				firewallSettings.setConnected(connectionState == 2);
			}

			if (error != null) {
				onErrorCode(error.getErrorCode(), error.getMessage());

			}
			else {
				onErrorCode(0, "OK");

				if (firewallSettings != null && firewallSettings.getType() != 0) { // firewall in use
					onPostConnect();
				}
			}
		}
		else {
			eventQueue.action = 4; // onConnectionResult event
			eventQueue.error = error;

			waitForMainThread();
		}
	}

	public final void setCloseStreamAfterTransfer(boolean value) {
		closeStreamAfterTransfer = value;
	}

	/**
	 * Disconnects under lock; with timeout 0 failures go through events instead of being thrown.
	 * Like writeData, it then resets startTime and may pop the thread context.
	 */
	public void disconnectTransport() {
		synchronized (lock) {
			boolean restoreTimeout = timeout > 0 && startTime == 0;

			try {
				connectOrDisconnect(false, timeout != 0);
			}
			finally {
				if (restoreTimeout) {
					startTime = 0;

					if (synchronizeEvents) {
						popThread();
					}
				}
			}
		}
	}

	/**
	 * On the master thread, or when there is none, resets the SSL and connection states, clears
	 * the firewall flag and reports through status and onCloseStatus; other threads queue action 5
	 * and wait.
	 */
	public final void onConnectionClosed(CryptoException error) {
		if (masterThread != null && Thread.currentThread() != masterThread) {
			eventQueue.action = 5; // onConnectionClosed event
			eventQueue.error = error;

			waitForMainThread();

		}
		else {
			handshakeState = 0; // idle
			connectionState = 0; // disconnected

			if (firewallSettings != null) {
				firewallSettings.setConnected(false);
			}

			reportStatus("Remote host disconnected.", error);

			if (error != null) {
				onCloseStatus(error.getErrorCode(), error.getMessage());

			}
			else {
				onCloseStatus(0, "OK");
			}
		}
	}

	/**
	 * While autoReconnect is set, turning single-line mode on also turns auto flush off; blocking
	 * is applied now only when connected, else by completeConnection.
	 */
	public final void setSingleLineMode(boolean value) {
		synchronized (lock) {
			singleLineMode = value;

			if (value && autoReconnect) {
				setAutoFlush(false);
			}

			if (connectionState == 2) { // connected
				transport.setBlocking(value);
			}
		}
	}

	/**
	 * Refused with 212 while connecting or connected; updateFirewallType applies it on the next
	 * connect.
	 */
	public final void setConnectionMode(int value) {
		synchronized (lock) {
			if (connectionState == 1 || connectionState == 2) { // connecting or connected
				throw new CryptoException(212, "Action impossible while connected.");
			}

			requestedMode = value;
		}
	}

	public final void setLinger(boolean value) {
		synchronized (lock) {
			transport.setSoLinger(value);
		}
	}

	public final void setCipherStrength(int value) {
		if (ensureSslProvider()) {
			sslHandshaker.setMinCipherBits(value);
		}
	}

	public final void setTcpNoDelay(boolean value) {
		synchronized (lock) {
			transport.setTcpNoDelay(value);
		}
	}

	public final void setSslEnabledProtocols(int value) {
		if (ensureSslProvider()) {
			sslHandshaker.setProtocolMask(value);
		}
	}

	/**
	 * Refused with 100 while connecting or connected.
	 */
	public final void setRemotePort(int value) {
		synchronized (lock) {
			if ((connectionState != 0) && (connectionState != 3)) {
				throw new CryptoException(100, "Cannot change the RemotePort at this time. A connection is in progress.");
			}

			remotePort = value;
		}
	}

	/**
	 * Applied to the transport at once; completeConnection applies it again after the proxy steps,
	 * which set their own packet sizes.
	 */
	public final void setMaxLineLength(int value) {
		synchronized (lock) {
			maxLineLength = value;
			transport.setMaxPacketSize(value);
		}
	}

	public final void setKeepAliveTime(int value) {
		synchronized (lock) {
			transport.setTrafficClass(value);
		}
	}

	public final void setKeepAliveInterval(int value) {
		synchronized (lock) {
			transport.setTimeout(value);
		}
	}

	public final void setInBufferSize(int size) {
		synchronized (lock) {
			transport.setReceiveBufferSize(size);
		}
	}

	public final void setOutBufferSize(int size) {
		synchronized (lock) {
			transport.setSendBufferSize(size);
		}
	}

	public void disconnect() {
		disconnectTransport();
	}

	public boolean isTcpKeepAlive() {
		return transport.keepAlive;
	}

	public final void notifyStatus(String message) {
		synchronized (lock) {
			onWarning(message);
		}
	}

	/**
	 * Passes the name to the handshaker as its protocol when ensureSslProvider returns true.
	 */
	public final void setSslCertificateStore(String storeName) {
		if (ensureSslProvider()) {
			sslHandshaker.setProtocol(storeName);
		}
	}
}
