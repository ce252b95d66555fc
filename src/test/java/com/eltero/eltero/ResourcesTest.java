/*
 * Checks under Robolectric that the packaged resources match what the app code relies on. The
 * manifest and string table must load, and every layout the screens inflate must contain each
 * looked-up view ID with the expected view class. Every country in the encoded country list must
 * also have a flag drawable named after its region code. The layout check is table-driven:
 * LAYOUT_VIEWS holds one entry per layout, parsed at run time and resolved against the generated R
 * classes by reflection, so a renamed or deleted layout or ID fails the test instead of going
 * unnoticed.
 */
package com.eltero.eltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under the Robolectric runner so that an application, its resources and the generated R IDs
 * are available without a device; each test reaches them through RuntimeEnvironment.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Each layout a screen inflates, with the views the code looks up in it and the class it casts them to. */
    private static final String[] LAYOUT_VIEWS = {
            "activity_activate header_logo:TextView headerTitle:TextView txt_activate_memo:TextView "
            + "txt_activation_code:EditText btn_activate:Button txt_resend_code_u:TextView btn_check:Button "
            + "txt_instruction_u:TextView txt_count_down:TextView",
            "activity_call textNetwork:TextView textQuality:TextView call_name:EmojiconTextView img_avatar:ImageView "
            + "call_phonenumber:TextView call_duration:TextView call_status:TextView btnSpeaker:ImageButton "
            + "speaker:TextView btnKeypad:ImageButton btnCall:LinearLayout btnAnswer:ImageButton btnBusy:ImageButton "
            + "btnEnd:ImageButton",
            "activity_call_option header_logo:TextView headerTitle:TextView ll_call_on_net:LinearLayout "
            + "ll_call_manual:LinearLayout ll_call_auto:LinearLayout img_call_on_net:ImageView "
            + "img_call_on_net_desc:ImageView img_call_manual:ImageView img_call_manual_desc:ImageView "
            + "img_call_auto:ImageView img_call_auto_desc:ImageView txt_call_option:TextView "
            + "txt_call_option_desc:TextView",
            "activity_contact header_search:EditText header_logo:TextView ll_sync:LinearLayout "
            + "header_sync:ImageButton header_progress_sync:ProgressBar header_txt:Button toggleButton:ToggleButton "
            + "txt_add:TextView ll_contact:LinearLayout txt_selected:EmojiconEditText group_avatar:ImageView "
            + "ll_group:LinearLayout group_name:EmojiconEditText pb_contact:ProgressBar lv_contact:IndexableListView",
            "activity_country header_logo:TextView header_search:EditText lv_country:ListView",
            "activity_deactivate header_logo:TextView headerTitle:TextView btn_country:Button "
            + "txt_country_code:TextView txt_number:EditText btn_next:Button",
            "activity_dial_pad header_logo:TextView headerTitle:TextView header_menu:ImageButton "
            + "ll_contact_add:LinearLayout ll_contact:LinearLayout contact_avatar:ImageView "
            + "contact_presence:TextView contact_name:EmojiconTextView contact_phonenumber:TextView "
            + "contact_status:TextView btn_count:Button btn_country:Button txt_country_code:TextView "
            + "txt_number:EditText txt_dial_pad_1:TextView txt_dial_pad_2:TextView txt_dial_pad_3:TextView "
            + "txt_dial_pad_4:TextView txt_dial_pad_5:TextView txt_dial_pad_6:TextView txt_dial_pad_7:TextView "
            + "txt_dial_pad_8:TextView txt_dial_pad_9:TextView txt_dial_pad_star:TextView txt_dial_pad_0:TextView "
            + "txt_dial_pad_hash:TextView img_search_contact:ImageButton img_make_call:ImageButton "
            + "img_backspace:ImageButton",
            "activity_edit header_logo:TextView headerTitle:TextView txt_bundle_nickname_count:TextView "
            + "txt_edit_bundle_nickname:EmojiconEditText txt_bundle_status_count:TextView "
            + "txt_edit_bundle_status:EmojiconEditText img_bundle_photo:ImageView "
            + "btn_bundle_emoticon_status:ImageButton btn_emoticon_status:ImageButton txt_nickname_count:TextView "
            + "txt_edit_nickname:EmojiconEditText txt_status_count:TextView txt_edit_status:EmojiconEditText "
            + "img_photo:ImageView btn_update:Button ll_bundle_take_photo:LinearLayout "
            + "ll_bundle_choose_photo:LinearLayout ll_bundle_remove_photo:LinearLayout ll_remove_photo:LinearLayout "
            + "ll_choose_photo:LinearLayout ll_take_photo:LinearLayout frametable:RelativeLayout "
            + "emojicons:FrameLayout tableObject:LinearLayout ll_edit_bundle:LinearLayout ll_edit_name:LinearLayout "
            + "ll_edit_status:LinearLayout ll_edit_photo:LinearLayout",
            "activity_group_edit header_logo:TextView headerTitle:TextView txt_bundle_group_subject_count:TextView "
            + "txt_edit_bundle_group_subject:EmojiconEditText img_bundle_group_photo:ImageView "
            + "btn_bundle_emoticon:ImageButton btn_emoticon:ImageButton txt_group_subject_count:TextView "
            + "txt_edit_group_subject:EmojiconEditText img_group_photo:ImageView btn_update:Button "
            + "ll_bundle_take_photo:LinearLayout ll_bundle_choose_photo:LinearLayout "
            + "ll_bundle_remove_photo:LinearLayout ll_remove_photo:LinearLayout ll_choose_photo:LinearLayout "
            + "ll_take_photo:LinearLayout ll_edit_group_bundle:LinearLayout ll_edit_group_subject:LinearLayout "
            + "ll_edit_group_photo:LinearLayout frametable:RelativeLayout emojicons:FrameLayout "
            + "tableObject:LinearLayout",
            "activity_group_info header_logo:TextView headerTitle:TextView header_menu:ImageButton "
            + "img_group_avatar:ImageView txt_group_subject:EmojiconTextView btnAddMember:ImageButton "
            + "txt_groupMembersTitle:TextView pb_member:ProgressBar lv_member:IndexableListView",
            "activity_hyppme header_logo:TextView headerTitle:TextView img_logo:ImageView txt_new_version:TextView "
            + "btn_new_version:Button txt_license:TextView",
            "activity_license header_logo:TextView headerTitle:TextView txt_license:TextView",
            "activity_main pager:ViewPager",
            "activity_message header_logo:TextView ll_info:LinearLayout header_name:EmojiconTextView "
            + "header_status:EmojiconTextView header_menu:ImageButton header_attachment:ImageButton "
            + "btn_social:ImageButton btn_call:ImageButton btn_send:ImageButton txt_record_timer:TextView "
            + "chatFrame:RelativeLayout bottomLayout:LinearLayout txt_message:EmojiconEditText cartoon_main:GridView "
            + "emojicons:FrameLayout textViewEmoji:TextView textViewEmoticon:TextView textViewSticker:TextView "
            + "backButton:ImageView lv_message:ListView frametable:RelativeLayout pb_message:ProgressBar",
            "activity_register header_logo:TextView headerTitle:TextView btn_country:Button "
            + "txt_country_code:TextView txt_number:EditText btn_continue:Button txt_terms_and_conditions_u:TextView",
            "activity_sms header_logo:TextView headerTitle:TextView contactInfo:TextView contactMsg:EditText "
            + "btnSendSMS:Button",
            "activity_web header_logo:TextView headerTitle:TextView layoutRoamingOption:RelativeLayout "
            + "toggleButton:ToggleButton progress_bar:ProgressBar txt_empty:TextView btn_web_reload:Button "
            + "web_view:WebView",
            "adapter_call ll_row:LinearLayout call_header:TextView call_avatar:ImageView call_presence:TextView "
            + "call_name:EmojiconTextView call_phonenumber:TextView call_date:TextView call_count:TextView "
            + "call_type:ImageView",
            "adapter_call_detail call_type:ImageView call_time:TextView call_duration:TextView",
            "adapter_call_list call_avatar:ImageView call_presence:ImageView call_name:EmojiconTextView "
            + "call_phonenumber:TextView call_status_text:EmojiconTextView",
            "adapter_chat ll_row:LinearLayout chat_name:EmojiconTextView chat_avatar:ImageView "
            + "chat_presence:TextView chat_mute:ImageView chat_date:TextView chat_summary:EmojiconTextView "
            + "chat_count:TextView",
            "adapter_contact contact_header:EmojiconTextView contact_phonenumber:TextView contact_avatar:ImageView "
            + "contact_presence:ImageView contact_checked:ImageView contact_name:EmojiconTextView "
            + "group_member_type:TextView contact_status_text:EmojiconTextView contact_nickname:EmojiconTextView",
            "adapter_country txt_title:TextView img_flag:ImageView",
            "adapter_directory directory_name:TextView directory_status:TextView directory_avatar:ImageView "
            + "directory_arrow:ImageView",
            "adapter_emoticon code:TextView itemDescription:TextView btnemoticons:TextView",
            "adapter_favourite favourite_avatar:ImageView favourite_name:EmojiconTextView "
            + "favourite_phonenumber:TextView favourite_presence:ImageView favourite_status_text:EmojiconTextView",
            "adapter_sticker code:TextView itemDescription:TextView photo:ImageView",
            "dialog_call_list btn_cancel:Button lv_call_list:ListView",
            "dialog_confirm txt_title:TextView txt_msg:TextView btn_no:Button btn_yes:Button",
            "dialog_contact dialog_avatar:ImageView dialog_name:EmojiconTextView dialog_presence:TextView "
            + "dialog_status_text:EmojiconTextView dialog_last_seen:TextView dialog_phonenumber:TextView "
            + "ll_btn:LinearLayout ll_call:LinearLayout btn_call:Button btn_chat:Button ll_sms:LinearLayout "
            + "btn_sms:Button ll_recent:LinearLayout lv_recent:ListView dialog_recent:TextView",
            "dialog_info txt_title:TextView txt_msg:TextView btn_ok:Button",
            "dialog_loading txt_msg:TextView",
            "dialog_media ll_choose_photo:LinearLayout ll_take_photo:LinearLayout ll_remove_photo:LinearLayout "
            + "ll_choose_video:LinearLayout ll_take_video:LinearLayout btn_cancel:Button "
            + "ll_share_location:LinearLayout ll_share_contact:LinearLayout",
            "dialog_mute txt_msg:TextView checkbox_dialog:CheckBox btn_no:Button btn_yes:Button",
            "dialog_self_care_portal txt_phoneNumber:TextView txt_code:TextView btn_ok:Button",
            "fragment_call header_logo:TextView header_search:EditText header_dialpad:ImageButton "
            + "header_favourite:ImageButton header_menu:ImageButton ll_directory:LinearLayout lv_call:ListView "
            + "pb_call:ProgressBar img_empty_call:ImageView",
            "fragment_chat header_logo:TextView header_search:EditText header_new_group_chat:ImageButton "
            + "header_menu:ImageButton ll_public_group_chat:LinearLayout lv_chat_list:ListView pb_chat:ProgressBar "
            + "img_empty_chat:ImageView",
            "fragment_directory header_logo:TextView headerTitle:TextView lv_directory:ListView",
            "fragment_favourite header_logo:TextView header_search:EditText header_dialpad:ImageButton "
            + "header_favourite:ImageButton header_menu:ImageButton ll_add_favourite:LinearLayout "
            + "lv_favourite:ListView pb_favourite:ProgressBar",
            "fragment_option header_logo:TextView headerTitle:TextView header_txt:Button txt_name:EmojiconTextView "
            + "txt_phoneNumber:TextView txt_status:EmojiconTextView img_avatar:ImageView btn_reload:Button "
            + "ll_opt:LinearLayout rl_presence:RelativeLayout rl_roaming:RelativeLayout txt_roaming_status:TextView "
            + "rl_call_option:RelativeLayout txt_call_option_status:TextView rl_account:RelativeLayout "
            + "txt_account_status:TextView txt_others:TextView txt_about_us:TextView ll_opt_account:LinearLayout "
            + "rl_account_type:RelativeLayout txt_account_type_desc:TextView txt_check_balance:TextView "
            + "txt_view_usage:TextView rl_self_care:RelativeLayout txt_self_care_desc:TextView "
            + "txt_deactivate_account:TextView ll_opt_others:LinearLayout txt_check_voice_quality:TextView "
            + "txt_virtual_number:TextView rl_location:RelativeLayout ll_opt_about_us:LinearLayout "
            + "txt_hyppme:TextView txt_terms_and_conditions:TextView txt_privacy_policy:TextView txt_faq:TextView",
            "message_adapter rl_right:RelativeLayout txt_right_datetime:TextView img_right_message_status:ImageView "
            + "ll_right_wrapper:LinearLayout txt_right_message:EmojiconTextView fl_right_media:FrameLayout "
            + "img_right_media:ImageView img_right_media_play:ImageView img_right_media_progress:ProgressBar "
            + "img_right_avatar:ImageView ll_left:LinearLayout img_left_avatar:ImageView "
            + "txt_left_message:EmojiconTextView fl_left_media:FrameLayout img_left_media:ImageView "
            + "img_left_media_play:ImageView img_left_media_progress:ProgressBar txt_left_datetime:TextView "
            + "txt_left_name:EmojiconTextView ll_info:LinearLayout txt_info_msg:TextView txt_info_datetime:TextView "
            + "txt_unread_messages:TextView",
            "tab_badges img_tab:ImageView txt_badges:TextView",
            "tab_fragment_call layoutCallPage:FrameLayout",
            "tab_fragment_chat layoutChatPage:FrameLayout",
            "tab_fragment_option layoutOptionPage:FrameLayout",
            "widget_audio ui_audio_recordingTimer:ProgressBar ui_audio_length:TextView recordIndicator:ImageButton "
            + "startRecording:ImageButton stopRecording:Button playRecording:Button pauseRecording:Button "
            + "uploadRecording:Button play:RelativeLayout process:LinearLayout cancelRecording:Button "
            + "audioTitle:TextView",
            "widget_camera take_camera:ImageButton switch_camera:ImageButton flash_camera:ImageButton "
            + "container:FrameLayout",
            "widget_display header_logo:TextView headerTitle:EmojiconTextView header_menu:ImageButton "
            + "frameHeader:FrameLayout confirmationLayout:LinearLayout ok:Button cancel:Button imageView:ImageView "
            + "imageWebView:WebView",
            "widget_dtmf editTextDialPad:EditText button1:Button button2:Button button3:Button button4:Button "
            + "button5:Button button6:Button button7:Button button8:Button button9:Button button10:Button "
            + "button11:Button button12:Button",
            "widget_invite invitesms_name:TextView invitesms_phone:TextView btnInviteSendSms:Button "
            + "btnInviteCall:Button btnInviteSms:Button",
    };

    /**
     * Checks the manifest package and one string, so a resource loading problem shows up as a
     * plain mismatch here, not only inside the reflective lookups below.
     */
    @Test
    public void appManifestAndResourceTableLoad() {
        // The application Robolectric builds from the manifest supplies both the package name and
        // the resources.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.eltero.eltero", context.getPackageName());
        assertEquals("Eltero", context.getString(R.string.app_name));
    }

    /**
     * Walks LAYOUT_VIEWS entry by entry; the first missing layout, missing ID or wrong class stops
     * the test with a message naming the layout and the view.
     */
    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String entry : LAYOUT_VIEWS) {
            // Each entry is split on single spaces: the first token is the layout field name and
            // the rest are id:Class pairs, e.g. dialog_info gives txt_title:TextView,
            // txt_msg:TextView and btn_ok:Button.
            String[] parts = entry.split(" ");
            // The layout ID is looked up by name on R.layout through reflection, so an unknown
            // name throws NoSuchFieldException and fails the test. Inflating with a FrameLayout
            // parent but attachToRoot false lets the root's layout parameters be generated without
            // attaching the view anywhere.
            View root = inflater.inflate(R.layout.class.getField(parts[0]).getInt(null), new FrameLayout(context), false);
            // Starts at index 1, since index 0 is the layout name.
            for (int i = 1; i < parts.length; i++) {
                // Splits the pair into view[0], the R.id field name, and view[1], the short class
                // name handed to viewClass.
                String[] view = parts[i].split(":");
                // findViewById searches the whole inflated tree, so views nested at any depth are
                // found; an ID defined only in some other layout comes back null.
                View found = root.findViewById(R.id.class.getField(view[0]).getInt(null));
                // The message names the layout and the ID, e.g. "activity_sms has btnSendSMS".
                assertNotNull(parts[0] + " has " + view[0], found);
                // isInstance also accepts subclasses, so an entry naming a base class such as
                // TextView passes for any view that extends it; the entry fails only when the
                // found view is not of that class at all.
                assertTrue(parts[0] + ": " + view[0] + " is a " + view[1], viewClass(view[1]).isInstance(found));
            }
        }
        // ArrayAdapter items: the whole layout is the TextView.
        assertTrue(inflater.inflate(R.layout.dialog_list, null) instanceof TextView);
        // activity_main is checked again because its tab widget uses framework IDs from android.R,
        // which the table above cannot name. TabHost.setup() finds the framework tabs and
        // tabcontent children and throws if either is missing, so that call is itself part of the
        // check.
        View main = inflater.inflate(R.layout.activity_main, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setup();
        // Confirms that the framework tabs child is a TabWidget.
        assertTrue(main.findViewById(android.R.id.tabs) instanceof TabWidget);
    }

    /**
     * Maps the short class names used in LAYOUT_VIEWS to loadable classes. The emojicon views come
     * from com.rockerhieu.emojicon, IndexableListView from the app's own widget package, ViewPager
     * from the support library and WebView from android.webkit; everything else is looked up in
     * android.widget, so Button resolves to android.widget.Button. A name that matches no class,
     * such as a typo, makes Class.forName throw ClassNotFoundException, which fails the layout
     * test.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        switch (name) {
            case "EmojiconTextView": case "EmojiconEditText": return Class.forName("com.rockerhieu.emojicon." + name);
            case "IndexableListView": return Class.forName("com.eltero.eltero.ui.widget." + name);
            case "ViewPager": return Class.forName("android.support.v4.view." + name);
            case "WebView": return Class.forName("android.webkit." + name);
            // The fallback covers every plain widget in the table, including containers such as
            // LinearLayout and RelativeLayout, which also live in android.widget.
            default: return Class.forName("android.widget." + name);
        }
    }

    /**
     * Ties the country list to the flag drawables: each region code in the list must have a
     * drawable named flag_ plus the lowercase code, and that drawable must load.
     */
    @Test
    public void everyListedCountryShowsTheFlagNamedForIt() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // First pins down the naming scheme with one known case: the DrawableIds field flag_my
        // must refer to the resource entry named flag_my, so the loop's name comparison is
        // meaningful.
        assertEquals("flag_my", res.getResourceEntryName(DrawableIds.flag_my));
        // The countries string resource holds Base64 text. Decoding it and reading the bytes as
        // UTF-8 gives a JSON object keyed by region code with country names as values, which must
        // parse, or the test throws JSONException.
        JSONObject countries = new JSONObject(new String(Base64.decode(res.getString(R.string.countries), Base64.DEFAULT), "UTF-8"));
        // Spot check on the decoded content: MY maps to Malaysia, so the decoding and the key
        // format are as the loop expects.
        assertEquals("Malaysia", countries.getString("MY"));
        for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
            String name = "flag_" + it.next().toLowerCase(Locale.ENGLISH);
            // A region code with no matching DrawableIds field throws NoSuchFieldException here,
            // so every listed country must have a flag.
            int id = DrawableIds.class.getField(name).getInt(null);
            // The field value must resolve to a resource entry of the same name, which catches a
            // field pointing at a different drawable.
            assertEquals(name, res.getResourceEntryName(id));
            // Loading the drawable proves that the resource behind the ID can be decoded, not just
            // that the ID exists.
            assertNotNull(name, res.getDrawable(id));
        }
    }
}
