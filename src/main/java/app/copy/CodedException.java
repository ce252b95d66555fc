package app.copy;

import crypto.CryptoException;

/**
 * Carries the message and error code of a <i>CryptoException</i>, with the
 * first cause in its chain that is no <i>CryptoException</i>.
 */
public final class CodedException extends Exception
 {
 /**
  * An error identifier.
  */
 private int code;

 public CodedException(final CryptoException source)
  {
  // The cause is null when every link in the chain is a CryptoException.
  super(source.getMessage(), rootCause(source));
  code = source.getErrorCode();
  }

 /**
  * Skips the <i>CryptoException</i> links at the head of a cause chain.
  */
 private static Throwable rootCause(Throwable e)
  {
  Throwable cause = e;

  // E.g. CryptoException -> CryptoException -> IOException yields the IOException.
  while ((cause != null) && (cause instanceof CryptoException))
   {
   cause = cause.getCause();
   }

  return(cause);
  }
 }
