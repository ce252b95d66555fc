/*
 * Uploads one media file to the server on a background Runnable and reports the result through
 * broadcasts. run sends the file with the phone number and password from AppSettings, writes a
 * thumbnail for media types 2 and 4, reads the response body and picks a status from its text. A
 * success broadcast carries a name cut out of the body, and a failure broadcast carries the local
 * file name. Any exception marks the chat message with send status 3 through ChatModel. Each run
 * ends with a message broadcast for the chat id, whatever happened.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * Holds the metadata of one outgoing chat message so run can echo it back in the result broadcast.
 * Every field is set once in the constructor and only read in run.
 */
final class MediaUploadTask implements Runnable {
    private final String directory;
    private final String fileName;
    private final long sentDateTime;
    private final String buddy;
    private final int sendType;
    private final String recipient;
    private final String msgId;
    /**
     * Context used to decode the photo bitmap and to send every broadcast. It is package-visible,
     * unlike the other fields.
     */
    final ElteroMediaService service;
    /**
     * Selects the thumbnail branch. 2 writes into the photo thumbnail folder and 4 into the video
     * folder. Any other value gets no thumbnail.
     */
    private final int mediaType;
    private final String chatId;

    MediaUploadTask(ElteroMediaService elteroMediaService, String directory, String fileName,
                    int mediaType, String buddy, String chatId, int sendType, long sentDateTime, String recipient, String msgId) {
        service = elteroMediaService;
        this.directory = directory;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.buddy = buddy;
        this.chatId = chatId;
        this.sendType = sendType;
        this.sentDateTime = sentDateTime;
        this.recipient = recipient;
        this.msgId = msgId;
    }

