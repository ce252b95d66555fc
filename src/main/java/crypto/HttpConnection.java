/*
 * Sends HTTP requests and parses the replies, over this class's own socket transport or, when
 * UsePlatformHTTPClient is on, through HttpURLConnection in connect. execute runs a loop: it
 * builds the Authorization and Proxy-Authorization values, calls performRequest, then uses the
 * error code to choose between following a redirect, retrying an authentication handshake, or
 * stopping. On the socket path performRequest writes the headers from buildRequestHeaders and the
 * body, and readResponse waits while onOutputData, fed first line by line and then in blocks,
 * moves responseState from 0 (status line) to 1 (headers), 2 (body) and 3 (done). Both paths pass
 * each header to processHeader, which records cookies, authentication challenges, body length and
 * compression in fields that later steps read. Most fields are reset at the start of each request,
 * and applyConfig reads and writes the settings as named string properties.
 */
package crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base HTTP protocol layer with support for SSL, compression, proxies and authentication.
 */
public class HttpConnection extends FileOutput
{

  /**
   * Current operation, which execute switches on: 1 GET, 2 POST, 3 HEAD, 4 reset all request
   * settings, 5 PUT, 6 DELETE. Any nonzero value makes a nested execute call fail with code 143,
   * and execute sets it back to 0 in its finally block.
   */
  private int action;
  /** An integer representing the finite state machine of the HTTP protocol. */
  protected int responseState;
  /** An integer representing the current mode used for storing the output of the HTTP response body. */
  protected int bodyMode;
  /** A string representing the status line of a response. */
  String statusLine;
  /** A string representing the default URL scheme. */
  protected String baseUrl;
  /** A string representing the MIME type of the request body. */
  String contentType;
  /** A byte array containing the headers which were sent to the server. */
  protected byte[] sentHeaders;
  /** A string builder containing the request data which was sent to the server. */
  protected ByteBuilder requestTrace;
  /** A string builder containing the response header which was received from the server. */
  ByteBuilder headerTrace;
  /** A string builder containing the response body which was received from the server. */
  ByteBuilder bodyTrace;
  /** Proxy settings object that specifies proxy related properties. */
  protected HttpAuthentication proxySettings;
  /** A vector containing the HTTP headers which were received in a response. */
  protected Vector headers;
  /** A string containing the HTTP URL scheme. */
  protected String httpScheme;
  /** A string containing the HTTPS URL scheme. */
  protected String httpsScheme;

  /**
   * Whether the socket stays open after a reply; it is set through setTcpKeepAlive and also
   * decides which Connection header buildRequestHeaders writes.
   */
  private boolean keepAlive;
  /**
   * Set when authMode is 4 or 5, or when setAuthHeader takes any challenge; while true, HTTP/1.1
   * requests leave out "Connection: close" so the handshake can stay on one socket.
   */
  private boolean ntlmAuth;
  private boolean allowCompression;
  private boolean useChunked;
  private String lastUrl;
  private String scheme;
  private String host;
  /**
   * How the end of the body is found: 0 not yet known, 1 Content-Length, 2 chunked and waiting for
   * a size line, 3 inside a chunk, 4 reading trailer headers after the last chunk.
   */
  private int lengthMode;
  /**
   * Bytes still expected for the whole body (mode 1) or for the current chunk (mode 3);
   * onOutputData lowers it as data arrives.
   */
  private long contentLength2;
  private long bytesTransferred;
  /**
   * authScheme and authToken hold the scheme word and the token taken from the last NTLM or
   * Negotiate challenge by setAuthHeader; buildNtlmAuthHeader uses them for the next handshake
   * step.
   */
  private String authScheme;
  private String authToken;
  private boolean authAfterHeader;
  private boolean postDataAfterNegotiate;
  private boolean keepCookiesOnUrlChange;
  private boolean proxyAuthAfterHeader;
  private DigestCredentials digestAuth;
  private DigestCredentials proxyDigestAuth;
  private int port;
  private int defaultPort;
  private byte[] postData;
  private String range;
  private String returnedContentType;
  /**
   * When not empty, performRequest uses this text as the request method in place of the one
   * execute chose.
   */
  private String urlOverride;
  private String method;
  /**
   * Upper bound on the body bytes kept in memory or passed on in memory mode; zero or less means
   * no bound.
   */
  private long maxTransferredData;
  private Vector cookies;
  private String cookieHeader;
  private HttpListener listener2;
  /**
   * maxCookies and maxHeaders use -1 for no limit; once the count reaches the limit, further new
   * cookies or headers are dropped.
   */
  private int maxCookies;
  private int maxHeaders;
  private DeflateDecoder decoder;
  /**
   * -1 when the body is not compressed; processHeader sets SignatureType.KIND_TWO for gzip and
   * SignatureType.KIND_NONE for deflate, and only the gzip value makes onOutputData strip a gzip
   * header first.
   */
  private int contentEncoding;
  private ByteArrayOutputStream decodedBuffer;
  private byte[] decodeBuffer;
  private boolean gzipHeaderDone;
  private String path;
  private MultiFormatCodec urlEncoder;
  private boolean encodeUrl;
  private boolean encodeQueryString;
  private boolean encodeRedirectLocation;
  private boolean getOn302Redirect;
  /**
   * 0 ignores Location headers, 1 follows every redirect, 2 follows only when the new URL keeps
   * the current scheme (see handleRedirect).
   */
  private int followRedirects;
  private String redirectLocation;
  private String userName;
  private String password;
  private String authorizationHeader;
  private String accept;
  private String acceptEncoding;
  private String from;
  private String ifModifiedSince;
  private String referer;
  private String pragma;
  private String otherHeaders;
  private String httpVersion;
  private String userAgent;
  private boolean usePlatformClient;
  private boolean usePlatformRetry;
  /**
   * Caches one SSL socket factory together with the certificate settings it was built for, so
   * connect builds a new SSLContext only when those settings change.
   */
  private SslSocketHolder sslCache;
  /**
   * Counts authentication retries within one execute call; shouldSendBody and handleAuthRetry read
   * it, and redirects and the end of execute reset it to 0.
   */
  private int retryCount;
  private String wwwAuthenticate;
  private String proxyAuthenticate;
  /**
   * Collects the first body bytes of a gzip reply until the whole gzip header has arrived and can
   * be skipped.
   */
  private ByteBuilder gzipBuffer;
  private boolean absoluteUri;
  private int maxRedirects;
  private int chunkSize;
  private boolean allowIdenticalRedirect;
  /**
   * True when the last Negotiate token built by updateAuthorization was NTLM based; shouldSendBody
   * then lets the body go out.
   */
  private boolean negotiated;
  private boolean verifyHostname = true;
  /** AuthScheme: 0 Basic, 1 Digest, 2 given Authorization header, 3 none, 4 NTLM, 5 Negotiate, 6 OAuth, 7 any offered. */
  private int authMode = 0;
  /** Set while a request body goes out chunked. */
  private boolean chunkedTransfer = false;

  /**
   * Decides whether a request body may be sent now. Only with PostDataAfterNegotiate set and the
   * socket path in use is the body held back: for Digest (mode 1) until the first retry, and for
   * NTLM or Negotiate (4 or 5) until a server token exists. Example: authMode 1 with retryCount 0
   * gives false, so the first request carries "Content-Length: 0" and the body follows on the
   * retry after the challenge.
   */
  private boolean shouldSendBody()
  {
    boolean send = true;
    if (postDataAfterNegotiate && !usePlatformClient)
    {
      switch (authMode)
      {
        case 1:
          if (retryCount <= 0)
            send = false;
          break;
        case 4:
        case 5:
          // && binds tighter than ||, so the body goes out if Negotiate is already negotiated or a
          // non-empty token came back from the server, in either mode 4 or 5.
          if (authMode == 5 && negotiated || authToken != null && authToken.length() > 0)
            break;
          send = false;
          break;
        default:
          break;
      }
    }
    return send;
  }

  /**
   * Returns the default SSL trust manager.
   */
  static X509TrustManager systemTrustManager()
  {
    try
    {
      // Get default trust manager (includes trusted CA certificates registered with Java).
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Initialising the factory with a null KeyStore makes it use the platform's default trust
      // store.
      tmf.init((KeyStore)null);

      TrustManager[] trustManagers = tmf.getTrustManagers();
      for (int i = 0; trustManagers != null && i < trustManagers.length; i++)
        if (trustManagers[i] instanceof X509TrustManager)
          return (X509TrustManager)trustManagers[i];
    }
    catch (Exception ignore)
    {
    }
    // null is returned both when no X509 trust manager is found and when the factory fails.
    return null;
  }

