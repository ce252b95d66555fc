/*
 * Receives the ThinDownloadManager callbacks for one download queued by MediaDownloadTask,
 * carrying the task's mode, target file and contact number. Mode 10 marks an avatar download: an
 * empty result or an unhandled HTTP code clears the stored avatar name, and the avatar cache is
 * cleared before the contact avatar broadcast. Other modes are attachments, which end in a message
 * indicator broadcast and, on success, media scan broadcasts for the external storage folder.
 * Every path ends in a broadcast carrying the contact number so listeners can refresh.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.util.DebugLog;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

final class MediaDownloadListener implements DownloadStatusListener {
	final MediaDownloadTask task;

	/**
	 * Same value the task used to pick the download URL, with 10 for avatars.
	 */
	private final int mode;

	private final File file;

	private final String contactNumber;

	private final AppSettings appSettings;

	MediaDownloadListener(MediaDownloadTask task, int mode, File file, String contactNumber, AppSettings appSettings) {
		this.task = task;
		this.mode = mode;
		this.file = file;
		this.contactNumber = contactNumber;
		this.appSettings = appSettings;
	}

	@Override
	public final void onDownloadComplete(int id) {
		if (this.mode == 10) {
			// A zero-length file means no avatar data arrived, so the reference is removed from
			// the first place that knows the number: a contact, else a group, else the chat log.
			if (file.length() == 0) {
				if (ContactModel.isContactExistByContactNumber(this.task.service, this.contactNumber))
					ContactModel.updateAvatarByContactNumber(this.task.service, this.contactNumber, null);
				else if (GroupDao.isGroupExist(this.task.service, this.contactNumber))
					GroupDao.updateGroupAvatar(this.task.service, this.contactNumber, null);
				else
					ChatModel.updateChatLogAvatarByContactNumber(this.task.service, this.contactNumber);
			}

			AvatarLoader.clearCache();

			Intent avatarIntent = new Intent("com.eltero.eltero.contact.avatar");
			avatarIntent.putExtra("contactNumber", this.contactNumber);
			this.task.service.sendBroadcast(avatarIntent);
		} else {
			Intent messageIndicatorIntent = new Intent("com.eltero.eltero.message.indicator");
			messageIndicatorIntent.putExtra("contactNumber", this.contactNumber);
			this.task.service.sendBroadcast(messageIndicatorIntent);
			// Each broadcast sits in its own empty catch, so a refusal of the first still lets the
			// scan request go out, and neither failure escapes the callback.
			try {
				this.task.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + ExternalStorage.externalDir)));
			} catch (Exception e1) {
			}

			try {
				this.task.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ExternalStorage.externalDir)));
			} catch (Exception e1) {
			}
		}
	}

	@Override
	public final void onDownloadFailed(int id, int errorCode, String errorMessage) {
		// Cancels the request by its id on the service's shared manager.
		this.task.service.downloadManager.cancel(id);
		String logTag = ElteroMediaService.logTag;
		String logMessage = "onDownloadFailed: " + this.contactNumber + "#" + errorCode + "#" + errorMessage;
		DebugLog.logDebug();

		// Only this error code clears the stored avatar; other failures keep it and just
		// broadcast.
		if (errorCode == ThinDownloadManager.ERROR_UNHANDLED_HTTP_CODE) {
			try {
				if (this.contactNumber != null) {
					// The own number is matched ignoring case and clears the profile avatar;
					// unlike onDownloadComplete, groups are checked before contacts and the chat
					// log is never touched.
					if (this.contactNumber.equalsIgnoreCase(this.appSettings.phoneNumber))
						ProfileModel.updateProfileAvatar(this.task.service, null);
					else if (GroupDao.isGroupExist(this.task.service, this.contactNumber))
						GroupDao.updateGroupAvatar(this.task.service, this.contactNumber, null);
					else
						ContactModel.updateAvatarByContactNumber(this.task.service, this.contactNumber, null);
				}
			} catch (Exception e) {
				String exceptionTag = ElteroMediaService.logTag;
				String exceptionMessage = "onDownloadFailed Exception: " + e.getMessage();
				DebugLog.logError();
			}
		}

		// The same broadcast as a finished download, without the media scan, so waiting screens
		// are told either way.
		if (this.mode == 10) {
			AvatarLoader.clearCache();

			Intent avatarIntent = new Intent("com.eltero.eltero.contact.avatar");
			avatarIntent.putExtra("contactNumber", this.contactNumber);
			this.task.service.sendBroadcast(avatarIntent);
		} else {
			Intent messageIndicatorIntent = new Intent("com.eltero.eltero.message.indicator");
			messageIndicatorIntent.putExtra("contactNumber", this.contactNumber);
			this.task.service.sendBroadcast(messageIndicatorIntent);
		}
	}

	@Override
	public final void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
		// Progress is logged for attachments only.
		if (this.mode != 10) {
			String logTag = ElteroMediaService.logTag;
			String logMessage = "downloadMedia onProgress: " + id + "#" + totalBytes + "#" + downloadedBytes + "#" + progress;
			DebugLog.logDebug();
		}
	}
}
