/*
 * Lets the user change a group's subject, its avatar photo, or both, with the mode picked by the
 * "EDIT_GROUP_KEY" intent extra and read again in every callback. onCreate shows the matching
 * layout and fills it with the subject, avatar name and chat key that GroupDao holds for the group
 * id. Photos come back through onActivityResult, which writes a new uniquely named file into the
 * profile media folder and points avatarFileName at it. onBackPressed compares the edits against
 * those stored values to decide whether to ask before closing. The update button sends a changed
 * subject to the messaging service, moves the picked file to its final name, and records it with
 * GroupDao and the media service.
 */
package com.eltero.eltero.ui.activity.group;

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
import com.eltero.eltero.contact.GroupDao;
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

public class GroupEditActivity extends SherlockFragmentActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener
{
	EmojiconEditText				subjectEdit;
	EmojiconEditText				bundleSubjectEdit;
	TextView							subjectCount;
	TextView							bundleSubjectCount;
	/**
	 * Holds the most recently built discard-confirmation dialog from onBackPressed.
	 */
	Dialog							dialog;
	/**
	 * Scratch reference reused for each section layout that onCreate shows or hides.
	 */
	private LinearLayout			layoutView;
	private ImageView				photoView;
	private ImageView				bundlePhotoView;
	/**
	 * Container of the emoji panel; its visibility is the open or closed state that the back key
	 * and both emoticon buttons test.
	 */
	private RelativeLayout		frameTable;
	private FrameLayout			emojiconsFrame;
	private TextView				headerLogo;
	private TextView				headerTitle;
	private TextView				dialogText;
	private Button					dialogButton;
	private ImageButton			bundleEmoticonButton;
	private ImageButton			emoticonButton;
	private String					groupId;
	/**
	 * Passed with the group id to every AvatarLoader call so the loader can resolve the group's
	 * picture.
	 */
	private String					administratorOpenFireFk;
	/**
	 * The avatar currently on screen. It starts as the stored name, and is replaced by a newly
	 * written file name from onActivityResult or by the "GroupAvatar" marker on removal. It
	 * differs from the stored name only while a photo change is unsaved.
	 */
	private String					avatarFileName;
	/**
	 * Subject as stored when the screen opened; the baseline for the change checks in
	 * onBackPressed and on update.
	 */
	private String					originalSubject;
	private boolean				emojiconsAdded	= false;
	/**
	 * Static, so it is shared by all instances; onActivityResult writes it to the avatar file only
	 * when a result arrives without an intent.
	 */
	public static byte[]			photoBytes		= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);

		headerLogo = (TextView) findViewById(R.id.header_logo);
		headerLogo.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.headerTitle);

		bundleSubjectCount = (TextView) findViewById(R.id.txt_bundle_group_subject_count);

		bundleSubjectEdit = (EmojiconEditText) findViewById(R.id.txt_edit_bundle_group_subject);
		bundleSubjectEdit.setOnClickListener(this);
		bundleSubjectEdit.addTextChangedListener(new NameCounterWatcher(this));

		bundlePhotoView = (ImageView) findViewById(R.id.img_bundle_group_photo);
		bundlePhotoView.setOnClickListener(this);

		bundleEmoticonButton = (ImageButton) findViewById(R.id.btn_bundle_emoticon);
		bundleEmoticonButton.setOnClickListener(this);
		emoticonButton = (ImageButton) findViewById(R.id.btn_emoticon);
		emoticonButton.setOnClickListener(this);

		subjectCount = (TextView) findViewById(R.id.txt_group_subject_count);

		subjectEdit = (EmojiconEditText) findViewById(R.id.txt_edit_group_subject);
		subjectEdit.setOnClickListener(this);
		subjectEdit.addTextChangedListener(new DescriptionCounterWatcher(this));

		photoView = (ImageView) findViewById(R.id.img_group_photo);
		photoView.setOnClickListener(this);

		((Button) findViewById(R.id.btn_update)).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.ll_bundle_take_photo)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_bundle_choose_photo)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_bundle_remove_photo)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_remove_photo)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_choose_photo)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_take_photo)).setOnClickListener(this);

		// The group id keys all three GroupDao lookups, and those values are never reloaded while
		// the screen is open.
		groupId = getIntent().getStringExtra("groupID");
		administratorOpenFireFk = GroupDao.getGroupChatFKByGroupID(this, groupId);
		avatarFileName = GroupDao.getGroupAvatar(this, groupId);
		originalSubject = GroupDao.getGroupName(this, groupId);
		String titleValue = getResources().getString(R.string.title_activity_group_edit);

		// EDIT_GROUP_KEY: 0 edits subject and photo, 1 only the subject, 2 only the photo
		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:

				titleValue = getResources().getString(R.string.title_activity_group_edit);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_bundle);
				layoutView.setVisibility(View.VISIBLE);

				// First creation fills the field from storage; after recreation the saved text is
				// used instead, so unsaved typing survives a configuration change.
				if (savedInstanceState == null)
				{
					bundleSubjectEdit.setText(originalSubject);
				}
				else
				{
					bundleSubjectEdit.setText(savedInstanceState.getString("M_EDIT_GROUP_SUBJECT"));
				}

				// Puts the cursor after the last character so typing appends.
				bundleSubjectEdit.setSelection(bundleSubjectEdit.getText().length());

				AvatarLoader avatarLoader = new AvatarLoader(this);
				avatarLoader.loadAvatar(bundlePhotoView, groupId, avatarFileName, administratorOpenFireFk);

				// Only the combined section stays visible in this mode; the single-purpose
				// sections are hidden.
				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_subject);
				layoutView.setVisibility(View.GONE);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_photo);
				layoutView.setVisibility(View.GONE);
				break;

			case 1:

				titleValue = getResources().getString(R.string.title_activity_group_edit_subject);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_bundle);
				layoutView.setVisibility(View.GONE);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_subject);
				layoutView.setVisibility(View.VISIBLE);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_photo);
				layoutView.setVisibility(View.GONE);

				if (savedInstanceState == null)
				{
					subjectEdit.setText(originalSubject);
				}
				else
				{
					subjectEdit.setText(savedInstanceState.getString("M_EDIT_GROUP_SUBJECT"));
				}

				subjectEdit.setSelection(subjectEdit.getText().length());
				break;

			case 2:

				titleValue = getResources().getString(R.string.title_activity_group_edit_photo);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_bundle);
				layoutView.setVisibility(View.GONE);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_subject);
				layoutView.setVisibility(View.GONE);

				layoutView = (LinearLayout) findViewById(R.id.ll_edit_group_photo);
				layoutView.setVisibility(View.VISIBLE);

				AvatarLoader avatarLoader2 = new AvatarLoader(this);
				avatarLoader2.loadAvatar(photoView, groupId, avatarFileName, administratorOpenFireFk);
				break;

		}

		headerTitle.setText(titleValue);

		frameTable = (RelativeLayout) findViewById(R.id.frametable);
		emojiconsFrame = (FrameLayout) findViewById(R.id.emojicons);
		LinearLayout actionTable = (LinearLayout) findViewById(R.id.tableObject);
		// The action row in the emoji container is never shown on this screen.
		actionTable.setVisibility(View.GONE);

		// Puts the emoji grid into the emojicons frame. The frame stays invisible until an
		// emoticon button opens frameTable.
		if (!emojiconsAdded)
		{
			emojiconsAdded = true;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.emojicons, EmojiconsFragment.newInstance()).addToBackStack(null).commit();
		}
	}

	/**
	 * Every resume starts with the emoji panel closed. The button icon goes back to the mood face,
	 * the keyboard is hidden, and frameTable gets height 0 and GONE. Mode 2 has no subject field,
	 * so it needs no icon or keyboard reset.
	 */
	@Override
	public void onResume()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:
				bundleEmoticonButton.setImageResource(R.drawable.ic_action_mood);
				imm.hideSoftInputFromWindow(bundleSubjectEdit.getWindowToken(), 0);
				break;

			case 1:
				emoticonButton.setImageResource(R.drawable.ic_action_mood);
				imm.hideSoftInputFromWindow(subjectEdit.getWindowToken(), 0);
				break;
		}

		frameTable.getLayoutParams().height = 0;
		frameTable.setVisibility(View.GONE);
		setOnlineIndicator(AppSettings.getInstance().online);
		// Registered here and unregistered in onPause, so the pair must stay matched; registering
		// twice or skipping the unregister leaks the receiver.
		registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}

	@Override
	public void onPause()
	{
		unregisterReceiver(availabilityReceiver);
		super.onPause();
	}

	/**
	 * Handles both the camera result and the picker result alike, since requestCode is never
	 * checked; only RESULT_OK does anything.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (resultCode == Activity.RESULT_OK)
			{
				File externalFilesDir = new File(ExternalStorage.externalDir
						+ "/HyppMe/Media/HyppMe Profile/");

				if (!externalFilesDir.exists())
				{
					externalFilesDir.mkdirs();
				}

				// The file name is the SHA-1 of the group id joined with the current seconds, plus
				// ".png". For example, group "g7" at second 1000 hashes "g71000", so each pick
				// within a different second gets a fresh file.
				long timeSeconds = CommonUtils.nowSeconds();
				String uniqueId = CommonUtils.sha1Hash(groupId + timeSeconds);
				String avatarFileName = uniqueId + ".png";

				File avatarFile = new File(externalFilesDir, avatarFileName);
				if (avatarFile.exists())
				{
					avatarFile.delete();
				}

				// Sources are tried in order: the intent's data URI (picker), then the bitmap in
				// the "data" extra (camera), then photoBytes when there is no intent, and finally
				// copyFileFromUri with a null URI.
				if (data != null)
				{
					Uri uri = null;
					try
					{
						uri = data.getData();
					}
					catch (Exception e)
					{
						// If reading the URI throws, uri stays null and the bitmap extra is used
						// instead.
						String errorMsg = "onActivityResult Exception: " + e.getMessage();
						DebugLog.logError();
					}

					if (uri == null)
					{
						ImageUtils.createFileFromBitmap((Bitmap) data.getExtras().get("data"),
								avatarFile);
					}
					else
					{
						ImageUtils.copyFileFromUri(this, uri, avatarFile);
					}
				}
				else if (photoBytes != null)
				{
					DebugLog.logDebug();
					ImageUtils.createFileFromBytes(photoBytes, avatarFile);
				}
				else
				{
					ImageUtils.copyFileFromUri(this, null, avatarFile);
				}

				ImageUtils.compressImage(avatarFile);
				// Both divisions truncate, so only files of at least 13 MiB are refused. For
				// example, 13,000,000 bytes gives 12695 KB and then 12 MB, which is accepted,
				// while 13,631,488 bytes gives 13312 KB and then 13 MB, which is refused with a
				// toast.
				long fileSizeInKB = avatarFile.length() / 1024;
				long fileSizeInMB = fileSizeInKB / 1024;
				if (fileSizeInMB > 12)
				{
					PopupWidget.showToast(GroupEditActivity.this,
							getResources().getString(R.string.max_size));
				}
				else
				{
					AvatarLoader avatarLoader = new AvatarLoader(this);
					// The local avatarFileName shadows the field, so the field is set explicitly;
					// the save and discard checks now see a pending change.
					this.avatarFileName = avatarFile.getName();

					// Mode 1 has no photo view, so a result there is written to disk but not
					// shown.
					switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
					{
						case 0:

							avatarLoader.loadAvatar(bundlePhotoView, groupId, this.avatarFileName,
									administratorOpenFireFk);
							break;

						case 2:

							avatarLoader.loadAvatar(photoView, groupId, this.avatarFileName,
									administratorOpenFireFk);
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	@Override
	public void onBackPressed()
	{
		String currentAvatarName;
		String subjectValue;

		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:

				// In modes 0 and 1, the first back press only closes an open emoji panel; the next
				// one runs the discard check.
				if (frameTable.getVisibility() == View.VISIBLE)
				{
					frameTable.setVisibility(View.GONE);
				}
				else
				{
					// The typed subject is decomposed to NFD, stripped of & < > and ", then
					// compared ignoring case. For example, "Team" against a stored "team" counts
					// as unchanged and the screen closes at once.
					subjectValue = Normalizer.normalize(bundleSubjectEdit.getText().toString(),
							Normalizer.Form.NFD).replaceAll("[&<>\"]", "");
					currentAvatarName = GroupDao.getGroupAvatar(this, groupId);

					// A photo change counts only when avatarFileName is non-null and differs,
					// ignoring case, from the name GroupDao holds now.
					if (!originalSubject.equalsIgnoreCase(subjectValue)
							|| (avatarFileName != null && !avatarFileName.equalsIgnoreCase(currentAvatarName)))
					{
						dialog = new Dialog(GroupEditActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) dialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);

						dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving subject/avatar photo?");

						dialogButton = (Button) dialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new DismissDialogListener(this));

						dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new FinishDismissListener(this));

						dialog.show();
					}
					else
					{
						this.finish();
					}
				}
				break;

			case 1:

				if (frameTable.getVisibility() == View.VISIBLE)
				{
					frameTable.setVisibility(View.GONE);
				}
				else
				{
					subjectValue = Normalizer.normalize(subjectEdit.getText().toString(),
							Normalizer.Form.NFD).replaceAll("[&<>\"]", "");

					if (!originalSubject.equalsIgnoreCase(subjectValue))
					{
						dialog = new Dialog(GroupEditActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_confirm);
						dialogText = (TextView) dialog.findViewById(R.id.txt_title);
						dialogText.setVisibility(View.GONE);

						dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
						dialogText.setText("Close without saving group subject?");

						dialogButton = (Button) dialog.findViewById(R.id.btn_no);
						dialogButton.setOnClickListener(new CancelDismissListener(this));

						dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
						dialogButton.setOnClickListener(new CancelFinishListener(this));

						dialog.show();
					}
					else
					{
						this.finish();
					}
				}
				break;

			case 2:

				// This mode has no emoji panel, so the photo check runs on the first press.
				currentAvatarName = GroupDao.getGroupAvatar(this, groupId);

				if (avatarFileName != null && !avatarFileName.equalsIgnoreCase(currentAvatarName))
				{
					dialog = new Dialog(GroupEditActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_confirm);
					dialogText = (TextView) dialog.findViewById(R.id.txt_title);
					dialogText.setVisibility(View.GONE);

					dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
					dialogText.setText("Close without saving group avatar photo?");

					dialogButton = (Button) dialog.findViewById(R.id.btn_no);
					dialogButton.setOnClickListener(new DismissMenuListener(this));

					dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
					dialogButton.setOnClickListener(new ExitFinishListener(this));

					dialog.show();
				}
				else
				{
					this.finish();
				}
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		InputMethodManager imm;
		String newAvatarName;
		File externalFilesDir;
		File avatarFile;
		Intent intent;

		switch (view.getId())
		{
			// The header logo acts as a back button, so it goes through the same discard
			// confirmation.
			case R.id.header_logo:
				this.onBackPressed();
				break;

			// Both services are only started here; the activity finishes right after without
			// waiting for either one.
			case R.id.btn_update:
				String subjectValue;
				String groupSubject;

				switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
				{
					case 0:

						subjectValue = Normalizer.normalize(bundleSubjectEdit.getText().toString(),
								Normalizer.Form.NFD).replaceAll("[&<>\"]", "");

						// An unchanged subject (after the same cleaning and case-insensitive
						// comparison as onBackPressed) sends nothing.
						if (!originalSubject.equalsIgnoreCase(subjectValue))
						{
							groupSubject = Normalizer.normalize(subjectValue, Normalizer.Form.NFD)
									.replaceAll("[&<>\"]", "");

							intent = new Intent(GroupEditActivity.this, ElteroMessagingService.class);
							intent.putExtra("MODE", 38);
							intent.putExtra("groupID", groupId);
							intent.putExtra("groupSubject", groupSubject);
							startService(intent);
						}

						// The final avatar name is fixed per group as groupId + ".png". When the
						// field already holds that name, or is null (a group without an avatar), no
						// new photo was picked or removed since the last save, so nothing is sent.
						newAvatarName = groupId + ".png";

						if (avatarFileName != null && !newAvatarName.equalsIgnoreCase(avatarFileName))
						{
							externalFilesDir = new File(ExternalStorage.externalDir
									+ "/HyppMe/Media/HyppMe Profile/");

							// Any older file holding the final name is deleted first so that
							// renameTo can take its place. For example, group "g7" with picked
							// file "ab12.png" deletes g7.png, renames ab12.png to g7.png, and
							// stores "g7.png".
							avatarFile = new File(externalFilesDir, newAvatarName);
							if (newAvatarName != null && avatarFile.exists())
							{
								avatarFile.delete();
							}

							// "GroupAvatar" is the marker set by the remove-photo rows; in that
							// case the marker itself is stored and sent, and no file is moved.
							if (!avatarFileName.equalsIgnoreCase("GroupAvatar"))
							{
								GroupDao.updateGroupAvatar(this, groupId, newAvatarName);

								File originFile = new File(ExternalStorage.externalDir
										+ "/HyppMe/Media/HyppMe Profile/", avatarFileName);
								if (originFile.exists())
								{
									originFile.renameTo(avatarFile);
								}

								intent = new Intent(GroupEditActivity.this, ElteroMediaService.class);
								intent.putExtra("MODE", 4);
								intent.putExtra("groupID", groupId);
								intent.putExtra("groupAvatar", newAvatarName);
								startService(intent);
							}
							else
							{
								GroupDao.updateGroupAvatar(this, groupId, avatarFileName);

								intent = new Intent(GroupEditActivity.this, ElteroMediaService.class);
								intent.putExtra("MODE", 4);
								intent.putExtra("groupID", groupId);
								intent.putExtra("groupAvatar", avatarFileName);
								startService(intent);
							}
						}
						break;

					case 1:

						subjectValue = Normalizer.normalize(subjectEdit.getText().toString(),
								Normalizer.Form.NFD).replaceAll("[&<>\"]", "");

						if (!originalSubject.equalsIgnoreCase(subjectValue))
						{
							groupSubject = Normalizer.normalize(subjectValue, Normalizer.Form.NFD)
									.replaceAll("[&<>\"]", "");

							intent = new Intent(GroupEditActivity.this, ElteroMessagingService.class);
							intent.putExtra("MODE", 38);
							intent.putExtra("groupID", groupId);
							intent.putExtra("groupSubject", groupSubject);
							startService(intent);
						}
						break;

					case 2:

						// Same final-name scheme and rename steps as in mode 0, applied to the
						// photo-only layout.
						newAvatarName = groupId + ".png";

						if (avatarFileName != null && !newAvatarName.equalsIgnoreCase(avatarFileName))
						{
							externalFilesDir = new File(ExternalStorage.externalDir
									+ "/HyppMe/Media/HyppMe Profile/");

							avatarFile = new File(externalFilesDir, newAvatarName);
							if (newAvatarName != null && avatarFile.exists())
							{
								avatarFile.delete();
							}

							if (!avatarFileName.equalsIgnoreCase("GroupAvatar"))
							{
								GroupDao.updateGroupAvatar(this, groupId, newAvatarName);

								File originFile = new File(ExternalStorage.externalDir
										+ "/HyppMe/Media/HyppMe Profile/", avatarFileName);
								if (originFile.exists())
								{
									originFile.renameTo(avatarFile);
								}

								intent = new Intent(GroupEditActivity.this, ElteroMediaService.class);
								intent.putExtra("MODE", 4);
								intent.putExtra("groupID", groupId);
								intent.putExtra("groupAvatar", newAvatarName);
								startService(intent);
							}
							else
							{
								GroupDao.updateGroupAvatar(this, groupId, avatarFileName);

								intent = new Intent(GroupEditActivity.this, ElteroMediaService.class);
								intent.putExtra("MODE", 4);
								intent.putExtra("groupID", groupId);
								intent.putExtra("groupAvatar", avatarFileName);
								startService(intent);
							}
						}
						break;

				}

				this.finish();
				break;

			// Both take-photo rows open the camera screen for a result; the photo comes back
			// through onActivityResult.
			case R.id.ll_bundle_take_photo:
			case R.id.ll_take_photo:

				Intent takePhotoActivity = new Intent(this, CameraWidget.class);
				takePhotoActivity.putExtra("takeCamera_PHOTO", 1);
				this.startActivityForResult(takePhotoActivity, 100);
				break;

			// Both choose-photo rows open the system content picker, limited to image MIME types.
			case R.id.ll_bundle_choose_photo:
			case R.id.ll_choose_photo:

				Intent loadPhotoActivity = new Intent(Intent.ACTION_GET_CONTENT);
				loadPhotoActivity.setType("image/*");
				this.startActivityForResult(loadPhotoActivity, 200);
				break;

			// Removal only swaps in the marker and redraws the view; nothing is stored until the
			// update button is pressed.
			case R.id.ll_bundle_remove_photo:

				avatarFileName = "GroupAvatar";

				AvatarLoader avatarLoader = new AvatarLoader(this);
				avatarLoader.loadAvatar(bundlePhotoView, groupId, avatarFileName, administratorOpenFireFk);
				break;

			case R.id.ll_remove_photo:

				avatarFileName = "GroupAvatar";

				AvatarLoader avatarLoader2 = new AvatarLoader(this);
				avatarLoader2.loadAvatar(photoView, groupId, avatarFileName, administratorOpenFireFk);
				break;

			// Tapping the field brings the keyboard back, closes the emoji panel and restores the
			// mood icon; the emoticon button reuses this path through performClick.
			case R.id.txt_edit_bundle_group_subject:

				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInputFromInputMethod(bundleSubjectEdit.getWindowToken(),
						InputMethodManager.SHOW_FORCED);
				frameTable.setVisibility(View.GONE);
				bundleEmoticonButton.setImageResource(R.drawable.ic_action_mood);
				break;

			// Toggles between keyboard and emoji panel. When the panel is open, clicking the field
			// closes it. Otherwise the keyboard is hidden, the icon becomes the hide icon, and the
			// panel opens at 5/12 of the screen height.
			case R.id.btn_bundle_emoticon:

				if (frameTable.getVisibility() == View.VISIBLE)
				{
					bundleSubjectEdit.performClick();
				}
				else
				{
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(bundleSubjectEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					bundleEmoticonButton.setImageResource(R.drawable.ic_action_hide);
					bundleSubjectEdit.requestFocus();

					int height = getResources().getDisplayMetrics().heightPixels;
					frameTable.setVisibility(View.VISIBLE);
					// Division comes first, so the result is truncated. For example, 1920 px gives
					// 160 × 5 = 800, and 1000 px gives 83 × 5 = 415 rather than 416.
					frameTable.getLayoutParams().height = height / 12 * 5;
					emojiconsFrame.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.txt_edit_group_subject:

				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInputFromInputMethod(subjectEdit.getWindowToken(),
						InputMethodManager.SHOW_FORCED);
				frameTable.setVisibility(View.GONE);
				emoticonButton.setImageResource(R.drawable.ic_action_mood);
				break;

			// Same toggle as the bundle emoticon button, acting on the subject-only field.
			case R.id.btn_emoticon:

				if (frameTable.getVisibility() == View.VISIBLE)
				{
					subjectEdit.performClick();
				}
				else
				{
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(subjectEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					emoticonButton.setImageResource(R.drawable.ic_action_hide);
					subjectEdit.requestFocus();

					int height = getResources().getDisplayMetrics().heightPixels;
					frameTable.setVisibility(View.VISIBLE);
					frameTable.getLayoutParams().height = height / 12 * 5;
					emojiconsFrame.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.img_bundle_group_photo:
			case R.id.img_group_photo:

				// The path is built from the current avatarFileName, so it can point at an unsaved
				// pick or at the "GroupAvatar" marker instead of the stored file.
				String imagePath = ExternalStorage.externalDir.getPath()
						+ "/HyppMe/Media/HyppMe Profile/" + avatarFileName;

				intent = new Intent(this, DisplayWidget.class);
				intent.putExtra("imagePath", imagePath);
				intent.putExtra("imageTitle", originalSubject + "'s photo");
				intent.putExtra("imageAction", 1);

				startActivity(intent);
				break;
		}
	}

	/**
	 * Saves the visible subject field under the key onCreate reads back; mode 2 has no text to
	 * keep.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:

				bundle.putString("M_EDIT_GROUP_SUBJECT", bundleSubjectEdit.getText()
						.toString());
				break;

			case 1:

				bundle.putString("M_EDIT_GROUP_SUBJECT", subjectEdit.getText()
						.toString());
				break;

			default:
				break;
		}

		super.onSaveInstanceState(bundle);
	}

	/**
	 * Inserts the tapped emoji into the subject field of the current mode; mode 2 has no field, so
	 * the tap is ignored.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon)
	{
		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:

				EmojiconsFragment.input(bundleSubjectEdit, emojicon);
				break;

			case 1:

				EmojiconsFragment.input(subjectEdit, emojicon);
				break;

			default:
				break;
		}
	}

	/**
	 * Deletes from the subject field of the current mode, with the same routing as
	 * onEmojiconClicked.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v)
	{
		switch (getIntent().getIntExtra("EDIT_GROUP_KEY", 0))
		{
			case 0:

				EmojiconsFragment.backspace(bundleSubjectEdit);
				break;

			case 1:

				EmojiconsFragment.backspace(subjectEdit);
				break;

			default:
				break;
		}
	}

	/**
	 * Keeps the back arrow on the left of the header logo and puts the online or offline icon on
	 * the right; the four drawable arguments are left, top, right and bottom.
	 */
	void setOnlineIndicator(boolean isOnline)
	{
		if (isOnline)
		{
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online,
					0);
		}
		else
		{
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline,
					0);
		}
	}

	/**
	 * Built with this activity when the instance is created; it only receives broadcasts between
	 * onResume and onPause.
	 */
	private BroadcastReceiver	availabilityReceiver	= new GroupEditAvailabilityReceiver(this);

}
