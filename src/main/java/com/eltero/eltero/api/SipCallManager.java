/*
 * Turns a dialled number into a SIP call and keeps the SIP account and its background service set
 * up for that. readyToMakeCall screens and normalises the number, then picks a route from the
 * saved call option, the online flag and the contact's subscription and presence. startCall then
 * places the call through the bound service proxy. createSipProfile writes the single account row
 * and a fixed set of SIP preferences, then stops, unbinds and rebinds the service.
 * onServiceConnected starts the stack and registers two receivers that receive this instance. The
 * flags registered, callInProgress and internetSwitchPending are shared by these paths, and
 * startCall dials only while registered is true and callInProgress is false.
 */
package com.eltero.eltero.api;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.api.SipConfigManager;
import com.normetix.api.SipProfile;
import com.normetix.service.SipService;
import com.normetix.utils.PreferencesWrapper;
import com.eltero.eltero.R;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.SettingModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.UUID;

public final class SipCallManager implements ServiceConnection {
	/**
	 * Used for unbinding, receiver registration and starting the messaging service. Each
	 * createSipProfile call overwrites it with its caller, so later service callbacks act on the
	 * context of the latest rebuild.
	 */
	private Context context;
	/**
	 * Created lazily by getInstance; every caller shares the flags and the service proxy below.
	 */
	private static SipCallManager instance = null;
	/**
	 * Binder proxy assigned in onServiceConnected and cleared in onServiceDisconnected. Every call
	 * through it sits inside a try block, so a null proxy ends in the catch path.
	 */
	ISipService sipService = null;
	/**
	 * Passed, cast to int, as the account argument of the service's makeCall; starts at -1.
	 */
	long accountId = -1;
	/**
	 * Read by startCall and isRegistered; it is package-visible, so classes in this package can
	 * change it.
	 */
	boolean registered = false;
	/**
	 * Set just before the service's makeCall. Cleared when that call throws, in stopService, and
	 * on startCall's refusal paths.
	 */
	boolean callInProgress = false;
	/**
	 * True once startCall has started a profile rebuild while unregistered; later refused attempts
	 * then count retries instead of rebuilding at once.
	 */
	boolean internetSwitchPending = false;
	/**
	 * With a switch pending, every refused attempt adds one, and at 3 it resets and rebuilds
	 * again. Example: attempt 1 rebuilds and sets the pending flag, attempts 2 and 3 count 1 and
	 * 2, and attempt 4 reaches 3 and rebuilds.
	 */
	int switchRetryCount = 0;
	/**
	 * Guards createSipProfile against re-entry while it is still running.
	 */
	private boolean profileCreating = false;
	/**
	 * Context the two receivers were registered on, so they are removed from that same context
	 * even after context changes; null means none are registered.
	 */
	private Context receiverContext = null;
	/**
	 * Holds the last dialog shown by showCallOptionsDialog; its button listeners receive this
	 * instance.
	 */
	Dialog dialog;
	
	/**
	 * Synchronized so two threads racing on the first call cannot create two instances.
	 */
	public static synchronized SipCallManager getInstance() {
		if (instance == null){
			instance = new SipCallManager();
		}
		return instance;
	}
	
	
	public final void setContext(final Context c) {
		this.context = c;
	}
	
	
	
	
	
	
	
	
	/**
	 * Plain dial with the type "normal", so the yellow-pages normalisation and host in
	 * readyToMakeCall and startCall are skipped.
	 */
	public final void makeCall (final Context caller, final String recipient1) {
		readyToMakeCall(caller, recipient1, "normal");
	}
	
