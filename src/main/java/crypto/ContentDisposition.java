/*
 * A MIME part preset as an attachment. The public constructor passes three empty strings, so only
 * the "attachment" disposition gets set. setName also copies the name into the file name once the
 * part has an input stream.
 */
package crypto;

public final class ContentDisposition extends MimePart {

  /**
   * Constructor.
   */
  public ContentDisposition() {
    this("", "", "");
  }

  private ContentDisposition(String file, String name, String encoding) {
    // Each argument is applied only when it is non-empty, so empty strings leave the MimePart
    // defaults in place.
    if(encoding.length() > 0) {
      setTransferEncoding(encoding);
    }
    if(file.length() > 0) {
      attachFile(file);
    }
    if(name.length() > 0) {
      setName(name);
    }
    setContentDisposition("attachment");
  }

  public final void setName(String name) {
    super.setName(name);
    // Without an input stream there is no attached content, so only the part name changes.
    if(getInputStream() != null) {
      setFileName(name);
    }
  }

  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
