/*
 * Drives the app's main screen under Robolectric: the tab badges, the menu-key options, the chat
 * list, the call log and its grouping rule, favourites and the directory. Each UI test starts from
 * Start.landing with its own number and keeps the returned MainActivity in main, which the helpers
 * menu and page read. The helpers menu, pick and confirm open, choose from and accept dialogs, and
 * each calls AppHost.run(0) so work that is due now runs before the next check. started and list
 * consume started intents in order and poll adapters until they hold an exact row count. Three
 * tests skip the UI and go straight to the content provider, the database helper and the call-log
 * query.
 */
package com.eltero.eltero.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.db.CallLogUri;
import com.eltero.eltero.db.DatabaseHelper;
import com.eltero.eltero.db.MessageUri;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.activity.option.EditActivity;
import com.eltero.eltero.ui.call.CallLogEntry;
import com.eltero.eltero.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The tabbed home, the chat list, the call log, favourites and the directory, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    static {
        // Runs once when the class loads, before any test, and the returned server is not kept.
        TestBackend.server();
    }

    /**
     * Set by each UI test from Start.landing. menu() and page() dereference it, so they work only
     * after a test has assigned it.
     */
    MainActivity main;

    /**
     * Resolves the label through the application's resources, so expected menu texts follow the
     * resources Robolectric loads.
     */
    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The options dialog the menu key opens. */
    AlertDialog menu() {
        // Closing before opening makes every call show the options afresh. AppHost.run(0) then
        // runs the work due now, and only after that is the latest alert dialog read, so the
        // dialog returned is the one this call opened.
        main.closeOptionsMenu();
        main.openOptionsMenu();
        AppHost.run(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the labels in adapter order through String.valueOf, so a null item appears as "null".
     * The order matters because the first test compares the whole list.
     */
    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    static void pick(AlertDialog dialog, int label) {
        // indexOf returns -1 for a missing label. The assertion message then prints every offered
        // item, so a failure shows the actual menu before any click is tried.
        int index = items(dialog).indexOf(s(label));
        assertTrue(s(label) + " in " + items(dialog), index >= 0);
        shadowOf(dialog).clickOnItem(index);
        AppHost.run(0);
    }

    static void confirm() {
        // Assumes the newest dialog is the app's yes/no confirmation. A dialog without btn_yes
        // makes findViewById return null and the test fails here.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHost.run(0);
    }

    static Intent started(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns. Successive calls therefore match
        // starts in the order they happened, and a missing start gives a null intent that fails on
        // getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list once its adapter holds the count of rows. */
    static ListView list(View page, int id, int count) {
        ListView list = (ListView) page.findViewById(id);
        // Polls for up to 10000 ms until an adapter is set and its count equals the expected count
        // exactly. A list that grows past the count never matches, so the wait times out instead
        // of passing early.
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
        return list;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row with no view to reuse, so the row is not the one on
        // screen. Clicks on it still reach whatever listeners the adapter attached while building
        // it.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    View page(int container) {
        // Looks up the fragment hosted in the given container and returns its view. An empty
        // container fails with a NullPointerException.
        return main.getSupportFragmentManager().findFragmentById(container).getView();
    }

    static TextView badge(String tab) {
        // Goes through the shadow of the static tabHost to the tab spec with this tag, then to its
        // indicator view, where txt_badges holds the count.
        return (TextView) shadowOf(shadowOf(MainActivity.tabHost).getSpecByTag(tab)).getIndicatorAsView().findViewById(R.id.txt_badges);
    }

    @Test
    public void homeShowsTheBadgesAndTheMenuKeyOptionsDoWhatTheySay() throws Exception {
        main = (MainActivity) Start.landing("60123451201");
        // The program's start shows no dialog over the home. The missed call is then stored
        // directly, and the messaging service is started with MODE 33. The test waits for the call
        // tab's badge to show "1" while the chat tab's badge stays hidden.
        assertNull("no dialog over the home at start", ShadowDialog.getLatestDialog());
        CallModel.insertAsMisscallByContactNumber(main, "60123451299");
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 33));
        assertTrue(AppHost.waitUntil(() -> badge("call").getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", badge("call").getText().toString());
        assertEquals(View.GONE, badge("chat").getVisibility());

        AlertDialog menu = menu();
        // On the call tab, which is the tab shown at start, the options are exactly these four, in
        // this order.
        assertEquals(Arrays.asList(s(R.string.make_call), s(R.string.reset_call_log), s(R.string.restart), s(R.string.exit)), items(menu));
        pick(menu, R.string.make_call);
        // Make call opens the contact picker with type 1. Choosing reset and confirming then
        // empties the stored call log.
        assertEquals(1, started(ContactActivity.class).getIntExtra("type", 0));
        pick(menu(), R.string.reset_call_log);
        confirm();
        assertTrue(CallModel.getAllCallLog(main).isEmpty());

        // The options follow the current tab. On the chat tab, new chat and new group chat open
        // the picker with types 6 and 5.
        MainActivity.tabHost.setCurrentTabByTag("chat");
        AppHost.run(0);
        pick(menu(), R.string.new_chat);
        assertEquals(6, started(ContactActivity.class).getIntExtra("type", 0));
        pick(menu(), R.string.new_group_chat);
        assertEquals(5, started(ContactActivity.class).getIntExtra("type", 0));
        // A chat row is stored first, so the reset has something to remove and the empty result
        // means a real deletion.
        ChatModel.insertChatLog(main, "60123451298", "Bob", null, "hello", "true", CommonUtils.nowSeconds(), 0, null);
        pick(menu(), R.string.reset_chat_log);
        confirm();
        assertTrue(ChatModel.getAllChatLog(main).isEmpty());

        MainActivity.tabHost.setCurrentTabByTag("setting");
        AppHost.run(0);
        pick(menu(), R.string.edit_profile);
        // On the settings tab, edit profile opens EditActivity with EDIT_KEY 0. The default of -1
        // tells a missing extra apart from 0.
        assertEquals(0, started(EditActivity.class).getIntExtra("EDIT_KEY", -1));
    }

    @Test
    public void chatListShowsChatsAndGroupsOpensThemAndDeletesAChat() throws Exception {
        main = (MainActivity) Start.landing("60123451202");
        long now = CommonUtils.nowSeconds();
        // Both chats carry the same timestamp, now. The group chat's foreign key is looked up by
        // group id, so the second row is a group conversation.
        ChatModel.insertChatLog(main, "60123451297", "Bob", null, "hello", "true", now, 0, null);
        GroupDao.insertGroup(main, "grp12", 1, "Team", null, 0, 0);
        ChatModel.insertChatLog(main, "grp12", "Team", null, "hi all", "false", now, 0, GroupDao.getGroupChatFKByGroupID(main, "grp12"));
        MainActivity.tabHost.setCurrentTabByTag("chat");
        // The list must reach exactly two rows, with Bob first and Team second.
        ListView list = list(page(R.id.layoutChatPage), R.id.lv_chat_list, 2);
        assertEquals("Bob", text(row(list, 0), R.id.chat_name));
        assertEquals("Team", text(row(list, 1), R.id.chat_name));

        // A single chat opens MessageActivity tagged "single" with the contact's number. A group
        // chat opens it tagged "group".
        row(list, 0).performClick();
        Intent chat = started(MessageActivity.class);
        assertEquals("single", chat.getStringExtra("TAG"));
        assertEquals("60123451297", chat.getStringExtra("contactNumber"));
        row(list, 1).performClick();
        assertEquals("group", started(MessageActivity.class).getStringExtra("TAG"));

        // A long press offers add to contact, which starts an ACTION_INSERT for a result. Once the
        // result comes back OK, a service is started with from set to "manual". peek leaves that
        // service intent in the queue.
        row(list, 0).performLongClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.add_to_contact);
        ShadowActivity.IntentForResult insert = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        shadowOf(main).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
        assertEquals("manual", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("from"));
        // After delete chat is confirmed, the list is re-read and must hold only the group.
        row(list, 0).performLongClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.delete_chat);
        confirm();
        assertEquals("Team", text(row(list(page(R.id.layoutChatPage), R.id.lv_chat_list, 1), 0), R.id.chat_name));
        // The test waits up to 20 s for ElteroMediaService.syncing to become false, so it ends
        // only after that work has stopped.
        assertTrue(AppHost.waitUntil(() -> !ElteroMediaService.syncing, 20000));
    }

    @Test
    public void callLogGroupsCallsShowsTheCardWithRecentCallsAndDeletes() throws Exception {
        main = (MainActivity) Start.landing("60123451203");
        String caller = "60123451296";
        // Two outgoing calls and one missed call from the same caller give two rows. The outgoing
        // row's call_count shows 2.
        CallModel.insertAsOutgoingcallByContactNumber(main, caller);
        CallModel.insertAsOutgoingcallByContactNumber(main, caller);
        CallModel.insertAsMisscallByContactNumber(main, caller);
        // This broadcast, with from set to "call", makes the call page reload before the list is
        // polled.
        main.sendBroadcast(new Intent("com.eltero.eltero.call.refresh").putExtra("from", "call"));
        ListView list = list(page(R.id.layoutCallPage), R.id.lv_call, 2);
        // The row order is taken from CallModel.getAllCallLog. This assumes the adapter lists rows
        // in the same order as that query.
        View out = row(list, "OUTGOING".equals(callType(list, 0)) ? 0 : 1);
        assertEquals("2", text(out, R.id.call_count));

        // Tapping the call type opens a card whose recent list holds all three calls, both
        // outgoing and missed. The card is dismissed so the next latest dialog is the delete menu.
        out.findViewById(R.id.call_type).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) card.findViewById(R.id.lv_recent)).getAdapter().getCount());
        card.dismiss();

        out.findViewById(R.id.ll_row).performLongClick();
        // Deleting the outgoing row leaves one row, and it is the missed call.
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.delete);
        confirm();
        assertEquals("MISSED", callType(list(page(R.id.layoutCallPage), R.id.lv_call, 1), 0));
    }

    /** The rule the call log rests on: one row per caller, type, read state and local day, newest first. */
    @Test
    public void callLogRowsGroupPerCallerTypeAndDayNewestFirst() {
        Context app = RuntimeEnvironment.getApplication();
        // today is noon local time, in seconds, and yesterday is 86400 s earlier. That keeps every
        // inserted time well inside its own local day.
        long today = new GregorianCalendar(2024, Calendar.JUNE, 12, 12, 0).getTimeInMillis() / 1000, yesterday = today - 86400;
        // Trace: the two outgoing calls yesterday merge into one row with x2. Today's outgoing
        // call at -30 s stays separate because its day differs. Ordered by time, the rows are the
        // incoming call (0 s), the outgoing call (-30 s), caller 92's missed call (-60 s), and
        // then yesterday's pair.
        call(app, "60123451291", "OUTGOING", yesterday - 60);
        call(app, "60123451291", "OUTGOING", yesterday);
        call(app, "60123451292", "MISSED", today - 60);
        call(app, "60123451291", "OUTGOING", today - 30);
        call(app, "60123451291", "INCOMING", today);
        List<String> rows = new ArrayList<>();
        // substring(9) keeps the last two digits of the 11-digit number. A row earlier than one
        // hour before noon is tagged yesterday. The expected "x2" shows that isRead carries the
        // merged count.
        for (CallLogEntry row : CallModel.getAllCallLog(app)) rows.add(row.number.substring(9) + " " + row.callType + " x" + row.isRead + (row.dateTime < today - 3600 ? " yesterday" : ""));
        assertEquals(Arrays.asList("91 INCOMING x1", "91 OUTGOING x1", "92 MISSED x1", "91 OUTGOING x2 yesterday"), rows);
    }

    static void call(Context context, String caller, String type, long time) {
        // Writes a raw call row through the provider at CallLogUri, marked unread, with an empty
        // duration. The caller's name is left unset.
        ContentValues values = new ContentValues();
        values.put("log_caller", caller);
        values.put("log_calltype", type);
        values.put("log_data_dt", time);
        values.put("log_isread", 0);
        values.put("log_duration", "");
        context.getContentResolver().insert(CallLogUri.uri, values);
    }

    static String callType(ListView list, int position) {
        // Reads the type from the stored log rather than from the row view. The result is only
        // valid if the list shows rows in query order.
        return CallModel.getAllCallLog(list.getContext()).get(position).callType;
    }

    /** The app's database: an older one (version 22) gets the later columns when the app opens it. */
    @Test
    public void aVersion22DatabaseGetsTheLaterColumnsWhenTheAppOpensIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds eltero2.db by hand with only the older tables and columns, then stamps it as
        // version 22. DatabaseHelper then opens it as an existing database and must bring it up to
        // date.
        File file = app.getDatabasePath("eltero2.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table contactlist (_id INTEGER PRIMARY KEY,contact_number TEXT,contact_name TEXT)");
        old.execSQL("create table groupchat (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid TEXT)");
        old.execSQL("create table calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,log_caller TEXT,log_caller_name TEXT,log_data_dt INTEGER,log_calltype TEXT,log_isread TEXT,log_duration TEXT)");
        old.setVersion(22);
        old.close();
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Each query throws if its column does not exist. Closing the cursors right away is enough
        // for the check.
        db.rawQuery("SELECT contact_isfavourite, contact_islocation FROM contactlist", null).close();
        db.rawQuery("SELECT moderatorlimit FROM groupchat", null).close();
    }

    @Test
    public void oneMessageIsDeletedByItsRowUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("msgid", "m1");
        // insert returns the new row's Uri. Deleting by that Uri must remove exactly one row.
        Uri row = resolver.insert(MessageUri.uri, values);
        assertEquals(1, resolver.delete(row, null, null));
    }

    @Test
    public void favouritesAreAddedThroughTheContactPickerListedAndRemoved() throws Exception {
        main = (MainActivity) Start.landing("60123451204");
        // Carol is stored as a contact, so the picker has one entry. The favourites view is taken
        // from the window root before the add click, so it can be searched after the picker
        // returns.
        ContactModel.updateContactByContactNumber(main, "60123451295", "Carol", 0);
        page(R.id.layoutCallPage).findViewById(R.id.header_favourite).performClick();
        AppHost.run(0);
        View favourites = main.findViewById(R.id.ll_add_favourite).getRootView();
        main.findViewById(R.id.ll_add_favourite).performClick();
        // Pausing main mirrors the screen going behind the picker. The request must be the contact
        // picker with type 14.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(14, request.intent.getIntExtra("type", 0));

        // The picker is really started, its single contact is selected, and header_txt confirms
        // the choice, which finishes the picker. Its result intent is handed back to main, and
        // resuming main reloads the favourites to one row.
        ContactActivity picker = (ContactActivity) AppHost.start(request.intent);
        ListView contacts = list(picker.getWindow().getDecorView(), R.id.lv_contact, 1);
        contacts.performItemClick(null, 0, 0);
        picker.findViewById(R.id.header_txt).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ListView list = list(favourites, R.id.lv_favourite, 1);

        // The long-click listener is called directly with a null view. Choosing remove and
        // confirming leaves both the list and the stored favourites empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.remove);
        confirm();
        list(favourites, R.id.lv_favourite, 0);
        assertTrue(ContactModel.getAllFavourite(main).isEmpty());
    }

    @Test
    public void directoryEntriesCallThroughTheCallManagerAndYellowPagesOpensTheWeb() throws Exception {
        main = (MainActivity) Start.landing("60123451205");
        // The directory lists exactly three entries. online is set to false before the tap so the
        // call goes through the phone.
        page(R.id.layoutCallPage).findViewById(R.id.ll_directory).performClick();
        AppHost.run(0);
        ListView list = list(main.findViewById(R.id.lv_directory).getRootView(), R.id.lv_directory, 3);
        AppSettings.getInstance().online = false; // offline, the call manager dials through the phone
        list.performItemClick(null, 0, 0);
        pick(ShadowAlertDialog.getLatestAlertDialog(), R.string.TMUCFault);
        // The dial string is encoded in the tel: URI, so # appears as %23. The newest call-log
        // entry records the second number.
        assertEquals("tel:1800555000,1800000002%23", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("1800000002", CallModel.getAllCallLog(main).get(0).number);

        // The third entry opens WebActivity with WEB_KEY 3.
        list.performItemClick(null, 2, 0);
        assertEquals(3, started(WebActivity.class).getIntExtra("WEB_KEY", 0));
    }
}
