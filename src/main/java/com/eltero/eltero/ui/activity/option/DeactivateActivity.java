/*
 * Collects a phone number from a country picker and a digits field, checks it with libphonenumber,
 * and starts DeactivateLoginTask with the dialing code followed by the digits. onCreate fills the
 * default country name and dialing code from AppSettings.regionCode. The country button opens
 * CountryActivity with request code 1, and onActivityResult applies the chosen country. As in the
 * other option screens, the header shows an online or offline mark that is refreshed in onResume
 * and kept current by a receiver registered until onPause. A static helper runs DeactivateTask for
 * this activity.
 */
package com.eltero.eltero.ui.activity.option;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.country.CountryActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.Locale;

public class DeactivateActivity extends SherlockActivity implements View.OnClickListener {
	static String TAG = "DeactivateFragment";
	
    Dialog progressDialog;
    
    Button nextButton;
    Button extraButton;
    TextView hintText;

	private TextView headerLogo;
	private TextView headerTitle;
	private Button countryButton;
	private TextView countryCodeText;
	private EditText phoneNumberField;

    private BroadcastReceiver availabilityReceiver = new DeactivateReceiver(this);

	/**
	 * Only the right drawable changes with availability; the back arrow on the left stays the
	 * same.
	 */
	final void updateAvailability(boolean available) {
		if(available) {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		}
		else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
		}
	}

	/**
	 * Starts DeactivateTask.
	 */
	static void startDeactivateAccountTask(DeactivateActivity activity) {
		// The task is given this activity and is run with no arguments.
		new DeactivateTask(activity).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String countryCode;
		// Only request code 1, set by the country button, is handled. A cancelled pick leaves the
		// country and dialing code unchanged.
		switch(requestCode) {
		case 1:
			if(resultCode == Activity.RESULT_OK) {
				String countryName = data.getStringExtra("countryName");
				countryCode = data.getStringExtra("countryCode");
		    	PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
				// countryCode is a region code, which is turned into a dialing code; for example,
				// "DE" gives 49 and the text "+49". An unknown region gives 0.
				countryCodeText.setText("+" + phones.getCountryCodeForRegion(countryCode));
				countryButton.setText(countryName);
				phoneNumberField.requestFocus();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		String number;

		AppSettings appSettings = AppSettings.getInstance();
		number = countryCodeText.getText().toString() + phoneNumberField.getText().toString();
	    switch(v.getId()) {
		    case R.id.btn_country:
		        // Request code 1 here must match case 1 in onActivityResult.
		        startActivityForResult(new Intent(this, CountryActivity.class), 1);
		        break;
		    case R.id.btn_next:
		    	try {
					number = phoneNumberField.getText().toString();
			    	// One typed character or none shows the not-enough toast without parsing; for
			    	// example, "5" never reaches the validator.
			    	if(number.length() > 1){
		            	// The parsed text starts with "+", so libphonenumber takes the country
		            	// from that prefix, and appSettings.regionCode is only the default region.
		            	PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
		            	// Validation parses the on-screen dialing code followed by the typed digits.
		            	// The string passed to the task is the on-screen dialing code followed by the
		            	// typed digits.
		            	PhoneNumber phone = phones.parse(countryCodeText.getText().toString() + number, appSettings.regionCode);
		            	// isValidNumber checks the number against that country's numbering
		            	// patterns, not just its length.
		            	if (phones.isValidNumber(phone)){
		            		// The task gets one string, for example "+49" plus "15123456789".
		            		new DeactivateLoginTask(this).execute(new String[] {countryCodeText.getText().toString()+phoneNumberField.getText().toString()});
		            	}else{
		            		// The toast adds the full number that was checked so the user can see
		            		// what was rejected.
		            		PopupWidget.showToast(this, getResources().getString(R.string.invalid_phone_number) + countryCodeText.getText().toString()+phoneNumberField.getText().toString());
		            	}
		        	}else{
		        		PopupWidget.showToast(this, getResources().getString(R.string.not_enough_phone_number));
		        	}
				} catch (NumberParseException e) {
					String tag = TAG;
					String message = "onClick btn_next Exception: "+e.getMessage();
					DebugLog.logError();
					// A parse failure, such as text that cannot be read as a phone number, shows
					// the error toast with the number instead of starting the task.
					PopupWidget.showToast(this, getResources().getString(R.string.error_exception) + countryCodeText.getText().toString()+phoneNumberField.getText().toString());
				}
		        break;
		    case R.id.header_logo:
		        onBackPressed();
		        break;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_deactivate);
		
	    headerLogo = (TextView) this.findViewById(R.id.header_logo);
	    headerLogo.setOnClickListener(this);
    	headerTitle = (TextView) this.findViewById(R.id.headerTitle);
    	headerTitle.setText(this.getResources().getString(R.string.menu_deactivate_accout));
	    
	    countryButton = (Button) this.findViewById(R.id.btn_country);
	    countryButton.setOnClickListener(this);
	    countryCodeText = (TextView) this.findViewById(R.id.txt_country_code);
	    phoneNumberField = (EditText) this.findViewById(R.id.txt_number);
	    phoneNumberField.setOnEditorActionListener(new DeactivateEditorActionListener(this));
	    nextButton = (Button) this.findViewById(R.id.btn_next);
	    nextButton.setOnClickListener(this);

		AppSettings appSettings = AppSettings.getInstance();
    	// A Locale with an empty language and only the region gives the country name in the device
    	// language, for example "US" gives "United States".
    	Locale loc = new Locale("", appSettings.regionCode);
		countryButton.setText(loc.getDisplayCountry());
    	PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
		// The dialing code is shown with a "+", the same form that onActivityResult writes and
		// onClick puts in front of the typed digits.
		countryCodeText.setText("+" + phones.getCountryCodeForRegion(appSettings.regionCode));
	}

	@Override
	public void onPause() {
		// This matches the registration in onResume; unregistering without having registered would
		// throw.
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		AppSettings appSettings = AppSettings.getInstance();
		updateAvailability(appSettings.online);
		IntentFilter i = new IntentFilter("com.eltero.eltero.profile.availability");
		// The header mark is set before the receiver is registered, so a broadcast that arrives
		// later replaces the stored value.
		registerReceiver(availabilityReceiver, i);
		super.onResume();
	}
}
