/*
 * Hosts the favourites list on the call screen: a header with search, dial pad, favourite and menu
 * buttons, a list of favourite contacts and an add-favourite row. onResume starts a
 * FavouriteLoadTask, sets the availability icon and registers six broadcast receivers, and onPause
 * unregisters them, so the receivers update the screen only while it is resumed. The static
 * activity, dialog and selectedNumber fields are shared with those receivers, which use
 * selectedNumber to decide whether the contact dialog must be repopulated. Item clicks open a
 * contact dialog, long clicks build an options menu handled by FavouriteOptionsListener, and
 * picked contacts come back through onActivityResult.
 */
package com.eltero.eltero.ui.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.DialPadActivity;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.List;

public final class FavouriteFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Raw list indexed by list position in the click handlers; each element is cast to
	 * ContactItem.
	 */
	List favourites;
	/**
	 * Static so the receivers and the PopupWidget calls can reach the hosting activity; it is set
	 * in onCreateView.
	 */
	static Activity activity;
	static Dialog dialog;
	/**
	 * Number of the contact last tapped in the list; receivers compare incoming numbers with it,
	 * ignoring case.
	 */
	static String selectedNumber;
	static String TAG = "FavouriteFragment";
	private TextView headerLogo;
	TextView titleView;
	private EditText searchBox;
	Button footerButton;
	ListView favouriteList;
	FavouriteAdapter adapter;
	ProgressBar progressBar;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on the same values 1 and
	 * 2 written as literals, so the two must stay in step.
	 */
	private final int requestMedia = 1;
	private final int requestContact = 2;

	/**
	 * Created with the fragment and reused on each resume; onPause must pass these same instances
	 * to unregisterReceiver.
	 */
	private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver(this);
	private BroadcastReceiver addBuddyReceiver = new AddBuddyReceiver(this);
	private BroadcastReceiver subscribeReceiver = new SubscribeReceiver(this);
	private BroadcastReceiver avatarReceiver = new AvatarReceiver(this);
	private BroadcastReceiver presenceReceiver = new PresenceReceiver(this);
	private BroadcastReceiver lastOnlineReceiver = new FavouriteContactReceiver(this);

	final void updateAvailability(final boolean isAvailable) {

		if (isAvailable) {
			// The icon goes in the right-hand compound drawable slot of the header text.
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_online, 0);
		} else {
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_offline, 0);
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled or other result skips both branches.
		if (resultCode == -1) {
			switch (requestCode) {
			case 1:
				Intent intent = new Intent(getActivity(), ElteroMediaService.class);
				intent.putExtra("MODE", 5);
				intent.putExtra("from", "auto");
				getActivity().startService(intent);
				break;
			case 2:
				String contacts = data.getStringExtra("selectedContact");
				if (contacts != null) {
					try {
						// The picker returns a comma-separated list; spaces are stripped first, so
						// "123, 456" gives "123" and "456", and an empty piece such as the one
						// between doubled commas is skipped below.
						String[] contactNumbers = contacts.replace(" ", "")
								.split(",");

						for (final String contactNumber : contactNumbers) {
							try {
								if ((contactNumber != null) && (!contactNumber.isEmpty())) {
									// Each number is marked favourite with flag 1 on its own, so a
									// failure for one number is logged and the loop goes on with
									// the rest.
									ContactModel.updateFavouriteByContactNumber(getActivity(), contactNumber, 1);
								} else {
									DebugLog.logDebug();
								}
							} catch (Exception ex) {
								final String logMessage = "insertFav item Exception: " + ex.getMessage();
								DebugLog.logError();
							}
						}
					} catch (Exception ex) {
						DebugLog.logException(ex);
					}
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.header_dialpad:
			startActivity(new Intent(getActivity(), DialPadActivity.class));
			break;
		case R.id.header_favourite:
			// The favourite header button leaves this screen through the activity's back handling.
			getActivity().onBackPressed();
			break;
		case R.id.header_menu:
			MainActivity.showOptionsDialog(getActivity(), getResources().getString(R.string.call));
			break;
		case R.id.ll_add_favourite:
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("type", 14);
			// Opens ContactActivity with type 14 under requestContact (2), so the picked contacts
			// return to the request-2 branch of onActivityResult.
			startActivityForResult(intent, this.requestContact);
			break;
		case R.id.header_search:
			intent = new Intent(getActivity(), ContactActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favourite, container, false);
		activity = getActivity();

		this.headerLogo = ((TextView) v.findViewById(R.id.header_logo));

		this.searchBox = (EditText) v.findViewById(R.id.header_search);
		// TYPE_NULL keeps the keyboard from opening; tapping the box instead opens the contact
		// search screen through onClick.
		this.searchBox.setInputType(InputType.TYPE_NULL);
		this.searchBox.setOnClickListener(this);

		final ImageButton dialpad = (ImageButton) v.findViewById(R.id.header_dialpad);
		dialpad.setOnClickListener(this);

		final ImageButton favourite = (ImageButton) v.findViewById(R.id.header_favourite);
		favourite.setImageResource(R.drawable.ic_action_favourite_selected);
		favourite.setOnClickListener(this);

		final ImageButton menu = (ImageButton) v.findViewById(R.id.header_menu);
		menu.setOnClickListener(this);

		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_add_favourite);
		layout.setOnClickListener(this);

		this.favouriteList = (ListView) v.findViewById(R.id.lv_favourite);
		this.favouriteList.setOnItemClickListener(this);
		this.favouriteList.setOnItemLongClickListener(this);

		this.progressBar = ((ProgressBar) v.findViewById(R.id.pb_favourite));

		return v;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Set before the dialog is shown so the receivers can match later broadcasts to this
		// contact.
		selectedNumber = ((ContactItem) this.favourites.get(position)).contactNumber;
		final int presence = ((ContactItem) this.favourites.get(position)).presence;
		final int subType = ContactModel.getContactSubscriptionByContactNumber(activity, selectedNumber);

		AppSettings settings = AppSettings.getInstance();

		// Only when the app is online, the contact has subscription 3 and its cached presence is 0
		// is the messaging service started in mode 14 for this number; the contact dialog opens in
		// every case.
		if (settings.online && (subType == 3) && (presence == 0)) {
			final Intent intent = new Intent(MainActivity.activity, ElteroMessagingService.class);

			intent.putExtra("MODE", 14);
			intent.putExtra("contactNumber", selectedNumber);
			MainActivity.activity.startService(intent);
		}

		PopupWidget.showBasicContactDialog(activity, selectedNumber);
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final String number = ((ContactItem) this.favourites.get(position)).contactNumber;
		final String name = ((ContactItem) this.favourites.get(position)).contactName;

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final ArrayAdapter dialogAdapter = new ArrayAdapter(getActivity(), R.layout.dialog_list);
		dialogAdapter.add(getResources().getString(R.string.call));

		// For the listed fixed numbers and the checkvoicequality entry, only Call, the optional
		// SMS entry and Remove are offered; the contact-related entries are skipped.
		if ((!number.equalsIgnoreCase("1800000001")) && (!number.equalsIgnoreCase("1800000002")) && (!number.equalsIgnoreCase("1800000003"))
				&& (!number.equalsIgnoreCase("1800000004")) && (!number.equalsIgnoreCase("1800000005")) && (!number.equalsIgnoreCase("1800000006"))
				&& (!number.equalsIgnoreCase("1800000007"))
				&& (!number.equalsIgnoreCase("checkvoicequality"))) {
			// A stored contact gets Chat when its subscription is 3 and Invite when it is not
			// active; an unknown number gets the two add-contact entries instead.
			if (ContactModel.isContactExistByContactNumber(getActivity(), number)) {
				final int subType = ContactModel.getContactSubscriptionByContactNumber(getActivity(), number);

				if (subType == 3) {
					dialogAdapter.add(getResources().getString(R.string.chat));
				}

				// Invite is offered only when isContactActiveByContactNumber is false for the
				// number.
				final int invite = ContactModel.isContactActiveByContactNumber(getActivity(), number) ? 1 : 0;
				if (invite == 0) {
					dialogAdapter.add(getResources().getString(R.string.invite));
				}
			} else {
				dialogAdapter.add(getResources().getString(R.string.add_to_contact));
				dialogAdapter.add(getResources().getString(R.string.add_to_existing_contact));
			}
		}

		final AppSettings settings = AppSettings.getInstance();
		if (settings.smsEnabled) {
			dialogAdapter.add(getResources().getString(R.string.sms));
		}
		// Remove is always added last; because the other entries vary by contact, positions differ
		// between menus, and the listener is given this adapter along with the number and name.
		dialogAdapter.add(getResources().getString(R.string.remove));

		builder.setAdapter(dialogAdapter, new FavouriteOptionsListener(this, dialogAdapter, number, name));
		builder.show();

		return true;
	}

	@Override
	public final void onPause() {
		try {
			// All six receivers are unregistered in one try block, so if one call throws, the ones
			// after it are skipped and super.onPause still runs.
			getActivity().unregisterReceiver(this.availabilityReceiver);
			getActivity().unregisterReceiver(this.addBuddyReceiver);
			getActivity().unregisterReceiver(this.subscribeReceiver);
			getActivity().unregisterReceiver(this.avatarReceiver);
			getActivity().unregisterReceiver(this.presenceReceiver);
			getActivity().unregisterReceiver(this.lastOnlineReceiver);
			new FavouriteLoadTask(this, (byte) 0).cancel(true);
		} catch (Exception ex) {
			final String logMessage = "onPause Exception: " + ex.getMessage();
			DebugLog.logError();
		}

		super.onPause();
	}

	@Override
	public final void onResume() {
		try {
			new FavouriteLoadTask(this, (byte) 0).execute(new Void[0]);
			updateAvailability(AppSettings.getInstance().online);

			if (MainActivity.tabHost.getCurrentTab() == 1) {
				MainActivity.backPressEnabled = false;
			}

			// Each action string is paired with the receiver for that topic; every receiver
			// registered here must also be unregistered in onPause.
			getActivity().registerReceiver(this.availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
			getActivity().registerReceiver(this.addBuddyReceiver, new IntentFilter("com.eltero.eltero.profile.addbuddy"));
			getActivity().registerReceiver(this.subscribeReceiver, new IntentFilter("com.eltero.eltero.contact.subscribe"));
			getActivity().registerReceiver(this.avatarReceiver, new IntentFilter("com.eltero.eltero.contact.avatar"));
			getActivity().registerReceiver(this.presenceReceiver, new IntentFilter("com.eltero.eltero.contact.presence"));
			getActivity().registerReceiver(this.lastOnlineReceiver, new IntentFilter("com.eltero.eltero.contact.lastonline"));
		} catch (Exception ex) {
			final String logMessage = "onResume Exception: " + ex.getMessage();
			DebugLog.logError();
		}

		super.onResume();
	}
}
