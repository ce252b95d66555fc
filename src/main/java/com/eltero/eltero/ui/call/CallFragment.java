/*
 * Shows the call log tab. It builds the header and list views, sends header taps to search,
 * favourites, dial pad, options or directory, and keeps the list current while the tab is visible.
 * onResume starts a LoadCallsTask, sets the availability icon and registers eight broadcast
 * receivers, and onPause unregisters the same eight, so the two methods must stay paired. The
 * receivers use the static activity and currentNumber fields to reload the list and rebuild the
 * contact dialog. Failures in either lifecycle method are only logged, and the super call still
 * runs.
 */
package com.eltero.eltero.ui.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.ui.activity.DialPadActivity;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.util.DebugLog;

import java.util.List;

/**
 * This class is responsible to display call fragment
 * 
 */
public final class CallFragment extends SherlockFragment implements View.OnClickListener {

	ImageView emptyImage;
	ListView listView;
	List calls;
	CallLogAdapter adapter;
	static String tag = "CallFragment";
	/**
	 * Static so the receivers in this package can reach the hosting activity; it is reassigned on
	 * every onCreateView.
	 */
	static Activity activity;
	static Dialog dialog;
	/**
	 * Number the receivers compare broadcasts against before rebuilding the contact dialog; while
	 * it is null, no receiver rebuilds the dialog.
	 */
	static String currentNumber;
	ProgressBar progressBar;

	private TextView headerLogo;
	/**
	 * Each receiver is created once per fragment, so the instance registered in onResume is the
	 * same one unregistered in onPause.
	 */
	private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver2(this);
	private BroadcastReceiver addBuddyReceiver = new AddBuddyReceiver2(this);
	private BroadcastReceiver subscribeReceiver = new SubscribeReceiver2(this);
	private BroadcastReceiver avatarReceiver = new AvatarReceiver2(this);
	private BroadcastReceiver presenceReceiver = new ContactNumberReceiver(this);
	private BroadcastReceiver lastOnlineReceiver = new ContactMatchReceiver(this);
	private BroadcastReceiver refreshReceiver = new CallLogReceiver(this);
	private BroadcastReceiver indicatorReceiver = new CallRefreshReceiver(this);

