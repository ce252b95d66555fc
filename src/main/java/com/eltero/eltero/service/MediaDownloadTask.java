/*
 * Downloads one media file into a given directory unless a non-empty copy is already there: an
 * avatar in mode 10, a message attachment otherwise. It checks that the target stays inside that
 * directory and builds the authenticated download URI. It then queues a request on the service's
 * shared ThinDownloadManager, with a MediaDownloadListener that reports the result later. When the
 * name has no extension, it broadcasts the same refresh intent at once instead.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;

final class MediaDownloadTask implements Runnable {
	final ElteroMediaService service;

	/**
	 * Joined directly with fileName, so it needs a trailing separator to name a file inside it.
	 */
	private final String directory;

	private final String fileName;

	private final int mode;

	private final String contactNumber;

	MediaDownloadTask(ElteroMediaService service, String directory, String fileName, int mode, String contactNumber) {
		this.service = service;
		this.directory = directory;
		this.fileName = fileName;
		this.mode = mode;
		this.contactNumber = contactNumber;
	}

	@Override
	public final void run() {
		try {
			AppSettings appSettings = AppSettings.getInstance();

			File file = new File(this.directory + this.fileName);

			// A name with ".." or separators could point outside the directory; the throw lands in
			// the outer catch, which logs it and sends no broadcast.
			if (!isInsideDirectory(new File(this.directory), file)) {
				throw new IllegalArgumentException("File name leaves the media directory: " + this.fileName);
			}

			new File(this.directory).mkdirs();

			// An existing non-empty file is kept and nothing is queued or broadcast; an empty one
			// is fetched again.
			if (!file.exists() || file.length() == 0) {
				String fileExt = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());
				if (fileExt != null && fileExt.length() > 0) {
					// The token sent to the server is the hash of phone number, password and salt
					// joined without separators.
					String verificationCode = CommonUtils.sha1Hash(appSettings.phoneNumber + appSettings.password + appSettings.salt);

					// mode 10 downloads an avatar, any other mode a message attachment
					Uri downloadPathUri;
					if (this.mode == 10)
						downloadPathUri = Uri.parse(ApiEndpoints.route("https://api.messenger.example/eltero_api/download?avatar=" + fileName + "&token=" + verificationCode + "&phonenumber=" + appSettings.phoneNumber));
					else
						downloadPathUri = Uri.parse(ApiEndpoints.route("https://api.messenger.example/eltero_api/download?filename=" + fileName + "&token=" + verificationCode + "&phonenumber=" + appSettings.phoneNumber));

					Uri downloadDestUri = Uri.parse(file.toString());

					// The listener gets the same mode, file and number, so its callbacks pick the
					// avatar or attachment path; run returns before the download ends.
					DownloadRequest downloadRequest = new DownloadRequest(downloadPathUri).setDestinationURI(downloadDestUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadListener(new MediaDownloadListener(this, this.mode, file, this.contactNumber, appSettings));

					ThinDownloadManager downloadManager = this.service.downloadManager;
					if (downloadRequest == null) {
						throw new IllegalArgumentException("DownloadRequest cannot be null");
					}
					downloadManager.add(downloadRequest);
				} else {
					// With no usable extension nothing is downloaded, but the broadcast still goes
					// out so screens stop waiting.
					if (this.mode == 10) {
						AvatarLoader.clearCache();

						Intent avatarIntent = new Intent("com.eltero.eltero.contact.avatar");
						avatarIntent.putExtra("contactNumber", contactNumber);
						this.service.sendBroadcast(avatarIntent);
					} else {
						Intent messageIndicatorIntent = new Intent("com.eltero.eltero.message.indicator");
						messageIndicatorIntent.putExtra("contactNumber", this.contactNumber);
						this.service.sendBroadcast(messageIndicatorIntent);
					}
				}
			}

		} catch (Exception e) {
			String logTag = ElteroMediaService.logTag;
			String logMessage = "downloadMedia Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling sharing the prefix from passing: with base
		// "/m/media", the path "/m/media2/x" fails because "/m/media/" is not its prefix.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
