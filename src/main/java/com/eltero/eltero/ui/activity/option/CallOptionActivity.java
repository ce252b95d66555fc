/*
 * Lets the user pick one of three call options, numbered 0, 1 and 2, and shows which one is
 * selected, along with an online or offline mark in the header. onCreate binds the views and makes
 * this activity the click listener for the three option rows and the header logo. Each onResume
 * redraws the header mark from AppSettings.online and the selection from
 * SettingModel.getCallOption, then registers availabilityReceiver for the availability broadcast;
 * onPause unregisters it. A row click saves the option through SettingModel, copies it into
 * AppSettings.callOption and redraws the selection.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.SettingModel;

public class CallOptionActivity extends SherlockActivity implements View.OnClickListener {
	private TextView headerLogo;
	private TextView headerTitle;
	private TextView titleText;
	private TextView descText;
	private ImageView onNetImage;
	private ImageView onNetDescImage;
	private ImageView manualImage;
	private ImageView manualDescImage;
	private ImageView autoImage;
	private ImageView autoDescImage;
	
    /**
     * The receiver is built once with this activity and is registered only between onResume and
     * onPause, so the two calls must stay paired, because Android throws on unregistering a
     * receiver that is not registered.
     */
    private BroadcastReceiver availabilityReceiver = new CallOptionReceiver(this);

	// Call option values: 0 on net, 1 auto, 2 manual
	private void updateOption(int option) {
		// Each case sets all six images and both texts, so no icon from an earlier selection stays
		// lit; for example, option 1 turns on the auto icon and its select mark and turns the
		// other two off. A value outside 0 to 2 leaves the views as they were.
		switch(option) {
			case 0:
				onNetImage.setImageResource(R.drawable.ic_call_option_on_net);
				onNetDescImage.setImageResource(R.drawable.ic_action_select);
				manualImage.setImageResource(R.drawable.ic_call_option_manual_off);
				manualDescImage.setImageResource(R.drawable.ic_action_unselect);
				autoImage.setImageResource(R.drawable.ic_call_option_auto_off);
				autoDescImage.setImageResource(R.drawable.ic_action_unselect);
				titleText.setText(this.getResources().getString(R.string.txt_call_option_on_net));
				descText.setText(this.getResources().getString(R.string.txt_call_option_on_net_desc));
				break;
			case 1:
				onNetImage.setImageResource(R.drawable.ic_call_option_on_net_off);
				onNetDescImage.setImageResource(R.drawable.ic_action_unselect);
				manualImage.setImageResource(R.drawable.ic_call_option_manual_off);
				manualDescImage.setImageResource(R.drawable.ic_action_unselect);
				autoImage.setImageResource(R.drawable.ic_call_option_auto);
				autoDescImage.setImageResource(R.drawable.ic_action_select);
				titleText.setText(this.getResources().getString(R.string.txt_call_option_auto));
				descText.setText(this.getResources().getString(R.string.txt_call_option_auto_desc));
				break;
			case 2:
				onNetImage.setImageResource(R.drawable.ic_call_option_on_net_off);
				onNetDescImage.setImageResource(R.drawable.ic_action_unselect);
				manualImage.setImageResource(R.drawable.ic_call_option_manual);
				manualDescImage.setImageResource(R.drawable.ic_action_select);
				autoImage.setImageResource(R.drawable.ic_call_option_auto_off);
				autoDescImage.setImageResource(R.drawable.ic_action_unselect);
				titleText.setText(this.getResources().getString(R.string.txt_call_option_manual));
				descText.setText(this.getResources().getString(R.string.txt_call_option_manual_desc));
				break;
		}
	}
	
	/**
	 * The left drawable always stays the back arrow, and only the right drawable switches between
	 * online and offline; the zeros mean no top or bottom drawable.
	 */
	final void updateAvailability(boolean available) {
		if(available) {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		}
		else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		AppSettings appSettings = AppSettings.getInstance();

		// Each row keeps the numbering used by updateOption (manual 2, auto 1, on net 0), stores
		// it persistently and in the shared AppSettings copy, then redraws the selection without
		// reading either store back.
		switch(v.getId()) {
			case R.id.ll_call_manual:
				SettingModel.updateCallOption(this, 2);
				appSettings.callOption = 2;
				updateOption(2);
				break;
			case R.id.ll_call_auto:
				SettingModel.updateCallOption(this, 1);
				appSettings.callOption = 1;
				updateOption(1);
				break;
			case R.id.ll_call_on_net:
				SettingModel.updateCallOption(this, 0);
				appSettings.callOption = 0;
				updateOption(0);
				break;
			case R.id.header_logo:
				// The header logo acts as a back button and uses the same path as the system back
				// key.
				onBackPressed();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // The layout must be set before any findViewById call, or those lookups return null.
	    setContentView(R.layout.activity_call_option);
		
	    headerLogo = (TextView) this.findViewById(R.id.header_logo);
	    headerLogo.setOnClickListener(this);
    	headerTitle = (TextView) this.findViewById(R.id.headerTitle);
    	headerTitle.setText(this.getResources().getString(R.string.menu_call_option));
    	
    	// One local is reused for the three rows because each row only needs its click listener.
    	LinearLayout layout;
    	layout = (LinearLayout) findViewById(R.id.ll_call_on_net);
    	layout.setOnClickListener(this);
    	layout = (LinearLayout) findViewById(R.id.ll_call_manual);
    	layout.setOnClickListener(this);
    	layout = (LinearLayout) findViewById(R.id.ll_call_auto);
    	layout.setOnClickListener(this);

    	onNetImage = (ImageView) findViewById(R.id.img_call_on_net);
    	onNetDescImage = (ImageView) findViewById(R.id.img_call_on_net_desc);
    	manualImage = (ImageView) findViewById(R.id.img_call_manual);
    	manualDescImage = (ImageView) findViewById(R.id.img_call_manual_desc);
    	autoImage = (ImageView) findViewById(R.id.img_call_auto);
    	autoDescImage = (ImageView) findViewById(R.id.img_call_auto_desc);
    	titleText = (TextView) findViewById(R.id.txt_call_option);
    	descText = (TextView) findViewById(R.id.txt_call_option_desc);
	}

	@Override
	public void onPause() {
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// The state is read fresh on every resume, so a change made elsewhere while this activity
		// was paused is shown. Both views are drawn before the receiver starts delivering updates.
		AppSettings appSettings = AppSettings.getInstance();
		updateAvailability(appSettings.online);
		updateOption(SettingModel.getCallOption(this));
		IntentFilter i = new IntentFilter("com.eltero.eltero.profile.availability");
		registerReceiver(availabilityReceiver, i);
		super.onResume();
	}
}
