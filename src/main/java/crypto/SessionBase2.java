/*
 * Base for sessions that tracks an operation's timeout, the thread treated as master, and optional
 * recording of sent and received data as an expect-style script. A static initializer probes for
 * AWT, reads the Android release on Dalvik, maps java.version to jdkVersion and picks an IoConfig
 * for simulator. pushThread starts an operation by saving the previous master thread, restarting
 * the clock and clearing the last error, and popThread restores the saved thread. In between,
 * sleepRemaining and waitFor sleep on lock in slices of at most 20 ms and rethrow any pending
 * error. All waiting and flag changes synchronize on the inherited lock.
 */
package crypto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

public class SessionBase2 extends ConfigurableBase {

	private static boolean awtAvailable = true;
	static final String[] categoryNames = new String[] { "CLIENT", "SERVER", "INFO" };
	protected static IoConfig simulator = null;
	protected static int jdkVersion = 1;
	protected static String androidRelease = "";
	protected static double androidVersion = 0.0;

	static {
		{
			try {
				Class.forName("java.awt.EventQueue");
				awtAvailable = true;
			} catch (Exception e) {
				awtAvailable = false;
			} catch (Error e) {
				awtAvailable = false;
			}
		}
		// Falls back to "1.1" when the property is absent, which maps to jdkVersion 1 below.
		String javaVer = System.getProperty("java.version", "1.1");
		if (System.getProperty("java.vm.name").equals("Dalvik")) {
			try {
				Class c = Class.forName("android.os.Build$VERSION");
				Field f = c.getField("RELEASE");
				androidRelease = (String) f.get(null);
				// Keeps digits and the first dot, cutting at the next non-digit. "4.4.2" stops at
				// the second dot and parses as 4.4, while "7" parses as 7.0. Any failure leaves
				// androidVersion at 0.0.
				String release = androidRelease.trim();
				int dot = release.indexOf(".");
				// Keep only the leading numeric part of the release string
				for (int i = 0; i < release.length(); i++) {
					if (i != dot && !Character.isDigit(release.charAt(i))) {
						release = release.substring(0, i);
						break;
					}
				}
				androidVersion = Double.parseDouble(release);
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		// The comparisons are lexicographic on strings: "1.4.2" is below "1.5" and gives 4.
		// "1.8.0", "9" and "11" all sort at or above "1.7" and give 7. "0" on Dalvik gives 5.
		if (javaVer.equals("0") && System.getProperty("java.vm.name").equals("Dalvik")) {
			jdkVersion = 5;
		} else if (javaVer.compareTo("1.2") < 0) {
			jdkVersion = 1;
		} else if (javaVer.compareTo("1.3") < 0) {
			jdkVersion = 2;
		} else if (javaVer.compareTo("1.4") < 0) {
			jdkVersion = 3;
		} else if (javaVer.compareTo("1.5") < 0) {
			jdkVersion = 4;
		} else if (javaVer.compareTo("1.6") < 0) {
			jdkVersion = 5;
		} else if (javaVer.compareTo("1.7") < 0) {
			jdkVersion = 6;
		} else {
			javaVer.compareTo("1.8");
			jdkVersion = 7;
		}
		final int JDK = SessionBase2.jdkVersion;
		boolean validJdkSetting = JDK <= jdkVersion;
		if (!validJdkSetting) {
			System.err.println("Cannot simulate JDK " + JDK + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
		}
		// jdkVersion 1 gives FileHandler, 2 or 3 gives PlatformSocketFactory, and 4 or more gives
		// DefaultIoConfig.
		if (validJdkSetting) {
			if (JDK < 2) {
				simulator = new FileHandler();
			} else if (JDK < 4) {
				simulator = new PlatformSocketFactory();
			} else {
				simulator = new DefaultIoConfig();
			}
		}
	}

	protected FlaggedInt timer = null;

	/**
	 * Deadline length in units of timeoutMillis: seconds by default, milliseconds when
	 * timeoutMillis is 1. Zero means no deadline, which updateStartTime records as startTime 0.
	 */
	protected int timeout = 0;

	protected long startTime = 0;

	/**
	 * When true, resetTimeout leaves startTime alone, so the deadline keeps counting from the last
	 * pushThread.
	 */
	protected boolean absoluteTimeout = false;

	protected int timeoutMillis = 1000;

	protected Thread masterThread = null;
	/**
	 * Stack of earlier master threads. pushThread adds to it and popThread removes from it, most
	 * recent first.
	 */
	private Vector threadPool = new Vector();
	protected boolean synchronizeEvents = false;
	boolean useMasterThread = true;
	private boolean guiAvailable = false;
	private boolean useCustomQueue = true;

	String recordFile = "";

	FileOutputStream recordStream = null;

	/**
	 * Bytes from space to 'z', plus CR and LF, are written as they are, with a backslash before
	 * characters that are special inside a quoted expect string. Every other byte becomes a
	 * backslash and three octal digits: 0x1B becomes "\033" and 0x80 becomes "\200". Write
	 * failures surface as CryptoException 304.
	 */
	private void writeEscaped(byte[] data) {
		try {
			for (int i = 0; i < data.length; i++) {
				char c = (char) data[i];
				if (c == 10 || c == 13 || c >= ' ' && c <= 'z') {
					if (c == '\\' || c == '$' || c == '"' || c == '{' || c == '}' || c == '[' || c == ']') // Escape any special
					// characters
					{
						recordStream.write(Base64Codec.stringToBytes("\\"));
					}
					recordStream.write(c);
					continue;
				}

				byte b = data[i];
				String octal = "\\" + ((b & 0xFF) >> 6 & 7) + (b >> 3 & 7) + (b & 7);
				recordStream.write(Base64Codec.stringToBytes(octal));
			}
		} catch (java.io.IOException ex) {
			throw new CryptoException(304, "Error writing recorded data to file.");
		}
	}

	String threadCulture = "";
	String threadUICulture = "";

	/**
	 * guiAvailable starts as whether java.awt.EventQueue loaded. For jdkVersion 7 and above the
	 * custom queue flag is switched off.
	 */
	SessionBase2(Object sm) {
		super(sm);
		try {
			onInitialized(awtAvailable);
			if (SessionBase2.jdkVersion >= 7) {
				useCustomQueue = false;
			}
		} catch (CryptoException ex) {
		}
	}

	protected final void enableSynchronization() {
		synchronizeEvents = true;
	}

	void popThread() {
		if (threadPool.size() > 0) {
			masterThread = (Thread) threadPool.elementAt(threadPool.size() - 1);
			threadPool.removeElementAt(threadPool.size() - 1);
		} else {
			masterThread = null;
		}
	}

	public final int getTimeout() {
		return timeout;
	}

	/**
	 * notifyAll wakes any thread waiting on lock in waitFor, so a new timeout takes effect without
	 * waiting out the current slice.
	 */
	public void setTimeout(int value) {
		synchronized (lock) {
			timeout = value;
			lock.notifyAll();
		}
	}

	final void updateStartTime() {
		// A zero timeout stores startTime 0, which sleepRemaining reads as no deadline and answers
		// with a plain 100 ms wait.
		startTime = timeout == 0 ? 0 : System.currentTimeMillis();
	}

	@Override
	public final boolean isSecure() {
		return guiAvailable;
	}

	@Override
	public void onStateChanged(boolean finished) {
		// Acts only on the transition into finished: the argument is true while the field
		// this.finished is still false.
		if (finished && !this.finished) {
			interruptWaiters();
		}
	}

	final void interruptWaiters() {
		synchronized (lock) {
			// Waiters see this error at their next throwPendingErrorOrWarning call in waitFor.
			setError(new CryptoException(301, "Interrupted."));
			lock.notifyAll();
		}
	}

	public final void resetTimeout() {
		if (!absoluteTimeout && startTime != 0) {
			updateStartTime();
		}
	}

	@Override
	public final void onInitialized(boolean guiAvailable) {
		synchronized (lock) {
			this.guiAvailable = guiAvailable;
		}
	}

	void pushThread() {
		synchronized (lock) {
			// Only when both flags are on does the caller become master, and the previous master,
			// possibly null, is saved for popThread. If the caller already is master, nothing is
			// saved.
			if (synchronizeEvents && useMasterThread) {
				Thread t = Thread.currentThread();
				if (masterThread != t) {
					threadPool.addElement(masterThread);
					masterThread = t;
				}
			}
			// Restarting the clock and clearing the error keeps an error left by the previous
			// operation from being rethrown by this one's waits.
			updateStartTime();
			error = null;
		}
	}

	void waitFor(int ms) {
		synchronized (lock) {
			// A negative ms means the deadline has passed. With startTime 10,000, timeout 5 and
			// timeoutMillis 1000, sleepRemaining at time 15,001 passes -1 and gets Timeout 201.
			if (ms < 0) {
				throw new CryptoException(201, "Timeout.");
			}
			throwPendingErrorOrWarning();
			if (guiAvailable) {
				Defaults.init();
			}
			// Waits at most 20 ms per call, so waitFor(500) returns after one short slice and the
			// caller is expected to call again. A zero value only checks for errors.
			if (ms > 0) {
				NetUtils.waitOn(lock, ms > 20 ? 20 : ms);
			}
			throwPendingErrorOrWarning();
		}
	}

	final void sleepRemaining() {
		// The remaining time is startTime + timeout × timeoutMillis − now, in milliseconds.
		waitFor(startTime == 0 ? 100 : (int) (startTime + timeout * timeoutMillis - System.currentTimeMillis()));
	}

	final void closeRecordFile() {
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException ex) {
				// fail silently
			} finally {
				// The stream is dropped even when close fails, so later recordData calls do
				// nothing.
				recordStream = null;
			}
		}
	}

	// Appends the data to the record file as an expect script command.
	final void recordData(int direction, byte[] data, int pos, int len) {
		// Writes only while a record stream is open and len is positive. Direction 0 writes an
		// expect command, 1 writes a send command, and any other value writes nothing. Sending
		// "ls" followed by CR records send -nonewline "ls<CR>" followed by CRLF.
		if (recordStream != null && (len > 0 || "".length() > 0)) {
			final String sendCmd = "\r\nsend -nonewline \"";
			final String expectCmd = "\r\nexpect -exact \"";
			switch (direction) {
			case 0:
				try {
					recordStream.write(Base64Codec.stringToBytes(expectCmd));
					writeEscaped(Base64Codec.copyRange(data, pos, len));
					byte[] watchees = Base64Codec.stringToLatin1Bytes("");
					writeEscaped(watchees);
					recordStream.write(Base64Codec.stringToBytes("\"\r\n"));
				} catch (java.io.IOException ex) {
					throw new CryptoException(304, "Error writing recorded data to file.");
				}
				break;
			case 1:
				try {
					recordStream.write(Base64Codec.stringToBytes(sendCmd));
					writeEscaped(Base64Codec.copyRange(data, pos, len));
					byte[] watchees = Base64Codec.stringToLatin1Bytes("");
					writeEscaped(watchees);
					recordStream.write(Base64Codec.stringToBytes("\"\r\n"));
				} catch (java.io.IOException ex) {
					throw new CryptoException(304, "Error writing recorded data to file.");
				}
				break;
			}
		}
	}

	@Override
	protected String applyConfig(ConfigProperty c) {
		// Each key either reports its current value as a string when given without a value, or
		// sets it. Keys that match nothing are passed to the superclass. TimeoutInMilliseconds
		// true sets timeoutMillis to 1 and false sets it to 1000. GuiAvailable goes through
		// onInitialized so the change is made under lock. RecordToFile only stores the path
		// string.
		String reply = "";
		if (c.matchesKey("AbsoluteTimeout")) {
			if (c.valueless) {
				reply = "" + absoluteTimeout;
			} else {
				absoluteTimeout = c.getBoolean();
			}
		} else {
			if (c.matchesKey("UseMasterThread")) {
				if (c.valueless) {
					reply = "" + useMasterThread;
				} else {
					useMasterThread = c.getBoolean();
				}
			} else {
				if (c.matchesKey("SynchronizeEvents")) {
					if (c.valueless) {
						reply = "" + synchronizeEvents;
					} else {
						synchronizeEvents = c.getBoolean();
					}
				} else {
					if (c.matchesKey("TimeoutInMilliseconds")) {
						if (c.valueless) {
							reply = "" + (timeoutMillis == 1);
						} else {
							timeoutMillis = c.getBoolean() ? 1 : 1000;
						}
					} else {
						if (c.matchesKey("GuiAvailable")) {
							if (c.valueless) {
								reply = "" + guiAvailable;
							} else {
								onInitialized(c.getBoolean());
							}
						} else {
							if (c.matchesKey("RecordToFile")) {
								if (c.valueless) {
									reply = recordFile;
								} else {
									recordFile = c.value;
								}
							} else {
								if (c.matchesKey("UseCustomAWTEventQueue")) {
									if (c.valueless) {
										reply = "" + useCustomQueue;
									} else {
										useCustomQueue = c.getBoolean();
									}
								} else {
									if (c.matchesKey("ThreadCulture")) {
										if (c.valueless) {
											reply = threadCulture;
										} else {
											threadCulture = c.value;
										}
									} else {
										if (c.matchesKey("ThreadUICulture")) {
											if (c.valueless) {
												reply = threadUICulture;
											} else {
												threadUICulture = c.value;
											}
										} else {
											reply = super.applyConfig(c);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return reply;
	}
}
