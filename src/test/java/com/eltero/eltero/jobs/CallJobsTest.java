package com.eltero.eltero.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.SettingModel;
import com.eltero.eltero.db.CallLogUri;
import com.eltero.eltero.db.ContactsUri;
import com.eltero.eltero.ui.activity.CallActivity;
import com.eltero.eltero.ui.activity.DialPadActivity;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.option.CallOptionActivity;
import com.eltero.eltero.util.PreferenceStore;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.service.SipService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Calls through the SIP stand-in (stubs/com/normetix), from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    static {
        TestBackend.server();
    }

    private ISipService sip;

    /** A new process: no SIP manager yet; binding SipService reaches the stand-in's one instance. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field instance = SipCallManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sip = ISipService.Stub.asInterface(AppHost.bindable(SipService.class).onBind(null));
    }

    /** The app started registered with the number; once the start's login is over, the messaging session counts as up. */
    private static MainActivity main(String number) throws Exception {
        MainActivity main = (MainActivity) Start.landing(number);
        assertTrue(AppHost.waitForLogins(20000));
        AppSettings.getInstance().online = true;
        return main;
    }

    /** As main(), with the SIP account made and registered as a first call attempt leaves it. */
    private static MainActivity registered(String number) throws Exception {
        MainActivity main = main(number);
        SipCallManager.getInstance().createSipProfile(main);
        AppHost.run(0);
        return main;
    }

    /** A synced address-book contact: subscription 3 is on the app, presence 1 online. */
    private static void contact(String number, int subscription, int presence) {
        ContentValues v = new ContentValues();
        v.put("contact_number", number);
        v.put("contact_name", "Ann " + number);
        v.put("contact_subscription", subscription);
        v.put("contact_presence", presence);
        v.put("contact_eltero_status", 0);
        v.put("contact_issync", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsUri.uri, v);
    }

    /** The newest call-log row for the number: "TYPE duration". */
    private static String callLog(String number) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLogUri.uri,
                new String[] {"log_calltype", "log_duration"}, "log_caller = ?", new String[] {number}, "_id DESC");
        try {
            return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** Whom the stand-in's current call is with, or null. */
    private String calling() throws Exception {
        SipCallSession[] calls = sip.getCalls();
        return calls.length == 0 ? null : calls[calls.length - 1].getRemoteContact();
    }

    /** Ends the stand-in's calls and tells the app, as the call screen does when it closes. */
    private void hangUp() throws Exception {
        for (SipCallSession call : sip.getCalls()) sip.hangup(call.getCallId(), 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.eltero.eltero.option.callout"));
        AppHost.run(0);
    }

    /** The next ACTION_CALL the app started (the phone's own dialer), or null. */
    private static String dialled() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(i.getAction())) return i.getDataString();
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            a.findViewById(a.getResources().getIdentifier("txt_dial_pad_" + c, "id", a.getPackageName())).performClick();
        }
    }

    /** Starts the activity the screen asked a result of. */
    private static Activity forResult(Activity from) {
        return AppHost.start(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** The finished activity's result comes back to the screen that asked for it, as Android hands it. */
    private static void result(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void firstCallWritesTheSipAccountBindsAndRegisters() throws Exception {
        String number = "60123451501";
        MainActivity main = main(number);
        main.findViewById(R.id.header_dialpad).performClick();
        Activity pad = AppHost.next();
        tap(pad, "198765432");
        pad.findViewById(R.id.img_make_call).performClick();
        assertEquals(pad.getString(R.string.switching_internet), ShadowToast.getTextOfLatestToast());
        Cursor c = pad.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        SipProfile account = new SipProfile(c);
        c.close();
        assertEquals("<sip:" + number + "@sip.voip.example>", account.acc_id);
        assertEquals("sip:sip.voip.example:443;transport=tls", account.reg_uri);
        AppHost.run(0);
        assertTrue(SipCallManager.getInstance().isRegistered());
        assertEquals(pad.getString(R.string.switching_internet_success), ShadowToast.getTextOfLatestToast());
        pad.findViewById(R.id.img_make_call).performClick();
        assertEquals("<sip:60198765432@out.sip.voip.example>", calling());
    }

    @Test
    public void callFromContactCardReachesTheStandInAndIsLogged() throws Exception {
        String buddy = "60123451599";
        MainActivity main = registered("60123451502");
        contact(buddy, 3, 1);
        main.findViewById(R.id.header_search).performClick();
        Activity contacts = AppHost.next();
        shadowOf((ListView) contacts.findViewById(R.id.lv_contact)).performItemClick(0);
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_call).performClick();
        assertEquals("<sip:" + buddy + "@sip.voip.example>", calling());
        assertEquals("OUTGOING ", callLog(buddy));
        Activity call = AppHost.next();
        AppHost.run(0);
        assertEquals(CallActivity.class, call.getClass());
        assertTrue(AppHost.visibleTexts(call).containsAll(java.util.Arrays.asList("Ann " + buddy, "(+" + buddy + ")", call.getString(R.string.calling))));

        AppSettings.getInstance().online = false;
        card.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:1800555000," + buddy + "%23", dialled());
    }

    @Test
    public void inCallScreenAnswersSwitchesSpeakerSendsDtmfAndLogsTheDuration() throws Exception {
        String buddy = "60123451598";
        MainActivity main = registered("60123451503");
        contact(buddy, 3, 1);
        main.startService(new Intent(SipService.ACTION_INCOMING_CALL).setClass(main, SipService.class)
                .putExtra(SipService.EXTRA_REMOTE, buddy + "@sip.voip.example"));
        AppHost.runServices();
        Intent ui = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, ui).setup();
        CallActivity call = controller.get();
        AppHost.run(0);
        assertEquals(call.getString(R.string.incoming), text(call.getWindow().getDecorView(), R.id.call_status));
        assertEquals("MISSED ", callLog(buddy));

        call.findViewById(R.id.btnAnswer).performClick();
        AppHost.run(0);
        assertEquals(call.getString(R.string.connected), text(call.getWindow().getDecorView(), R.id.call_status));
        assertEquals("INCOMING", callLog(buddy).trim());
        call.findViewById(R.id.btnSpeaker).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        call.findViewById(R.id.btnKeypad).performClick();
        AppHost.run(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("1", sip.getCalls()[0].getDtmfSent());

        assertTrue(AppHost.waitUntil(() -> text(call.getWindow().getDecorView(), R.id.call_duration).equals("00:00:02"), 5000));
        call.findViewById(R.id.btnEnd).performClick();
        AppHost.run(0);
        assertTrue(call.isFinishing());
        assertEquals(0, sip.getCalls().length);
        controller.pause().stop().destroy();
        assertTrue(callLog(buddy), callLog(buddy).matches("INCOMING 00:00:\\d\\d"));
    }

    @Test
    public void dialPadMatchesPicksCountrySearchesAddsAndCalls() throws Exception {
        String buddy = "60123451597";
        MainActivity main = registered("60123451504");
        contact(buddy, 3, 1);
        main.findViewById(R.id.header_dialpad).performClick();
        DialPadActivity pad = (DialPadActivity) AppHost.next();
        View screen = pad.getWindow().getDecorView();
        tap(pad, "12");
        pad.findViewById(R.id.img_make_call).performClick();
        assertEquals(pad.getString(R.string.invalid_phone_number) + "+6012", ShadowToast.getTextOfLatestToast());
        assertNull(calling());

        tap(pad, "3451597");
        assertEquals("Ann " + buddy, text(screen, R.id.contact_name));
        assertEquals("1", text(screen, R.id.btn_count));
        pad.findViewById(R.id.btn_count).performClick();
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_call_list)).getCount());
        ShadowDialog.getLatestDialog().dismiss();
        pad.findViewById(R.id.img_make_call).performClick();
        assertEquals("<sip:" + buddy + "@sip.voip.example>", calling());
        hangUp();

        pickCountry(pad, "Singapore");
        assertEquals("+65", text(screen, R.id.txt_country_code));
        assertEquals("Singapore", text(screen, R.id.btn_country));

        pad.findViewById(R.id.img_search_contact).performClick();
        Activity search = forResult(pad);
        shadowOf((ListView) search.findViewById(R.id.lv_contact)).performItemClick(0);
        result(pad, search);
        assertEquals("+60", text(screen, R.id.txt_country_code));
        assertEquals("123451597", text(screen, R.id.txt_number));

        pad.findViewById(R.id.ll_contact_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent insert = shadowOf(pad).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT + " +" + buddy, insert.getAction() + " " + insert.getStringExtra("phone"));
        shadowOf(pad).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getIntExtra("MODE", 0));
    }

    @Test
    public void dialPadCallsALocalNumberOfThePickedCountry() throws Exception {
        MainActivity main = registered("60123451508");
        main.findViewById(R.id.header_dialpad).performClick();
        DialPadActivity pad = (DialPadActivity) AppHost.next();
        pickCountry(pad, "Singapore");
        tap(pad, "81234567");
        pad.findViewById(R.id.img_make_call).performClick();
        assertEquals("<sip:6581234567@out.sip.voip.example>", calling());
    }

    /** Picks a country on the dial pad through its search. */
    private static void pickCountry(Activity pad, String name) throws Exception {
        pad.findViewById(R.id.btn_country).performClick();
        Activity country = forResult(pad);
        ((EditText) country.findViewById(R.id.header_search)).setText(name);
        ListView countries = (ListView) country.findViewById(R.id.lv_country);
        assertTrue(AppHost.waitUntil(() -> countries.getAdapter() != null && countries.getCount() == 1, 5000));
        shadowOf(countries).performItemClick(0);
        result(pad, country);
    }

    /** The settings tab's view. */
    private static View settings(MainActivity main) {
        MainActivity.tabHost.setCurrentTabByTag("setting");
        AppHost.run(0);
        return main.findViewById(R.id.ll_opt).getRootView();
    }

    @Test
    public void callOptionScreenSavesTheOptionAndCallsFollowIt() throws Exception {
        String stranger = "60123451596";
        MainActivity main = registered("60123451505");
        contact(stranger, 0, 0);
        settings(main).findViewById(R.id.rl_call_option).performClick();
        CallOptionActivity options = (CallOptionActivity) AppHost.next();
        options.findViewById(R.id.ll_call_on_net).performClick();
        assertEquals(0, SettingModel.getCallOption(main));
        assertEquals(options.getString(R.string.txt_call_option_on_net), text(options.getWindow().getDecorView(), R.id.txt_call_option));
        SipCallManager.getInstance().makeCall(main, stranger);
        assertEquals(main.getString(R.string.onnet_not_buddy), ShadowToast.getTextOfLatestToast());
        assertNull(calling());

        options.findViewById(R.id.ll_call_manual).performClick();
        assertEquals(2, SettingModel.getCallOption(main));
        SipCallManager.getInstance().makeCall(main, stranger);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.manual_not_buddy), text(ask.getWindow().getDecorView(), R.id.txt_msg));
        ask.findViewById(R.id.btn_yes).performClick();
        assertEquals("<sip:" + stranger + "@out.sip.voip.example>", calling());
    }

    @Test
    public void roamingForwardDialsTheForwardCodeWithTheFetchedNumberAndTheCancelCode() throws Exception {
        String number = "60123451506";
        MainActivity main = main(number);
        settings(main).findViewById(R.id.rl_roaming).performClick();
        WebActivity web = (WebActivity) AppHost.next();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        web.findViewById(R.id.toggleButton).performClick();
        shadowOf(page).getWebViewClient().onPageFinished(page, ApiEndpoints.roamingUrl);
        String[] dialled = new String[1];
        assertTrue(AppHost.waitUntil(() -> (dialled[0] = dialled()) != null, 10000));
        assertEquals("tel:*002*+" + PreferenceStore.getRoamingNumber(web) + "%23", dialled[0]);

        web.findViewById(R.id.toggleButton).performClick();
        shadowOf(page).getWebViewClient().onPageFinished(page, ApiEndpoints.roamingUrl);
        assertEquals("tel:%23002%23", dialled());
    }

    @Test
    public void numbersGoOutInE164OfTheUsersRegionAndTheOptionPicksTheHost() throws Exception {
        String buddy = "60123451595";
        MainActivity main = registered("60123451507");
        contact(buddy, 3, 0);
        SipCallManager.getInstance().makeCall(main, buddy);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.auto_buddy_offline)));
        assertEquals("<sip:" + buddy + "@out.sip.voip.example>", calling());
        hangUp();
        SipCallManager.getInstance().readyToMakeCall(main, "03-2123 4567", "yp");
        assertEquals("<sip:60321234567@yp.sip.voip.example>", calling());
        hangUp();
        SipCallManager.getInstance().makeCall(main, "+65 9123 4567");
        assertEquals("<sip:6591234567@out.sip.voip.example>", calling());
        hangUp();
        SipCallManager.getInstance().makeCall(main, "0123451595");
        assertEquals(main.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(calling());
    }
}
