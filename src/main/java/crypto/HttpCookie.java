/*
 * parse splits the header on semicolons. The first segment is the name=value pair, and later
 * segments set Domain, Path, Expires or Secure, matched case-insensitively, while any other
 * attribute is ignored. equals and hashCode identify a cookie by name, domain and path, so a newer
 * copy replaces an older one in sets and map keys.
 */
package crypto;

/**
 * One cookie from a Set-Cookie header (RFC 6265): name and value plus the Domain, Path, Expires and
 * Secure attributes. toString gives the "name=value" form sent back in a Cookie header.
 */
public final class HttpCookie extends AbstractCookie {
	private String name = "";
	private String value = "";
	private String domain = "";
	private String path = "";
	private String expires = "";
	private boolean secure = false;

	public HttpCookie() {
	}

	/** Parses a Set-Cookie header value; null when it has no name=value pair. */
	public static HttpCookie parse(String header) {
		// A null header throws NullPointerException here.
		String[] parts = header.split(";");
		int eq = parts[0].indexOf('=');
		// eq <= 0 rejects both a missing '=' and a leading one, so "abc" and "=abc" both return
		// null.
		if (eq <= 0 || parts[0].substring(0, eq).trim().length() == 0) {
			return null;
		}
		HttpCookie cookie = new HttpCookie();
		cookie.name = parts[0].substring(0, eq).trim();
		// Everything after the first '=' is the value: "a=b=c" gives "b=c", and "a=" gives "".
		cookie.value = parts[0].substring(eq + 1).trim();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int at = part.indexOf('=');
			// A segment without '=', such as "Secure", uses the whole segment as its key and gets
			// an empty value.
			String key = (at < 0 ? part : part.substring(0, at)).trim();
			String val = at < 0 ? "" : part.substring(at + 1).trim();
			if (key.equalsIgnoreCase("domain")) {
				cookie.domain = val;
			} else if (key.equalsIgnoreCase("path")) {
				cookie.path = val;
			} else if (key.equalsIgnoreCase("expires")) {
				// Expires is kept as the raw string and is not parsed as a date; a later duplicate
				// attribute overwrites an earlier one.
				cookie.expires = val;
			} else if (key.equalsIgnoreCase("secure")) {
				// Any Secure segment sets the flag, whatever value follows it.
				cookie.secure = true;
			}
		}
		return cookie;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return value;
	}

	public final String getDomain() {
		return domain;
	}

	public final String getPath() {
		return path;
	}

	public final String getExpires() {
		return expires;
	}

	public final boolean isSecure() {
		return secure;
	}

	/** The same cookie: equal name, domain and path, so a newer Set-Cookie replaces it. */
	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof HttpCookie)) {
			return false;
		}
		HttpCookie c = (HttpCookie) other;
		// Name and path compare case-sensitively, while the domain ignores case.
		return name.equals(c.name) && domain.equalsIgnoreCase(c.domain) && path.equals(c.path);
	}

	@Override
	public final int hashCode() {
		// The domain is lowercased so that cookies equal under equalsIgnoreCase also share a hash
		// code.
		return name.hashCode() ^ domain.toLowerCase().hashCode() ^ path.hashCode();
	}

	@Override
	public final String toString() {
		return name + "=" + value;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
