/*
 * Builds and fills the app's modal dialogs: a non-cancelable loading dialog, a contact dialog with
 * an optional list of recent calls, and a call-list picker. Every view reference lives in a static
 * field, so each show method replaces contactDialog and rebinds the views, and the click listeners
 * in this package dismiss whichever contactDialog is current. For a contact, the layout is
 * inflated and its views are bound first; populateContactDialog then reads chat, group and contact
 * data to decide visibility, text and listeners for the call, SMS and chat buttons.
 * setCallListAdapter needs callList, which only showCallListDialog binds.
 */
package com.eltero.eltero.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.ui.activity.CallListAdapter;
import com.eltero.eltero.ui.call.CallDetailAdapter;
import com.eltero.eltero.ui.call.CallLogEntry;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class PopupWidget {
	private static String logTag = PopupWidget.class.getSimpleName();
	/**
	 * Replaced on each showLoadingDialog call; it can't be cancelled by the user, so other code
	 * must dismiss it through this field.
	 */
	public static Dialog loadingDialog;
	/**
	 * Package-visible for the click listeners, and overwritten by both the contact and the
	 * call-list dialogs, so only the most recent one can be dismissed through it.
	 */
	static Dialog contactDialog;
	/**
	 * These views belong to the most recent contact dialog; populateContactDialog uses them
	 * without checks, so showContactDialogWithRecent must bind them first.
	 */
	private static ImageView avatarView;
	private static EmojiconTextView statusText;
	private static EmojiconTextView nameText;
	private static TextView presenceText;
	private static TextView lastSeenText;
	private static TextView phoneNumberText;
	private static LinearLayout buttonLayout;
	private static LinearLayout callLayout;
	private static Button chatButton;
	private static Button callButton;
	private static LinearLayout smsLayout;
	private static Button smsButton;
	private static LinearLayout recentLayout;
	private static TextView recentText;
	private static ListView recentList;
	private static Button cancelButton;
	/**
	 * Bound only in showCallListDialog; setCallListAdapter dereferences it.
	 */
	private static ListView callList;

	/**
	 * Dismisses any earlier loading dialog before creating a new one, so the field never leaves an
	 * older one on screen unreachable.
	 */
	public static void showLoadingDialog(Context context) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = new Dialog(context);
		// Window.FEATURE_NO_TITLE has to be requested before setContentView, or the
		// framework throws.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		TextView messageText = (TextView) loadingDialog
				.findViewById(R.id.txt_msg);
		messageText.setText(context.getResources().getString(
				R.string.activate_loading));
		loadingDialog.show();
	}

	public static void showToast(Context context, String message) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(context, message, 0).show();
	}

	/**
	 * When showRecent is true, callLogEntry must be non-null; it picks the day whose calls
	 * with contactNumber are listed. An exception outside the inner try is logged, and the dialog
	 * may not be shown.
	 */
	public static void showContactDialogWithRecent(Context context,
			String contactNumber, boolean showRecent,
			CallLogEntry callLogEntry) {
		try {
			// The previous contactDialog is replaced without being dismissed, and every view field
			// below is rebound to the new layout.
			contactDialog = new Dialog(context);
			contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contactDialog.setContentView(R.layout.dialog_contact);
			avatarView = ((ImageView) contactDialog
					.findViewById(R.id.dialog_avatar));
			nameText = ((EmojiconTextView) contactDialog
					.findViewById(R.id.dialog_name));
			presenceText = ((TextView) contactDialog
					.findViewById(R.id.dialog_presence));
			statusText = ((EmojiconTextView) contactDialog
					.findViewById(R.id.dialog_status_text));
			lastSeenText = ((TextView) contactDialog
					.findViewById(R.id.dialog_last_seen));
			phoneNumberText = ((TextView) contactDialog
					.findViewById(R.id.dialog_phonenumber));
			buttonLayout = ((LinearLayout) contactDialog
					.findViewById(R.id.ll_btn));
			callLayout = ((LinearLayout) contactDialog
					.findViewById(R.id.ll_call));
			callButton = ((Button) contactDialog.findViewById(R.id.btn_call));
			chatButton = ((Button) contactDialog.findViewById(R.id.btn_chat));
			smsLayout = ((LinearLayout) contactDialog.findViewById(R.id.ll_sms));
			smsButton = ((Button) contactDialog.findViewById(R.id.btn_sms));
			recentLayout = ((LinearLayout) contactDialog
					.findViewById(R.id.ll_recent));
			// The recent views are looked up only in this branch, so recentList and recentText
			// keep the previous dialog's views when showRecent is false.
			if (showRecent) {
				recentLayout.setVisibility(View.VISIBLE);
				recentList = ((ListView) contactDialog
						.findViewById(R.id.lv_recent));
				recentText = ((TextView) contactDialog
						.findViewById(R.id.dialog_recent));
				try {
					// dateTime is in seconds, hence the factor of 1000; the day is the dd/MM/yyyy
					// text before the first space.
					String callDateTime = new SimpleDateFormat("dd/MM/yyyy h:mm aa")
							.format(new Date(1000L * callLogEntry.dateTime));
					String callDate = callDateTime.substring(0, callDateTime.indexOf(' '));
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");
					Calendar calendar = Calendar.getInstance();
					String today = dateFormat.format(calendar
							.getTime());
					// Field 5 is Calendar.DATE, so this steps the calendar back one day to get
					// yesterday's date string.
					calendar.add(5, -1);
					String yesterday = dateFormat.format(calendar
							.getTime());
					// Days are compared as dd/MM/yyyy strings, so only an exact match gives Today
					// or Yesterday; any other day shows the recent label with the date in
					// parentheses.
					if (callDate.equalsIgnoreCase(today)) {
						recentText.setText(context.getResources()
								.getString(R.string.today));
					} else if (callDate.equalsIgnoreCase(yesterday)) {
						recentText.setText(context.getResources()
								.getString(R.string.yesterday));
					} else {
						TextView recentTextView = recentText;
						StringBuilder labelBuilder = new StringBuilder(
								String.valueOf(context.getResources()
										.getString(R.string.recent)));
						recentTextView.setText(labelBuilder.append(" (")
								.append(callDate).append(")").toString());
					}
					// Lists this contact's calls on callDate, looked up by the same date string
					// shown in the label.
					recentList.setAdapter(new CallDetailAdapter(context,
							CallModel.getCallLogDetailByDate(context,
									callDate, contactNumber)));
				} catch (Exception e) {
					// A date or lookup failure is only logged; the dialog is still populated and
					// shown, with the recent list left as it was.
					String tag = logTag;
					DebugLog.logException(e);
				}
			} else {
				recentLayout.setVisibility(View.GONE);
			}
			// The views are filled before show so the dialog appears complete.
			populateContactDialog(context, contactNumber);
			contactDialog.show();
			// The window size is set after show: width -1 is MATCH_PARENT and height -2 is
			// WRAP_CONTENT.
			contactDialog.getWindow().setLayout(-1, -2);
		} catch (Exception e) {
			String tag = logTag;
			DebugLog.logException(e);
		}
	}

	/**
	 * numbers must hold Strings in the same order as the adapter rows, because the item
	 * click casts the element at the clicked position.
	 */
	public static void showCallListDialog(Context context,
			ArrayList numbers) {
		try {
			// The call list reuses contactDialog, so the cancel and item listeners dismiss this
			// dialog through the same field.
			contactDialog = new Dialog(context);
			contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contactDialog.setContentView(R.layout.dialog_call_list);
			cancelButton = ((Button) contactDialog.findViewById(R.id.btn_cancel));
			cancelButton.setOnClickListener(new CancelClickListener());
			callList = ((ListView) contactDialog.findViewById(R.id.lv_call_list));
			callList.setOnItemClickListener(new CallListItemClickListener(
					numbers));
			// Needs callList, which is bound just above.
			setCallListAdapter(context, numbers);
			contactDialog.show();
			contactDialog.getWindow().setLayout(-1, -2);
		} catch (Exception e) {
			String tag = logTag;
			DebugLog.logException(e);
		}
	}

	/**
	 * Shows the contact dialog without the recent-calls section; a null entry is acceptable
	 * because showRecent is false.
	 */
	public static void showBasicContactDialog(Context context,
			String contactNumber) {
		showContactDialogWithRecent(context, contactNumber, false, null);
	}

	public static void setCallListAdapter(Context context,
			ArrayList numbers) {
		// Any exception, including a null callList when no call-list dialog has been shown, is
		// caught and logged.
		try {
			CallListAdapter callListAdapter = new CallListAdapter(
					context, numbers);
			callList.setAdapter(callListAdapter);
			callList.notifyAll();
		} catch (Exception e) {
			String tag = logTag;
			DebugLog.logException(e);
		}
	}

	/**
	 * Needs the view fields bound by showContactDialogWithRecent; a failure part way leaves the
	 * remaining views as the layout or an earlier call set them.
	 */
	public static void populateContactDialog(final Context context,
			final String contactNumber) {
		try {
			AppSettings appSettings = AppSettings.getInstance();
			String displayName = ContactModel.getContactDisplayName(context,
					contactNumber);
			// A null display name falls back to Unknown, so the listeners built below never
			// receive a null name.
			if (displayName == null) {
				displayName = "Unknown";
			}
			ContactModel.getContactStatusTextByContactNumber(context, contactNumber);
			ContactModel.getContactAvatarByContactNumber(context, contactNumber);
			// The group key is looked up from this number's chat id; a non-null key makes every
			// later branch treat the entry as a group.
			String threadChatId = ChatModel.getChatIDByContactNumber(context, contactNumber);
			String groupChatId = ChatModel.getGroupChatFKByChatID(context,
					threadChatId);
			int chatStatus = ChatModel.getGroupStatusByGroupID(context, contactNumber);
			ContactModel.getContactPresenceByContactNumber(context, contactNumber);
			ContactModel.getLastOnlineByContactNumber(context, contactNumber);
			ContactModel.getContactElteroStatusByContactNumber(context, contactNumber);
			ContactModel.getContactSubscriptionByContactNumber(context, contactNumber);

			int presence;
			long lastSeenTime;
			int subscription;
			int elteroStatus;
			String avatarName;
			String statusMessage;
			// Checked in order: group chat, then own number, then other contact. Group values make
			// the chat button read Chat. The own-number values (subscription 3, elteroStatus 0) do
			// the same, though that button row is hidden.
			if (groupChatId != null) {
				String groupId = GroupDao.getGroupIdById(context, groupChatId);
				presence = 1;
				lastSeenTime = 0L;
				subscription = -1;
				elteroStatus = 1;
				avatarName = GroupDao.getGroupAvatar(context, groupId);
				statusMessage = GroupDao.getGroupName(context, groupId);
			} else if (contactNumber.equalsIgnoreCase(appSettings.phoneNumber)) {
				// For the user's own number, presence mirrors the app's online flag and the avatar
				// and status come from AppSettings.
				presence = appSettings.online ? 1 : 0;
				lastSeenTime = 0L;
				subscription = 3;
				elteroStatus = 0;
				avatarName = appSettings.getAvatarName();
				statusMessage = appSettings.status;
			} else {
				// For any other contact, each value is looked up by number through ContactModel.
				presence = ContactModel.getContactPresenceByContactNumber(context, contactNumber);
				lastSeenTime = ContactModel.getLastOnlineByContactNumber(context, contactNumber);
				subscription = ContactModel.getContactSubscriptionByContactNumber(context,
						contactNumber);
				elteroStatus = ContactModel.getContactElteroStatusByContactNumber(context,
						contactNumber);
				avatarName = ContactModel.getContactAvatarByContactNumber(context, contactNumber);
				statusMessage = ContactModel.getContactStatusTextByContactNumber(context,
						contactNumber);
			}

			// The photo listener receives displayName as its title, which is never null here.
			avatarView.setOnClickListener(new PhotoClickListener(avatarName,
					context, displayName, contactNumber));
			new AvatarLoader(context).loadAvatar(avatarView, contactNumber,
					avatarName, null);

			nameText.setText(displayName);

			// Call layout actions; service numbers, groups and admin accounts
			// show no contact details
			if (contactNumber.equalsIgnoreCase("5550100001")
					|| contactNumber.equalsIgnoreCase("5550100002")
					|| contactNumber.equalsIgnoreCase("5550100003")
					|| contactNumber.equalsIgnoreCase("checkvoicequality")
					|| contactNumber.equalsIgnoreCase("5550100004")
					|| contactNumber.equalsIgnoreCase("5550100005")
					|| contactNumber.equalsIgnoreCase("5550100006")
					|| contactNumber.equalsIgnoreCase("5550100007")
					|| groupChatId != null || contactNumber.startsWith("admin")) {
				// callLayout and smsLayout go, removing the call and SMS actions; buttonLayout is
				// left alone, so chatButton below is still set up for these entries.
				presenceText.setVisibility(View.GONE);
				lastSeenText.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				phoneNumberText.setVisibility(View.GONE);
				callLayout.setVisibility(View.GONE);
				smsLayout.setVisibility(View.GONE);
			} else {
				if (contactNumber.equalsIgnoreCase(appSettings.phoneNumber)) {
					// The presence and status views keep their layout visibility here; only the
					// last-seen text is hidden.
					lastSeenText.setVisibility(View.GONE);
					phoneNumberText.setVisibility(View.VISIBLE);
					phoneNumberText.setText(CommonUtils
							.toDialableNumber(contactNumber));
					buttonLayout.setVisibility(View.GONE);
				} else {
					// Presence, last seen and status appear only for elteroStatus 0 with
					// subscription 3.
					if ((elteroStatus == 0) && (subscription == 3)) {
						// Green needs both this device online and the contact's presence equal to
						// 1; otherwise the dot is gray and the relative last-seen time is shown.
						if (appSettings.online && presence == 1) {
							presenceText
									.setBackgroundResource(R.drawable.circle_green);
							lastSeenText.setVisibility(View.GONE);
						} else {
							presenceText
									.setBackgroundResource(R.drawable.circle_gray);
							lastSeenText.setVisibility(View.VISIBLE);
							lastSeenText.setText(CommonUtils
									.formatRelativeDate(context, lastSeenTime));
						}

						statusText.setVisibility(View.VISIBLE);
						statusText.setText(statusMessage);
					} else {
						presenceText.setVisibility(View.GONE);
						lastSeenText.setVisibility(View.GONE);
						statusText.setVisibility(View.GONE);
					}

					phoneNumberText.setVisibility(View.VISIBLE);
					phoneNumberText.setText(CommonUtils
							.toDialableNumber(contactNumber));

					// The call and SMS listeners capture this dialog's number and name, so each
					// dialog acts on its own contact.
					callLayout.setVisibility(View.VISIBLE);
					callButton.setOnClickListener(new CallButtonListener(
							context, contactNumber));
					// The SMS action appears only when AppSettings.smsEnabled is set.
					if (appSettings.smsEnabled) {
						smsLayout.setVisibility(View.VISIBLE);
						smsButton.setOnClickListener(new OpenSmsListener2(
							context, displayName, contactNumber));
					} else {
						smsLayout.setVisibility(View.GONE);
					}
				}
			}

			// Chat for groups, "admin" numbers and elteroStatus 0 with subscription 3. Invite by
			// share intent for elteroStatus 0 with another subscription. Call for the listed
			// service numbers. Otherwise an SMS invite. The last two branches leave the button's
			// visibility as the layout set it.
			if ((elteroStatus == 0) || (groupChatId != null)
					|| (contactNumber.startsWith("admin"))) {
				if (subscription == 3 || (groupChatId != null)
						|| (contactNumber.startsWith("admin"))) {
					chatButton.setVisibility(View.VISIBLE);
					chatButton.setText(context.getResources().getString(
							R.string.chat));
					// threadChatId is the chat id passed to ChatClickListener for both single and
					// group chats, with displayName and avatarName as the group subject and
					// avatar.
					chatButton.setOnClickListener(new ChatClickListener(
							groupChatId, context, threadChatId,
							contactNumber, chatStatus,
							displayName, avatarName));
				} else {
					chatButton.setVisibility(View.VISIBLE);
					chatButton.setText(context.getResources().getString(
							R.string.invite));
					chatButton.setOnClickListener(new InviteSmsListener(
							contactNumber, context));
				}
			} else if (contactNumber.equalsIgnoreCase("5550100001")
					|| contactNumber.equalsIgnoreCase("5550100002")
					|| contactNumber.equalsIgnoreCase("5550100003")
					|| contactNumber.equalsIgnoreCase("checkvoicequality")
					|| contactNumber.equalsIgnoreCase("5550100004")
					|| contactNumber.equalsIgnoreCase("5550100005")
					|| contactNumber.equalsIgnoreCase("5550100006")
					|| contactNumber.equalsIgnoreCase("5550100007")) {
				// The listed numbers reach here only when they are not groups and elteroStatus is
				// not 0.
				chatButton.setText(context.getResources().getString(
						R.string.call));
				chatButton.setOnClickListener(new CallNumberListener(context,
						contactNumber));
			} else {
				chatButton.setText(context.getResources().getString(
						R.string.invite));
				// Sends the same SMS invite as InviteSmsListener, to the number with a plus
				// prefix.
				chatButton.setOnClickListener(new SendSmsListener2(
						contactNumber, context));
			}
		} catch (Exception e) {
			// Any failure while populating is only logged; the dialog stays on screen with
			// whatever was set before the error.
			String tag = logTag;
			DebugLog.logException(e);
		}
	}

}