  /**
   * Determines the proxy that should be used to make the connection.
   * @see Proxy
   */
  private Proxy getProxy()
  {
    Proxy proxy = null;
    try
    {
      // An explicit proxy server takes priority over the firewall settings; its port is the value
      // stored through the ProxyPort property, which proxySettings keeps behind getTimeout.
      if (!Base64Codec.isNullOrEmpty(proxySettings.getProxy()))
      {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySettings.getProxy(), proxySettings.getTimeout()));
      }
      else
      {
        if (!Base64Codec.isNullOrEmpty(firewallSettings.getHost()))
        {
          // Firewall type 1 maps to an HTTP proxy and 2, 3 and 6 to a SOCKS proxy; any other type
          // leaves the connection without a proxy.
          switch (firewallSettings.getType())
          {
            case 1:
              return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(firewallSettings.getHost(), firewallSettings.getPort()));
            case 2:
            case 3:
            case 6:
              return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallSettings.getHost(), firewallSettings.getPort()));
            case 7:
              return new Proxy(Proxy.Type.DIRECT, new InetSocketAddress(firewallSettings.getHost(), firewallSettings.getPort()));
            default:
              break;
          }
        }
        proxy = null;
      }
    }
    catch (Exception ignored)
    {
    }
    // Any exception while building the proxy is swallowed and gives null, which connect treats as
    // no proxy.
    return proxy;
  }

  /**
   * Verify processing state of HTTP request.
   */
  private void checkResponseStatus()
  {
    // getStatusCode throws code 151 itself when the status line cannot be split into at least two
    // tokens.
    String statusCode = getStatusCode(statusLine);
    // A challenge that cannot be answered because the scheme is set to none (3) fails at once with
    // code 160, before the status code is checked.
    if (wwwAuthenticate.length() > 0 && authMode == 3)
    {
      throw new CryptoException(160, "Server requires authentication and AuthScheme was set to authNone.");
    }
    if (proxyAuthenticate.length() > 0 && proxySettings.getScheme() == 3)
    {
      throw new CryptoException(160, "Server requires proxy authentication and proxy AuthScheme was set to authNone.");
    }
    // A range request counts as failed unless the server answered 206, even when it sent a 200
    // with the whole resource.
    if (range.length() > 0 && !statusCode.equals("206")) // Server doesn't return a "Partial Content" code.
    {
      throw new CryptoException(155, "Range operation is not supported by server. Set range to empty to retrieve the entire page.");
    }
    else if (!statusCode.startsWith("2") && !statusCode.equals("101"))
    {
      // For GET and HEAD a 304 or 305 reply clears the redirect target, so handleRedirect does not
      // follow it.
      if ((this.action == 1 || this.action == 3) && (statusCode.equals("304") || statusCode.equals("305")))
      {
        redirectLocation = "";
      }

      // A 303, or a 302 with GetOn302Redirect set, changes the pending action to GET and drops the
      // body and the upload stream, so the redirect pass in execute sends a plain GET.
      if (statusCode.equals("303") || statusCode.equals("302") && this.getOn302Redirect)
      {
        this.action = 1;
        this.postData = EMPTY_BYTES;
        if (this.closeStreamAfterTransfer && this.input != null)
        {
          try
          {
            this.input.close();
          }
          catch (IOException e)
          {
          }
        }
        this.input = null;
      }
      // The message keeps everything after the first space, so "HTTP/1.1 404 Not Found" becomes
      // "HTTP protocol error. 404 Not Found."; code 151 is the code execute checks for redirects
      // and authentication retries.
      String message = "HTTP protocol error. " + statusLine.substring(statusLine.indexOf(32) + 1) + ".";
      throw new CryptoException(151, message);
    }
  }

  /**
   * Finds a stored cookie that HttpCookie.equals treats as the same, so a new Set-Cookie replaces
   * it instead of adding a second copy; returns -1 when none matches.
   */
  private int indexOfCookie(HttpCookie cookie)
  {
    for (int i = 0; i < cookies.size(); i++)
      if (cookie.equals(cookies.elementAt(i)))
        return i;
    return -1;
  }

  /**
   * Parse long number from string with validation.
   */
  private static long parseNumber(String str, int radix)
  {
    try
    {
      long result = Long.parseLong(str, radix);
      if (result >= 0)
        return result;
    }
    catch (Exception ignored)
    {
    }
    String message = "HTTP protocol error. Value " + str + " not valid.";
    throw new CryptoException(151, message);
  }

  /**
   * Copies a stream to the transport. With chunked encoding each read becomes one chunk: hex
   * length, CRLF, data, CRLF. Example: a 26 byte read writes "1a\r\n", the data, then "\r\n". The
   * buffer is ChunkSize bytes when chunking with a positive size and 8192 otherwise. The final
   * zero-length chunk is written by performRequest, not here.
   */
  private void uploadStream(InputStream input, String streamName, boolean closeInput)
  {
    try
    {
      byte transfer[];
      if (!useChunked || chunkSize <= 0)
        transfer = new byte[8192];
      else
        transfer = new byte[chunkSize];
      for (int readLen = 0; (readLen = input.read(transfer, 0, transfer.length)) > 0;)
      {
        if (useChunked)
          writeString(Base64Codec.toHexString(readLen) + "\r\n");
        writeBytes(transfer, readLen, 2);
        if (useChunked)
          writeRaw(CRLF_BYTES);
      }
    }
    catch (Exception ex)
    {
      // Any read or write failure becomes code 151 naming the source, and the finally block still
      // closes the input when closeInput is set.
      String message = "Cannot upload " + streamName + ": " + CryptoException.messageOf(ex);
      throw new CryptoException(ex, 151, message);
    }
    finally
    {
      if (closeInput)
      {
        try
        {
          input.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
  }

  /**
   * Stores a response header, then acts on its name, compared as a lowercase prefix. Location is
   * kept only for a 3xx status and when redirects are on. A challenge is kept only if it fits the
   * set scheme; for a server challenge 7 accepts any scheme, for a proxy challenge 6 does.
   * Content-Length counts only while lengthMode is 0, so the first one wins and it is ignored
   * after Transfer-Encoding. Content-Type keeps the part before ';', so "text/html; charset=utf-8"
   * gives "text/html".
   */
  private void processHeader(String name, String value)
  {
    addHeader(name, value);
    String nameLower = name.toLowerCase();
    if (nameLower.startsWith("location") && this.followRedirects != 0)
    {
      try
      {
        // getStatusCode can throw while the status line is still empty; the location is then
        // simply not kept.
        if (getStatusCode(statusLine).startsWith("3"))
        {
          redirectLocation = value;
        }
      }
      catch (CryptoException exc)
      {
      }
    }
    else if (nameLower.startsWith("www-authenticate"))
    {
      String valueLower = value.toLowerCase();
      // Within one header the checks run in the order Basic, Digest, NTLM, Negotiate, so in mode 7
      // a value naming both "basic" and "digest" is taken as Basic; a later matching header
      // overwrites wwwAuthenticate.
      if (((authMode == 7) || (authMode == 0)) && (valueLower.indexOf("basic") >= 0))
      {
        wwwAuthenticate = value;
        setAuthHeader(wwwAuthenticate);
      }
      else if (((authMode == 7) || (authMode == 1)) && (valueLower.indexOf("digest") >= 0))
      {
        wwwAuthenticate = value;
        digestAuth.parseChallenge(wwwAuthenticate);
      }
      else if (((authMode == 7) || (authMode == 4)) && (valueLower.indexOf("ntlm") >= 0))
      {
        wwwAuthenticate = value;
        setAuthHeader(wwwAuthenticate);
      }
      else if (((authMode == 7) || (authMode == 5)) && (valueLower.indexOf("negotiate") >= 0))
      {
        wwwAuthenticate = value;
        setAuthHeader(wwwAuthenticate);
      }
    }
    else if (nameLower.startsWith("proxy-authenticate"))
    {
      int proxyAuthMode = proxySettings.getScheme();
      String valueLower = value.toLowerCase();
      if (((proxyAuthMode == 6) || (proxyAuthMode == 0)) && (valueLower.indexOf("basic") >= 0))
      {
        proxyAuthenticate = value;
        setAuthHeader(proxyAuthenticate);
      }
      else if (((proxyAuthMode == 6) || (proxyAuthMode == 1)) && (valueLower.indexOf("digest") >= 0))
      {
        proxyAuthenticate = value;
        proxyDigestAuth.parseChallenge(proxyAuthenticate);
      }
      else if (((proxyAuthMode == 6) || (proxyAuthMode == 4)) && (valueLower.indexOf("ntlm") >= 0 || valueLower.indexOf("negotiate") >= 0))
      {
        proxyAuthenticate = value;
        setAuthHeader(proxyAuthenticate);
      }
    }
    else if (allowCompression && nameLower.startsWith("content-encoding"))
    {
      // A gzip or deflate encoding creates a new inflater and a 64 KiB output buffer for this
      // reply; gzipHeaderDone false makes onOutputData strip the gzip header first.
      if (value.indexOf("gzip") >= 0)
        contentEncoding = SignatureType.KIND_TWO;
      else if (value.indexOf("deflate") >= 0)
        contentEncoding = SignatureType.KIND_NONE;
      if (contentEncoding != -1)
      {
        decoder = new DeflateDecoder();
        decodedBuffer = new ByteArrayOutputStream();
        decodeBuffer = new byte[65536];
        gzipHeaderDone = false;
      }
    }
    else if (nameLower.startsWith("content-length") && lengthMode == 0)
    {
      try
      {
        // Setting buffers[1].total lets onData report progress against the announced length.
        contentLength2 = parseNumber(value.trim(), 10);
        buffers[1].total = contentLength2;
        lengthMode = 1;
      }
      catch (CryptoException exc)
      {
        // An invalid length is reported, the transport is dropped and the error is kept, so the
        // body is never read with a wrong length.
        onError(exc);
        try
        {
          disconnectTransport();
        }
        catch (CryptoException exceptionToIgnore)
        {
        }
        setError(exc);
      }
    }
    else if (nameLower.startsWith("transfer-encoding"))
    {
      // Any Transfer-Encoding value switches to chunked reading; onOutputData then expects a hex
      // size line.
      lengthMode = 2;
    }
    else if (nameLower.startsWith("content-type"))
    {
      int indexOfColon = value.indexOf(";");
      returnedContentType = value.substring(0, indexOfColon == -1 ? value.length() : indexOfColon);
    }
    else if (nameLower.startsWith("set-cookie"))
    {
      HttpCookie cookie = HttpCookie.parse(value);
      if (cookie != null)
      {
        // A cookie equal to a stored one replaces it; a new cookie is added only while below
        // MaxHTTPCookies, or always when that is -1.
        int index = indexOfCookie(cookie);
        if (index != -1)
        {
          cookies.setElementAt(cookie, index);
        }
        else if (maxCookies == -1 || cookies.size() < maxCookies)
        {
          cookies.addElement(cookie);
        }
        cookie.getName();
        cookie.getValue();
        cookie.getDomain();
        cookie.getPath();
        cookie.getExpires();
        cookie.isSecure();
        notifyHeaderRead();
      }
    }
  }

  /**
   * Runs one request through HttpURLConnection instead of this class's socket: opens the
   * connection with the proxy from getProxy, sets timeouts and SSL, copies the headers built by
   * buildRequestHeaders, uploads PostData and then the upload stream or attached file, and reads
   * the status, the headers and the body. Each header goes through processHeader, the same as on
   * the socket path. checkResponseStatus runs in the finally block, so an exception it throws
   * replaces any exception from reading the body.
   */
  private void connect(String method, boolean send)
  {
    HttpURLConnection connection;
    boolean hasData = false;

    int timeout = getTimeout();
    int scale = this.timeoutMillis;

    try
    {
      // Both timeouts are getTimeout() multiplied by the timeoutMillis field; the same value is
      // used for connecting and for each read.
      int timeoutMillis = timeout * scale;
      // The URL always contains the port, even the default one, and the path already includes any
      // query string.
      URL url = new URL(scheme + "://" + host + ":" + port + path);
      Proxy proxy = getProxy();
      if (proxy == null)
        connection = (HttpURLConnection)url.openConnection();
      else
        connection = (HttpURLConnection)url.openConnection(proxy);

      connection.setUseCaches(false);
      connection.setConnectTimeout(timeoutMillis);
      connection.setReadTimeout(timeoutMillis);

      // SSL problems here are reported through onError with code 700 instead of ending the
      // request.
      if (sslSupported)
      {
        try
        {
          // Skip host name verification when VerifyHostname is turned off.
          HttpsURLConnection sslConn = (HttpsURLConnection)connection;
          if (!verifyHostname)
          {
            if (sslConn != null)
              sslConn.setHostnameVerifier(new NoOpHostnameVerifier(this));
          }

          SslSocketHolder sslSocket = sslCache;
          boolean acceptAnyCert = this.acceptAnyServerCert;
          CertificateEntry trustedCert = this.trustedCertificate;
          // The cached factory is reused only while the acceptAnyServerCert flag and the
          // trustedCertificate object it was built for are still the current ones; the certificate
          // is compared by reference.
          boolean sslSocketUpToDate = sslSocket.socketFactory != null &&
              sslSocket.usesSsl == acceptAnyCert &&
              sslSocket.trustManager == trustedCert;
          if (!sslSocketUpToDate)
          {
            // Initialize cache with SSL socket factory to specify our trust manager.
            TrustManager[] trustManagers = new TrustManager[]
            { new ChainTrustManager(this) };
            // The SSLContext gets a ChainTrustManager built from this object, so server
            // certificates are checked against this object's settings.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocket.socketFactory = sslContext.getSocketFactory();
            sslSocket.usesSsl = acceptAnyCert;
            sslSocket.trustManager = trustedCert;
          }

          sslConn.setSSLSocketFactory(sslCache.socketFactory);
        }
        catch (Throwable exc)
        {
          onError(new CryptoException(exc, 700, "Could not create SSL trust manager: " + CryptoException.messageOf(exc)));
        }
      }

      connection.setRequestMethod(method);

      // The headers are built as raw text, the same as on the socket path, kept encoded in
      // sentHeaders, and parsed back into name and value pairs for setRequestProperty.
      String rawHeaders = this.buildRequestHeaders(method);
      this.sentHeaders = charsetSettings.encodeString(rawHeaders);
      Vector hdrs = new Vector();
      HeaderParser.parseHeaders(hdrs, rawHeaders);
      for (int k = 0; k < hdrs.size(); k++)
      {
        // Skip the first parsed line when going through a proxy.
        if (proxy != null && k == 0)
          continue;
        NameValuePair header = (NameValuePair)hdrs.get(k);
        connection.setRequestProperty(header.getName(), header.getValue());
      }

      // A body goes out only when the method sends one and shouldSendBody allows it; setDoOutput
      // follows that result.
      hasData = send && shouldSendBody();

      // Any nonzero FollowRedirects lets HttpURLConnection follow redirects on its own, while
      // redirectLocation is still filled from the Location header.
      connection.setInstanceFollowRedirects(this.followRedirects != 0);
      connection.setDoOutput(hasData);
      connection.setDoInput(true);
    }
    catch (Exception ex)
    {
      throw new CryptoException(ex, 151, "HTTP protocol error: " + CryptoException.messageOf(ex));
    }

    byte[] transfer = new byte[4096];
    int n;
    if (hasData)
    {
      OutputStream out;
      try
      {
        out = connection.getOutputStream();
      }
      catch (IOException ex)
      {
        throw new CryptoException(ex, 151, "Cannot upload data: " + CryptoException.messageOf(ex));
      }

      try
      {
        // PostData is written before any stream or file, and every uploaded byte is added to the
        // request trace when tracing is on.
        out.write(postData, 0, postData.length);
        if (requestTrace != null)
        {
          requestTrace.append(postData, postData.length);
        }
      }
      catch (IOException ex)
      {
        throw new CryptoException(ex, 151, "Cannot upload PostData: " + CryptoException.messageOf(ex));
      }

      String streamName;
      InputStream input = this.input;
      boolean closeInput = closeStreamAfterTransfer;
      // An upload stream takes priority over FilePath; a file opened here is always closed
      // afterwards, while a given stream is closed only if closeStreamAfterTransfer is set.
      if (input != null || filePath == null || filePath.length() <= 0)
      {
        streamName = "UploadStream";
      }
      else
      {
        try
        {
          input = new BufferedInputStream(new FileInputStream(filePath));
          streamName = "AttachedFile";
          closeInput = true;
        }
        catch (IOException ex)
        {
          throw new CryptoException(ex, 151, "Cannot open AttachedFile: " + CryptoException.messageOf(ex));
        }
      }

      if (input != null)
      {
        try
        {
          for (n = 0; (n = input.read(transfer, 0, transfer.length)) > 0;)
          {
            out.write(transfer, 0, n);
            if (requestTrace != null)
            {
              requestTrace.append(transfer, n);
            }
          }
        }
        catch (IOException ex)
        {
          String message = "Cannot upload " + streamName + ": " + CryptoException.messageOf(ex);
          throw new CryptoException(ex, 151, message);
        }
        finally
        {
          if (closeInput)
          {
            try
            {
              input.close();
            }
            catch (IOException exceptionToIgnore)
            {
            }
          }
        }
      }
    }

    int statusCode;
    String statusText;
    try
    {
      // getResponseCode sends the request and waits for the reply; a read timeout becomes code
      // 201, which execute handles by disconnecting without a retry.
      statusCode = connection.getResponseCode();
      statusText = connection.getResponseMessage();
      String protocolVersionForDebugPurposes = httpVersion;
      notifyStatus();
    }
    catch (SocketTimeoutException ex)
    {
      throw new CryptoException(201, "Timeout.");
    }
    catch (Exception ex)
    {
      throw new CryptoException(ex, 151, "HTTP protocol error. Cannot parse HTTP status line: " + CryptoException.messageOf(ex));
    }

    try
    {
      // HttpURLConnection returns the status line as the header field with a null key; when the
      // result is empty a line is built from the code, message and configured HTTP version.
      statusLine = connection.getHeaderField(null);
    }
    catch (Exception ex)
    {
      onError(new CryptoException(ex, 151, "HTTP protocol error. Cannot fetch HTTP status line: " + CryptoException.messageOf(ex)));
    }
    if (statusLine.length() == 0)
    {
      statusLine = "HTTP/" + httpVersion + " " + statusCode + " " + statusText;
    }

    try
    {
      headers.clear();
      headerTrace.reset();
      Map map = connection.getHeaderFields();
      // Each named header is passed through processHeader; the null key is skipped because it is
      // the status line.
      for (Iterator j = map.keySet().iterator(); j.hasNext();)
      {
        String name = (String)j.next();
        if (name != null)
        {
          List values = (List)map.get(name);
          Iterator v = values.iterator();
          // Join multiple digest challenges into a single header value.
          if ((authMode == 1) && name.equalsIgnoreCase("www-authenticate") && (values.size() > 1) && (((String)values.get(0)).toLowerCase().indexOf("digest") == 0))
          {
            StringBuffer value = new StringBuffer();
            while (v.hasNext())
            {
              value.append(v.next() + ",");
            }
            headerTrace.setBytes(charsetSettings.encodeString(name + ": " + value.toString() + "\r\n"));
            processHeader(name, value.toString());
          }
          else
          {
            while (v.hasNext())
            {
              String value = (String)v.next();
              headerTrace.setBytes(charsetSettings.encodeString(name + ": " + value + "\r\n"));
              processHeader(name, value);
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      throw new CryptoException(ex, 151, "HTTP protocol error. Cannot parse headers: " + CryptoException.messageOf(ex));
    }

    try
    {
      InputStream in = connection.getInputStream();

      String contentEncoding = connection.getContentEncoding();
      // A gzip reply is unpacked here by GZIPInputStream; the inflater set up by processHeader is
      // used only on the socket path.
      if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
        in = new GZIPInputStream(in);
      sendSocks5Connect();
      bodyTrace.reset();

      // A true result stores the body through writeWithTerminator (bodyMode 2), otherwise it goes
      // to the in-memory bodyTrace (bodyMode 1).
      if (getAuthScheme())
      {
        bodyMode = 2;
        if (fileName.length() != 0)
        {
          sendSocks4Connect();
        }
      }
      else
      {
        bodyMode = 1;
      }

      while (true)
      {
        n = in.read(transfer, 0, transfer.length);
        if (n <= 0) break;
        bytesTransferred += n;
        if (bodyMode == 1)
        {
          // The kept length is cut to what remains under MaxTransferredData. Example: limit 10000,
          // 8192 bytes before this read and 4096 read now gives 10000 - 8192 = 1808 kept.
          if (maxTransferredData > 0)
            n = Math.min(n, (int)(maxTransferredData - (bytesTransferred - n)));
          if (n > 0)
            bodyTrace.append(transfer, n);
          onData(1, bytesTransferred, Base64Codec.copyRange(transfer, 0, n));
        }
        else if (bodyMode == 2)
        {
          try
          {
            this.writeWithTerminator(transfer, n, EMPTY_BYTES);
            onData(1, bytesTransferred, EMPTY_BYTES);
          }
          catch (CryptoException wex)
          {
            // After a failed write bodyMode becomes 0, so the rest of the body is still read but
            // neither stored nor reported.
            this.bodyMode = 0;
            setError(wex);
            onError(wex);
          }
        }
      }
    }
    catch (Exception ex)
    {
      throw new CryptoException(ex, 151, "HTTP prtocol error. Cannot read reply: " + CryptoException.messageOf(ex));
    }
    finally
    {
      // Verify server response.
      checkResponseStatus();
    }
  }

  private void parseUrl(String url, String[] pathScheme, String[] hostName, String[] fileName, String[] urlUserName, String[] urlPassword, int[] port)
  {
    String ipv6Literal = null;

    // Handle IPv6 literals
    int pos = url.indexOf("[");
    // A bracketed IPv6 literal is cut out before parsing so its colons are not read as a port, and
    // is put back, brackets included, as the host at the end.
    if (pos >= 0)
    {
      String prefix = url.substring(0, pos).trim();
      if (prefix.endsWith("://") || prefix.length() == 0)
      {
        int end = url.indexOf("]", pos);
        ipv6Literal = url.substring(pos, end + 1);
        url = url.substring(0, pos) + url.substring(end + 1);
      }
    }

    // Locate URL parameters.
    pos = url.indexOf("?");
    String urlParams = "";
    if (pos >= 0)
    {
      urlParams = url.substring(pos + 1);
      url = url.substring(0, pos);
    }

    // Get scheme from URL and remove from URL string.
    int len = url.indexOf("://");
    if (len >= 0)
    {
      String urlScheme = url.substring(0, len);
      pathScheme[0] = urlScheme;
      if (urlScheme.equalsIgnoreCase(httpScheme))
      {
        port[0] = 80;
      }
      else if (urlScheme.equalsIgnoreCase(httpsScheme))
      {
        port[0] = 443;
      }
      url = url.substring(len + 3);
      fileName[0] = "";
    }

    if (len < 0)
    {
      // A relative URL starting with '/' replaces the path; otherwise it is joined to the
      // directory of the current path, so "c.html" against "/a/b.html" gives "/a/c.html", a
      // leading "./" is dropped, and other segments such as "../" stay as written.
      if (url.charAt(0) == '/')
      {
        fileName[0] = url;
      }
      else
      {
        if (url.charAt(0) == '.' && url.charAt(1) == '/')
        {
          url = url.substring(2);
        }
        for (len = fileName[0].length(); len > 0 && fileName[0].charAt(len - 1) != '/'; --len)
        {
        }
        if (len == 0)
        {
          fileName[0] = "/" + url;
        }
        else
        {
          fileName[0] = fileName[0].substring(0, len) + url;
        }
      }
    }
    else
    {
      pos = url.indexOf("/");
      if (pos >= 0)
      {
        fileName[0] = url.substring(pos);
        url = url.substring(0, pos);
      }
      pos = url.indexOf(":");
      // When the first colon is followed later by an '@', that colon separates user and password,
      // so the search moves on to the colon before the port: in "u:p@h:8080" the port is "8080". A
      // port that is not a number throws NumberFormatException.
      if (pos >= 0 && url.indexOf("@", pos) >= 0)
      {
        pos = url.indexOf(":", pos + 1);
      }
      String portStr = null;
      if (pos >= 0)
      {
        portStr = url.substring(pos + 1);
        port[0] = Integer.parseInt(portStr);
        url = url.substring(0, pos);
      }

      hostName[0] = url;

      pos = url.indexOf("@");
      if (pos >= 0)
      {
        hostName[0] = url.substring(pos + 1);
        url = url.substring(0, pos);
        pos = url.indexOf(":");
        if (pos >= 0)
        {
          urlPassword[0] = url.substring(pos + 1);
          url = url.substring(0, pos);
        }
        urlUserName[0] = url;
      }
    }

    if (ipv6Literal != null)
    {
      hostName[0] = ipv6Literal;
    }

    // Encoding follows EncodeRedirectLocation, and the query is encoded only when
    // EncodeQueryString is also set; an empty path becomes "/" before encoding, and the query is
    // attached again afterwards.
    boolean bUrlEncode = this.encodeRedirectLocation;
    if (fileName[0].length() == 0)
    {
      fileName[0] = "/";
    }
    if (bUrlEncode)
    {
      // Encode the filename, and the querystring
      // depending on the value of the encodeQueryString flag.
      if (fileName[0].length() > 0)
      {
        fileName[0] = encodeUrlPath(fileName[0], false);
      }
      if (urlParams.length() > 0 && this.encodeQueryString)
      {
        urlParams = encodeUrlPath(urlParams, true);
      }
    }
    if (urlParams.length() > 0)
    {
      fileName[0] += "?" + urlParams;
    }

  }

  /**
   * Switches the transport between line mode, which splits input at CRLF, and block mode, which
   * hands over up to charsToRead bytes. Auto flush is off during the switch and then set back to
   * its earlier value, so no data arrives under half-applied settings.
   */
  private void prepareRead(boolean singleLineMode, long charsToRead)
  {
    boolean autoFlushCache = this.flushOnWrite;
    setAutoFlush(false);
    setSingleLineMode(singleLineMode);
    setSendPrefix(singleLineMode ? CRLF_BYTES : EMPTY_BYTES);
    transport.setPendingBytes((int)charsToRead);
    setAutoFlush(autoFlushCache);
  }

  /**
   * Decides whether a failed reply should be retried as the next step of an authentication
   * handshake, and returns true only when this clears the error. A server challenge takes priority
   * over a proxy challenge when both are present. Digest clears the error only while retryCount is
   * 0, so credentials are sent once and a second 401 stays an error. NTLM and Negotiate go on
   * while no header has been built yet or the server sent a token.
   */
  private boolean handleAuthRetry(boolean[] close)
  {
    boolean retry = true;

    if (wwwAuthenticate.length() != 0 || proxyAuthenticate.length() != 0)
    {
      boolean forProxy = wwwAuthenticate.length() == 0;

      String wwwAuth = forProxy ? proxyAuthenticate.toLowerCase() : wwwAuthenticate.toLowerCase();
      switch (forProxy ? proxySettings.getScheme() : authMode)
      {
        case 1:
          if (wwwAuth.startsWith("digest") && retryCount == 0)
          {
            setError(null);
          }
          break;
        case 4:
        case 5:
          if (wwwAuth.startsWith("ntlm") || wwwAuth.startsWith("negotiate"))
          {
            if (forProxy)
            {
              if (proxySettings.authHeader.length() == 0 || authToken.length() != 0)
              {
                setError(null);
              }
              NameValuePair header = HeaderParser.findHeader(headers, "Proxy-Connection");
              // For a proxy handshake the connection is closed only if the proxy sent
              // "Proxy-Connection: close"; a server handshake sets close to false, since NTLM
              // needs one socket for every step.
              close[0] = header != null && Base64Codec.equalsIgnoreCaseOf(header.getValue(), "close");
            }
            else
            {
              if (authorizationHeader.length() == 0 || authToken.length() != 0)
              {
                setError(null);
                close[0] = false;
              }
            }
          }
          break;
        default:
          break;
      }
    }

    return error != null ? false : retry;
  }

  /**
   * Drops the decompression state of the previous reply, so processHeader must set it up again
   * when a new Content-Encoding arrives.
   */
  private void resetRequestState()
  {
    this.decoder = null;
    this.contentEncoding = -1;
    this.decodedBuffer = null;
    this.decodeBuffer = EMPTY_BYTES;
    this.gzipHeaderDone = false;
    this.gzipBuffer.reset();
  }

  /**
   * Runs the current action as a loop over passes, with one request and reply in each pass. After
   * each pass the error code decides whether the loop repeats: for a redirect (using up one of
   * MaxRedirectAttempts), for the next authentication step, or not at all. Connection cleanup and
   * state resets happen in finally blocks, so a second call after an exception is not refused as
   * busy.
   */
  private void execute()
  {
    try
    {

      if (this.action != 0)
      {
        throw new CryptoException(143, "Busy performing other action.");
      }
      this.action = 2;
      // Number of redirects still allowed; handleRedirect gets the current count and reports error
      // 310 once it reaches zero.
      int trys = this.maxRedirects;
      try
      {
        boolean repeat;
        do
        {
          // pushThread resets the byte counters, lengthMode and bodyMode for this pass; the
          // challenges from the previous pass are kept so the headers built below can answer them.
          pushThread();
          headers.clear();
          resetRequestState();
          this.statusLine = "";
          redirectLocation = "";
          returnedContentType = "";
          responseState = 0;
          headerTrace.reset();
          bodyTrace.reset();
          try
          {
            if (this.action != 4)
            {
              // The Authorization and Proxy-Authorization values are built again on every pass, so
              // a retry can use the challenge from the previous reply.
              updateAuthorization();
              switch (proxySettings.getScheme())
              {
                case 0:
                  proxySettings.authHeader = "";
                  if (proxySettings.getUsername().length() != 0 || proxySettings.getPassword().length() != 0)
                  {
                    proxySettings.authHeader = "Basic " + Base64Codec.encodeBase64Compact(proxySettings.getUsername() + ":" + proxySettings.getPassword());
                  }
                  break;
                // Proxy Digest needs the proxy's challenge first, so the first request goes
                // without Proxy-Authorization and a 407 leads to the retry that carries it.
                case 1:
                  proxySettings.authHeader = "";
                  if (proxySettings.getUsername().length() != 0 || proxySettings.getPassword().length() != 0)
                  {
                    if (proxyAuthenticate.length() > 0)
                    {
                      proxyDigestAuth.setUserCredentials(proxySettings.getUsername(), proxySettings.getPassword());
                      proxyDigestAuth.setRequest(method, path, postData);
                      proxySettings.authHeader = proxyDigestAuth.buildHeader();
                    }
                  }
                  break;
                case 4:
                  proxySettings.authHeader = "";
                  // Unless ProxyAuthenticateAfterHeader is set, the first NTLM step is sent before
                  // any challenge; otherwise it waits for a Proxy-Authenticate header.
                  if (!proxyAuthAfterHeader || proxyAuthenticate.length() > 0)
                  {
                    proxySettings.authHeader = authScheme + " " + buildNtlmAuthHeader(authScheme, proxySettings.getUsername(), proxySettings.getPassword(), host, authToken);
                  }
                  break;
                default:
                  break;
              }
            }

            // A challenge that no credentials could answer ends the pass with error 160 instead of
            // sending a request that would fail again.
            if (this.action != 4 && wwwAuthenticate.length() > 0 && this.authorizationHeader.length() == 0)
            {
              setError(new CryptoException(160, "Server requires authentication but valid authorization credentials could not be found."));
            }
            else if (this.action != 4 && proxyAuthenticate.length() > 0 && proxySettings.authHeader.length() == 0)
            {
              setError(new CryptoException(160, "Server requires proxy authentication but valid proxy authorization credentials could not be found."));
            }
            else
            {
              switch (this.action)
              {
                case 1:
                  performRequest("GET", false);
                  break;
                case 2:
                  performRequest("POST", true);
                  break;
                case 3:
                  performRequest("HEAD", false);
                  break;
                // Reset clears every request setting, credential, cookie and header; the return
                // leaves the loop, and both finally blocks still run.
                case 4:
                  port = defaultPort;
                  this.scheme = baseUrl;
                  this.postData = EMPTY_BYTES;
                  method = "";
                  this.range = "";
                  redirectLocation = "";
                  urlOverride = "";
                  this.fileName = "";
                  this.filePath = "";
                  this.statusLine = "";
                  otherHeaders = "";
                  pragma = "";
                  referer = "";
                  ifModifiedSince = "";
                  from = "";
                  accept = "";
                  returnedContentType = "";
                  this.contentType = "";
                  path = "";
                  host = "";
                  lastUrl = "";
                  digestAuth.clear();
                  proxyDigestAuth.clear();
                  ntlmAuth = (authMode == 4 || authMode == 5);
                  proxyAuthenticate = "";
                  wwwAuthenticate = "";
                  authToken = "";
                  retryCount = 0;
                  proxySettings.setUsername("");
                  proxySettings.setPassword("");
                  proxySettings.authHeader = "";
                  authorizationHeader = "";
                  password = "";
                  userName = "";
                  cookies.clear();
                  headers.clear();
                  resetRequestState();
                  return;
                case 5:
                  performRequest("PUT", true);
                  break;
                case 6:
                  performRequest("DELETE", false);
                  break;
                default:
                  break;
              }
            }
          }
          catch (CryptoException exc)
          {
            setError(new CryptoException(exc));
          }

          boolean keepAliveConnection = this.keepAlive;

          // A kept connection is still treated as closing when the reply carried "Connection:
          // close".
          if (keepAliveConnection)
          {
            NameValuePair header = HeaderParser.findHeader(headers, "Connection");
            keepAliveConnection = header == null || !Base64Codec.equalsIgnoreCaseOf(header.getValue(), "close");
          }

          boolean[] disconnect = new boolean[]
              {
                  !keepAliveConnection
              };
          boolean authRetry;
          if (error != null)
          {
            // Codes 151 and 32000 first try a redirect, which resets retryCount and uses up one
            // try, then an authentication retry, which raises retryCount. A timeout (201) forces a
            // disconnect, and every other code ends the loop.
            switch (error.getErrorCode())
            {
              case 151:
              case 32000:
                if (handleRedirect(trys))
                {
                  retryCount = 0;
                  repeat = true;
                  trys--;
                  authRetry = false;
                  break;
                }
                if (handleAuthRetry(disconnect))
                {
                  retryCount++;
                  authRetry = true;
                  repeat = true;
                  break;
                }
                authRetry = false;
                repeat = false;
                break;
              case 201:
                disconnect[0] = true;
                authRetry = false;
                repeat = false;
                break;
              default:
                authRetry = false;
                repeat = false;
                break;
            }
          }
          else
          {
            authRetry = false;
            repeat = false;
          }

          // Unless the socket stays open or an authentication retry reuses it, the loop waits
          // until the transport and any firewall connection have closed, so the next pass or
          // caller starts clean.
          boolean drain = !keepAliveConnection && !disconnect[0] && !authRetry;
          if (disconnect[0])
          {
            connectOrDisconnect(false, false);
            drain = true;
          }
          if (drain)
          {
            // Read until the connection is done.
            while (isConnected() || firewallSettings != null && firewallSettings.isConnected())
            {
              sleepRemaining();
            }
          }
        }
        while (repeat);
      }
      finally
      {
        // The action goes back to 0 and the challenges are cleared even on an exception, so the
        // next execute starts without state from this one.
        this.action = 0;
        popThread();
        redirectLocation = "";
        wwwAuthenticate = "";
        proxyAuthenticate = "";
        resetRequestState();
        sendSocks5Connect();
      }

      waitForMainThread();

    }

    finally
    {
      // retryCount is reset in the outer finally, so the next call starts its Digest or NTLM count
      // from zero.
      this.retryCount = 0;
    }

  }

  /**
   * Builds authorizationHeader for the current authMode: Basic from the user name and password,
   * Digest only after a challenge, NTLM and Negotiate through buildNtlmAuthHeader, unless
   * AuthenticateAfterHeader holds them until a challenge exists. Other modes, such as 2 for a
   * given header, leave the value as it is. negotiated is cleared first and set again only by the
   * Negotiate branch.
   */
  private void updateAuthorization()
  {
    // Obtain authorization header (Authorization).
    this.negotiated = false;
    switch (authMode)
    {
      case 0:
        this.authorizationHeader = "";
        if (this.userName.length() != 0 || this.password.length() != 0)
        {
          this.authorizationHeader = "Basic " + Base64Codec.encodeBase64Compact(this.userName + ":" + this.password);
        }
        break;
      case 1:
        this.authorizationHeader = "";
        if (this.userName.length() != 0 || this.password.length() != 0)
        {
          if (wwwAuthenticate.length() > 0)
          {
            digestAuth.setUserCredentials(this.userName, this.password);
            digestAuth.setRequest(method, path, postData);
            authorizationHeader = digestAuth.buildHeader();
          }
        }
        break;
      case 4:
        this.authorizationHeader = "";
        if (!authAfterHeader || wwwAuthenticate.length() > 0)
        {
          this.authorizationHeader = authScheme + " " + buildNtlmAuthHeader(authScheme, this.userName, this.password, host, authToken);
        }
        break;
      case 5:
        this.authorizationHeader = "";
        if (!authAfterHeader || wwwAuthenticate.length() > 0)
        {
          String principal = this.kerberosSpn;
          // Without KerberosSPN set, the service name is "HTTP/" plus the host, so host
          // "example.com" gives "HTTP/example.com".
          String serviceName = principal == null || principal.length() == 0 ? "HTTP/" + host : principal;
          this.authorizationHeader = buildNtlmAuthHeader("Negotiate", this.userName, this.password, serviceName, authToken);
          // negotiated is taken from the token before the "Negotiate " prefix is added;
          // shouldSendBody uses it to send the body with an NTLM based token.
          this.negotiated = NtlmAuthenticator.isNtlmMechanism(this.authorizationHeader);
          this.authorizationHeader = "Negotiate " + this.authorizationHeader;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Waits for a reply on the socket path while onOutputData does the parsing. The first loop reads
   * status lines and lets state 1 take the headers; a 1xx reply sets the state back to 0, so the
   * next status line is read. The second loop waits for the body to end, or for HEAD only for the
   * end of the headers. A send error from performRequest is rethrown only when no status line came
   * back; otherwise checkResponseStatus judges the reply.
   */
  private void readResponse(Exception exceptionToIgnore)
  {
    try
    {
      // Set output mode to single line.
      responseState = 0;
      prepareRead(true, 0);

      for (; isConnected() && responseState == 0; )
      {
        statusLine = sendAndReadLine(null);
        String statusCode;
        try
        {
          statusCode = getStatusCode(statusLine);
          String responseReason = getStatusText(statusLine);
          String protocolVersionForDebugPurposes = httpVersion;
          // The parse only checks that the code is numeric; a non-numeric code ends the request
          // with error 151.
          int codeInTransferredRequest = Integer.parseInt(statusCode);
          notifyStatus();
        }
        catch (NumberFormatException ex)
        {
          String message = "Http protocol error. Cannot parse response code in \"" + responseLine + "\".";
          throw new CryptoException(151, message);
        }
        statusLine = responseLine;
        headerTrace.reset();
        headers.clear();
        responseState = 1;
        setAutoFlush(true);
        while (isConnected() && responseState == 1)
        {
          sleepRemaining();
        }
      }

      for (; isConnected() && responseState != 3 && !(this.action == 3 && responseState == 2); )
      {
        sleepRemaining();
      }

      if (exceptionToIgnore != null && Base64Codec.isNullOrEmpty(statusLine))
      {
        throw new CryptoException(exceptionToIgnore);
      }
      checkResponseStatus();
    }
    finally
    {
      setAutoFlush(false);
    }

    // While a redirect is pending the notification is skipped, because the loop in execute is
    // going to send another request.
    if (redirectLocation.length() == 0)
    {
      waitForMainThread();
    }
  }

  /**
   * Adds a header, or with an empty name appends the value to the previous header as a
   * continuation line. MaxHeaders -1 means no limit; the continuation check uses <=, so a
   * continuation is still joined when the count has reached the limit, while a new header is
   * dropped then.
   */
  private void addHeader(String name, String value)
  {
    if ((name.length() == 0) && (maxHeaders == -1 || headers.size() <= maxHeaders))
    {
      ((NameValuePair)headers.lastElement()).appendValue(value);
    }
    else if (maxHeaders == -1 || headers.size() < maxHeaders)
    {
      headers.addElement(new NameValuePair(name, value));
    }
    notifyCookie();
  }

  /**
   * Sends one request. When no socket is open it first checks the URL and chooses the endpoint and
   * SSL mode; then it either hands off to connect or writes the headers and body to the socket
   * itself. readResponse always runs from the finally block, and an exception from sending is
   * rethrown after it.
   */
  private void performRequest(String method, boolean send)
  {
    // Resetting the receive total makes progress wait for a new Content-Length.
    buffers[1].total = 0;
    statusLine = "";
    wwwAuthenticate = "";
    proxyAuthenticate = "";
    headers.clear();
    headerTrace.reset();

    // Checks and endpoint setup run only for a new connection; a kept-alive socket is reused with
    // the settings chosen earlier.
    if (!isConnected())
    {
      if (host.length() == 0)
      {
        throw new CryptoException(152, "No server specified in URL.");
      }
      if (!scheme.equalsIgnoreCase(httpScheme))
      {
        if (!scheme.equalsIgnoreCase(httpsScheme))
        {
          throw new CryptoException(153, "Specified URLScheme (" + scheme + ") is invalid.");
        }
        if (!sslSupported)
        {
          throw new CryptoException(153, "Specified URLScheme (" + scheme + ") is invalid: this edition does not support SSL URLs.");
        }
      }

      // Initialize proxy stuff.
      if (proxySettings.getProxy().length() > 0 && proxySettings.resolveAuthType(scheme.equalsIgnoreCase(httpsScheme)) != 3)
      {
        firewallSettings.setType(0);
        setRemoteHost(proxySettings.getProxy());
        setRemotePort(proxySettings.getTimeout());
      }
      else
      {
        setRemoteHost(host);
        setRemotePort(port);
      }

      // Connection mode 3 is used for the plain scheme and 1 for the SSL scheme; the proxy
      // settings below may change it again.
      if (scheme.equalsIgnoreCase(httpScheme))
      {
        setConnectionMode(3);
      }
      else if (!sslSupported || !scheme.equalsIgnoreCase(httpsScheme))
      {
        throw new CryptoException(153, "Specified URLScheme is invalid.");
      }
      else
      {
        setConnectionMode(1);
      }

      if (proxySettings.getProxy().length() > 0)
      {
        // Configure proxy.
        switch (proxySettings.resolveAuthType(scheme.equalsIgnoreCase(httpsScheme)))
        {
          case 1:
            setConnectionMode(1);
            break;
          case 2:
            setConnectionMode(3);
            break;
          case 3:
            // The firewall type follows the proxy auth scheme: 0 and 3 give 1, Digest (1) gives 8
            // with the path as extra data, and 4 and 5 carry over as they are.
            switch (proxySettings.getScheme())
            {
              case 0:
              case 3:
                firewallSettings.setType(1);
                break;
              case 1:
                firewallSettings.setType(8);
                firewallSettings.setExtra(path);
                break;
              case 4:
                firewallSettings.setType(4);
                break;
              case 5:
                firewallSettings.setType(5);
                break;
              default:
                break;
            }

            firewallSettings.setHost(proxySettings.getProxy());
            firewallSettings.setPort(proxySettings.getTimeout());
            firewallSettings.setUser(proxySettings.getUsername());
            firewallSettings.setPassword(proxySettings.getPassword());
            break;
          default:
            break;
        }
      }
    }

    if (urlOverride.length() > 0)
    {
      method = urlOverride;
    }


    // Use the platform HTTP client if requested.
    if (usePlatformClient)
    {
      usePlatformRetry = false;
      connect(method, send);
    }
    else
    {

      // Establish connection to remote host.
      if (!isConnected())
      {
        connectOrDisconnect(true, true);
      }

      // Build header.
      sentHeaders = getRequestBytes(method);
      Exception exc = null;
      try
      {
        writeRaw(sentHeaders);
        if (useChunked)
          this.chunkedTransfer = true;

        // Send message body if requested and required.
        long length = 0;
        // Body length is the attached source size plus PostData; with chunking and an upload
        // stream the body is sent even when the length is zero or unknown.
        if (send && shouldSendBody())
        {
          length = getSourceSize() + postData.length;
        }

        if (length > 0 || useChunked && this.input != null)
        {
          buffers[0].total = length;
          // offset and buffers[0].total reset upload progress for this body.
          offset = 0;
          if (redirectLocation.length() == 0)
          {
            completeConnection();
          }
          // Send PostData if available.
          if (postData.length != 0)
          {
            // PostData goes first, then either the upload stream or, without one, the attached
            // file; a file opened here is always closed after the upload.
            uploadStream(new ByteArrayInputStream(postData), "PostData", true);
          }
          // Send UploadStream if available.
          if (this.input != null)
          {
            uploadStream(this.input, "UploadStream", closeStreamAfterTransfer);
            if (closeStreamAfterTransfer)
              this.input = null;
          }
          else if (this.filePath != null && this.filePath.length() > 0)
          {
            try
            {
              InputStream fileInput = new BufferedInputStream(new FileInputStream(filePath));
              uploadStream(fileInput, "AttachedFile", true);
            }
            catch (IOException ex)
            {
              throw new CryptoException(ex, 151, "Cannot open AttachedFile: " + CryptoException.messageOf(ex));
            }
          }
          if (useChunked)
          {
            // The zero-length chunk followed by an empty line ends a chunked body.
            writeString("0\r\n\r\n");
          }
          if (redirectLocation.length() == 0)
          {
            waitForMainThread();
          }
        }
      }
      catch (Exception ex)
      {
        exc = ex;
      }
      finally
      {
        // The reply is read even when sending failed, because the server may already have
        // answered, for example with an authentication challenge.
        readResponse(exc);
        chunkedTransfer = false;
      }

      if (exc != null)
      {
        throw new CryptoException(exc);
      }
    }
  }

  /**
   * Percent-encodes a path or query with the shared encoder: for a path '/' stays as it is and '='
   * is encoded, for a query '/' is encoded and '=' stays. The encoder's safe-character settings
   * are changed on each call.
   */
  private String encodeUrlPath(String path, boolean encodeQuestionMark)
  {
    this.urlEncoder.setSafeChar('/', !encodeQuestionMark);
    this.urlEncoder.setSafeChar('=', encodeQuestionMark);
    this.urlEncoder.setEncodeBuffer(Base64Codec.stringToBytes(path));
    this.urlEncoder.encode();
    return Base64Codec.bytesToDefaultString(this.urlEncoder.getDecodedData());
  }

  /**
   * Called after each body block to pick the next read. With Content-Length, a remaining count of
   * zero ends the reply (state 3), and a remainder smaller than one packet asks for exactly that
   * many bytes. While a redirect is pending contentLength2 is not reduced, so the end is found by
   * comparing bytesTransferred plus this block with the announced length. When a chunk is used up,
   * mode 2 and line mode return, so the next size line can be read.
   */
  private void processBody(int length)
  {
    switch (lengthMode)
    {
      case 1:
        if (contentLength2 == 0)
        {
          responseState = 3;
          prepareRead(true, 0);
        }
        else if (contentLength2 < transport.getMaxPacketSize())
        {
          prepareRead(false, contentLength2);
        }
        if (redirectLocation.length() > 0 && bytesTransferred + length >= contentLength2)
        {
          responseState = 3;
        }
        break;
      case 3:
        if (contentLength2 == 0)
        {
          lengthMode = 2;
          prepareRead(true, 0);
          break;
        }
        if (contentLength2 < transport.getMaxPacketSize())
        {
          prepareRead(false, contentLength2);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Stores a copy of the given bytes as PostData, the body of the next request; SpnegoSecurityData
   * uses it to post its SOAP messages.
   */
  private void readSocks4Reply(byte[] reply)
  {
    postData = Base64Codec.copyOrEmpty(reply);
  }

  /**
   * Returns the second whitespace-separated token of a status line, so "HTTP/1.1 200 OK" gives
   * "200". A null line or one with fewer than two tokens throws code 151.
   */
  protected static String getStatusCode(String statusLine)
  {
    try
    {
      StringTokenizer tokenizer = new StringTokenizer(statusLine);
      // Skip the first token (protocol version).
      tokenizer.nextToken();
      return tokenizer.nextToken();
    }
    catch (Exception ex)
    {
      String message = (statusLine != null) ? "Http protocol error. Cannot parse status line \"" + statusLine + "\"" : "Http protocol error. Cannot parse status line";
      throw new CryptoException(151, message + ".");
    }
  }

  private String buildRequestHeaders(String method)
  {
    this.method = method;
    boolean defaultPort = (port == 80);
    if (requestedMode != 3)
    {
      defaultPort = (port == 443);
    }
    StringBuffer output = new StringBuffer();
    output.append(method + " ");
    if (proxySettings.getProxy().length() > 0)
    {
      output.append(scheme + "://" + host);
      if (!defaultPort)
      {
        output.append(":" + port);
      }
    }
    if (absoluteUri)
    {
      output.append(lastUrl);
    }
    else
    {
      output.append(path);
    }
    output.append(" HTTP/" + httpVersion + "\r\n");
    String header = otherHeaders.length() > 4 ? otherHeaders.substring(0, 5) : "";
    if (!header.equalsIgnoreCase("host:") && !absoluteUri)
    {
      output.append("Host: " + host);
      if (!defaultPort)
      {
        output.append(":" + port);
      }
      output.append("\r\n");
    }
    if (authorizationHeader.length() > 0)
    {
      output.append("Authorization: " + authorizationHeader + "\r\n");
    }
    if (proxySettings.getAuthHeader().length() > 0)
    {
      output.append("Proxy-Authorization: " + proxySettings.getAuthHeader() + "\r\n");
    }
    if (accept.length() > 0)
    {
      output.append("Accept: " + accept + "\r\n");
    }
    if (allowCompression && acceptEncoding.length() > 0)
    {
      output.append("Accept-Encoding: " + acceptEncoding + "\r\n");
    }
    if (from.length() > 0)
    {
      output.append("From: " + from + "\r\n");
    }
    if (userAgent.length() > 0)
    {
      output.append("User-Agent: " + userAgent + "\r\n");
    }
    if (ifModifiedSince.length() > 0)
    {
      output.append("If-Modified-Since: " + ifModifiedSince + "\r\n");
    }
    if (referer.length() > 0)
    {
      output.append("Referer: " + referer + "\r\n");
    }
    if (pragma.length() > 0)
    {
      output.append("Pragma: " + pragma + "\r\n");
    }
    // Avoid setting 1.1-only options if we're using HTTP 1.0.
    if (httpVersion.equals("1.1"))
    {
      // Range and "Connection: close" are sent only for HTTP/1.1, and close only when no
      // keep-alive, NTLM handshake or proxy is in use; HTTP/1.0 asks for Keep-Alive when
      // keep-alive is on.
      if (range.length() > 0)
      {
        output.append("Range: bytes=" + range + "\r\n");
      }
      if (!keepAlive && !ntlmAuth && proxySettings.getProxy().length() == 0)
      {
        output.append("Connection: close\r\n");
      }
    }
    else if (httpVersion.equals("1.0") && keepAlive)
    {
      output.append("Connection: Keep-Alive\r\n");
    }
    // A cookie string set through HttpCookies is sent once and then cleared; otherwise every
    // stored cookie is joined with "; ".
    if (cookieHeader.length() > 0)
    {
      output.append("Cookie: ").append(cookieHeader).append("\r\n");
      cookieHeader = "";
    }
    else if (cookies.size() > 0)
    {
      output.append("Cookie: ").append(getCookie(0).toString());
      for (int i = 1, size = cookies.size(); i < size; i++)
      {
        output.append("; ").append(getCookie(i).toString());
      }
      output.append("\r\n");
    }
    // Body headers are added when there is PostData, a stream or a file, or the action is POST or
    // PUT. A body held back by shouldSendBody is declared as length 0; otherwise the length is
    // PostData plus the attached source, so 10 bytes of PostData and a 90 byte file give
    // "Content-Length: 100".
    if ((postData != null && postData.length > 0) || this.input != null || (this.filePath != null && this.filePath.length() > 0) || this.action == 2 || this.action == 5)
    {
      if (!shouldSendBody())
      {
        output.append("Content-Length: 0\r\n");
      }
      else
      {
        if (contentType.length() > 0)
        {
          output.append("Content-Type: " + contentType + "\r\n");
        }
        if (useChunked)
        {
          output.append("Transfer-Encoding: chunked\r\n");
        }
        else
        {
          output.append("Content-Length: " + (postData.length + getSourceSize()) + "\r\n");
        }
      }
    }
    // setOtherHeaders has made these extra headers end in one CRLF, so the blank line that follows
    // ends the header block.
    if (otherHeaders.length() > 0)
    {
      output.append(otherHeaders);
    }
    output.append("\r\n");

    return output.toString();
  }

  /**
   * Decides whether the loop in execute should send again because of a redirect. FollowRedirects 2
   * first parses the new location to check that the scheme stays the same. With no tries left it
   * reports error 310. Otherwise it clears the error, points scheme, host, port and path at the
   * new location, and returns true.
   */
  private boolean handleRedirect(int trys)
  {
    if (redirectLocation.length() != 0)
    {
      boolean canRedirect;
      switch (followRedirects)
      {
        case 1:
          canRedirect = true;
          break;
        case 2:
        {
          String[] scheme = new String[]
              { this.scheme };
          String[] host = new String[]
              { this.host };
          int[] port = new int[]
              { this.port };
          String[] path = new String[]
              { this.path };
          String[] user = new String[]
              { userName };
          String[] passwd = new String[]
              { password };
          parseUrl(redirectLocation, scheme, host, path, user, passwd, port);
          canRedirect = this.scheme.equalsIgnoreCase(scheme[0]);
          break;
        }
        default:
          canRedirect = false;
          break;
      }

      if (canRedirect)
      {
        if (trys > 0)
        {
          boolean[] close = new boolean[]
              {
                  true
              };
          String redirect = redirectLocation;

          notifyRedirect();

          if (close[0])
          {
            // Clearing the error makes the redirect count as an accepted result instead of a
            // failure.
            setError(null);
            String redirect2 = redirectLocation;
            int[] port2 = new int[]
                { 0 };
            String[] scheme2 = new String[]
                { "" };
            String[] host2 = new String[]
                { "" };
            String[] path2 = new String[]
                { "" };
            String[] user2 = new String[]
                { "" };
            String[] passwd2 = new String[]
                { "" };
            String oldHost = host;
            int oldPort = port;

            if (redirect2.length() == 0)
            {
              lastUrl = "";
              this.scheme = this.baseUrl;
              host = "";
              port = this.defaultPort;
              path = "";
              userName = "";
              password = "";
            }
            else
            {
              // Going to the same URL again is refused with error 151 after closing the socket,
              // unless AllowIdenticalRedirectURL is set.
              if (!allowIdenticalRedirect && redirect2.equals(lastUrl))
              {
                connectOrDisconnect(false, false);
                throw new CryptoException(151, "Attempting to redirect to identical URL.  Aborting connection.");
              }
              // The arrays start with the current values, so a relative location such as
              // "next.html" keeps scheme, host and port and is resolved against the current path.
              scheme2[0] = this.scheme;
              host2[0] = host;
              port2[0] = port;
              path2[0] = path;
              lastUrl = redirect2;
              parseUrl(redirect2, scheme2, host2, path2, user2, passwd2, port2);

              path = path2[0];
              // A change of scheme, host or port closes the socket, so performRequest connects
              // again to the new endpoint.
              if (!scheme.equalsIgnoreCase(scheme2[0]) || !host.equalsIgnoreCase(host2[0]) || port != port2[0])
              {
                connectOrDisconnect(false, false);
              }

              if (scheme2[0].length() > 0)
              {
                this.scheme = scheme2[0];
              }
              if (host2[0].length() > 0)
              {
                host = host2[0];
              }
              if (port2[0] != 0)
              {
                port = port2[0];
              }
              digestAuth.clear();
              proxyDigestAuth.clear();

              this.scheme = scheme2[0];
              host = host2[0];
              port = port2[0];
              // sameHost compares the new host and port with the values before the redirect.
              boolean sameHost = host.equalsIgnoreCase(oldHost) && port == oldPort;
              // Take credentials from the redirect location unless FollowRedirects is 1, it has none and the host stays the same.
              if (this.followRedirects != 1 || !sameHost || user2[0].length() > 0 || passwd2[0].length() > 0)
              {
                userName = user2[0];
                password = passwd2[0];
              }
              if (!sameHost)
              {
                // A new host never gets the old Authorization value; updateAuthorization then
                // builds one again from the current credentials and scheme.
                authorizationHeader = "";
              }
              updateAuthorization();
              retryCount = 0;
            }
          }
          return close[0];
        }
        setError(null);
        setError(new CryptoException(310, "There were too many redirects."));
        return false;
      }
    }
    return false;
  }

  private byte[] getRequestBytes(String method)
  {
    return charsetSettings.encodeString(buildRequestHeaders(method));
  }

  /**
   * Returns the text after the status code, so "HTTP/1.1 404 Not Found" gives "Not Found"; a line
   * that cannot be parsed gives "".
   */
  private static String getStatusText(String statusLine)
  {
    String statusText = "";
    try
    {
      StringTokenizer tokenizer = new StringTokenizer(statusLine);
      // Skip the first token (protocol version).
      tokenizer.nextToken();
      String statusCode = tokenizer.nextToken();
      int statusCodeStart = statusLine.indexOf(statusCode);
      statusText = statusLine.substring(statusCode.length() + statusCodeStart + 1);
    }
    catch (Exception exc)
    {
    }
    return statusText;
  }

  /**
   * Records a challenge for the NTLM or Negotiate handshake. Any non-empty challenge, even a Basic
   * one, sets ntlmAuth and so stops "Connection: close" from being sent. For an NTLM or Negotiate
   * challenge the first word becomes authScheme and the second, if present, authToken: "Negotiate
   * abc" gives "Negotiate" and "abc", while "NTLM" alone gives an empty token.
   */
  private void setAuthHeader(String value)
  {
    if (value.length() == 0)
    {
      return;
    }
    ntlmAuth = true;

    String valueLower = value.toLowerCase();
    if (valueLower.startsWith("ntlm") || valueLower.startsWith("negotiate"))
    {
      StringTokenizer tokenizer = new StringTokenizer(value);
      authScheme = tokenizer.nextToken();
      if (tokenizer.hasMoreTokens())
      {
        authToken = tokenizer.nextToken();
      }
      else
      {
        authToken = "";
      }
    }
  }

  /**
   * Returns the cookie at the specified index.
   */
  private HttpCookie getCookie(int index)
  {
    if (index >= 0 && index < cookies.size())
    {
      if (cookies.elementAt(index) == null)
      {
        cookies.setElementAt(new HttpCookie(), index);
      }
    }
    else
    {
      throw new CryptoException(156, "Invalid cookie index.");
    }
    return (HttpCookie)cookies.elementAt(index);
  }


  /**
   * Handles HTTP settings by name. A property without a value reads the setting, and one with a
   * value sets it and returns "". Keys accepted only without a value, such as StatusLine or
   * TransferredData, go to the superclass when given a value, as do unknown keys.
   */
  @Override
  protected String applyConfig(ConfigProperty property)
  {
    if (property.matchesKey("UsePlatformHTTPClient"))
    {
      // On assignment the conditional gives "" whether the new value is true or false; only the
      // read form returns the current value.
      return property.valueless ? "" + usePlatformClient : (usePlatformClient = property.getBoolean()) ? "" : "";
    }
    else if (property.matchesKey("HttpVersion"))
    {
      if (property.valueless)
      {
        return httpVersion;
      }
      this.httpVersion = (property.value == null ? "" : property.value);
    }
    else if (property.matchesKey("UseChunkedEncoding"))
    {
      if (property.valueless)
      {
        return "" + useChunked;
      }
      useChunked = property.getBoolean();
    }
    else if (property.matchesKey("IgnoreInvalidChunkHeaders"))
    {
      // Accepted without effect.
    }
    else if (property.matchesKey("AllowHTTPCompression"))
    {
      return property.valueless ? "" + allowCompression : (allowCompression = property.getBoolean()) ? "" : "";
    }
    else if (property.matchesKey("UserAgent"))
    {
      if (property.valueless)
      {
        return this.userAgent;
      }
      this.userAgent = (property.value == null ? "" : property.value);
    }
    else if (property.matchesKey("Authorization"))
    {
      if (property.valueless)
      {
        // Reading Authorization first builds it again from the current credentials, so it shows
        // what the next request would send.
        updateAuthorization();
        return this.authorizationHeader;
      }
      this.authorizationHeader = Base64Codec.nullToEmpty(property.value);
      // Giving an Authorization value switches to mode 2, where updateAuthorization leaves it
      // unchanged; mode 6 keeps its own mode.
      if (!(authMode == 2 || authMode == 6))
        authMode = 2;

    }
    else if (property.matchesKey("TransferredDataLimit") || property.matchesKey("MaxTransferredData"))
    {
      return property.valueless ? "" + maxTransferredData : (maxTransferredData = property.getLong()) < 0 ? "" : "";
    }
    else if (property.matchesKey("TransferredData") && property.valueless)
    {
      return Base64Codec.bytesToDefaultString(bodyTrace.toByteArray());
    }
    else if (property.matchesKey("TransferredHeaders") && property.valueless)
    {
      return headerTrace.toString();
    }
    else if (property.matchesKey("StatusLine") && property.valueless)
    {
      return this.statusLine;
    }
    else if (property.matchesKey("TransferredRequest"))
    {
      if (property.valueless)
      {
        return requestTrace == null ? "" : Base64Codec.bytesToDefaultString(requestTrace.toByteArray());
      }
      else
      {
        // "On", in any case, starts a new empty request trace, and any other value turns tracing
        // off and drops what was collected.
        if (Base64Codec.equalsIgnoreCaseOf(property.value, "On"))
        {
          requestTrace = new ByteBuilder();
        }
        else
        {
          requestTrace = null;
        }
      }
    }
    else if (property.matchesKey("SentHeaders") && property.valueless)
    {
      return sentHeaders == null ? "" : Base64Codec.bytesToDefaultString(sentHeaders);
    }
    else if (property.matchesKey("ReturnedContentType") && property.valueless)
    {
      return this.returnedContentType;
    }
    else if (property.matchesKey("KeepAlive"))
    {
      if (property.valueless)
      {
        return "" + keepAlive;
      }
      // KeepAlive goes through setTcpKeepAlive, so turning it off also closes an open connection.
      setTcpKeepAlive(property.getBoolean());
    }
    else if (property.matchesKey("ProxyAuthScheme"))
    {
      if (property.valueless)
      {
        return "" + proxySettings.getScheme();
      }
      proxySettings.setScheme(property.getInt());
    }
    else if (property.matchesKey("ProxyAuthorization"))
    {
      if (property.valueless)
      {
        return proxySettings.getAuthHeader();
      }
      proxySettings.setAuthHeader(property.value);
    }
    else if (property.matchesKey("ProxyPassword"))
    {
      if (property.valueless)
      {
        return proxySettings.getPassword();
      }
      proxySettings.setPassword(property.value);
    }
    else if (property.matchesKey("ProxyUser"))
    {
      if (property.valueless)
      {
        return proxySettings.getUsername();
      }
      proxySettings.setUsername(property.value);
    }
    else if (property.matchesKey("ProxyServer"))
    {
      if (property.valueless)
      {
        return proxySettings.getProxy();
      }
      proxySettings.setProxy(property.value);
    }
    else if (property.matchesKey("ProxyPort"))
    {
      if (property.valueless)
      {
        return "" + proxySettings.getTimeout();
      }
      // ProxyPort is stored in proxySettings behind setTimeout, and getProxy and performRequest
      // read it back from there as the port.
      proxySettings.setTimeout(property.getInt());
    }
    else if (property.matchesKey("ProxySSL") && sslSupported)
    {
      if (property.valueless)
      {
        return "" + proxySettings.getAuthType();
      }
      proxySettings.setAuthType(property.getInt());
    }
    else if (property.matchesKey("IfModifiedSince"))
    {
      if (property.valueless)
      {
        return ifModifiedSince;
      }
      ifModifiedSince = property.value == null ? "" : property.value;
    }
    else if (property.matchesKey("LocalFile"))
    {
      if (property.valueless)
      {
        return getFileName();
      }
      setFileName(property.value);
    }
    else if (property.matchesKey("MaxHTTPCookies"))
    {
      if (property.valueless)
      {
        return "" + maxCookies;
      }
      maxCookies = property.getInt();
    }
    else if (property.matchesKey("MaxHeaders"))
    {
      if (property.valueless)
      {
        return "" + maxHeaders;
      }
      maxHeaders = property.getInt();
    }
    else if (property.matchesKey("AcceptEncoding"))
    {
      if (property.valueless)
      {
        return "" + acceptEncoding;
      }
      acceptEncoding = property.value;
    }
    else if (property.matchesKey("EncodeURL"))
    {
      if (property.valueless)
      {
        return "" + encodeUrl;
      }
      encodeUrl = property.getBoolean();
    }
    else if (property.matchesKey("EncodeQueryString"))
    {
      if (property.valueless)
      {
        return "" + encodeQueryString;
      }
      encodeQueryString = property.getBoolean();
    }
    else if (property.matchesKey("EncodeRedirectLocation"))
    {
      if (property.valueless)
      {
        return "" + encodeRedirectLocation;
      }
      encodeRedirectLocation = property.getBoolean();
    }
    else if (property.matchesKey("GetOn302Redirect"))
    {
      if (property.valueless)
      {
        return "" + getOn302Redirect;
      }
      getOn302Redirect = property.getBoolean();
    }
    else if (property.matchesKey("AbsoluteURI"))
    {
      if (property.valueless)
      {
        return "" + absoluteUri;
      }
      absoluteUri = property.getBoolean();
    }
    else if (property.matchesKey("AuthenticateAfterHeader"))
    {
      if (property.valueless)
      {
        return "" + authAfterHeader;
      }
      authAfterHeader = property.getBoolean();
    }
    else if (property.matchesKey("PostDataAfterNegotiate"))
    {
      if (property.valueless)
      {
        return "" + postDataAfterNegotiate;
      }
      postDataAfterNegotiate = property.getBoolean();
    }
    else if (property.matchesKey("DontClearCookiesOnUrlChange"))
    {
      if (property.valueless)
      {
        return "" + keepCookiesOnUrlChange;
      }
      keepCookiesOnUrlChange = property.getBoolean();
    }
    else if (property.matchesKey("FollowRedirects"))
    {
      if (property.valueless)
      {
        return "" + followRedirects;
      }
      followRedirects = property.getInt();
    }
    else if (property.matchesKey("MaxRedirectAttempts"))
    {
      if (property.valueless)
      {
        return "" + maxRedirects;
      }
      maxRedirects = property.getInt();
    }
    else if (property.matchesKey("HttpCookies"))
    {
      if (property.valueless)
      {
        return "" + cookieHeader;
      }
      cookieHeader = property.value;
    }
    else if (property.matchesKey("BytesTransferred") && property.valueless)
    {
      return "" + bytesTransferred;
    }
    else if (property.matchesKey("ChunkSize"))
    {
      if (property.valueless)
      {
        return "" + chunkSize;
      }
      chunkSize = property.getInt();
    }
    else if (property.matchesKey("AllowIdenticalRedirectURL"))
    {
      if (property.valueless)
      {
        return "" + allowIdenticalRedirect;
      }
      allowIdenticalRedirect = property.getBoolean();
    }
    else if (property.matchesKey("ProxyAuthenticateAfterHeader"))
    {
      if (property.valueless)
      {
        return "" + proxyAuthAfterHeader;
      }
      proxyAuthAfterHeader = property.getBoolean();
    }
    else if (property.matchesKey("SpnegoSecurityData") && property.valueless)
    {
      NtlmAuthenticator ntlm = new NtlmAuthenticator(false, false);
      ntlm.setUseNtlmV2(useNtlmV2);
      ntlm.enableKeyExchange();
      XmlParser p = new XmlParser(null, lock);
      p.setValidating(false);
      String token = Base64Codec.toMimeString(ntlm.generateToken("NTLM", this.userName, "", this.password, "", EMPTY_BYTES));
      String id1 = Base64Codec.randomUuid();
      String id2 = Base64Codec.randomUuid();

      String req = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">" +
          "  <s:Header>" +
          "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>" +
          "    <a:MessageID>urn:uuid:" + id1 + "</a:MessageID>" +
          "    <a:ReplyTo>" +
          "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>" +
          "    </a:ReplyTo>" +
          "    <a:To s:mustUnderstand=\"1\">" + getLastUrl() + "</a:To>" +
          "  </s:Header>" +
          "  <s:Body>" +
          "    <t:RequestSecurityToken Context=\"uuid-" + id2 + "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">" +
          "      <t:TokenType>http://schemas.xmlsoap.org/ws/2005/02/sc/sct</t:TokenType>" +
          "      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>" +
          "      <t:KeySize>256</t:KeySize>" +
          "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">" + token + "</t:BinaryExchange>" +
          "    </t:RequestSecurityToken>" +
          "  </s:Body>" +
          "</s:Envelope>";
      // The SOAP text becomes PostData, and execute then sends it and fills bodyTrace with the
      // reply.
      this.readSocks4Reply(charsetSettings.encodeString(req));
      this.execute();
      p.parse(charsetSettings.decodeBytes(bodyTrace.toByteArray()));
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponse/BinaryExchange");
      String body = p.getNodeText();
      byte[] ntlmToken = Base64Codec.toEncodedBytes(body);
      String nl = Base64Codec.toMimeString(ntlm.generateToken("NTLM", this.userName, "", this.password, "", ntlmToken));
      body = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">" +
          "  <s:Header>" +
          "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RSTR/Issue</a:Action>" +
          "    <a:MessageID>urn:uuid:" + Base64Codec.randomUuid() + "</a:MessageID>" +
          "    <a:ReplyTo>" +
          "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>" +
          "    </a:ReplyTo>" +
          "    <a:To s:mustUnderstand=\"1\">" + getLastUrl() + "</a:To>" +
          "  </s:Header>" +
          "  <s:Body>" +
          "    <t:RequestSecurityTokenResponse Context=\"uuid-" + id2 + "-1\" xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"  xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" +
          "      <t:BinaryExchange ValueType=\"http://schemas.xmlsoap.org/ws/2005/02/trust/spnego\" EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">" + nl + "</t:BinaryExchange>" +
          "    </t:RequestSecurityTokenResponse>" +
          "  </s:Body>" +
          "</s:Envelope>";
      this.readSocks4Reply(charsetSettings.encodeString(body));
      this.execute();
      body = charsetSettings.decodeBytes(bodyTrace.toByteArray());
      p.reset();
      p.parse(body);
      boolean atoms[] =
          { this.scheme.equalsIgnoreCase(httpsScheme) };
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedProofToken/EncryptedKey/CipherData/CipherValue");
      body = p.getNodeText();
      byte[] binaryNameValuePairs = Base64Codec.toEncodedBytes(body);
      // The encrypted key is unsealed with the session of the NTLM exchange above and Base64
      // encoded again for the result.
      body = Base64Codec.toMimeString(ntlm.unsealMessage(binaryNameValuePairs));
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken");
      body += ";" + ((NamedParam)p.getAttributes().get(0)).getValue();
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/SecurityContextToken/Identifier");
      body += ";" + p.getNodeText();
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/Lifetime/Expires");
      body += ";" + p.getNodeText();
      p.checkXPath("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse");
      body += ";" + ((NamedParam)p.getAttributes().get(0)).getValue();
      return body;
    }
    else if (property.matchesKey("OtherHeaders"))
    {
      if (property.valueless)
      {
        return "" + getOtherHeaders();
      }
      setOtherHeaders(property.value);
    }
    else if (property.matchesKey("VerifyHostname"))
    {
      if (property.valueless)
      {
        return "" + verifyHostname;
      }
      verifyHostname = property.getBoolean();
    }
    else
    {
      return super.applyConfig(property);
    }
    return "";
  }


  // HTTP-specific notification methods.

  @Override
  public void onData(int event, long position, byte[] buffer)
  {
    // Progress is tracked per direction through buffers[event]; the body read paths pass event 1.
    buffers[event].percentDone(position);
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  public void onTrace(int type, String trace)
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  @Override
  public final void onBinaryData(int type, byte[] binaryData)
  {
    // Accumulate request stream.
    if (this.requestTrace != null)
      this.requestTrace.append(binaryData, binaryData.length);

    super.onBinaryData(type, binaryData);
  }

  @Override
  public void onTrace(String tag, int type, String trace)
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  @Override
  public void onStateChanged(boolean connected)
  {
    // Each connect or disconnect finishes the URL encoder before the superclass handles the
    // change.
    if (this.urlEncoder != null)
    {
      this.urlEncoder.finish();
    }
    super.onStateChanged(connected);
  }

  /**
   * Receives transport output and advances the reply state. In state 1 each non-empty line is a
   * header, and the empty line ends the headers and chooses how to read the body. In state 2 it
   * reads chunk size lines, trailer headers or body data, unpacks gzip or deflate, and stores or
   * discards the data.
   */
  @Override
  public final void onOutputData(byte[] outputData, boolean autoFlush)
  {
    switch (responseState)
    {
      case 1:
      {
        // Build headers trace.
        if (outputData.length > 0)
        {
          ByteBuilder trace = headerTrace.setBytes(outputData);
          trace.append(CRLF_BYTES, CRLF_BYTES.length);

          String header = Base64Codec.bytesToLatin1String(outputData);
          processHeader(HeaderParser.getHeaderName(header), HeaderParser.getHeaderValue(header));
          break;
        }
        try
        {
          // An interim 1xx reply other than 101 is dropped: the state goes back to 0, so
          // readResponse reads the next status line.
          if (this.statusLine.length() == 0 || getStatusCode(this.statusLine).startsWith("1") && !getStatusCode(this.statusLine).startsWith("101"))
          {
            lengthMode = 0;
            responseState = 0;
            setAutoFlush(false);
            break;
          }
        }
        catch (CryptoException e)
        {
          onError(e);
        }

        int code = Integer.parseInt(getStatusCode(this.statusLine));
        // No body follows for a zero Content-Length or a 204, 304 or 101 reply, so the reply is
        // done at once.
        if (this.lengthMode == 1 && this.contentLength2 == 0 || code == 204 || code == 304 || code == 101)
        {
          responseState = 3;
          prepareRead(true, 0);
          break;
        }
        responseState = 2;
        if (redirectLocation.length() == 0)
        {
          // Decide transfer mode (store file or memory).
          boolean streamMode = getAuthScheme();
          // A reply other than 200 or 206 without a range request is kept in memory even when file
          // output is chosen, so an error page does not overwrite the target file.
          if (code != 200 && code != 206 && range.length() == 0)
          {
            streamMode = false;
          }

          if (streamMode)
          {
            bodyMode = 2;
            // Use temporary or specified filename.
            if (fileName.length() != 0)
            {
              try
              {
                sendSocks4Connect();
              }
              catch (CryptoException ex)
              {
                setError(ex);
                onError(ex);
              }
            }
          }
          else
          {
            bodyMode = 1;
          }
          completeConnection();
        }

        // For a known length the next read is the whole remainder when it fits in one packet,
        // otherwise one packet; chunked replies stay in line mode to read the size line.
        if (lengthMode != 2)
        {
          if (lengthMode == 1 && contentLength2 < transport.getMaxPacketSize())
          {
            prepareRead(false, contentLength2);
            break;
          }
          prepareRead(false, transport.getMaxPacketSize());
        }
        break;
      }
      case 2:
        // In line mode with chunking each non-empty line is a chunk size in hex; anything after
        // ';' is dropped, so "1a;x=y" gives 26 and a block read of 26 bytes. The empty line after
        // chunk data has no bytes and is skipped.
        if (lengthMode == 2 && autoFlush)
        {
          if (outputData.length > 0)
          {
            try
            {
              String str = Base64Codec.bytesToLatin1String(outputData).trim();
              int extPos = str.indexOf(";");
              contentLength2 = parseNumber(extPos > 0 ? str.substring(0, extPos) : str, 16);
              // A zero size marks the last chunk; mode 4 then reads trailer headers until an empty
              // line ends the reply.
              if (contentLength2 == 0)
              {
                // Final chunk; trailer headers follow.
                lengthMode = 4;
                break;
              }
              lengthMode = 3;
              prepareRead(false, contentLength2);
            }
            catch (CryptoException ex)
            {
              // An invalid size line closes the connection and records the error, which ends the
              // wait in readResponse.
              try
              {
                connectOrDisconnect(false, false);
              }
              catch (CryptoException ignoreEx)
              {
              }
              setError(ex);
            }
          }
          break;
        }
        if (lengthMode == 4)
        {
          if (outputData.length > 0)
          {
            ByteBuilder trace = headerTrace.setBytes(outputData);
            trace.append(CRLF_BYTES, CRLF_BYTES.length);

            String header = Base64Codec.bytesToLatin1String(outputData);
            String name = HeaderParser.getHeaderName(header);
            String value = HeaderParser.getHeaderValue(header);
            if (redirectLocation.length() == 0)
            {
              addHeader(name, value);
            }
            break;
          }
          responseState = 3;
          break;
        }
        if (redirectLocation.length() == 0)
        {
          int num = outputData.length;
          // The block is cut to what remains of the body or the chunk, and that amount is taken
          // off the remainder. Example: 40 bytes left and a 100 byte block keeps 40, and the
          // remainder drops to 0.
          if (lengthMode == 3 || lengthMode == 1)
          {
            num = (int)Math.min((long)num, contentLength2);
            contentLength2 -= (long)num;
          }

          int len;
          // Decompression support.
          if (decoder != null)
          {
            int inputLength;
            // The gzip header is gathered across blocks until complete; each early break waits for
            // more data. It has 10 fixed bytes, starting with the ID bytes and the deflate method,
            // with the flags in byte 3, followed by optional parts: an extra field whose length is
            // in bytes 10 and 11, a file name and a comment ending in zero, and a 2 byte header
            // CRC. Example: no flags set gives pos 10, and inflating starts at byte 10.
            if (contentEncoding == SignatureType.KIND_TWO && !gzipHeaderDone)
            {
              // Strip the GZIP header before inflating.
              gzipBuffer.append(outputData, outputData.length);
              byte[] gzipHeader = gzipBuffer.toByteArray();
              if (3 > gzipHeader.length)
              {
                processBody(outputData.length);
                break;
              }
              if (gzipHeader[0] != 31 || gzipHeader[1] != -117 || gzipHeader[2] != 8)
              {
                throw new CryptoException(102, "The GZIP header is invalid.");
              }
              if (10 > gzipHeader.length)
              {
                processBody(outputData.length);
                break;
              }
              byte flags = gzipHeader[3];
              if ((flags & 0xD0) != 0)
              {
                throw new CryptoException(102, "The GZIP header is invalid.");
              }
              int pos = 10;
              if ((flags & 0x4) != 0)
              {
                if (12 > gzipHeader.length)
                {
                  processBody(outputData.length);
                  break;
                }
                byte low = gzipHeader[10];
                if (low == -1)
                  throw new CryptoException(102, "The GZIP header is invalid.");
                byte lowByte = (byte)(low & 0xFF);
                pos = 12;
                byte high = gzipHeader[11];
                if (high == -1)
                  throw new CryptoException(102, "The GZIP header is invalid.");
                // The extra field's length is built from bytes 10 and 11 (low byte first); pos is
                // moved past that many bytes once they are all buffered.
                int extraLength = lowByte + ((byte)(high & 0xFF) << 8);
                if (extraLength + 12 > gzipHeader.length)
                {
                  processBody(outputData.length);
                  break;
                }
                int skipped = 0;
                while (skipped < extraLength)
                {
                  skipped++;
                  pos++;
                }
              }
              if ((flags & 0x8) != 0)
              {
                // Skip the zero-terminated file name.
                int next;
                while (true)
                {
                  if (pos >= gzipHeader.length)
                  {
                    next = pos;
                    break;
                  }
                  next = pos + 1;
                  if (gzipHeader[pos] == 0)
                    break;
                  pos = next;
                }
                if (next >= gzipHeader.length)
                {
                  processBody(outputData.length);
                  break;
                }
                pos = next;
              }
              if ((flags & 0x10) != 0)
              {
                // Skip the zero-terminated comment.
                int next;
                while (true)
                {
                  if (pos >= gzipHeader.length)
                  {
                    next = pos;
                    break;
                  }
                  next = pos + 1;
                  if (gzipHeader[pos] == 0)
                    break;
                  pos = next;
                }
                if (next >= gzipHeader.length)
                {
                  processBody(outputData.length);
                  break;
                }
                pos = next;
              }
              if ((flags & 0x2) != 0)
              {
                if (pos + 2 > gzipHeader.length)
                {
                  processBody(outputData.length);
                  break;
                }
                pos += 2;
              }
              gzipHeaderDone = true;
              // The bytes after the header become the first inflater input, and the buffer is
              // cleared, since the header is skipped only once per reply.
              outputData = Base64Codec.copyRange(gzipHeader, pos, gzipHeader.length - pos);
              inputLength = outputData.length;
              gzipBuffer.reset();
            }
            else
            {
              inputLength = num;
            }
            // Start decompression.
            decoder.setInput(outputData, inputLength);
            // The inflater is run until it has used all its input; the bytes it produces replace
            // this block's data.
            do
            {
              int inflated = decoder.inflate(decodeBuffer, 0, decodeBuffer.length);
              decodedBuffer.write(decodeBuffer, 0, inflated);
            }
            while (decoder.getAvailable() > 0);

            // Decompressed data is stored in decodedBuffer.
            outputData = decodedBuffer.toByteArray();
            len = outputData.length;
            decodedBuffer.reset();
          }
          else
          {
            len = num;
          }

          // Limit the stored length to the remaining transfer limit.
          if (bodyMode == 1 && maxTransferredData > 0)
            len = Math.min(len, (int)(maxTransferredData - bytesTransferred));

          // The transfer count grows by the bytes received, not by the unpacked size.
          bytesTransferred += num;

          if (bodyMode == 1)
          {
            if (len > 0)
              bodyTrace.append(outputData, len);
            onData(1, bytesTransferred, outputData);
          }
          else if (bodyMode == 2)
          {
            try
            {
              writeWithTerminator(outputData, len, EMPTY_BYTES);
              onData(1, bytesTransferred, EMPTY_BYTES);
            }
            catch (CryptoException wex)
            {
              this.bodyMode = 0;
              setError(wex);
              onError(wex);
            }
          }
        }
        else
        {
          // While a redirect is pending the body is counted but not stored, since only the next
          // reply matters.
          bytesTransferred += outputData.length;
        }

        processBody(outputData.length);
        break;
      default:
        break;

    }
  }

  /**
   * To force the creation of a new connection with each request, call setTcpKeepAlive(false).
   */
  @Override
  public final void setTcpKeepAlive(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
    // Turning keep-alive off also closes a socket that is open now, so the next request has to
    // connect again.
    if (!keepAlive && isConnected())
    {
      disconnectTransport();
    }
  }

  /**
   * Sets the authentication scheme; the credentials are cleared when the scheme changes.
   */
  public final void setAuthType(int type)
  {
    if (authMode != type)
    {
      authMode = type;
      authorizationHeader = "";
      password = "";
      userName = "";
    }
    // ntlmAuth is set again even when the scheme has not changed, which also clears a flag set by
    // setAuthHeader for another scheme.
    ntlmAuth = (authMode == 4) || (authMode == 5);
  }

  @Override
  public void onErrorCode(int code, String context)
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  @Override
  final void pushThread()
  {
    // Runs at the start of every pass in execute, so the counters, the length and body modes and
    // the request trace describe only the current request.
    super.pushThread();
    contentLength2 = 0;
    bytesTransferred = 0;
    lengthMode = 0;
    bodyMode = 0;
    if (requestTrace != null)
      requestTrace.reset();
  }

  @Override
  public void onCloseStatus(int closeSocket, String reason)
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  public void notifyHeaderRead()
  {
    if (listener2 != null && error == null)
    {
      HttpListener listener = this.listener2;
    }
  }

  /**
   * Makes the extra headers end in exactly one CRLF and drops everything after the first blank
   * line. Example: "X-A: 1" becomes "X-A: 1\r\n", and "X-A: 1\r\n\r\nX-B: 2" becomes "X-A: 1\r\n".
   * null or empty text gives "".
   */
  public void setOtherHeaders(String value)
  {
    if (value != null && value.length() != 0)
    {
      if (value.endsWith("\r"))
      {
        value += "\n\r\n";
      }
      else
      {
        value += "\r\n\r\n";
      }
      // Adding a blank line and cutting at the first "\r\n\r\n" handles text with or without a
      // trailing CRLF, and text ending in a lone "\r".
      value = value.substring(0, value.indexOf("\r\n\r\n") + 2);
    }
    else
    {
      value = "";
    }
    this.otherHeaders = value;
  }

  @Override
  public void completeConnection()
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  @Override
  public void waitForMainThread()
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  public void notifyCookie()
  {
    if (listener2 != null && error == null)
    {
      HttpListener listener = this.listener2;
    }
  }

  public void notifyRedirect()
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  public void notifyStatus()
  {
    if (listener2 != null)
    {
      HttpListener listener = this.listener2;
    }
  }

  /**
   * Returns the last URL that was used for a redirection.
   */
  public String getLastUrl()
  {
    return this.lastUrl;
  }

  @Override
  public final boolean isTcpKeepAlive()
  {
    return this.keepAlive;
  }

  public final int getAuthScheme2()
  {
    return authMode;
  }

  /**
   * Returns the additional request headers.
   */
  public String getOtherHeaders()
  {
    return this.otherHeaders;
  }

  /**
   * The two superclass arguments are passed as null; the fields are left at their Java defaults
   * here.
   */
  protected HttpConnection()
  {
    super(null, null);
  }

}
