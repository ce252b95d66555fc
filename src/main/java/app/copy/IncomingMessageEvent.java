/*
 * Carries one received message from the XMPP client to its listener as plain public fields, and
 * nothing is written back. The package-private constructor means only code in the same package can
 * create one.
 */
package app.copy;

import java.util.EventObject;

/**
 * A message, from XmppAgent.onFields. from, domain and resource make up the sender's
 * JID; code is the type (0 normal, 1 chat, 2 groupchat, 3 headline, 4 error); html is the XHTML
 * body and extra any other child elements as XML.
 */
public final class IncomingMessageEvent extends EventObject {
  public String id;
  public String from;
  public String domain;
  public String resource;
  public int code;
  public String subject;
  public String thread;
  public String body;
  public String html;
  public String extra;

  IncomingMessageEvent(Object src) {
    super(src);
  }
}
