/*
 * Carries one incoming iq stanza from the XMPP client to its listener, which can mark it handled
 * through the one writable flag.
 */
package app.copy;

import java.util.EventObject;

/**
 * An incoming iq stanza, from XmppAgent.onPart: xml is the whole stanza, id, from and type its
 * attributes. accepted is written back: true tells the client the iq was handled and skips its own
 * handling.
 */
public final class AuthRequestEvent extends EventObject {
  public String xml;
  public String id;
  public String from;
  public String type;
  public boolean accepted;

  AuthRequestEvent(Object src) {
    super(src);
  }
}
