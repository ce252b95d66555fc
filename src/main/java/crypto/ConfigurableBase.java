package crypto;

import java.io.File;
import java.util.Locale;

/**
 * Utility methods and data for configurable values.
 * 
 */
public class ConfigurableBase {
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR_BYTE = new byte[1];
	public static final byte[] LF_BYTE = new byte[1];
	public static final byte[] CRLF_BYTES = new byte[2];
	public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];
	/**
	 * Static: changing it through applyConfig affects every instance.
	 */
	public static boolean usePlatformApi = true;
	public static final String LINE_SEPARATOR;
	public static final byte[] LINE_SEPARATOR_BYTES;
	public static final String FILE_SEPARATOR;
	public static boolean useFipsMode;
	public boolean initialized;
	protected CharsetSelector charsetSettings;
	protected CryptoException error;
	protected CryptoException warning;
	protected boolean finished;
	protected Object lock;

	static {
		ConfigurableBase.CR_BYTE[0] = 13;
		ConfigurableBase.LF_BYTE[0] = 10;
		ConfigurableBase.CRLF_BYTES[0] = 13;
		ConfigurableBase.CRLF_BYTES[1] = 10;
		ConfigurableBase.DOUBLE_CRLF_BYTES[0] = 13;
		ConfigurableBase.DOUBLE_CRLF_BYTES[1] = 10;
		ConfigurableBase.DOUBLE_CRLF_BYTES[2] = 13;
		ConfigurableBase.DOUBLE_CRLF_BYTES[3] = 10;
		// Falls back to CRLF when the property is unset.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
		LINE_SEPARATOR_BYTES = Base64Codec.stringToBytes(ConfigurableBase.LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;
		final String vmType = System.getProperty("java.vm.name");
		// On Dalvik the platform security API is turned off by default.
		if (vmType != null && vmType.equalsIgnoreCase("Dalvik")) {
			ConfigurableBase.usePlatformApi = false;
		}
		ConfigurableBase.useFipsMode = false;
	}

	/**
	 * Prepare a configurable base object for use.
	 * 
	 * @param caller the object to synchronize on.
	 */
	protected ConfigurableBase(Object caller) {
		initialized = false;
		charsetSettings = new CharsetSelector(false);
		error = null;
		warning = null;
		finished = false;
		lock = null;
		// A lock is required because setError and throwPendingErrorOrWarning synchronize on it.
		if (caller == null) {
			throw new CryptoException(202, "Synchronization object cannot be null.");
		}
		lock = caller;
		final Locale locale = Locale.getDefault();
		// Mode 1 only for exactly ja_JP or ja; every other locale, including other Japanese
		// variants, gets 0.
		setCharsetMode((locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) ? 1 : 0);
	}

	/**
	 * Set or query a configuration option that's handled by the base implementation.
	 * 
	 * @param property the name/value pair to set.
	 * 
	 * @return the current value if the property has no value, otherwise an
	 *     empty string.
	 */
	protected String applyConfig(ConfigProperty property) {
		// Each branch returns the current setting as text when the property has no value;
		// otherwise it applies the value and an empty string is returned.
		if (property.matchesKey("UsePlatformSecurityAPI")) {
			if (property.valueless) {
				return "" + ConfigurableBase.usePlatformApi;
			}
			ConfigurableBase.usePlatformApi = property.getBoolean();
		} else if (property.matchesKey("UseManagedSecurityAPI")) {
			if (property.valueless) {
				return "" + !ConfigurableBase.usePlatformApi;
			}
			ConfigurableBase.usePlatformApi = !property.getBoolean();
		} else if (property.matchesKey("UseFIPSCompliantAPI")) {
			if (property.valueless) {
				return "" + ConfigurableBase.useFipsMode;
			}
			ConfigurableBase.useFipsMode = property.getBoolean();
			// The default provider is reset after every FIPS change.
			CryptoProviderFactory.resetDefault();
		} else if (property.matchesKey("CryptoProvider")) {
			if (property.valueless) {
				return CryptoProviderFactory.getDefault().providerName();
			}
			CryptoProviderFactory.setDefault((Object) property.value);
		} else if (property.matchesKey("charset")
				|| property.matchesKey("encoding")) {
			if (property.valueless) {
				return charsetSettings.getEncoding();
			}
			setCharset(property.value);
		} else {
			// Any key other than those above throws error 202.
			if (!property.matchesKey("charsetmode")) {
				throw new CryptoException(202,
						"Unknown config property name \"" + property.key + "\".");
			}
			if (property.valueless) {
				return "" + charsetSettings.getMode();
			}
			setCharsetMode(property.getInt());
		}
		return "";
	}

	/**
	 * Dummy status message processor, overridden by implementing classes that want to use it.
	 * 
	 * @param code status code.
	 * @param message value to pass to user.
	 */
	public void logNumbered(int code, String message) {
	}

	/**
	 * Report an error, or OK when there is none, through logNumbered.
	 * 
	 * @param error the error to report.
	 */
	public void onError(CryptoException error) {
		if (error != null) {
			// A null error is reported as code 0 with "OK".
			logNumbered(error.getErrorCode(), error.getMessage());
		} else {
			logNumbered(0, "OK");
		}
	}

	/**
	 * Set the error object if one isn't already set; null clears it.
	 * 
	 * @param error the error instance to use.
	 */
	public final void setError(Exception error) {
		synchronized (lock) {
			if (error == null) {
				this.error = null;
			} else if (this.error == null) {
				this.error = (error instanceof CryptoException) ? ((CryptoException) error) : new CryptoException(error);
			}
		}
	}

	/**
	 * Hook called by finish(), overridden by subclasses.
	 * 
	 * @param error true if the object had not been finished before.
	 */
	public void onStateChanged(boolean error) {
	}

	/**
	 * Set the charset handling mode.
	 * 
	 * @param charsetMode the new charset mode.
	 */
	public final void setCharsetMode(int charsetMode) {
		charsetSettings.setMode(charsetMode);
	}

	/**
	 * Hook for subclasses; does nothing here.
	 * 
	 * @param error the flag passed by the caller.
	 */
	public void onInitialized(boolean error) {
	}

	/**
	 * Set the string charset encoding to use.
	 * 
	 * @param charset the new charset to set.
	 */
	public final void setCharset(String charset) {
		charsetSettings.setEncoding(charset);
	}

	/**
	 * Process a name=value configuration string (e.g. as read from a preferences file).
	 * 
	 * @param line the line to process.
	 * 
	 * @return the current value if the line has no value, otherwise an empty
	 *     string.
	 */
	public final String parseConfigLine(String line) {
		return applyConfig(new ConfigProperty(line));
	}

	/**
	 * Close the resource.
	 */
	public final void finish() {
		try {
			// The hook receives true only on the first call; finished is set even if the hook
			// throws.
			onStateChanged(!finished);
		} finally {
			finished = true;
		}
	}

	/**
	 * Return the synchronization object.
	 * 
	 * @return the synchronization object in use.
	 */
	public final Object getLock() {
		return lock;
	}

	/**
	 * Overridden by subclasses; the base implementation returns false.
	 * 
	 * @return false.
	 */
	public boolean isSecure() {
		return false;
	}

	/**
	 * Return the charset handling mode.
	 * 
	 * @return the charset mode.
	 */
	public final int getCharsetMode() {
		return charsetSettings.getMode();
	}

	/**
	 * Return the string charset encoding in use.
	 * 
	 * @return the session charset encoding.
	 */
	public final String getCharset() {
		return charsetSettings.getEncoding();
	}

	/**
	 * Return the current error status.
	 * 
	 * @return the current error status.
	 */
	protected final CryptoException getError() {
		return error;
	}

	/**
	 * Throw the pending error, else the pending warning, clearing it as it is thrown.
	 */
	protected final void throwPendingErrorOrWarning() {
		synchronized (lock) {
			// The error is cleared as it is thrown, so a pending warning waits for the next call.
			if (error != null) {
				try {
					throw error;
				} finally {
					error = null;
				}
			}
			if (warning != null) {
				try {
					throw warning;
				} finally {
					warning = null;
				}
			}
		}
	}
}
