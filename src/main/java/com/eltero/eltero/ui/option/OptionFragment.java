/*
 * Runs the options tab. Four option panels share one view, and the static section index (0 to 3)
 * decides which panel refreshSections shows, along with the header title, the back arrow on the
 * logo and MainActivity.backPressEnabled. onClick sends each tappable view to another activity, to
 * a section change, or to a background task whose result comes back through the shared dialog,
 * dialogButton and busy fields. Many views live in static fields set in onCreateView, so static
 * helpers such as setOnlineIcon need a created view first. onResume repaints the screen and
 * registers three receivers, and onPause unregisters them.
 */
package com.eltero.eltero.ui.option;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.contact.SettingModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.option.CallOptionActivity;
import com.eltero.eltero.ui.activity.option.DeactivateActivity;
import com.eltero.eltero.ui.activity.option.EditActivity;
import com.eltero.eltero.ui.activity.option.HyppMeActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

public final class OptionFragment extends SherlockFragment implements
        View.OnClickListener {
    /**
     * Each receiver is built once in the constructor and passed both to registerReceiver in
     * onResume and to unregisterReceiver in onPause; unregistering needs that same instance.
     */
    private BroadcastReceiver availabilityReceiver;
    private BroadcastReceiver infoReceiver;
    private BroadcastReceiver menuReceiver;
    private EmojiconTextView nameView;
    /**
     * Static view references are reassigned on every onCreateView, so they always point at the
     * most recently inflated layout.
     */
    private static TextView phoneNumberView;
    private EmojiconTextView statusView;
    private ImageView avatarView;
    private static TextView titleView;
    private Button editButton;
    /**
     * headerLogo is public and static because setOnlineIcon, which AvailabilityReceiver calls
     * without an instance, changes its drawables. Outside section 0 the logo also works as the
     * back control.
     */
    public static TextView headerLogo;

    static TextView selfCareDesc;
    private static TextView roamingStatus;
    private static TextView callOptionStatus;
    private static TextView accountStatus;
    private static TextView accountTypeDesc;

    private static LinearLayout optionLayout;
    private static LinearLayout aboutUsLayout;
    private static LinearLayout accountLayout;
    private static LinearLayout othersLayout;

    /**
     * Selects the visible panel: 0 main options, 1 account, 2 others, 3 about us, which has no
     * named constant. Because it is static, the value outlives any one fragment instance, and
     * setOnlineIcon reads it.
     */
    public static int section = 0;
    /**
     * These named values are used by onClick; the about-us case assigns the literal 3 instead.
     */
    private final int sectionHyppme = 0;
    private final int sectionAccount = 1;
    private final int sectionOthers = 2;

    /**
     * Set while a balance check or the self-care flow is running; onClick ignores taps on those
     * two rows while it is true, so a tap can't start a second task.
     */
    boolean busy = false;
    /**
     * Scratch slots for building dialogs. Each builder reassigns them, first to the title view and
     * then to the message view or a button, so they hold only the last widget touched.
     * CheckBalanceTask writes the same fields.
     */
    static TextView dialogText;
    Button dialogButton;
    Dialog dialog;
    static String TAG = "OptionFragment";

    /**
     * The receivers are created here rather than in onResume so that onPause unregisters exactly
     * the instances onResume registered.
     */
    public OptionFragment() {
        this.availabilityReceiver = new AvailabilityReceiver(this);
        this.infoReceiver = new OwnerReloadReceiver(this);
        this.menuReceiver = new OwnerRefreshReceiver(this);
    }

    /**
     * Runs CheckIsLinkTask with i as its only Integer argument. execute returns at once, and the
     * task finishes later off this call path.
     */
    final void fetchStatus(int i) {
        new CheckIsLinkTask(this).execute(new Integer[]{Integer.valueOf(i)});
    }

    /**
     * Puts the online or offline drawable on the right of headerLogo according to the flag.
     * Outside section 0 it also puts a previous-item arrow on the left. For example, false in
     * section 2 gives the arrow on the left and the offline icon on the right. headerLogo must
     * already be set by onCreateView.
     */
    static void setOnlineIcon(boolean roaming) {
        if (roaming) {
            if (section == 0) {
                headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_online, 0);
            } else {
                headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_online, 0);
            }
        } else if (section == 0) {
            headerLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_offline, 0);
        } else {
            headerLogo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0, R.drawable.ic_hyppme_offline, 0);
        }
    }

    /**
     * Copies nickname, phone number (prefixed with "+"), status and account type from the
     * AppSettings singleton into the views, then starts an avatar load keyed by phone number and
     * avatar name. onResume calls it, so the values are reread on every resume.
     */
    final void refreshProfile() {
        AppSettings appSettings = AppSettings.getInstance();
        this.nameView.setText(appSettings.nickname);
        phoneNumberView.setText("+" + appSettings.phoneNumber);
        this.statusView.setText(appSettings.status);
        accountTypeDesc.setText(appSettings.accountType);
        new AvatarLoader(getActivity()).loadAvatar(this.avatarView, appSettings.phoneNumber, appSettings.getAvatarName(), null);
    }

    /**
     * Repaints everything that depends on stored settings or on section: the roaming on/off text
     * in green or red, the call option text, the account text, the visible layout and title, the
     * presence icon and the self-care description. All the steps share one try block, so an
     * exception is logged and the remaining steps are skipped.
     */
    final void refreshSections() {
        try {
            if (PreferenceStore.isRoaming(MainActivity.activity)) {
                roamingStatus.setText(MainActivity.activity.getResources().getString(R.string.on));
                roamingStatus.setTextColor(Color.GREEN);
            } else {
                roamingStatus.setText(MainActivity.activity.getResources().getString(R.string.off));
                roamingStatus.setTextColor(Color.RED);
            }
            // A call option value other than 0, 1 or 2 matches no case and leaves the previous
            // text in place.
            switch (SettingModel.getCallOption(MainActivity.activity)) {
                case 0:
                    callOptionStatus.setText(MainActivity.activity.getResources().getString(R.string.desc_on_net));
                    break;
                case 1:
                    callOptionStatus.setText(MainActivity.activity.getResources().getString(R.string.desc_auto));
                    break;
                case 2:
                    callOptionStatus.setText(MainActivity.activity.getResources().getString(R.string.desc_manual));
                    break;
            }
            accountStatus.setText(PreferenceStore.getAccountDesc(MainActivity.activity));
            // Each case makes exactly one layout VISIBLE. A section value outside 0 to 3 changes
            // no layout and no title.
            switch (section) {
                case 0:
                    // Back press is changed only while the tab host shows tab index 2. Section 0
                    // enables it, and sections 1 to 3 disable it, where the header logo acts as
                    // back instead.
                    if (MainActivity.tabHost.getCurrentTab() == 2) {
                        MainActivity.backPressEnabled = true;
                    }
                    optionLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                    othersLayout.setVisibility(View.GONE);
                    aboutUsLayout.setVisibility(View.GONE);
                    titleView.setText(MainActivity.activity.getResources().getString(R.string.title_hyppme));
                    break;
                case 1:
                    if (MainActivity.tabHost.getCurrentTab() == 2) {
                        MainActivity.backPressEnabled = false;
                    }
                    optionLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.VISIBLE);
                    othersLayout.setVisibility(View.GONE);
                    aboutUsLayout.setVisibility(View.GONE);
                    titleView.setText(MainActivity.activity.getResources().getString(R.string.title_account));
                    break;
                case 2:
                    if (MainActivity.tabHost.getCurrentTab() == 2) {
                        MainActivity.backPressEnabled = false;
                    }
                    optionLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    othersLayout.setVisibility(View.VISIBLE);
                    aboutUsLayout.setVisibility(View.GONE);
                    titleView.setText(MainActivity.activity.getResources().getString(R.string.title_others));
                    break;
                case 3:
                    if (MainActivity.tabHost.getCurrentTab() == 2) {
                        MainActivity.backPressEnabled = false;
                    }
                    optionLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    othersLayout.setVisibility(View.GONE);
                    aboutUsLayout.setVisibility(View.VISIBLE);
                    titleView.setText(MainActivity.activity.getResources().getString(R.string.title_about_us));
                    break;
            }
            // The presence icon is redrawn after every section change because its left arrow
            // depends on section.
            setOnlineIcon(AppSettings.getInstance().online);
            // Profile field 10 is parsed with Boolean.valueOf, so only the text "true" in any case
            // selects the linked description; null or any other text selects the unlinked one.
            if (Boolean.valueOf(ProfileModel.getProfileData(getActivity(), 10))) {
                selfCareDesc.setText(R.string.txt_self_care_desc_link);
            } else {
                selfCareDesc.setText(R.string.txt_self_care_desc_unlink);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Static entry point used to start UnlinkTask for a given fragment.
     */
    static void startUnlinkTask(OptionFragment fragment) {
        // A new task is created on every call because an AsyncTask instance can run only once.
        new UnlinkTask(fragment).execute(new String[0]);
    }

    @Override
    public final void onClick(View view) {
        // The whole dispatch sits in one try block, so any exception from a handler is logged
        // instead of propagating out of the click.
        try {
            View view1 = view;
            switch (view1.getId()) {

                // The edit button, avatar, name and status all open EditActivity, each with its
                // own EDIT_KEY (0, 3, 1, 2). phoneNumberView also gets this listener but matches
                // no case, so tapping it does nothing.
                case R.id.header_txt:
                    {
                        Intent intent1 = new Intent(getActivity(), EditActivity.class);
                        intent1.putExtra("EDIT_KEY", 0);
                        startActivity(intent1);
                        break;
                    }
                case R.id.img_avatar:
                    {
                        Intent intent3 = new Intent(getActivity(), EditActivity.class);
                        intent3.putExtra("EDIT_KEY", 3);
                        startActivity(intent3);
                        break;
                    }
                case R.id.txt_name:
                    {
                        Intent intent4 = new Intent(getActivity(), EditActivity.class);
                        intent4.putExtra("EDIT_KEY", 1);
                        startActivity(intent4);
                        break;
                    }
                case R.id.txt_status:
                    {
                        Intent intent5 = new Intent(getActivity(), EditActivity.class);
                        intent5.putExtra("EDIT_KEY", 2);
                        startActivity(intent5);
                        break;
                    }
                // WEB_KEY selects what WebActivity shows; the value 4 is also what OpenWebListener
                // sends after a balance check.
                case R.id.btn_reload:
                    {
                        Intent intent6 = new Intent(getActivity(), WebActivity.class);
                        intent6.putExtra("WEB_KEY", 4);
                        startActivity(intent6);
                        break;
                    }
                case R.id.rl_roaming:
                    {
                        Intent intent7 = new Intent(getActivity(), WebActivity.class);
                        intent7.putExtra("WEB_KEY", 6);
                        startActivity(intent7);
                        break;
                    }
                case R.id.rl_call_option:
                    {
                        Intent intent9 = new Intent(getActivity(), CallOptionActivity.class);
                        startActivity(intent9);
                        break;
                    }
                case R.id.rl_account:
                    {
                        // A section change only sets section and calls refreshSections, which
                        // swaps the visible layout and the title.
                        section = sectionAccount;
                        refreshSections();
                        break;
                    }
                case R.id.txt_others:
                    section = sectionOthers;
                    refreshSections();
                    break;
                case R.id.txt_about_us:
                    {
                        section = 3;
                        refreshSections();
                        break;
                    }
                case R.id.rl_account_type:
                    PopupWidget.showToast(getActivity(), "Coming Soon");
                    break;
                case R.id.txt_check_balance:
                    // CheckBalanceTask sets busy inside execute and clears it after its dialog
                    // appears, so taps made in between start nothing.
                    if (!busy) {
                        new CheckBalanceTask(this).execute(new String[0]);
                    }
                    break;
                case R.id.txt_view_usage:
                    {
                        Intent intent13 = new Intent(getActivity(), WebActivity.class);
                        intent13.putExtra("WEB_KEY", 5);
                        startActivity(intent13);
                        break;
                    }
                case R.id.rl_self_care:
                    // busy is set at once. Each dialog branch below clears it before break, while
                    // the SendLinkTask branch leaves it true when this method returns.
                    if (!busy) {
                        busy = true;
                        AppSettings appSettings = AppSettings.getInstance();
                        // When the cached link flag is true, a status check is started and the
                        // flag is then read again to choose between an "already unlinked" notice
                        // and an unlink confirmation.
                        if (appSettings.isLinked) {
                            // fetchStatus is asynchronous. The test below reads appSettings.isLinked
                            // as it stands when control returns here.
                            fetchStatus(0);
                            if (!appSettings.isLinked) {
                                // Notice dialog: the title is hidden, the message says the account
                                // is already unlinked, and OK goes to OptionDialogDismissListener.
                                dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_info);
                                dialogText = (TextView) dialog.findViewById(R.id.txt_title);
                                dialogText.setVisibility(View.GONE);
                                dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
                                dialogText.setText(R.string.self_care_already_unlink);
                                dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                                dialogButton.setOnClickListener(new OptionDialogDismissListener(this));
                                dialog.show();
                                busy = false;
                                break;
                            }
                            // Confirmation dialog: No goes to OptionInfoDismissListener and Yes to
                            // ResetDismissListener, which decide what happens next.
                            dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_confirm);
                            dialogText = (TextView) dialog.findViewById(R.id.txt_title);
                            dialogText.setText(R.string.self_care_unlink_title);
                            dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
                            dialogText.setText(R.string.self_care_unlink_msg);
                            dialogButton = (Button) dialog.findViewById(R.id.btn_no);
                            dialogButton.setOnClickListener(new OptionInfoDismissListener(this));
                            dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
                            dialogButton.setOnClickListener(new ResetDismissListener(this));
                            dialog.show();
                            busy = false;
                            break;
                        }
                        // Cached flag false: the same status check is started, and the flag is
                        // read again right after the call returns.
                        fetchStatus(0);
                        if (appSettings.isLinked) {
                            // The flag now reads true, so an "already linked" notice is shown, and
                            // its OK button goes to OptionCodeDismissListener.
                            dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_info);
                            dialogText = (TextView) dialog.findViewById(R.id.txt_title);
                            dialogText.setVisibility(View.GONE);
                            dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
                            dialogText.setText(R.string.self_care_already_link);
                            dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                            dialogButton.setOnClickListener(new OptionCodeDismissListener(this));
                            dialog.show();
                            busy = false;
                            break;
                        }
                        // The flag still reads false, so SendLinkTask runs, and busy stays true
                        // after this method returns.
                        new SendLinkTask(this).execute(new String[0]);
                    }
                    break;
                case R.id.txt_check_voice_quality:
                    // Places a call through the SipCallManager singleton to the target
                    // "checkvoicequality".
                    SipCallManager.getInstance().makeCall(getActivity(), "checkvoicequality");
                    break;
                // These two rows, like rl_account_type, only show a "Coming Soon" toast.
                case R.id.txt_virtual_number:
                case R.id.rl_location:
                    PopupWidget.showToast(getActivity(), "Coming Soon");
                    break;
                case R.id.txt_deactivate_account:
                    {
                        Intent intent15 = new Intent(getActivity(), DeactivateActivity.class);
                        startActivity(intent15);
                        break;
                    }
                case R.id.txt_hyppme:
                    {
                        Intent intent16 = new Intent(getActivity(), HyppMeActivity.class);
                        startActivity(intent16);
                        break;
                    }
                case R.id.txt_terms_and_conditions:
                    {
                        Intent intent17 = new Intent(getActivity(), WebActivity.class);
                        intent17.putExtra("WEB_KEY", 1);
                        startActivity(intent17);
                        break;
                    }
                case R.id.txt_privacy_policy:
                    {
                        Intent intent18 = new Intent(getActivity(), WebActivity.class);
                        intent18.putExtra("WEB_KEY", 2);
                        startActivity(intent18);
                        break;
                    }
                case R.id.txt_faq:
                    {
                        Intent intent19 = new Intent(getActivity(), WebActivity.class);
                        intent19.putExtra("WEB_KEY", 0);
                        startActivity(intent19);
                        break;
                    }
                // In section 0 the header logo acts like the system back button. In any other
                // section it returns to section 0 and repaints; the title set first is replaced by
                // the section 0 title from refreshSections unless that repaint fails.
                case R.id.header_logo:
                    switch (section) {
                        case 0:
                            getActivity().onBackPressed();
                            break;
                        default:
                            titleView.setText(getResources().getString(R.string.hyppme));
                            section = 0;
                            refreshSections();
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Inflates the layout unattached and stores the views that later code changes, many of them in
     * static fields. It also makes this fragment the click listener of every tappable view; rows
     * that are only clicked and never changed are not kept.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // With a null parent the root's layout parameters are not applied here; the fragment
        // machinery attaches the returned view.
        View rootView = layoutinflater.inflate(R.layout.fragment_option, null, false);
        headerLogo = (TextView) rootView.findViewById(R.id.header_logo);
        headerLogo.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.headerTitle);
        // The first title is the section 0 title; onResume's refreshSections then sets the title
        // for whichever section is current.
        titleView.setText(getResources().getString(R.string.title_hyppme));
        editButton = (Button) rootView.findViewById(R.id.header_txt);
        editButton.setText(getResources().getString(R.string.edit));
        editButton.setOnClickListener(this);
        nameView = (EmojiconTextView) rootView.findViewById(R.id.txt_name);
        nameView.setOnClickListener(this);
        phoneNumberView = (TextView) rootView.findViewById(R.id.txt_phoneNumber);
        phoneNumberView.setOnClickListener(this);
        statusView = (EmojiconTextView) rootView.findViewById(R.id.txt_status);
        statusView.setOnClickListener(this);
        avatarView = (ImageView) rootView.findViewById(R.id.img_avatar);
        avatarView.setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.btn_reload)).setOnClickListener(this);
        // optionLayout is the section 0 panel. The presence row inside it is hidden outright and
        // gets no listener.
        optionLayout = (LinearLayout) rootView.findViewById(R.id.ll_opt);
        ((RelativeLayout) rootView.findViewById(R.id.rl_presence)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.rl_roaming)).setOnClickListener(this);
        roamingStatus = (TextView) rootView.findViewById(R.id.txt_roaming_status);
        ((RelativeLayout) rootView.findViewById(R.id.rl_call_option)).setOnClickListener(this);
        callOptionStatus = (TextView) rootView.findViewById(R.id.txt_call_option_status);
        // rlAccount is the row that switches to section 1; accountStatus shows the text from
        // PreferenceStore.getAccountDesc.
        RelativeLayout rlAccount = (RelativeLayout) rootView.findViewById(R.id.rl_account);
        accountStatus = (TextView) rootView.findViewById(R.id.txt_account_status);
        rlAccount.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_others)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_about_us)).setOnClickListener(this);
        // Each panel's LinearLayout is stored so refreshSections can toggle its visibility, and
        // its clickable rows are wired right after it.
        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_opt_account);
        ((RelativeLayout) rootView.findViewById(R.id.rl_account_type)).setOnClickListener(this);
        accountTypeDesc = (TextView) rootView.findViewById(R.id.txt_account_type_desc);
        ((TextView) rootView.findViewById(R.id.txt_check_balance)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_view_usage)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_self_care)).setOnClickListener(this);
        // selfCareDesc is package-visible and static, so other classes in this package can change
        // the self-care text as well as refreshSections.
        selfCareDesc = (TextView) rootView.findViewById(R.id.txt_self_care_desc);
        ((TextView) rootView.findViewById(R.id.txt_deactivate_account)).setOnClickListener(this);
        othersLayout = (LinearLayout) rootView.findViewById(R.id.ll_opt_others);
        ((TextView) rootView.findViewById(R.id.txt_check_voice_quality)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_virtual_number)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_location)).setOnClickListener(this);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.ll_opt_about_us);
        ((TextView) rootView.findViewById(R.id.txt_hyppme)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_terms_and_conditions)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_privacy_policy)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txt_faq)).setOnClickListener(this);
        return rootView;
    }

    /**
     * Disables back press if tab index 2 is current, then unregisters the three receivers.
     * unregisterReceiver throws for a receiver that isn't registered; the catch logs it, and any
     * receivers after the failing call stay registered.
     */
    @Override
    public final void onPause() {
        try {
            if (MainActivity.tabHost.getCurrentTab() == 2) {
                MainActivity.backPressEnabled = false;
            }
            getActivity().unregisterReceiver(availabilityReceiver);
            getActivity().unregisterReceiver(infoReceiver);
            getActivity().unregisterReceiver(menuReceiver);
        } catch (Exception e) {
            String s = TAG;
            String s1 = "onPause Exception: ".concat(String.valueOf(e.getMessage()));
            DebugLog.logError();
        }
        super.onPause();
    }

    /**
     * Repaints before registering the receivers. If refreshProfile throws, the catch also skips
     * registration, and the next onPause's unregister calls fail into their own catch.
     */
    @Override
    public final void onResume() {
        try {
            refreshProfile();
            refreshSections();
            // AvailabilityReceiver handles the first action and reads its "availability" extra;
            // OwnerReloadReceiver and OwnerRefreshReceiver take the other two.
            getActivity().registerReceiver(availabilityReceiver, new IntentFilter("com.eltero.eltero.profile.availability"));
            getActivity().registerReceiver(infoReceiver, new IntentFilter("com.eltero.eltero.profile.info"));
            getActivity().registerReceiver(menuReceiver, new IntentFilter("com.eltero.eltero.profile.menu"));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        super.onResume();
    }
}
