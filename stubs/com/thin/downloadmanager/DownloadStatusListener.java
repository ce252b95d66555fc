// Stand-in for ThinDownloadManager's DownloadStatusListener (com.thin.downloadmanager), which is not served:
// what a DownloadRequest reports, on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

	void onDownloadComplete(int id);

	/** errorCode is one of ThinDownloadManager's ERROR_* codes. */
	void onDownloadFailed(int id, int errorCode, String errorMessage);

	/** progress is the percentage done, or -1 while the total size is unknown. */
	void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
