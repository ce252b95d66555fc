/*
 * Runtime exception that carries an integer error code alongside its message and optional cause.
 * Every constructor ends in the (cause, code, message) constructor, which stores the code after
 * the superclass records the message and cause. When only a cause is given, both the message and
 * the code come from that cause. A message given without a code yields code 0.
 */
package crypto;

public final class CryptoException extends RuntimeException
{
	/**********************************************************************************************************************/
	/*                                                      VARIABLES                                                     */
	/**********************************************************************************************************************/

	private int errorCode = 0;


	/**********************************************************************************************************************/
	/*                                             CONSTRUCTORS AND INITIALIZATION                                        */
	/**********************************************************************************************************************/

	public CryptoException(int errorCode, String message)
	{
		this(null, errorCode, message);
	}


	public CryptoException(String message)
	{
		this(0, message);
	}


	public CryptoException(Throwable cause)
	{
		// cause must be non-null: if it is not a CryptoException, getMessage is called on it and
		// its message gets a "System error: " prefix. A CryptoException cause keeps its message
		// unchanged.
		this(cause, (cause instanceof CryptoException ? ((CryptoException)cause).getMessage() : "System error: "+cause.getMessage()));
	}


	public CryptoException(Throwable cause, int errorCode, String message)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}


	public CryptoException(Throwable cause, String message)
	{
		// The error code is taken from the cause rather than passed in.
		this(cause, codeFrom(cause), message);
	}

	
	/**********************************************************************************************************************/
	/*                                                   VALUE ROUTINES                                                   */
	/**********************************************************************************************************************/

	public static String messageOf(Throwable e) { return e.getMessage(); }

	public static int codeOf(Throwable e) { return codeFrom(e); }

	private static int codeFrom(Throwable e)
	{
		// Any other throwable, including null since instanceof fails, maps to 700; for example, a
		// wrapped IOException yields 700.
		return (e instanceof CryptoException ? ((CryptoException)e).errorCode : 700);
	}


	public final int getErrorCode() { return errorCode; }

}
