/*
 * Carries one presence from the XMPP client to its listener as public fields. The listener reads
 * these fields and writes nothing back.
 */
package app.copy;

import java.util.EventObject;

/**
 * A presence, from XmppAgent.onRecord: from, to and name are the sender's user, domain and
 * resource; type is the availability (0 unavailable, 1 available/chat, 2 away, 3 extended away,
 * 4 do not disturb) and group the status text.
 */
public final class ContactEvent extends EventObject {
  public String from;
  public String to;
  public String name;
  public int type;
  public String group;

  ContactEvent(Object src) {
    super(src);
  }
}
