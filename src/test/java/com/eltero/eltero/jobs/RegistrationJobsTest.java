package com.eltero.eltero.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltero.backend.BackendServer;
import com.eltero.eltero.AppHost;
import com.eltero.eltero.DrawableIds;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.register.ActivateActivity;
import com.eltero.eltero.ui.widget.PopupWidget;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, activate, pick a country, deactivate, the duplicate notice; each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    private static final String SERVER_NUMBER = "60300001000";
    private final BackendServer server = TestBackend.server();

    /** From a fresh start: types the number on RegisterActivity, confirms, and opens the activation screen. */
    private static ActivateActivity register(String national) throws Exception {
        Activity screen = Start.landing(null);
        type(screen, R.id.txt_number, national);
        click(screen, R.id.btn_continue);
        click(ShadowDialog.getLatestDialog(), R.id.btn_yes);
        click(awaitDialog(), R.id.btn_ok);
        return (ActivateActivity) AppHost.next();
    }

    /** The dialog a task shows once its reply is in (the loading dialog is up meanwhile). */
    private static Dialog awaitDialog() {
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != PopupWidget.loadingDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** The screen the app starts next, once it gets there (other threads work meanwhile). */
    private static Activity awaitNext() {
        Activity[] next = new Activity[1];
        assertTrue(AppHost.waitUntil(() -> (next[0] = AppHost.next()) != null, 10000));
        return next[0];
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.run(0);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHost.run(0);
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(R.id.txt_msg);
        return text == null ? null : text.getText().toString();
    }

    /** An SMS as the radio hands it over: ordered SMS_RECEIVED with a GSM SMS-DELIVER pdu (UCS-2 text). */
    private static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] {0, 0x04, (byte) from.length(), (byte) 0x91}); // no SMSC, DELIVER, international sender
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[] {0, 0x08, 0x42, 0x30, 0x10, 0x21, 0x43, 0x65, 0}); // protocol, UCS-2, time stamp
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        AppHost.run(0);
    }

    private static void assertActivated(String number, Activity main) {
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(number, ProfileModel.getProfileData(main, 0));
        assertEquals(number, AppSettings.getInstance().phoneNumber);
        assertEquals(2, main.getSharedPreferences("ELTERO", 0).getInt("SPLASH_CURRENT_ACTIVITY_KEY", -1));
    }

    private static boolean wiped(Activity screen) {
        return !screen.getDatabasePath("eltero2.db").exists();
    }

    @Test
    public void registerThenActivateBySmsLandsOnMainWithTheProfileStored() throws Exception {
        ActivateActivity activate = register("123450101");
        assertEquals("smsIn", activate.getIntent().getStringExtra("validationType"));
        assertEquals("60123450101", activate.getIntent().getStringExtra("phoneNumber"));
        receiveSms(SERVER_NUMBER, server.lastSmsTo("60123450101"));
        assertActivated("60123450101", awaitNext());
        assertTrue(server.hasAccount("60123450101"));
    }

    @Test
    public void anActivationLeftOpenIsResumedAtTheNextStart() throws Exception {
        register("123450105");
        AppHost.launch();
        AppHost.run(2000);
        Activity resumed = AppHost.next();
        assertEquals(ActivateActivity.class, resumed.getClass());
        assertEquals("60123450105", resumed.getIntent().getStringExtra("phoneNumber"));
        assertEquals("smsIn", resumed.getIntent().getStringExtra("validationType"));
    }

    @Test
    public void aNumberTypedWithTheTrunkZeroIsConfirmedWithoutIt() throws Exception {
        Activity screen = Start.landing(null);
        type(screen, R.id.txt_number, "0123450109");
        click(screen, R.id.btn_continue);
        assertEquals("+60123450109", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void invalidOrEmptyNumberShowsTheMessageAndPostsNothing() throws Exception {
        Activity screen = Start.landing(null);
        type(screen, R.id.txt_number, "9999999999");
        click(screen, R.id.btn_continue);
        assertEquals(screen.getString(R.string.invalid_phone_number) + "+609999999999", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.txt_number, "");
        click(screen, R.id.btn_continue);
        assertEquals(screen.getString(R.string.not_enough_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.lastCodeFor("609999999999"));
    }

    /**
     * smsOut and callOut: the countdown's first check (at 5 s) finds the SMS or call the server got;
     * for smsOut, that of the wait restarted when the first ended with no SMS sent.
     */
    private void activateByCheck(String type, String number) throws Exception {
        server.setValidationType(type);
        ActivateActivity activate = register(number.substring(2));
        server.setValidationType("smsIn");
        if (type.equals("smsOut")) {
            AppHost.run(1000); // the SMS app opens with the text for the server's number
            Intent send = shadowOf(activate).getNextStartedActivity();
            assertEquals("smsto:%2B" + SERVER_NUMBER, send.getDataString());
            AppHost.run(1_800_000);
            click(ShadowDialog.getLatestDialog(), R.id.btn_yes); // send again: the SMS app opens again, the wait restarts
            assertTrue(server.receiveSms(number, shadowOf(activate).getNextStartedActivity().getStringExtra("sms_body")));
        } else {
            assertTrue(server.receiveCall(number));
        }
        AppHost.run(5000);
        assertActivated(number, awaitNext());
    }

    @Test
    public void smsOutActivatesWhenTheCheckFindsTheSms() throws Exception {
        activateByCheck("smsOut", "60123450102");
    }

    @Test
    public void callOutActivatesWhenTheCheckFindsTheCall() throws Exception {
        activateByCheck("callOut", "60123450103");
    }

    @Test
    public void wrongCodeStaysThenAResendAfterTheCountdownActivates() throws Exception {
        ActivateActivity activate = register("123450104");
        String first = server.lastCodeFor("60123450104");
        type(activate, R.id.txt_activation_code, first.equals("000000") ? "111111" : "000000");
        click(activate, R.id.btn_activate);
        assertEquals("Invalid activation code", message(awaitDialog()));
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertNull(AppHost.next());
        assertFalse(activate.isFinishing());

        AppHost.run(300_000);
        click(activate, R.id.txt_resend_code_u);
        click(ShadowDialog.getLatestDialog(), R.id.btn_yes);
        View resend = activate.findViewById(R.id.txt_resend_code_u);
        assertTrue(AppHost.waitUntil(() -> resend.getVisibility() == View.GONE, 10000));
        receiveSms(SERVER_NUMBER, server.lastSmsTo("60123450104"));
        assertActivated("60123450104", awaitNext());
    }

    @Test
    public void pickACountryFromTheSortedFlaggedListBySearch() throws Exception {
        Activity register = Start.landing(null);
        click(register, R.id.btn_country);
        IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        Activity country = AppHost.start(request.intent);
        ListView list = country.findViewById(R.id.lv_country);
        assertTrue(AppHost.waitUntil(() -> list.getAdapter() != null, 10000));
        String previous = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText().toString();
            assertTrue(previous + " < " + name, previous.compareTo(name) <= 0);
            previous = name;
        }
        type(country, R.id.header_search, "singap");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        ImageView flag = row.findViewById(R.id.img_flag);
        assertEquals(DrawableIds.flag_sg, shadowOf(flag.getDrawable()).getCreatedFromResId());
        list.performItemClick(row, 0, 0);
        shadowOf(register).receiveResult(request.intent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("+65", ((TextView) register.findViewById(R.id.txt_country_code)).getText().toString());
        assertEquals("Singapore", ((TextView) register.findViewById(R.id.btn_country)).getText().toString());
        assertEquals("SG", AppSettings.getInstance().regionCode);
    }

    /** From the settings tab: DeactivateActivity with the number typed, after the login it checks. */
    private static Activity openDeactivate(String number) throws Exception {
        Activity main = Start.landing(number);
        MainActivity.tabHost.setCurrentTab(2);
        click(main, R.id.txt_deactivate_account);
        return AppHost.next();
    }

    @Test
    public void deactivateFromSettingsRemovesTheAccountAndWipesTheData() throws Exception {
        Activity deactivate = openDeactivate("60123450105");
        type(deactivate, R.id.txt_number, "123450105");
        click(deactivate, R.id.btn_next);
        click(awaitDialog(), R.id.btn_yes);
        assertEquals(deactivate.getString(R.string.deactivate_success), message(awaitDialog()));
        assertFalse(server.hasAccount("60123450105"));
        assertTrue(wiped(deactivate));
    }

    @Test
    public void deactivateWithAWrongPasswordShowsTheServersMessage() throws Exception {
        TestBackend.account("60123450107"); // another account: the stored password isn't its own
        Activity deactivate = openDeactivate("60123450106");
        type(deactivate, R.id.txt_number, "123450107");
        click(deactivate, R.id.btn_next);
        assertEquals("Invalid login or password", message(awaitDialog()));
        assertTrue(server.hasAccount("60123450107"));
        assertFalse(wiped(deactivate));
    }

    @Test
    public void theSameNumberActivatedElsewhereShowsTheDuplicateThenTheDeactivatedDialog() throws Exception {
        Activity main = Start.landing("60123450108");
        String duplicate = main.getString(R.string.duplicate_registration);
        assertTrue(AppHost.waitForLogins(10000)); // the start's logins are done
        TestBackend.account("60123450108"); // the number activated again on another phone
        main.startService(new Intent(main, ElteroMessagingService.class).putExtra("MODE", 24).putExtra("from", "GcmService"));
        assertTrue(AppHost.waitUntil(() -> duplicate.equals(message(ShadowDialog.getLatestDialog())), 10000));
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertEquals(main.getString(R.string.deactivate_success), message(ShadowDialog.getLatestDialog()));
        assertTrue(wiped(main));
    }
}
