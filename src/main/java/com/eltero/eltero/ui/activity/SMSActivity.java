/*
 * Lets the user write and send an SMS to one contact whose name, number and optional prefilled
 * text arrive as intent extras. Sending hands the number and text to the messaging service in mode
 * 20. The header shows the user's own online or offline state, which onResume reads from
 * AppSettings and which availabilityReceiver updates between onResume and onPause.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.PopupWidget;

public class SMSActivity extends SherlockFragmentActivity implements View.OnClickListener {
	
	
	private String contactNumber,contactName,prefilledMessage;
	private TextView contactInfo,headerTitle,headerLogo;
	private EditText messageInput;
	private Button sendButton;
	public static Activity instance;
	
	final  void setAvailability(boolean isAvailable) {
		
		if (isAvailable) {
			// The back arrow stays on the left in both states, and only the right-hand icon
			// switches between online and offline.
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0,R.drawable.ic_hyppme_online,0);
		}else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item,0,R.drawable.ic_hyppme_offline,0);
		}
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));  
		switch (v.getId()) {

		case R.id.btnSendSMS:
			// The keyboard is hidden before the service is started and the back stack is popped.
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
			
			Intent service = new Intent(SMSActivity.this, ElteroMessagingService.class);
			service.putExtra("MODE", 20);
			service.putExtra("contactNumber", contactNumber);
			// The current text is sent as typed, with no check for empty input.
			service.putExtra("message", messageInput.getText().toString());
			startService(service);
			
			getFragmentManager().popBackStackImmediate();
			
			break;
			
		case R.id.header_logo:
			// The header logo works as the back button.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		
		headerLogo = (TextView)findViewById(R.id.header_logo);
		headerLogo.setOnClickListener(this);
		
		headerTitle = (TextView)findViewById(R.id.headerTitle);
		headerTitle.setText(getResources().getString(R.string.sms));
		contactInfo = (TextView)findViewById(R.id.contactInfo);
		messageInput = (EditText)findViewById(R.id.contactMsg);
		sendButton = (Button) findViewById(R.id.btnSendSMS);
		sendButton.setOnClickListener(this);
		
		// getExtras() must be non-null here, or onCreate throws before the screen is usable.
		contactName = getIntent().getExtras().getString("contactName");
		contactNumber = getIntent().getExtras().getString("contactNumber");
		
		// The message field is prefilled only when a "message" extra is present; otherwise it
		// starts empty.
		if (getIntent().getExtras().getString("message") != null) {
			prefilledMessage = getIntent().getExtras().getString("message");
			messageInput.setText(prefilledMessage);
		}
		
		
		// The number is shown with a plus sign: name "Sam" and number "15551234567" display as
		// "Sam (+15551234567)".
		contactInfo.setText(contactName +" (+"+contactNumber+")");
		
		PopupWidget.showToast(this,getResources().getString(R.string.sms_price));
		
		instance = this;
		
	}
	
	@Override
	public void onPause() {
		
		unregisterReceiver(availabilityReceiver);
		
		super.onPause();
	}
	@Override
	public void onResume() {

		// Setting the icon from the stored state before registering means it is correct even if no
		// broadcast arrives.
		setAvailability(AppSettings.getInstance().online);
		registerReceiver(availabilityReceiver,new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}
	private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver(SMSActivity.this);
}
