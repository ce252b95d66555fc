/*
 * Shows the chat list tab: a header with back, menu, search and new-group controls, an optional
 * public group chat row, and a list filled by ChatLoadTask. onResume starts a new ChatLoadTask,
 * sets the presence icon and registers eight receivers for profile, contact and chat broadcasts.
 * onPause unregisters the same eight and cancels the task, so the receivers act only while the
 * fragment is resumed. Its static fields hold the current activity, a shared dialog, a checkbox
 * and the showOnline flag, which listener classes in this package read and change directly.
 */
package com.eltero.eltero.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.util.DebugLog;

import java.util.List;

public final class ChatFragment extends SherlockFragment implements View.OnClickListener {
	
	static String TAG = "ChatFragment";
	
	private TextView headerLogo;
	
	/**
	 * These are static so the menu listener classes can reach the same dialog and checkbox without
	 * a fragment reference. DeleteGroupClickListener and DismissClickListener dismiss dialog, and
	 * ToggleClickListener updates checkBox.
	 */
	static Dialog dialog;
	static CheckBox checkBox;
	/**
	 * Set in onCreateView, so it holds the last activity that created a chat view.
	 * DeleteGroupClickListener uses it to delete the group, start the messaging service and send
	 * the refresh broadcast.
	 */
	static Activity activity;
	
	static String selectedMember, selectedGroup;
	static TextView groupTitle;
	/**
	 * Starts true and is flipped by ToggleClickListener. Because it is static, the value outlives
	 * individual ChatFragment instances.
	 */
	static boolean showOnline = true;
	
	ListView chatList;
	List chatItems;
	ChatListAdapter chatAdapter;
	ProgressBar progressBar;
	ImageView emptyImage;
	
	/**
	 * Holds the task started by the latest onResume so onPause can cancel it. A new task is
	 * created on every resume because an AsyncTask can only be executed once.
	 */
	private ChatLoadTask loadTask;
	
	private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver(this);
	private BroadcastReceiver addBuddyReceiver = new ContactRefreshReceiver(this);
	private BroadcastReceiver subscribeReceiver = new ContactUpdateReceiver(this);
	private BroadcastReceiver avatarReceiver =  new ContactSyncReceiver(this);
	private BroadcastReceiver presenceReceiver = new ContactChangeReceiver(this);
	private BroadcastReceiver lastOnlineReceiver = new ContactMatchReceiver(this);
	private BroadcastReceiver chatRefreshReceiver = new ExtrasRefreshReceiver(this);
	private BroadcastReceiver indicatorReceiver = new ExtrasSyncReceiver(this);
	
