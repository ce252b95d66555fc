/*
 * Holds one public static final int per named identifier, each a compile-time constant that other
 * code passes wherever an id is expected and compares by equality. Every value shares the high
 * half 0x7f0a, so in the usual Android packing of package byte, type byte and 16-bit entry, all of
 * them sit in package 0x7f and type 0x0a and differ only in the low entry number. Because constant
 * ints are inlined into the classes that read them, a changed value reaches a caller only once
 * that caller is recompiled.
 */
package com.normetix;

/**
 * Callers read R$id.name directly, since every field is static. Declaration order has no effect on
 * any value, and the file is mostly but not strictly alphabetical: dialVideoButton comes before
 * dialButton, and end comes after end_call_bar.
 */
public final class R$id {
    /**
     * Lookups go by exact field name, so renaming one of these capitalised entries breaks every
     * reference to it. Their values also do not follow declaration order: AccTextView is
     * 0x7f0a0064, below AccCheckBoxActive at 0x7f0a0067.
     */
    public static final int AccCheckBoxActive = 0x7f0a0067;
    public static final int AccTextStatusView = 0x7f0a006a;
    public static final int AccTextView = 0x7f0a0064;
    /**
     * The abs__ entries take two low blocks, 0x0001 to 0x0006 and 0x0048 to 0x005e, so their entry
     * numbers never reach the 0x01xx and higher ranges used by most other fields.
     */
    public static final int abs__action_bar = 0x7f0a005a;
    public static final int abs__action_bar_container = 0x7f0a0059;
    public static final int abs__action_bar_subtitle = 0x7f0a0049;
    public static final int abs__action_bar_title = 0x7f0a0048;
    public static final int abs__action_context_bar = 0x7f0a005b;
    public static final int abs__action_menu_divider = 0x7f0a0003;
    public static final int abs__action_menu_presenter = 0x7f0a0004;
    public static final int abs__action_mode_bar = 0x7f0a005e;
    public static final int abs__action_mode_bar_stub = 0x7f0a005d;
    public static final int abs__action_mode_close_button = 0x7f0a004c;
    public static final int abs__activity_chooser_view_content = 0x7f0a004d;
    public static final int abs__checkbox = 0x7f0a0056;
    public static final int abs__content = 0x7f0a0055;
    public static final int abs__default_activity_button = 0x7f0a0050;
    public static final int abs__expand_activities_button = 0x7f0a004e;
    /**
     * abs__home is 0x7f0a0001, the smallest value here. Because the top byte 0x7f leaves the sign
     * bit clear, every field is a positive int and none equals 0.
     */
    public static final int abs__home = 0x7f0a0001;
    public static final int abs__icon = 0x7f0a0052;
    public static final int abs__image = 0x7f0a004f;
    public static final int abs__imageButton = 0x7f0a004a;
    public static final int abs__list_item = 0x7f0a0051;
    public static final int abs__progress_circular = 0x7f0a0005;
    public static final int abs__progress_horizontal = 0x7f0a0006;
    public static final int abs__radio = 0x7f0a0058;
    public static final int abs__shortcut = 0x7f0a0057;
    public static final int abs__split_action_bar = 0x7f0a005c;
    public static final int abs__textButton = 0x7f0a004b;
    public static final int abs__title = 0x7f0a0053;
    public static final int abs__titleDivider = 0x7f0a0054;
    public static final int abs__up = 0x7f0a0002;
    /**
     * accountChooserButton is 0x0159 and accountChooserButtonText is 0x01b1, so neither id can be
     * derived from its partner by a fixed offset.
     */
    public static final int accountChooserButton = 0x7f0a0159;
    public static final int accountChooserButtonText = 0x7f0a01b1;
    /**
     * The numbered cell, iconContainer, icon and account_label fields interleave in groups of
     * four. cell1 is 0x0294, iconContainer1 0x0295, icon1 0x0296 and account_label1 0x0297, and
     * cell2 starts the next group at 0x0298. That gives 0x0294 + 4 × (n − 1) for cell n, so cell3
     * is 0x029c, but callers should still name each field, since this spacing is only how the
     * values fall.
     */
    public static final int account_label1 = 0x7f0a0297;
    public static final int account_label2 = 0x7f0a029b;
    public static final int account_label3 = 0x7f0a029f;
    public static final int accounts_container = 0x7f0a0293;
    public static final int action_icon = 0x7f0a01d7;
    public static final int activeCallsGrid = 0x7f0a026e;
    public static final int addCallButton = 0x7f0a030b;
    public static final int attachment = 0x7f0a0163;
    public static final int audio_test = 0x7f0a030d;
    public static final int audio_test_text = 0x7f0a0133;
    public static final int autoCompleteList = 0x7f0a0168;
    public static final int bar_onoff = 0x7f0a0068;
    public static final int blue_separator = 0x7f0a013b;
    public static final int bluetoothButton = 0x7f0a030a;
    /**
     * bottom at 0x003a opens a gap-free alphabetical run of fourteen values ending with top at
     * 0x0047. Along the way center is 0x003b, end 0x0040, left 0x0044 and start 0x0046, even
     * though these names are declared far apart in the file.
     */
    public static final int bottom = 0x7f0a003a;
    public static final int bottom_panel = 0x7f0a015b;
    public static final int btn_account = 0x7f0a02c0;
    public static final int btn_shortcut = 0x7f0a02f2;
    /**
     * The key ids are not numbered by digit. button1 through button9 run from 0x0191 to 0x0199,
     * buttonstar is 0x019a, button0 is 0x019b and buttonpound 0x019c. Computing 0x0190 + d works
     * for 1 to 9, but for 0 it gives 0x0190, which matches no field, so mapping needs a switch or
     * table over the named fields.
     */
    public static final int button0 = 0x7f0a019b;
    public static final int button1 = 0x7f0a0191;
    public static final int button2 = 0x7f0a0192;
    public static final int button3 = 0x7f0a0193;
    public static final int button4 = 0x7f0a0194;
    public static final int button5 = 0x7f0a0195;
    public static final int button6 = 0x7f0a0196;
    public static final int button7 = 0x7f0a0197;
    public static final int button8 = 0x7f0a0198;
    public static final int button9 = 0x7f0a0199;
    public static final int buttonpound = 0x7f0a019c;
    public static final int buttonstar = 0x7f0a019a;
    public static final int button_with_counter = 0x7f0a015d;
    /**
     * call_action_bar 0x025c sits in an unbroken run from call_card_container 0x025a to ok_bar
     * 0x0276. That run mixes call_, contact_, drop, inCall and level fields whose values follow
     * each other while their declarations are scattered.
     */
    public static final int call_action_bar = 0x7f0a025c;
    public static final int call_and_sms = 0x7f0a0141;
    public static final int call_and_sms_container = 0x7f0a0140;
    public static final int call_and_sms_label = 0x7f0a0144;
    public static final int call_and_sms_main_action = 0x7f0a0142;
    public static final int call_and_sms_text = 0x7f0a0143;
    public static final int call_card_container = 0x7f0a025a;
    public static final int call_choose_account = 0x7f0a0145;
    public static final int call_count_and_date = 0x7f0a0151;
    public static final int call_detail = 0x7f0a0138;
    public static final int call_log_divider = 0x7f0a0153;
    public static final int call_secure_bar = 0x7f0a0261;
    public static final int call_secure_icon = 0x7f0a0262;
    public static final int call_secure_text = 0x7f0a0263;
    public static final int call_status_text = 0x7f0a0110;
    public static final int call_type = 0x7f0a010e;
    public static final int call_type_icon = 0x7f0a0147;
    public static final int call_type_icons = 0x7f0a0150;
    public static final int call_type_text = 0x7f0a0148;
    public static final int cancel = 0x7f0a02a2;
    public static final int cancel_bt = 0x7f0a012c;
    public static final int cell1 = 0x7f0a0294;
    public static final int cell2 = 0x7f0a0298;
    public static final int cell3 = 0x7f0a029c;
    public static final int center = 0x7f0a003b;
    public static final int center_horizontal = 0x7f0a003c;
    public static final int center_vertical = 0x7f0a003d;
    public static final int clip_horizontal = 0x7f0a003e;
    public static final int clip_vertical = 0x7f0a003f;
    public static final int configure_view = 0x7f0a01d4;
    public static final int contact_background = 0x7f0a013a;
    public static final int contact_name = 0x7f0a00a4;
    public static final int contact_name_bar = 0x7f0a025d;
    public static final int contact_name_display_name = 0x7f0a025e;
    public static final int contact_name_sip_address = 0x7f0a025f;
    public static final int contact_photo = 0x7f0a025b;
    public static final int contact_view = 0x7f0a01d3;
    public static final int container = 0x7f0a02b7;
    public static final int controls = 0x7f0a0139;
    public static final int custom_wizard_row = 0x7f0a02f6;
    public static final int custom_wizard_text = 0x7f0a02f7;
    /**
     * The cw_ values do not follow name order. They run cw_first_name 0x02ae, cw_last_name 0x02af,
     * cw_email 0x02b0, cw_phone 0x02b1 and cw_country_code 0x02b2, then the four captcha fields
     * from 0x02b3 to 0x02b6.
     */
    public static final int cw_captcha = 0x7f0a02b6;
    public static final int cw_captcha_container = 0x7f0a02b3;
    public static final int cw_captcha_img = 0x7f0a02b4;
    public static final int cw_captcha_progress = 0x7f0a02b5;
    public static final int cw_country_code = 0x7f0a02b2;
    public static final int cw_email = 0x7f0a02b0;
    public static final int cw_first_name = 0x7f0a02ae;
    public static final int cw_last_name = 0x7f0a02af;
    public static final int cw_phone = 0x7f0a02b1;
    public static final int date = 0x7f0a0149;
    public static final int date_view = 0x7f0a0290;
    /**
     * Java names are case-sensitive, so dialPad at 0x01a1 and dialpad at 0x02f9 are separate
     * fields, and using the wrong spelling silently yields the other id.
     */
    public static final int dialPad = 0x7f0a01a1;
    public static final int dialPadContainer = 0x7f0a0266;
    public static final int dialVideoButton = 0x7f0a019d;
    public static final int dialButton = 0x7f0a019e;
    public static final int dialerCallBar = 0x7f0a01a2;
    public static final int dialpad = 0x7f0a02f9;
    public static final int dialtxt_domain_helper = 0x7f0a01b2;
    public static final int dialtxt_user = 0x7f0a01b0;
    public static final int digitsText = 0x7f0a0166;
    public static final int disableHome = 0x7f0a0034;
    public static final int declineCallButton = 0x7f0a02fe;
    public static final int delete = 0x7f0a02f8;
    public static final int deleteButton = 0x7f0a01a0;
    public static final int delivered_indicator = 0x7f0a0292;
    public static final int detailedDisplayCallButton = 0x7f0a0307;
    public static final int details = 0x7f0a02a7;
    public static final int divider = 0x7f0a0152;
    public static final int divider1 = 0x7f0a0160;
    public static final int divider2 = 0x7f0a019f;
    public static final int dontTakeCallButton = 0x7f0a012f;
    public static final int dontTakeCallButtonTxt = 0x7f0a0130;
    /**
     * dropZones 0x0267 sits just below dropHangup 0x0268, followed by dropAnswer, dropHold and
     * dropXfer through 0x026b. The five values are consecutive even though dropZones is declared
     * last.
     */
    public static final int dropAnswer = 0x7f0a0269;
    public static final int dropHangup = 0x7f0a0268;
    public static final int dropHold = 0x7f0a026a;
    public static final int dropXfer = 0x7f0a026b;
    public static final int dropZones = 0x7f0a0267;
    public static final int dtmfCallButton = 0x7f0a0305;
    public static final int duration = 0x7f0a014a;
    public static final int echo_cancellation = 0x7f0a0275;
    public static final int elapsedTime = 0x7f0a0260;
    public static final int embedded_text_editor = 0x7f0a015c;
    public static final int endButton = 0x7f0a0265;
    public static final int end_call_bar = 0x7f0a0264;
    public static final int end = 0x7f0a0040;
    public static final int entiere_line = 0x7f0a0154;
    public static final int error = 0x7f0a0162;
    public static final int error_view = 0x7f0a0291;
    public static final int expert = 0x7f0a030e;
    public static final int fill = 0x7f0a0041;
    public static final int fill_horizontal = 0x7f0a0042;
    public static final int fill_vertical = 0x7f0a0043;
    public static final int filter_action = 0x7f0a01a7;
    public static final int filter_matches = 0x7f0a01aa;
    public static final int filter_replace = 0x7f0a01ad;
    public static final int footer = 0x7f0a02a1;
    public static final int from = 0x7f0a0161;
    /**
     * The glob fields come in triples of row_ name, _text name and plain name. row_glob_integrate
     * is 0x01c0, glob_integrate_text 0x01c1 and glob_integrate 0x01c2, the next row starts at
     * 0x01c3, and the row_glob_tg triple ends at 0x01ce.
     */
    public static final int glob_integrate = 0x7f0a01c2;
    public static final int glob_integrate_text = 0x7f0a01c1;
    public static final int glob_profile_always = 0x7f0a01c5;
    public static final int glob_profile_always_text = 0x7f0a01c4;
    public static final int glob_profile_never = 0x7f0a01cb;
    public static final int glob_profile_never_text = 0x7f0a01ca;
    public static final int glob_profile_wifi = 0x7f0a01c8;
    public static final int glob_profile_wifi_text = 0x7f0a01c7;
    public static final int glob_tg = 0x7f0a01ce;
    public static final int glob_tg_text = 0x7f0a01cd;
    public static final int grabber = 0x7f0a0069;
    public static final int header_cfg_spinner = 0x7f0a01d1;
    public static final int header_icon = 0x7f0a01d0;
    public static final int header_presence_spinner = 0x7f0a01d2;
    public static final int header_text = 0x7f0a013e;
    public static final int header_view = 0x7f0a01cf;
    public static final int heldCallsGrid = 0x7f0a026f;
    public static final int history = 0x7f0a0146;
    /**
     * From declineCallButton 0x02fe to reset_settings 0x030f, eighteen values run consecutively in
     * an order unrelated to their names. For example, terminateCallButton is 0x02ff,
     * xferCallButton 0x0300, transferCallButton 0x0301 and holdCallButton 0x0302, and muteButton
     * is 0x0309. reset_settings is the largest value in the class.
     */
    public static final int holdCallButton = 0x7f0a0302;
    public static final int homeAsUp = 0x7f0a0035;
    public static final int icon = 0x7f0a0155;
    public static final int icon1 = 0x7f0a0296;
    public static final int icon2 = 0x7f0a029a;
    public static final int icon3 = 0x7f0a029e;
    public static final int iconContainer1 = 0x7f0a0295;
    public static final int iconContainer2 = 0x7f0a0299;
    public static final int iconContainer3 = 0x7f0a029d;
    public static final int img_account = 0x7f0a02c1;
    public static final int inCallAnswerControls = 0x7f0a0270;
    public static final int inCallContainer = 0x7f0a026d;
    public static final int inCallControls = 0x7f0a0271;
    public static final int indicator = 0x7f0a0066;
    public static final int ind_account = 0x7f0a02c2;
    public static final int invert_selection = 0x7f0a02fa;
    public static final int item_status_icon = 0x7f0a01d5;
    public static final int item_status_text = 0x7f0a01d6;
    public static final int label = 0x7f0a02a5;
    public static final int left = 0x7f0a0044;
    public static final int line1 = 0x7f0a0156;
    public static final int list = 0x7f0a0061;
    public static final int listContainer = 0x7f0a0062;
    public static final int listFragment = 0x7f0a0065;
    public static final int listMode = 0x7f0a0032;
    public static final int loading_indicator = 0x7f0a01bf;
    public static final int lockerOverlay = 0x7f0a0272;
    public static final int mainFrame = 0x7f0a026c;
    public static final int main_action = 0x7f0a013d;
    public static final int main_action_push_layer = 0x7f0a013f;
    public static final int matcher_block = 0x7f0a01a8;
    public static final int matcher_type = 0x7f0a01a9;
    public static final int mediaSettingsButton = 0x7f0a030c;
    public static final int menu_accbtn_accounts = 0x7f0a0007;
    public static final int menu_accbtn_extras = 0x7f0a0008;
    public static final int message_block = 0x7f0a028e;
    public static final int micro_level = 0x7f0a0274;
    public static final int muteButton = 0x7f0a0309;
    public static final int name = 0x7f0a014e;
    public static final int name_and_label = 0x7f0a02a4;
    public static final int normal = 0x7f0a0013;
    public static final int number = 0x7f0a014f;
    public static final int ok = 0x7f0a02a3;
    public static final int ok_bar = 0x7f0a0276;
    /**
     * pager 0x00e9 and contact_name 0x00a4 are the only values between 0x006a and 0x010e, which
     * shows that entry numbers need not be dense.
     */
    public static final int pager = 0x7f0a00e9;
    public static final int photo_text_bar = 0x7f0a013c;
    public static final int primary_action_view = 0x7f0a014b;
    public static final int progressContainer = 0x7f0a024c;
    public static final int quick_contact_photo = 0x7f0a014c;
    public static final int quickaction_icon = 0x7f0a005f;
    public static final int quickaction_text = 0x7f0a0060;
    public static final int recipients_subject_linear = 0x7f0a0157;
    public static final int recordCallButton = 0x7f0a0303;
    public static final int replace_block = 0x7f0a01ab;
    public static final int replace_type = 0x7f0a01ac;
    public static final int reset_settings = 0x7f0a030f;
    public static final int rewriteTextInfo = 0x7f0a0167;
    public static final int right = 0x7f0a0045;
    public static final int row_glob_integrate = 0x7f0a01c0;
    public static final int row_glob_profile_always = 0x7f0a01c3;
    public static final int row_glob_profile_never = 0x7f0a01c9;
    public static final int row_glob_profile_wifi = 0x7f0a01c6;
    public static final int row_glob_tg = 0x7f0a01cc;
    public static final int rx_bar = 0x7f0a0137;
    public static final int rx_icon = 0x7f0a0136;
    public static final int save_bt = 0x7f0a01ae;
    public static final int secondary_action_icon = 0x7f0a014d;
    public static final int send_button = 0x7f0a015e;
    public static final int set_group = 0x7f0a02fb;
    public static final int set_sip_data = 0x7f0a02fc;
    public static final int settings_container = 0x7f0a02f5;
    public static final int share_presence = 0x7f0a02fd;
    public static final int showCustom = 0x7f0a0036;
    public static final int showHome = 0x7f0a0037;
    public static final int showTitle = 0x7f0a0038;
    public static final int sip_uri = 0x7f0a02a0;
    public static final int speakerButton = 0x7f0a0308;
    public static final int speaker_level = 0x7f0a0273;
    public static final int start = 0x7f0a0046;
    public static final int status_icon = 0x7f0a01a3;
    public static final int status_progress = 0x7f0a01a6;
    public static final int status_progress_wrapper = 0x7f0a01a5;
    public static final int status_text = 0x7f0a01a4;
    public static final int strut = 0x7f0a02a6;
    public static final int subject = 0x7f0a0158;
    public static final int subjectLabel = 0x7f0a015a;
    public static final int tabMode = 0x7f0a0033;
    public static final int takeCallButton = 0x7f0a0131;
    public static final int takeCallButtonTxt = 0x7f0a0132;
    public static final int terminateCallButton = 0x7f0a02ff;
    public static final int text = 0x7f0a024b;
    public static final int text_counter = 0x7f0a015f;
    public static final int text_view = 0x7f0a028f;
    public static final int top = 0x7f0a0047;
    public static final int topField = 0x7f0a0165;
    public static final int topFieldText = 0x7f0a01af;
    public static final int top_digit_dialer = 0x7f0a0164;
    public static final int transferCallButton = 0x7f0a0301;
    public static final int tx_bar = 0x7f0a0135;
    public static final int tx_icon = 0x7f0a0134;
    /**
     * txt_status is 0x0217, lower than txt_account at 0x0222 even though it is declared after it.
     */
    public static final int txt_account = 0x7f0a0222;
    public static final int txt_status = 0x7f0a0217;
    public static final int useLogo = 0x7f0a0039;
    public static final int validation_bar = 0x7f0a02ad;
    public static final int videoCallButton = 0x7f0a0306;
    public static final int vmfield = 0x7f0a012e;
    public static final int vmfield_view = 0x7f0a012d;
    /**
     * warn_desc2 is declared before warn_desc but its value is higher. The values run warn_title
     * 0x02b8, warn_desc 0x02b9, warn_ignore 0x02ba, warn_stun_on 0x02bb and warn_desc2 0x02bc,
     * then on to warn_vpn_ics_5 at 0x02bf, with btn_account following at 0x02c0.
     */
    public static final int warn_desc2 = 0x7f0a02bc;
    public static final int warn_desc = 0x7f0a02b9;
    public static final int warn_ignore = 0x7f0a02ba;
    public static final int warn_priv_int_register = 0x7f0a02bd;
    public static final int warn_stun_on = 0x7f0a02bb;
    public static final int warn_title = 0x7f0a02b8;
    public static final int warn_vpn_ics_1 = 0x7f0a02be;
    public static final int warn_vpn_ics_5 = 0x7f0a02bf;
    public static final int webview = 0x7f0a01be;
    public static final int webview_container = 0x7f0a02f3;
    public static final int webview_progress = 0x7f0a02f4;
    public static final int wizard_icon = 0x7f0a0063;
    /**
     * wrap_content 0x001f and normal 0x0013 fall among the low entries, near menu_accbtn_accounts
     * 0x0007 and menu_accbtn_extras 0x0008.
     */
    public static final int wrap_content = 0x7f0a001f;
    public static final int xferCallButton = 0x7f0a0300;
    public static final int zrtpAcceptance = 0x7f0a0304;

    /**
     * The no-argument constructor makes an instance that carries no state, and since every field
     * is static, reading an id never needs one.
     */
    public R$id() {
    }
}
