/*
 * Sends one outgoing message record to a remote endpoint on a background thread, then stores the
 * attempt in the local chat store. run first posts a UI task to the main activity, then builds a
 * JSON body from the stored credentials and the record and posts it through HttpHelper. The
 * response is written back into the shared MessageRecord: description gets the transaction id,
 * status gets the message type and archived gets the success flag. The chat row is written after
 * the network step whatever the outcome, so its sent status and type follow what the response or
 * the failure set.
 */
package com.eltero.eltero.service;

import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SMSActivity;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class SendMessageTask implements Runnable {
	private final MessageRecord message;
	final ElteroMessagingService service;

	SendMessageTask(final ElteroMessagingService varService, final MessageRecord varMessage) {
		this.service = varService;
		this.message = varMessage;
	}

	@Override
	public final void run() {
		JSONObject sendObj;
		String chatID = null;

		final AppSettings settings = AppSettings.getInstance();

		try {
			// The UI task is posted before the request, and a failure here, such as
			// MainActivity.activity being null, is caught so the send still runs.
			MainActivity.activity.runOnUiThread(new SmsSendingTask(SendMessageTask.this));
		} catch (Exception ex) {
			final String logMessage = "sendtoinfoblast Exception: " + ex.getMessage();
			DebugLog.logError();
		}

		try {
			sendObj = new JSONObject();
			sendObj.put("login", settings.phoneNumber);
			sendObj.put("password", settings.password);
			// Fields are used as they stand: the record's recipient field supplies the message
			// body and chatSender supplies the recipient, and the insert below reads them the same
			// way.
			sendObj.put("message", this.message.recipient);
			sendObj.put("recipient", this.message.chatSender);

			final JSONObject responseJSON = HttpHelper.sendObject(ApiEndpoints.sendToInfoBlastUrl, sendObj);

			// A null response leaves the record as it was before the call, so the insert below
			// uses its earlier status, archived flag and description.
			if (responseJSON != null) {
				final String status = responseJSON.get("status")
						.toString();
				final String message = responseJSON.get("message")
						.toString();

				final String statusMessage = "sendtoinfoblast HTTPResponse Status: " + status;
				DebugLog.logDebug();

				if (status.equals("true")) {
					final String transactionMessage = "sendtoinfoblast HTTPResponse Status: " + status + " transaction_id:" + responseJSON.get("transaction_id");
					DebugLog.logDebug();

					this.message.description = responseJSON.get("transaction_id").toString();
					// A msg_type of "sms" in any case gives type 5 and any other value gives 0; a
					// failed send also gets 5.
					this.message.status = (responseJSON.get("msg_type")
							.toString()
							.equalsIgnoreCase("sms") ? 5 : 0);
					// This branch is reached only when status equals "true", so archived is always
					// set to true here.
					this.message.archived = "true".equals(responseJSON.get("status")
							.toString());

					try {
						// Closing the SMS screen can throw, for example when SMSActivity.instance
						// is null; that is only logged, so the toast and the insert still happen.
						SMSActivity.instance.finish();
					} catch (Exception ex) {
						DebugLog.logException(ex);
					}
				} else {
					final String failureMessage = "sendtoinfoblast HTTPResponse Status: " + status + " message:" + responseJSON.get("message");
					DebugLog.logDebug();

					this.message.status = 5;
					this.message.archived = false;
				}

				// The toast shows the server's message field on both success and failure.
				MainActivity.activity.runOnUiThread(new ToastTask(SendMessageTask.this, message));
			}

		} catch (Exception ex) {
			final String logMessage = "sendtoinfoblast Exception: " + ex.getMessage();
			DebugLog.logError();
			// Any exception, including a missing key in the response, marks the record as type 5
			// and not archived before the error task is shown.
			this.message.status = 5;
			this.message.archived = false;
			MainActivity.activity.runOnUiThread(new SmsErrorTask(SendMessageTask.this));
		}

		final String sender = settings.phoneNumber;
		final String recipient = this.message.chatSender;
		final String messageText = this.message.recipient;
		final int direction = 0;
		final String status = null;
		final String groupSender = null;
		final long dateTime = 0;
		final int isRead = 0;
		// A sent message is stored with sent_status 1, any other with 3.
		final int sentStatus = this.message.archived ? 1 : 3;
		final int messageType = this.message.status;
		final String fileName = null;
		final String transactionID = this.message.description;

		// This runs after every outcome, so each attempt is inserted. The chatID argument is
		// always null here.
		ChatModel.insertChatMessage(this.service, sender, chatID, recipient, transactionID, dateTime, isRead, direction, sentStatus, messageType, status, groupSender, messageText, fileName);
	}
}
