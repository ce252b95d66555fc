/*
 * Shows one of several web pages chosen by the WEB_KEY extra. Keys 0 to 3 load fixed pages. Keys 4
 * to 7 post the stored phone number and password together with a direction or enabled field.
 * Receivers registered in onResume and removed in onPause keep the header availability icon
 * current. On the roaming page, key 6, a toggle posts the new roaming state and a roaming
 * broadcast dials the forwarding code. Going back inside the WebView can ask for confirmation, and
 * for some keys it first starts the messaging service with a relogin request.
 */
package com.eltero.eltero.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends SherlockActivity implements View.OnClickListener {

    /**
     * TOP Layout
     */
    private TextView headerLogo;
    private TextView headerTitle;
    RelativeLayout roamingOptionLayout;
    ToggleButton roamingToggle;
    /**
     * Static, so it is shared by all WebActivity instances. It is set to true when the toggle
     * posts a roaming change and is cleared only through resetRoamingSwitching.
     */
    static boolean roamingSwitching = false;

    /**
     * View variables
     */

    ProgressBar progressBar;
    WebView webView;
    /**
     * Chooses the page and title that onCreate shows, and it is 0 when the WEB_KEY extra is
     * missing. It also decides whether the roaming receiver is registered, which happens only for
     * key 6.
     */
    int pageKey;
    TextView emptyText;
    Button reloadButton;
    TextView dialogText;
    Button dialogButton;
    Dialog backDialog;

    /**
     * These request codes are matched in onActivityResult. The code 100 starts the media service,
     * and 200 fills the destination field with the picked contact.
     */
    int mediaRequestCode = 100, contactRequestCode = 200;

    /**
     * Reload variables
     */
    boolean reloadOnResume = false, reloadRequested = false;

    /**
     * Broadcast receivers
     */
	private BroadcastReceiver profileReceiver = new WebAvailabilityReceiver(this);
	/**
	 * Only one of profileReceiver and networkReceiver is registered at a time, chosen by whether a
	 * profile exists.
	 */
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
    private BroadcastReceiver roamingReceiver = new RoamingReceiver(this);
    /**
     * Created in onResume and released in onPause, so it is null whenever the activity is paused.
     */
    private PhoneStateListener callForwardingListener;

    /**
     * Keeps the back arrow as the left drawable and switches the right drawable between the online
     * and offline icons.
     */
    final void updateAvailabilityIcon(boolean available) {
		if (available) {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
		} else {
			headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
		}
	}

    /**
     * Clears the shared switching flag that the toggle handler sets.
     */
    static void resetRoamingSwitching() {
        roamingSwitching = false;
    }

    /**
     * Dials the call forwarding code that enables or disables forwarding to the roaming number.
     */
    static void switchRoaming(WebActivity activity) {
        // Turning roaming on needs a stored roaming number. Without one, the messaging service is
        // started with mode 24 and from "roaming", a progress toast is shown, and nothing is
        // dialled.
        if (activity.roamingToggle.isChecked()) {
            String roamingNumber = PreferenceStore.getRoamingNumber(activity);
            if (roamingNumber == null || roamingNumber.length() == 0) {
                Intent featureIntent = new Intent(activity, ElteroMessagingService.class);
                featureIntent.putExtra("MODE", 24);
                featureIntent.putExtra("from", "roaming");
                activity.startService(featureIntent);
                PopupWidget.showToast(activity, "Retrieving roaming number in progress...");
                return;
            }
            // The default form keeps the stars and puts a plus before the number, and only the
            // hash is URI-encoded. For example, a stored number 60123 gives *002*+60123 followed
            // by %23.
            String dialUri = "tel:*002*+" + PreferenceStore.getRoamingNumber(activity) + Uri.encode("#");
            // On LGE devices the stars are encoded as well, and no plus comes before the number.
            if (Build.MANUFACTURER.equalsIgnoreCase("LGE")) {
                dialUri = "tel:" + Uri.encode("*") + "002" + Uri.encode("*") + PreferenceStore.getRoamingNumber(activity) + Uri.encode("#");
            }
            // ACTION_CALL places the call directly, which needs the call-phone permission.
            Intent callIntent = new Intent("android.intent.action.CALL");
            callIntent.setData(Uri.parse(dialUri));
            activity.startActivity(callIntent);
            PopupWidget.showToast(activity, activity.getResources().getString(R.string.roaming_enable));
            return;
        }
        // Turning roaming off dials the encoded form of #002# and needs no stored number.
        String dialUri = "tel:" + Uri.encode("#") + "002" + Uri.encode("#");
        Intent callIntent = new Intent("android.intent.action.CALL");
        callIntent.setData(Uri.parse(dialUri));
        activity.startActivity(callIntent);
        PopupWidget.showToast(activity, activity.getResources().getString(R.string.roaming_disable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        headerLogo = (TextView) this.findViewById(R.id.header_logo);
        headerLogo.setOnClickListener(this);

        headerTitle = (TextView) this.findViewById(R.id.headerTitle);

        roamingOptionLayout = (RelativeLayout) this.findViewById(R.id.layoutRoamingOption);
        roamingToggle = (ToggleButton) findViewById(R.id.toggleButton);
        roamingToggle.setOnClickListener(this);
        // The toggle shows the saved roaming preference when the screen opens.
        roamingToggle.setChecked(PreferenceStore.isRoaming(this));

        pageKey = getIntent().getIntExtra("WEB_KEY", 0);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.txt_empty);
        reloadButton = (Button) findViewById(R.id.btn_web_reload);
        reloadButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled because onActivityResult fills a form field through a javascript:
        // URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new WebActivityChromeClient(this));

        // A saved state restores the WebView's history and skips loading, so a recreated screen
        // does not post the credentials again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            AppSettings settings = AppSettings.getInstance();

            switch (pageKey) {
                case 0:
                    webView.loadUrl("https://api.messenger.example/portal/faqv2");
                    break;
                case 1:
                    webView.loadUrl("https://api.messenger.example/portal/termsv2");
                    break;
                case 2:
                    webView.loadUrl("https://api.messenger.example/portal/privacyv2");
                    break;
                case 3:
                    webView.loadUrl("http://www.yellowpages.my/");
                    break;
                case 4:
                    // Keys 4, 5 and 7 post to authUrl and differ only in the direction field. For
                    // example, key 5 sends direction postpaid_summary.
                    String postReload = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[direction]=reload";
                    webView.postUrl(ApiEndpoints.authUrl, EncodingUtils.getBytes(postReload, "BASE64"));
                    break;
                case 5:
                    String postData = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[direction]=postpaid_summary";
                    webView.postUrl(ApiEndpoints.authUrl, EncodingUtils.getBytes(postData, "BASE64"));
                    break;
                case 6:
                    // Key 6 posts to roamingUrl, with the enabled field taken from the saved
                    // roaming preference in place of a direction.
                    String postRoaming = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[enabled]=" + (PreferenceStore.isRoaming(this) ? "true" : "false");
                    webView.postUrl(ApiEndpoints.roamingUrl, EncodingUtils.getBytes(postRoaming, "BASE64"));
                    break;
                case 7:
                    String postPublicChat = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[direction]=public_group_chat";
                    webView.postUrl(ApiEndpoints.authUrl, EncodingUtils.getBytes(postPublicChat, "BASE64"));
                    break;
            }
        }

        // This generic title stays when pageKey is outside 0 to 7, and on a fresh start the
        // WebView then loads nothing.
        String title =  getResources().getString(R.string.txt_web_title);

        switch (pageKey) {
            case 0:
                title = getResources().getString(R.string.txt_web_faq);
                break;
            case 1:
                title = getResources().getString(R.string.txt_web_terms_and_conditions);
                break;
            case 2:
                title = getResources().getString(R.string.txt_web_privacy_policy);
                break;
            case 3:
                title = getResources().getString(R.string.txt_web_yp);
                break;
            case 4:
                title = getResources().getString(R.string.txt_web_reload);
                break;
            case 5:
                title = getResources().getString(R.string.txt_web_view_usage);
                break;
            case 6:
                title = getResources().getString(R.string.txt_web_roaming);
                break;
            case 7:
                title = getResources().getString(R.string.txt_web_public_group_chat);
                break;
        }

        headerTitle.setText(title);
    }

    @Override
    public void onPause() {
        // This must make the same choice as onResume, because unregistering a receiver that was
        // never registered throws. The profile check therefore has to give the same answer at both
        // points.
        if (ProfileModel.isProfileExist(this)) {
            unregisterReceiver(profileReceiver);
        } else {
            unregisterReceiver(networkReceiver);
        }

        if (pageKey == 6) {
            unregisterReceiver(roamingReceiver);
        }

        // LISTEN_NONE stops the telephony callbacks, and the field is then cleared so the next
        // onResume creates a new listener.
        if (callForwardingListener != null) {
            TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyMgr.listen(callForwardingListener, PhoneStateListener.LISTEN_NONE);
            callForwardingListener = null;
        }
        super.onPause();
    }

     @Override
    public void onResume() {
         // Starts from the cached online flag, so the icon is right before any broadcast arrives.
         updateAvailabilityIcon(AppSettings.getInstance().online);

         if (ProfileModel.isProfileExist(this)) {
             IntentFilter filter = new IntentFilter("com.eltero.eltero.profile.availability");
             registerReceiver(profileReceiver, filter);
         } else {
             IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
             registerReceiver(networkReceiver, networkFilter);
         }

         if (pageKey == 6) {
             IntentFilter roamingFilter = new IntentFilter("com.eltero.eltero.option.roaming");

             registerReceiver(roamingReceiver, roamingFilter);
         }

         TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         callForwardingListener = new CallForwardingListener(this);
         // Listens for changes to the call-forwarding indicator only while the activity is
         // resumed, and CallForwardingListener receives the updates.
         TelephonyMgr.listen(callForwardingListener,PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);

         // Unlike the network receiver, this reloads on resume whatever the connectivity.
         if (reloadOnResume) {
             webView.reload();
         }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView state here is what lets onCreate restore the page and not load it
        // again.
        webView.saveState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_web_reload:
                    webView.reload();
                break;

            case R.id.header_logo:
                    onBackPressed();
                break;

            case R.id.toggleButton:
                AppSettings settings = AppSettings.getInstance();
                // Roaming changes are accepted only for numbers that start with 60. Any other
                // number forces the toggle back off and shows a toast.
                if (settings.phoneNumber.startsWith("60")) {
                    // Marks a switch in progress until resetRoamingSwitching clears it.
                    roamingSwitching = true;
                    if (roamingToggle.isChecked()) {
                        // The posted enabled value follows the toggle's new checked state, which
                        // has already flipped when this click runs.
                        String postRoaming = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[enabled]=true";
                        webView.postUrl(ApiEndpoints.roamingUrl, EncodingUtils.getBytes(postRoaming, "BASE64"));
                    } else {
                        String postRoaming = "data[login]=" + settings.phoneNumber + "&data[password]=" + settings.password + "&data[enabled]=false";
                        webView.postUrl(ApiEndpoints.roamingUrl, EncodingUtils.getBytes(postRoaming, "BASE64"));
                    }
                } else {
                    roamingToggle.setChecked(false);
                    PopupWidget.showToast(this, "Sorry, Roaming available for Malaysia number only.");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back stays inside the page only when the WebView has history; with none, the activity
        // just finishes.
        if (webView.canGoBack()) {
            boolean backDialogShow = false;
            switch (pageKey) {
                // Keys 3 and 5 ask for confirmation. Keys 4 and 6 also start the messaging service
                // with mode 24 and from "relogin" before asking, even if the user then stays.
                // Other keys go back one page.
                case 3:
                case 5:
                    backDialogShow = true;
                    break;
                case  4:
                case  6:
                    Intent mIntent = new Intent(this, ElteroMessagingService.class);
                    mIntent.putExtra("MODE", 24);
                    mIntent.putExtra("from", "relogin");
                    startService(mIntent);
                    backDialogShow = true;
                    break;
            }
            if (backDialogShow) {
                // A new dialog is built on each back press. No is wired to DialogDismissListener
                // and Yes to FinishClickListener.
                backDialog = new Dialog(this);
                backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                backDialog.setContentView(R.layout.dialog_confirm);

                // The title view is hidden, and the same dialogText field is then reused for the
                // message view.
                dialogText = (TextView) backDialog.findViewById(R.id.txt_title);
                dialogText.setVisibility(View.GONE);

                dialogText = (TextView) backDialog.findViewById(R.id.txt_msg);
                dialogText.setText(getResources().getString(R.string.web_back_msg));

                dialogButton = (Button) backDialog.findViewById(R.id.btn_no);
                dialogButton.setOnClickListener(new DialogDismissListener(this));

                dialogButton = (Button) backDialog.findViewById(R.id.btn_yes);
                dialogButton.setOnClickListener(new FinishClickListener(this));

                backDialog.show();
            } else {
                webView.goBack();
            }

        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are only logged, whatever the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == mediaRequestCode) {
                Intent mIntent = new Intent(this, ElteroMediaService.class);
                mIntent.putExtra("MODE", 5);
                mIntent.putExtra("from", "manual");
                startService(mIntent);
            } else if (requestCode == contactRequestCode) {
                // The picked number is written into the page's destination_no field by running a
                // JavaScript assignment in the WebView.
                String contactNumberResult = data.getStringExtra("contactNumber");
                if (contactNumberResult != null) {
                    // Escape for the single-quoted JavaScript string literal below
                    contactNumberResult = contactNumberResult.replace("\\", "\\\\").replace("'", "\\'");
                }
                webView.loadUrl("javascript:var x = document.getElementById('destination_no').value = '" + contactNumberResult + "';");
            }
        } else {
            String message = "onActivityResult result:" + resultCode + "#" + requestCode;
            DebugLog.logError();
        }

        // The superclass call runs last for every result, including the ones that are only logged.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
