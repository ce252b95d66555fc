/*
 * Runs a dial-pad screen. Key presses build a number in an edit field next to a country button and
 * a "+code" label, and each path that changes the field ends in updateContactInfo, which matches
 * its digits against contacts and shows either the first match or an "add contact" row. The
 * country and code come from the stored region, from a country picker (request 1), from a contact
 * picker (request 2) or from parsing a number passed in the starting intent. Calls and contact
 * creation use the label text joined to the field text, checked with libphonenumber. Five
 * broadcast receivers are registered in onResume and unregistered in onPause.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.country.CountryActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;
import java.util.Locale;

public class DialPadActivity extends SherlockActivity implements
		android.view.View.OnClickListener {

	/**
	 * Contact numbers matching the typed digits, filled by updateContactInfo; the first entry is
	 * shown in the contact card and the whole list backs the count button's call-list dialog.
	 */
	ArrayList matchedNumbers;
	private TextView headerTitleView;
	private TextView headerLogoView;
	private LinearLayout addContactLayout,
			contactLayout;
	private ImageView avatarView;
	private TextView presenceView;
	private EmojiconTextView contactNameView;
	private TextView phoneNumberView;
	private TextView contactStatusView;
	private Button contactCountButton;
	/**
	 * The views below are static so that the static helpers showCountryForNumber and insertDigit
	 * can reach them. They point at the views of the most recently created or resumed instance.
	 */
	private static Button countryButton;
	private static TextView countryCodeText;
	private static EditText numberField;

	/**
	 * First matched number without a leading "+"; the contact-card click adds a "+" before parsing
	 * it.
	 */
	private String currentNumber;

	/**
	 * Built once in the constructor so the same instances are registered in onResume and
	 * unregistered in onPause; unregistering a receiver that is not registered makes Android
	 * throw, so the two lists must stay paired.
	 */
	private BroadcastReceiver availabilityReceiver, addBuddyReceiver,
			subscribeReceiver, avatarReceiver, presenceReceiver;

	public DialPadActivity() {
		// Initialize Broadcast receiver.
		availabilityReceiver = new DialPadAvailabilityReceiver(this);
		addBuddyReceiver = new DialPadContactReceiver(this);
		subscribeReceiver = new DialPadContactReceiver2(this);
		avatarReceiver = new DialPadContactReceiver3(this);
		presenceReceiver = new DialPadContactReceiver4(this);
	}

	/**
	 * Entries are added in a fixed order and the adapter is passed to DialPadMenuListener, which
	 * handles the choice.
	 */
	private void showOptionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dialog_list);
		adapter.add(getResources().getString(R.string.select_country));
		adapter.add(getResources().getString(R.string.select_contact));
		adapter.add(getResources().getString(R.string.menu_call_option));
		DialPadMenuListener clickListener = new DialPadMenuListener(this,
				adapter);
		builder.setAdapter(adapter, clickListener);
		builder.show();
	}

	/**
	 * Expects the digits of a full international number without "+". Example: "441234567890"
	 * becomes "+441234567890", parses to country code 44 and region "GB", so the label shows
	 * "+44", the button shows the localized country name, and the field gets "1234567890", which
	 * is the input after the label's three characters. Parse errors are only logged, and any views
	 * already updated keep their new text.
	 */
	public static void showCountryForNumber(String formattedNumber) {

		formattedNumber = "+" + formattedNumber;

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String countryFromNumber = "";
		try {
			countryFromNumber = phoneUtil.getRegionCodeForCountryCode(phoneUtil
					.parse(formattedNumber, "").getCountryCode());
			String areaCode = "+"
					+ phoneUtil.getCountryCodeForRegion(countryFromNumber);
			countryCodeText.setText(areaCode);
			Locale loc = new Locale("", countryFromNumber);
			countryButton.setText(loc.getDisplayCountry());
			// Strips as many leading characters as the label holds; this only lines up because
			// both start with "+" followed by the same code.
			String strippedNumber = formattedNumber.substring(
					countryCodeText.getText().toString().length());
			/// Strip number here.
			numberField.setText(strippedNumber);
			int position = numberField.getText().length();
			// Puts the cursor at the end so further pad presses append.
			numberField.setSelection(position, position);

		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Update presence icon based on logged in status
	 * 
	 * @param in
	 *            True if online, False otherwise
	 */
	void updatePresenceIcon(boolean in) {
		if (in) {
			headerLogoView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_online, 0);
		} else {
			headerLogoView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_offline, 0);
		}
	}

	final void updateContactInfo() {
		try {
			// Removes every non-digit, so "+44 (20) 7" becomes "44207" before the contact lookup.
			String inputNumber = numberField.getText().toString().replaceAll(
					"\\D+", "");
			matchedNumbers = ContactModel.getSuspectContactNumber(
					DialPadActivity.this, inputNumber);
			int cnt = matchedNumbers.size();
			// An empty field hides both rows. Digits with no match show only the add-contact row,
			// and any match shows only the contact card.
			if (inputNumber.length() > 0) {
				if (cnt > 0) {
					contactLayout.setVisibility(View.VISIBLE);
					addContactLayout.setVisibility(View.GONE);
					currentNumber = (String) matchedNumbers.get(0);

					final String contactAvatar = ContactModel
							.getContactAvatarByContactNumber(this,
									currentNumber);
					// The number doubles as the loader's key for the avatar, with the stored
					// avatar value passed alongside.
					new AvatarLoader(this).loadAvatar(avatarView, currentNumber,
							contactAvatar, null);

					// Service and test accounts show no presence indicator
					if (currentNumber.equalsIgnoreCase("1800220096")
							|| currentNumber
									.equalsIgnoreCase("1800220131")
							|| currentNumber
									.equalsIgnoreCase("1800220097")
							|| currentNumber
									.equalsIgnoreCase("checkvoicequality")
							|| currentNumber
									.equalsIgnoreCase("1800220102")
							|| currentNumber
									.equalsIgnoreCase("1800220103")
							|| currentNumber
									.equalsIgnoreCase("1800220109")
							|| currentNumber
									.equalsIgnoreCase("1800220130")) {
						presenceView.setVisibility(View.GONE);
					} else {
						int contactHyppmeStatus = ContactModel
								.getContactElteroStatusByContactNumber(this,
										currentNumber);
						// The presence dot is shown only when the stored status value is 0. It is
						// green only when the app itself is online and the contact's presence is
						// 1, and gray otherwise.
						if (contactHyppmeStatus == 0) {
							presenceView.setVisibility(View.VISIBLE);
							int status = ContactModel
									.getContactPresenceByContactNumber(this,
											currentNumber);
							if (AppSettings.getInstance().online
									&& status == 1) {
								presenceView
										.setBackgroundResource(R.drawable.circle_green);
							} else {
								presenceView
										.setBackgroundResource(R.drawable.circle_gray);
							}
						} else {
							presenceView.setVisibility(View.GONE);
						}
					}
					contactNameView
							.setText(ContactModel.getContactDisplayName(this,
									currentNumber));
					phoneNumberView.setText("+" + currentNumber);
					contactStatusView
							.setText(ContactModel
									.getContactStatusTextByContactNumber(this,
											currentNumber));
					// Shows how many numbers matched; tapping it lists all of them.
					contactCountButton.setText(String.valueOf(cnt));
				} else {
					contactLayout.setVisibility(View.GONE);
					addContactLayout.setVisibility(View.VISIBLE);
				}
			} else {
				contactLayout.setVisibility(View.GONE);
				addContactLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// Any failure, including a lookup failure, is only logged and leaves the views as they
			// were.
			DebugLog.logException(ex);
		}
	}

	private static void insertDigit(String digit) {
		// Inserts at the selection start rather than appending, so digits go where the user placed
		// the cursor.
		int cursorPosition = numberField.getSelectionStart();
		numberField.getText().insert(cursorPosition, digit);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes match the callers: 1 is the country picker started from btn_country or
		// from onCreate, 2 is the contact search started from img_search_contact, and 3 starts the
		// media service.
		switch (requestCode) {

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String countryname = data.getStringExtra("countryName");
				// The "countryCode" extra is used as a region code; libphonenumber maps it to the
				// numeric calling code for the label. The field's digits are kept.
				String countryCode = data.getStringExtra("countryCode");
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

				countryCodeText.setText("+"
						+ phoneUtil.getCountryCodeForRegion(countryCode));

				countryButton.setText(countryname);

				int position = numberField.getText().length();
				numberField.setSelection(position, position);
				
			}
			break;

		case 2:
			// Uses the same parse-and-strip steps as showCountryForNumber, applied to the picked
			// contact's number.
			if (resultCode == Activity.RESULT_OK) {
				String selectedNumber = "+"
						+ data.getStringExtra("contactNumber");

				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				String countryFromNumber = "";
				try {
					countryFromNumber = phoneUtil.getRegionCodeForCountryCode(phoneUtil
							.parse(selectedNumber, "").getCountryCode());
					String areaCode = "+"
							+ phoneUtil.getCountryCodeForRegion(countryFromNumber);
					countryCodeText.setText(areaCode);
					Locale loc = new Locale("", countryFromNumber);
					countryButton.setText(loc.getDisplayCountry());
					String strippedNumber = selectedNumber.substring(
							countryCodeText.getText().toString().length());
					/// Strip number here.
					numberField.setText(strippedNumber);
					int position = numberField.getText().length();
					numberField.setSelection(position, position);

				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}
			break;
			
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				android.content.Intent startMediaServiceIntent = new android.content.Intent(
						this, ElteroMediaService.class);
				// Mode 5 and the "manual" source are passed to the service only when the result is
				// OK.
				startMediaServiceIntent.putExtra("MODE", 5);
				startMediaServiceIntent.putExtra("from", "manual");
				this.startService(startMediaServiceIntent);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		AppSettings currentSettings = AppSettings.getInstance();
		// Built before the switch so the call and add-contact cases check exactly what the user
		// sees, for example "+44" plus "1234567890" giving "+441234567890".
		String callnumber = countryCodeText.getText().toString()
				+ numberField.getText().toString();

		switch (view.getId()) {
		case R.id.header_logo:
			onBackPressed();
			break;

		case R.id.ll_contact:

			// Resets country and code to the stored region first, so if parsing the contact number
			// fails, the stored region stays shown.
			String regionFromPreferences = currentSettings.regionCode;

			Locale loc = new Locale("", regionFromPreferences);
			countryButton.setText(loc.getDisplayCountry());
			countryCodeText.setText("+"
					+ phoneUtil
							.getCountryCodeForRegion(regionFromPreferences));

			if (currentNumber != null) {
				// Changes the field itself; updateContactInfo below sets it again from the matches
				// without the "+".
				currentNumber = "+" + currentNumber;
				String countryFromNumber = "";
				try {
					countryFromNumber = phoneUtil.getRegionCodeForCountryCode(phoneUtil
							.parse(currentNumber, "").getCountryCode());
					String areaCode = "+"
							+ phoneUtil
									.getCountryCodeForRegion(countryFromNumber);
					countryCodeText.setText(areaCode);
					Locale loc2 = new Locale("", countryFromNumber);
					countryButton.setText(loc2.getDisplayCountry());
					// Drops the label's length from the "+"-prefixed number, leaving only the
					// national part in the field.
					String strippedNumber = currentNumber
							.substring(
									countryCodeText.getText().toString().length());
					numberField.setText(strippedNumber);
					int position = numberField.getText().length();
					numberField.setSelection(position, position);
				} catch (Exception e) {
					DebugLog.logException(e);
				}
				// Runs again because the field now holds only the national part, which may match
				// different contacts.
				updateContactInfo();
			}
			break;

		case R.id.header_menu:
			showOptionsDialog();
			break;

		case R.id.ll_contact_add:

			// Fewer than three characters is rejected outright. Longer input is judged with the
			// displayed code, and the stored region applies only when no code is shown.
			if (numberField.length() > 2) {
				try {
					// A parse failure is only logged here, and unlike an invalid number it shows
					// no toast.
					if (phoneUtil
							.isValidNumber(phoneUtil.parse(callnumber,
									currentSettings.regionCode))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								this, R.layout.dialog_list);
						adapter.add(getResources().getString(
								R.string.add_to_contact));
						adapter.add(getResources().getString(
								R.string.add_to_existing_contact));
						
						// The listener receives the combined number so either entry can use it.
						final DialPadAddContactListener clickListener = new DialPadAddContactListener(
								this, adapter, callnumber);
						builder.setAdapter(adapter, clickListener);
						builder.show();
					} else {
						PopupWidget.showToast(
								this,
								getResources()
										.getString(
												R.string.invalid_phone_number)
										+ callnumber);
					}
				} catch (NumberParseException err) {
					DebugLog.logException(err);
				}

			} else {
				PopupWidget.showToast(
						this,
						getResources().getString(R.string.invalid_phone_number)
								+ callnumber);
			}
			break;

		case R.id.btn_country:
			Intent intent = new Intent(this, CountryActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.btn_count:
			// Passes the list from the last updateContactInfo run, which is null if that method
			// never ran.
			PopupWidget.showCallListDialog(this, matchedNumbers);
			break;

		case R.id.txt_dial_pad_1:
			insertDigit(getResources().getString(R.string.dial_pad_1));
			break;
		case R.id.txt_dial_pad_2:
			insertDigit(getResources().getString(R.string.dial_pad_2));
			break;
		case R.id.txt_dial_pad_3:
			insertDigit(getResources().getString(R.string.dial_pad_3));
			break;
		case R.id.txt_dial_pad_4:
			insertDigit(getResources().getString(R.string.dial_pad_4));
			break;
		case R.id.txt_dial_pad_5:
			insertDigit(getResources().getString(R.string.dial_pad_5));
			break;
		case R.id.txt_dial_pad_6:
			insertDigit(getResources().getString(R.string.dial_pad_6));
			break;
		case R.id.txt_dial_pad_7:
			insertDigit(getResources().getString(R.string.dial_pad_7));
			break;
		case R.id.txt_dial_pad_8:
			insertDigit(getResources().getString(R.string.dial_pad_8));
			break;
		case R.id.txt_dial_pad_9:
			insertDigit(getResources().getString(R.string.dial_pad_9));
			break;
		case R.id.txt_dial_pad_star:
			insertDigit(getResources().getString(R.string.dial_pad_star));
			break;
		case R.id.txt_dial_pad_0:
			insertDigit(getResources().getString(R.string.dial_pad_0));
			break;
		case R.id.txt_dial_pad_hash:
			insertDigit(getResources().getString(R.string.dial_pad_hash));
			break;

		case R.id.img_search_contact:
			Intent searchContact = new Intent(this, ContactActivity.class);
			// The type value 12 is read by ContactActivity; the picked number returns through
			// request code 2.
			searchContact.putExtra("type", 12);
			startActivityForResult(searchContact, 2);
			break;

		case R.id.img_make_call:
			// Same check as adding a contact: more than two characters, and valid with the
			// displayed code.
			if (numberField.length() > 2) {
				try {

					if (phoneUtil
							.isValidNumber(phoneUtil.parse(callnumber,
									currentSettings.regionCode))) {
						// Calls go out only for numbers that libphonenumber judges valid, using
						// the combined label-and-field text.
						SipCallManager.getInstance().makeCall(this, callnumber);
					} else {
						PopupWidget.showToast(
								this,
								getResources()
										.getString(
												R.string.invalid_phone_number)
										+ callnumber);
					}

				} catch (NumberParseException err) {
					DebugLog.logException(err);
				}

			} else {
				PopupWidget.showToast(
						this,
						getResources().getString(R.string.invalid_phone_number)
								+ callnumber);
			}
			break;

		case R.id.img_backspace:
			// Sends only a key-down DEL, which the field treats like a keyboard backspace and
			// which deletes at the cursor.
			numberField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_ALT_FOCUSABLE_IM keeps the soft keyboard from appearing for the number field, so
		// input comes from the on-screen pad.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		setContentView(R.layout.activity_dial_pad);

		headerLogoView = (TextView) findViewById(R.id.header_logo);
		headerLogoView.setOnClickListener(this);

		headerTitleView = (TextView) findViewById(R.id.headerTitle);
		headerTitleView.setText(getResources().getString(
				R.string.title_dial_pad));

		((ImageButton) findViewById(R.id.header_menu)).setOnClickListener(this);

		addContactLayout = (LinearLayout) findViewById(R.id.ll_contact_add);
		addContactLayout.setOnClickListener(this);

		contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
		contactLayout.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.contact_avatar);
		presenceView = (TextView) findViewById(R.id.contact_presence);
		contactNameView = (EmojiconTextView) findViewById(R.id.contact_name);
		phoneNumberView = (TextView) findViewById(R.id.contact_phonenumber);
		contactStatusView = (TextView) findViewById(R.id.contact_status);
		contactCountButton = (Button) findViewById(R.id.btn_count);
		contactCountButton.setOnClickListener(this);

		// These assignments overwrite the shared static views; onResume sets them again each time
		// an instance returns to the screen.
		countryButton = (Button) findViewById(R.id.btn_country);
		countryButton.setOnClickListener(this);
		countryCodeText = (TextView) findViewById(R.id.txt_country_code);

		numberField = (EditText) findViewById(R.id.txt_number);
		numberField.addTextChangedListener(new DialPadTextWatcher(this));
		numberField.setOnLongClickListener(new DialPadLongClickListener(this));

		TextView txtDialPad1 = (TextView) findViewById(R.id.txt_dial_pad_1);
		txtDialPad1.setOnClickListener(this);

		TextView txtDialPad2 = (TextView) findViewById(R.id.txt_dial_pad_2);
		txtDialPad2.setOnClickListener(this);

		TextView txtDialPad3 = (TextView) findViewById(R.id.txt_dial_pad_3);
		txtDialPad3.setOnClickListener(this);

		TextView txtDialPad4 = (TextView) findViewById(R.id.txt_dial_pad_4);
		txtDialPad4.setOnClickListener(this);

		TextView txtDialPad5 = (TextView) findViewById(R.id.txt_dial_pad_5);
		txtDialPad5.setOnClickListener(this);

		TextView txtDialPad6 = (TextView) findViewById(R.id.txt_dial_pad_6);
		txtDialPad6.setOnClickListener(this);

		TextView txtDialPad7 = (TextView) findViewById(R.id.txt_dial_pad_7);
		txtDialPad7.setOnClickListener(this);

		TextView txtDialPad8 = (TextView) findViewById(R.id.txt_dial_pad_8);
		txtDialPad8.setOnClickListener(this);

		TextView txtDialPad9 = (TextView) findViewById(R.id.txt_dial_pad_9);
		txtDialPad9.setOnClickListener(this);

		TextView txtDialPadStar = (TextView) findViewById(R.id.txt_dial_pad_star);
		txtDialPadStar.setOnClickListener(this);

		TextView txtDialPad0 = (TextView) findViewById(R.id.txt_dial_pad_0);
		txtDialPad0.setOnClickListener(this);

		TextView txtDialPadHash = (TextView) findViewById(R.id.txt_dial_pad_hash);
		txtDialPadHash.setOnClickListener(this);

		ImageButton btnSearchContact = (ImageButton) findViewById(R.id.img_search_contact);
		btnSearchContact.setOnClickListener(this);

		ImageButton btnMakeCall = (ImageButton) findViewById(R.id.img_make_call);
		btnMakeCall.setOnClickListener(this);

		ImageButton btnBackSpace = (ImageButton) findViewById(R.id.img_backspace);
		btnBackSpace.setOnClickListener(this);

		AppSettings currentSettings = AppSettings.getInstance();
		String regionFromPreferences = currentSettings.regionCode;

		// The stored region, for example "GB", gives both the country name on the button and the
		// "+44" label until a number or a picker overrides them.
		Locale loc = new Locale("", regionFromPreferences);
		countryButton.setText(loc.getDisplayCountry());

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		countryCodeText.setText("+"
				+ phoneUtil.getCountryCodeForRegion(regionFromPreferences));

		try {
			// A view intent carries the number as its data URI; otherwise the phone-number extra
			// is used.
			String phoneNo = getIntent().getDataString();

			if (phoneNo == null) {
				phoneNo = getIntent().getStringExtra(
						Intent.EXTRA_PHONE_NUMBER);
			}

			if (phoneNo != null) {
				// Removes "%20" before dropping non-digits, because the digits in the escape would
				// otherwise survive. "555%201234" becomes "5551234" rather than "555201234".
				phoneNo = phoneNo.replaceAll("%20", "");
				phoneNo = phoneNo.replaceAll("\\D+", "");
				if (phoneNo != null) {
					// Digit strings starting with "1" are rejected with the unsupported-number
					// toast and are not parsed.
					if (!phoneNo.startsWith("1")) {
						try {

							// Parsed against the stored region, so a national number without a
							// country code is read as a number of that region.
							PhoneNumber numberProto = phoneUtil.parse(
									phoneNo, currentSettings.regionCode);
							String countryFromNumber = phoneUtil
									.getRegionCodeForNumber(numberProto);
							// The country code or national prefix is dropped, leaving the
							// national significant number.
							String strippedNumber = phoneUtil
									.getNationalSignificantNumber(numberProto);
							// When the number is not valid for its own region, the code label is
							// cleared and the country picker opens through a simulated click. Its
							// result then arrives as request code 1, and the national digits stay
							// in the field.
							if (phoneUtil.isValidNumberForRegion(
									numberProto, countryFromNumber)) {
								
								countryCodeText.setText("+"
										+ phoneUtil
												.getCountryCodeForRegion(countryFromNumber));
								numberField.setText(strippedNumber);
							} else {
								countryCodeText.setText("");
								countryButton.performClick();
								numberField.setText(strippedNumber);
							}
							
							numberField.requestFocus();
							int position = numberField.getText().length();
							numberField.setSelection(position, position);
							
						} catch (Exception ex) {
							DebugLog.logException(ex);
							PopupWidget
									.showToast(this, "Exception error");
						}
					} else {
						PopupWidget.showToast(
								this,
								getResources()
										.getString(
												R.string.unsupported_phone_number)
										+ phoneNo);
					}
					// Runs for both the parsed and the rejected number, so the contact rows match
					// whatever the field now holds.
					updateContactInfo();
				}
			}

		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same options dialog as the header menu button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptionsDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// Unregister event receivers.
		unregisterReceiver(availabilityReceiver);
		unregisterReceiver(addBuddyReceiver);
		unregisterReceiver(subscribeReceiver);
		unregisterReceiver(avatarReceiver);
		unregisterReceiver(presenceReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Point the shared views at the instance now on screen.
		countryButton = (Button) findViewById(R.id.btn_country);
		countryCodeText = (TextView) findViewById(R.id.txt_country_code);
		numberField = (EditText) findViewById(R.id.txt_number);

		// Check if user is logged in.
		updatePresenceIcon(AppSettings.getInstance().online);

		// Register event receivers
		registerReceiver(availabilityReceiver, new IntentFilter(
				"com.eltero.eltero.profile.availability"));
		registerReceiver(addBuddyReceiver, new IntentFilter(
				"com.eltero.eltero.profile.addbuddy"));
		registerReceiver(subscribeReceiver, new IntentFilter(
				"com.eltero.eltero.contact.subscribe"));
		registerReceiver(avatarReceiver, new IntentFilter(
				"com.eltero.eltero.contact.avatar"));
		registerReceiver(presenceReceiver, new IntentFilter(
				"com.eltero.eltero.contact.presence"));
		
		super.onResume();
	}
}