	/**
	 * Unlike DirectoryFragment's header, this one has no left drawable; only the right-hand
	 * presence icon changes.
	 */
	final void setOnlineIcon(final boolean online) {
		// presence
		if (online)
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_online, 0);
		else
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_offline, 0);
	}
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 1 with RESULT_OK acts, starting ElteroMediaService with MODE 5 tagged
		// "manual".
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
				case 1:
					final Intent nameIntent = new Intent(this.getActivity(), ElteroMediaService.class);
					nameIntent.putExtra("MODE", 5);
					nameIntent.putExtra("from", "manual");
					this.getActivity().startService(nameIntent);
					break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
			case R.id.header_logo:
				this.getActivity().onBackPressed();
				break;
			case R.id.header_menu:
				MainActivity.showOptionsDialog(this.getActivity(), this.getResources().getString(R.string.chat));
				break;	
			case R.id.header_search:
				final Intent intent = new Intent(this.getActivity(), ContactActivity.class);
				// ContactActivity receives type 6 from the search field and type 5 from the new
				// group chat button.
				intent.putExtra("type", 6);
				this.startActivity(intent);
				break;
			case R.id.header_new_group_chat:
				final Intent newIntent = new Intent(this.getActivity(), ContactActivity.class);
				newIntent.putExtra("type", 5);
				this.startActivity(newIntent);
				break;	
			case R.id.ll_public_group_chat:
				final Intent webIntent = new Intent(this.getActivity(), WebActivity.class);
				webIntent.putExtra("WEB_KEY", 7);
				
				this.startActivity(webIntent);
				break;			
		}
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_chat, container, false);	
		ChatFragment.activity = this.getActivity();
		this.headerLogo = (TextView) rootView.findViewById(R.id.header_logo);
		this.headerLogo.setOnClickListener(this);
		
		final EditText searchField = (EditText) rootView.findViewById(R.id.header_search);
		// TYPE_NULL keeps the field from being edited with a keyboard, so it behaves like a button
		// that launches ContactActivity.
		searchField.setInputType(InputType.TYPE_NULL); 
		searchField.setOnClickListener(this);
		
		final ImageButton newChatButton = (ImageButton) rootView.findViewById(R.id.header_new_group_chat);
		newChatButton.setOnClickListener(this);	
		
		final ImageButton menu = (ImageButton) rootView.findViewById(R.id.header_menu);
		menu.setOnClickListener(this);
		
		final AppSettings settings = AppSettings.getInstance();
		
		final LinearLayout publicGrp = (LinearLayout) rootView.findViewById(R.id.ll_public_group_chat);
		// When public group chat is disabled, the row is hidden and never gets a click listener,
		// so the ll_public_group_chat case in onClick cannot fire.
		if (settings.publicGroupChatEnabled)
			publicGrp.setOnClickListener(this);
		else
			publicGrp.setVisibility(View.GONE);
		
		this.chatList = (ListView) rootView.findViewById(R.id.lv_chat_list);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.pb_chat);
		this.emptyImage = (ImageView) rootView.findViewById(R.id.img_empty_chat);

		return rootView;
	}
	
	@Override
	public final void onPause() {
		try {	
			// Clears the back-press flag when leaving tab 0; onResume sets it on the same tab.
			if (MainActivity.tabHost.getCurrentTab() == 0)
				MainActivity.backPressEnabled = false;
			this.getActivity().unregisterReceiver(this.availabilityReceiver);
			this.getActivity().unregisterReceiver(this.addBuddyReceiver);
			this.getActivity().unregisterReceiver(this.subscribeReceiver);
			this.getActivity().unregisterReceiver(this.avatarReceiver);
			this.getActivity().unregisterReceiver(this.presenceReceiver);
			this.getActivity().unregisterReceiver(this.lastOnlineReceiver);
			this.getActivity().unregisterReceiver(this.chatRefreshReceiver);
			this.getActivity().unregisterReceiver(this.indicatorReceiver);
			// cancel(true) may interrupt doInBackground. A cancelled AsyncTask does not run
			// onPostExecute, so the views are not touched after the pause.
			if (this.loadTask != null)
				this.loadTask.cancel(true);
		} catch (final Exception e) {
			final String tag = TAG;
			final String message = "onPause Exception: " + e.getMessage();
			DebugLog.logError();
		}
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		try {
			// The task is started before the receivers are registered. The byte argument only
			// selects the package-visible constructor.
			this.loadTask = new ChatLoadTask(this, (byte) 0);
			this.loadTask.execute();
			this.setOnlineIcon(AppSettings.getInstance().online);
			if (MainActivity.tabHost.getCurrentTab() == 0)
				MainActivity.backPressEnabled = true;
			this.getActivity().registerReceiver(this.availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
			this.getActivity().registerReceiver(this.addBuddyReceiver, new IntentFilter("com.eltero.eltero.profile.addbuddy"));
			this.getActivity().registerReceiver(this.subscribeReceiver, new IntentFilter("com.eltero.eltero.contact.subscribe"));
			this.getActivity().registerReceiver(this.avatarReceiver, new IntentFilter("com.eltero.eltero.contact.avatar"));
			this.getActivity().registerReceiver(this.presenceReceiver, new IntentFilter("com.eltero.eltero.contact.presence"));
			this.getActivity().registerReceiver(this.lastOnlineReceiver, new IntentFilter("com.eltero.eltero.contact.lastonline"));
			this.getActivity().registerReceiver(this.chatRefreshReceiver, new IntentFilter("com.eltero.eltero.chat.refresh"));
			this.getActivity().registerReceiver(this.indicatorReceiver, new IntentFilter("com.eltero.eltero.chat.indicator"));		
		} catch (final Exception e) {
			final String tag = TAG;
			final String message = "onResume Exception: " + e.getMessage();
			DebugLog.logError();
		}
		super.onResume();
	}

}
