/*
 * Sends the app's POST requests through one shared Apache HttpClient, built on first use with a
 * pooling connection manager, fixed timeouts and a TLS factory that checks host names. Public
 * methods build the body (JSON or a hand-written multipart form), pass the URL through
 * ApiEndpoints.route and hand the request to execute. execute buffers the whole reply before
 * closing it. Every failure is swallowed and reaches callers only as a null return.
 */
package com.eltero.eltero.net;

import com.eltero.eltero.api.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The app's HTTP calls to its own servers: JSON posts to the account API, the contact sync and the
 * media and avatar uploads. Every URL goes through ApiEndpoints.route. A reply is read whole before
 * a method returns, so its connection is free again; null means there was no reply.
 */
public final class HttpHelper {

	/** The media host's API, beside the download URL MediaDownloadTask builds. */
	private static final String MEDIA_API = "https://api.messenger.example/eltero_api/";

	/**
	 * Shared by all callers and set only inside client() while null, so its pool and timeouts hold
	 * for the life of the process.
	 */
	private static CloseableHttpClient client;

	/**
	 * HttpClient's own TLS factory is left out: Android's platform keeps older copies of the
	 * hostname verifier classes it needs, so it can't load there. TlsSocketFactory does its work.
	 */
	private static synchronized CloseableHttpClient client()
	{
		if (client == null) {
			PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			// At most 8 open connections per host and port; further requests to the same route
			// wait for a free one.
			connections.setDefaultMaxPerRoute(8);
			// 15 s to connect, then up to 60 s of silence while reading before the request fails.
			RequestConfig timeouts = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(60000).build();
			client = HttpClients.custom().setConnectionManager(connections).setDefaultRequestConfig(timeouts).build();
		}
		return client;
	}

	/**
	 * Posts the object as JSON and returns the reply parsed; null when there is no reply or it is
	 * not a JSON object.
	 */
	public static JSONObject sendObject(String url, JSONObject object)
	{
		try {
			HttpPost post = new HttpPost(ApiEndpoints.route(url));
			post.setEntity(new StringEntity(object.toString(), ContentType.APPLICATION_JSON));
			HttpResponse response = execute(post);
			// The body is decoded as UTF-8 and must be a JSON object. A JSON array or an empty
			// body throws, and the catch turns that into null, the same as a network failure.
			return response == null ? null : new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Posts {contact:[{phone}], login, password}; the reply says which numbers are accounts. */
	public static HttpResponse syncContacts(JSONObject contacts)
	{
		HttpPost post = new HttpPost(ApiEndpoints.route(MEDIA_API + "sync"));
		post.setEntity(new StringEntity(contacts.toString(), ContentType.APPLICATION_JSON));
		// Returns the raw response so the caller reads the status and body itself; it is null only
		// when execute fails.
		return execute(post);
	}

	/** Uploads a chat attachment; the reply text holds the stored name between ':' and ')'. */
	public static HttpResponse uploadMedia(String login, String password, int mediaType, File file)
	{
		return upload(MEDIA_API + "upload", file, "login", login, "password", password, "media_type", String.valueOf(mediaType));
	}

	/** Uploads a profile or group picture; the reply text holds the stored name between ':' and ')'. */
	public static HttpResponse uploadAvatar(String number, String password, File file)
	{
		return upload(MEDIA_API + "upload_avatar", file, "login", number, "password", password);
	}

	/** Posts the fields (name, value, ...) and the file as multipart/form-data. */
	private static HttpResponse upload(String url, File file, String... fields)
	{
		try {
			// The boundary mixes in System.nanoTime so it differs per request and is unlikely to
			// appear inside the file bytes.
			String boundary = "----eltero" + Long.toHexString(System.nanoTime());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			StringBuilder head = new StringBuilder();
			// fields are read as name and value pairs: indexes 0 and 1 form the first part, 2 and
			// 3 the next. uploadMedia's six strings become three parts. An odd count throws
			// ArrayIndexOutOfBoundsException, which ends in null.
			for (int i = 0; i < fields.length; i += 2) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
			}
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			body.write(head.toString().getBytes(StandardCharsets.UTF_8));
			// The whole file is read into memory next to the form text, so the heap bounds the
			// upload size; a missing or unreadable file throws and returns null.
			body.write(Files.readAllBytes(file.toPath()));
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

			HttpPost post = new HttpPost(ApiEndpoints.route(url));
			// The same boundary goes into the Content-Type header, which is how the server finds
			// where each part ends.
			post.setEntity(new ByteArrayEntity(body.toByteArray(), ContentType.create("multipart/form-data", new BasicNameValuePair("boundary", boundary))));
			return execute(post);
		} catch (Exception e) {
			return null;
		}
	}

	/** Sends the request and keeps the reply body in memory; null when the server can't be reached. */
	private static HttpResponse execute(HttpPost post)
	{
		// try-with-resources closes the response and returns its connection to the pool. The body
		// was copied out first, so callers can still read it from the ByteArrayEntity.
		try (CloseableHttpResponse response = client().execute(post)) {
			// A reply without an entity gets an empty body, so callers never see a null entity.
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			response.setEntity(new ByteArrayEntity(body));
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	/** TLS over the platform's default socket factory, with the host name checked against the certificate. */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context)
		{
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException
		{
			if (local != null) {
				socket.bind(local);
			}
			socket.connect(remote, timeout);
			// The host name, not the resolved address, is passed on, so the certificate is checked
			// against the name the caller asked for.
			return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
		{
			// autoClose is true: closing the TLS socket also closes the wrapped plain socket.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			// With the HTTPS identification algorithm set, the handshake fails when the
			// certificate does not match the host name; without it, any valid certificate chain
			// would be accepted.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			// The handshake runs here, so certificate and name errors surface as an IOException
			// during connect rather than on the first write.
			tls.startHandshake();
			return tls;
		}
	}
}
