// Stand-in for ThinDownloadManager's DownloadRequest (com.thin.downloadmanager), which is not served:
// one URI to fetch, the file to write it to, its priority in the queue and its listener.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

	public enum Priority { LOW, MEDIUM, HIGH }

	final Uri uri;
	Uri destinationUri;
	Priority priority = Priority.MEDIUM;
	DownloadStatusListener listener;
	int id;
	long sequence;
	volatile boolean cancelled;

	public DownloadRequest(Uri uri) {
		// Only a null URI is refused here; the library also throws IllegalArgumentException for
		// schemes other than http or https.
		if (uri == null) {
			throw new NullPointerException("uri");
		}
		this.uri = uri;
	}

	/** The destination is a file path (file:// URIs are taken too). */
	public DownloadRequest setDestinationURI(Uri destinationUri) {
		this.destinationUri = destinationUri;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
		this.listener = listener;
		return this;
	}
}
