package crypto;

/**
 * Defines a key value pair.
 */
public final class KeyValuePair extends XmppConnection
{
	// kept for the agent; nothing in the connection reads them
	private int logLevel;
	private String license = "";

	/**
	 * Constructor, creates a new instance with specified key and value.
	 * @param key the key.
	 * @param value the value.
	 */
	public KeyValuePair(Object key, Object value)
	{
		// Key and value are passed unchanged to the base constructor.
		super(key, value);
	}

	/**
	 * True on Android, where the agent records whether the constructing thread has a Looper.
	 */
	public final boolean checksLooper() { return androidVersion > 0; }

	public final void setFirewallHost(String value) { firewallSettings.setHost(value); }

	public final void setFirewallUser(String value) { firewallSettings.setUser(value); }

	public final void setLogLevel(int value) { logLevel = value; }

	public final void setLicense(String value) { license = value; }

	/**
	 * The store holding the client certificate; "" for none.
	 */
	public final void setCertStore(String store) { setClientCertificate(store.length() == 0 ? null : new CertificateEntry(Base64Codec.stringToBytes(store))); }

	/**
	 * The server certificate (PEM text) to accept when the system does not trust it.
	 */
	public final void setCertificate(String value) { trustedCertificate = new CertificateEntry(Base64Codec.stringToBytes(value)); }
}
// end KeyValuePair
