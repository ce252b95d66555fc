/*
 * Wraps a KeyValuePair client for an XMPP session. Public methods forward settings and commands to
 * the client and rethrow its CryptoException as CodedException. The client reports back through
 * the CipherAlgorithm callbacks, each of which copies its arguments into a fresh event for the one
 * XmppListener; callbacks given arrays read slot 0 into the event and write the listener's value
 * back there. Several methods first call showEvaluationDialog once and then set licenseChecked, so
 * later calls skip it.
 */
package app.copy;

import crypto.CipherAlgorithm;
import crypto.CryptoException;
import crypto.KeyValuePair;
import crypto.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

/**
 * Serializable, but listener is transient, so a deserialized agent sends no events until
 * setListener is called again.
 */
public class XmppAgent implements CipherAlgorithm, Serializable {
	/**
	 * The connection every public method delegates to; it is created in the constructor and
	 * released in finalize.
	 */
	private KeyValuePair client;
	private transient XmppListener listener;
	private transient String agentName;
	/**
	 * Only handed to LicenseChecker.verifyLicense and set through setResource; it is unrelated to
	 * the client resource that setAgentName changes.
	 */
	private String resource;
	/**
	 * Stays false until a gated call finishes its check. A check that throws leaves it false, so
	 * the next gated call checks again.
	 */
	private boolean licenseChecked;
	/**
	 * Used only to build the dialog when the license check fails; showEvaluationDialog clears it
	 * after every check.
	 */
	private Context context;

