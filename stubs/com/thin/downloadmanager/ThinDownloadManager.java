// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which is not served: a queue of
// DownloadRequests, highest priority first, that one worker thread downloads over HTTP(S) with
// HttpURLConnection, each into its destination file, reporting to the request's listener on the
// main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Downloads run one at a time, whereas the library can run several dispatcher threads at once.
 */
public class ThinDownloadManager {

	/** The destination file could not be written, or the connection failed. */
	public static final int ERROR_DOWNLOAD_FAILED = 1001;
	/** The server answered with a status other than 2xx. */
	public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;

	private static final int TIMEOUT_MS = 30000;

	private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<DownloadRequest>(11,
			new Comparator<DownloadRequest>() {
				@Override
				public int compare(DownloadRequest a, DownloadRequest b) {
					int byPriority = b.priority.ordinal() - a.priority.ordinal();
					return byPriority != 0 ? byPriority : Long.compare(a.sequence, b.sequence);
				}
			});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int lastId;
	private Thread worker;
	private volatile DownloadRequest current;

	/** Queues the request and returns its id. */
	public synchronized int add(DownloadRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("DownloadRequest cannot be null");
		}
		request.id = ++lastId;
		request.sequence = request.id;
		queue.add(request);
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "DownloadManager");
			worker.setDaemon(true);
			worker.start();
		}
		return request.id;
	}

	/** Drops a queued request or stops a running one; it reports nothing more. Returns 1 if found, else 0. */
	public int cancel(int id) {
		for (DownloadRequest request : queue) {
			if (request.id == id) {
				request.cancelled = true;
				queue.remove(request);
				return 1;
			}
		}
		DownloadRequest running = current;
		if (running != null && running.id == id) {
			running.cancelled = true;
			return 1;
		}
		return 0;
	}

	private void work() {
		while (true) {
			DownloadRequest request;
			try {
				request = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			current = request;
			download(request);
			current = null;
		}
	}

	/**
	 * Each download gets one try with fixed timeouts; the library retries according to the
	 * request's retry policy.
	 */
	private void download(final DownloadRequest request) {
		File file = destinationFile(request);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				fail(request, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response: " + status + " " + connection.getResponseMessage());
				return;
			}
			long total = connection.getContentLength();
			long done = 0;
			int lastProgress = Integer.MIN_VALUE;
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (request.cancelled) {
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					int progress = total > 0 ? (int) (done * 100 / total) : -1;
					if (progress != lastProgress) {
						lastProgress = progress;
						progress(request, total, done, progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (request.cancelled) {
				file.delete();
				return;
			}
			post(request, new Runnable() {
				@Override
				public void run() {
					request.listener.onDownloadComplete(request.id);
				}
			});
		} catch (IOException e) {
			file.delete();
			fail(request, ERROR_DOWNLOAD_FAILED, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static File destinationFile(DownloadRequest request) {
		String path = request.destinationUri.getScheme() == null || "file".equals(request.destinationUri.getScheme())
				? request.destinationUri.getPath() : request.destinationUri.toString();
		return new File(path);
	}

	private void progress(final DownloadRequest request, final long total, final long done, final int progress) {
		post(request, new Runnable() {
			@Override
			public void run() {
				request.listener.onProgress(request.id, total, done, progress);
			}
		});
	}

	private void fail(final DownloadRequest request, final int code, final String message) {
		post(request, new Runnable() {
			@Override
			public void run() {
				request.listener.onDownloadFailed(request.id, code, message);
			}
		});
	}

	private void post(final DownloadRequest request, final Runnable callback) {
		if (request.listener == null || request.cancelled) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!request.cancelled) {
					callback.run();
				}
			}
		});
	}
}
