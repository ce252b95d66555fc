/*
 * Shows a directory list with a header and turns taps on its rows into support actions. onResume
 * starts a LoadFavouritesTask thread, sets the presence icon from AppSettings and registers a
 * receiver for the availability broadcast, which onPause unregisters. Tapping row 0 or 1 opens a
 * choice dialog handled by its own listener class, and row 2 opens WebActivity. All three need
 * AppSettings.supportAvailable and otherwise show a toast.
 */
package com.eltero.eltero.ui.call;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class DirectoryFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	static String TAG = "DirectoryFragment";
	
	private TextView headerLogo, headerTitle;
	ListView directoryList;
	List directoryItems;
	DirectoryAdapter directoryAdapter;
	
	/**
	 * Holds a reference to this fragment. It is registered in onResume and unregistered in
	 * onPause, so it only receives the availability broadcast while the fragment is resumed.
	 */
	private BroadcastReceiver availabilityReceiver = new SyncAvailabilityReceiver(this);
	
	/**
	 * The back arrow stays as the left drawable, and only the right drawable switches between the
	 * online and offline icons. headerLogo is assigned in onCreateView, so this must not run
	 * before the view exists.
	 */
	final void setOnlineIcon(final boolean online) {
		// presence
		if (online)
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		else
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
	}
	
	/**
	 * Builds three entries in a fixed order, each with a name and a status string from resources
	 * and a drawable id stored in type. If a resource lookup throws, for example because the
	 * fragment is detached, the exception is logged and the entries added so far are returned, so
	 * the list is never null.
	 */
	final ArrayList loadDirectoryItems() {
		final ArrayList directoryList = new ArrayList();
			try {	
				DirectoryEntry directoryData = new DirectoryEntry();
				directoryData.name = this.getResources().getString(R.string.directory_TMUC);
				directoryData.type = R.drawable.avatar_directory_tmuc;
				directoryData.status = this.getResources().getString(R.string.directory_TMUC_desc);
				directoryList.add(directoryData);
				
				directoryData = new DirectoryEntry();
				directoryData.name = this.getResources().getString(R.string.directory_TM100);
				directoryData.type = R.drawable.avatar_directory_tmcs;
				directoryData.status = this.getResources().getString(R.string.directory_TM100_desc);
				directoryList.add(directoryData);
				
				directoryData = new DirectoryEntry();
				directoryData.name = this.getResources().getString(R.string.directory_yellow_page);
				directoryData.type = R.drawable.avatar_directory_yp;
				directoryData.status = this.getResources().getString(R.string.directory_yellow_page_desc);
				directoryList.add(directoryData);

			} catch (final Exception e) {
				final String tag = TAG;
				final String message = "getDirectoryData Exception: " + e.getMessage();
				DebugLog.logError();
			}	
		return directoryList;
	}

	@Override
	public final void onClick(final View view) {
		// Only the header logo is handled here, and it acts like the system back button.
		switch (view.getId()) {
			case R.id.header_logo:
				this.getActivity().onBackPressed();
				break;		
		}
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_directory, null, false);	
		this.headerLogo = (TextView) rootView.findViewById(R.id.header_logo);
		this.headerLogo.setOnClickListener(this);
		this.headerTitle = (TextView) rootView.findViewById(R.id.headerTitle);
		this.headerTitle.setText(this.getResources().getString(R.string.title_directory));
		this.directoryList = (ListView) rootView.findViewById(R.id.lv_directory);
		this.directoryList.setOnItemClickListener(this);
		
		return rootView;
	}
	
	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final AppSettings settings = AppSettings.getInstance();
		// Positions other than 0, 1 and 2 fall through to default and do nothing. Each case checks
		// supportAvailable at tap time, not when the list was built.
		switch (position) {
			case 0:
				if (settings.supportAvailable) {
					final AlertDialog.Builder listDialog = new AlertDialog.Builder(this.getActivity());
					listDialog.setCancelable(true);
					// The same adapter is passed to TmucSupportClickListener together with the
					// fragment, so the order of the three add calls is the order of the rows that
					// listener receives.
					final ArrayAdapter arrayAdapter = new ArrayAdapter(this.getActivity(), R.layout.dialog_list);
					arrayAdapter.add(this.getResources().getString(R.string.TMUCMaintenance).toString());
					arrayAdapter.add(this.getResources().getString(R.string.TMUCFault).toString());
					arrayAdapter.add(this.getResources().getString(R.string.TMUCBill).toString());
					listDialog.setAdapter(arrayAdapter, new TmucSupportClickListener(this, arrayAdapter));
					listDialog.show();
				} else {
					PopupWidget.showToast(this.getActivity(), this.getResources().getString(R.string.reload_to_get_support));
				}
				break;
			case 1:
				if (settings.supportAvailable) {
					final AlertDialog.Builder listDialog = new AlertDialog.Builder(this.getActivity());
					// This follows the same pattern as position 0, but with four options and
					// Tm100SupportClickListener, and without a setCancelable call.
					final ArrayAdapter arrayAdapter = new ArrayAdapter(this.getActivity(), R.layout.dialog_list);
					arrayAdapter.add(this.getResources().getString(R.string.TM100Fault).toString());
					arrayAdapter.add(this.getResources().getString(R.string.TM100Bill).toString());
					arrayAdapter.add(this.getResources().getString(R.string.TM100Product).toString());
					arrayAdapter.add(this.getResources().getString(R.string.TMHyppMe).toString());
					listDialog.setAdapter(arrayAdapter, new Tm100SupportClickListener(this, arrayAdapter));
					listDialog.show();
				} else {
					PopupWidget.showToast(this.getActivity(), this.getResources().getString(R.string.reload_to_get_support));
				}
				break;
			case 2:
				if (settings.supportAvailable) {
					final Intent webIntent = new Intent(this.getActivity(), WebActivity.class);
					webIntent.putExtra("WEB_KEY", 3);
					this.startActivity(webIntent);
				} else {
					PopupWidget.showToast(this.getActivity(), this.getResources().getString(R.string.reload_to_get_support));
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onPause() {
		try {			
			// unregisterReceiver throws if the receiver is not registered. The exception is caught
			// and logged so that super.onPause still runs.
			this.getActivity().unregisterReceiver(this.availabilityReceiver);
		} catch (final Exception e) {
			final String tag = TAG;
			final String message = "onPause Exception: " + e.getMessage();
			DebugLog.logError();
		}
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		// The thread is started outside the try block, so it runs on every resume even if the
		// steps below throw.
		new Thread(new LoadFavouritesTask(this)).start();
		try {			
			this.setOnlineIcon(AppSettings.getInstance().online);
			// On tab 1 this fragment clears the activity's back-press flag while it is shown.
			if (MainActivity.tabHost.getCurrentTab() == 1)
				MainActivity.backPressEnabled = false;
			this.getActivity().registerReceiver(this.availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		} catch (final Exception e) {
			final String tag = TAG;
			final String message = "onResume Exception: " + e.getMessage();
			DebugLog.logError();
		}
		super.onResume();
	}
}