 public XmppAgent() {
	this.agentName = null;
	this.client = null;
 	this.listener = null;
	this.resource = null;
	this.licenseChecked = false;
	this.resource = null;
	this.context = null;
	try {

	// This agent is passed as both constructor arguments, so the client calls back into the
	// callback methods below.
	client = new KeyValuePair(this, this);
	// default settings are applied while the client is flagged as initializing
	client.initialized = true;

	// Only when the client asks for it, tell it whether the constructing thread has an Android
	// Looper; a plain background thread has none and gives false.
	if (client.checksLooper()) {
		if (android.os.Looper.myLooper() == null) {
			client.onInitialized(false);
		} else {
			client.onInitialized(true);
		}
	 }

  // Defaults are empty strings for the names, hosts and password, remote port 5222, log level 0
  // and timeout 60. A CryptoException from any setter skips the remaining ones and is dropped by
  // the catch, so the agent is still built.
  client.setServerName("");
  client.setAuthMethods("*");
  client.setRemotePort(5222);
  client.setServerHost("");
  client.setPassword("");
  client.setLocalHost("");
  client.setStreamDomain("");
  client.setCertStore("");
  client.setResource("IP*Works! XMPP Agent");
  client.setStatusMessage("");
  client.setLogLevel(0);
  client.setTimeout(60);
  client.setFirewallHost("");
  client.setFirewallUser("");
	} catch (CryptoException e) { }
	// Outside the try, so the initializing flag is cleared even when a setter threw part-way.
	client.initialized = false;
 }
 /**
  * If verifyLicense returns, nothing else happens. If it throws a RuntimeException and no context
  * is set, the exception reaches the gated caller. With a context, a non-cancelable dialog is
  * shown instead and licenseChecked becomes true. On a thread without a Looper, this method blocks
  * until OK is clicked; on a thread with one, show() returns at once.
  */
 private void showEvaluationDialog() {
	 try {
   LicenseChecker.verifyLicense(XmppAgent.class, resource);
  } catch (RuntimeException re) {
   re.getMessage();

			if (context == null) {
     throw re;
   } else {
    String msgStr = "IP*Works! SSL V9 (Xmpps component).\r\n";
    msgStr += "This application uses an evaluation version of the component. ";
    msgStr += "You may test it for a period of 30 days as specified in the Licensing ";
    msgStr += "Agreement.  Further use requires a license.  For more information, ";
    msgStr += "please visit www.nsoftware.com.";

    // newLoop marks the case where this method owns the looper and must both start it and later
    // have it quit.
    boolean newLoop = (android.os.Looper.myLooper() == null);
    if (newLoop) {
     Looper.prepare();
    }
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    // Created after prepare(), so it is bound to this thread's looper, the same one LooperQuitTask
    // quits.
    Handler uiThreadHandler = new Handler();
    DialogInterface.OnClickListener listener =
     new DialogDismissListener(this, newLoop, uiThreadHandler);

    dialog.setMessage(msgStr);
    dialog.setCancelable(false);
    dialog.setPositiveButton("OK", listener);
    if (newLoop) {
     // Posting makes the dialog appear once loop() is running; loop() returns only after
     // DialogDismissListener posts LooperQuitTask.
     uiThreadHandler.post(new DialogShowTask(this, dialog));
     Looper.loop();
    } else dialog.show();
    licenseChecked = true;
   }
  } finally{
   // Runs on every path, including a passed check and a rethrown exception, so a context is not
   // kept for a later check.
   context = null;
  }
	}
 /**
  * Pattern for every callback: do nothing when no listener is set. A Throwable from the listener
  * becomes a CryptoException with code -1, passed to onError and then to client.setError.
  */
 @Override
 public final void onStart() {
	 // The catch takes any Throwable, so even an Error from the listener is reported rather than
	 // thrown into the client. A listener throwing new IllegalStateException("x") gives the text
	 // "External application error: x", and a throwable with no message ends it in "null".
	 if (listener != null) {
		StartEvent event = new StartEvent(this);
		try {
			listener.onStart(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			// If onError itself throws here, that exception leaves the callback and
			// client.setError is not reached.
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
 @Override
 public final void onStatus(int logonResponseCode) {
	 if (listener != null) {
		SessionEvent event = new SessionEvent(this);
		event.code = logonResponseCode;
		try {
			listener.onSession(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
 @Override
 public final void onMessage(int reasonCode, String reasonMsg) {
	 if (listener != null) {
		MessageEvent event = new MessageEvent(this);
		event.code = reasonCode;
		event.message = reasonMsg;
		try {
			listener.onMessage(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
 /**
  * fintbl0 needs at least one element: its first slot seeds handled and receives the listener's
  * final value. buff is passed on as the same array object, not a copy.
  */
 @Override
 public final void onDataBlock(int reasonCode, String txtTo, String txtFrom, long proto, int aid, byte[] buff, boolean[] fintbl0) {
	 if (this.listener != null) {
		ReceiveEvent event = new ReceiveEvent(this);
		event.code = reasonCode;
		event.to = txtTo;
		event.from = txtFrom;
		event.timestamp = proto;
		event.length = aid;
		event.payload = buff;
		event.handled = fintbl0[0];
		try {
			this.listener.onReceive(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			this.listener.onError(ev);
			client.setError((Exception) xe);
		}
		// After the try, so even when the listener threw, the value handled held at that moment
		// reaches the client: a listener that sets handled = true and then throws still leaves
		// fintbl0[0] true.
		fintbl0[0] = event.handled;
	 }
 }
 /**
  * Two in-out slots: btbl3[0] seeds items and fintbl0[0] seeds handled, and both are written back
  * after the listener, so each array needs at least one element.
  */
 @Override
 public final void onEntry(int reasonCode, String txtTo, String txtFrom, String txtId, String incomType, String[] btbl3, String incomBody, long incomTimestamp, boolean[] fintbl0) {
	 if (this.listener != null) {
		RequestEvent event = new RequestEvent(this);
		event.code = reasonCode;
		event.to = txtTo;
		event.from = txtFrom;
		event.id = txtId;
		event.type = incomType;
		event.items = btbl3[0];
		event.body = incomBody;
		event.timestamp = incomTimestamp;
		event.handled = fintbl0[0];
		try {
			this.listener.onRequest(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			this.listener.onError(ev);
			client.setError((Exception) xe);
		}
		btbl3[0] = event.items;
		fintbl0[0] = event.handled;
	 }
 }
 @Override
 public final void onEvent(int reasonCode, String txtTo, String incomBody, boolean fSubscribe) {
	 if (this.listener != null) {
		SubscribeEvent event = new SubscribeEvent(this);
		event.code = reasonCode;
		event.to = txtTo;
		event.body = incomBody;
		event.requested = fSubscribe;
		try {
			this.listener.onSubscribe(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			this.listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
/**
 * Only one listener is kept: a new call replaces the previous one, and null turns every callback
 * into a no-op.
 */
public final synchronized void setListener(XmppListener listener) {
		this.listener = listener;
	}
	/**
	 * Replaces the empty server host set by the constructor; like the other wrappers, it rethrows
	 * a CryptoException wrapped in a CodedException.
	 */
	public final void setHost(String incomCmd) throws CodedException {
		try {
		this.client.setServerHost(incomCmd);
		} catch (CryptoException e) { throw new CodedException(e); }
	}
	/**
	 * The XMPP domain named in the stream header, where it differs from the host.
	 */
	public final void setDomain(String domain) {
		this.client.setStreamDomain(domain);
	}
 @Override
 public final void onTrace(String txtTo, int reasonCode, String txtMsg) {
	 if (this.listener != null) {
		PresenceEvent event = new PresenceEvent(this);
		event.host = txtTo;
		event.port = reasonCode;
		event.info = txtMsg;
		try {
			this.listener.onPresence(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			this.listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
/**
 * Gated pattern: the license check runs once, before the client call, so a failing check throws
 * before connect is tried. Its RuntimeException is not a CryptoException, so it passes this catch
 * unwrapped.
 */
public final void login(String txtOptions, String txtUdp) throws CodedException {
	try {
	if (!this.licenseChecked) {
		this.showEvaluationDialog();
		// Set here too, so a check that returned normally is not repeated.
		this.licenseChecked = true;
	}
	this.client.connect(txtOptions, txtUdp);
	 } catch (CryptoException e) { throw new CodedException(e); }
}
/**
 * Gated like login; the three strings reach client.sendMessage in the same order.
 */
public final void sendMessage(String option, String options, String tokens) throws CodedException {
	try {
	if (!this.licenseChecked) {
		this.showEvaluationDialog();
		this.licenseChecked = true;
	}
	this.client.sendMessage(option, options, tokens);
	 } catch (CryptoException e){ throw new CodedException(e); }
 }
/**
 * optCount, the only int, lands in ContactEvent.type; nothing is written back.
 */
@Override
public final void onRecord(String txtFrom, String txtTo, String incomName, int optCount, String incomGroup) {
	 if (this.listener != null) {
		ContactEvent event = new ContactEvent(this);
		event.from = txtFrom;
		event.to = txtTo;
		event.name = incomName;
		event.type = optCount;
		event.group = incomGroup;
		try {
			listener.onContact(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
 /**
  * The nine strings map one to one onto the event's fields, and reasonCode, the only number,
  * becomes code.
  */
 @Override
 public final void onFields(String txtId, String txtFrom, String txtDomain, String txtResource, int reasonCode, String incomSubject, String txtThread, String incomBody, String txtHtml, String incomExtra) {
	 if (this.listener != null) {
		IncomingMessageEvent event = new IncomingMessageEvent(this);
		event.id = txtId;
		event.from = txtFrom;
		event.domain = txtDomain;
		event.resource = txtResource;
		event.code = reasonCode;
		event.subject = incomSubject;
		event.thread = txtThread;
		event.body = incomBody;
		event.html = txtHtml;
		event.extra = incomExtra;
		try {
			listener.onIncoming(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
 /**
  * This overload takes XML text; fintbl1[0] seeds accepted and receives the listener's value back,
  * so an unchanged event returns the client's own value.
  */
 @Override
 public final void onPart(String txtXml, String txtId, String txtFrom, String incomType, boolean[] fintbl1) {
	 if (this.listener != null) {
		AuthRequestEvent event = new AuthRequestEvent(this);
		event.xml = txtXml;
		event.id = txtId;
		event.from = txtFrom;
		event.type = incomType;
		event.accepted = fintbl1[0];
		try {
			listener.onAuth(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
		fintbl1[0] = event.accepted;
	 }
 }
 /**
  * accept[0] is both the starting value of online and where the listener's choice returns; if the
  * listener leaves online alone, the client reads back what it passed.
  */
 @Override
 public final void onCheck(String txtFrom, String txtTo, boolean[] accept) {
	if (listener != null) {
		StatusEvent event = new StatusEvent(this);
		event.from = txtFrom;
		event.to = txtTo;
		event.online = accept[0];
		try {
		   listener.onStatus(event);
		} catch (Throwable t) {
			CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
		accept[0] = event.online;
	 }
	}
 /**
  * Chosen over the other onPart by its byte[] first parameter; fintbl1[0] round-trips through
  * encrypted.
  */
 @Override
 public final void onPart(byte[] byData, String incomName, String incomContentType, String txtId, boolean[] fintbl1) {
	if (this.listener != null) {
		DataEvent event = new DataEvent(this);
		event.data = byData;
		event.from = incomName;
		event.to = incomContentType;
		event.id = txtId;
		event.encrypted = fintbl1[0];
		try {
			listener.onData(event);
		} catch (Throwable t) {
			CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
		fintbl1[0] = event.encrypted;
	 }
 }
 @Override
 public final void onStop() {
 if (this.listener != null) {
		EndEvent event = new EndEvent(this);
		try {
			listener.onEnd(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
	 }
 }
@Override
public final void onNotice(int reasonCode, String reasonMessage) {
	if (this.listener != null) {
		InfoEvent event = new InfoEvent(this);
		event.code = reasonCode;
		event.message = reasonMessage;
		try {
			listener.onInfo(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
		}
}
/**
 * Changes the client's resource, which the constructor set to its default agent string. Not gated,
 * and separate from setResource, which feeds the license check.
 */
public final void setAgentName(String name) throws CodedException {
	try {
		this.client.setResource(name);
	} catch (CryptoException e) { throw new CodedException(e); }
}
/**
 * Joins name and value with '=' into one line for parseConfigLine: name a and value b give "a=b",
 * and a null value gives "a=null". The client's answer is dropped here, while getProperty returns
 * it.
 */
public final void setField(String name, String value) throws CodedException {
	try {
		if (!this.licenseChecked) {
			this.showEvaluationDialog();
			this.licenseChecked = true;
		}
		this.client.parseConfigLine(name + "=" + value);
	} catch (CryptoException e) { throw new CodedException(e); }
}
@Override
public final void onWarning(String txtOptions) {
	if (this.listener != null) {
		TextEvent event = new TextEvent(this);
		event.text = txtOptions;
		try {
			listener.onText(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			ErrorEvent ev = new ErrorEvent(this);
			ev.code = xe.getErrorCode();
			ev.message = xe.getMessage();
			listener.onError(ev);
			client.setError((Exception) xe);
		}
		}
}
/**
 * Returns a read-only view over the roster; each entry's getLabel() is its JID.
 */
public final CloneableLabelDataList getSettings() {
  // Builds a new wrapper on every call, each with the read-only flag set.
  return new CloneableLabelDataList(client.getBuddies(), true);
 }
/**
 * Unlike the other callbacks, a failure is not sent back to onError: a throw from onError here
 * goes straight to client.setError, so a failing error handler is not called again.
 */
@Override
public final void onErrorCode(int reasonCode, String reasomMessage) {
	if (this.listener != null) {
		ErrorEvent event = new ErrorEvent(this);
		event.code = reasonCode;
		event.message = reasomMessage;
		try {
			this.listener.onError(event);
		} catch (Throwable t) {
		 	CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
			client.setError((Exception) xe);
		}
	 }
}
@Override
public final void onCloseStatus(int reasonCode, String reasonMessage) {
 if (this.listener != null) {
		WarningEvent event = new WarningEvent(this);
		event.code = reasonCode;
		event.message = reasonMessage;
		try {
			this.listener.onWarning(event);
		} catch (Throwable t) {
				CryptoException xe = new CryptoException(t, -1, "External application error: " + t.getMessage());
				ErrorEvent ev = new ErrorEvent(this);
				ev.code = xe.getErrorCode();
				ev.message = xe.getMessage();
				this.listener.onError(ev);
				client.setError((Exception) xe);
		}
	}
 }

 /**
  * Sets the client's status message, empty by default; not gated.
  */
 public final void setSubject(String incomMessage) throws CodedException {
	try {
		this.client.setStatusMessage(incomMessage);
	} catch (CryptoException e) { throw new CodedException(e); }
 }
public final boolean isConnected() {
 return this.client.isConnected();
	}
/**
 * Only moves the remote port from the default 5222 to 443; nothing else on the client changes.
 */
public final void enableSsl() throws CodedException {
 try {
	this.client.setRemotePort(443);
  } catch (CryptoException e) { throw new CodedException(e); }
  }
 /**
  * Sets the firewall host only; the firewall user keeps the empty default from the constructor.
  */
 public final void setProxy(String proxyHost) throws CodedException {
 try {
	this.client.setFirewallHost(proxyHost);
 } catch (CryptoException e){ throw new CodedException(e); }
	}
public final void disconnect() throws CodedException {
 try {
	this.client.disconnect();
  } catch (CryptoException e) { throw new CodedException(e); }
	}
/**
 * Roster and raw-stanza calls go straight to the connection; each needs a login first.
 */
public final void sendXmlRaw(String xml) throws CodedException {
 try { this.client.sendXmlRaw(xml); } catch (CryptoException e) { throw new CodedException(e); }
}
public final void updateRosterGroups(String jid, String name, String groups) throws CodedException {
 try { this.client.updateRosterGroups(jid, name, groups); } catch (CryptoException e) { throw new CodedException(e); }
}
public final void removeRosterGroups(String jid, String groups) throws CodedException {
 try { this.client.removeRosterGroups(jid, groups); } catch (CryptoException e) { throw new CodedException(e); }
}
public final void sendSubscribe(String jid) throws CodedException {
 try { this.client.sendSubscribe(jid); } catch (CryptoException e) { throw new CodedException(e); }
}
public final void sendUnsubscribed(String jid) throws CodedException {
 try { this.client.sendUnsubscribed(jid); } catch (CryptoException e) { throw new CodedException(e); }
}
/**
 * null and "" leave the field unchanged. "-" passes the first test and is stored, then the second
 * test resets the field to null, so "-" clears it. Any other string is stored as given.
 */
public final void setResource(String res) {
 if (res != null && res.length() > 0) {
  this.resource = res;
 }
 if ("-".equals(res)) {
  this.resource = null;
 }
}
/**
 * Releases the client through finish() when the agent is finalized, skipping a null client;
 * super.finalize() runs in finally whether or not finish throws.
 */
@Override
protected void finalize() throws Throwable {
 try {
  if (this.client != null) {
   this.client.finish();
  }
 } catch (CryptoException e) {
  throw new CodedException(e);
 } finally {
  super.finalize();
 }
 }
/**
 * Takes no argument and always sets level 2, replacing the constructor's 0.
 */
public final void setLogLevel() throws CodedException {
	try {
		this.client.setLogLevel(2);
	} catch (CryptoException e) { throw new CodedException(e); }
	}
/**
 * Gated: the license check runs before the certificate name reaches the client.
 */
public final void setCertificate(String incomName) throws CodedException {
	try {
		if (!this.licenseChecked) {
			this.showEvaluationDialog();
			this.licenseChecked = true;
		}
		this.client.setCertificate(incomName);
	} catch (CryptoException e) { throw new CodedException(e); }
	}
/**
 * Sets 60 again, the same value the constructor applies.
 */
public final void setTimeout() throws CodedException {
	try {
		this.client.setTimeout(60);
	} catch (CryptoException e){ throw new CodedException(e); }
	}
	public final void setConfig(String config) throws CodedException {
		try {
			if (!this.licenseChecked) {
				this.showEvaluationDialog();
				this.licenseChecked = true;
			}
			// Presence 1 (available for chat), with config as the status text.
			this.client.setPresence(1, config);
		} catch (CryptoException e) { throw new CodedException(e); }
	}
	/**
	 * Passes the bare name, without '=', to parseConfigLine and returns its answer; setField uses
	 * the same client method with name=value.
	 */
	public final String getProperty(String incomTitle) throws CodedException {
		try {
			if (!this.licenseChecked) {
				this.showEvaluationDialog();
				this.licenseChecked = true;
			}
			return this.client.parseConfigLine(incomTitle);
		} catch (CryptoException e) { throw new CodedException(e); }
	}
  /**
   * Gated like login before the client call.
   */
  public final void start() throws CodedException {
    try {
          if (!this.licenseChecked) {
             this.showEvaluationDialog();
             this.licenseChecked = true;
          }
          this.client.setAvailableStatus();
        } catch (CryptoException e) { throw new CodedException(e); }
}
	/**
	 * The check reads resource, not incomLabel, so the string given here reaches the client only
	 * after the check has passed or shown its dialog.
	 */
	public final void setLicense(String incomLabel) throws CodedException {
		try {
         if (!this.licenseChecked) {
             this.showEvaluationDialog();
             this.licenseChecked = true;
         }
         this.client.setLicense(incomLabel);
        } catch (CryptoException e) { throw new CodedException(e); }
			}
		/**
		 * Gated; incomOptions becomes the client's user.
		 */
		public final void setUsername(String incomOptions) throws CodedException {
        try {
          if (!this.licenseChecked) {
              this.showEvaluationDialog();
              this.licenseChecked = true;
          }
          this.client.setUser(incomOptions);
        } catch (CryptoException e) { throw new CodedException(e); }
	}
}
