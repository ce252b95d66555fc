/*
 * Runs a profile-editing screen whose layout depends on the integer extra "EDIT_KEY": 0 shows one
 * combined panel with nickname, status and photo, while 1, 2 and 3 show only the nickname, status
 * or photo panel. Text starts from the shared AppSettings values or from saved instance state, and
 * picked photos are written into the profile media folder under a new name held in avatarName
 * until the update button commits them. On update, changed text is copied into AppSettings before
 * the messaging service is started, and a changed avatar goes through ProfileModel and the media
 * service. Back, when anything differs from AppSettings, asks for confirmation instead of closing.
 */
package com.eltero.eltero.ui.activity.option;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.CameraWidget;
import com.eltero.eltero.ui.widget.DisplayWidget;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

import java.io.File;
import java.text.Normalizer;

/**
 * Serves as the click listener for every button and panel, and as the target of the emoji grid's
 * select and backspace callbacks.
 */
public class EditActivity extends SherlockFragmentActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Is set to true just before the emoji fragment transaction in onCreate.
	 */
	private boolean emojiconsAdded = false;

	private TextView headerLogo;
	private TextView headerTitle;

	/**
	 * These counter and text fields have package access, unlike most fields here; the text
	 * watchers are built with a reference to this activity.
	 */
	TextView bundleNicknameCount;
	EmojiconEditText bundleNickname;
	TextView bundleStatusCount;
	EmojiconEditText bundleStatus;
	private ImageView bundlePhoto;
	private ImageButton bundleEmoticonButton;
	TextView nicknameCount;
	EmojiconEditText nickname;
	TextView statusCount;
	EmojiconEditText status;
	private ImageView photo;

	private ImageButton emoticonButton;

	private RelativeLayout emojiFrame;
	private FrameLayout emojiconsContainer;
	/**
	 * Is only read in this class, in onActivityResult when the result Intent is null; it is then
	 * written out as the picked image.
	 */
	public static byte[] avatarBytes = null;

	/**
	 * Is the pending avatar file name; any difference from settings.getAvatarName() counts as an
	 * unsaved photo change on update and on back.
	 */
	private String avatarName;

	private LinearLayout editContainer;

	/**
	 * Is rebuilt on each back press that finds unsaved edits, so only the latest dialog is
	 * referenced.
	 */
	Dialog confirmDialog;
	private TextView dialogText;
	private Button dialogButton;

	/**
	 * Is registered in onResume and unregistered in onPause for the availability broadcast.
	 */
	private BroadcastReceiver availabilityReceiver = new EditReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		headerLogo = (TextView) findViewById(R.id.header_logo);
		headerLogo.setOnClickListener(this);
		headerTitle = (TextView) findViewById(R.id.headerTitle);

		bundleNicknameCount = (TextView) findViewById(R.id.txt_bundle_nickname_count);
		bundleNickname = (EmojiconEditText) findViewById(R.id.txt_edit_bundle_nickname);
		bundleNickname.addTextChangedListener(new PrimaryNameWatcher(this));

		bundleStatusCount = (TextView) findViewById(R.id.txt_bundle_status_count);
		bundleStatus = (EmojiconEditText) findViewById(R.id.txt_edit_bundle_status);
		bundleStatus.setOnClickListener(this);
		bundleStatus.addTextChangedListener(new PrimaryTextWatcher(this));

		bundlePhoto = (ImageView) findViewById(R.id.img_bundle_photo);
		bundlePhoto.setOnClickListener(this);
		bundleEmoticonButton = (ImageButton) findViewById(R.id.btn_bundle_emoticon_status);
		bundleEmoticonButton.setOnClickListener(this);
		emoticonButton = (ImageButton) findViewById(R.id.btn_emoticon_status);
		emoticonButton.setOnClickListener(this);
		nicknameCount = (TextView) findViewById(R.id.txt_nickname_count);
		nickname = (EmojiconEditText) findViewById(R.id.txt_edit_nickname);
		nickname.addTextChangedListener(new SecondaryNameWatcher(this));
		
		statusCount = (TextView) findViewById(R.id.txt_status_count);
		status = (EmojiconEditText) findViewById(R.id.txt_edit_status);
		status.setOnClickListener(this);
		status.addTextChangedListener(new SecondaryTextWatcher(this));
		
		photo = (ImageView) findViewById(R.id.img_photo);
		photo.setOnClickListener(this);

		Button btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);
		LinearLayout llTakePhoto = (LinearLayout) findViewById(R.id.ll_bundle_take_photo);
		llTakePhoto.setOnClickListener(this);
		LinearLayout llChoosePhoto = (LinearLayout) findViewById(R.id.ll_bundle_choose_photo);
		llChoosePhoto.setOnClickListener(this);
		LinearLayout llRemovePhoto = (LinearLayout) findViewById(R.id.ll_bundle_remove_photo);
		llRemovePhoto.setOnClickListener(this);
		LinearLayout llRemovePhoto2 = (LinearLayout) findViewById(R.id.ll_remove_photo);
		llRemovePhoto2.setOnClickListener(this);
		LinearLayout llChoosePhoto2 = (LinearLayout) findViewById(R.id.ll_choose_photo);
		llChoosePhoto2.setOnClickListener(this);
		LinearLayout llTakePhoto2 = (LinearLayout) findViewById(R.id.ll_take_photo);
		llTakePhoto2.setOnClickListener(this);

		// Must be read before populateFields, which loads the avatar image by this name.
		avatarName = AppSettings.getInstance().getAvatarName();
		populateFields(savedInstanceState);

		emojiFrame = (RelativeLayout) findViewById(R.id.frametable);
		emojiconsContainer = (FrameLayout) findViewById(R.id.emojicons);

		LinearLayout llContainer = (LinearLayout) findViewById(R.id.tableObject);
		llContainer.setVisibility(View.GONE);

		// Puts a new emoji grid into the R.id.emojicons container and records the transaction on
		// the back stack.
		if (!emojiconsAdded) {
			emojiconsAdded = true;
			getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance()).addToBackStack(null).commit();
		}
	}

	/**
	 * Shows the panel that matches EDIT_KEY and hides the rest, fills its fields, and sets the
	 * header title. A non-null bundle supplies the text instead of AppSettings, so rotation and a
	 * photo pick keep typed text.
	 */
	private void populateFields(Bundle savedInstanceState) {
		AppSettings settings = AppSettings.getInstance();
		String bundleText = getResources().getString(R.string.title_activity_profile_edit);
		// A missing extra reads as 0, so the combined panel is the default; any other value shows
		// no panel and keeps the edit title.
		switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
		case 0:
			bundleText = getResources().getString(R.string.title_activity_profile_edit);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_bundle));
			editContainer.setVisibility(View.VISIBLE);

			// Uses the same keys that onSaveInstanceState writes.
			if (savedInstanceState == null) {
				bundleNickname.setText(settings.nickname);
				bundleStatus.setText(settings.status);
			} else {
				bundleNickname.setText(savedInstanceState.getString("M_EDIT_NICKNAME"));
				bundleStatus.setText(savedInstanceState.getString("M_EDIT_STATUS"));
			}
			// Shows the current length followed by the limit text; a 5-character nickname shows
			// "5" followed by the text of max_name_text.
			bundleNicknameCount.setText(bundleNickname.getText().length() + getResources().getString(R.string.max_name_text));
			bundleStatusCount.setText(bundleStatus.getText().length() + getResources().getString(R.string.max_text));
			
			// Moves the cursor to the end of the restored text.
			bundleNickname.setSelection(bundleNickname.getText().length());
			
			AvatarLoader loader2 = new AvatarLoader(EditActivity.this);
			loader2.loadAvatar(bundlePhoto, settings.phoneNumber, avatarName, null);

			// editContainer is reused for each lookup, so after the switch it refers to the last
			// panel touched.
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_name));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_status));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_photo));
			editContainer.setVisibility(View.GONE);
			break;
		case 1:
			bundleText = getResources().getString(R.string.title_activity_profile_edit_nickname);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_bundle));
			editContainer.setVisibility(View.GONE);

			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_name));
			editContainer.setVisibility(View.VISIBLE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_status));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_photo));
			editContainer.setVisibility(View.GONE);

			if (savedInstanceState == null) {
				nickname.setText(settings.nickname);
			} else {
				nickname.setText(savedInstanceState.getString("M_EDIT_NICKNAME"));
			}
			nicknameCount.setText(nickname.getText().length() + getResources().getString(R.string.max_name_text));
			nickname.setSelection(nickname.getText().length());
			break;
		case 2:
			bundleText = getResources().getString(R.string.title_activity_profile_edit_status);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_bundle));
			editContainer.setVisibility(View.GONE);

			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_name));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_status));
			editContainer.setVisibility(View.VISIBLE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_photo));
			editContainer.setVisibility(View.GONE);

			if (savedInstanceState == null) {
				status.setText(settings.status);
			} else {
				status.setText(savedInstanceState.getString("M_EDIT_STATUS"));
			}
			statusCount.setText(status.getText().length() + getResources().getString(R.string.max_text));
			status.setSelection(status.getText().length());
			break;
		case 3:
			bundleText = getResources().getString(R.string.title_activity_profile_edit_photo);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_bundle));
			editContainer.setVisibility(View.GONE);

			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_name));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_status));
			editContainer.setVisibility(View.GONE);
			editContainer = ((LinearLayout) findViewById(R.id.ll_edit_photo));
			editContainer.setVisibility(View.VISIBLE);
			
			AvatarLoader photoLoader2 = new AvatarLoader(EditActivity.this);
			photoLoader2.loadAvatar(photo, settings.phoneNumber, avatarName, null);
			break;
		default:
			break;
		}
		headerTitle.setText(bundleText);
	}

	/**
	 * set online/offline icon.
	 * 
	 * @param online
	 *            - whether online/offline
	 */
	void setOnlineIcon(boolean online) {
		if (online) {
			// The four drawable slots are left, top, right and bottom: a back arrow on the left
			// and an online or offline mark on the right.
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		} else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);

		}
	}

	@Override
	public final void onEmojiconClicked(Emojicon emojicon) {
		// Only the status fields take emoji; modes 1 and 3 ignore the grid.
		switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
		case 0:
			EmojiconsFragment.input(bundleStatus, emojicon);
			break;
		case 2:
			EmojiconsFragment.input(status, emojicon);
			break;
		default:
			break;
		}
	}

	/*
	 * on click delete emoticon.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes from the same status field that onEmojiconClicked writes into.
		switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
		case 0:
			EmojiconsFragment.backspace(bundleStatus);
			break;
		case 2:

			EmojiconsFragment.backspace(status);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final AppSettings settings = AppSettings.getInstance();
		switch (v.getId()) {
		case R.id.btn_update:
			// Each mode saves only the fields its panel shows, then the activity closes.
			switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
			case 0:
				String bunNick = bundleNickname.getText().toString();
				String bunDesc = bundleStatus.getText().toString();

				// NFD splits accented letters into a base letter plus a combining mark, then &, <,
				// > and " are removed; Tom & "Jerry" becomes Tom  Jerry.
				bunNick = Normalizer.normalize(bunNick, Normalizer.Form.NFD);
				bunNick = bunNick.replaceAll("[&<>\"]", "");
				bunDesc = Normalizer.normalize(bunDesc, Normalizer.Form.NFD);
				bunDesc = bunDesc.replaceAll("[&<>\"]", "");
				
				// Because equalsIgnoreCase is used, a change only in letter case, such as bob to
				// Bob, is not saved. When either field differs, both are written and one service
				// start covers them.
				if (!(bunNick.equalsIgnoreCase(settings.nickname) && bunDesc.equalsIgnoreCase(settings.status))) {
					settings.nickname = bunNick;
					settings.status = bunDesc;
					Intent action = new Intent(EditActivity.this, ElteroMessagingService.class);
					// AppSettings is updated before the service starts, so the new nickname and
					// status are already in place when the service runs.
					action.putExtra("MODE", 16);
					startService(action);
				}
				// A new pick or a removal sets avatarName, which makes this test true.
				if (!settings.getAvatarName().equalsIgnoreCase(avatarName)) {
					ProfileModel.updateProfileAvatar(EditActivity.this, avatarName);
					
					// "ContactAvatar" is the name set by the remove buttons, and no file by that
					// name is deleted.
					if (!settings.getAvatarName().equalsIgnoreCase("ContactAvatar")){
						File oldAvatar = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", settings.getAvatarName());
						if (oldAvatar.exists())
							oldAvatar.delete();
					}

					// avatarFileName is set before the service starts, so it is already in place
					// when the media service is asked to act.
					settings.avatarFileName = avatarName;
					Intent intent = new Intent(EditActivity.this, ElteroMediaService.class);
					intent.putExtra("MODE", 3);
					intent.putExtra("avatarName", settings.getAvatarName());
					startService(intent);
				}
				break;
			case 1:
				String nick = nickname.getText().toString();
				nick = Normalizer.normalize(nick, Normalizer.Form.NFD);
				nick = nick.replaceAll("[&<>\"]", "");
				if (!nick.equalsIgnoreCase(settings.nickname)) {
					settings.nickname = nick;
					Intent action = new Intent(EditActivity.this, ElteroMessagingService.class);
					action.putExtra("MODE", 16);
					startService(action);
				}
				break;
			case 2:
				String desc = status.getText().toString();
				desc = Normalizer.normalize(desc, Normalizer.Form.NFD);
				desc = desc.replaceAll("[&<>\"]", "");
				if (!desc.equalsIgnoreCase(settings.status)) {
					settings.status = desc;
					Intent action = new Intent(EditActivity.this, ElteroMessagingService.class);
					action.putExtra("MODE", 16);
					startService(action);
				}
				break;
			case 3:
				// Follows the same avatar steps as mode 0, but the Intent carries the pending
				// avatarName itself.
				if (!settings.getAvatarName().equalsIgnoreCase(avatarName)) {
					ProfileModel.updateProfileAvatar(EditActivity.this, avatarName);
					if (!settings.getAvatarName().equalsIgnoreCase("ContactAvatar")){
						File oldAvatar = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", settings.getAvatarName());
						if (oldAvatar.exists())
							oldAvatar.delete();
					}
					
					settings.avatarFileName = avatarName;
					Intent intent = new Intent(EditActivity.this, ElteroMediaService.class);
					intent.putExtra("MODE", 3);
					intent.putExtra("avatarName", avatarName);
					startService(intent);
				}
				break;
			}
			// Runs in every mode, whether or not anything changed.
			finish();
			break;
		case R.id.txt_edit_bundle_status:
			// Tapping a status field brings the keyboard back and collapses the emoji panel,
			// restoring the mood icon.
			mgr.showSoftInputFromInputMethod(bundleStatus.getWindowToken(), InputMethodManager.SHOW_FORCED);
			emojiFrame.setVisibility(View.GONE);
			bundleEmoticonButton.setImageResource(R.drawable.ic_action_mood);
			break;
		case R.id.txt_edit_status:
			mgr.showSoftInputFromInputMethod(status.getWindowToken(), InputMethodManager.SHOW_FORCED);
			emojiFrame.setVisibility(View.GONE);
			emoticonButton.setImageResource(R.drawable.ic_action_mood);
			break;
		case R.id.header_logo:
			onBackPressed();
			break;
		case R.id.btn_bundle_emoticon_status:
			// The emoji button toggles. When the panel is open, a click on the status field closes
			// it through the case above; otherwise the keyboard is hidden and the panel opens.
			if (emojiFrame.getVisibility() == View.VISIBLE) {
				bundleStatus.performClick();
			} else {
				mgr.hideSoftInputFromWindow(bundleStatus.getWindowToken(), InputMethodManager.SHOW_FORCED);

				bundleEmoticonButton.setImageResource(R.drawable.ic_action_hide);
				bundleStatus.requestFocus();

				// The panel takes five twelfths of the screen height, with integer division first:
				// 1920 px gives 160 × 5 = 800 px, and 1000 px gives 83 × 5 = 415 px.
				int height = getResources().getDisplayMetrics().heightPixels;

				emojiFrame.setVisibility(View.VISIBLE);
				emojiFrame.getLayoutParams().height = (height / 12) * 5;
				emojiconsContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_emoticon_status:
			if (emojiFrame.getVisibility() == View.VISIBLE) {
				status.performClick();
			} else {
				mgr.hideSoftInputFromWindow(status.getWindowToken(), InputMethodManager.SHOW_FORCED);

				emoticonButton.setImageResource(R.drawable.ic_action_hide);
				status.requestFocus();

				int height = getResources().getDisplayMetrics().heightPixels;

				emojiFrame.setVisibility(View.VISIBLE);
				emojiFrame.getLayoutParams().height = (height / 12) * 5;
				emojiconsContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_bundle_photo:
		case R.id.img_photo:
			// Shows the pending avatar, which may be a picked file that has not been saved yet.
			String path = ExternalStorage.externalDir.getPath() + "/HyppMe/Media/HyppMe Profile/" + avatarName;
			Intent action = new Intent(EditActivity.this, DisplayWidget.class);
			action.putExtra("imagePath", path);
			action.putExtra("imageTitle", "Profile's photo");
			action.putExtra("imageAction", 1);
			startActivity(action);
			break;
		case R.id.ll_bundle_take_photo:
		case R.id.ll_take_photo:
			// Camera and gallery use request codes 100 and 200, but onActivityResult handles both
			// results the same way because it never reads requestCode.
			Intent i = new Intent(EditActivity.this, CameraWidget.class);
			i.putExtra("takeCamera_PHOTO", 0);
			startActivityForResult(i, 100);
			break;
		case R.id.ll_bundle_choose_photo:
		case R.id.ll_choose_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_bundle_remove_photo:
			// Only the pending name changes here, and the placeholder shows at once; nothing is
			// saved until update.
			avatarName = "ContactAvatar";
			final AvatarLoader loader2 = new AvatarLoader(EditActivity.this);
			loader2.loadAvatar(bundlePhoto, settings.phoneNumber, avatarName, null);
			break;
		case R.id.ll_remove_photo:
			avatarName = "ContactAvatar";
			final AvatarLoader photoLoader2 = new AvatarLoader(EditActivity.this);
			photoLoader2.loadAvatar(photo, settings.phoneNumber, avatarName, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled picks leave avatarName and the fields unchanged.
			if (resultCode == Activity.RESULT_OK) {
				File dir = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// unique image name
				long timestamp = CommonUtils.nowSeconds();
				AppSettings settings = AppSettings.getInstance();
				// The name is the SHA-1 of phoneNumber followed by the timestamp, plus ".png". A new name
				// for each pick keeps the current avatar file in place until the update button
				// replaces it.
				String imageName = CommonUtils.sha1Hash(String.valueOf(settings.phoneNumber) + timestamp) + ".png";
				// A file name built from the current second can repeat only within the same
				// second, and any old file with that name is removed first.
				File file = new File(dir, imageName);
				if (file.exists())
					file.delete();
				Uri selectedImageUri = null;
				// Handles three sources: a content Uri from the gallery, a Bitmap under the "data"
				// extra when there is an Intent but no Uri, and the static avatarBytes when there
				// is no Intent.
				if (data != null) {
					try {
						selectedImageUri = data.getData();
					} catch (Exception e) {
						String message = "onActivityResult Exception: " + e.getMessage();
						DebugLog.logError();
					}

					if (selectedImageUri == null) {
						DebugLog.logDebug();
						Bundle extras = data.getExtras();
						// A missing "data" extra reaches the outer catch, which logs it and leaves
						// avatarName unchanged.
						Bitmap bitmap = (Bitmap) extras.get("data");
						ImageUtils.createFileFromBitmap(bitmap, file);
					} else {
						DebugLog.logDebug();
						ImageUtils.copyFileFromUri(EditActivity.this, selectedImageUri, file);
					}
				} else {
					if (EditActivity.avatarBytes != null) {
						DebugLog.logDebug();
						ImageUtils.createFileFromBytes(avatarBytes, file);
					} else {
						ImageUtils.copyFileFromUri(EditActivity.this, null, file);
					}
				}
				// The size is read after compression, so the limit applies to the stored file.
				ImageUtils.compressImage(file);
				long length = file.length();
				// Integer division in megabytes: a 12.9 MB file gives 12 and is accepted, while a
				// 13 MB file gives 13 and is refused with a toast.
				length = length / (1024 * 1024);
				if (length > 12) {
					PopupWidget.showToast(EditActivity.this, getResources().getString(R.string.max_size));
				} else {
					avatarName = file.getName();
					// The typed nickname and status are passed as state so that populateFields
					// keeps any unsaved text in those fields.
					Bundle typed = new Bundle();
					typed.putString("M_EDIT_NICKNAME", bundleNickname.getText().toString());
					typed.putString("M_EDIT_STATUS", bundleStatus.getText().toString());
					populateFields(typed);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * onResume always runs before onPause, so each unregister matches an earlier register.
	 */
	@Override
	public void onPause() {
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Resets the emoji button icon and hides the keyboard for the mode whose panel has a
		// status field.
		switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
		case 0:
			bundleEmoticonButton.setImageResource(R.drawable.ic_action_mood);
			mgr.hideSoftInputFromWindow(bundleStatus.getWindowToken(), 0);
			break;
		case 2:
			emoticonButton.setImageResource(R.drawable.ic_action_mood);
			mgr.hideSoftInputFromWindow(status.getWindowToken(), 0);
			break;
		}

		// The emoji panel always starts collapsed on resume, so its height is set again only when
		// the button opens it.
		emojiFrame.getLayoutParams().height = 0;
		emojiFrame.setVisibility(View.GONE);

		AppSettings settings = AppSettings.getInstance();
		setOnlineIcon(settings.online);

		registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		try {
			// When the emoji panel is open, back only closes it by clicking the edit field;
			// onClick hides the panel for the status fields.
			if (emojiFrame.getVisibility() == View.VISIBLE) {
				switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
				case 0:
					if (bundleNickname.isFocused()) {
						bundleNickname.performClick();
					} else {
						bundleStatus.performClick();
					}
					break;
				case 1:
					nickname.performClick();
					break;
				case 2:
					status.performClick();
					break;
				default:
					break;
				}
			} else {
				// Compares the same cleaned values that update would save, so text that would save
				// unchanged closes the screen at once.
				AppSettings settings = AppSettings.getInstance();
				switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
				case 0:
					String nick = bundleNickname.getText().toString();
					String desc = bundleStatus.getText().toString();
					
					nick = Normalizer.normalize(nick, Normalizer.Form.NFD);
					nick = nick.replaceAll("[&<>\"]", "");
					desc = Normalizer.normalize(desc, Normalizer.Form.NFD);
					desc = desc.replaceAll("[&<>\"]", "");
					
					// Mode 0 closes at once only when the nickname, the status and the pending
					// avatar all match what is saved.
					if (nick.equalsIgnoreCase(settings.nickname) && desc.equalsIgnoreCase(settings.status) && settings.getAvatarName().equalsIgnoreCase(avatarName)) {
						finish();
					} else {
						// Builds a fresh confirmation dialog with its title hidden; each mode
						// attaches its own no and yes listeners.
						confirmDialog = new Dialog(this);
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confirmDialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving nickname/" + "status/avatar photo?");
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new EditPopupDismissListener(this));
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new EditPopupCloseListener(this));
						confirmDialog.show();
					}
					break;
				case 1:
					nick = nickname.getText().toString();
					nick = Normalizer.normalize(nick, Normalizer.Form.NFD);
					nick = nick.replaceAll("[&<>\"]", "");
					if (nick.equalsIgnoreCase(settings.nickname)) {
						finish();
					} else {
						confirmDialog = new Dialog(this);
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confirmDialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving nickname?");
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new EditPopupCancelListener(this));
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new EditPopupExitListener(this));
						confirmDialog.show();
					}
					break;
				case 2:
					desc = status.getText().toString();
					desc = Normalizer.normalize(desc, Normalizer.Form.NFD);
					desc = desc.replaceAll("[&<>\"]", "");
					if (desc.equalsIgnoreCase(settings.status)) {
						finish();
					} else {
						confirmDialog = new Dialog(this);
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confirmDialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving status?");
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new EditDismissListener(this));
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new EditCloseListener(this));
						confirmDialog.show();
					}
					break;
				case 3:

					// The photo mode compares only the pending avatar name with the saved one.
					if (settings.getAvatarName().equalsIgnoreCase(avatarName)) {
						finish();
					} else {
						confirmDialog = new Dialog(this);
						confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						confirmDialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);
						dialogText = (TextView) confirmDialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving avatar photo?");
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new EditCancelListener(this));
						dialogButton = (Button) confirmDialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new EditExitListener(this));
						confirmDialog.show();
					}
					break;

				default:
					break;
				}
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves only the text of the panel the mode shows, under the keys that populateFields
		// reads back.
		switch (getIntent().getIntExtra("EDIT_KEY", 0)) {
		case 0:
			outState.putString("M_EDIT_NICKNAME", bundleNickname.getText().toString());
			outState.putString("M_EDIT_STATUS", bundleStatus.getText().toString());
			break;
		case 1:
			outState.putString("M_EDIT_NICKNAME", nickname.getText().toString());
			break;
		case 2:
			outState.putString("M_EDIT_STATUS", status.getText().toString());
			break;
		default:
			break;
		}
		super.onSaveInstanceState(outState);
	}
}
