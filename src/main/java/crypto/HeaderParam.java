/*
 * Splits a header parameter string into name/value pairs. It then folds numbered continuation
 * parameters (name*0, name*1, ...) into the first segment, and percent-decodes values whose names
 * end in '*' using the charset written before the first apostrophe. lookup searches the resulting
 * Vector of HeaderParam by name, ignoring case, and returns an empty string when nothing matches.
 */
package crypto;

import java.util.Vector;

/**
 * Parser for mime headers and parameters.
 */

final class HeaderParam {

  String name = "";

  String value = "";

  private boolean encoded = false;
  private String charset;
  private String language;

  private HeaderParam (String name, String value) {
    this.name = name;
    this.value = value;
  }

  /* percent-decodes the value using the given charset */
  private static String decodeValue(String value, String delim) {
    String ret = value;
    // Works on Latin-1 bytes. Each '%' consumes the next two bytes as hex. The gathered bytes are
    // decoded with the charset set on ByteBuilder, so "%C3%A9" with UTF-8 yields one character.
    byte[] b = Base64Codec.stringToLatin1Bytes(value);
    ByteBuilder buff = new ByteBuilder();
    buff.charsetName = delim;
    for(int i = 0; i < b.length; i++) {
      byte ch = b[i];
      if(ch == '%') {
        ch = MultiFormatCodec.decodeHexByte(b, i + 1);
        i += 2;
      }
      buff.appendInt(ch);
    }
    ret = buff.decode();
    return ret;
  }

  public static String lookup(Vector list, String key) {
    // Returns the first match only, so a duplicated name yields its earliest value.
    for (int loop = 0; loop < list.size(); loop++) {
      HeaderParam cur = (HeaderParam) list.elementAt(loop);
      if (cur.nameEquals(key)) {
        return cur.value;
      }
    }
    return "";
  }

  private static String trimmed(char[] buf, int start, int stop, boolean unquote) {
    while ((start < buf.length) &&
        Character.isWhitespace(buf[start])) {
      start++;
    }

    while ((stop > start) && Character.isWhitespace(buf[stop - 1])) {
      stop--;
    }

    // Removes at most one quote at each end, and each end independently, so "\"abc" becomes "abc".
    if (unquote) {
      if (start < stop) {
        start = (buf[start] == '\"')
            ? start + 1
            : start;
      }

      if (start < stop) {
        stop = (buf[stop - 1] == '\"')
            ? stop - 1
            : stop;
      }
    }
    return new String(buf, start, stop - start);
  }
  /**
   * Internet parameter parser
   *
   * @param value String
   * @param delim char
   * @return Vector
   */
  public static Vector parse(String value, char delim) {
    Vector results = new Vector();
    int state = 0;
    int start = 0;
    String key = "";
    int pos = 0;
    char[] buf = new char[0];
    boolean inquote = false;

    if ((value != null) && (value.length() > 0)) {
      buf = value.toCharArray();
    }

    for (; pos < buf.length; pos++) {
      char c = buf[pos];

      switch (state) {
        // State 0 looks for a name. Text before '=' that is not preceded by ';' becomes part of
        // the key, but a leading token with no '=' is dropped. For example, "form-data; name=x"
        // yields only name="x".
        case 0:
          if (c == ';' || c == ';') {
            start = pos + 1;
          }
          else if (c == '=') {
            key = trimmed(buf, start, pos, false);
            start = pos + 1;
            state = 1;
          }

          break;
        case 1:
          // Quotes toggle a flag so that a delimiter inside a quoted value, as in b="x;y", does
          // not end the value.
          if (c == '\"') {
            if (!inquote) {
              inquote = true;
            }
            else {
              inquote = false;
            }
          }
          else if (c == delim && !inquote ) {
            String val = trimmed(buf, start, pos, true);
            HeaderParam hp = new HeaderParam(key, val);
            results.addElement(hp);
            start = pos + 1;
            state = 0;
          }
      }
    }

    // A value running to the end of the input has no closing delimiter, so it is added here. A
    // trailing name without '=' is dropped.
    if (state == 1) {
      String val = trimmed(buf, start, pos, true);
      HeaderParam hp = new HeaderParam(key, val);
      results.addElement(hp);
    }

    // remove */0,*/1, etc
    String wild = "";
    HeaderParam last = null;
    for (int i = 0; i < results.size(); i++) {
      HeaderParam hp = (HeaderParam)results.elementAt(i);
      String lval = hp.name;
      String cval = hp.value;
      int loc = lval.indexOf("*0");

      // A name containing "*0" starts a continuation group. wild keeps the prefix with its '*'
      // (for example "title*"), and the stored name loses the "*0".
      if (loc > 0) {
        wild = lval.substring(0, loc + 1);
        hp.name = lval.substring(0, loc); // strip the *0
        last = hp;
      }
      if (lval.endsWith("*")) {
        if (loc < 0) {
          hp.name = lval.substring(0, lval.length() - 1); // strip the trailing *
        }
        int tick1 = cval.indexOf('\'', 0);
        int tick2 = cval.indexOf('\'', tick1+1);
        // The charset'language' prefix is split off only when the charset part is non-empty and
        // both apostrophes are present. Otherwise the whole value is kept as encoded text.
        if (tick1 > 0 && tick2 > tick1) {
          String cset = cval.substring(0,tick1);
          String lang = cval.substring(tick1+1,tick2);
          cval = cval.substring(tick2+1);
          hp.charset = cset;
          hp.language = lang;
        }
        hp.encoded = true;
        hp.value = cval;
      }
      // Later segments whose names start with wild are appended to the first one and removed.
      // Either branch steps i back: after a removal the next entry shifts into slot i, and after a
      // mismatch the same entry is rechecked with the group closed.
      if (last != null && loc < 0) {
        // append continuation segment to the first one
        if (lval.startsWith(wild)) {
          last.value += cval;
          results.removeElementAt(i);
        }
        else {
          last = null;
          wild = "";
        }
        i--;
      }
    }
    // Decoding runs after merging, so a byte sequence split across segments is decoded as a whole.
    // For example, title*0*=us-ascii'en'%41 with title*1*=%42 yields title="AB".
    for (int i = 0; i < results.size(); i++) {
      HeaderParam hp = (HeaderParam)results.elementAt(i);
      if(hp.encoded) {
        if(hp.encoded) {
          String cval = hp.value;
          String cset = hp.charset;
          String lang = hp.language;
          cval = decodeValue(cval, cset);
          hp.value = cval;
        }
      }
    }

    return results;
  }

  public final boolean nameEquals(String key) {
    return key.equalsIgnoreCase(name);
  }

  /**
   * The value is wrapped in quotes without escaping any quotes inside it.
   */
  public final String toString() {
    return name + "=\"" + value + "\"";
  }
}
