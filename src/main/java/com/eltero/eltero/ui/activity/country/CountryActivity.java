/*
 * Shows a searchable list of countries and returns the chosen one to its caller. Each resume
 * starts a background CountryLoader that fills the countries and filtered lists, then attaches the
 * adapter on the UI thread. SearchTextWatcher refilters the shared filtered list as the user
 * types, and CountryItemClickListener reads from that same list to send the result. The network
 * receiver is registered on resume and unregistered on pause, so the two calls stay paired.
 */
package com.eltero.eltero.ui.activity.country;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.util.ConnectionCheck;

import java.util.List;

public class CountryActivity extends SherlockActivity implements View.OnClickListener {
	private TextView headerLogo;
	EditText searchField;
	ListView countryList;
	List countries;
	/**
	 * Subset of countries shown in the list; the adapter, the search watcher and the click
	 * listener all work on this same list object.
	 */
	List filteredCountries;
	CountryAdapter adapter;
	// Network broadcast receiver
		private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(CountryActivity.this);

	

	final void setHeaderDrawables() {
		headerLogo
				.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_action_navigation_previous_item, 0,
						R.drawable.ic_hyppme_online, 0);
	}

    // Hard back button handler
    @Override
    public void onBackPressed() {
    	
    	// Hides the keyboard opened by the search field before closing.
    	InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputMgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    	finish();
    }
    
    
    
 // Click handler
 	@Override
 	public void onClick(View view) {
 		switch (view.getId()) {   
 		
 		case R.id.header_logo:
 			onBackPressed();
 			break;
 		}
 	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        
        headerLogo = (TextView) findViewById(R.id.header_logo);
        headerLogo.setOnClickListener(this);
        
        searchField = (EditText)findViewById(R.id.header_search);
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		
		countryList = (ListView)findViewById(R.id.lv_country);
		countryList.setOnItemClickListener(new CountryItemClickListener(this));
		
    }

    /**
	 * Manage Android lifecycle
	 */
	@Override
	public void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(networkReceiver);
		super.onPause();
	}

	/**
	 * Manage Android lifecycle
	 */
	@Override
	public void onResume() {
	
		// Loading runs off the UI thread, and the adapter exists only after it finishes, so the
		// list stays empty until then.
		new Thread (new CountryLoader(this)).start();
		
		// Test network availability
		ConnectionCheck.checkConnection(CountryActivity.this);
		// Set the header bar icons
		setHeaderDrawables();
		// Register network change broadcast receiver
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();
	}
    
}