	/**
	 * A null recipient does nothing. Checks run in a fixed order: the voice-quality keyword, the
	 * user's own number, the seven support numbers, numbers starting with "1", and then everything
	 * else. Support numbers need both the support flag and an online session. The keyword needs an
	 * online session and is placed as an on-net call, while support numbers go out through the
	 * off-net path. Only the last group is parsed and validated before routing.
	 */
	public final void readyToMakeCall (final Context caller, final String recipient1, String type) {
		try {
			if (recipient1 != null)	{
				AppSettings ht = AppSettings.getInstance();
				com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
				com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = null;
				
				try {
					// equalsIgnoreCase lets the keyword match in any letter case.
					if (recipient1.equalsIgnoreCase("checkvoicequality")) {
						if (ht.online){
							placeCall(caller, recipient1, true);
						}else{
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.call_support_offline));
						}
					}else if (recipient1.equalsIgnoreCase(ht.phoneNumber)){
						PopupWidget.showToast(caller, caller.getResources().getString(R.string.error_call_self));	
						
					}else if (ht.phoneNumber.equalsIgnoreCase(recipient1)){
						PopupWidget.showToast(caller, caller.getResources().getString(R.string.error_call_self));	
						
					}else if (recipient1.equalsIgnoreCase("1800555001") || 
							  recipient1.equalsIgnoreCase("1800555002") || 
							  recipient1.equalsIgnoreCase("1800555003") || 
							  recipient1.equalsIgnoreCase("1800555004") || 
							  recipient1.equalsIgnoreCase("1800555005") || 
							  recipient1.equalsIgnoreCase("1800555006") || 
							  recipient1.equalsIgnoreCase("1800555007")){
						
						// Without the support flag the user is told to reload, even when online.
						if (ht.supportAvailable){
							if (ht.online){
								placeCall(caller, recipient1, false);
							}else{
								PopupWidget.showToast(caller, caller.getResources().getString(R.string.call_support_offline));
							}
						}else{
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.reload_to_get_support));
						}	
					}else{
						// These numbers skip the parsing and validation below and go straight to
						// the call-option routing unchanged.
						if (recipient1.startsWith("1")) {
							// Call option 0 allows only on-net calls, 1 chooses on-net or off-net
							// automatically, and any other value asks the user through a dialog.
							switch (SettingModel.getCallOption(caller)) {
								case 0:
									callOnNetBuddy(caller, recipient1);
									break;
								case 1:
									callAutoOption(caller, recipient1, type);
									break;
								default:
									showCallOptionsDialog(caller, recipient1, type);
									break;
							}
						}else{
							String recipient2 = recipient1;
							// For the "yp" type, every non-digit is stripped first and a leading 0
							// gets "+6" in front while keeping the 0. Example: "03-1234 5678"
							// becomes "0312345678" and then "+60312345678".
							if (type.equalsIgnoreCase("yp")){
								recipient2 = recipient2.replaceAll("\\D+","");
								if (recipient2.startsWith("0")){
									recipient2 = "+6"+recipient2;
								}
							}
							// Digits that do not begin with the country calling code of the stored
							// region get a "+" in front. The parser then reads their leading
							// digits as a country code instead of using the region.
							if (!recipient2.startsWith(String.valueOf(phoneUtil.getCountryCodeForRegion(ht.regionCode)))){
								recipient2 = "+"+recipient2;
							}
							// A number the library cannot parse throws here, and the catch below
							// shows the invalid-number toast.
							phoneNumber = phoneUtil.parse(recipient2, ht.regionCode);
							// Reformats to E.164 and then strips the "+", so the value routed and
							// dialled is the country code followed by the national number, digits
							// only.
							recipient2 = phoneUtil.format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll("\\D+","");
							// A parseable number that the library still rejects as invalid gets
							// its own toast and is not routed.
							if (phoneUtil.isValidNumber(phoneNumber) == true) {
								
								String logMessage = "startCall " + recipient2 + "#" + SettingModel.getCallOption(caller);
								DebugLog.logDebug();
								
								switch (SettingModel.getCallOption(caller)) {
									case 0:
										callOnNetBuddy(caller, recipient2);
										break;
									case 1:
										callAutoOption(caller, recipient2, type);
										break;
									default:
										showCallOptionsDialog(caller, recipient2, type);
										break;
								}
							}else{
								PopupWidget.showToast(caller, caller.getResources().getString(R.string.invalid_phone_number));
							}
						}
					}
					
				} catch (Exception e) {
					// Any exception raised while screening or routing ends here, so the user sees
					// the invalid-number message whatever the cause.
					PopupWidget.showToast(caller, caller.getResources().getString(R.string.invalid_phone_number));
					String logMessage = "readyToMakeCall phoneUtil Exception: " + e.getMessage();
					DebugLog.logError();
				}
			}
		} catch (Exception e) {
			// Only reached when something escapes the inner handler, such as a failure while
			// showing its toast; that case is only logged.
			String logMessage = "readyToMakeCall Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	
	/**
	 * When online and the contact is both subscribed and online, the call goes on-net at once with
	 * no dialog. A subscribed contact who is offline gets a dialog offering voicemail or connect.
	 * A non-subscribed contact gets a dialog offering cancel or connect. When not online, the
	 * dialog offers the call-through path instead.
	 */
	private void showCallOptionsDialog(final Context caller, final String recipient1, final String type) {
		AppSettings ht = AppSettings.getInstance();
		if (ht.online){
			if (ContactModel.isContactOnlineByContactNumber(caller, recipient1)
					&& ContactModel.isContactSubscribeByContactNumber(caller, recipient1)){
				startCall(caller, recipient1, true, type);
			}else{
				if (ContactModel.isContactSubscribeByContactNumber(caller, recipient1)){
					dialog = new Dialog(caller);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_confirm);
					
					TextView heading = (TextView) dialog.findViewById(R.id.txt_title);
					heading.setVisibility(View.GONE);
					TextView content = (TextView) dialog.findViewById(R.id.txt_msg);
					content.setText(caller.getResources().getString(R.string.manual_buddy_offline));
					
					Button btnno = (Button) dialog.findViewById(R.id.btn_no);
					// The "no" button is relabelled as voicemail, so its listener handles that
					// choice rather than a cancel.
					btnno.setText(caller.getResources().getString(R.string.voicemail));
					btnno.setOnClickListener(new ManualConnectListener(this, caller, recipient1, type));
					
					Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
					btnyes.setText(caller.getResources().getString(R.string.connect));
					btnyes.setOnClickListener(new ConnectOptionListener(this, caller, recipient1, type));
					
					dialog.show();
				}else{
					dialog = new Dialog(caller);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_confirm);
					
					TextView heading = (TextView) dialog.findViewById(R.id.txt_title);
					heading.setVisibility(View.GONE);
					TextView content = (TextView) dialog.findViewById(R.id.txt_msg);
					content.setText(caller.getResources().getString(R.string.manual_not_buddy));
					
					Button btnno = (Button) dialog.findViewById(R.id.btn_no);
					btnno.setOnClickListener(new CancelDialogListener(this));
					
					Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
					btnyes.setOnClickListener(new ConnectOptionListener(this, caller, recipient1, type));
					
					dialog.show();
				}
			}
		}else{
			dialog = new Dialog(caller);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirm);
			
			TextView heading = (TextView) dialog.findViewById(R.id.txt_title);
			heading.setVisibility(View.GONE);
			TextView content = (TextView) dialog.findViewById(R.id.txt_msg);
			content.setText(caller.getResources().getString(R.string.manual_offline));
			
			Button btnno = (Button) dialog.findViewById(R.id.btn_no);
			// Offline: "no" only dismisses, and "yes" passes the number to the call-through
			// listener with its context.
			btnno.setOnClickListener(new DismissDialogListener(this));
			
			Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
			btnyes.setOnClickListener(new CallThroughListener(this, recipient1, caller));
			
			dialog.show();
		}
	}
	
	/**
	 * On-net only. A subscribed contact is dialled on-net whether or not they show as online; an
	 * offline contact just gets a warning toast first. Non-subscribed contacts and an offline
	 * session are refused with toasts.
	 */
	private void callOnNetBuddy(final Context caller, final String recipient1){
		AppSettings ht = AppSettings.getInstance();
		if (ht.online){
			if (ContactModel.isContactSubscribeByContactNumber(caller, recipient1)){
				if (ContactModel.isContactOnlineByContactNumber(caller, recipient1)){
					placeCall(caller, recipient1, true);
				}else{
					PopupWidget.showToast(caller, caller.getResources().getString(R.string.onnet_buddy_offline));
					placeCall(caller, recipient1, true);
				}
			}else{
				PopupWidget.showToast(caller, caller.getResources().getString(R.string.onnet_not_buddy));
			}
		}else{
			PopupWidget.showToast(caller, caller.getResources().getString(R.string.onnet_offline));
		}
	}
	
	/**
	 * Online: a subscribed, online contact is dialled on-net, and every other contact is dialled
	 * off-net after a toast saying why. When not online, the call goes through the phone's own
	 * dialer via the call-through number instead of SIP.
	 */
	private void callAutoOption(final Context caller, final String recipient1, String type){
		AppSettings ht = AppSettings.getInstance();
		if (ht.online){
			if (ContactModel.isContactSubscribeByContactNumber(caller, recipient1)){
				if (ContactModel.isContactOnlineByContactNumber(caller, recipient1)){
					startCall(caller, recipient1, true, type);
				}else{
					PopupWidget.showToast(caller, caller.getResources().getString(R.string.auto_buddy_offline));
					startCall(caller, recipient1, false, type);
				}
			}else{
				PopupWidget.showToast(caller, caller.getResources().getString(R.string.auto_not_buddy));
				startCall(caller, recipient1, false, type);
			}
		}else{
			try {
				// Not online: dial the call-through number with the recipient appended
				String phoneNumber = "tel:1800555000," + recipient1 + Uri.encode("#");
				
				// The comma makes the dialer pause before sending the recipient digits. The "#" is
				// URI-encoded because a raw "#" would start the URI fragment. ACTION_CALL needs
				// the CALL_PHONE permission, and a SecurityException lands in the catch, which
				// skips the call-log entry and toasts.
				Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
				caller.startActivity(dial);
				// The call log is written only after startActivity returns without throwing.
				CallModel.insertAsOutgoingcallByContactNumber(caller, recipient1);
				PopupWidget.showToast(caller, caller.getResources().getString(R.string.call_through));
				PopupWidget.showToast(caller, caller.getResources().getString(R.string.call_through_msg_1)
						+ ContactModel.getContactDisplayName(caller, recipient1)
						+ caller.getResources().getString(R.string.call_through_msg_2));
				
			} catch (Exception e) {
				String logMessage = "callAutoOption Exception: " + e.getMessage();
				DebugLog.logError();
			}
		}
	}
	
	private void placeCall(final Context caller, final String recipient1, final boolean bIsOnNet) {
		startCall(caller, recipient1, bIsOnNet, "normal");
	}
	
	/**
	 * Returns false when it refuses to dial or the outer catch runs. It returns true once the
	 * dialling branch is reached, even when the service's makeCall then throws and is only logged.
	 */
	final boolean startCall (final Context caller, final String contactNumber, final boolean bIsOnNet, final String type) {
		boolean result = true;
		try {
			// Dialling needs registration and no active call. Every refusal below shows a toast
			// and returns false, and none of them leaves callInProgress set.
			if (registered == false || callInProgress == true){
				if (AppSettings.getInstance().online){
					if (registered == false) {
						String logMessage = "startCall isValidForCall: " + registered;
						DebugLog.logDebug();
						
						callInProgress = false;
						// The first refused attempt rebuilds the profile. Later ones rebuild only
						// on every third retry until handleInternetSwitchIfConnected clears the
						// pending flag.
						if (internetSwitchPending == false){
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.switching_internet));
							createSipProfile(caller);
							internetSwitchPending = true;
						}else{
							switchRetryCount++;
							if (switchRetryCount == 3){
								switchRetryCount = 0;
								createSipProfile(caller);
							}
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.switching_internet));
						}
					}else{
						if (callInProgress == true){
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.call_in_progress));
						}else{
							callInProgress = false;
							PopupWidget.showToast(caller, caller.getResources().getString(R.string.onnet_offline));
						}
					}
				}else{
					callInProgress = false;
					PopupWidget.showToast(caller, caller.getResources().getString(R.string.onnet_offline));
				}
				return false;
			}else{
				// The seven support numbers get a toast naming the line; any other number is shown
				// with a "+" in front.
				if (contactNumber.equalsIgnoreCase("1800555001")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TMUCMaintenance));
				}else if (contactNumber.equalsIgnoreCase("1800555002")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TMUCFault));
				}else if (contactNumber.equalsIgnoreCase("1800555003")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TMUCBill));
				}else if (contactNumber.equalsIgnoreCase("1800555004")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TM100Fault));
				}else if (contactNumber.equalsIgnoreCase("1800555005")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TM100Bill));
				}else if (contactNumber.equalsIgnoreCase("1800555006")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TM100Product));
				}else if (contactNumber.equalsIgnoreCase("1800555007")){
					PopupWidget.showToast(caller, "Calling... " + caller.getResources().getString(R.string.TMHyppMe));
				}else{
					PopupWidget.showToast(caller, "Calling... +"+contactNumber);
				}
				
				// Logged as outgoing before the SIP call is tried, so attempts that then fail in
				// makeCall still appear in the call log.
				CallModel.insertAsOutgoingcallByContactNumber(caller, contactNumber);
				
				String logMessage = "startCall contactNumber: " + contactNumber
						+ "#bIsOnNet: " + bIsOnNet + "#type: " + type;
				DebugLog.logDebug();
				
				String uriString = new String();
				
				// The "yp" type always uses its own host whatever bIsOnNet says. Otherwise on-net
				// calls use the main host and off-net calls the outbound host. Example: type
				// "normal" with bIsOnNet false gives the number followed by the outbound host.
				if (type.equalsIgnoreCase("yp")){
					uriString = contactNumber+"@yp.sip.voip.example";
				}else{
					if (bIsOnNet) {
						uriString = contactNumber+"@sip.voip.example";
					} else {
						uriString = contactNumber+"@out.sip.voip.example";
					}
				}
				
				try {
					String logMessage2 = "startCall called: " + uriString;
					DebugLog.logDebug();
					
					// Set before the binder call, so a second tap while it runs is refused as a
					// call in progress; the catch clears it again.
					callInProgress = true;
					sipService.makeCall(uriString,
							(int) accountId);
				} catch (Exception e) {
					String logMessage2 = "startCall Exception: " + e.getMessage();
					DebugLog.logError();
					callInProgress = false;
				}
				return result;
			}
		} catch (Exception e) {
			// Any other failure is treated like lost registration: the profile is rebuilt and the
			// in-progress flag cleared.
			PopupWidget.showToast(caller, caller.getResources().getString(R.string.switching_internet));
			createSipProfile(caller);
			callInProgress = false;
			String logMessage = "startCall Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		return false;
	}
	
	/**
	 * Runs synchronously on the caller's thread. The order is: reset preferences, build the
	 * account, write the SIP preferences, update or insert the single account row, then tear down
	 * and rebind the service. Binding is asynchronous, so the new proxy and the receivers arrive
	 * later in onServiceConnected.
	 */
	public final void createSipProfile(final Context caller){
		String logMessage = "createSipProfile: " + profileCreating;
		DebugLog.logDebug();
		if (profileCreating == false){
			profileCreating = true;
			
			context = caller;
			
			PreferencesWrapper prefWrapper = new PreferencesWrapper(caller);
			// Must come before the preference writes below; reversing the order would wipe the
			// values just set.
			prefWrapper.resetAllDefaultValues();
			SipProfile acc = new SipProfile();
			AppSettings ht = AppSettings.getInstance();
			
			acc.display_name = ht.phoneNumber;
			acc.id = -1;
			acc.acc_id = "<sip:" + ht.phoneNumber + "@sip.voip.example>";
			acc.realm = "sip.voip.example";
			acc.username = ht.phoneNumber;
			acc.data = ht.password;
			acc.allow_contact_rewrite = true;
			acc.contact_rewrite_method = 1;
			acc.allow_via_rewrite = true;
			acc.datatype = 0;
			acc.scheme = "Digest";
			acc.transport = 3;
			// Proxy and registrar both use TLS on port 443, in line with enable_tls being switched
			// on below.
			acc.proxies = new String[]{"sip:sip.voip.example:443;transport=tls;lr"};
			acc.wizard = "ELTERO";
			acc.reg_uri = "sip:sip.voip.example:443;transport=tls";
			acc.reg_timeout = 300;
			acc.rtp_port = 20000;
			acc.mwi_enabled = false;
			acc.try_clean_registers = 1;
			acc.use_rfc5626 = true;
			// A fresh UUID on every rebuild, so each rebuilt account carries a new instance id.
			acc.rfc5626_instance_id = "<urn:uuid:"+UUID.randomUUID().toString()+">";
			
			// Taken after every field is set; changes made to acc after this line are not saved.
			ContentValues acc_cv = acc.getDbContentValues();
			
			SipConfigManager.setPreferenceIntegerValue(caller, "tls_keep_alive_interval_wifi", 300);
			SipConfigManager.setPreferenceIntegerValue(caller, "tls_keep_alive_interval_mobile", 300);
			SipConfigManager.setPreferenceBooleanValue(caller, "keep_awake_incall", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "lock_wifi_perfs", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "lock_wifi", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "use_partial_wake_lock", false);
			
			SipConfigManager.setPreferenceBooleanValue(caller, "use_anyway_in", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "use_anyway_out", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "use_roaming_in", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "use_roaming_out", true);
			SipConfigManager.setPreferenceIntegerValue(caller, "use_srtp", 0);
			SipConfigManager.setPreferenceIntegerValue(caller, "use_zrtp", 0);
			SipConfigManager.setPreferenceBooleanValue(caller, "use_soft_volume", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "enable_tls", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "enable_turn", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "enable_ice", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "enable_stun", false);
			SipConfigManager.setPreferenceStringValue(caller, "stun_server", "stun1.sip.voip.example,stun2.sip.voip.example");
			// The wb and nb tables receive identical values for each codec, so changing one codec
			// means editing both blocks.
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/8000/1", "wb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/16000/1", "wb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/24000/1", "wb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/48000/1", "wb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/8000/1", "wb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/12000/1", "wb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/16000/1", "wb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/24000/1", "wb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/32000/1", "wb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/16000/1", "wb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/8000/1", "wb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("iLBC/8000/1", "wb"), "230");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("PCMA/8000/1", "wb"), "225");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("PCMU/8000/1", "wb"), "0");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("GSM/8000/1", "wb"), "0");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/8000/1", "nb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/16000/1", "nb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/24000/1", "nb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("opus/48000/1", "nb"), "245");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/8000/1", "nb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/12000/1", "nb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/16000/1", "nb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("SILK/24000/1", "nb"), "240");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/32000/1", "nb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/16000/1", "nb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("speex/8000/1", "nb"), "235");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("iLBC/8000/1", "nb"), "230");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("PCMA/8000/1", "nb"), "225");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("PCMU/8000/1", "nb"), "0");
			SipConfigManager.setPreferenceStringValue(caller, SipConfigManager.getCodecKey("GSM/8000/1", "nb"), "0");
			
			SipConfigManager.setPreferenceIntegerValue(caller, "dtmf_mode", 1);
			SipConfigManager.setPreferenceIntegerValue(caller, "dtmf_press_tone_mode", 1);
			SipConfigManager.setPreferenceBooleanValue(caller, "play_waittone_on_hold", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "auto_connect_bluetooth", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "auto_connect_speaker", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "echo_cancellation", true);
			SipConfigManager.setPreferenceBooleanValue(caller, "icon_in_status_bar", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "icon_in_status_bar_nbr", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "integrate_with_native_calllogs", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "support_multiple_calls", false);
			SipConfigManager.setPreferenceBooleanValue(caller, "enable_qos", true);
			SipConfigManager.setPreferenceIntegerValue(caller, "log_level", 1);
			
			// Only the first account row is looked at. If it exists it is updated in place;
			// otherwise a new row is inserted.
			long alreadyId = findSipProfileId(caller);
			if (alreadyId != -1) {
				caller.getContentResolver().update(
						ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, alreadyId),
						acc_cv, null, null);
				DebugLog.logDebug();
			} else {
				
				Uri resultUri = caller.getContentResolver().insert(
						SipProfile.ACCOUNT_URI, acc_cv);
				
				String logMessage2 = "createSipProfile insert :" + resultUri;
				DebugLog.logDebug();
				
				// insert can return null, and then alreadyId stays -1.
				if (resultUri != null) {
					alreadyId = ContentUris.parseId(resultUri);
				}
				
			}
			
			try {
				// Each teardown step has its own try. A failure in one, such as unbinding a
				// connection that is not bound, still lets the rebind below run.
				stopService();
			} catch (Exception e) {
				String logMessage2 = "createSipProfile stopService Exception: " + e.getMessage();
				DebugLog.logError();
			}
			
			try {
				caller.unbindService(this);
			} catch (Exception e) {
				String logMessage2 = "createSipProfile unbindService Exception: " + e.getMessage();
				DebugLog.logError();
			}
			
			// The intent is limited to this app's package, because bindService needs an explicit
			// intent on recent Android versions.
			Intent sipService = new Intent("com.normetix.service.SipService");
			sipService.setPackage(caller.getPackageName());
			caller.bindService(sipService, this, Context.BIND_AUTO_CREATE);
			
			// Cleared as soon as binding is requested, not when the connection arrives, so the
			// guard covers only this method's own run.
			profileCreating = false;
		}
	}
	
	/**
	 * Reads only the first row of the account table. Returns its id, or -1 when there is no
	 * cursor, no row, or an exception; the cursor is closed in every case.
	 */
	private static long findSipProfileId(final Context caller) {
		Cursor accountsCursor = caller.getContentResolver().query(
				SipProfile.ACCOUNT_URI,
				new String[]{"id", "acc_id", "reg_uri"}, null, null, null);
		try {
			if (accountsCursor != null) {
				if (accountsCursor.moveToFirst()) {
					SipProfile foundProfile = new SipProfile(accountsCursor);
					
					String logMessage = "checkSipProfile foundProfile.id: " + foundProfile.id
							+ "# " + foundProfile.getSipUserName()
							+ "@" + foundProfile.getSipDomain();
					DebugLog.logDebug();
					
					return foundProfile.id;
				}
			}
		} catch (Exception e) {
			String logMessage = "checkSipProfile Exception: " + e.getMessage();
			DebugLog.logError();
		} finally {
			if (accountsCursor != null) {
				accountsCursor.close();
			}
		}
		
		return -1;
	}
	
	public final boolean isRegistered() {
		return registered;
	}

	/**
	 * Ends a pending switch to the internet line once the account is registered again.
	 */
	final void handleInternetSwitchIfConnected() {
		// Resetting both lets the next unregistered startCall rebuild the profile at once instead
		// of counting retries.
		internetSwitchPending = false;
		switchRetryCount = 0;
	}

	/**
	 * With the call line registered, the messaging session (and with it the buddies' presence)
	 * is brought back too when it is down.
	 */
	final void connectAllBuddies() {
		// Acts only while the messaging session is offline. It uses the context field, so
		// setContext or createSipProfile must have run first.
		if (!AppSettings.getInstance().online) {
			Intent intent = new Intent(context, ElteroMessagingService.class);
			intent.putExtra("MODE", 24);
			intent.putExtra("from", "sip");
			context.startService(intent);
		}
	}
	
	/**
	 * Clears the call flag and asks the service to stop itself through the proxy. The finally
	 * block always unbinds and stops the service; unbinding throws when nothing is bound, and that
	 * exception leaves this method.
	 */
	public final void stopService() {
		try {
			callInProgress = false;
			
			sipService.forceStopService();
			DebugLog.logDebug();
			
		} catch (Exception e) {
			String logMessage = "stopService Exception: " + e.getMessage();
			DebugLog.logError();
		} finally {
			context.unbindService(this);
			Intent sipService = new Intent(context, SipService.class);
			context.stopService(sipService);
		}
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		
		sipService = ISipService.Stub.asInterface(binder);
		try {
			// The SIP stack is started as soon as the proxy is available.
			sipService.sipStart();
			DebugLog.logDebug();
		} catch (Exception e) {
			String logMessage = "onServiceConnected Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		// Every rebuild rebinds and lands here again, so earlier registrations are removed first
		// to avoid stacking duplicate receivers.
		unregisterReceivers();
		// Remembered so unregistering uses this context even if the context field changes later.
		receiverContext = context;
		context.registerReceiver(registrationReceiver,
				new IntentFilter("com.normetix.service.REGISTRATION_CHANGED"));
		
		context.registerReceiver(calloutReceiver, new IntentFilter("com.eltero.eltero.option.callout"));
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		
		try {
			// Only the registration receiver is removed here. receiverContext stays set, so the
			// next unregisterReceivers tries both receivers and its catches absorb the one already
			// gone.
			context.unregisterReceiver(registrationReceiver);
		} catch (Exception e) {
			String logMessage = "onServiceDisconnected Exception: " + e.getMessage();
			DebugLog.logError();
		}
		
		sipService = null;
	}
	
	/**
	 * Each receiver is removed in its own try, so a failure on the first does not skip the second;
	 * the stored context is cleared afterwards.
	 */
	private void unregisterReceivers() {
		if (receiverContext == null) {
			return;
		}
		try {
			receiverContext.unregisterReceiver(registrationReceiver);
		} catch (Exception e) {
			DebugLog.logError();
		}
		try {
			receiverContext.unregisterReceiver(calloutReceiver);
		} catch (Exception e) {
			DebugLog.logError();
		}
		receiverContext = null;
	}
	
	/**
	 * Kept as fields so the same objects are registered and unregistered each time, since
	 * unregisterReceiver matches by instance; both receive this manager.
	 */
	private BroadcastReceiver registrationReceiver = new ServiceStateReceiver(this);
	
	private BroadcastReceiver calloutReceiver = new CallOutReceiver(this);
}
