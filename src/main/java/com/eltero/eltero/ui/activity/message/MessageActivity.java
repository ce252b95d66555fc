/*
 * Shows one conversation, either a single contact or a group, and lets the user send text,
 * emoticons, stickers, recorded audio, photos, videos, locations and contacts. onCreate resolves
 * the chat from the launching intent, creating a chat log row when only a contact number or group
 * id is given, and then builds the header. Text and stickers go to ElteroMessagingService, while
 * media is first copied into the app's media folders, recorded through ChatModel and then handed
 * to ElteroMediaService for upload. Broadcast receivers are registered in onResume and removed in
 * onPause under the same conditions. Package-visible fields and static helpers that take the
 * activity as a parameter let the separate listener, receiver and task classes read and change
 * this screen.
 */
package com.eltero.eltero.ui.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.CombineModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.SplashActivity;
import com.eltero.eltero.ui.activity.group.GroupInfoActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.ui.widget.StickerAdapter;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;
import com.eltero.eltero.util.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class MessageActivity extends SherlockFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener,
		com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	//static variable
	public static byte[] pendingImageBytes = null; 
	/**
	 * Set in onCreate to the newest instance of this screen, so it can be reached without a
	 * Context reference.
	 */
	public static Activity currentActivity = null;
	/**
	 * Present for log calls; the DebugLog calls in this class take no arguments, so the message
	 * strings they build are never passed to it.
	 */
	static String logTag = "MessageActivity";

	//private variable
	private LinearLayout bottomLayout, infoLayout;
	/**
	 * The panel that holds the emoji, emoticon and sticker tabs; its height is set to zero in
	 * onResume and to five twelfths of the screen when opened.
	 */
	private RelativeLayout tableLayout;
	private TextView emoticonTab, stickerTab, emojiTab;
	private ImageButton socialButton, attachButton, callButton;
	private ImageView backspaceButton;
	/**
	 * Created in code rather than inflated; ShowMoreListener is attached to it, and it is removed
	 * as a list header if chat setup throws.
	 */
	Button loadMoreButton;
	private FrameLayout emojiconsContainer;
	/**
	 * Ensures the EmojiconsFragment is placed into the container only once for this instance.
	 */
	private boolean fragmentAdded = false;
	/**
	 * cameraUri is the fallback source when a result has neither an Intent nor pendingImageBytes;
	 * mediaUri holds the source chosen for the current media result.
	 */
	private Uri cameraUri, mediaUri;
	/**
	 * Target of the audio recorder; created on the first recording and then reused for every later
	 * one.
	 */
	private File audioFile;
	/**
	 * fromSource is "notify" when the screen was opened from a notification, which changes what
	 * Back does; extrasFile and extrasText hold content shared into the chat at launch.
	 */
	private String fromSource, extrasFile, extrasText, messageText;
	private RelativeLayout chatFrame;
	private EmojiconTextView headerName;
	private TextView headerLogo;

	//package variable
	String chatId, chatType, chatTitle, recipient, buddy, groupKey;
	EmojiconEditText messageInput;
	EmojiconTextView headerStatus;
	MessageAdapter messageAdapter;
	ListView messageList;
	/**
	 * Holds MessageItem objects; onItemLongClick reads sender, text, status, type and file name
	 * from it by list position.
	 */
	ArrayList messages;
	GridView stickerGrid ;
	Dialog mediaDialog;
	CheckBox checkBox;
	ProgressBar loadingBar;
	TextView recordTimerView;
	/**
	 * isActive, isLocked and isReady are only declared here; nothing shown in this class reads or
	 * writes them.
	 */
	boolean isActive = true, isLocked = false, isReady = false;
	ImageButton sendButton;
	int pendingCount;
	float touchX, touchY;
	/**
	 * thumbWidth and thumbHeight start at 30; no code shown in this class changes them.
	 */
	int thumbWidth = 30, thumbHeight = 30;
	/**
	 * Must be above zero when a recording is stopped, together with a non-empty file, or the audio
	 * is not sent and a toast is shown.
	 */
	int recordedSeconds = 0;

	/**
	 * Two drawables and two colours mark which panel tab is selected. memberCount gates the "add
	 * new member" option in showChatOptions, which needs a value below 50.
	 */
	private int normalBackground = R.drawable.btnshape_black_center_box_normal,
			selectedBackground = R.drawable.btnshape_black_center_box_click, 
			normalTextColor = Color.GRAY, selectedTextColor = Color.WHITE,
			memberCount = 0;

	//private final variable
	private final int maxLength = 100;
	/**
	 * Limit handed to MediaRecorder.setMaxDuration, in milliseconds: 120000 ms is two minutes,
	 * after which the recorder reports to RecorderInfoListener.
	 */
	private final int maxRecordDuration = 120000;

	//empty constructor
	public MessageActivity() {}

	//receiver  
	private BroadcastReceiver 
	profileAvailabilityReceiver = new AvailabilityReceiver(this), 
	contactSubscribeReceiver = new ContactSubscribeReceiver(this), 
	contactPresenceReceiver = new ContactPresenceReceiver(this),
	contactAvatarReceiver = new MessageUpdateReceiver(this), 
	messageReceiver = new ChatClearedReceiver(this), 
	messageIndicatorReceiver = new ContactMessageReceiver(this),
	groupInfoReceiver = new GroupMessageReceiver(this), 
	groupMemberReceiver = new GroupUpdateReceiver(this) ;

	/**
	 * The emoticon tab shows these strings in this order, two per row; getEmoticons uses each
	 * one's array index as its position.
	 */
	private String[] emoticonCodes = { "p(^-^q)", "(\u00b4\u25bd\uff40)", "(\uffe3\u30fc\uffe3)", "(\u2312\u2229\u2312)",
			"(\u3000^\u03c9^)", "\u03c8(\uff40\u2207\u00b4)\u03c8", "(\uff3ev\uff3e)", "(*^-^*)", "(*^o^*)",
			"(-^\u3007^-)", "(*\u2267\u2207\u2266*)", "(///\u25bd///)", "\u30fe(*\u00b4\u2200\uff40*)\uff89",
			"(`o\u00b4)", "(\uff40\u0410\u00b4)", "(\uff65A\uff65)", "(*\uff40\uff3e\u00b4)=3", "(* - -)",
			"( #\uff40\u0414\u00b4)", "(\uff40\u03b5\u00b4)", "( *\uff40\u03c9\u00b4)", "(o\uff40\u0437\u2019*)",
			"\u3010o\u00b4\uff9f\u25a1\uff9f`o\u3011", "(`\u76bf\u00b4)", "\u30fd(\uff40\u0414\u00b4)\uff89",
			"(#\uff9f\u0414\uff9f)", "\uff08#\uff3e\u03c9\uff3e\uff09", "\u03c3(o\u0434olll)", "\u03c3(o'\u03c9'o)",
			"\u03a3(=\u03c9= ;)", "\u03a3(\u00b4\u0434\uff40;)", "(^-^;", "(-o-;)", "(::^\u03c9^::)",
			"(\uff1b\u00b4\u0414`A", "(^\u25c7^;)", "(\u00b4c_,\uff40lll)", "(>_<)", "(*\u00b4>\u0434<)", "('A`)",
			"(T-T)", "(\uff1b_\uff1b)", "(/_T)", "(T.T ) ( T.T)", "(\u00b4;\u03c9;`)",
			"(\u00b4\uff1b\u03c9\uff1b\uff40)", "(P'_`)q", "( . .)", "(\u30fb_\u30fb)", "(\u30fb\u3002\u30fb)",
			"(\u30fb_\u30fb\uff5c", "(\u0451_\u0451)", "d(-_^)", "(^3^)", "(*'A^q)", "(^_^)/", "\u03c6(._.)",
			"\uff3c(^o^)\uff0f", "(* -_\uff65)oO\u25cb", "(=^\u30a7^=)", "u\u30fb\u30a7\u30fbu",
			"\u25bd\u30fb\uff57\u30fb\u25bd", "\uff08\u30fb\u25c7\u30fb\uff09/~~~",
			"( \u00b4\u0414`)y\u2501\uff65~~", "( ^ ^ )/", "\uff3c(^^\uff3c)", "*\u00b4\u0437)(\u03b5\uff40*)",
			"...\u03c6(\uff65\u03c9\uff65*)\u2606", "(\uff9f\u0414\uff9f\u2261\uff9f\u0414\uff9f)",
			"( \uffe3(\u30a8)\uffe3)", "\uff08 ^_^\uff09_\u65e6~~", "(=\uff9f\u03c9\uff9f)\uff89" };

	//activity override method
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as with any Activity.
		super.onCreate(savedInstanceState);
		// Saved before any view exists, so code that reaches this static field while onCreate runs
		// already sees this instance.
		currentActivity = MessageActivity.this;
		setContentView(R.layout.activity_message);

		headerLogo = (TextView) findViewById(R.id.header_logo);
		headerLogo.setOnClickListener(this);

		infoLayout = (LinearLayout) findViewById(R.id.ll_info);

		headerName = (EmojiconTextView) findViewById(R.id.header_name);
		headerStatus = (EmojiconTextView) findViewById(R.id.header_status);

		ImageButton menuButton = (ImageButton)findViewById(R.id.header_menu);
		menuButton.setOnClickListener(this);

		attachButton = (ImageButton) findViewById(R.id.header_attachment);
		attachButton.setOnClickListener(this);

		socialButton = (ImageButton) findViewById(R.id.btn_social);
		socialButton.setOnClickListener(this);

		callButton = (ImageButton) findViewById(R.id.btn_call);
		callButton.setOnClickListener(this);

		sendButton = (ImageButton) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		recordTimerView = (TextView)findViewById(R.id.txt_record_timer);
		// Swiping on the timer label is handled by SwipeTouchListener, which gives the label its
		// "Slide to cancel" role while recording.
		recordTimerView.setOnTouchListener(new SwipeTouchListener(MessageActivity.this));

		chatFrame = (RelativeLayout) findViewById(R.id.chatFrame);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		messageInput = (EmojiconEditText) findViewById(R.id.txt_message);
		messageInput.setOnClickListener(this);
		// InputWatcher observes every edit to the message box.
		messageInput.addTextChangedListener(new InputWatcher(this));

		stickerGrid = (GridView) findViewById(R.id.cartoon_main);

		emojiconsContainer = (FrameLayout) findViewById(R.id.emojicons);

		emojiTab = (TextView) findViewById(R.id.textViewEmoji);
		emojiTab.setOnClickListener(this);

		emoticonTab = (TextView) findViewById(R.id.textViewEmoticon);
		emoticonTab.setOnClickListener(this);

		stickerTab = (TextView) findViewById(R.id.textViewSticker);
		stickerTab.setOnClickListener(this);

		backspaceButton = (ImageView) findViewById(R.id.backButton);
		backspaceButton.setOnClickListener(this);

		// The load-more button is built in code with bold black text and a white box background.
		loadMoreButton = new Button(this);
		loadMoreButton.setTextColor(getResources().getColor(R.color.black));
		loadMoreButton.setText(getResources().getString(R.string.load_more));
		loadMoreButton.setTypeface(null, Typeface.BOLD);
		loadMoreButton.setBackgroundResource(R.drawable.btnshape_white_center_box);

		messageList = (ListView) findViewById(R.id.lv_message);
		messageList.setOnItemLongClickListener(this);
		loadMoreButton.setOnClickListener(new ShowMoreListener(this));


		tableLayout = (RelativeLayout) findViewById(R.id.frametable);
		loadingBar = (ProgressBar) findViewById(R.id.pb_message);

		try {
			// Two ways in: a known "chatID" loads an existing chat, and without one the chat is
			// created from "contactNumber" (and "groupSubject" for groups).
			chatId = getIntent().getStringExtra("chatID");
			chatType = getIntent().getStringExtra("TAG");
			// Defaults to an empty string so onBackPressed can call equalsIgnoreCase without a
			// null check.
			fromSource = getIntent().getStringExtra("from")!=null?getIntent().getStringExtra("from"):"";
			// Built for logging, but the logDebug call below does not receive it.
			String createMessage = "onCreate" + ": " + chatType + "#" + chatId+"#"+fromSource;
			DebugLog.logDebug();

			if (chatId != null) {
				// For an existing chat, the recipient (contact number or group id) is looked up
				// from the chat id, and the title comes from that number.
				recipient = ChatModel.getContactNumberByChatID(this, chatId);
				chatTitle = CombineModel.getChatTitleByContactNumber(this, recipient, groupKey);

				if (chatType.equalsIgnoreCase("group")) {
					callButton.setVisibility(View.GONE);
					infoLayout.setOnClickListener(this);
					buddy = recipient + "@chat.messenger.example";
					// For groups the call button is hidden, and the info row opens
					// GroupInfoActivity through onClick.
					groupKey = GroupDao.getGroupChatFKByGroupID(this, recipient);
				} else if (chatType.equalsIgnoreCase("single")) {
					buddy = recipient + "@messenger.example";
				}
				// The progress bar stays visible until the chat load that onResume starts.
				loadingBar.setVisibility(View.VISIBLE);
			} else {
				if (chatType.equalsIgnoreCase("group")) {
					callButton.setVisibility(View.GONE);
					infoLayout.setOnClickListener(this);
					recipient = getIntent().getStringExtra("contactNumber");
					buddy = recipient + "@chat.messenger.example";
					chatTitle = getIntent().getStringExtra("groupSubject");
					// createChat inserts the chat log row, reads back the new chatId and loads
					// messages, so chatId is set after this call.
					createChat(recipient, chatTitle);
					groupKey = GroupDao.getGroupChatFKByGroupID(this, recipient);
				} else if (chatType.equalsIgnoreCase("single")) {
					recipient = getIntent().getStringExtra("contactNumber");
					buddy = recipient + "@messenger.example";
					// A single chat with no contact number cannot go on, so an error toast is
					// shown and the activity finishes.
					if (recipient == null) {
						PopupWidget.showToast(this, getResources().getString(R.string.error_message));
						finish();
					} else {
						chatTitle = CombineModel.getChatTitleByContactNumber(this, recipient, groupKey);
						createChat(recipient, chatTitle);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in the setup above is only logged and the load-more header is removed,
			// so the screen still opens with whatever fields were set.
			DebugLog.logException(ex);
			messageList.removeHeaderView(loadMoreButton);
		}

		String chatMessage = "onCreate" + " chatID: "
				+ chatId + "#" + chatType + "#" + recipient + "#" 
				+ chatTitle;
		DebugLog.logDebug();

		// Extras from a share are read once and then cleared on the intent. The intent is reused
		// later (the audio send puts a path on it), so clearing them keeps the same share from
		// being processed twice.
		extrasFile = getIntent().getStringExtra("extrasFile");
		extrasText = getIntent().getStringExtra("extrasText");
		getIntent().putExtra("extrasFile", "");
		getIntent().putExtra("extrasText", "");

		// A path that resolves inside the app's own data directory is refused with a "not
		// supported" toast and never read.
		if (extrasFile!=null && !extrasFile.isEmpty() && isInsideAppData(extrasFile)) {
			extrasFile = null;
			PopupWidget.showToast(MessageActivity.this, getResources().getString(R.string.file_not_supported));
		} else if (extrasFile!=null && !extrasFile.isEmpty()) {
			String extrasMessage = "extrasFile" + " processFile: " + extrasFile;
			DebugLog.logDebug();
			// Takes the extension from the file's URI form and adds a dot, so "a/b/pic.JPG" gives
			// ".JPG", which matches the case-insensitive ".jpg" test.
			String fileExtension = "."+MimeTypeMap.
					getFileExtensionFromUrl(new File(extrasFile).toURI().toString());

			if (!fileExtension.isEmpty()) {
				if (fileExtension.equalsIgnoreCase(".jpg")||fileExtension.equalsIgnoreCase(".png")) {
					// Shared files reuse the gallery request codes: 200 for photos, 400 for video
					// and 500 for audio, so handleMediaResult handles them like picker results.
					handleMediaResult(getIntent(), 200);
				} else if (fileExtension.equalsIgnoreCase(".mp4")){
					handleMediaResult(getIntent(), 400);
				} else if (fileExtension.equalsIgnoreCase(".mp4")){
					handleMediaResult(getIntent(), 500);
				} else {
					PopupWidget.showToast(MessageActivity.this, getResources().getString(R.string.file_format_not_supported));
				} 
			} else {
				PopupWidget.showToast(MessageActivity.this, getResources().getString(R.string.file_not_supported));
			}
		} else if (extrasText!=null && !extrasText.isEmpty()) {
			messageInput.setText(extrasText);
		}
		// The shared file is used only above, so a later gallery or camera result is not replaced.
		extrasFile = null;

		// The emoji keyboard fragment replaces the contents of the emojicons container and is
		// added to the back stack.
		if (!fragmentAdded) {
			fragmentAdded = true;

			getSupportFragmentManager().beginTransaction()
			.replace(R.id.emojicons, com.rockerhieu.emojicon.EmojiconsFragment.newInstance()).addToBackStack(null)
			.commit();
		}
	}

	/**
	 * The hardware menu key opens the same options dialog as the header menu button and consumes
	 * the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showChatOptions();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoji panel and resets the mood icon; only a second press
		// leaves the screen.
		if (tableLayout.isShown()) {
			tableLayout.setVisibility(View.GONE);
			socialButton.setImageResource(R.drawable.ic_action_mood);
		} else {
			// When the chat was opened from a notification, MainActivity is started in a fresh
			// task with "notify" set to "3" before this screen finishes, so Back does not leave
			// the app.
			if (fromSource.equalsIgnoreCase("notify")) {
				Intent intent = new Intent(MessageActivity.this, MainActivity.class);
				intent.putExtra("notify", "3");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Every resume reloads messages, refreshes the header and wallpaper, hides the panel and
	 * keyboard, and registers receivers. It works only when a chat type arrived; otherwise it
	 * restarts at SplashActivity in a cleared task.
	 */
	@Override
	public void onResume() {
		if (chatType != null) {
			// LoadChatsTask with argument 0 is the same reload used after sending or deleting.
			new LoadChatsTask(MessageActivity.this, (byte) 0).execute();
			setAvailability(AppSettings.getInstance().online);

			// The panel's height is zeroed and it is hidden, so the screen always resumes with the
			// panel closed.
			tableLayout.getLayoutParams().height = 0; 
			GlobalNotifier.refreshChatNotification(this);

			setWallpaper(PreferenceStore.getWallpaper(MessageActivity.this));

			tableLayout.setVisibility(View.GONE);
			socialButton.setImageResource(R.drawable.ic_action_mood);
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

			// Marks this recipient as the chat on screen for ElteroMessagingService; onPause
			// clears both values.
			ElteroMessagingService.currentChatId = recipient;
			ElteroMessagingService.msgNotify = true;

			//update group Info status
			try {
				// Admin chats keep the status text that updateHeader set; other group chats show
				// the "tap for info" hint.
				if (!recipient.startsWith("admin")) {
					if (chatType.equalsIgnoreCase("group")) {
						headerStatus.setText("tap here for group info");
					}
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			//register receiver
			registerReceiver(profileAvailabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
			registerReceiver(contactSubscribeReceiver, new IntentFilter("com.eltero.eltero.contact.subscribe"));
			registerReceiver(contactPresenceReceiver, new IntentFilter("com.eltero.eltero.contact.presence"));
			registerReceiver(contactAvatarReceiver, new IntentFilter("com.eltero.eltero.contact.avatar"));
			registerReceiver(messageReceiver, new IntentFilter("com.eltero.eltero.message"));
			registerReceiver(messageIndicatorReceiver, new IntentFilter("com.eltero.eltero.message.indicator"));

			// Group-only receivers are registered just for group chats; onPause checks the same
			// condition, so each unregister has a matching register.
			if (chatType.equalsIgnoreCase("group")) {
				registerReceiver(groupInfoReceiver, new IntentFilter("com.eltero.eltero.group.info"));
				registerReceiver(groupMemberReceiver, new IntentFilter("com.eltero.eltero.group.member"));
			}
		} else {
			Intent intent = new Intent(MessageActivity.this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// A recording in progress is cancelled and its file deleted before the screen goes to the
		// background.
		cancelRecord();

		// Sends MODE 33 to the messaging service; deleteMessage and handleMediaResult send the
		// same mode after changing chat data.
		Intent intent = new Intent(this, ElteroMessagingService.class);
		intent.putExtra("MODE", 33);
		startService(intent);
		ElteroMessagingService.currentChatId = null;
		ElteroMessagingService.msgNotify = false;

		//unregister receiver
		if (chatType != null) {
			unregisterReceiver(profileAvailabilityReceiver);
			unregisterReceiver(contactSubscribeReceiver);
			unregisterReceiver(contactPresenceReceiver);
			unregisterReceiver(contactAvatarReceiver);
			unregisterReceiver(messageReceiver);
			unregisterReceiver(messageIndicatorReceiver);

			if (chatType.equalsIgnoreCase("group")) {
				unregisterReceiver(groupInfoReceiver);
				unregisterReceiver(groupMemberReceiver);
			}
		}

		// This cancels a newly built LoadChatsTask, not one started earlier.
		new LoadChatsTask(MessageActivity.this, (byte) 0).cancel(true);

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// A fixed key and value are put in the bundle before the superclass saves state; any
			// exception while saving is logged and swallowed.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", 
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Refreshes the title, status line and input visibility from stored data. Admin chats depend
	 * on the chat's both-way flag, single chats on contact presence and active state, and groups
	 * on group status. Any exception is caught and only logged.
	 */
	final void updateHeader() {
		try {
			chatTitle = CombineModel.getChatTitleByContactNumber(this, recipient, groupKey);
			if (recipient.startsWith("admin")) {
				headerName.setText(chatTitle);
				callButton.setVisibility(View.GONE);
				headerStatus.setVisibility(View.VISIBLE);
				headerStatus.setText(getResources().getString(R.string.admin));

				// Replies in an admin chat are allowed only when the stored both-way value is
				// "true"; any other value hides the input bar and the attach button.
				if (ChatModel.getAdminBothwayByChatID(this, chatId).equalsIgnoreCase("true")) {
					bottomLayout.setVisibility(View.VISIBLE);
					attachButton.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
					attachButton.setVisibility(View.GONE);
				}
			} else {
				if (chatType.equalsIgnoreCase("single")) {
					String headerMessage = "updateHeader" + " single chatTitle: " + chatTitle;
					DebugLog.logDebug();
					if (chatTitle == null) {
						// With no saved name, the title is shown as "Unknown (" plus the number in
						// dialable form plus ")".
						headerName.setText("Unknown ("+ CommonUtils.toDialableNumber(recipient) +")");
					} else {
						headerName.setText(chatTitle);
					}
					headerName.setTypeface(null, Typeface.BOLD);

					int status = ContactModel.getContactPresenceByContactNumber(this, recipient);
					// Presence 0 shows an italic "offline"; any other value shows "online".
					if (status == 0) {
						headerStatus.setTypeface(null, Typeface.ITALIC);
						headerStatus.setText(getResources().getString(R.string.offline));
					} else {
						headerStatus.setTypeface(null, Typeface.NORMAL);
						headerStatus.setText(getResources().getString(R.string.online));
					}

					if (ContactModel.isContactActiveByContactNumber(this, recipient)) {
						bottomLayout.setVisibility(View.VISIBLE);
						attachButton.setVisibility(View.VISIBLE);
					} else {
						bottomLayout.setVisibility(View.GONE);
						attachButton.setVisibility(View.GONE);
					}
				} else {
					if (GroupDao.isGroupStatusActive(this, recipient)) {
						bottomLayout.setVisibility(View.VISIBLE);
					} else {
						bottomLayout.setVisibility(View.GONE);
					}
					headerName.setText(chatTitle);
					// Group headers are refreshed again by UpdateHeaderTask 2000 ms later, on this
					// thread's looper.
					new Handler().postDelayed(new UpdateHeaderTask(this), 2000);
				}
				// When the user is offline, this text replaces the presence status set above, so
				// it takes priority for non-admin chats.
				if (!AppSettings.getInstance().online) {
					headerStatus.setTypeface(null, Typeface.ITALIC);
					headerStatus.setText((getResources().getString(R.string.you_offline)));
				}
			}
		} catch (Exception e) {
			String errorMessage = "updateHeader" + " Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	@Override
	public final void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon) {
		// Inserts the chosen emoji into the message box at the cursor through the library's
		// helper.
		com.rockerhieu.emojicon.EmojiconsFragment.input(messageInput, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		// Deletes one emoji or character before the cursor through the library's helper.
		com.rockerhieu.emojicon.EmojiconsFragment.backspace(messageInput);
	}   

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; cancelled or failed pickers are logged and ignored.
		// The request code tells handleMediaResult what kind of media arrived.
		if (resultCode == RESULT_OK) {
			handleMediaResult(data, requestCode);
		} else {
			String resultMessage = "onActivityResult" + " result:"+resultCode+"#"+requestCode;
			DebugLog.logError();
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager Ime = (InputMethodManager) MessageActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);

		switch (v.getId()) {
		case R.id.txt_message:
			// Tapping the input shows the keyboard and closes the emoji panel, restoring the mood
			// icon.
			Ime.showSoftInputFromInputMethod(messageInput.getWindowToken(), InputMethodManager.SHOW_FORCED);
			tableLayout.setVisibility(View.GONE);
			socialButton.setImageResource(R.drawable.ic_action_mood);

			// Scrolls to the bottom only when the last item is already visible, so a user reading
			// older messages keeps their place.
			if (messageList.getLastVisiblePosition() == (messageList.getCount() - 1)) {
				messageList.postDelayed(new ScrollToBottomRunnable(MessageActivity.this), 100);
			}

			break;

		case R.id.ll_info:
			Intent info = new Intent(MessageActivity.this, GroupInfoActivity.class);
			info.putExtra("chatID", chatId);
			startActivity(info);
			break;

		case R.id.header_logo:
			onBackPressed();
			break;

		case R.id.header_menu:
			showChatOptions();
			break;

		case R.id.btn_social:
			// The mood button toggles the panel: when it is visible, a click on the input closes
			// it through the txt_message case.
			if (tableLayout.getVisibility() == View.VISIBLE) {
				messageInput.performClick();
			} else {
				Ime.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				socialButton.setImageResource(R.drawable.ic_action_hide);
				messageInput.requestFocus();

				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				tableLayout.setVisibility(View.VISIBLE);
				// Integer division runs first: a 1920 px screen gives 1920/12 = 160, times 5 = 800
				// px; a 1000 px screen gives 83 × 5 = 415 px.
				tableLayout.getLayoutParams().height = screenHeight / 12 * 5;
				// The panel always opens on the emoji tab.
				showEmojiPanel();

				if (messageList.getLastVisiblePosition() == (messageList.getCount() - 1)) {
					messageList.postDelayed(new ScrollDownRunnable(MessageActivity.this), 100);
				}
			}
			break;

		case R.id.header_attachment:
			// Each option in the attachment dialog gets its own listener; the share-location row
			// is wired to CloseMenuListener.
			mediaDialog = new Dialog(this);
			mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mediaDialog.setContentView(R.layout.dialog_media);

			LinearLayout photo = (LinearLayout) mediaDialog.findViewById(R.id.ll_choose_photo);
			photo.setOnClickListener(new ChoosePhotoListener(MessageActivity.this));

			LinearLayout camera = (LinearLayout) mediaDialog.findViewById(R.id.ll_take_photo);
			camera.setOnClickListener(new CameraClickListener(MessageActivity.this));

			LinearLayout video = (LinearLayout) mediaDialog.findViewById(R.id.ll_choose_video);
			video.setOnClickListener(new ChooseVideoListener(MessageActivity.this));

			LinearLayout intentCamera = (LinearLayout) mediaDialog.findViewById(R.id.ll_take_video);
			intentCamera.setOnClickListener(new TakeVideoListener(MessageActivity.this));

			LinearLayout location = (LinearLayout) mediaDialog.findViewById(R.id.ll_share_location);
			location.setOnClickListener(new CloseMenuListener(MessageActivity.this));

			LinearLayout contact = (LinearLayout) mediaDialog.findViewById(R.id.ll_share_contact);
			contact.setOnClickListener(new ShareContactListener(MessageActivity.this));

			Button cancel = (Button) mediaDialog.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new CloseAttachMenuListener(MessageActivity.this));

			mediaDialog.show();
			break;

		case R.id.btn_call:
			// Voice calls go through SipCallManager to the chat's recipient.
			SipCallManager.getInstance().makeCall(this, recipient);
			break;

		case R.id.btn_send:
			// The send button has two roles: with text it sends a text message, and with an empty
			// box it starts recording, or stops and sends if a recording is running.
			messageText = messageInput.getText().toString();
			AppSettings settings = AppSettings.getInstance();

			if (messageText.length() > 0) {
				Intent intent = new Intent(this, ElteroMessagingService.class);
				// Text messages go as MODE 10 with msgtype 0. sendType is 2 for groups and 0
				// otherwise, the same scheme used for stickers, media and locations.
				intent.putExtra("MODE", 10);
				intent.putExtra("buddy", buddy);
				intent.putExtra("recipient", recipient);
				intent.putExtra("contactNumber", settings.phoneNumber);
				intent.putExtra("message", messageText);
				intent.putExtra("sentdatetime", CommonUtils.nowSeconds());
				intent.putExtra("msgtype", 0);
				intent.putExtra("chatID", chatId);
				if (chatType.equalsIgnoreCase("group")) {
					intent.putExtra("sendType", 2);
				} else {
					intent.putExtra("sendType", 0);
				}
				startService(intent);
				// The box is cleared right after the service is started, so the next tap with
				// empty text starts recording.
				messageInput.setText("");
			} else {
				if (!isRecording) {
					if (!isRecording) {
						try {
							// Flags are set before the recorder is built, so the catch block below
							// can reset them if any step throws.
							isRecording = true;
							isRecordStopped = false;

							// While recording, the input, mood and call buttons are hidden and the
							// timer label takes their place.
							messageInput.setVisibility(View.GONE);
							socialButton.setVisibility(View.GONE);
							callButton.setVisibility(View.GONE);

							recordTimerView.setVisibility(View.VISIBLE);
							recordTimerView.setText("Slide to cancel 00:00");
							sendButton.setImageResource(R.drawable.ic_action_record_1);

							recorder = new MediaRecorder();
							recorder.setOnInfoListener(new RecorderInfoListener(MessageActivity.this));
							recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							// Output is MPEG-4; the AAC encoder is set in its own try so a failure
							// there is logged and setup goes on.
							recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
							try {
								recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							} catch (Exception e) {
								String encoderMessage = "setAudioEncoder" + " Exception: " + e.getMessage();
								DebugLog.logError();
							}

							recorder.setMaxDuration(maxRecordDuration);
							// audioFile is created only when null, so later recordings reuse the
							// same path. The name has the form "AUD_yyyyMMdd_HHmmss_", a random
							// part, then ".m4a".
							if (audioFile == null) {
								try {
									String timeStamp = new SimpleDateFormat(
											"yyyyMMdd_HHmmss")
											.format(new Date());
									String audioFileName = "AUD_" + timeStamp + "_";
									File storageDir = new File(
											ExternalStorage.externalDir,
											"/HyppMe/Media/HyppMe Audio/");
									if (!storageDir.exists()) {
										storageDir.mkdirs();
									}
									audioFile = File.createTempFile(audioFileName,".m4a", storageDir);
								} catch (Exception e) {
									DebugLog.logException(e);
									PopupWidget.showToast(getApplicationContext(),getResources().getString(R.string.cant_create_file));
								}
							}
							// If the file could not be created above, audioFile is still null
							// here; the exception is caught by the outer handler, which restores
							// the normal input UI.
							recorder.setOutputFile(audioFile.getAbsolutePath());
							recorder.prepare();
							recorder.start();

							recordingTimer = new Timer();
							// RecordingTimerTask runs once right away and then every 1000 ms until
							// the timer is cancelled.
							recordingTimer.scheduleAtFixedRate(new RecordingTimerTask(MessageActivity.this), 0, 1000);
						} catch (Exception e) {
							DebugLog.logException(e);
							// On any setup failure the recorder is released and set to null, the
							// flag is cleared, and the normal input UI is restored.
							if (recorder != null) {
								recorder.release();
								recorder = null;
							}
							isRecording = false;
							messageInput.setVisibility(View.VISIBLE);
							socialButton.setVisibility(View.VISIBLE);
							callButton.setVisibility(View.VISIBLE);
							recordTimerView.setVisibility(View.GONE);
							sendButton.setImageResource(R.drawable.ic_action_record);
						}
					}
				} else {
					// Stops the recorder and registers the file with the media store; it leaves
					// isRecording true, so the UI reset below still runs.
					stopAudioRecord();
					if (isRecording) {
						isRecording = false;

						messageInput.setVisibility(View.VISIBLE);
						socialButton.setVisibility(View.VISIBLE);
						callButton.setVisibility(View.VISIBLE);

						recordTimerView.setVisibility(View.GONE);
						sendButton.setImageResource(R.drawable.ic_action_record);
						recordingTimer.cancel();

						// Example: a two-second clip with recordedSeconds 2 and a non-empty file
						// is sent; an instant double tap with recordedSeconds 0 shows the "media
						// not exist" toast.
						if (audioFile.length() > 0 && recordedSeconds > 0) {
							// The path goes onto the activity's own intent because
							// handleMediaResult reads "CurrentFilePath" from whichever Intent it
							// is given for code 500.
							Intent intent = getIntent();
							intent.putExtra("CurrentFilePath", audioFile.getAbsolutePath());
							handleMediaResult(intent, 500);
						} else {
							PopupWidget.showToast(getApplicationContext(), getResources().getString(R.string.media_not_exist));
						}
					}
				}
			}
			break;

		case R.id.textViewEmoji:
			showEmojiPanel();
			break;

		case R.id.textViewEmoticon:
			// The emoticon tab shows the text emoticons in two wide columns and makes the
			// backspace button visible.
			stickerGrid.setVisibility(View.VISIBLE);
			emojiconsContainer.setVisibility(View.GONE);

			ArrayList emoticonCode = getEmoticons();
			backspaceButton.setVisibility(View.VISIBLE);

			emojiTab.setTextColor(normalTextColor);             
			stickerTab.setTextColor(normalTextColor);
			emoticonTab.setTextColor(selectedTextColor);

			emojiTab.setBackgroundResource(normalBackground);               
			stickerTab.setBackgroundResource(normalBackground);
			emoticonTab.setBackgroundResource(selectedBackground);

			int widthPixelEmoticon = getResources().getDisplayMetrics().
					widthPixels;

			StickerAdapter emoticonAdapter = new StickerAdapter(
					MessageActivity.this, emoticonCode, R.id.textViewEmoticon);

			// The adapter is cleared before the column count changes, then set again, so the grid
			// lays out with the new width and count.
			stickerGrid.setAdapter(null);
			// Example: a 1080 px wide screen gives 540 px columns for the two emoticon columns.
			stickerGrid.setColumnWidth(widthPixelEmoticon / 2);
			stickerGrid.setNumColumns(2);
			stickerGrid.setAdapter(emoticonAdapter);
			stickerGrid.setOnItemClickListener(new EmoticonClickListener(
					MessageActivity.this, emoticonAdapter));
			break;

		case R.id.textViewSticker:
			// The sticker tab uses five columns, 216 px each on a 1080 px screen, and hides
			// backspace because stickers are sent, not typed.
			stickerGrid.setVisibility(View.VISIBLE);
			emojiconsContainer.setVisibility(View.GONE);

			ArrayList stickerCode = getStickers();
			backspaceButton.setVisibility(View.GONE);

			emojiTab.setTextColor(normalTextColor);             
			stickerTab.setTextColor(selectedTextColor);
			emoticonTab.setTextColor(normalTextColor);

			emojiTab.setBackgroundResource(normalBackground);               
			stickerTab.setBackgroundResource(selectedBackground);
			emoticonTab.setBackgroundResource(normalBackground);

			int widthPixelSticker = getResources().getDisplayMetrics().
					widthPixels;
			StickerAdapter stickerAdapter = new StickerAdapter(
					MessageActivity.this, stickerCode, R.id.textViewSticker);
			stickerGrid.setAdapter(null);
			stickerGrid.setColumnWidth(widthPixelSticker / 5);
			stickerGrid.setNumColumns(5);
			stickerGrid.setAdapter(stickerAdapter);
			stickerGrid.setOnItemClickListener(new StickerClickListener(
					MessageActivity.this, stickerAdapter));
			break;

		case R.id.backButton:
			// Sends a DEL key-down to the message box, which deletes like the keyboard's delete
			// key.
			messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL));
			break;

		default:
			String clickMessage = "Click Chat " + v.getId();
			DebugLog.logDebug();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		try {
			// When the list has a header, the load-more row sits at position 0, so one is
			// subtracted to index into messages.
			if (messageList.getHeaderViewsCount() != 0)
				index = index - 1;

			String messageId = ((MessageItem) messages.get(index)).msgId;
			String message = ((MessageItem) messages.get(index)).message;
			int messageStatus = ((MessageItem) messages.get(index)).sentStatus;
			int messageType = ((MessageItem) messages.get(index)).msgType;
			String thumbnailFile = ((MessageItem) messages.get(index)).fileName;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String shareType;
			// shareType is a word for the message kind that is handed to MessageOptionsListener:
			// types 1, 2, 3, 4, 6, 7 and 9 get their own word, and all others are "message".
			switch (messageType) {
			case 1:
				shareType = "sticker";
				break;
			case 2:
				shareType = "photo";
				break;
			case 3:
				shareType = "audio";
				break;
			case 4:
				shareType = "video";
				break;
			case 6:
				shareType = "voicemail";
				break;
			case 7:
				shareType = "location";
				break;
			case 9:
				shareType = "missed call";
				break;
			default:
				shareType = "message";
				break;
			}

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.dialog_list);

			// Sent status 3 or 4 adds "try again" as the first option.
			if (messageStatus == 4 || messageStatus == 3) {
				arrayAdapter.add(getResources().getString(R.string.try_again));
			}

			// Options depend on type: text gets forward, share and copy; stickers only forward;
			// media (2, 3, 4, 6) forward and share; type 9 a call option; others nothing extra.
			// Delete is added last in every case.
			switch (messageType) {
			case 0:
				arrayAdapter.add(getResources().getString(R.string.forward));
				arrayAdapter.add(getResources().getString(R.string.share_via));
				arrayAdapter.add(getResources().getString(R.string.copy_text));
				break;
			case 1:
				arrayAdapter.add(getResources().getString(R.string.forward));
				break;
			case 2:
			case 3:
			case 4:
			case 6:
				arrayAdapter.add(getResources().getString(R.string.forward));
				arrayAdapter.add(getResources().getString(R.string.share_via));
				break;
			case 9:
				arrayAdapter.add(getResources().getString(R.string.call));
				break;
			default:
				break;
			}

			arrayAdapter.add(getResources().getString(R.string.delete));

			// The listener gets the adapter itself, so it can tell which option was picked even
			// though the list changes from message to message.
			builder.setAdapter(arrayAdapter, new MessageOptionsListener(this, arrayAdapter, messageType, message, thumbnailFile, shareType, messageId));
			builder.show(); 
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		// Returning false leaves the long press unconsumed.
		return false;
	}

	//private method
	private void createChat(String chatNumber, String chatName) {
		// Inserts an empty chat log row for the number and title, then reads the new id back, so
		// chatId is valid for later inserts.
		ChatModel.insertChatLog(this, chatNumber, chatName, null, null, null, 0L, 0, null);
		chatId = ChatModel.getChatIDByContactNumber(this, chatNumber);
		updateHeader();
		new LoadChatsTask(MessageActivity.this, (byte) 0).execute();
	}

	private void setAvailability(boolean status) {
		// The right-hand drawable of the header logo shows the user's own online or offline state;
		// the header text is then refreshed.
		if (status) {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		} else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
		}
		updateHeader();
	}

	static void deleteMessage(MessageActivity activity, String messageId) {
		// Deletes the row, clears the adapter reference and reloads the list. It then updates the
		// chat log's previous-message preview, tells other screens to refresh with "from" set to
		// "deleteChatMessage", and sends MODE 33 to the messaging service.
		ChatModel.deleteChatByMsgID(activity, messageId);
		activity.messageAdapter = null;
		new LoadChatsTask(activity, (byte) 0).execute();
		ChatModel.updateChatLogPrevMsgByChatID(activity, activity.chatId);
		Intent refresh = new Intent("com.eltero.eltero.chat.refresh");
		refresh.putExtra("from", "deleteChatMessage");
		activity.sendBroadcast(refresh);
		Intent updateBackend = new Intent(activity, ElteroMessagingService.class);
		updateBackend.putExtra("MODE", 33);
		activity.startService(updateBackend);
	}

	// inserts an emoticon at the cursor or sends a sticker right away
	static void onEmoticonSelected(MessageActivity activity, String id, String emoticon) {
		// The emoticon is inserted at the start of the current selection, so selected text is not
		// replaced.
		int selectionStart = activity.messageInput.getSelectionStart();
		String selectMessage = "id:" + id + " emoticon:" + emoticon;
		DebugLog.logDebug();
		if (id.equalsIgnoreCase("emoticon")) {
			activity.messageInput.getText().insert(selectionStart, emoticon);
		} else if (id.equalsIgnoreCase("sticker")) {
			Intent intent = new Intent(activity, ElteroMessagingService.class);
			intent.putExtra("MODE", 10);
			intent.putExtra("buddy", activity.buddy);
			intent.putExtra("recipient", activity.recipient);
			intent.putExtra("message", emoticon);
			if (activity.chatType.equalsIgnoreCase("group")) {
				intent.putExtra("sendType", 2);
			} else {
				intent.putExtra("sendType", 0);
			}
			intent.putExtra("sentdatetime", CommonUtils.nowSeconds());
			intent.putExtra("msgtype", 1);
			intent.putExtra("chatID", activity.chatId);
			activity.startService(intent);
		}
	}

	/**
	 * Static entry points so helper classes can reach the private setWallpaper and
	 * setAvailability.
	 */
	static void applyWallpaper(MessageActivity activity, String wallpaper) {
		activity.setWallpaper(wallpaper);
	}

	static void applyAvailability(MessageActivity activity, boolean status) {
		activity.setAvailability(status);
	}

	/**
	 * Shows the emoji fragment, hides the grid and backspace, and marks the emoji tab as selected.
	 */
	private void showEmojiPanel() {
		stickerGrid.setVisibility(View.GONE);
		emojiconsContainer.setVisibility(View.VISIBLE);

		backspaceButton.setVisibility(View.GONE);

		emojiTab.setTextColor(selectedTextColor);             
		stickerTab.setTextColor(normalTextColor);
		emoticonTab.setTextColor(normalTextColor);

		emojiTab.setBackgroundResource(selectedBackground);          
		stickerTab.setBackgroundResource(normalBackground);
		emoticonTab.setBackgroundResource(normalBackground);
	}

	/**
	 * Builds the chat menu from the current state, so its items and their positions change from
	 * chat to chat.
	 */
	@SuppressWarnings("unchecked")
	private void showChatOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
		ArrayAdapter<String> chatOptionsAdapter = new ArrayAdapter<String>(MessageActivity.this,
				R.layout.dialog_list);

		if (chatType.equalsIgnoreCase("group")) {
			chatOptionsAdapter.add(getResources().getString(R.string.group_info));
			// The user's role in the group is looked up by group foreign key and the user's own
			// phone number.
			String role = GroupDao.getGroupMemberType(this,GroupDao.getGroupChatFKByGroupID(this, recipient),
					AppSettings.getInstance().phoneNumber);
			// Only admins and moderators of an active group can add members, and only while
			// memberCount is below 50.
			if (role.equalsIgnoreCase("admin")||role.equalsIgnoreCase("moderator")) {
				if (GroupDao.isGroupStatusActive(this, recipient) && memberCount < 50) {
					chatOptionsAdapter.add(getResources().getString(R.string.add_new_member));
				}
			}
		} else {
			// Adding to contacts is offered only for non-admin numbers that are not saved yet.
			if (!recipient.startsWith("admin") && 
					!ContactModel.isContactExistByContactNumber(this, recipient)) {
				chatOptionsAdapter.add(getResources().getString(R.string.add_to_contact));
				chatOptionsAdapter.add(getResources().getString(R.string.add_to_existing_contact));
			}
		}

		chatOptionsAdapter.add(getResources().getString(R.string.clear_conversation));
		// Group chats can be cleared but not deleted from this menu.
		if (!chatType.equalsIgnoreCase("group")) {
			chatOptionsAdapter.add(getResources().getString(R.string.delete_chat));
		}

		// The avatar and mute items show the opposite of the current setting, so choosing one
		// flips it.
		if (PreferenceStore.isShowAvatar(MessageActivity.this)) {
			chatOptionsAdapter.add(getResources().getString(R.string.hide_avatar));
		} else {
			chatOptionsAdapter.add(getResources().getString(R.string.show_avatar));
		}

		if (PreferenceStore.isMuteByContactNumber(MessageActivity.this, recipient)) {
			chatOptionsAdapter.add(getResources().getString(R.string.unmute));
		} else {
			chatOptionsAdapter.add(getResources().getString(R.string.mute));
		}

		chatOptionsAdapter.add(getResources().getString(R.string.wallpaper));
		chatOptionsAdapter.add(getResources().getString(R.string.restart));
		chatOptionsAdapter.add(getResources().getString(R.string.exit));
		builder.setAdapter(chatOptionsAdapter, new ChatOptionsListener(MessageActivity.this, chatOptionsAdapter));
		builder.show();
	}

	/**
	 * Builds the sticker list as MessageItems whose code is "(sticker:" plus a file name plus ")",
	 * for example "(sticker:mat_1.png)", with positions numbered across all sets.
	 */
	private static ArrayList getStickers() {
		ArrayList stickers = new ArrayList();
		int index = 0;
		AppSettings settings = AppSettings.getInstance();

		// The optional set adds 10 items first; the rest give 12 + 12 + 30 + 26 + 12 = 92, so the
		// grid holds 102 with it and 92 without.
		if (settings.rayaStickersEnabled) {
			for (int i = 1; i < 11; i++) {
				MessageItem msgItem = new MessageItem();
				StringBuilder file = new StringBuilder();
				file.append("raya_").append(i).append(".png");
				StringBuilder imageName = new StringBuilder();
				imageName.append("(sticker:").append(file.toString()).append(")");
				msgItem.code = imageName.toString();
				file.setLength(0);
				msgItem.position = index++;
				stickers.add(msgItem);
			}
		}

		// Each loop runs from 1 up to one less than its bound, so "i < 13" makes file numbers 1 to
		// 12.
		for (int i = 1; i < 13; i++) {
			MessageItem msgItem = new MessageItem();
			StringBuilder file = new StringBuilder();
			file.append("mat_").append(i).append(".png");
			StringBuilder imageName = new StringBuilder();
			imageName.append("(sticker:").append(file.toString()).append(")");
			msgItem.code = imageName.toString();
			file.setLength(0);
			msgItem.position = index++;
			stickers.add(msgItem);
		}

		for (int i = 1; i < 13; i++) {
			MessageItem msgItem = new MessageItem();
			StringBuilder file = new StringBuilder();
			file.append("minah_").append(i).append(".png");
			StringBuilder imageName = new StringBuilder();
			imageName.append("(sticker:").append(file.toString()).append(")");
			msgItem.code = imageName.toString();
			file.setLength(0);
			msgItem.position = index++;
			stickers.add(msgItem);
		}

		for (int i = 1; i < 31; i++) {
			MessageItem msgItem = new MessageItem();
			StringBuilder file = new StringBuilder();
			file.append("bulat_").append(i).append(".png");
			StringBuilder imageName = new StringBuilder();
			imageName.append("(sticker:").append(file.toString()).append(")");
			msgItem.code = imageName.toString();
			file.setLength(0);
			msgItem.position = index++;
			stickers.add(msgItem);
		}

		for (int i = 1; i < 27; i++) {
			MessageItem msgItem = new MessageItem();
			StringBuilder file = new StringBuilder();
			file.append("api_").append(i).append(".png");
			StringBuilder imageName = new StringBuilder();
			imageName.append("(sticker:").append(file.toString()).append(")");
			msgItem.code = imageName.toString();
			file.setLength(0);
			msgItem.position = index++;
			stickers.add(msgItem);
		}

		for (int i = 1; i < 13; i++) {
			MessageItem msgItem = new MessageItem();
			StringBuilder file = new StringBuilder();
			file.append("siputih_").append(i).append(".png");
			StringBuilder imageName = new StringBuilder();
			imageName.append("(sticker:").append(file.toString()).append(")");
			msgItem.code = imageName.toString();
			file.setLength(0);
			msgItem.position = index++;
			stickers.add(msgItem);
		}

		return stickers;
	}

	/**
	 * Wraps each emoticon string in a MessageItem with position equal to its array index.
	 */
	private ArrayList getEmoticons() {
		int index = 0;
		ArrayList emoticons = new ArrayList();
		for (int i = 0; i < emoticonCodes.length; i++) {
			String name = emoticonCodes[i];
			MessageItem msgItem = new MessageItem();
			msgItem.code = name.toString();
			msgItem.position = index++;
			emoticons.add(msgItem);
		}

		return emoticons;
	}

	/**
	 * Turns a picker, camera, recorder or share result into a sent media message. Codes 700
	 * (wallpaper) and 800 (contact share) are handled first. The rest pick a hashed destination in
	 * a media folder, fill it from the right source, check its size, record it through ChatModel
	 * and start the upload or send.
	 */
	private void handleMediaResult(Intent data, int requestCode) {
		File mediaPath = null, mediaFile;
		String destFileName = null, messageContent = null;

		if (requestCode==700) {
			Uri uri = data.getData();
			// A wallpaper pick is applied and saved as a URI string, and nothing is sent.
			setWallpaper(uri.toString());
			PreferenceStore.editWallpaper(MessageActivity.this, uri.toString());
		} else if (requestCode==800) {
			// Contact sharing runs ContactShareTask on a new thread.
			new Thread(new ContactShareTask(this, data)).start();
		} else {
			AppSettings settings = AppSettings.getInstance();

			switch (requestCode) {
			case 100: //photo
			case 200: //photo
				// The file name is the SHA-1 of the user's number, the recipient and the current
				// seconds, plus an extension; the same inputs within one second give the same
				// name.
				destFileName = CommonUtils.sha1Hash(settings.phoneNumber + recipient + CommonUtils.nowSeconds())
				+ ".jpg";
				mediaPath = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/");
				break;
			case 300: //video
			case 400: //video
				destFileName = CommonUtils.sha1Hash(settings.phoneNumber + recipient + CommonUtils.nowSeconds())
				+ ".mp4";
				mediaPath = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/");
				break;
			case 500: //audio
				destFileName = CommonUtils.sha1Hash(settings.phoneNumber + recipient + CommonUtils.nowSeconds())
				+ ".wav";
				mediaPath = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/");
				break;
			case 600: //location
				double currentLatitute = data.getDoubleExtra("currentLatitute", 0.0);
				double currentLongitude = data.getDoubleExtra("currentLongitude", 0.0);
				// Example: latitude 1.5 and longitude 103.8 give "(location: (1.5,103.8))".
				messageContent = "(location: ("+currentLatitute+","+currentLongitude+"))";
				break;
			}

			if (!mediaPath.exists()) {
				mediaPath.mkdirs();
			}

			mediaFile = new File(mediaPath, destFileName);             

			// A file already at the destination is deleted first, so the new media never lands
			// next to old content.
			if (mediaFile.exists()) {
				mediaFile.delete();
			}

			// Recorded audio is moved into the media folder by rename, so the recorder's path has
			// no file afterwards until the next recording writes it again.
			if (requestCode == 500) { // audio file from the recorder
				String audioFilePath = data.getStringExtra("CurrentFilePath");
				File audioFile = new File(audioFilePath);

				if (audioFile.exists()) {
					audioFile.renameTo(mediaFile);
				}
			} else if (data!=null){ // uri from camera/gallery
				try {
					// A shared file from the launch intent takes priority over the Intent's URI;
					// once onCreate ends, extrasFile is null and the picker URI is used.
					if (extrasFile!=null && !extrasFile.isEmpty()) {
						mediaUri = Uri.fromFile(new File(extrasFile));
					} else {
						mediaUri = data.getData();
					}
				} catch (Exception e) {
					String mediaMessage = "processMedia" + " Exception: " + e.getMessage();
					DebugLog.logError();
				}

				if (mediaUri==null) {
					// With no URI, the Bitmap in the "data" extra is saved, as a camera capture
					// returns without an output URI.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ImageUtils.createFileFromBitmap(bitmap, mediaFile);
				} else {
					ImageUtils.copyFileFromUri(MessageActivity.this, mediaUri, mediaFile);
				}
			} else if (pendingImageBytes!=null){ // uri from background
				// With no Intent at all, pendingImageBytes is used if present; otherwise the file
				// is copied from cameraUri.
				DebugLog.logDebug();
				ImageUtils.createFileFromBytes(pendingImageBytes, mediaFile);
			} else { // uri from camera
				ImageUtils.copyFileFromUri(MessageActivity.this, cameraUri, mediaFile);
			}

			// Only photos are recompressed; video and audio are kept as they are.
			if (requestCode == 100 || requestCode == 200) {
				ImageUtils.compressImage(mediaFile);
			}

			// Integer division in whole megabytes: a 12.9 MB file gives 12 and is accepted, a 13
			// MB file gives 13 and is rejected with the max-size toast.
			if (mediaFile.length() / (1024 * 1024) > 12) {
				PopupWidget.showToast(MessageActivity.this, getResources().
						getString(R.string.max_size));
			} else {
				// The message id is the recipient followed by the current seconds, for example
				// "60123" and 1000 give "601231000"; the same id goes to the upload service as
				// "msgID".
				String sender = settings.phoneNumber, 
						receiver = recipient, messageId = recipient
						+ CommonUtils.nowSeconds();
				long sentDate = CommonUtils.nowSeconds();
				int messageType = 0;
				String buddyType;

				// Group messages are stored with buddy type "groupchat"; single chats use an empty
				// string.
				if (chatType.equalsIgnoreCase("group")) {
					buddyType = "groupchat";
				} else {
					buddyType = "";
				}

				String name = settings.phoneNumber;
				String text = null;

				// Message types follow the scheme used elsewhere: 2 photo, 4 video, 3 audio. text
				// is the word shown as the chat's last-message preview.
				switch (requestCode) {
				case 100:
				case 200:
					messageType = 2;
					text = getResources().getString(R.string.photo);
					break;
				case 300:
				case 400:
					messageType = 4;
					text = getResources().getString(R.string.video);
					break;
				case 500:
					messageType = 3;
					text = getResources().getString(R.string.audio);
					break;
				}

				// Nothing is recorded or uploaded when the destination file is missing; the user
				// sees a file-not-found toast instead.
				if (mediaFile.exists()) {
					ChatModel.insertChatMessage(this, sender, chatId, receiver, messageId, sentDate,
							2, 0, 4,
							messageType, buddyType, name, null, destFileName);

					// The list is reloaded right after the insert so the new item shows before the
					// upload finishes.
					new LoadChatsTask(MessageActivity.this, (byte) 0).execute();

					// The chat log preview takes the media word, the send time and the current
					// unread count.
					int unread = ChatModel.getMessageUnreadByContactNumber(this, recipient);
					ChatModel.updateChatLogByChatID(this, chatId, text, sentDate, unread);
					Intent updateBackend = new Intent(MessageActivity.this, ElteroMessagingService.class);
					updateBackend.putExtra("MODE", 33);
					startService(updateBackend);

					switch (requestCode) {
					case 100:
					case 200:
					case 300:
					case 400:
					case 500:
						try {
							// Media upload is MODE 2 of ElteroMediaService and carries the file
							// name, message id, chat details, and folder and thumbnail paths for
							// its type; audio gets an empty thumbnail path.
							Intent service = new Intent(this, ElteroMediaService.class);
							service.putExtra("MODE", 2);
							service.putExtra("filename", mediaFile.getName());
							service.putExtra("chatID", chatId);
							service.putExtra("buddy", buddy);
							service.putExtra("recipient", recipient);
							service.putExtra("contactNumber", settings.phoneNumber);

							if (chatType.equalsIgnoreCase("group")) {
								service.putExtra("sendType", 2);
							} else {
								service.putExtra("sendType", 0);
							}

							service.putExtra("sentdatetime", CommonUtils.nowSeconds());
							service.putExtra("msgID", messageId);
							service.putExtra("uploadInProgress", true);

							if (requestCode == 100 || requestCode == 200) {
								service.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/");
								service.putExtra("pathThumb", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/");
								service.putExtra("media_type", 2);
							} else if (requestCode == 300 || requestCode == 400) {
								service.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/");
								service.putExtra("pathThumb", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/");
								service.putExtra("media_type", 4);
							} else if (requestCode == 500) {
								service.putExtra("path", ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Audio/");
								service.putExtra("pathThumb", "");
								service.putExtra("media_type", 3);
							}
							startService(service);
						} catch(Exception e){
							PopupWidget.showToast(MessageActivity.this, "Failed");
							DebugLog.logException(e);
						}
						break;
					case 600:
						try {
							// Locations go through the messaging service as a text body with
							// msgtype 7.
							Intent serviceMsg = new Intent(this, ElteroMessagingService.class);
							serviceMsg.putExtra("MODE", 10);
							serviceMsg.putExtra("buddy", buddy);
							serviceMsg.putExtra("recipient", recipient);
							serviceMsg.putExtra("message", messageContent);
							if (chatType.equalsIgnoreCase("group")) {
								serviceMsg.putExtra("sendType", 2);
							} else {
								serviceMsg.putExtra("sendType", 0);
							}
							serviceMsg.putExtra("sentdatetime", CommonUtils.nowSeconds());
							serviceMsg.putExtra("msgtype", 7);
							serviceMsg.putExtra("chatID", chatId);
							startService(serviceMsg);
						} catch(Exception e){
							PopupWidget.showToast(MessageActivity.this, "Failed");
							DebugLog.logException(e);
						}
						break;
					}
				} else {
					PopupWidget.showToast(MessageActivity.this, getResources().getString(R.string.file_not_found));
				}
			}
		}
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the comparison. The separator
	 * test keeps a sibling such as "/data/app2/x" from matching "/data/app". Any IOException
	 * returns true, so a path that cannot be resolved is refused.
	 */
	private boolean isInsideAppData(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			DebugLog.logException(e);
			return true;
		}
	}

	/**
	 * A null value means no wallpaper and sets dark gray. Otherwise the URI is opened through the
	 * content resolver and turned into a Drawable, and any failure also falls back to dark gray.
	 */
	private void setWallpaper(String wallpaper) {
		try {
			if (wallpaper!=null) {
				Uri imageUri = Uri.parse(wallpaper);                
				Drawable d = Drawable.createFromStream(
						getContentResolver().openInputStream(imageUri), 
						imageUri.toString());

				// setBackground needs API 16; older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					chatFrame.setBackground(d);
				} else {
					chatFrame.setBackgroundDrawable(d);
				}
			} else {
				chatFrame.setBackgroundResource(R.color.dark_gray);
			}
		} catch (Exception e) {
			String wallpaperMessage = "setWallpaper" + " Exception: "+e.getMessage();
			DebugLog.logError();
			chatFrame.setBackgroundResource(R.color.dark_gray);
		}
	}

	/**
	 * Stops and releases the recorder once, registers the file with the media store, and asks the
	 * media scanner to pick it up. isRecordStopped guards a second call, since stopping a
	 * MediaRecorder twice throws.
	 */
	final void stopAudioRecord() {
		try {
			if (isRecording && !isRecordStopped) {
				// The flag is set before stopping; if stop throws, a later call will not try
				// again.
				isRecordStopped = true;

				recordingTimer.cancel();

				if (recorder!=null) {
					recorder.stop();
					recorder.release();
				}

				ContentValues content_values = new ContentValues(4);
				long current_time = System.currentTimeMillis();
				content_values.put(MediaStore.Audio.Media.TITLE, "audio"
						+ audioFile.getName());
				// DATE_ADDED is stored in seconds: for example, 5000 ms gives 5.
				content_values.put(MediaStore.Audio.Media.DATE_ADDED, 
						(int) (current_time / 1000));
				content_values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
				content_values.put(MediaStore.Audio.Media.DATA, 
						audioFile.getAbsolutePath());
				content_values.put(MediaStore.Audio.Media.SIZE, audioFile.length());

				Uri audio_uri = getContentResolver().insert(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						content_values);
				// The scanner gets the URI returned by the insert, which may be null if the insert
				// failed.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						audio_uri));

				// The label changes to prompt sending; the caller in onClick then hides it and
				// sends the file.
				recordTimerView.setText("Send audio >>");

			}
		} catch (Exception e) {
			String stopMessage = "stopAudioRecord" + " Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}

	//for sending audio, timer, counting
	private boolean isRecording = false, isRecordStopped = false;
	/**
	 * The recorder is built again for each recording in onClick.
	 */
	private MediaRecorder recorder= null;
	private Timer recordingTimer = null;

	/**
	 * Aborts a recording: restores the input UI, cancels the timer, stops and releases the
	 * recorder, and deletes the partial file. It does nothing unless isRecording is set, so after
	 * a normal send it has no effect.
	 */
	final void cancelRecord() {
		try {
			if (isRecording) {
				isRecording = false;

				messageInput.setVisibility(View.VISIBLE);
				socialButton.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.VISIBLE);

				recordTimerView.setVisibility(View.GONE);
				sendButton.setImageResource(R.drawable.ic_action_record);

				recordingTimer.cancel();

				if (recorder!=null) {
					recorder.stop();
					recorder.release();
				}

				// Deleting the file leaves audioFile pointing to a missing path, which the next
				// recording writes again.
				if (audioFile.exists()) {
					audioFile.delete();
				}
			}
		} catch (Exception e) {
			String cancelMessage = "cancelRecord" + " Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
}
