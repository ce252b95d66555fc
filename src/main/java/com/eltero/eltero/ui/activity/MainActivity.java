/*
 * Hosts the app's main screen as three swipeable tabs (chat, call, settings), each built through
 * TabPagerAdapter over a TabHost and ViewPager, with a badge count on the chat and call tabs.
 * onCreate builds the tabs only when a profile exists; otherwise it clears app data and relaunches
 * the process at SplashActivity. The static tabHost and activity fields let the static dialog and
 * menu helpers work from outside an instance, so they rely on onCreate having run first. onResume
 * and onPause pair the badge broadcast receiver and the messaging service's msgNotify flag. A
 * second back press on the call tab exits the screen.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.call.CallTabFragment;
import com.eltero.eltero.ui.chat.ChatTabFragment;
import com.eltero.eltero.ui.option.OptionFragment;
import com.eltero.eltero.ui.option.OptionFragment2;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

import java.util.Timer;

public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Static so that the static helpers and other classes can read the current tab; set on each
	 * profile-present onCreate.
	 */
	public static TabHost tabHost;
	Timer exitTimer = new Timer();
	TextView chatBadges, callBadges;
	private TextView settingBadges;
	static String TAG = "MainActivity";
	/**
	 * Set at the start of onCreate and used as the Context by the static dialog helpers.
	 */
	public static Activity activity;
	static Dialog duplicateDialog;
	/**
	 * Stops showDuplicateRegistrationDialog from stacking a second dialog while it is true.
	 */
	public static boolean duplicateShowing = false;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives badge broadcasts
	 * while this screen is in the foreground.
	 */
	private BroadcastReceiver badgeReceiver = new MainBadgeReceiver(MainActivity.this);
	private TabPagerAdapter tabAdapter;
	private ViewPager viewPager;
	// Get tab's layout view
	private View createChatTabView(int count) {
		// The view is inflated with no parent because the TabHost attaches it as the tab
		// indicator.
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_badges, null);
		ImageView img = (ImageView) v.findViewById(R.id.img_tab);
		chatBadges = (TextView) v.findViewById(R.id.txt_badges);
		try {
			// Only a positive count shows the badge: 3 displays "3", while 0 or a negative value
			// hides it with GONE so it takes no space.
			if (count > 0) {
				chatBadges.setVisibility(View.VISIBLE);
				chatBadges.setText(Integer.toString(count));
			} else {
				chatBadges.setVisibility(View.GONE);
			}
			img.setImageResource(R.drawable.tab_chat);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return v;
	}
	private View createCallTabView(int count) {
		// Built the same way as the chat tab; each call replaces the callBadges reference with the
		// new view's badge.
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_badges, null);
		ImageView img = (ImageView) v.findViewById(R.id.img_tab);
		callBadges = (TextView) v.findViewById(R.id.txt_badges);
		try {
			if (count > 0) {
				callBadges.setVisibility(View.VISIBLE);
				callBadges.setText(Integer.toString(count));
			} else {
				callBadges.setVisibility(View.GONE);
			}
			img.setImageResource(R.drawable.tab_call);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return v;
	}
	/**
	 * The settings tab has no count, so its badge is always hidden.
	 */
	private View createSettingTabView() {
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_badges, null);
		ImageView img = (ImageView) v.findViewById(R.id.img_tab);
		settingBadges = (TextView) v.findViewById(R.id.txt_badges);
		try {
			settingBadges.setVisibility(View.GONE);
			img.setImageResource(R.drawable.tab_setting);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return v;
	}
	public static void showDeactivatedDialog() {
		// App data is cleared before the dialog appears, so both buttons act on a reset app.
		ElteroMediaService.clearAppData(MainActivity.activity);
		duplicateDialog = new Dialog(activity);
		duplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		duplicateDialog.setContentView(R.layout.dialog_confirm);
		((TextView) duplicateDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
		((TextView) duplicateDialog.findViewById(R.id.txt_msg)).setText(activity.getResources().getString(R.string.deactivate_success));
		Button btn = ((Button) duplicateDialog.findViewById(R.id.btn_no));
		btn.setText(activity.getResources().getString(R.string.exit));
		// "Exit" sits on the no button and "register new" on the yes button of the shared confirm
		// layout.
		btn.setOnClickListener(new KillProcessClickListener());
		btn = ((Button) duplicateDialog.findViewById(R.id.btn_yes));
		btn.setText(activity.getResources().getString(R.string.register_new));
		btn.setOnClickListener(new RestartAppClickListener());
		duplicateDialog.show();
	}
	public static void showDuplicateRegistrationDialog() {
		try {
			if (!duplicateShowing) {
				duplicateShowing = true;
				duplicateDialog = new Dialog(activity);
				duplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				duplicateDialog.setContentView(R.layout.dialog_info);
				// Not cancelable, so back and outside touches cannot dismiss it; only the OK
				// button closes it.
				duplicateDialog.setCancelable(false);
				((TextView) duplicateDialog.findViewById(R.id.txt_title)).setVisibility(View.GONE);
				((TextView) duplicateDialog.findViewById(R.id.txt_msg)).setText(activity.getResources().getString(R.string.duplicate_registration));
				Button btnOK = ((Button) duplicateDialog.findViewById(R.id.btn_ok));
				btnOK.setOnClickListener(new ConfirmCancelClickListener());
				duplicateDialog.show();
			}
		} catch (Exception e) {
			String message = "showAlert Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The tab index picks the menu flag: 0 gives "chat", 1 gives "call" and 2 gives "option".
		// Returning true lets the menu proceed after the dialog is shown.
		int currentTab = tabHost.getCurrentTab();
		switch (currentTab) {
		case 0:
			showOptionsDialog(this, "chat");
			break;
		case 1:
			showOptionsDialog(this, "call");
			break;
		case 2:
			showOptionsDialog(this, "option");
			break;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		try {
			// When back handling is enabled, the chat and settings tabs first return to page 1,
			// and only the call tab counts presses toward exiting.
			if (backPressEnabled) {
				// find out which tab should be display currently and
				// accordingly decide
				int currentTab = tabHost.getCurrentTab();
				switch (currentTab) {
				case 0:
					// chatTab
					viewPager.setCurrentItem(1, true);
					break;
				case 1:
					// callTab
					if (exitPending) {
						// this should be the second time that back press is
						// called, so exit app
						exitTimer.cancel();
						exitPending = false;
						MainActivity.this.finish();
					} else {
						exitPending = true;
						PopupWidget.showToast(activity, "Press the back key again to close the app");
						// A cancelled java.util.Timer cannot schedule again, so each first press
						// creates a fresh one. The task starts at once and repeats every second.
						exitTimer = new Timer();
						exitTimer.scheduleAtFixedRate(new MainActivityTimerTask(this), 0, 1000);
					}
					break;
				case 2:
					// optionTab
					viewPager.setCurrentItem(1, true);
					break;
				}
			} else {
				// With back handling off, the settings tab routes back to its header logo's click
				// handler, and the other tabs use the default behaviour.
				switch (tabHost.getCurrentTab()) {
				case 2: {
					OptionFragment.headerLogo.performClick();
				}
					break;
				default:
					super.onBackPressed();
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while handling back ends the whole process.
			System.exit(0);
		}
	}
	boolean exitPending = false;

	/**
	 * The second back press must come within the three ticks of MainActivityTimerTask.
	 */
	void onExitTimeout() {
		exitPending = false;
	}
	public static boolean backPressEnabled = false;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Only the tab tag is saved, under the key "tab".
			outState.putString("tab", tabHost.getCurrentTabTag()); // save the
																	// tab
																	// selected
		} catch (Exception e) {
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			activity = MainActivity.this;
			if (ProfileModel.isProfileExist(MainActivity.this)) {
				// The tabs read the account from AppSettings as they are built.
				AppSettings.getInstance().loadProfile(this);
				setContentView(R.layout.activity_main);
				int callCount = CallModel.getCallBadges(MainActivity.activity);
				int chatCount = ChatModel.getChatBadges(MainActivity.activity);
				tabHost = (TabHost) findViewById(android.R.id.tabhost);
				tabHost.setup();
				viewPager = (ViewPager) findViewById(R.id.pager);
				// Four is more than the two neighbours three pages need, so every tab fragment
				// stays alive while swiping.
				viewPager.setOffscreenPageLimit(4);
				tabAdapter = new TabPagerAdapter(this, tabHost, viewPager);
				tabAdapter.addTab(tabHost.newTabSpec("chat").setIndicator(createChatTabView(chatCount)), ChatTabFragment.class);
				tabAdapter.addTab(tabHost.newTabSpec("call").setIndicator(createCallTabView(callCount)), CallTabFragment.class);
				tabAdapter.addTab(tabHost.newTabSpec("setting").setIndicator(createSettingTabView()), OptionFragment2.class);
				// Attaches a listener to each tab indicator added above.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new PopBackStackTouchListener(this));
				}
				// The screen opens on page 1, the same page the back-press handling returns to.
				viewPager.setCurrentItem(1);
			} else {
				// no profile: clear data and restart through the splash screen
				ElteroMediaService.clearAppData(MainActivity.activity);
				Intent i = new Intent(MainActivity.activity, SplashActivity.class);
				// The alarm lives in the system AlarmManager, so it still fires 100 ms later after
				// System.exit below has killed the process, and SplashActivity starts in a fresh
				// process.
				PendingIntent pi = PendingIntent.getActivity(MainActivity.activity, 123456, i, Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) MainActivity.activity.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
				System.exit(0);
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	public static void showOptionsDialog(Activity activity, String flag) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialog_list);
		// "main" adds all four actions. A flag that matches none of the four branches gets only
		// the restart and exit items.
		if (flag.equalsIgnoreCase("main")) {
			arrayAdapter.add(activity.getResources().getString(R.string.make_call));
			arrayAdapter.add(activity.getResources().getString(R.string.reset_call_log));
			arrayAdapter.add(activity.getResources().getString(R.string.new_chat));
			arrayAdapter.add(activity.getResources().getString(R.string.new_group_chat));
		} else if (flag.equalsIgnoreCase("call")) {
			arrayAdapter.add(activity.getResources().getString(R.string.make_call));
			arrayAdapter.add(activity.getResources().getString(R.string.reset_call_log));
		} else if (flag.equalsIgnoreCase("chat")) {
			arrayAdapter.add(activity.getResources().getString(R.string.new_chat));
			arrayAdapter.add(activity.getResources().getString(R.string.new_group_chat));
			arrayAdapter.add(activity.getResources().getString(R.string.reset_chat_log));
		} else if (flag.equalsIgnoreCase("option")) {
			arrayAdapter.add(activity.getResources().getString(R.string.edit_profile));
		}
		// Restart and exit are appended last for every flag; for example, "call" yields make call,
		// reset call log, restart and exit.
		arrayAdapter.add(activity.getResources().getString(R.string.restart));
		arrayAdapter.add(activity.getResources().getString(R.string.exit));
		// The listener receives the same adapter that holds the item texts, along with the
		// activity.
		builder.setAdapter(arrayAdapter, new MainMenuListener(arrayAdapter, activity));
		builder.show();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public void onDestroy() {
		Intent intent = new Intent(this, ElteroMessagingService.class);
		// Tells the messaging service, in mode 24, that the main screen is being destroyed.
		intent.putExtra("MODE", 24);
		intent.putExtra("from", "onDestroy");
		startService(intent);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		try {
			if (getIntent() != null && getIntent().getExtras() != null) {
				if (getIntent().getStringExtra("notify") != null) {
					String message = "onResume getIntent notify: " + getIntent().getExtras().getString("notify");
					DebugLog.logDebug();
					// The "notify" extra must be a numeric tab index. A non-numeric value throws,
					// and the catch below then skips everything after it, including registering
					// the receiver.
					tabHost.setCurrentTab(Integer.parseInt(getIntent().getExtras().getString("notify")));
				}
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// msgNotify is true only while the settings tab is showing; onPause clears it again.
			if (tabHost.getCurrentTab() == 2) {
				// setting tab
				ElteroMessagingService.msgNotify = true;
			} else {
				ElteroMessagingService.msgNotify = false;
			}
			GlobalNotifier.refreshChatNotification(MainActivity.activity);
			// Contact sync in mode 5 starts either when the launching intent asks for activation
			// or when the stored preference requests it.
			if (getIntent().getBooleanExtra("isActivate", false) || PreferenceStore.getContactSync(MainActivity.this)) {
				Intent i = new Intent(MainActivity.this, ElteroMediaService.class);
				i.putExtra("MODE", 5);
				i.putExtra("from", "activate");
				startService(i);
			}
			// Mode 33 is sent to the messaging service on every resume.
			Intent i = new Intent(this, ElteroMessagingService.class);
			i.putExtra("MODE", 33);
			startService(i);
			registerReceiver(badgeReceiver, new IntentFilter("com.eltero.eltero.option.badges"));
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		ElteroMessagingService.msgNotify = false;
		try {
			// unregisterReceiver throws if the receiver was never registered, which happens when
			// onResume failed before registering it.
			unregisterReceiver(badgeReceiver);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		super.onPause();
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume read the extras of the newest launch, not the first
		// one.
		setIntent(intent);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
