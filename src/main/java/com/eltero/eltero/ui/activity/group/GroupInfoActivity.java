/*
 * Shows a group's details: subject, avatar, member list and per-member actions. onCreate turns the
 * incoming chat ID into the group ID and the group chat key. For an active group it asks the
 * messaging service to refresh the group, then starts MembersLoadTask. onResume registers eight
 * receivers that reload the header or member list on broadcasts, and onPause unregisters the same
 * eight, so the two lists must stay paired. The menu button and menu key open a role-based options
 * dialog; a long press on a member opens a MemberActionListener dialog whose confirm prompts share
 * the static confirmDialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.contact.ContactAdapter;
import com.eltero.eltero.ui.activity.contact.ContactItem;
import com.eltero.eltero.ui.widget.IndexableListView;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GroupInfoActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Set to the newest instance in onCreate; onItemClick and LastOnlineReceiver use it as the
	 * context for the contact dialog.
	 */
	static Activity currentActivity;
	private TextView headerTitleView, headerLogoView, subjectView;
	private ImageButton headerMenuButton;
	TextView membersTitleView;
	ContactAdapter contactAdapter;
	boolean memberDataReady;
	/**
	 * groupId comes from the chat ID, and memberId is the group chat key from GroupDao. memberId,
	 * not groupId, is the key for member roles, moderator counts and member lookups.
	 */
	String chatId, groupId, subject, memberId;
	/**
	 * Number of the member last tapped in the list; LastOnlineReceiver repopulates the contact
	 * dialog only for this number.
	 */
	static String selectedContactNumber;
	IndexableListView memberListView;
	/**
	 * ContactItem entries indexed by list position in both click handlers, so they must stay in
	 * the same order as the rows shown.
	 */
	List members;
	ImageButton addMemberButton;
	ProgressBar progressBar;
	private static ImageView avatarView;
	boolean active = true;
	/**
	 * Passed by MemberActionListener to the contact editor intents; onActivityResult acts only on
	 * results carrying this value, 100.
	 */
	int requestCode = 100;

	/**
	 * One confirm dialog shared by every confirm and cancel listener; each new prompt replaces it,
	 * and the buttons dismiss whatever it holds when clicked.
	 */
	static Dialog confirmDialog;
	CheckBox checkBox;
	/** The member count MembersLoadTask read last; the options menu offers add-member below the limit. */
	int memberCount = 0;

	// attribute for broadcast receiver
	private BroadcastReceiver availabilityReceiver = new AvailabilityReceiver(
			this), addBuddyReceiver = new ContactAddedReceiver(this),
			subscribeReceiver = new ContactRemovedReceiver(this),
			avatarReceiver = new ContactUpdatedReceiver(this),
			presenceReceiver = new ContactStatusReceiver(this),
			lastOnlineReceiver = new LastOnlineReceiver(this),
			groupInfoReceiver = new GroupInfoReceiver(this),
			groupMemberReceiver = new GroupMemberReceiver(this);

	/**
	 * The back arrow always stays on the left; only the right-hand drawable switches between the
	 * online and offline icons.
	 */
	final void setOnlineIndicator(boolean state) {
		if (state) {
			headerLogoView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_online, 0);

		} else {
			headerLogoView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_offline, 0);
		}
	}

	/**
	 * Reloads the subject and avatar from GroupDao. It runs in onResume and again from
	 * GroupInfoReceiver, so edits made in GroupEditActivity show up on return.
	 */
	final void refreshGroupInfo() {
		subject = GroupDao.getGroupName(this, groupId);
		subjectView.setText(subject);
		new AvatarLoader(this).loadAvatar(
				avatarView,
				groupId,
				GroupDao.getGroupAvatar(GroupInfoActivity.this,
						groupId), memberId);

	}

	/**
	 * Builds the option labels in a fixed order for GroupOptionsClickListener, which gets the same
	 * adapter. Edit group always comes first and clear conversation always appears. Delete versus
	 * delete-and-exit depends on whether the group is active, and mute versus unmute on the stored
	 * preference.
	 */
	private void showOptionsDialog() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dialog_list);

		adapter.add(getResources().getString(R.string.edit_group));
		AppSettings app;
		app = AppSettings.getInstance();
		boolean isAdmin = false;
		// Role of the signed-in phone number in this group; admins and moderators are treated
		// alike here.
		String role = GroupDao.getGroupMemberType(this, memberId, app.phoneNumber);
		if (role.equalsIgnoreCase("admin")
				|| role.equalsIgnoreCase("moderator")) {
			isAdmin = true;
		}
		if (isAdmin) {
			if (GroupDao.isGroupActive(this, groupId)) {

				int count = GroupDao.getGroupMembersLimit(this, groupId);

				// With a limit of 50, add new member is offered at memberCount 49 but not at 50.
				if (memberCount < count) {
					adapter.add(getResources().getString(
							R.string.add_new_member));
				}
			}
		}
		adapter.add(getResources().getString(R.string.clear_conversation));
		if (GroupDao.isGroupActive(this, groupId)) {
			adapter.add(getResources().getString(R.string.delete_and_exit_group));
		} else {
			adapter.add(getResources().getString(R.string.delete_group));
		}
		if (PreferenceStore.isMuteByContactNumber(this, groupId)) {
			adapter.add(getResources().getString(R.string.unmute));
		} else {
			adapter.add(getResources().getString(R.string.mute));
		}
		alertDialog.setAdapter(adapter,
				new GroupOptionsClickListener(this, adapter));

		alertDialog.show();

	}

	/**
	 * After the contacts editor returns OK with requestCode 100, asks the media service for mode 5
	 * for this chat, tagged as coming from a group. Any other result only logs an error.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			if (requestCode == this.requestCode) {

				Intent sendBroadcast = new Intent(this,
						ElteroMediaService.class);
				sendBroadcast.putExtra("MODE", 5);
				sendBroadcast.putExtra("chatID", chatId);
				sendBroadcast.putExtra("from", "group");
				sendBroadcast.putExtra("groupID", groupId);
				startService(sendBroadcast);
			}

		} else {
			// Failure
			final String message = "onActivityResult result:" + resultCode
					+ "#" + requestCode;
			DebugLog.logError();
		}

	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.header_logo:
			onBackPressed();
			break;
		case R.id.txt_group_subject:
			if (GroupDao.isGroupActive(this, groupId)) {
				Intent editGroupSubject = new Intent(this,
						GroupEditActivity.class);
				editGroupSubject.putExtra("EDIT_GROUP_KEY", 1);
				editGroupSubject.putExtra("groupID", groupId);
				startActivity(editGroupSubject);
			} else {
				PopupWidget.showToast(
						GroupInfoActivity.this.getApplicationContext(),
						getResources().getString(R.string.group_not_active));
			}
			break;
		case R.id.img_group_avatar:
			if (GroupDao.isGroupActive(this, groupId)) {
				Intent editGroupAvatar = new Intent(this,
						GroupEditActivity.class);
				editGroupAvatar.putExtra("EDIT_GROUP_KEY", 2);
				editGroupAvatar.putExtra("groupID", groupId);
				startActivity(editGroupAvatar);
			} else {
				PopupWidget.showToast(
						GroupInfoActivity.this.getApplicationContext(),
						getResources().getString(R.string.group_not_active));
			}
			break;
		case R.id.header_menu:
			showOptionsDialog();
			break;
		case R.id.btnAddMember:
			int totalMember = GroupDao.getGroupMemberCount(this, groupId);
			int memberLimit = GroupDao.getGroupMembersLimit(this, groupId);
			// With a limit of 10, a count of 9 gives 9 >= 9 and shows the max-members toast, while
			// a count of 8 opens ContactActivity in type 4 for this group.
			if (totalMember >= (memberLimit - 1)) {
				// Toast
				PopupWidget
						.showToast(this,
								getResources().getString(
										R.string.group_max_members));
			} else {
				Intent it = new Intent(this, ContactActivity.class);
				it.putExtra("groupID", this.groupId);
				it.putExtra("type", 4);
				startActivity(it);
			}
			break;
		default:
			final String message = "Click Chat " + source.getId();
			DebugLog.logDebug();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.activity_group_info);
		headerLogoView = (TextView) this.findViewById(R.id.header_logo);
		headerLogoView.setOnClickListener(this);
		headerTitleView = (TextView) this.findViewById(R.id.headerTitle);
		headerTitleView.setText(getResources().getString(R.string.group_info));
		headerMenuButton = (ImageButton) this.findViewById(R.id.header_menu);
		headerMenuButton.setOnClickListener(this);
		avatarView = (ImageView) this.findViewById(R.id.img_group_avatar);
		avatarView.setOnClickListener(this);
		subjectView = (EmojiconTextView) this.findViewById(R.id.txt_group_subject);
		subjectView.setOnClickListener(this);
		addMemberButton = (ImageButton) this.findViewById(R.id.btnAddMember);
		addMemberButton.setOnClickListener(this);
		membersTitleView = (TextView) this
				.findViewById(R.id.txt_groupMembersTitle);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_member);
		memberListView = (IndexableListView) this.findViewById(R.id.lv_member);
		memberListView.setFastScrollEnabled(true);
		memberListView.setOnItemClickListener(this);
		memberListView.setOnItemLongClickListener(this);
		chatId = this.getIntent().getStringExtra("chatID");
		groupId = ChatModel.getGroupIDByChatID(this, chatId);
		memberId = GroupDao.getGroupChatFKByGroupID(this, groupId);

		// ask the messaging service to refresh the group info
		if (GroupDao.isGroupActive(this, groupId)) {
			Intent updateGroupInfo = new Intent(this,
					ElteroMessagingService.class);
			updateGroupInfo.putExtra("MODE", 37);
			updateGroupInfo.putExtra("groupID", groupId);
			startService(updateGroupInfo);
		}
		progressBar.setVisibility(View.VISIBLE);
		// The progress bar is made visible before the task starts, so the load shows as pending.
		new MembersLoadTask(this, (byte) 0).execute();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String number = ((ContactItem) members.get(position)).contactNumber;
		selectedContactNumber = number;
		int status = ((ContactItem) members.get(position)).presence;
		int subscription = ContactModel.getContactSubscriptionByContactNumber(
				currentActivity, number);
		AppSettings app;
		app = AppSettings.getInstance();

		if (app.online) {
			if (subscription == 3) {
				if (status == 0) {
					Intent sendIntent = new Intent(MainActivity.activity,
							ElteroMessagingService.class);
					sendIntent.putExtra("MODE", 14);
					sendIntent.putExtra("contactNumber", number);
					MainActivity.activity.startService(sendIntent);
				}
			}
		}

		PopupWidget.showBasicContactDialog(currentActivity, number);

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		final String number = ((ContactItem) members.get(position)).contactNumber;
		final String name = ((ContactItem) members.get(position)).contactName;

		String role = ((ContactItem) members.get(position)).memberType;
		AppSettings app;
		app = AppSettings.getInstance();
		if (!number.equalsIgnoreCase(app.phoneNumber)) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					this);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.dialog_list);

			int subscription = ContactModel
					.getContactSubscriptionByContactNumber(this, number);
			adapter.add(getResources().getString(R.string.call));
			switch (subscription) {
			case -1:
				adapter.add(getResources().getString(R.string.add_to_contact));
				adapter.add(getResources().getString(
						R.string.add_to_existing_contact));
				break;
			case 3:
				adapter.add(getResources().getString(R.string.chat));
				break;
			default:
				break;
			}
			if (GroupDao.isGroupActive(this, groupId)) {
				String adminRole = GroupDao.getGroupMemberType(this, memberId,
						app.phoneNumber);
				if (adminRole.equalsIgnoreCase("admin")) {
					if (role.equalsIgnoreCase("moderator")) {
						adapter.add(getResources().getString(
								R.string.revoke_group_moderator));
					} else {
						int totalModerator = GroupDao.getTotalGroupModerator(
								this, memberId);
						int moderatorLimit = GroupDao.getGroupModeratorLimit(
								this, groupId);
						if (totalModerator >= moderatorLimit) {
							// PopUp MAX allowed moderator
							PopupWidget.showToast(this,
									getResources().getString(
											R.string.group_max_moderator));
						} else {
							adapter.add(getResources().getString(
									R.string.assign_group_moderator));
						}
					}
					adapter.add(getResources().getString(
							R.string.remove_from_group));
				} else {
					if (adminRole.equalsIgnoreCase("moderator")) {
						if (role.equalsIgnoreCase("member")) {
							adapter.add(getResources().getString(
									R.string.remove_from_group));
						}
					}
				}
			}

			if (AppSettings.getInstance().smsEnabled)
				adapter.add(getResources().getString(R.string.sms));
			alertDialog.setAdapter(adapter, new MemberActionListener(this,
					adapter, number, name));

			alertDialog.show();
		}
		// Always returns true, consuming the long press even for the user's own row, so no item
		// click follows it.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// The hardware menu key opens the same options dialog as the header menu button and is
		// consumed.
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			showOptionsDialog();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onPause() {
		unregisterReceiver(availabilityReceiver);
		unregisterReceiver(addBuddyReceiver);
		unregisterReceiver(subscribeReceiver);
		unregisterReceiver(avatarReceiver);
		unregisterReceiver(presenceReceiver);
		unregisterReceiver(lastOnlineReceiver);
		unregisterReceiver(groupInfoReceiver);
		unregisterReceiver(groupMemberReceiver);
		new MembersLoadTask(this, (byte) 0).cancel(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		AppSettings app = AppSettings.getInstance();
		setOnlineIndicator(app.online);
		refreshGroupInfo();
		this.registerReceiver(this.availabilityReceiver, new IntentFilter(
				"com.eltero.eltero.profile.availability"));
		this.registerReceiver(this.addBuddyReceiver, new IntentFilter(
				"com.eltero.eltero.profile.addbuddy"));
		this.registerReceiver(this.subscribeReceiver, new IntentFilter(
				"com.eltero.eltero.contact.subscribe"));
		this.registerReceiver(this.avatarReceiver, new IntentFilter(
				"com.eltero.eltero.contact.avatar"));
		this.registerReceiver(this.presenceReceiver, new IntentFilter(
				"com.eltero.eltero.contact.presence"));
		this.registerReceiver(this.lastOnlineReceiver, new IntentFilter(
				"com.eltero.eltero.contact.lastonline"));
		this.registerReceiver(this.groupInfoReceiver, new IntentFilter(
				"com.eltero.eltero.group.info"));
		this.registerReceiver(this.groupMemberReceiver, new IntentFilter(
				"com.eltero.eltero.group.member"));
		super.onResume();
	}
}
