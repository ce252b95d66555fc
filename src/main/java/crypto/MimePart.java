/*
 * Models one MIME body part and its headers. It parses Content-Type and Content-Disposition values
 * into a base value plus parameters, maps file extensions to a content type and transfer encoding,
 * and attaches file paths. attachFile, setFileName and setContentDisposition all share the
 * fileName, name and contentType fields, so the order of calls decides which value wins.
 */
package crypto;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class MimePart extends AbstractCookie {

    /**
     * encodingIndex refers to positions in this array, so its order matters: 1 is quoted-printable
     * and 2 is base64.
     */
    private static final String TRANSFER_ENCODINGS[] = {"7bit", "quoted-printable",
        "base64", "8bit", "binary"};

    /**
     * Characters turned into '_' when file names are sanitized, along with control characters 0 to
     * 31.
     */
    private static final char ILLEGAL_FILENAME_CHARS[] = {'\\', '/', '"',
        ':', '?', '*', '<', '>', '|'};

    /**
     * Maps a lowercase extension to a pair: content type, then transfer encoding.
     */
    private static final Hashtable MIME_TYPES = new Hashtable();

    protected Vector headers;
    protected Vector extraHeaders;
    /**
     * Only the media type, with parameters split off into contentParams, name, boundary and
     * charset.
     */
    protected String contentType;
    /**
     * Parameters other than name and boundary, joined with "; ".
     */
    protected String contentParams;
    protected String contentDescription;
    protected String contentDisposition;
    protected String dispositionParams;
    protected String transferEncoding;
    protected String fileName;
    protected String name;
    protected String filePath;
    protected String boundary;
    protected String charset;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    public byte[] data;
    /**
     * Position of transferEncoding in TRANSFER_ENCODINGS, or -1 when it matches none.
     */
    public int encodingIndex;
    protected boolean enabled;
    private MimeParserOptions fileNameSanitizer;

    public long dataSize;
    /**
     * Both dataSize and limit start at -1.
     */
    public long limit;
    private boolean closed;

    static {
        // Text, gif and bmp types are listed with quoted-printable; the rest use base64.
        NetUtils.putEntry(MIME_TYPES, "avi", new String[]{"video/avi", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "bmp", new String[]{"image/bmp", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "com", new String[]{"application/octet-stream", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "css", new String[]{"text/css", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "doc", new String[]{"application/msword", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "exe", new String[]{"application/octet-stream", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "gif", new String[]{"image/gif", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "htm", new String[]{"text/html", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "html", new String[]{"text/html", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "jpg", new String[]{"image/jpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "jpeg", new String[]{"image/jpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mid", new String[]{"audio/midi", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "midi", new String[]{"audio/midi", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mjpg", new String[]{"video/x-motion-jpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mov", new String[]{"video/quicktime", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mp2", new String[]{"audio/mpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mp3", new String[]{"audio/mpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mpeg", new String[]{"video/mpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "mpg", new String[]{"video/mpeg", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "pdf", new String[]{"application/pdf", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "png", new String[]{"image/png", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "ppt", new String[]{"application/mspowerpoint", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "sgm", new String[]{"text/sgml", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "sgml", new String[]{"text/sgml", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "swf", new String[]{"application/x-shockwave-flash", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "tar", new String[]{"application/x-tar", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "tif", new String[]{"image/tiff", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "tiff", new String[]{"image/tiff", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "txt", new String[]{"text/plain", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "wav", new String[]{"audio/wav", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "wma", new String[]{"audio/x-ms-wma", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "wmv", new String[]{"video/x-ms-wmv", TRANSFER_ENCODINGS[2]});
        NetUtils.putEntry(MIME_TYPES, "xml", new String[]{"text/xml", TRANSFER_ENCODINGS[1]});
        NetUtils.putEntry(MIME_TYPES, "zip", new String[]{"application/x-compressed", TRANSFER_ENCODINGS[2]});
    }

    public MimePart() {
        this((byte) 0);
    }

    private MimePart(byte extra) {
        headers = new Vector();
        extraHeaders = new Vector();

        contentType = "";
        contentParams = "";
        contentDescription = "";
        contentDisposition = "";
        dispositionParams = "";
        transferEncoding = "";
        fileName = "";
        name = "";
        filePath = "";
        boundary = "";
        charset = "";

        inputStream = null;
        outputStream = null;
        // An empty data array means the part has no in-memory content; attachFile relies on this.
        data = ConfigurableBase.EMPTY_BYTES;
        encodingIndex = -1;
        enabled = true;
        fileNameSanitizer = null;
        dataSize = -1;
        limit = -1;
    }

    private void parseContentType(String value) {
        int index = value.indexOf(";");
        // A ';' at position 0 fails this test, so the whole value becomes the type. Without
        // parameters, the old contentParams and charset are kept.
        if (index > 0) {
            this.contentType = value.substring(0, index);

            String params = value.substring(index + 1);

            this.contentParams = "";
            charset = "";

            Vector contentParams = HeaderParam.parse(params, ';');

            for (int i = 0; i < contentParams.size(); i++) {
                HeaderParam param = (HeaderParam) contentParams.elementAt(i);
                if (param.nameEquals("name")) {
                    this.name = HeaderParser.unfoldHeader(param.value);
                } else if (param.nameEquals("boundary")) {
                    boundary = param.value;
                } else {
                    if (this.contentParams.length() > 0)
                        this.contentParams = this.contentParams + "; ";
                    this.contentParams = this.contentParams + param.toString();
                    // charset is both kept in contentParams and recorded separately.
                    if (param.nameEquals("charset")) {
                        charset = param.value;
                    }
                }
            }
        } else {
            this.contentType = value;
        }
    }

    private void guessContentType(String fileName) {
        // fileName is always stored, but the type is guessed only when none is set and the name
        // contains a dot.
        this.fileName = fileName;

        int index = fileName.lastIndexOf('.');
        if ((contentType.length() == 0) && (index >= 0)) {
            try {
                // Example: "Photo.JPG" gives "jpg", so the type becomes image/jpeg and the
                // encoding base64 (index 2).
                String fileExt = fileName.substring(index + 1).toLowerCase();

                String[] contentInfo = (String[]) MIME_TYPES.get(fileExt);
                if (contentInfo != null) {
                    parseContentType(contentInfo[0]);
                    setTransferEncoding(contentInfo[1]);
                } else {
                    // An unknown extension gets application/octet-stream, and the transfer
                    // encoding is left as it was.
                    parseContentType("application/octet-stream");
                }
            } catch (Exception e) {
            }
        }

        // Disposition parameters are cleared even when no type was guessed.
        dispositionParams = "";
    }

    public final InputStream getInputStream() {
        return inputStream;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final void setContentDisposition(String value) {
        // This splits the value the same way as parseContentType: the base disposition comes
        // first, then filename and name are taken out and the other parameters are kept in
        // dispositionParams.
        int index = value.indexOf(";");
        if (index > 0) {
            this.contentDisposition = value.substring(0, index);

            String params = value.substring(index + 1);

            this.dispositionParams = "";

            Vector dispositionParams = HeaderParam.parse(params, ';');

            for (int i = 0; i < dispositionParams.size(); i++) {
                HeaderParam param = (HeaderParam) dispositionParams.elementAt(i);
                if (param.nameEquals("filename")) {
                    // The filename is unfolded first, and sanitizing is applied only when the
                    // options ask for it.
                    fileName = HeaderParser.unfoldHeader(param.value);

                    String fn = fileName;
                    if ((fileNameSanitizer != null) && fileNameSanitizer.isSanitizeFilename()) {
                        StringBuffer stringBuffer = new StringBuffer(fn);
                        for (int stringIndex = 0; stringIndex < stringBuffer.length(); stringIndex++) {
                            char currentChar = stringBuffer.charAt(stringIndex);

                            boolean sanitizeChar = (currentChar >= (char) 0) && (currentChar <= (char) 31);
                            if (!sanitizeChar) {
                                for (int k = 0; k < ILLEGAL_FILENAME_CHARS.length; k++) {
                                    if (ILLEGAL_FILENAME_CHARS[k] == currentChar) {
                                        sanitizeChar = true;
                                        break;
                                    }
                                }
                            }
                            // Example: "a:b?.txt" becomes "a_b_.txt".
                            if (sanitizeChar) stringBuffer.setCharAt(stringIndex, '_');
                        }
                        fn = stringBuffer.toString();
                    }

                    fileName = fn;
                } else if (param.nameEquals("name")) {
                    name = HeaderParser.unfoldHeader(param.value);
                } else {
                    if (this.dispositionParams.length() > 0)
                        this.dispositionParams = this.dispositionParams + "; ";
                    this.dispositionParams = this.dispositionParams + param.toString();
                }
            }
        } else {
            this.contentDisposition = value;
        }
    }

    public final void setTransferEncoding(String transferEncoding) {
        // The string is always stored, but an unmatched value leaves encodingIndex at -1. The
        // match ignores case, so "BASE64" gives 2.
        this.transferEncoding = transferEncoding;
        encodingIndex = -1;
        for (int i = 0; i < TRANSFER_ENCODINGS.length; i++) {
            if (Base64Codec.equalsIgnoreCaseOf(TRANSFER_ENCODINGS[i],
                    transferEncoding)) {
                encodingIndex = i;
                break;
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public final void setFileName(String fileName) {
        guessContentType(fileName);
    }

    public final void attachFile(String filePath) {
        // A null path only clears filePath and leaves every other field alone.
        if (filePath == null) {
            this.filePath = "";
        } else {
            this.filePath = filePath;
            // In-memory data is dropped in favour of the file, and the type and encoding are
            // cleared so they are derived again from the file name below.
            if (data.length != 0) {
                data = ConfigurableBase.EMPTY_BYTES;
                transferEncoding = "";
                contentType = "";
            }
            // When a type or encoding is already set and there was no data, only filePath changes.
            if ((transferEncoding.length() == 0) && (contentType.length() == 0)) {
                File f = new File(filePath);
                String fileName = f.getName();

                // Base64 is the default; guessContentType can then override it. For example,
                // "/tmp/notes.txt" ends up as text/plain with quoted-printable.
                encodingIndex = 2;
                transferEncoding = (encodingIndex < TRANSFER_ENCODINGS.length) ?
                    TRANSFER_ENCODINGS[encodingIndex] : "";

                // The part's name becomes the last path component of the file.
                setName(fileName);
                setContentDisposition("attachment");
                guessContentType(fileName);
            }
        }
    }
}
