/*
 * Turns the upload-result broadcast that MediaUploadTask sends into chat database updates and,
 * after a successful upload, an outgoing XMPP message stanza. On success it renames the local
 * media file to the server's name, sends the stanza if the service is connected, and records the
 * send status. On failure it only records a file name and a status. Any broadcast carrying a
 * message then ends with an indicator broadcast.
 */
package com.eltero.eltero.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.MessageXml;

import java.io.File;
import java.io.IOException;

final class MediaUploadReceiver extends BroadcastReceiver {
    final ElteroMessagingService service;

    MediaUploadReceiver(ElteroMessagingService elteroMessagingService) {
        service = elteroMessagingService;
    }

    @Override
    public final void onReceive(Context context, Intent intent2) {
        String fileName = intent2.getStringExtra("filename");
        String trimmedFileName = intent2.getStringExtra("filenameTrim");
        int mediaType = 0;
        mediaType = intent2.getIntExtra("mediatype", mediaType);
        // A missing uploadStatus defaults to 2, so the broadcast is handled as a failed upload.
        int uploadStatus = 2;
        uploadStatus = intent2.getIntExtra("uploadStatus", uploadStatus);
        String buddy = intent2.getStringExtra("buddy");
        String message = intent2.getStringExtra("message");
        int sendType = 0;
        sendType = intent2.getIntExtra("sendType", sendType);
        String msgId = intent2.getStringExtra("msgID");

        String receiveLog = "broadcastReceiver_getMessage: "
                + message + "#"
                + "uploadStatus: " + uploadStatus + "#" + sendType;
        DebugLog.logDebug();

        AppSettings settings = AppSettings.getInstance();
        // Without a message extra nothing is updated and no indicator broadcast is sent.
        if (message != null) {
            MessageDetails messageDetails = new MessageDetails();
            messageDetails.id = msgId;
            String username = settings.phoneNumber;
            messageDetails.from = (new StringBuilder(String.valueOf(username))).append("@messenger.example/android").toString();
            messageDetails.to = buddy;
            // sendType 0 gives a chat stanza, 2 a groupchat one and any other value normal;
            // buildXml also receives sendType.
            if (sendType == 0)
                messageDetails.type = "chat";
            else if (sendType == 2)
                messageDetails.type = "groupchat";
            else
                messageDetails.type = "normal";
            messageDetails.body = message;
            String messageXml = MessageXml.buildXml(messageDetails, sendType);

            String statusLog = "broadcastReceiver_getMessage uploadStatus: " + uploadStatus;
            DebugLog.logDebug();
            File targetFile = null;
            File sourceFile = null;
            if (uploadStatus == 1) {
                String mediaDir = null;
                // mediaType 2, 4 and 3 pick the photo, video and audio folders.
                if (mediaType == 2)
                    mediaDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/";
                else if (mediaType == 4)
                    mediaDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/";
                else if (mediaType == 3)
                    mediaDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/";
                if (mediaDir != null) {
                    sourceFile = new File((new StringBuilder(mediaDir)).append(fileName).toString());
                    targetFile = new File((new StringBuilder(mediaDir)).append(trimmedFileName).toString());
                }

                // Both canonical paths must lie inside the media folder, so a returned name such
                // as "../x" is refused. If the check or the rename fails, no stanza is sent and no
                // row changes.
                if (isInFolder(sourceFile, mediaDir) && isInFolder(targetFile, mediaDir)
                        && sourceFile.renameTo(targetFile)) {
                    if (messageXml != null)
                    {
                        try
                        {
                            if (service.jabberConnected)
                            {
                                ElteroMessagingService elteroMessagingService = service;
                                elteroMessagingService.xmpp.sendXmlRaw(messageXml);
                                // Group messages (sendType 2) get status 1 and others 0; a
                                // disconnected service or a send exception records 3.
                                ChatModel.updateChatSendStatusByMsgID(context, messageDetails.id, sendType == 2 ? 1 : 0);
                            } else
                            {
                                ChatModel.updateChatSendStatusByMsgID(context, messageDetails.id, 3);
                            }
                        } catch(Exception e) {
                            ChatModel.updateChatSendStatusByMsgID(context, messageDetails.id, 3);
                        }
                    }
                    // Runs whether or not the stanza went out, storing the message text, which on
                    // success is the raw server response.
                    ChatModel.updateFileNameByMsgID(context, msgId, message);
                }
            }
            else if (uploadStatus == 2)
            {
                // Here the message extra holds the original local file name, and the send status
                // becomes 3.
                ChatModel.updateFileNameByMsgID(context, msgId, message);
                ChatModel.updateChatSendStatusByMsgID(context, msgId, 3);
            }
            else if (uploadStatus == 3)
            {
                ChatModel.updateFileNameByMsgID(context, msgId, message);
                ChatModel.updateChatSendStatusByMsgID(context, msgId, 5);
            }
            Intent intent1 = new Intent("com.eltero.eltero.message.indicator");
            intent1.putExtra("contactNumber", intent2.getStringExtra("recipient"));
            service.sendBroadcast(intent1);
        }
    }

    /**
     * True only if file's canonical path lies under folder's. Appending the separator stops
     * "/a/Media" from matching "/a/MediaX/f", and an IOException counts as outside.
     */
    private static boolean isInFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
