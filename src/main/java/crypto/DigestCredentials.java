/*
 * Produces the client side of HTTP Digest authentication. parseChallenge pulls realm, nonce, qop,
 * algorithm and opaque out of a server challenge, setUserCredentials and setRequest supply user,
 * method, URI and body, and buildHeader assembles the Digest header with its computed response.
 * The nonce count is shared state: each buildHeader call raises it, and a fresh cnonce from
 * parseChallenge sets it back to zero. Until a challenge with a nonce is parsed and a user name is
 * set, buildHeader returns an empty string.
 */
package crypto;

final class DigestCredentials {
	private String realm = "";
	private String qop = "";
	private String nonce = "";
	private String opaque = "";
	private String algorithm = "MD5";
	private String cnonce = "";      //If not set by calling code, generated once--nonce value chosen by the client.
	private int nonceCount = 0;      //Internal use only--increments each time a new response is generated.

	private String username = "";
	private String password = "";
	private String uri = "";
	private String method = "";
	private byte[] entityBody = new byte[0];

	public DigestCredentials () {
		clear();
	}

	/**
	 * Converts the text to bytes, runs them through Base64Codec.decodeWith with the given mode and
	 * then with mode 8, and turns the result back into a string; every hashed part of the response
	 * passes through here.
	 */
	private static String digestString (int digestMode, String data) {
		byte[] b = Base64Codec.decodeWith(digestMode, Base64Codec.stringToBytes(data));
		b = Base64Codec.decodeWith(8, b);
		return(Base64Codec.bytesToDefaultString(b));
	}

	/**
	 * Returns the value after key=, or "" when key= is absent. A quoted value ends at the first
	 * comma after its closing quote, so commas inside quotes are kept. Example: for
	 * qop="auth,auth-int", nonce="n1" the inner comma is passed over while openQuotes is 1. The
	 * closing quote drops openQuotes to 0, and the next comma ends the value. The quote before
	 * that comma is stepped back over, giving auth,auth-int.
	 */
	private static String getParameter (String headerLine, String key) {
		int i = headerLine.indexOf(key + "=");
		if (i == -1) {
			return("");
		}
		i += key.length() + 1;
		int openQuotes = 0;
		if (headerLine.charAt(i) == '\"') {
			openQuotes = 1;
			i++;
		}
		int j = -1;
		for (int k = i; j == -1 && k < headerLine.length(); k++) {
			char c = headerLine.charAt(k);
			switch (c) {
				case ',':
					if (openQuotes == 0) {
						j = k;
					}
					if (j > 0) {
						if (headerLine.charAt(j - 1) == '\"') {
							j--;
						}
					}
					break;
				case '"':
					openQuotes--;
					break;
			}
		}
		//Last parameter: drop a closing quote only if there is one.
		String value = headerLine.substring(i, j == -1 ? (headerLine.endsWith("\"") ? headerLine.length() - 1 : headerLine.length()) : j);
		return(value);
	}

	private void resetFields () {
		this.realm = "";
		this.qop = "";
		this.nonce = "";
		this.opaque = "";
		this.algorithm = "MD5";
		this.cnonce = "";
		this.nonceCount = 0;
	}

	public final void clear () {
		resetFields();
		this.username = "";
		this.password = "";
		this.uri = "";
		this.method = "";
		this.entityBody = new byte[0];
	}

