/*
 * Holds entry data whose identity is its UserHostPath header: equals compares headers and also
 * accepts a bare UserHostPath, while hashCode uses the header's userHost lower-cased in the root
 * locale, or 0 when there is no header.
 */
package crypto;

public final class EntryHeader extends AbstractCookie {

  UserHostPath header = null;
  String label = "";
  String comment = "";
  int version = 0;
  String message = "";
  String signature = "";
  int errorCode = 0;
  String statusText = "Available.";
  XmppConnection callback = null;

  public EntryHeader() {
    this(null);
  }

  /**
   * errorCode and statusText keep their field defaults; only the callback comes from the caller.
   */
  public EntryHeader(XmppConnection client) {
    message = "";
    header = null;
    comment = "";
    label = "";
    version = 0;
    callback = client;
  }

  public final String getMessage() {
    return message;
  }

  public final String getLabel() {
    // The label is read from the header's fullAddress, not from the label field.
    return header.fullAddress;
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public final boolean equals(Object paramObject) {

    if (paramObject instanceof EntryHeader) {
      return header.equals(((EntryHeader)paramObject).header);
    }

    else if (paramObject instanceof UserHostPath) {
      return header.equals(paramObject);
    }

    else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return (header == null) ? 0 : header.userHost.toLowerCase(java.util.Locale.ROOT).hashCode();
  }
}
