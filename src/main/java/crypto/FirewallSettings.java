/*
 * Holds firewall connection settings: host, port, type, user, password, an encoded authorization
 * string and an extra value. Every setter except setExtra and setConnected throws CryptoException
 * 211 while connected is true, so these values stay fixed between setConnected(true) and
 * setConnected(false). Setting the user or password rebuilds the authorization from
 * "user:password". setAuthorization overwrites it directly until the next credential change.
 */
package crypto;

public final class FirewallSettings extends AbstractCookie   {

	private boolean connected = false;
	private String authorization = "";
	private String host = "";
	private String password = "";
	private int port = 0;
	private int type = 0;
	private String user = "";
	private boolean autoDetect = false;
	private String extra = "";

	// Rebuilds the encoded "user:password" authorization from the current credentials.
	private void updateAuthorization() {
		// The authorization is cleared only when both fields are empty. A user "a" with an empty
		// password still encodes "a:".
		if (user.length() == 0 && password.length() == 0) {
			authorization = "";
		} else {
			// A CryptoException from runOperation is swallowed, so the authorization is then taken
			// from whatever getDecodedData returns.
			MultiFormatCodec codec = new MultiFormatCodec(new Object());
			codec.format = 1;
			codec.setEncodeBuffer(Base64Codec.stringToBytes(user + ":" + password));
			try {
				codec.runOperation(2);
			} catch (CryptoException ex) {
			}
			authorization = Base64Codec.bytesToLatin1String(codec.getDecodedData());
		}
	}

	public final String getAuthorization() {
		return authorization;
	}

	public final void setPort(int value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall Port while connected.");
		} else {
			port = value;
		}
	}

	public final void setAuthorization(String value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall Authorization while connected.");
		} else {
			authorization = value == null ? "" : value;
		}
	}

	public final void setAutoDetect(boolean value) {
		if (value) {
			// Passing true is always rejected with CryptoException 702, even before the connected
			// check, so only false can be stored.
			throw new CryptoException(702, "Automatic firewall detection functionality is not available in Java.");
		} else if (connected) {
			throw new CryptoException(211, "Cannot change Firewall AutoDetect while connected.");
		} else {
			autoDetect = value;
		}
	}

	public final String getHost() {
		return host;
	}

	public final void setType(int value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall Type while connected.");
		} else {
			type = value;
			// The default port is applied only while the port is still 0. setType(1) gives 80 and
			// any other type gives 1080, while a port set earlier is kept.
			if (port == 0) {
				port = type == 1 ? 80 : 1080;
			}
		}
	}

	public final void setHost(String value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall Host while connected.");
		} else {
			host = value == null ? "" : value;
		}
	}

	/**
	 * This is not guarded; it is the switch that locks all the guarded setters.
	 */
	public final void setConnected(boolean value) {
		connected = value;
	}

	public final String getPassword() {
		return password;
	}
	public final void setPassword(String value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall Password while connected.");
		} else {
			password = value == null ? "" : value;
			updateAuthorization();
		}
	}

	public final int getPort() {
		return port;
	}

	public final void setUser(String value) {
		if (connected) {
			throw new CryptoException(211, "Cannot change Firewall User while connected.");
		} else {
			user = value == null ? "" : value;
			updateAuthorization();
		}
	}
	public final int getType() {
		return type;
	}

	public final String getExtra() {
		return extra;
	}
	/**
	 * Not guarded by connected, and unlike the other string setters it stores null as given.
	 */
	public final void setExtra(String value) {
		extra = value;
	}
	public final String getUser() {
		return user;
	}

	public final boolean isConnected() {
		return connected;
	}
	public final boolean isAutoDetect() {
		return autoDetect;
	}
}
