/*
 * Splits a "user@host/path" string into user, host and path, filling an omitted host and path from
 * defaults, and rebuilds userHost and fullAddress from the parts. Equality compares userHost only,
 * ignoring case and path.
 */
package crypto;

//-------------------------------------------------------
//+ UserHostPath
//-------------------------------------------------------

final class UserHostPath
{
	String userHost = "";
	String fullAddress = "";
	String user = "";
	String host = "";
	String path = "";


	UserHostPath(String userHostPath)
	{
		this.parse(userHostPath, "", "");
	}


	UserHostPath(String userHostPath, String defaultHost)
	{
		this.parse(userHostPath, defaultHost, "");
	}


	UserHostPath(String userHostPath, String defaultHost, String defaultPath)
	{
		this.parse(userHostPath, defaultHost, defaultPath);
	}


	final public void reset()
	{
		this.path = this.host = this.user = "";
		this.fullAddress = this.userHost = "";
	}


	final public void parse(String userHostPath, String defaultHost, String defaultPath)
	{
		this.reset();

		// The first '/' ends the user and host part, so an '@' after it belongs to the path;
		// userHostPath must not be null.
		int pathSepIndex = userHostPath.indexOf("/");

		if (pathSepIndex >= 0)
		{
			this.path = userHostPath.substring(pathSepIndex + 1);
			this.user = userHostPath.substring(0, pathSepIndex);
		}
		else
		{
			this.path = defaultPath;
			this.user = userHostPath;
		}

		int userSepIndex = this.user.indexOf("@");

		// Without '@' the whole part is the user and the host comes from defaultHost: "srv" with
		// default "h" gives user "srv" and host "h".
		if (userSepIndex >= 0)
		{
			this.host = this.user.substring(userSepIndex + 1);
			this.user = this.user.substring(0, userSepIndex);
		}
		else this.host = defaultHost;

		// Empty parts are left out with their separators: "bob@h/dir/x" gives userHost "bob@h" and
		// fullAddress "bob@h/dir/x", while "@h" gives "h".
		if (this.user.length() == 0)
		{
			this.userHost = this.host;
		}
		else
		{
			if (this.host.length() == 0)
			{
				this.userHost = this.user;
			}
			else this.userHost = this.user + "@" + this.host;
		}

		if (this.path.length() == 0)
		{
			this.fullAddress = this.userHost;
		}
		else this.fullAddress = this.userHost + "/" + this.path;
	}


	// Object extension overrides:

	@Override
	public final boolean equals(Object o)
	{
		return (o instanceof UserHostPath) ?
			this.userHost.equalsIgnoreCase(((UserHostPath)o).userHost) :
			((o instanceof String) ? this.userHost.equalsIgnoreCase((String)o) : false);
	}


	@Override
	public final int hashCode()
	{
		return super.hashCode();
	}
}