	/**
	 * Changes only the right-hand compound drawable of the header logo; headerLogo is assigned in
	 * onCreateView, so this must not run before the view exists.
	 */
	final void setAvailability(boolean availability) {
		if (availability)
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_online, 0);
		else
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_offline, 0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result (-1 is Activity.RESULT_OK) for request code 1, then
		// starts ElteroMediaService with MODE 5 and a manual source.
		if (resultCode == -1 && requestCode == 1) {
			Intent intent = new Intent(getActivity(), ElteroMediaService.class);
			intent.putExtra("MODE", 5);
			intent.putExtra("from", "manual");
			getActivity().startService(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onClick(View v) {
		FragmentTransaction ft;
		switch (v.getId()) {
		case R.id.header_search:
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.header_favourite:
			ft = getActivity().getSupportFragmentManager().beginTransaction();

			FavouriteFragment favouriteFragment = new FavouriteFragment();
			Bundle bundle = new Bundle();
			favouriteFragment.setArguments(bundle);

			// Hides this fragment rather than replacing it, so its view and state survive; the
			// back stack entry lets Back remove the favourites page and show this one again.
			ft.hide(this);
			ft.add(R.id.layoutCallPage, favouriteFragment, tag);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.header_dialpad:
			startActivity(new Intent(getActivity(), DialPadActivity.class));
			break;
		case R.id.header_menu:
			MainActivity.showOptionsDialog(getActivity(), getResources().getString(R.string.call));
			break;
		case R.id.ll_directory:
			ft = getActivity().getSupportFragmentManager().beginTransaction();

			DirectoryFragment directoryFragment = new DirectoryFragment();
			
			Bundle args = new Bundle();
			
			directoryFragment.setArguments(args);
			// Same layering as favourites: the directory page sits over the hidden call page and
			// is removed by Back.
			ft.hide(this);
			ft.add(R.id.layoutCallPage, directoryFragment, tag);
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_call, container, false);
		activity = getActivity();
		
		this.headerLogo = (TextView) view.findViewById(R.id.header_logo);
		EditText searchButton = (EditText) view.findViewById(R.id.header_search);
		// TYPE_NULL keeps the soft keyboard closed, so the search field acts as a button that
		// opens ContactActivity.
		searchButton.setInputType(InputType.TYPE_NULL);
		searchButton.setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.header_dialpad)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.header_favourite)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.header_menu)).setOnClickListener(this);
		((LinearLayout) view.findViewById(R.id.ll_directory)).setOnClickListener(this);
		this.listView = (ListView) view.findViewById(R.id.lv_call);
		this.progressBar = (ProgressBar) view.findViewById(R.id.pb_call);
		this.emptyImage = (ImageView) view.findViewById(R.id.img_empty_call);
		
		return view;
	}
	
	@Override
	public final void onPause() {
		try {
			// The back-press flag is cleared only while tab 1 is current, matching the same check
			// in onResume that sets it.
			if (MainActivity.tabHost.getCurrentTab() == 1) {
				MainActivity.backPressEnabled = false;
			}
			
			// An exception from any call in this block skips every call after it, including the
			// remaining unregisters.
			getActivity().unregisterReceiver(this.availabilityReceiver);
			getActivity().unregisterReceiver(this.addBuddyReceiver);
			getActivity().unregisterReceiver(this.subscribeReceiver);
			getActivity().unregisterReceiver(this.avatarReceiver);
			getActivity().unregisterReceiver(this.presenceReceiver);
			getActivity().unregisterReceiver(this.lastOnlineReceiver);
			getActivity().unregisterReceiver(this.refreshReceiver);
			getActivity().unregisterReceiver(this.indicatorReceiver);

			LoadCallsTask loadCallsTask = new LoadCallsTask(this);
			loadCallsTask.cancel(true);
			
		} catch (Exception e) {
			DebugLog.logError();
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		try {
			
			// Reloads on every return to the foreground, because broadcasts sent while paused are
			// missed once the receivers are unregistered.
			new LoadCallsTask(this).execute();
			
			// Starts from the stored online flag; later changes arrive through the availability
			// broadcast.
			setAvailability(AppSettings.getInstance().online);
			
			// enable back press while the call tab is shown
			if (MainActivity.tabHost.getCurrentTab() == 1) {
				MainActivity.backPressEnabled = true;
			}
			// Each action string must match the one its sender broadcasts; the receivers are
			// active only between onResume and onPause.
			getActivity().registerReceiver(this.availabilityReceiver, new IntentFilter(
					"com.eltero.eltero.profile.availability"));
			getActivity().registerReceiver(this.addBuddyReceiver, new IntentFilter(
					"com.eltero.eltero.profile.addbuddy"));
			getActivity().registerReceiver(this.subscribeReceiver, new IntentFilter(
					"com.eltero.eltero.contact.subscribe"));
			getActivity().registerReceiver(this.avatarReceiver, new IntentFilter(
					"com.eltero.eltero.contact.avatar"));
			getActivity().registerReceiver(this.presenceReceiver, new IntentFilter(
					"com.eltero.eltero.contact.presence"));
			getActivity().registerReceiver(this.lastOnlineReceiver, new IntentFilter(
					"com.eltero.eltero.contact.lastonline"));
			getActivity().registerReceiver(this.refreshReceiver, new IntentFilter(
					"com.eltero.eltero.call.refresh"));
			getActivity().registerReceiver(this.indicatorReceiver, new IntentFilter(
					"com.eltero.eltero.call.indicator"));
			
		} catch (Exception e) {
			DebugLog.logError();
		}
		super.onResume();
	}
}
