/*
 * Carries one file-transfer offer from the XMPP client to its listener and back. The listener's
 * answer goes into the writable fields items and handled, and the rest are inputs.
 */
package app.copy;

import java.util.EventObject;

/**
 * An offered file, from XmppAgent.onEntry: code is the transfer stage, to the stream
 * session id, from, id and type the sender's user, domain and resource, body the file date and
 * timestamp its size. items (the file name to save under) and handled (accept) are written back.
 */
public final class RequestEvent extends EventObject {
  public int code;
  public String to;
  public String from;
  public String id;
  public String type;
  public String items;
  public String body;
  public long timestamp;
  public boolean handled;

  RequestEvent(Object src) {
    super(src);
  }
}
