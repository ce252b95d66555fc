/*
 * Walks the settings tab from the program's start and the screens it opens. These include balance,
 * the self-care link, profile edits with photos, the web pages and their posted forms, about and
 * licences, the camera, the photo viewer, audio playback and the contact card. settingsTab starts
 * the app registered with a number and returns the window's root view. tapForDialog clicks a view
 * and polls for a new, showing, non-loading dialog, because replies arrive from other threads.
 * PostingWebView replaces WebView.postUrl for the test that installs it through @Config, so the
 * posted URL and form can be compared. Values stored on the service's thread are read back through
 * profile() inside waitUntil.
 */
package com.eltero.eltero.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.eltero.AppHost;
import com.eltero.eltero.R;
import com.eltero.eltero.Start;
import com.eltero.eltero.TestBackend;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.ui.widget.AudioWidget;
import com.eltero.eltero.ui.widget.CameraWidget;
import com.eltero.eltero.ui.widget.DisplayWidget;
import com.eltero.eltero.ui.widget.PopupWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The settings tab and the screens it opens, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    static {
        // Runs once when the class loads, before any test.
        TestBackend.server();
    }

    /** The app started registered with the number, on its settings tab; returns the tab's view. */
    private static View settingsTab(String number) throws Exception {
        Start.landing(number);
        MainActivity.tabHost.setCurrentTabByTag("setting");
        AppHost.run(0);
        // Uses the root of the window holding ll_opt, so ids anywhere in that window can be found.
        return MainActivity.activity.findViewById(R.id.ll_opt).getRootView();
    }

    /** Taps the view and returns the dialog the app shows once its request is answered. */
    private static Dialog tapForDialog(View root, int id) {
        // Accepts any new dialog that is showing.
        return tapForDialog(root, id, d -> true);
    }

    private static Dialog tapForDialog(View root, int id, Predicate<Dialog> which) {
        // The dialog showing before the click is remembered, so only a dialog that appears
        // afterwards counts. The loading dialog and hidden dialogs never count. The predicate can
        // also require a particular title.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(id).performClick();
        assertTrue(AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != PopupWidget.loadingDialog && d.isShowing() && which.test(d);
        }, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object holder, int id) {
        // Dialogs and activities are searched from their window's decor view. Any other holder
        // must be a View, or the cast fails.
        View root = holder instanceof Dialog ? ((Dialog) holder).getWindow().getDecorView()
                : holder instanceof Activity ? ((Activity) holder).getWindow().getDecorView() : (View) holder;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String profile(int field) {
        // Reads one stored profile field by index. Field 2 holds the nickname, field 3 the photo
        // name and field 4 the status.
        return ProfileModel.getProfileData(RuntimeEnvironment.getApplication(), field);
    }

    private static String loaded(Activity activity, int webView) {
        // Returns the last URL the WebView with that id loaded.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    private static Bitmap shown(Activity viewer) {
        // Casts the shown drawable to BitmapDrawable, so any other drawable makes the test fail
        // here.
        return ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void settingsTabShowsProfileChecksBalanceAndLinksTheSelfCarePortal() throws Exception {
        String number = "60123451601";
        View tab = settingsTab(number);
        // The tab shows the number with a leading +.
        assertEquals("+" + number, text(tab, R.id.txt_phoneNumber));
        // A balance of "12.34" is reported as "RM 12.34" on the first line, followed by an expiry
        // line.
        TestBackend.server().setBalance(number, "12.34");
        // rl_account opens the account rows. The account-type row only shows the "Coming Soon"
        // toast.
        tab.findViewById(R.id.rl_account).performClick();
        tab.findViewById(R.id.rl_account_type).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        Dialog balance = tapForDialog(tab, R.id.txt_check_balance);
        assertTrue(text(balance, R.id.txt_msg).startsWith("RM 12.34\nExp: "));
        balance.findViewById(R.id.btn_no).performClick();

        // Not linked: the portal's code is shown; once the portal takes it, the tab says linked.
        Dialog link = tapForDialog(tab, R.id.rl_self_care);
        // The portal confirms the code the dialog shows. After OK, the description switches to the
        // linked text, and a second tap with yes switches it back to unlinked.
        assertTrue(TestBackend.server().confirmLink(number, text(link, R.id.txt_code)));
        link.findViewById(R.id.btn_ok).performClick();
        String linked = tab.getResources().getString(R.string.txt_self_care_desc_link);
        assertTrue(AppHost.waitUntil(() -> text(tab, R.id.txt_self_care_desc).equals(linked), 10000));
        // Linked: confirm the unlink.
        tapForDialog(tab, R.id.rl_self_care).findViewById(R.id.btn_yes).performClick();
        String unlinked = tab.getResources().getString(R.string.txt_self_care_desc_unlink);
        assertTrue(AppHost.waitUntil(() -> text(tab, R.id.txt_self_care_desc).equals(unlinked), 10000));
    }

    @Test
    public void refusedBalanceAndLinkRequestsShowTheServersMessage() throws Exception {
        String number = "60123451602";
        View tab = settingsTab(number);
        // smsEnabled turning true is taken as the start's login having finished.
        assertTrue(AppHost.waitUntil(() -> AppSettings.getInstance().smsEnabled, 10000)); // the start's login is done
        TestBackend.account(number); // registered again on another device: this one's password is refused
        String refused = "This number has been registered on another device";
        // (the app's own login learns it too and says so in a dialog of its own, without a title)
        Predicate<Dialog> titled = d -> text(d, R.id.txt_title).equals("+" + number);
        tab.findViewById(R.id.rl_account).performClick();
        // The balance request and then the self-care request both show the server's refusal text.
        Dialog balance = tapForDialog(tab, R.id.txt_check_balance, titled);
        assertEquals(refused, text(balance, R.id.txt_msg));
        balance.findViewById(R.id.btn_ok).performClick();
        assertEquals(refused, text(tapForDialog(tab, R.id.rl_self_care, titled), R.id.txt_msg));
    }

    @Test
    public void editProfileSavesAndSendsNicknameStatusAndPhotos() throws Exception {
        String number = "60123451603";
        View tab = settingsTab(number);
        tab.findViewById(R.id.header_txt).performClick();
        // The activity the header starts is the profile editor.
        Activity edit = AppHost.next();
        // A photo from the camera (picking one reloads the texts, so they are typed afterwards).
        edit.findViewById(R.id.ll_bundle_take_photo).performClick();
        // The camera is actually started, its capture result goes back to the editor, and only
        // then are the texts typed.
        IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        Activity camera = AppHost.start(asked.intent);
        camera.findViewById(R.id.take_camera).performClick();
        shadowOf(edit).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ((TextView) edit.findViewById(R.id.txt_edit_bundle_nickname)).setText("Siti");
        ((TextView) edit.findViewById(R.id.txt_edit_bundle_status)).setText("At work");
        edit.findViewById(R.id.btn_update).performClick();
        // Once updated, the photo name becomes one the server gives, beginning with the number and
        // "_", and the nickname and status are stored.
        assertTrue(AppHost.waitUntil(() -> profile(3).startsWith(number + "_"), 10000)); // the server's name
        assertTrue(AppHost.waitUntil(() -> "Siti".equals(profile(2)) && "At work".equals(profile(4)), 10000));
        // Kept so the gallery photo must produce a different name.
        String first = profile(3);

        // A photo from the gallery replaces it; the viewer shows the photo saved under the server's name.
        tab.findViewById(R.id.img_avatar).performClick();
        Activity photo = AppHost.next();
        photo.findViewById(R.id.ll_choose_photo).performClick();
        asked = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        File picked = File.createTempFile("gallery", ".png");
        // A 40 by 30 PNG is written to a temporary file and returned as a file Uri to the
        // ACTION_GET_CONTENT request.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        shadowOf(photo).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        photo.findViewById(R.id.btn_update).performClick();
        // The gallery photo counts as saved only once field 3 holds a new name with the same
        // prefix.
        assertTrue(AppHost.waitUntil(() -> !profile(3).equals(first) && profile(3).startsWith(number + "_"), 10000));
        tab.findViewById(R.id.img_avatar).performClick();
        AppHost.next().findViewById(R.id.img_photo).performClick();
        // The viewer's HTML must show the img file at this path, and the file must not be empty.
        File saved = new File(ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Profile/", profile(3));
        assertTrue(shadowOf((WebView) AppHost.next().findViewById(R.id.imageWebView)).getLastLoadDataWithBaseURL().data
                .contains("<img src=\"file://" + saved.getPath() + "\""));
        assertTrue(saved.length() > 0);

        // An empty nickname is saved as it is: the code makes no check.
        tab.findViewById(R.id.txt_name).performClick();
        Activity nickname = AppHost.next();
        ((TextView) nickname.findViewById(R.id.txt_edit_nickname)).setText("");
        nickname.findViewById(R.id.btn_update).performClick();
        assertTrue(AppHost.waitUntil(() -> "".equals(profile(2)), 10000)); // MODE 16 stores it on the service's thread
        assertTrue(nickname.isFinishing());
    }

    /** Robolectric's WebView keeps no record of postUrl: this one keeps the last form posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields hold only the most recent post and stay null until postUrl is called.
         */
        String postedUrl;
        String postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body does not call the superclass, so only the two fields change. The form is
            // read back as UTF-8 text.
            postedUrl = url;
            postedForm = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private static WebView page(View tap) {
        // Clicks the view and returns the web_view of the activity that click started.
        tap.performClick();
        return (WebView) AppHost.next().findViewById(R.id.web_view);
    }

    private static String post(String url, String form) throws Exception {
        // Sends the form to the URL as an urlencoded POST and returns the whole reply body. An
        // error status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webPagesLoadTheirUrlOrPostTheirFormAndHandleLinks() throws Exception {
        String number = "60123451604";
        View tab = settingsTab(number);
        // Every posted form begins with this login pair, built from the number and the stored
        // password.
        String login = "data[login]=" + number + "&data[password]=" + AppSettings.getInstance().password;
        // About us reveals the three links. Each one opens a page that loads its portal path by
        // URL, not by post.
        tab.findViewById(R.id.txt_about_us).performClick();
        String[] portal = {"faqv2", "termsv2", "privacyv2"};
        int[] links = {R.id.txt_faq, R.id.txt_terms_and_conditions, R.id.txt_privacy_policy};
        for (int i = 0; i < 3; i++) {
            assertEquals("https://api.messenger.example/portal/" + portal[i], shadowOf(page(tab.findViewById(links[i]))).getLastLoadedUrl());
        }
        // Shadow.extract returns a PostingWebView because @Config installs it for this test.
        // Reload posts to authUrl with direction=reload, and sending that form to the backend
        // returns a page naming the account.
        PostingWebView reload = Shadow.extract(page(tab.findViewById(R.id.btn_reload)));
        assertEquals(ApiEndpoints.authUrl, reload.postedUrl);
        assertEquals(login + "&data[direction]=reload", reload.postedForm);
        assertTrue(post(reload.postedUrl, reload.postedForm).contains("Account +" + number));
        PostingWebView usage = Shadow.extract(page(tab.findViewById(R.id.txt_view_usage)));
        assertEquals(login + "&data[direction]=postpaid_summary", usage.postedForm);
        // Roaming posts to roamingUrl with enabled=false instead of a direction.
        PostingWebView roaming = Shadow.extract(page(tab.findViewById(R.id.rl_roaming)));
        assertEquals(ApiEndpoints.roamingUrl, roaming.postedUrl);
        assertEquals(login + "&data[enabled]=false", roaming.postedForm);
        // Yellow pages (the call tab's directory) and the public group chat (the chat tab).
        Intent web = new Intent(MainActivity.activity, WebActivity.class);
        // The same intent is reused and putExtra replaces WEB_KEY. With 3 the page loads a URL,
        // and with 7 it posts the public group chat form.
        assertEquals("http://www.yellowpages.my/", loaded(AppHost.start(web.putExtra("WEB_KEY", 3)), R.id.web_view));
        PostingWebView chat = Shadow.extract(AppHost.start(web.putExtra("WEB_KEY", 7)).findViewById(R.id.web_view));
        assertEquals(login + "&data[direction]=public_group_chat", chat.postedForm);

        // Links in a page: tel: offers the number's options, contact: fills the form from a contact.
        WebView view = page(tab.findViewById(R.id.txt_faq));
        Activity activity = (Activity) view.getContext();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A tel: link is handled in the app and offers three options. Item 1 starts an insert with
        // only the digits of "+60-12-345 1699", which gives "60123451699".
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+60-12-345 1699"));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, options.getListView().getAdapter().getCount()); // Call, Add to contact, Add to existing contact
        shadowOf(options).clickOnItem(1);
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("60123451699", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // contact: opens the picker with type 11. The chosen number is written into the page's
        // destination_no field through a javascript: URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "contact:"));
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, pick.intent.getIntExtra("type", 0));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("contactNumber", "60123451698"));
        assertEquals("javascript:var x = document.getElementById('destination_no').value = '60123451698';", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aboutOpensTheStoreAndShowsBothLicences() throws Exception {
        View tab = settingsTab("60123451605");
        tab.findViewById(R.id.txt_about_us).performClick();
        tab.findViewById(R.id.txt_hyppme).performClick();
        Activity about = AppHost.next();
        // New version opens the store page for the app_id resource. The licence screen's text must
        // contain both licences.
        about.findViewById(R.id.btn_new_version).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=" + about.getString(R.string.app_id), store.getDataString());
        about.findViewById(R.id.txt_license).performClick();
        String licences = text(AppHost.next(), R.id.txt_license);
        assertTrue(licences.contains("Apache License\n                           Version 2.0"));
        assertTrue(licences.contains("GNU LESSER GENERAL PUBLIC LICENSE\n                       Version 3"));
    }

    @Test
    public void cameraCapturesIntoTheViewerAndPhotosForwardOrShare() throws Exception {
        Start.landing("60123451606");
        for (int facing = 0; facing < 2; facing++) { // the phone has a rear and a front camera
            // facing 0 and 1 are Camera.CameraInfo's back and front values.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // The message screen's camera: switch to the front one, capture, OK in the viewer.
        Intent shoot = new Intent(MainActivity.activity, CameraWidget.class).putExtra("takeCamera_PHOTO", 2);
        Activity camera = AppHost.start(shoot);
        camera.findViewById(R.id.switch_camera).performClick();
        AppHost.run(0);
        assertEquals(View.GONE, camera.findViewById(R.id.flash_camera).getVisibility());
        camera.findViewById(R.id.take_camera).performClick();
        Activity captured = AppHost.next();
        // The same array object must be handed to MessageActivity, which the reference comparison
        // checks.
        assertEquals(480, shown(captured).getWidth()); // front: portrait
        captured.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(captured).getResultCode());
        assertTrue(MessageActivity.pendingImageBytes == DisplayWidget.imageBytes);

        // The rear camera with the flash turned on (off, auto, on), then Cancel.
        camera = AppHost.start(shoot);
        // Three taps leave the flash on. The lit capture is 640 pixels wide and its pixel at (5,
        // 5) is 0xffcccccc. Cancel finishes the viewer with RESULT_CANCELED.
        for (int i = 0; i < 3; i++) camera.findViewById(R.id.flash_camera).performClick();
        camera.findViewById(R.id.take_camera).performClick();
        captured = AppHost.next();
        assertEquals(640, shown(captured).getWidth());
        assertEquals(0xffcccccc, shown(captured).getPixel(5, 5)); // lit
        captured.findViewById(R.id.cancel).performClick();
        assertTrue(captured.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(captured).getResultCode());

        // A photo in a chat: Forward picks a contact for it, Share goes through the chooser.
        File photo = File.createTempFile("photo", ".png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // With imageAction 2, the header menu offers forward first and share second. Forward opens
        // the picker with type 3 and the file path as EXTRA_STREAM, and share opens a chooser.
        Activity viewer = AppHost.start(new Intent(MainActivity.activity, DisplayWidget.class)
                .putExtra("imagePath", photo.getPath()).putExtra("imageTitle", "Photo").putExtra("imageAction", 2));
        viewer.findViewById(R.id.header_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(3, forward.getIntExtra("type", 0));
        assertEquals(photo.getPath(), forward.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        viewer.findViewById(R.id.header_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
    }

    @Test
    public void audioPlaysPausesAndEnds() throws Exception {
        Start.landing("60123451607");
        File note = File.createTempFile("voice", ".m4a");
        // MediaInfo takes the duration, 7000 ms, and a preparation delay of 0, so the note is
        // ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(7000, 0));
        // As a voice note in a chat opens it.
        Activity audio = AppHost.start(new Intent(MainActivity.activity, AudioWidget.class)
                .putExtra("attributePlay", "play").putExtra("filePlay", note.getPath()));
        // Playback begins on its own. The label shows one second of seven once the clock moves on.
        assertTrue(AppHost.waitUntil(() -> text(audio, R.id.ui_audio_length).equals("00:00:01/00:00:07"), 5000));
        // Pause enables play and disables pause. Play disables play and enables stop. Running 7000
        // ms reaches the end, where play is enabled again and stop is disabled.
        audio.findViewById(R.id.pauseRecording).performClick();
        assertTrue(audio.findViewById(R.id.playRecording).isEnabled());
        assertFalse(audio.findViewById(R.id.pauseRecording).isEnabled());
        audio.findViewById(R.id.playRecording).performClick();
        assertFalse(audio.findViewById(R.id.playRecording).isEnabled());
        assertTrue(audio.findViewById(R.id.stopRecording).isEnabled());
        AppHost.run(7000); // to the end
        assertTrue(audio.findViewById(R.id.playRecording).isEnabled());
        assertFalse(audio.findViewById(R.id.stopRecording).isEnabled());
    }

    @Test
    public void contactCardCallsChatsTextsAndInvites() throws Exception {
        Start.landing("60123451608");
        assertTrue(AppHost.waitUntil(() -> AppSettings.getInstance().smsEnabled, 10000)); // logged in
        Context main = MainActivity.activity;
        String friend = "60123451680";
        // Subscription 3 makes the card's chat button read "Chat". Each pass reopens the card,
        // taps one button, and expects the card closed.
        ContactModel.updateContactByContactNumber(main, friend, "Aminah", 0);
        ContactModel.updateSubscriptionByContactNumber(main, friend, 3);
        String[] opened = {"android.intent.action.CALL", MessageActivity.class.getName(), "com.eltero.eltero.ui.activity.SMSActivity"};
        int[] buttons = {R.id.btn_call, R.id.btn_chat, R.id.btn_sms};
        for (int i = 0; i < 3; i++) {
            PopupWidget.showBasicContactDialog(main, friend);
            Dialog card = ShadowDialog.getLatestDialog();
            assertEquals("Aminah", text(card, R.id.dialog_name));
            assertEquals("Chat", text(card, R.id.btn_chat));
            card.findViewById(buttons[i]).performClick();
            AppHost.run(0);
            assertFalse(card.isShowing());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The call is an action intent with no component, so its action is compared. Chat and
            // SMS name their activity and carry contactNumber.
            assertEquals(opened[i], next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
            if (i > 0) assertEquals(friend, next.getStringExtra("contactNumber"));
        }
        // Someone not on the app is invited by SMS.
        PopupWidget.showBasicContactDialog(main, "60123451681");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Invite", text(card, R.id.btn_chat));
        card.findViewById(R.id.btn_chat).performClick();
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:%2B60123451681", invite.getDataString());
        assertEquals(main.getString(R.string.send_sms_message), invite.getStringExtra("sms_body"));
    }
}