	public final void parseChallenge (String challenge) {
		// Only challenge-derived fields are cleared; user credentials and request data survive, so
		// one credential set can answer successive challenges. A missing algorithm falls back to
		// MD5.
		resetFields();
		this.qop = getParameter(challenge, "qop");
		this.algorithm = getParameter(challenge, "algorithm");
		if (algorithm.length() == 0) {
			algorithm = "MD5";
		}
		this.realm = getParameter(challenge, "realm");
		this.nonce = getParameter(challenge, "nonce");
		this.opaque = getParameter(challenge, "opaque");

		// Check if format of QOP is qop-value.  If it is,
		// then find valid value.  Otherwise, use as is.
		if (qop.length() > 0) {
			// The first auth or auth-int entry wins; if the list holds neither, qop ends empty, so
			// no qop is sent and no cnonce is made.
			String[] qopSet = Base64Codec.splitWithTrim(qop, ",", true);
			qop = "";
			for (int i = 0; i < qopSet.length; i++) {
				if (qopSet[i].equals("auth") || qopSet[i].equals("auth-int")) {
					qop = qopSet[i];
					break;
				}
			}
		}

		// Cnonce need only be set by client once per nonce value, and only
		// necessary/legal if QOP set.
		if (qop.length() > 0 && !cnonce.startsWith("*")) {
			// Mixing the challenge fields with the current time gives a fresh cnonce per
			// challenge; resetting nonceCount makes the first header after it send a count of 1.
			cnonce = qop + algorithm + realm + nonce + opaque + System.currentTimeMillis();
			cnonce = digestString(6, cnonce);
			nonceCount = 0;
		}
	}

	public final void setUserCredentials (String userName, String password) {
		this.username = userName;
		this.password = password;
	}

	public final void setRequest (String requestMethod, String requestUri, byte[] requestEntityBody) {
		this.method = requestMethod;
		this.uri = requestUri;
		this.entityBody = requestEntityBody;
		if (this.entityBody == null) {
			this.entityBody = new byte[0];
		}
	}

	public final String buildHeader () {
		int digestMode;
		if (username.length() == 0 || nonce.length() == 0) {
			return("");
		}

		StringBuffer retval = new StringBuffer("Digest username=\"" + username + "\"");
		retval.append(", realm=\"" + realm + "\"");
		if (qop.length() > 0) {
			retval.append(", qop=\"" + qop + "\"");
		}
		retval.append(", algorithm=\"" + algorithm + "\"");
		retval.append(", uri=\"" + uri + "\"");
		retval.append(", nonce=\"" + nonce + "\"");
		// Pre-increment: each header raises the count once, and the response tail below reuses
		// this same count without raising it again.
		retval.append(", nc=" + Base64Codec.bytesToDefaultString(Base64Codec.decodeWith(8, Base64Codec.intToBytes(++nonceCount))));
		String tempCnonce = this.cnonce;
		// A leading * is stripped before the cnonce is sent or hashed.
		if (tempCnonce.startsWith("*")) {
			tempCnonce = tempCnonce.substring(1);
		}
		retval.append(", cnonce=\"" + tempCnonce + "\"");

		retval.append(", response=\"");

		String tempString;
		tempCnonce = this.cnonce;
		if (tempCnonce.startsWith("*")) {
			tempCnonce = tempCnonce.substring(1);
		}

		//Determine algorithm digest mode.
		tempString = "";
		digestMode = 6;
		// For MD5 the first hashed part is user:realm:password; MD5-sess replaces it with
		// digest(user:realm:password):nonce:cnonce. Any other algorithm leaves it empty and uses
		// mode -1.
		if (algorithm.startsWith("MD5")) {
			tempString = username + ":" + realm + ":" + password;
			if (algorithm.equals("MD5-sess")) {
				tempString = digestString(digestMode, tempString) + ":" + nonce + ":" + tempCnonce;
			}
		} else {
			digestMode = -1;
		}

		// The second part is method:uri; auth-int appends the digest of the request body.
		String HA2 = method + ":" + uri;
		if (qop.equalsIgnoreCase("auth-int")) {
			HA2 += ":" + digestString(digestMode, Base64Codec.bytesToDefaultString(entityBody));
		}

		String responseTail = nonce + ":";
		if (qop.length() > 0) {
			responseTail += Base64Codec.bytesToDefaultString(Base64Codec.decodeWith(8, Base64Codec.intToBytes(nonceCount))) + ":" + tempCnonce + ":" + qop + ":";
		}
		responseTail += digestString(digestMode, HA2);

		//Build.
		retval.append(digestString(digestMode, digestString(digestMode, tempString) + ":" + responseTail) + "\"");
		if (opaque.length() > 0) {
			retval.append(", opaque=\"" + opaque + "\"");
		}
		return(retval.toString());
	}
}
