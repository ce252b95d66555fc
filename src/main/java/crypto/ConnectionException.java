package crypto;

/** Represents a general connection error. */
public final class ConnectionException extends Exception {
    /** Constructor (public) */

	public ConnectionException() {
 
	}

/** Constructor (public) 
 * @param text message text*/
	public ConnectionException(String text) {
	     // The text is returned by getMessage.
	     super(text);
	}

}
