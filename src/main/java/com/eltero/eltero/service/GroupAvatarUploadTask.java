/*
 * Uploads a group's avatar through the same HttpHelper.uploadAvatar call and own-user credentials
 * as the profile avatar. It parses the stored name from the response and writes it to that group's
 * row via GroupDao. Afterwards it clears the AvatarLoader cache and starts ElteroMessagingService
 * with MODE 39 and the group ID, whatever the upload result. Unlike the own avatar, AppSettings is
 * not changed.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.util.DebugLog;

final class GroupAvatarUploadTask implements Runnable {
	final ElteroMediaService service;

	private final String avatarFileName;

	private final String groupId;

	GroupAvatarUploadTask(ElteroMediaService service, String avatarFileName, String groupId) {
		this.service = service;
		this.avatarFileName = avatarFileName;
		this.groupId = groupId;
	}

	@Override
	public final void run() {
		try {
			AppSettings appSettings = AppSettings.getInstance();

			// An empty name skips the upload but still clears the cache and starts the service; a
			// null name makes isEmpty throw into the outer catch, so neither happens.
			if (!this.avatarFileName.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				File file = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/" + avatarFileName);
				String fileExt = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());

				if (fileExt != null)
					try {
						HttpResponse response = HttpHelper.uploadAvatar(appSettings.phoneNumber, appSettings.password, file);
						BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						String line;
						while ((line = br.readLine()) != null)
							sb.append(line);
						// "Error" anywhere in the body, or an HTML page, marks the upload failed
						// and leaves the group row unchanged.
						if (sb.toString().contains("Error") || sb.toString().contains("<html>")) {
							String logTag = ElteroMediaService.logTag;
							String logMessage = "uploadGroupAvatar Error HTTP POST Response:" + sb.toString();
							DebugLog.logDebug();
						} else {
							// the stored file name sits between the first ':' and the first ')'
							String avatarFileName = sb.toString().substring(sb.toString().indexOf(":") + 1, sb.toString().indexOf(")"));
							// the local copy takes the stored name too, as the own avatar does (AvatarUploadTask)
							file.renameTo(new File(file.getParentFile(), avatarFileName));
							// Example: a body "OK:g7.png)" stores "g7.png" for groupId; if ')' is
							// missing or comes before ':', substring throws and the inner catch
							// logs it.
							GroupDao.updateGroupAvatar(this.service, this.groupId, avatarFileName);
						}
					} catch (Exception e) {
						String logTag = ElteroMediaService.logTag;
						String logMessage = "uploadGroupAvatar Exception: " + e.getMessage();
						DebugLog.logError();
					}
			}

			// Cleared even after a failed upload, so later loads read the group avatar afresh.
			AvatarLoader.clearCache();

			Intent avatarIntent = new Intent(this.service, ElteroMessagingService.class);
			avatarIntent.putExtra("MODE", 39);
			avatarIntent.putExtra("groupID", this.groupId);
			this.service.startService(avatarIntent);

		} catch (Exception e) {
			String logTag = ElteroMediaService.logTag;
			String logMessage = "uploadGroupAvatar Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
}
