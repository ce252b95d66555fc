package com.eltero.eltero.jobs;

import static com.eltero.eltero.jobs.MainScreenJobsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.GroupDao;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact list (index, search, pick modes) and the phonebook sync, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    static {
        TestBackend.server();
    }

    /** Stores a contact as the sync does (elteroStatus 0: an app user), with its buddy subscription. */
    static void contact(String number, String name, int elteroStatus, int subscription) {
        Application app = RuntimeEnvironment.getApplication();
        ContactModel.updateContactByContactNumber(app, number, name, elteroStatus);
        ContactModel.updateSubscriptionByContactNumber(app, number, subscription);
    }

    static ListView contacts(Activity screen, int count) {
        return list(screen.getWindow().getDecorView(), R.id.lv_contact, count);
    }

    static String name(ListView list, int position) {
        return MainScreenJobsTest.text(MainScreenJobsTest.row(list, position), R.id.contact_name);
    }

    /** The service start with the MODE that the app asked for last (the ones before it are dropped). */
    static Intent startedService(int mode) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null && intent.getIntExtra("MODE", 0) != mode);
        assertNotNull("MODE " + mode, intent);
        return intent;
    }

    @Test
    public void contactListIsIndexedSearchedByNameOrNumberAndShowsTheCard() throws Exception {
        MainActivity main = (MainActivity) Start.landing("60123451211");
        contact("60123451281", "alice", 1, 0);
        contact("60123451282", "Bob", 0, 3);
        contact("60123451283", "Zed", 0, 3);
        main.getSupportFragmentManager().findFragmentById(R.id.layoutCallPage).getView().findViewById(R.id.header_search).performClick();
        ContactActivity screen = (ContactActivity) AppHost.next();
        assertEquals(1, screen.getIntent().getIntExtra("type", 0));
        ListView list = contacts(screen, 3);
        assertEquals("alice Bob Zed", name(list, 0) + " " + name(list, 1) + " " + name(list, 2));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        assertEquals(2, index.getPositionForSection(26));
        assertEquals(1, index.getPositionForSection(3));

        EditText search = (EditText) screen.findViewById(R.id.header_search);
        search.setText("BO");
        assertEquals("Bob", name(contacts(screen, 1), 0));
        search.setText("451283");
        assertEquals("Zed", name(contacts(screen, 1), 0));
        list.performItemClick(null, 0, 0);
        assertEquals("Zed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name)).getText().toString());
        search.setText("");
        contacts(screen, 3);
    }

    @Test
    public void pickModesReturnANumberShareIntoAChatAndBuildGroups() throws Exception {
        MainActivity main = (MainActivity) Start.landing("60123451212");
        contact("60123451284", "Bob", 0, 3);
        contact("60123451285", "Cat", 0, 3);
        contact("60123451286", "Dave", 1, 0);
        Application app = RuntimeEnvironment.getApplication();

        Activity pick = AppHost.start(new Intent(app, ContactActivity.class).putExtra("type", 12));
        contacts(pick, 3).performItemClick(null, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("60123451286", shadowOf(pick).getResultIntent().getStringExtra("contactNumber"));

        // Another app shares text: only app users who are buddies are offered.
        Activity share = AppHost.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look"));
        contacts(share, 2).performItemClick(null, 1, 0);
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("60123451285", chat.getStringExtra("contactNumber"));
        assertEquals("look", chat.getStringExtra("extrasText"));

        main.getSupportFragmentManager().findFragmentById(R.id.layoutChatPage).getView().findViewById(R.id.header_new_group_chat).performClick();
        ContactActivity group = (ContactActivity) AppHost.next();
        ListView members = contacts(group, 2);
        members.performItemClick(null, 0, 0);
        ((EditText) group.findViewById(R.id.group_name)).setText("Friends");
        group.findViewById(R.id.header_txt).performClick();
        Intent create = startedService(36);
        String groupId = create.getStringExtra("groupID");
        assertEquals("Friends", GroupDao.getGroupSubject(main, groupId));
        assertTrue(GroupDao.getGroupMemberNumbers(main, GroupDao.getGroupChatFKByGroupID(main, groupId)).contains("60123451284"));
        AppHost.run(0);

        ContactActivity add = (ContactActivity) AppHost.start(new Intent(app, ContactActivity.class).putExtra("type", 4).putExtra("groupID", groupId));
        contacts(add, 2).performItemClick(null, 1, 0);
        add.findViewById(R.id.header_txt).performClick();
        Intent invite = startedService(42);
        assertEquals("60123451285, ", invite.getStringExtra("memberList"));
        assertTrue(add.isFinishing());
    }

    /** The phone's contacts provider as the app reads it: Android's contacts app inserts a raw contact with name and phone data rows. */
    public static class Phonebook extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, "dirty", "deleted"});
            for (ContentValues phone : rows) {
                if (!Phone.CONTENT_ITEM_TYPE.equals(phone.getAsString(Data.MIMETYPE))) continue;
                for (ContentValues name : rows) {
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(name.getAsString(Data.MIMETYPE)) && name.get(Data.RAW_CONTACT_ID).equals(phone.get(Data.RAW_CONTACT_ID))) {
                        cursor.addRow(new Object[] {name.get(StructuredName.DISPLAY_NAME), phone.get(Phone.NUMBER), 1, 0});
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void addToPhonebook(String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, values);
    }

    @Test
    public void phonebookSyncStoresTheContactsMarksTheRegisteredOnesAndRunsOneAtATime() throws Exception {
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        String own = "60123451221", registered = "60123451222", other = "60123451223";
        addToPhonebook("Dan", "+60 12-345 1222");
        addToPhonebook("Eve", "012-345 1223");
        addToPhonebook("Me", "+" + own);
        addToPhonebook("Bad", "0000");
        TestBackend.account(registered);
        MainActivity main = (MainActivity) Start.landing(own);
        contact("60123451229", "Gone", 1, 0);
        CallModel.insertAsMisscallByContactNumber(main, registered);
        List<Boolean> syncing = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncing.add(intent.getBooleanExtra("isSync", false));
            }
        }, new IntentFilter("com.eltero.eltero.service.SyncContact"));

        main.getSupportFragmentManager().findFragmentById(R.id.layoutCallPage).getView().findViewById(R.id.header_search).performClick();
        ContactActivity screen = (ContactActivity) AppHost.next();
        contacts(screen, 1);
        screen.findViewById(R.id.header_sync).performClick();
        main.startService(new Intent(main, ElteroMediaService.class).putExtra("MODE", 5).putExtra("from", "auto"));
        assertTrue(AppHost.waitUntil(() -> syncing.contains(false), 20000));
        // one at a time: each start is followed by its end before another starts
        assertTrue(syncing.toString(), syncing.toString().matches("\\[true, false(, true, false)*(, true)?]"));
        assertEquals(0, ContactModel.getContactElteroStatusByContactNumber(main, registered));
        assertEquals(1, ContactModel.getContactElteroStatusByContactNumber(main, other));
        assertFalse(ContactModel.isContactExistByContactNumber(main, own));
        assertFalse(ContactModel.isContactExistByContactNumber(main, "60123451229"));
        assertEquals("Dan", CallModel.getAllCallLog(main).get(0).name);

        contacts(screen, 2);
        ((EditText) screen.findViewById(R.id.header_search)).setText("eve");
        assertEquals("Eve", name(contacts(screen, 1), 0));

        // A sync asked for by a group's screen tells it which group's members to reload.
        List<String> groups = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                groups.add(intent.getStringExtra("groupID"));
            }
        }, new IntentFilter("com.eltero.eltero.group.member"));
        main.startService(new Intent(main, ElteroMediaService.class).putExtra("MODE", 5).putExtra("from", "group").putExtra("groupID", "grp7"));
        assertTrue(AppHost.waitUntil(() -> !groups.isEmpty(), 20000));
        assertEquals("grp7", groups.get(0));
        assertTrue(AppHost.waitUntil(() -> !ElteroMediaService.syncing, 20000));

        // A manual sync that the server refuses says so.
        String password = AppSettings.getInstance().password;
        AppSettings.getInstance().password = "wrong";
        screen.findViewById(R.id.header_sync).performClick();
        assertTrue(AppHost.waitUntil(() -> main.getString(R.string.sync_failed).equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppSettings.getInstance().password = password;
    }

    @Test
    public void phonebookSyncKeepsTheBuddyOfAFormattedNumberStartingWith1() throws Exception {
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        addToPhonebook("Fay", "1 555-010-0123");
        MainActivity main = (MainActivity) Start.landing("60123451231");
        contact("15550100123", "Fay", 1, 0);
        main.startService(new Intent(main, ElteroMediaService.class).putExtra("MODE", 5).putExtra("from", "manual"));
        assertTrue(AppHost.waitUntil(() -> !ElteroMediaService.syncing, 20000));
        assertTrue(ContactModel.isContactExistByContactNumber(main, "15550100123"));
    }
}