    @Override
    public final void run() {
        HttpResponse httpresponse = null;
        // The media scanner is only notified once the upload response has been processed
        boolean uploadFinished = false;
        try {
            // The file must already exist under directory. If it doesn't, nothing is uploaded,
            // only logged, and the method falls through to the final message broadcast.
            File file = new File(directory, fileName);

            if (file.exists()) {
                StringBuilder responseBuilder = new StringBuilder();
                AppSettings settings = AppSettings.getInstance();
                httpresponse = HttpHelper.uploadMedia(settings.phoneNumber, settings.password, mediaType, file);
                String responseLog = "mediaUploadTask response: " + httpresponse;
                DebugLog.logDebug();
                // A non-null response starts at 2 (failure), and only a body that passes the text
                // check below raises it to 1.
                int uploadStatus = (httpresponse == null) ? 4 : 2;

                // Thumbnails are made after the upload returns but before the body is read, and
                // each is named after the uploaded file.
                if (mediaType == 2)
                    ImageUtils.createThumbnail(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/", file.getName(), ImageUtils.decodeSampledBitmap(service, file));
                else if (mediaType == 4)
                    ImageUtils.createThumbnail( ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/", file.getName(), ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), 2));

                // If uploadMedia returned null, getEntity throws here, so control jumps to the
                // catch block and the message gets send status 3.
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(
                        httpresponse.getEntity().getContent(), "UTF-8"));

                String readerLog = "mediaUploadTask reader: " + bufferedreader;
                DebugLog.logDebug();

                StringBuilder builder = responseBuilder;
                // Lines are joined with no separator, so a body spread over several lines becomes
                // one string for the checks and the substring below.
                String line = bufferedreader.readLine();


                while (line != null) {
                    builder.append(line);
                    line = bufferedreader.readLine();
                }

                // Failures are recognised by text only. Any body containing "Error" or "<html>"
                // keeps status 2, and everything else counts as success, including an empty body.
                if (builder.toString().contains("Error") || builder.toString().contains("<html>")) {
                    String errorLog = "mediaUploadTask Error HTTP POST Response:" + responseBuilder.toString();
                    DebugLog.logDebug();
                } else {
                    String successLog = "mediaUploadTask sResponse:" + responseBuilder.toString();
                    DebugLog.logDebug();
                    uploadStatus = 1;
                }

                if (uploadStatus == 1) {
                    DebugLog.logDebug();
                    // Takes the text between the first ':' and the first ')'. For "OK:abc123.jpg)"
                    // that gives "abc123.jpg". With no ':', indexOf gives -1, so the start becomes
                    // 0. With no ')', substring throws and the catch block marks the message
                    // failed.
                    String trimmedFileName = responseBuilder.toString().substring(responseBuilder.toString().indexOf(":") + 1, responseBuilder.toString().indexOf(")"));

                    // Receivers tell results apart by uploadStatus. The success intent carries
                    // both the raw response and the trimmed name, with uploadInProgress set to
                    // false.
                    Intent uploadIntent = new Intent("com.eltero.eltero.service.mediaUpload");
                    uploadIntent.putExtra("uploadStatus", 1);
                    uploadIntent.putExtra("uploadMessage", responseBuilder.toString());
                    uploadIntent.putExtra("filename", fileName);
                    uploadIntent.putExtra("filenameTrim", trimmedFileName);
                    uploadIntent.putExtra("mediatype", mediaType);
                    uploadIntent.putExtra("buddy", buddy);
                    uploadIntent.putExtra("chatID", chatId);
                    uploadIntent.putExtra("message", responseBuilder.toString());
                    uploadIntent.putExtra("sendType", sendType);
                    uploadIntent.putExtra("sentdatetime", sentDateTime);
                    uploadIntent.putExtra("recipient", recipient);
                    uploadIntent.putExtra("msgID", msgId);
                    uploadIntent.putExtra("uploadInProgress", false);

                    service.sendBroadcast(uploadIntent);

                } else if (uploadStatus == 2) {
                    DebugLog.logDebug();

                    // The failure intent puts the local file name in message and leaves
                    // uploadMessage empty, while keeping the same chat and message identifiers as
                    // a success.
                    Intent uploadIntent = new Intent("com.eltero.eltero.service.mediaUpload");
                    uploadIntent.putExtra("uploadStatus", 2);
                    String uploadMessage = "";
                    uploadIntent.putExtra("filename", fileName);
                    uploadIntent.putExtra("message", fileName);
                    uploadIntent.putExtra("uploadMessage", uploadMessage);
                    uploadIntent.putExtra("mediatype", mediaType);
                    uploadIntent.putExtra("buddy", buddy);
                    uploadIntent.putExtra("chatID", chatId);
                    uploadIntent.putExtra("sendType", sendType);
                    uploadIntent.putExtra("sentdatetime", sentDateTime);
                    uploadIntent.putExtra("recipient", recipient);
                    uploadIntent.putExtra("msgID", msgId);
                    uploadIntent.putExtra("uploadInProgress", false);
                    service.sendBroadcast(uploadIntent);

                } else if (uploadStatus == 3) {
                    DebugLog.logDebug();

                    Intent uploadIntent = new Intent("com.eltero.eltero.service.mediaUpload");
                    uploadIntent.putExtra("uploadStatus", 3);
                    String uploadMessage = "";
                    uploadIntent.putExtra("filename", fileName);
                    uploadIntent.putExtra("message", fileName);
                    uploadIntent.putExtra("uploadMessage", uploadMessage);
                    uploadIntent.putExtra("mediatype", mediaType);
                    uploadIntent.putExtra("buddy", buddy);
                    uploadIntent.putExtra("chatID", chatId);
                    uploadIntent.putExtra("sendType", sendType);
                    uploadIntent.putExtra("sentdatetime", sentDateTime);
                    uploadIntent.putExtra("recipient", recipient);
                    uploadIntent.putExtra("msgID", msgId);
                    uploadIntent.putExtra("uploadInProgress", false);
                    service.sendBroadcast(uploadIntent);
                }

                // This is set only after the status handling above, so the media broadcasts below
                // are skipped for a missing file and for any exception.
                uploadFinished = true;
            } else {
                String missingLog = "mediaUploadTask initial File not exist: " + file;
                DebugLog.logDebug();
            }
        } catch (Exception exception) {
            String exceptionLog = "mediaUploadTask Exception: " + exception.getMessage();
            DebugLog.logError();
            // Status 3 is written straight to the stored chat message, because this path sends no
            // upload result broadcast.
            ChatModel.updateChatSendStatusByMsgID(service, msgId, 3);
        }

        if (uploadFinished) {
            // Each broadcast has its own try, so if the first one fails the scan request still
            // goes out. Errors from either are ignored.
            try {
                service.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + ExternalStorage.externalDir)));
            } catch(Exception e) {}
            try {
                service.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + ExternalStorage.externalDir)));
            } catch(Exception e) {}
        }

        // Sent on every path, whether success, failure, missing file or exception, so listeners
        // for this chat id are notified after each attempt.
        Intent intent = new Intent("com.eltero.eltero.message");
        intent.putExtra("chatID", this.chatId);
        this.service.sendBroadcast(intent);
    }

}
