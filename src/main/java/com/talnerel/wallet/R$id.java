/*
 * Maps names to fixed int values and contains no logic. The values rise by one from each
 * declaration to the next, from 2131361792 at ALT to 2131364340 at zoom, so no two names share a
 * value and comparing values by size follows declaration order. The class is final and its only
 * constructor is private, so code reads the fields statically and never creates an instance. Every
 * field is static final with a literal initializer, which makes each one a compile-time constant.
 * Other classes can therefore use them as switch case labels, and those classes keep the value
 * they were built with until they are rebuilt.
 */
package com.talnerel.wallet;

/**
 * The class is final and has only a private constructor, so it acts purely as a namespace: members
 * are read as R$id.NAME, and no subclass can add or shadow names. Each field is a literal int and
 * so a constant expression, which means it can be a case label. Because the values are distinct,
 * any mix of these fields in one switch compiles without a duplicate-label error.
 */
public final class R$id {
  /**
   * ALT has the lowest value, 2131361792. Each later field equals this value plus its position
   * counted from zero, so the field k places further down holds 2131361792 + k. CTRL is three
   * places down and holds 2131361795; zoom is 2548 places down and holds 2131364340.
   */
  public static final int ALT = 2131361792;
  
  /**
   * BOTTOM_END (2131361793) and BOTTOM_START (2131361794) are adjacent values. The all-capital
   * names open the table because capital letters come before lower-case letters in character
   * order, which places this block ahead of every lower-case name.
   */
  public static final int BOTTOM_END = 2131361793;
  
  public static final int BOTTOM_START = 2131361794;
  
  public static final int CTRL = 2131361795;
  
  public static final int FUNCTION = 2131361796;
  
  /**
   * FixedBehind (2131361797) follows FUNCTION (2131361796) because the names first differ at their
   * second character, and 'U' (code 85) comes before 'i' (code 105). Mixed-case names therefore
   * fall among the all-capital ones according to their first differing letter.
   */
  public static final int FixedBehind = 2131361797;
  
  public static final int FixedFront = 2131361798;
  
  /**
   * LL_LM01 through LL_LM07 hold seven consecutive values, 2131361799 to 2131361805, in suffix
   * order. LL_LM01 + (n - 1) therefore equals LL_LMn for n from 1 to 7. For n = 8 the sum is
   * 2131361806, which is META, so n must stay in that range for the arithmetic to name one of
   * these seven.
   */
  public static final int LL_LM01 = 2131361799;
  
  public static final int LL_LM02 = 2131361800;
  
  public static final int LL_LM03 = 2131361801;
  
  public static final int LL_LM04 = 2131361802;
  
  public static final int LL_LM05 = 2131361803;
  
  public static final int LL_LM06 = 2131361804;
  
  public static final int LL_LM07 = 2131361805;
  
  /**
   * META (2131361806) comes directly before MatchLayout (2131361807). Capital 'E' (69) sorts
   * before lower-case 'a' (97), so an all-capital name can precede a mixed-case name that starts
   * with the same letter.
   */
  public static final int META = 2131361806;
  
  public static final int MatchLayout = 2131361807;
  
  public static final int NO_DEBUG = 2131361808;
  
  public static final int SHIFT = 2131361809;
  
  /**
   * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS hold 2131361810, 2131361811 and 2131361812. They are
   * consecutive because no other name falls between them in character order, so a range test from
   * SHOW_ALL to SHOW_PROGRESS covers exactly these three fields.
   */
  public static final int SHOW_ALL = 2131361810;
  
  public static final int SHOW_PATH = 2131361811;
  
  public static final int SHOW_PROGRESS = 2131361812;
  
  public static final int SYM = 2131361813;
  
  /**
   * Scale (2131361814) and the lower-case scale further down (2131363729) are separate fields,
   * because Java names are case-sensitive. Writing one in place of the other still compiles but
   * gives a value 1915 away from the intended one.
   */
  public static final int Scale = 2131361814;
  
  public static final int TOP_END = 2131361815;
  
  public static final int TOP_START = 2131361816;
  
  /**
   * Translate (2131361817) is the last name that starts with a capital letter. about_title follows
   * at 2131361818 because every lower-case letter sorts after every capital letter.
   */
  public static final int Translate = 2131361817;
  
  public static final int about_title = 2131361818;
  
  /**
   * absolute (2131361819) comes before accelerate (2131361820) because 'b' comes before 'c' at the
   * second character. The position of a name in the value sequence is decided at the first
   * character where two names differ.
   */
  public static final int absolute = 2131361819;
  
  public static final int accelerate = 2131361820;
  
  /**
   * The four access_set_ names take 2131361821 to 2131361824. They come before the accessibility_
   * names because at the seventh character '_' (code 95) sorts before 'i' (code 105).
   */
  public static final int access_set_advantage_tv = 2131361821;
  
  public static final int access_set_btn = 2131361822;
  
  public static final int access_set_headbarlayout = 2131361823;
  
  public static final int access_set_tips_tv = 2131361824;
  
  public static final int accessibility_action_clickable_span = 2131361825;
  
  /**
   * The 32 fields accessibility_custom_action_0 through _31 span 2131361826 to 2131361857, but
   * their suffixes are ordered as text, not as numbers: _0, _1, _10 … _19, _2, _20 …. Base + n
   * gives the right field only for n = 0 and 1. For n = 2 the sum is 2131361828, which is _10,
   * while _2 holds 2131361838.
   */
  public static final int accessibility_custom_action_0 = 2131361826;
  
  public static final int accessibility_custom_action_1 = 2131361827;
  
  public static final int accessibility_custom_action_10 = 2131361828;
  
  public static final int accessibility_custom_action_11 = 2131361829;
  
  public static final int accessibility_custom_action_12 = 2131361830;
  
  public static final int accessibility_custom_action_13 = 2131361831;
  
  public static final int accessibility_custom_action_14 = 2131361832;
  
  public static final int accessibility_custom_action_15 = 2131361833;
  
  public static final int accessibility_custom_action_16 = 2131361834;
  
  public static final int accessibility_custom_action_17 = 2131361835;
  
  public static final int accessibility_custom_action_18 = 2131361836;
  
  public static final int accessibility_custom_action_19 = 2131361837;
  
  /**
   * Index 2 comes after _19 (2131361837) and holds 2131361838. From index 2 onward, arithmetic on
   * these values no longer matches the suffix, so an index has to be turned into a field through
   * an explicit table rather than by adding an offset.
   */
  public static final int accessibility_custom_action_2 = 2131361838;
  
  public static final int accessibility_custom_action_20 = 2131361839;
  
  public static final int accessibility_custom_action_21 = 2131361840;
  
  public static final int accessibility_custom_action_22 = 2131361841;
  
  public static final int accessibility_custom_action_23 = 2131361842;
  
  public static final int accessibility_custom_action_24 = 2131361843;
  
  public static final int accessibility_custom_action_25 = 2131361844;
  
  public static final int accessibility_custom_action_26 = 2131361845;
  
  public static final int accessibility_custom_action_27 = 2131361846;
  
  public static final int accessibility_custom_action_28 = 2131361847;
  
  public static final int accessibility_custom_action_29 = 2131361848;
  
  public static final int accessibility_custom_action_3 = 2131361849;
  
  /**
   * _30 (2131361850) and _31 (2131361851) come right after _3 (2131361849), because '3' followed
   * by a further digit sorts after '3' alone but before '4'.
   */
  public static final int accessibility_custom_action_30 = 2131361850;
  
  public static final int accessibility_custom_action_31 = 2131361851;
  
  /**
   * Suffixes 4 through 9 are consecutive again, 2131361852 to 2131361857. The single digits 4 to 9
   * sort after every two-character suffix that begins with 1, 2 or 3, so _4 + 5 = _9 holds, but _9
   * + 1 is accessibility_set at 2131361858.
   */
  public static final int accessibility_custom_action_4 = 2131361852;
  
  public static final int accessibility_custom_action_5 = 2131361853;
  
  public static final int accessibility_custom_action_6 = 2131361854;
  
  public static final int accessibility_custom_action_7 = 2131361855;
  
  public static final int accessibility_custom_action_8 = 2131361856;
  
  public static final int accessibility_custom_action_9 = 2131361857;
  
  public static final int accessibility_set = 2131361858;
  
  public static final int account_name = 2131361859;
  
  public static final int action = 2131361860;
  
  /**
   * action0 (2131361861) comes right after action (2131361860) and before action_bar (2131361862).
   * The digit '0' (code 48) sorts before '_' (code 95), and a name that extends a shorter name
   * sorts after it.
   */
  public static final int action0 = 2131361861;
  
  /**
   * The seven action_bar names take 2131361862 to 2131361868. action_bar itself comes first, and
   * each longer name that begins with it follows in character order, ending with action_bar_title.
   */
  public static final int action_bar = 2131361862;
  
  public static final int action_bar_activity_content = 2131361863;
  
  public static final int action_bar_container = 2131361864;
  
  public static final int action_bar_root = 2131361865;
  
  public static final int action_bar_spinner = 2131361866;
  
  public static final int action_bar_subtitle = 2131361867;
  
  public static final int action_bar_title = 2131361868;
  
  public static final int action_checkbox = 2131361869;
  
  public static final int action_container = 2131361870;
  
  public static final int action_context_bar = 2131361871;
  
  public static final int action_divider = 2131361872;
  
  public static final int action_image = 2131361873;
  
  public static final int action_menu_divider = 2131361874;
  
  public static final int action_menu_presenter = 2131361875;
  
  public static final int action_mode_bar = 2131361876;
  
  public static final int action_mode_bar_stub = 2131361877;
  
  public static final int action_mode_close_button = 2131361878;
  
  public static final int action_save_qrcode = 2131361879;
  
  public static final int action_share_wechat = 2131361880;
  
  public static final int action_text = 2131361881;
  
  /**
   * actionbarLayoutId (2131361882) follows action_text (2131361881). At the seventh character '_'
   * (95) sorts before 'b' (98), so this name lands after every action_ name even though it is
   * written without an underscore.
   */
  public static final int actionbarLayoutId = 2131361882;
  
  /**
   * The seven actionlive_ checkbox names hold seven consecutive values, 2131361883 to 2131361889,
   * ordered by the movement word in each name: blink, left_turn, look_up, nod, open_mouth,
   * right_turn, shake_head.
   */
  public static final int actionlive_blink_checkbox = 2131361883;
  
  public static final int actionlive_left_turn_checkbox = 2131361884;
  
  public static final int actionlive_look_up_checkbox = 2131361885;
  
  public static final int actionlive_nod_checkbox = 2131361886;
  
  public static final int actionlive_open_mouth_checkbox = 2131361887;
  
  public static final int actionlive_right_turn_checkbox = 2131361888;
  
  public static final int actionlive_shake_head_checkbox = 2131361889;
  
  public static final int actions = 2131361890;
  
  public static final int activity_chooser_view_content = 2131361891;
  
  public static final int ad_root_content = 2131361892;
  
  public static final int add = 2131361893;
  
  public static final int adll = 2131361894;
  
  public static final int agentweb_webview_id = 2131361895;
  
  public static final int album_button = 2131361896;
  
  public static final int alertTitle = 2131361897;
  
  public static final int alignBounds = 2131361898;
  
  public static final int alignMargins = 2131361899;
  
  public static final int aligned = 2131361900;
  
  public static final int all = 2131361901;
  
  public static final int always = 2131361902;
  
  public static final int amount = 2131361903;
  
  public static final int anim_back_view = 2131361904;
  
  public static final int anim_container = 2131361905;
  
  /**
   * animateToEnd (2131361906) sits directly below animateToStart (2131361907) because 'E' comes
   * before 'S'. The jumpToEnd/jumpToStart and transitionToEnd/transitionToStart pairs further down
   * follow the same pattern.
   */
  public static final int animateToEnd = 2131361906;
  
  public static final int animateToStart = 2131361907;
  
  public static final int ap_distribute_mode = 2131361908;
  
  public static final int app_liveness_face_round = 2131361909;
  
  public static final int app_liveness_surface_layout = 2131361910;
  
  /**
   * asConfigured (2131361911) comes before async (2131361912) because capital 'C' (67) sorts
   * before 'y' (121) at the third character, even though the lower-case form of the name would
   * sort after async.
   */
  public static final int asConfigured = 2131361911;
  
  public static final int async = 2131361912;
  
  public static final int auth_card_quota = 2131361913;
  
  public static final int auto = 2131361914;
  
  /**
   * autoComplete (2131361915) through autoScrollingTextView (2131361918) come before auto_focus
   * (2131361919). In those names a capital letter directly follows "auto", and capitals sort
   * before '_'.
   */
  public static final int autoComplete = 2131361915;
  
  public static final int autoCompleteToEnd = 2131361916;
  
  public static final int autoCompleteToStart = 2131361917;
  
  public static final int autoScrollingTextView = 2131361918;
  
  public static final int auto_focus = 2131361919;
  
  /**
   * back (2131361920), back_home (2131361921) and background (2131361922) are consecutive. The
   * shortest name comes first, and '_' (95) sorts before 'g' (103), so the underscore form comes
   * before the longer single word.
   */
  public static final int back = 2131361920;
  
  public static final int back_home = 2131361921;
  
  public static final int background = 2131361922;
  
  /**
   * bank_icon (2131361923) and bank_no (2131361924) come before bankcard_tv_mobile_number
   * (2131361925) because '_' sorts before 'c' at the fifth character.
   */
  public static final int bank_icon = 2131361923;
  
  public static final int bank_no = 2131361924;
  
  public static final int bankcard_tv_mobile_number = 2131361925;
  
  /**
   * bannerContainer (2131361926) comes before banner_body (2131361927) because capital 'C' sorts
   * before '_'. The banner_ names then run consecutively up to banner_title at 2131361933.
   */
  public static final int bannerContainer = 2131361926;
  
  public static final int banner_body = 2131361927;
  
  public static final int banner_content_root = 2131361928;
  
  public static final int banner_image = 2131361929;
  
  public static final int banner_image_only = 2131361930;
  
  public static final int banner_root = 2131361931;
  
  public static final int banner_text_container = 2131361932;
  
  public static final int banner_title = 2131361933;
  
  public static final int barrier = 2131361934;
  
  public static final int base_info = 2131361935;
  
  public static final int baseline = 2131361936;
  
  public static final int battery = 2131361937;
  
  public static final int battery_time = 2131361938;
  
  public static final int beginOnFirstDraw = 2131361939;
  
  public static final int beginning = 2131361940;
  
  public static final int bind_device_required = 2131361941;
  
  public static final int blink_layout = 2131361942;
  
  public static final int blocking = 2131361943;
  
  public static final int bold = 2131361944;
  
  public static final int both = 2131361945;
  
  public static final int bottom = 2131361946;
  
  public static final int bottom_to_top = 2131361947;
  
  public static final int bottom_tv = 2131361948;
  
  public static final int bounce = 2131361949;
  
  public static final int branch_bank_listview = 2131361950;
  
  public static final int branch_bank_searchview = 2131361951;
  
  public static final int breadcrumbs = 2131361952;
  
  public static final int brv_speaker_list = 2131361953;
  
  /**
   * bt_back (2131361954) and bt_search (2131361955) come before btnCancel (2131361956) because '_'
   * sorts before 'n'. btnCancel and btnSubmit (2131361957) come before btn_add_address
   * (2131361958) because capitals sort before '_'.
   */
  public static final int bt_back = 2131361954;
  
  public static final int bt_search = 2131361955;
  
  public static final int btnCancel = 2131361956;
  
  public static final int btnSubmit = 2131361957;
  
  public static final int btn_add_address = 2131361958;
  
  public static final int btn_add_bankcard = 2131361959;
  
  public static final int btn_add_card = 2131361960;
  
  public static final int btn_addr = 2131361961;
  
  public static final int btn_agree = 2131361962;
  
  public static final int btn_album = 2131361963;
  
  public static final int btn_auth_card = 2131361964;
  
  public static final int btn_auth_id_card_sure = 2131361965;
  
  public static final int btn_auth_identity = 2131361966;
  
  public static final int btn_back = 2131361967;
  
  public static final int btn_balance_query = 2131361968;
  
  public static final int btn_bind_platform_sure = 2131361969;
  
  /**
   * btn_cancel (2131361970) and btn_cancle (2131361973) are separate fields three apart.
   * btn_cancel_reAuth (2131361971) and btn_cancel_search (2131361972) lie between them. Each name
   * refers only to its own value, so the two spellings cannot be swapped for each other.
   */
  public static final int btn_cancel = 2131361970;
  
  public static final int btn_cancel_reAuth = 2131361971;
  
  public static final int btn_cancel_search = 2131361972;
  
  public static final int btn_cancle = 2131361973;
  
  public static final int btn_cash_out_commit = 2131361974;
  
  public static final int btn_claim_guide = 2131361975;
  
  public static final int btn_clear = 2131361976;
  
  public static final int btn_clear_phone = 2131361977;
  
  public static final int btn_clear_pwd = 2131361978;
  
  public static final int btn_cls = 2131361979;
  
  public static final int btn_collect = 2131361980;
  
  public static final int btn_commit = 2131361981;
  
  public static final int btn_del = 2131361982;
  
  public static final int btn_device_status = 2131361983;
  
  /**
   * btn_dis_agree (2131361984) and btn_disagree (2131361985) are adjacent but distinct values. '_'
   * sorts before 'a', so the form with the underscore comes first.
   */
  public static final int btn_dis_agree = 2131361984;
  
  public static final int btn_disagree = 2131361985;
  
  public static final int btn_ensure = 2131361986;
  
  public static final int btn_finish = 2131361987;
  
  public static final int btn_get_sms = 2131361988;
  
  public static final int btn_go = 2131361989;
  
  public static final int btn_install_app = 2131361990;
  
  public static final int btn_install_pic = 2131361991;
  
  public static final int btn_light = 2131361992;
  
  public static final int btn_login = 2131361993;
  
  public static final int btn_logout = 2131361994;
  
  public static final int btn_mine_card = 2131361995;
  
  public static final int btn_modify_card_info = 2131361996;
  
  public static final int btn_modify_settle_account = 2131361997;
  
  /**
   * btn_next (2131361998) is followed by the btn_next_ names, which run through btn_next_set_pwd
   * at 2131362003. The run carries on without a gap where btn_next_add_bank_card (2131361999) is
   * followed by btn_next_bind_credit_card (2131362000).
   */
  public static final int btn_next = 2131361998;
  
  public static final int btn_next_add_bank_card = 2131361999;
  
  public static final int btn_next_bind_credit_card = 2131362000;
  
  public static final int btn_next_change_pwd = 2131362001;
  
  public static final int btn_next_find_pwd = 2131362002;
  
  public static final int btn_next_set_pwd = 2131362003;
  
  public static final int btn_no_use = 2131362004;
  
  public static final int btn_note = 2131362005;
  
  public static final int btn_open = 2131362006;
  
  public static final int btn_other_card = 2131362007;
  
  public static final int btn_pass = 2131362008;
  
  public static final int btn_pay = 2131362009;
  
  public static final int btn_payment = 2131362010;
  
  public static final int btn_payonline = 2131362011;
  
  public static final int btn_phone_auth_sure = 2131362012;
  
  public static final int btn_query = 2131362013;
  
  public static final int btn_reAuthenticate = 2131362014;
  
  public static final int btn_reauth = 2131362015;
  
  public static final int btn_resend = 2131362016;
  
  public static final int btn_resend_add_bank_card = 2131362017;
  
  public static final int btn_resend_bind_credit_card = 2131362018;
  
  public static final int btn_rule = 2131362019;
  
  public static final int btn_save = 2131362020;
  
  public static final int btn_save_account = 2131362021;
  
  public static final int btn_save_address = 2131362022;
  
  public static final int btn_scan_code = 2131362023;
  
  public static final int btn_search = 2131362024;
  
  public static final int btn_sms_auth_sure = 2131362025;
  
  public static final int btn_submit = 2131362026;
  
  public static final int btn_success = 2131362027;
  
  public static final int btn_sure = 2131362028;
  
  public static final int btn_to_next = 2131362029;
  
  public static final int btn_un_bind = 2131362030;
  
  public static final int btn_unbind_card = 2131362031;
  
  public static final int btn_use = 2131362032;
  
  /**
   * button (2131362033), buttonPanel (2131362034), button_query (2131362035) and button_wap
   * (2131362036) are consecutive. The capital 'P' in buttonPanel sorts before '_', so it comes
   * ahead of both underscore names.
   */
  public static final int button = 2131362033;
  
  public static final int buttonPanel = 2131362034;
  
  public static final int button_query = 2131362035;
  
  public static final int button_wap = 2131362036;
  
  public static final int buyNow = 2131362037;
  
  public static final int buyNowText = 2131362038;
  
  public static final int cache_measures = 2131362039;
  
  public static final int camera_permission = 2131362040;
  
  public static final int camera_view = 2131362041;
  
  public static final int cancel = 2131362042;
  
  public static final int cancel_action = 2131362043;
  
  public static final int cancel_button = 2131362044;
  
  public static final int cancel_tv = 2131362045;
  
  public static final int card_no = 2131362046;
  
  public static final int carousel_view = 2131362047;
  
  public static final int cash_extract_amount = 2131362048;
  
  public static final int cash_tv_amount = 2131362049;
  
  public static final int category = 2131362050;
  
  public static final int cb_agreement = 2131362051;
  
  public static final int cb_location_select = 2131362052;
  
  public static final int cb_order = 2131362053;
  
  public static final int cb_select_all = 2131362054;
  
  public static final int center = 2131362055;
  
  public static final int centerLine = 2131362056;
  
  public static final int center_horizontal = 2131362057;
  
  public static final int center_start = 2131362058;
  
  /**
   * center (2131362055), centerLine (2131362056), center_horizontal (2131362057), center_start
   * (2131362058) and center_vertical (2131362059) run in that order. Because center_start falls
   * between them, center_horizontal + 1 is not center_vertical, unlike the clip_ and fill_ pairs.
   */
  public static final int center_vertical = 2131362059;
  
  public static final int chain = 2131362060;
  
  public static final int chains = 2131362061;
  
  public static final int change_brightness = 2131362062;
  
  /**
   * The change_ names run from change_brightness (2131362062) to change_volume_progress
   * (2131362068). In this block each base name is directly followed by its longer _progress or
   * _current forms, so change_position (2131362064) is followed by change_position_current and
   * then change_position_progress.
   */
  public static final int change_brightness_progress = 2131362063;
  
  public static final int change_position = 2131362064;
  
  public static final int change_position_current = 2131362065;
  
  public static final int change_position_progress = 2131362066;
  
  public static final int change_volume = 2131362067;
  
  public static final int change_volume_progress = 2131362068;
  
  /**
   * checkBox (2131362069) and checkbox (2131362070) differ only in the case of one letter and hold
   * adjacent values. 'B' sorts before 'b', and Java treats the two names as separate fields.
   */
  public static final int checkBox = 2131362069;
  
  public static final int checkbox = 2131362070;
  
  public static final int checked = 2131362071;
  
  /**
   * chip (2131362072) is followed by chip1, chip2 and chip3 (2131362073 to 2131362075), then
   * chip_group (2131362076). chip + n gives chipn for n from 1 to 3, and chip + 4 gives
   * chip_group.
   */
  public static final int chip = 2131362072;
  
  public static final int chip1 = 2131362073;
  
  public static final int chip2 = 2131362074;
  
  public static final int chip3 = 2131362075;
  
  public static final int chip_group = 2131362076;
  
  public static final int chronometer = 2131362077;
  
  public static final int circle = 2131362078;
  
  public static final int circleImageView = 2131362079;
  
  public static final int circleProgressView = 2131362080;
  
  public static final int circular = 2131362081;
  
  public static final int cl_container = 2131362082;
  
  public static final int cl_credit_quota = 2131362083;
  
  public static final int cl_customer_level = 2131362084;
  
  public static final int cl_payment = 2131362085;
  
  public static final int cl_top_info = 2131362086;
  
  public static final int clamp = 2131362087;
  
  public static final int clarity = 2131362088;
  
  public static final int clear_text = 2131362089;
  
  /**
   * clip_horizontal (2131362090) and clip_vertical (2131362091) are adjacent, as are
   * fill_horizontal and fill_vertical further down. No other name sorts between the members of
   * either pair.
   */
  public static final int clip_horizontal = 2131362090;
  
  public static final int clip_vertical = 2131362091;
  
  public static final int close_button = 2131362092;
  
  public static final int collapseActionView = 2131362093;
  
  public static final int column = 2131362094;
  
  public static final int column_reverse = 2131362095;
  
  public static final int common_container = 2131362096;
  
  public static final int common_toolbar = 2131362097;
  
  public static final int common_toolbar_title_tv = 2131362098;
  
  public static final int completed = 2131362099;
  
  public static final int confirm_button = 2131362100;
  
  public static final int confirm_result_container = 2131362101;
  
  public static final int confirm_tv = 2131362102;
  
  public static final int connect_status_logo = 2131362103;
  
  public static final int connect_status_text = 2131362104;
  
  public static final int container = 2131362105;
  
  /**
   * containerViewPager (2131362106) comes before container_framelayout (2131362107) because the
   * capital 'V' sorts before '_'.
   */
  public static final int containerViewPager = 2131362106;
  
  public static final int container_framelayout = 2131362107;
  
  /**
   * As with every field here, content's value is a compile-time constant. A class that reads it
   * keeps 2131362108 in its own code, so a change to the number here only reaches other classes
   * once they are rebuilt.
   */
  public static final int content = 2131362108;
  
  public static final int contentFrame = 2131362109;
  
  public static final int contentPanel = 2131362110;
  
  public static final int content_container = 2131362111;
  
  public static final int content_ll = 2131362112;
  
  public static final int content_view = 2131362113;
  
  public static final int continuous = 2131362114;
  
  public static final int coordinator = 2131362115;
  
  public static final int copyright = 2131362116;
  
  public static final int cos = 2131362117;
  
  public static final int count = 2131362118;
  
  public static final int coupon_recommend_listview = 2131362119;
  
  /**
   * createTime (2131362120) and create_time (2131362121) are adjacent but separate fields; Java
   * does not treat camel case and underscore forms as the same name.
   */
  public static final int createTime = 2131362120;
  
  public static final int create_time = 2131362121;
  
  public static final int credit_card_number_ll = 2131362122;
  
  public static final int crop_container = 2131362123;
  
  public static final int crop_mask_view = 2131362124;
  
  public static final int crop_view = 2131362125;
  
  public static final int crop_view_container = 2131362126;
  
  public static final int cubeLayout = 2131362127;
  
  public static final int current_quota = 2131362128;
  
  public static final int custom = 2131362129;
  
  public static final int customPanel = 2131362130;
  
  public static final int customer_keyboard = 2131362131;
  
  public static final int customer_list = 2131362132;
  
  public static final int customer_name = 2131362133;
  
  public static final int cut = 2131362134;
  
  public static final int cv_base_info = 2131362135;
  
  public static final int cv_current_quota = 2131362136;
  
  public static final int cv_higher_quota = 2131362137;
  
  public static final int cv_web_arrival = 2131362138;
  
  /**
   * d_idcard_auth00_tip00 (2131362139) comes before dash (2131362140) because '_' (95) sorts
   * before 'a' (97) at the second character.
   */
  public static final int d_idcard_auth00_tip00 = 2131362139;
  
  public static final int dash = 2131362140;
  
  /**
   * dash_line (2131362141), dash_line1 (2131362142) and dash_line2 (2131362143) are consecutive,
   * so dash_line + n gives dash_linen for n = 1 and 2.
   */
  public static final int dash_line = 2131362141;
  
  public static final int dash_line1 = 2131362142;
  
  public static final int dash_line2 = 2131362143;
  
  public static final int dataBinding = 2131362144;
  
  public static final int date = 2131362145;
  
  public static final int date_picker_actions = 2131362146;
  
  public static final int day = 2131362147;
  
  public static final int debit_account_tv = 2131362148;
  
  public static final int debit_amount_tv = 2131362149;
  
  public static final int debit_state = 2131362150;
  
  public static final int debit_time_tv = 2131362151;
  
  public static final int decelerate = 2131362152;
  
  public static final int decelerateAndComplete = 2131362153;
  
  /**
   * decode (2131362154), decode_failed (2131362155) and decode_succeeded (2131362156) are three
   * consecutive values. 'f' sorts before 's', so the failure name has the lower value.
   */
  public static final int decode = 2131362154;
  
  public static final int decode_failed = 2131362155;
  
  public static final int decode_succeeded = 2131362156;
  
  public static final int decor_content_parent = 2131362157;
  
  public static final int default_activity_button = 2131362158;
  
  public static final int deltaRelative = 2131362159;
  
  public static final int dependency_ordering = 2131362160;
  
  public static final int depth = 2131362161;
  
  public static final int design_bottom_sheet = 2131362162;
  
  public static final int design_menu_item_action_area = 2131362163;
  
  public static final int design_menu_item_action_area_stub = 2131362164;
  
  public static final int design_menu_item_text = 2131362165;
  
  public static final int design_navigation_view = 2131362166;
  
  /**
   * The detect_ names run without a break from detect_close (2131362167) to detect_top_tips
   * (2131362175). detect_result_image_layout2 (2131362170) comes right after
   * detect_result_image_layout (2131362169), one step higher.
   */
  public static final int detect_close = 2131362167;
  
  public static final int detect_face_round = 2131362168;
  
  public static final int detect_result_image_layout = 2131362169;
  
  public static final int detect_result_image_layout2 = 2131362170;
  
  public static final int detect_root_layout = 2131362171;
  
  public static final int detect_sound = 2131362172;
  
  public static final int detect_success_image = 2131362173;
  
  public static final int detect_surface_layout = 2131362174;
  
  public static final int detect_top_tips = 2131362175;
  
  public static final int dev_rv = 2131362176;
  
  public static final int device_list = 2131362177;
  
  public static final int device_management_listview = 2131362178;
  
  public static final int device_name = 2131362179;
  
  public static final int device_sn = 2131362180;
  
  public static final int device_title = 2131362181;
  
  /**
   * dialog_cancel, dialog_content, dialog_ok and dialog_title hold 2131362182 to 2131362185, so a
   * range test on these four values covers no other names.
   */
  public static final int dialog_cancel = 2131362182;
  
  public static final int dialog_content = 2131362183;
  
  public static final int dialog_ok = 2131362184;
  
  public static final int dialog_title = 2131362185;
  
  public static final int dimensions = 2131362186;
  
  public static final int direct = 2131362187;
  
  public static final int disableHome = 2131362188;
  
  public static final int disablePostScroll = 2131362189;
  
  public static final int disableScroll = 2131362190;
  
  public static final int disabled = 2131362191;
  
  public static final int display_image_view = 2131362192;
  
  public static final int diver = 2131362193;
  
  public static final int dividerV = 2131362194;
  
  /**
   * The six drag names hold consecutive values, 2131362195 to 2131362200, in the order Down, End,
   * Left, Right, Start, Up, which is the alphabetical order of the word after "drag".
   */
  public static final int dragDown = 2131362195;
  
  public static final int dragEnd = 2131362196;
  
  public static final int dragLeft = 2131362197;
  
  public static final int dragRight = 2131362198;
  
  public static final int dragStart = 2131362199;
  
  public static final int dragUp = 2131362200;
  
  public static final int dropdown_menu = 2131362201;
  
  public static final int duration = 2131362202;
  
  public static final int dynamic = 2131362203;
  
  /**
   * easeIn (2131362204), easeInOut (2131362205) and easeOut (2131362206) are consecutive. easeIn
   * is a prefix of easeInOut and so comes before it, and 'I' sorts before 'O'.
   */
  public static final int easeIn = 2131362204;
  
  public static final int easeInOut = 2131362205;
  
  public static final int easeOut = 2131362206;
  
  public static final int ed_keyword = 2131362207;
  
  public static final int edit_pwd_commit = 2131362208;
  
  public static final int edit_pwd_new = 2131362209;
  
  public static final int edit_pwd_old = 2131362210;
  
  public static final int edit_query = 2131362211;
  
  public static final int edit_user_name = 2131362212;
  
  public static final int elec_sign = 2131362213;
  
  public static final int empty_notify_view = 2131362214;
  
  /**
   * end (2131362215) is followed directly by end_padder (2131362216). start (2131363801),
   * startHorizontal (2131363802) and startVertical (2131363803) show the same prefix-first
   * ordering further down.
   */
  public static final int end = 2131362215;
  
  public static final int end_padder = 2131362216;
  
  public static final int enterAlways = 2131362217;
  
  public static final int enterAlwaysCollapsed = 2131362218;
  
  public static final int error = 2131362219;
  
  public static final int error_view = 2131362220;
  
  /**
   * et_ID_card_no (2131362221) is the first et_ name because capital 'I' sorts before every
   * lower-case letter. et_id_card_no, a separate field, holds 2131362233, twelve steps higher.
   */
  public static final int et_ID_card_no = 2131362221;
  
  public static final int et_address = 2131362222;
  
  public static final int et_amount = 2131362223;
  
  public static final int et_bank_card_number = 2131362224;
  
  public static final int et_cardholder_name4 = 2131362225;
  
  public static final int et_cardholder_sfz = 2131362226;
  
  public static final int et_citycode = 2131362227;
  
  public static final int et_confirm_login_pwd = 2131362228;
  
  public static final int et_confirm_pwd = 2131362229;
  
  /**
   * et_credit_card_number (2131362230) and et_credit_card_number4 (2131362231) are adjacent.
   * Elsewhere the "4" suffix appears on et_cardholder_name4, et_mobile_number4 and
   * et_verification_code4, which sit in different places in the sequence.
   */
  public static final int et_credit_card_number = 2131362230;
  
  public static final int et_credit_card_number4 = 2131362231;
  
  public static final int et_cvn = 2131362232;
  
  public static final int et_id_card_no = 2131362233;
  
  public static final int et_id_name = 2131362234;
  
  public static final int et_image_code = 2131362235;
  
  public static final int et_input_id = 2131362236;
  
  public static final int et_input_id_no = 2131362237;
  
  public static final int et_input_image_code = 2131362238;
  
  public static final int et_input_sms = 2131362239;
  
  public static final int et_keyword = 2131362240;
  
  public static final int et_mobile_number = 2131362241;
  
  public static final int et_mobile_number4 = 2131362242;
  
  public static final int et_mobile_phone2 = 2131362243;
  
  public static final int et_msg_code = 2131362244;
  
  public static final int et_new_login_pwd = 2131362245;
  
  public static final int et_new_pwd = 2131362246;
  
  public static final int et_note = 2131362247;
  
  public static final int et_number = 2131362248;
  
  public static final int et_old_pwd = 2131362249;
  
  public static final int et_password = 2131362250;
  
  public static final int et_personal_balance_account = 2131362251;
  
  public static final int et_phone_no = 2131362252;
  
  public static final int et_phone_number = 2131362253;
  
  public static final int et_platform_code = 2131362254;
  
  public static final int et_search = 2131362255;
  
  public static final int et_sfz_no = 2131362256;
  
  public static final int et_shop_address = 2131362257;
  
  public static final int et_shop_short_name = 2131362258;
  
  public static final int et_shop_short_name_for_individual = 2131362259;
  
  public static final int et_user_name = 2131362260;
  
  public static final int et_value = 2131362261;
  
  public static final int et_veri_code = 2131362262;
  
  /**
   * et_verification_code (2131362263), et_verification_code2 (2131362264) and
   * et_verification_code4 (2131362265) are consecutive. There is no code3, so code2 + 1 is code4,
   * and suffix arithmetic does not hold across this group.
   */
  public static final int et_verification_code = 2131362263;
  
  public static final int et_verification_code2 = 2131362264;
  
  public static final int et_verification_code4 = 2131362265;
  
  public static final int et_wifi_name = 2131362266;
  
  /**
   * The ev_ names form one run of 35 values, from ev_about (2131362267) to ev_vouchers
   * (2131362301), so a test for this range covers exactly those names.
   */
  public static final int ev_about = 2131362267;
  
  public static final int ev_account_bank = 2131362268;
  
  public static final int ev_account_name = 2131362269;
  
  public static final int ev_account_num = 2131362270;
  
  public static final int ev_advanced = 2131362271;
  
  public static final int ev_auth_level = 2131362272;
  
  public static final int ev_balance = 2131362273;
  
  public static final int ev_base_level = 2131362274;
  
  public static final int ev_change_environment = 2131362275;
  
  public static final int ev_check_update = 2131362276;
  
  public static final int ev_collection = 2131362277;
  
  public static final int ev_credit_card_manager = 2131362278;
  
  public static final int ev_customer_address = 2131362279;
  
  public static final int ev_customer_id = 2131362280;
  
  public static final int ev_customer_list = 2131362281;
  
  public static final int ev_customer_name = 2131362282;
  
  public static final int ev_customer_number = 2131362283;
  
  public static final int ev_customer_service = 2131362284;
  
  public static final int ev_device_manager = 2131362285;
  
  public static final int ev_device_open_fee = 2131362286;
  
  public static final int ev_distribute_network = 2131362287;
  
  public static final int ev_help_center = 2131362288;
  
  public static final int ev_insurance = 2131362289;
  
  public static final int ev_logout_account = 2131362290;
  
  public static final int ev_make_collect_record = 2131362291;
  
  public static final int ev_other = 2131362292;
  
  public static final int ev_privacy_agreement = 2131362293;
  
  public static final int ev_pwd_change = 2131362294;
  
  public static final int ev_quota = 2131362295;
  
  public static final int ev_rates = 2131362296;
  
  public static final int ev_settle_card = 2131362297;
  
  public static final int ev_settlement_record = 2131362298;
  
  public static final int ev_speaker_list = 2131362299;
  
  public static final int ev_vip = 2131362300;
  
  public static final int ev_vouchers = 2131362301;
  
  public static final int exitUntilCollapsed = 2131362302;
  
  public static final int expand_activities_button = 2131362303;
  
  public static final int expanded_menu = 2131362304;
  
  public static final int extend = 2131362305;
  
  /**
   * face_grid (2131362306), face_grid_area (2131362307) and face_help (2131362308) are
   * consecutive. Following the prefix-first rule, face_grid_area lands between the two shorter
   * names.
   */
  public static final int face_grid = 2131362306;
  
  public static final int face_grid_area = 2131362307;
  
  public static final int face_help = 2131362308;
  
  public static final int fade = 2131362309;
  
  public static final int fast_distribute_mode = 2131362310;
  
  public static final int fill = 2131362311;
  
  public static final int fill_horizontal = 2131362312;
  
  public static final int fill_vertical = 2131362313;
  
  public static final int filled = 2131362314;
  
  public static final int filter_head_bar = 2131362315;
  
  public static final int finish_btn = 2131362316;
  
  public static final int fitToContents = 2131362317;
  
  public static final int fixed = 2131362318;
  
  public static final int fl_content_container = 2131362319;
  
  public static final int fl_id_pic = 2131362320;
  
  public static final int fl_info = 2131362321;
  
  public static final int fl_inner = 2131362322;
  
  public static final int fl_rv = 2131362323;
  
  /**
   * flex (2131362324), flex_end (2131362325) and flex_start (2131362326) are consecutive. flex_end
   * comes before flex_start because 'e' sorts before 's'.
   */
  public static final int flex = 2131362324;
  
  public static final int flex_end = 2131362325;
  
  public static final int flex_start = 2131362326;
  
  public static final int flip = 2131362327;
  
  public static final int floating = 2131362328;
  
  public static final int flow = 2131362329;
  
  public static final int footer = 2131362330;
  
  public static final int forever = 2131362331;
  
  public static final int frag_allkinds_title = 2131362332;
  
  public static final int frag_city_title = 2131362333;
  
  public static final int frag_coupon_title = 2131362334;
  
  /**
   * fragment_Swipe_refresh (2131362335) and fragment_swipe_refresh (2131362338) differ only by the
   * case of one letter and are three apart. fragment_container_view_tag and fragment_recycle fall
   * between them because 'S' < 'c' < 'r' < 's'.
   */
  public static final int fragment_Swipe_refresh = 2131362335;
  
  public static final int fragment_container_view_tag = 2131362336;
  
  public static final int fragment_recycle = 2131362337;
  
  public static final int fragment_swipe_refresh = 2131362338;
  
  public static final int frameLayout = 2131362339;
  
  public static final int frame_container = 2131362340;
  
  public static final int fullWebView = 2131362341;
  
  public static final int full_screen = 2131362342;
  
  public static final int gdt_container = 2131362343;
  
  public static final int gdt_media_view = 2131362344;
  
  public static final int ghost_view = 2131362345;
  
  public static final int ghost_view_holder = 2131362346;
  
  public static final int glide_custom_view_target_tag = 2131362347;
  
  public static final int gone = 2131362348;
  
  public static final int graph = 2131362349;
  
  public static final int graph_wrap = 2131362350;
  
  public static final int group_divider = 2131362351;
  
  public static final int group_show_crash = 2131362352;
  
  public static final int grouping = 2131362353;
  
  public static final int groups = 2131362354;
  
  /**
   * guideline (2131362355) is followed by guideline2 through guideline8 (2131362356 to
   * 2131362362). guideline + (n - 1) gives guidelinen for n from 2 to 8; for example guideline + 7
   * = 2131362362 = guideline8.
   */
  public static final int guideline = 2131362355;
  
  public static final int guideline2 = 2131362356;
  
  public static final int guideline3 = 2131362357;
  
  public static final int guideline4 = 2131362358;
  
  public static final int guideline5 = 2131362359;
  
  public static final int guideline6 = 2131362360;
  
  public static final int guideline7 = 2131362361;
  
  public static final int guideline8 = 2131362362;
  
  public static final int gv_function = 2131362363;
  
  public static final int handline_fee = 2131362364;
  
  public static final int headbarlayout = 2131362365;
  
  public static final int header = 2131362366;
  
  public static final int helper_center_back = 2131362367;
  
  public static final int helper_center_title = 2131362368;
  
  public static final int hidden = 2131362369;
  
  public static final int hideable = 2131362370;
  
  public static final int higher_quota = 2131362371;
  
  public static final int higher_quota_cl = 2131362372;
  
  public static final int hint = 2131362373;
  
  public static final int hl_title = 2131362374;
  
  public static final int holder = 2131362375;
  
  public static final int home = 2131362376;
  
  public static final int homeAsUp = 2131362377;
  
  public static final int home_function = 2131362378;
  
  public static final int honorRequest = 2131362379;
  
  /**
   * horizon1 (2131362380) and horizon2 (2131362381) come before horizontal (2131362382) because
   * the digits sort before 't'. horizontal and vertical (2131364300) are far apart in value.
   */
  public static final int horizon1 = 2131362380;
  
  public static final int horizon2 = 2131362381;
  
  public static final int horizontal = 2131362382;
  
  public static final int horizontalScrollView = 2131362383;
  
  public static final int hotArea = 2131362384;
  
  public static final int hour = 2131362385;
  
  public static final int icon = 2131362386;
  
  public static final int icon_debit_img = 2131362387;
  
  public static final int icon_group = 2131362388;
  
  public static final int icon_opera_app = 2131362389;
  
  public static final int icon_yet_message = 2131362390;
  
  public static final int id_activity_bank_name_tv = 2131362391;
  
  public static final int id_activity_empty_tv = 2131362392;
  
  public static final int id_activity_recycle = 2131362393;
  
  public static final int id_activity_settlement_card_tv = 2131362394;
  
  public static final int id_activity_voucher_rl = 2131362395;
  
  public static final int id_activity_voucher_tv = 2131362396;
  
  public static final int id_auth_date_end = 2131362397;
  
  public static final int id_bank_searchview = 2131362398;
  
  public static final int id_bind_card_cvn = 2131362399;
  
  /**
   * The id_cash_ names run consecutively from id_cash_amount_yuan (2131362400) to
   * id_cash_record_recycler (2131362409). Each _line name comes right after its shorter partner,
   * for example id_cash_extract_yuan (2131362406) then id_cash_extract_yuan_line (2131362407).
   */
  public static final int id_cash_amount_yuan = 2131362400;
  
  public static final int id_cash_balance_hint_iv = 2131362401;
  
  public static final int id_cash_extract_balance = 2131362402;
  
  public static final int id_cash_extract_customerfee = 2131362403;
  
  public static final int id_cash_extract_money_flag = 2131362404;
  
  public static final int id_cash_extract_money_flag_line = 2131362405;
  
  public static final int id_cash_extract_yuan = 2131362406;
  
  public static final int id_cash_extract_yuan_line = 2131362407;
  
  public static final int id_cash_order_recycler = 2131362408;
  
  public static final int id_cash_record_recycler = 2131362409;
  
  public static final int id_cb_flash = 2131362410;
  
  public static final int id_clip_commit = 2131362411;
  
  public static final int id_clip_picture = 2131362412;
  
  public static final int id_custom_name = 2131362413;
  
  public static final int id_date_end = 2131362414;
  
  public static final int id_date_end_tv = 2131362415;
  
  public static final int id_date_expirydate_layout = 2131362416;
  
  public static final int id_date_link_tv = 2131362417;
  
  public static final int id_date_start_tv = 2131362418;
  
  public static final int id_dialog_bus_scan = 2131362419;
  
  public static final int id_dialog_cancel = 2131362420;
  
  public static final int id_dialog_customscan = 2131362421;
  
  public static final int id_empty_tv = 2131362422;
  
  /**
   * id_face_pay_limit_day (2131362423) sits one below id_face_pay_limit_time (2131362424) because
   * 'd' sorts before 't'. The quick, swipe_card and unionpay pairs follow the same pattern at
   * 2131362473/474, 2131362481/482 and 2131362499/500.
   */
  public static final int id_face_pay_limit_day = 2131362423;
  
  public static final int id_face_pay_limit_time = 2131362424;
  
  public static final int id_id_card_date_ly = 2131362425;
  
  public static final int id_id_card_name_ly = 2131362426;
  
  public static final int id_id_card_number_ly = 2131362427;
  
  /**
   * The id_idcard_auth names interleave images and tips: auth00_img (2131362428), auth01_img
   * (2131362429), auth01_tip00, auth01_tip01, auth02_img (2131362432), auth02_tip00. The gaps
   * between the _img values are uneven (1, then 3), so stepping from one image to the next cannot
   * use a fixed offset.
   */
  public static final int id_idcard_auth00_img = 2131362428;
  
  public static final int id_idcard_auth01_img = 2131362429;
  
  public static final int id_idcard_auth01_tip00 = 2131362430;
  
  public static final int id_idcard_auth01_tip01 = 2131362431;
  
  public static final int id_idcard_auth02_img = 2131362432;
  
  public static final int id_idcard_auth02_tip00 = 2131362433;
  
  public static final int id_idcard_expirydate_tv = 2131362434;
  
  public static final int id_idcard_identityNo_tv = 2131362435;
  
  public static final int id_idcard_img = 2131362436;
  
  public static final int id_idcard_legalperson = 2131362437;
  
  public static final int id_idcard_longterm_checkbox = 2131362438;
  
  public static final int id_idcard_longterm_tv = 2131362439;
  
  public static final int id_idcard_signdate_ly = 2131362440;
  
  public static final int id_idcard_signdate_tv = 2131362441;
  
  public static final int id_item_cash_amount = 2131362442;
  
  public static final int id_item_cash_order_action = 2131362443;
  
  public static final int id_item_cash_order_num = 2131362444;
  
  public static final int id_item_cash_status = 2131362445;
  
  public static final int id_item_cash_time = 2131362446;
  
  public static final int id_iv_back = 2131362447;
  
  public static final int id_iv_bottom = 2131362448;
  
  public static final int id_iv_front_card_camera_aperture = 2131362449;
  
  public static final int id_iv_front_card_crop = 2131362450;
  
  public static final int id_iv_front_card_face_image = 2131362451;
  
  public static final int id_iv_front_card_original = 2131362452;
  
  public static final int id_iv_main_setting = 2131362453;
  
  public static final int id_iv_right = 2131362454;
  
  public static final int id_iv_src_bmp = 2131362455;
  
  /**
   * id_lcrv_back (2131362456), id_lcrv_front (2131362457), id_lcrv_front_quick (2131362458) and
   * id_lcrv_result (2131362459) are consecutive, with the _quick variant placed directly after its
   * shorter prefix.
   */
  public static final int id_lcrv_back = 2131362456;
  
  public static final int id_lcrv_front = 2131362457;
  
  public static final int id_lcrv_front_quick = 2131362458;
  
  public static final int id_lcrv_result = 2131362459;
  
  public static final int id_ll_bottom_btns = 2131362460;
  
  public static final int id_ll_title = 2131362461;
  
  public static final int id_llyt_card_content = 2131362462;
  
  public static final int id_llyt_item_card_content = 2131362463;
  
  public static final int id_main_auth_btn = 2131362464;
  
  public static final int id_main_idcard_msg = 2131362465;
  
  public static final int id_main_idcard_overdue = 2131362466;
  
  public static final int id_permission_negative = 2131362467;
  
  public static final int id_permission_positive = 2131362468;
  
  public static final int id_permission_storage_tv = 2131362469;
  
  public static final int id_permission_title = 2131362470;
  
  public static final int id_pic = 2131362471;
  
  public static final int id_plyt_preview = 2131362472;
  
  public static final int id_quick_limit_day = 2131362473;
  
  public static final int id_quick_limit_time = 2131362474;
  
  public static final int id_quick_view_keyboard = 2131362475;
  
  public static final int id_rb_scan_back_result = 2131362476;
  
  public static final int id_rb_scan_front_result = 2131362477;
  
  public static final int id_rg_scan_result_switch = 2131362478;
  
  public static final int id_riv_confirm_picture = 2131362479;
  
  public static final int id_settlecard_bank_logo = 2131362480;
  
  public static final int id_swipe_card_limit_day = 2131362481;
  
  public static final int id_swipe_card_limit_time = 2131362482;
  
  public static final int id_swipe_card_view_keyboard = 2131362483;
  
  public static final int id_to_cash_order = 2131362484;
  
  public static final int id_transa_amount = 2131362485;
  
  public static final int id_transa_bank_name = 2131362486;
  
  public static final int id_tv_capture = 2131362487;
  
  public static final int id_tv_complete = 2131362488;
  
  public static final int id_tv_content = 2131362489;
  
  public static final int id_tv_light = 2131362490;
  
  /**
   * The five id_tv_main_scan_ names hold 2131362491 to 2131362495 in the order back, custom_front,
   * front, front_and_back, front_quick. front_and_back comes before front_quick because 'a' sorts
   * before 'q'.
   */
  public static final int id_tv_main_scan_back = 2131362491;
  
  public static final int id_tv_main_scan_custom_front = 2131362492;
  
  public static final int id_tv_main_scan_front = 2131362493;
  
  public static final int id_tv_main_scan_front_and_back = 2131362494;
  
  public static final int id_tv_main_scan_front_quick = 2131362495;
  
  public static final int id_tv_right = 2131362496;
  
  public static final int id_tv_title = 2131362497;
  
  public static final int id_tv_version = 2131362498;
  
  public static final int id_unionpay_limit_day = 2131362499;
  
  public static final int id_unionpay_limit_time = 2131362500;
  
  public static final int id_vs_overlay = 2131362501;
  
  public static final int ifRoom = 2131362502;
  
  public static final int ignore = 2131362503;
  
  public static final int ignoreRequest = 2131362504;
  
  /**
   * image (2131362505), imageView (2131362506) and image_next (2131362507) are consecutive. The
   * capital 'V' sorts before '_', so imageView comes between the two other names.
   */
  public static final int image = 2131362505;
  
  public static final int imageView = 2131362506;
  
  public static final int image_next = 2131362507;
  
  /**
   * img (2131362508), imgRichpushBtnBack (2131362509), imgView (2131362510) and
   * img_back_coupon_search_customer (2131362511) run in that order because 'R' < 'V' < '_'.
   */
  public static final int img = 2131362508;
  
  public static final int imgRichpushBtnBack = 2131362509;
  
  public static final int imgView = 2131362510;
  
  public static final int img_back_coupon_search_customer = 2131362511;
  
  public static final int img_quota_bank_logo = 2131362512;
  
  public static final int indicator = 2131362513;
  
  public static final int info = 2131362514;
  
  public static final int inherit = 2131362515;
  
  public static final int interval = 2131362516;
  
  public static final int invisible = 2131362517;
  
  public static final int isRiskControl = 2131362518;
  
  public static final int italic = 2131362519;
  
  public static final int item_card_view = 2131362520;
  
  public static final int item_function_icon = 2131362521;
  
  public static final int item_function_ll = 2131362522;
  
  public static final int item_function_name = 2131362523;
  
  public static final int item_function_new = 2131362524;
  
  public static final int item_search_name = 2131362525;
  
  public static final int item_search_tag = 2131362526;
  
  public static final int item_touch_helper_previous_elevation = 2131362527;
  
  public static final int iv = 2131362528;
  
  /**
   * iv_ad (2131362529), iv_ad_view (2131362530) and iv_app_icon (2131362531) are consecutive. The
   * shorter iv_ad comes first, and "ad_" sorts before "app" because '_' sorts before 'p'.
   */
  public static final int iv_ad = 2131362529;
  
  public static final int iv_ad_view = 2131362530;
  
  public static final int iv_app_icon = 2131362531;
  
  public static final int iv_back = 2131362532;
  
  public static final int iv_bank_checked = 2131362533;
  
  public static final int iv_bank_icon = 2131362534;
  
  public static final int iv_bank_logo = 2131362535;
  
  public static final int iv_bind_platform = 2131362536;
  
  public static final int iv_bind_result = 2131362537;
  
  public static final int iv_bind_scan = 2131362538;
  
  public static final int iv_business_license_photo = 2131362539;
  
  public static final int iv_cancel = 2131362540;
  
  public static final int iv_cashier_desk_photo = 2131362541;
  
  public static final int iv_choosed = 2131362542;
  
  public static final int iv_citys_back = 2131362543;
  
  public static final int iv_clear_addr = 2131362544;
  
  public static final int iv_clear_note = 2131362545;
  
  public static final int iv_close = 2131362546;
  
  public static final int iv_collect = 2131362547;
  
  public static final int iv_copy = 2131362548;
  
  public static final int iv_credit = 2131362549;
  
  public static final int iv_cvd_tip = 2131362550;
  
  public static final int iv_cvn_tip = 2131362551;
  
  public static final int iv_date_tip = 2131362552;
  
  public static final int iv_delete = 2131362553;
  
  public static final int iv_desc = 2131362554;
  
  public static final int iv_detail = 2131362555;
  
  public static final int iv_detail_back = 2131362556;
  
  public static final int iv_dialog_back = 2131362557;
  
  public static final int iv_door_photo = 2131362558;
  
  public static final int iv_edit = 2131362559;
  
  public static final int iv_empty = 2131362560;
  
  public static final int iv_filter_img1 = 2131362561;
  
  public static final int iv_filter_img2 = 2131362562;
  
  public static final int iv_hand_credit = 2131362563;
  
  public static final int iv_head = 2131362564;
  
  public static final int iv_hongbao = 2131362565;
  
  public static final int iv_icon = 2131362566;
  
  /**
   * iv_id_back_pic, iv_id_front_pic, iv_id_hand_pic and iv_id_settle_pic hold 2131362567 to
   * 2131362570. The rl_id_ names later hold back, front and hand at 2131363683 to 2131363685 and
   * have no settle entry.
   */
  public static final int iv_id_back_pic = 2131362567;
  
  public static final int iv_id_front_pic = 2131362568;
  
  public static final int iv_id_hand_pic = 2131362569;
  
  public static final int iv_id_settle_pic = 2131362570;
  
  public static final int iv_image_code = 2131362571;
  
  public static final int iv_insurance_error = 2131362572;
  
  public static final int iv_item_icon = 2131362573;
  
  public static final int iv_item_mark = 2131362574;
  
  public static final int iv_lm_back = 2131362575;
  
  public static final int iv_location = 2131362576;
  
  public static final int iv_logo = 2131362577;
  
  public static final int iv_mark = 2131362578;
  
  public static final int iv_mcc_type = 2131362579;
  
  public static final int iv_money = 2131362580;
  
  public static final int iv_note_clear = 2131362581;
  
  public static final int iv_payment_method = 2131362582;
  
  public static final int iv_phone_tip = 2131362583;
  
  public static final int iv_pic = 2131362584;
  
  public static final int iv_pic_code = 2131362585;
  
  public static final int iv_premises_photo = 2131362586;
  
  public static final int iv_privacy_back = 2131362587;
  
  public static final int iv_qrcode = 2131362588;
  
  public static final int iv_record_pic = 2131362589;
  
  public static final int iv_refresh_center = 2131362590;
  
  public static final int iv_register_clear = 2131362591;
  
  public static final int iv_result = 2131362592;
  
  public static final int iv_scan = 2131362593;
  
  public static final int iv_select_box = 2131362594;
  
  public static final int iv_set_default = 2131362595;
  
  /**
   * The five iv_show_hide_ names hold 2131362596 to 2131362600 in the order confirm_login_pwd,
   * confirm_pwd, new_login_pwd, new_pwd, old_pwd. Within each word pair, the _login_ form sorts
   * first because 'l' comes before 'p'.
   */
  public static final int iv_show_hide_confirm_login_pwd = 2131362596;
  
  public static final int iv_show_hide_confirm_pwd = 2131362597;
  
  public static final int iv_show_hide_new_login_pwd = 2131362598;
  
  public static final int iv_show_hide_new_pwd = 2131362599;
  
  public static final int iv_show_hide_old_pwd = 2131362600;
  
  public static final int iv_tag_status = 2131362601;
  
  public static final int iv_tenancy_agreements_photo = 2131362602;
  
  public static final int iv_top_info = 2131362603;
  
  public static final int iv_transaction_bank = 2131362604;
  
  public static final int iv_unionpay_icon = 2131362605;
  
  public static final int iv_vip = 2131362606;
  
  public static final int iv_voucher_select = 2131362607;
  
  public static final int iv_voucher_status = 2131362608;
  
  public static final int jumpToEnd = 2131362609;
  
  public static final int jumpToStart = 2131362610;
  
  /**
   * keyboard_btn0 + d equals keyboard_btnd for every digit d from 0 to 9, for example 2131362611 +
   * 9 = 2131362620 = keyboard_btn9. For d = 10 the sum is keyboard_btn_conf (2131362621), so d
   * must stay between 0 and 9 for the sum to name a digit key.
   */
  public static final int keyboard_btn0 = 2131362611;
  
  public static final int keyboard_btn1 = 2131362612;
  
  public static final int keyboard_btn2 = 2131362613;
  
  public static final int keyboard_btn3 = 2131362614;
  
  public static final int keyboard_btn4 = 2131362615;
  
  public static final int keyboard_btn5 = 2131362616;
  
  public static final int keyboard_btn6 = 2131362617;
  
  public static final int keyboard_btn7 = 2131362618;
  
  public static final int keyboard_btn8 = 2131362619;
  
  public static final int keyboard_btn9 = 2131362620;
  
  public static final int keyboard_btn_conf = 2131362621;
  
  /**
   * keyboard_btn_conf (2131362621) and keyboard_btn_del (2131362622) come after all ten digit keys
   * because '_' sorts after every digit. keyboard_rl_del (2131362623) comes last because 'r' sorts
   * after 'b'.
   */
  public static final int keyboard_btn_del = 2131362622;
  
  public static final int keyboard_rl_del = 2131362623;
  
  /**
   * The ksad_ names occupy one unbroken run of 530 values, from 2131362624 here to
   * ksad_web_video_seek_bar at 2131363153. A check that a value lies in that range therefore
   * matches exactly the ksad_ fields.
   */
  public static final int ksad_actionbar_black_style_h5 = 2131362624;
  
  public static final int ksad_activity_apk_info_area_native = 2131362625;
  
  public static final int ksad_ad_cover = 2131362626;
  
  public static final int ksad_ad_desc = 2131362627;
  
  public static final int ksad_ad_desc_layout = 2131362628;
  
  public static final int ksad_ad_dislike = 2131362629;
  
  public static final int ksad_ad_dislike_logo = 2131362630;
  
  public static final int ksad_ad_download_container = 2131362631;
  
  public static final int ksad_ad_h5_container = 2131362632;
  
  public static final int ksad_ad_image = 2131362633;
  
  /**
   * ksad_ad_image (2131362633) is followed by ksad_ad_image_left, _mid and _right (2131362634 to
   * 2131362636). The suffixes sort as left, mid, right, so adding 1, 2 and 3 to ksad_ad_image
   * reaches them in that order.
   */
  public static final int ksad_ad_image_left = 2131362634;
  
  public static final int ksad_ad_image_mid = 2131362635;
  
  public static final int ksad_ad_image_right = 2131362636;
  
  public static final int ksad_ad_info = 2131362637;
  
  public static final int ksad_ad_interstitial_logo = 2131362638;
  
  public static final int ksad_ad_label_play_bar = 2131362639;
  
  public static final int ksad_ad_land_page_native = 2131362640;
  
  public static final int ksad_ad_light_convert_btn = 2131362641;
  
  public static final int ksad_ad_normal_container = 2131362642;
  
  public static final int ksad_ad_normal_convert_btn = 2131362643;
  
  public static final int ksad_ad_normal_des = 2131362644;
  
  public static final int ksad_ad_normal_logo = 2131362645;
  
  public static final int ksad_ad_normal_title = 2131362646;
  
  public static final int ksad_ad_title = 2131362647;
  
  public static final int ksad_app_ad_desc = 2131362648;
  
  public static final int ksad_app_container = 2131362649;
  
  public static final int ksad_app_desc = 2131362650;
  
  public static final int ksad_app_download = 2131362651;
  
  public static final int ksad_app_download_btn = 2131362652;
  
  public static final int ksad_app_download_count = 2131362653;
  
  public static final int ksad_app_icon = 2131362654;
  
  public static final int ksad_app_introduce = 2131362655;
  
  public static final int ksad_app_name = 2131362656;
  
  public static final int ksad_app_score = 2131362657;
  
  public static final int ksad_app_title = 2131362658;
  
  public static final int ksad_author_animator = 2131362659;
  
  public static final int ksad_author_animator2 = 2131362660;
  
  public static final int ksad_author_arrow_down = 2131362661;
  
  public static final int ksad_author_btn_follow = 2131362662;
  
  public static final int ksad_author_icon = 2131362663;
  
  public static final int ksad_author_icon_frame = 2131362664;
  
  public static final int ksad_author_icon_outer = 2131362665;
  
  public static final int ksad_auto_close_btn = 2131362666;
  
  public static final int ksad_auto_close_text = 2131362667;
  
  public static final int ksad_back_icon = 2131362668;
  
  public static final int ksad_blur_end_cover = 2131362669;
  
  public static final int ksad_blur_video_cover = 2131362670;
  
  public static final int ksad_card_ad_desc = 2131362671;
  
  public static final int ksad_card_app_close = 2131362672;
  
  public static final int ksad_card_app_container = 2131362673;
  
  public static final int ksad_card_app_desc = 2131362674;
  
  public static final int ksad_card_app_download_btn = 2131362675;
  
  public static final int ksad_card_app_download_count = 2131362676;
  
  public static final int ksad_card_app_icon = 2131362677;
  
  public static final int ksad_card_app_name = 2131362678;
  
  public static final int ksad_card_app_score = 2131362679;
  
  public static final int ksad_card_app_score_container = 2131362680;
  
  public static final int ksad_card_close = 2131362681;
  
  public static final int ksad_card_h5_container = 2131362682;
  
  public static final int ksad_card_h5_open_btn = 2131362683;
  
  public static final int ksad_card_logo = 2131362684;
  
  public static final int ksad_card_tips_root = 2131362685;
  
  public static final int ksad_card_tips_title = 2131362686;
  
  public static final int ksad_card_tips_view = 2131362687;
  
  public static final int ksad_center = 2131362688;
  
  public static final int ksad_click_mask = 2131362689;
  
  public static final int ksad_close_btn = 2131362690;
  
  public static final int ksad_compliance_view = 2131362691;
  
  public static final int ksad_container = 2131362692;
  
  public static final int ksad_continue_btn = 2131362693;
  
  public static final int ksad_coupon_dialog_bg = 2131362694;
  
  public static final int ksad_coupon_dialog_btn_action = 2131362695;
  
  public static final int ksad_coupon_dialog_card = 2131362696;
  
  public static final int ksad_coupon_dialog_content = 2131362697;
  
  public static final int ksad_coupon_dialog_desc = 2131362698;
  
  public static final int ksad_coupon_dialog_title = 2131362699;
  
  public static final int ksad_data_flow_container = 2131362700;
  
  public static final int ksad_data_flow_play_btn = 2131362701;
  
  public static final int ksad_data_flow_play_tip = 2131362702;
  
  public static final int ksad_detail_call_btn = 2131362703;
  
  public static final int ksad_detail_close_btn = 2131362704;
  
  public static final int ksad_detail_reward_deep_task_view = 2131362705;
  
  public static final int ksad_detail_reward_deep_task_view_playend = 2131362706;
  
  public static final int ksad_detail_reward_icon = 2131362707;
  
  public static final int ksad_download_bar = 2131362708;
  
  public static final int ksad_download_bar_cover = 2131362709;
  
  public static final int ksad_download_container = 2131362710;
  
  public static final int ksad_download_control_bg_image = 2131362711;
  
  public static final int ksad_download_control_btn = 2131362712;
  
  public static final int ksad_download_control_view = 2131362713;
  
  public static final int ksad_download_icon = 2131362714;
  
  public static final int ksad_download_install = 2131362715;
  
  public static final int ksad_download_name = 2131362716;
  
  public static final int ksad_download_percent_num = 2131362717;
  
  public static final int ksad_download_progress = 2131362718;
  
  public static final int ksad_download_progress_cover = 2131362719;
  
  public static final int ksad_download_size = 2131362720;
  
  public static final int ksad_download_status = 2131362721;
  
  public static final int ksad_download_tips_web_card_webView = 2131362722;
  
  public static final int ksad_download_title_view = 2131362723;
  
  public static final int ksad_draw_h5_logo = 2131362724;
  
  public static final int ksad_draw_tailframe_logo = 2131362725;
  
  public static final int ksad_end_close_btn = 2131362726;
  
  public static final int ksad_end_left_call_btn = 2131362727;
  
  public static final int ksad_end_reward_icon = 2131362728;
  
  public static final int ksad_end_reward_icon_layout = 2131362729;
  
  public static final int ksad_end_right_call_btn = 2131362730;
  
  public static final int ksad_exit_intercept_content = 2131362731;
  
  public static final int ksad_exit_intercept_content_layout = 2131362732;
  
  public static final int ksad_exit_intercept_dialog_layout = 2131362733;
  
  public static final int ksad_fans_count = 2131362734;
  
  public static final int ksad_feed_ad_label = 2131362735;
  
  public static final int ksad_feed_logo = 2131362736;
  
  public static final int ksad_feed_video_container = 2131362737;
  
  public static final int ksad_foreground_cover = 2131362738;
  
  public static final int ksad_h5_ad_desc = 2131362739;
  
  public static final int ksad_h5_container = 2131362740;
  
  public static final int ksad_h5_desc = 2131362741;
  
  public static final int ksad_h5_open = 2131362742;
  
  public static final int ksad_h5_open_btn = 2131362743;
  
  public static final int ksad_h5_open_cover = 2131362744;
  
  public static final int ksad_hand = 2131362745;
  
  public static final int ksad_image_container = 2131362746;
  
  public static final int ksad_info_container = 2131362747;
  
  public static final int ksad_inside_circle = 2131362748;
  
  public static final int ksad_install_cancel = 2131362749;
  
  public static final int ksad_install_tips_close = 2131362750;
  
  public static final int ksad_install_tips_content = 2131362751;
  
  public static final int ksad_install_tips_icon = 2131362752;
  
  public static final int ksad_install_tips_install = 2131362753;
  
  public static final int ksad_install_tv = 2131362754;
  
  public static final int ksad_interactive_landing_page_container = 2131362755;
  
  public static final int ksad_interstitial_auto_close = 2131362756;
  
  public static final int ksad_interstitial_close_outer = 2131362757;
  
  public static final int ksad_interstitial_count_down = 2131362758;
  
  public static final int ksad_interstitial_desc = 2131362759;
  
  public static final int ksad_interstitial_download_btn = 2131362760;
  
  public static final int ksad_interstitial_full_bg = 2131362761;
  
  public static final int ksad_interstitial_intercept_app_icon = 2131362762;
  
  public static final int ksad_interstitial_intercept_app_title = 2131362763;
  
  public static final int ksad_interstitial_intercept_dialog_btn_continue = 2131362764;
  
  public static final int ksad_interstitial_intercept_dialog_btn_deny = 2131362765;
  
  public static final int ksad_interstitial_intercept_dialog_desc = 2131362766;
  
  public static final int ksad_interstitial_intercept_dialog_detail = 2131362767;
  
  public static final int ksad_interstitial_logo = 2131362768;
  
  public static final int ksad_interstitial_mute = 2131362769;
  
  public static final int ksad_interstitial_name = 2131362770;
  
  public static final int ksad_interstitial_native = 2131362771;
  
  public static final int ksad_interstitial_native_container = 2131362772;
  
  public static final int ksad_interstitial_native_video_container = 2131362773;
  
  public static final int ksad_interstitial_play_end = 2131362774;
  
  public static final int ksad_interstitial_playable_timer = 2131362775;
  
  public static final int ksad_interstitial_playing = 2131362776;
  
  public static final int ksad_interstitial_tail_frame = 2131362777;
  
  public static final int ksad_interstitial_toast_container = 2131362778;
  
  public static final int ksad_interstitial_video_blur = 2131362779;
  
  public static final int ksad_js_bottom = 2131362780;
  
  /**
   * ksad_js_bottom (2131362780), ksad_js_middle (2131362781), ksad_js_slide_black (2131362782) and
   * ksad_js_top (2131362783) are consecutive; their order follows the letters b, m, s, t.
   */
  public static final int ksad_js_middle = 2131362781;
  
  public static final int ksad_js_slide_black = 2131362782;
  
  public static final int ksad_js_top = 2131362783;
  
  public static final int ksad_kwad_titlebar = 2131362784;
  
  public static final int ksad_kwad_titlebar_title = 2131362785;
  
  public static final int ksad_kwad_web_navi_back = 2131362786;
  
  public static final int ksad_kwad_web_navi_close = 2131362787;
  
  public static final int ksad_kwad_web_title_bar = 2131362788;
  
  public static final int ksad_land_page_logo = 2131362789;
  
  public static final int ksad_landing_page_container = 2131362790;
  
  public static final int ksad_landing_page_root = 2131362791;
  
  public static final int ksad_landing_page_webview = 2131362792;
  
  public static final int ksad_live_subscribe_dialog_btn_close = 2131362793;
  
  public static final int ksad_live_subscribe_dialog_btn_continue = 2131362794;
  
  public static final int ksad_live_subscribe_dialog_btn_deny = 2131362795;
  
  public static final int ksad_live_subscribe_dialog_content = 2131362796;
  
  public static final int ksad_live_subscribe_dialog_icon = 2131362797;
  
  public static final int ksad_live_subscribe_dialog_title = 2131362798;
  
  public static final int ksad_live_subscribe_dialog_vide_detail = 2131362799;
  
  public static final int ksad_live_subscribe_end_btn_close = 2131362800;
  
  public static final int ksad_live_subscribe_end_btn_detail = 2131362801;
  
  public static final int ksad_live_subscribe_end_btn_subscribe = 2131362802;
  
  public static final int ksad_live_subscribe_end_icon = 2131362803;
  
  public static final int ksad_live_subscribe_end_root = 2131362804;
  
  public static final int ksad_live_subscribe_end_start_time = 2131362805;
  
  public static final int ksad_live_subscribe_end_subscribe_count = 2131362806;
  
  public static final int ksad_live_subscribe_end_title = 2131362807;
  
  public static final int ksad_logo_container = 2131362808;
  
  public static final int ksad_logo_icon = 2131362809;
  
  public static final int ksad_logo_text = 2131362810;
  
  public static final int ksad_message_toast_txt = 2131362811;
  
  public static final int ksad_middle_end_card = 2131362812;
  
  public static final int ksad_middle_end_card_webview_container = 2131362813;
  
  public static final int ksad_no_title_common_content_layout = 2131362814;
  
  public static final int ksad_no_title_common_content_text = 2131362815;
  
  public static final int ksad_no_title_common_dialog_layout = 2131362816;
  
  public static final int ksad_no_title_common_negative_btn = 2131362817;
  
  public static final int ksad_no_title_common_positive_btn = 2131362818;
  
  public static final int ksad_normal_text = 2131362819;
  
  public static final int ksad_outside_circle = 2131362820;
  
  public static final int ksad_play_again_btn_action = 2131362821;
  
  public static final int ksad_play_again_btn_exit = 2131362822;
  
  public static final int ksad_play_again_card = 2131362823;
  
  public static final int ksad_play_again_content = 2131362824;
  
  public static final int ksad_play_again_end_btn_action = 2131362825;
  
  public static final int ksad_play_again_end_btn_download = 2131362826;
  
  public static final int ksad_play_again_end_card = 2131362827;
  
  public static final int ksad_play_again_end_count = 2131362828;
  
  public static final int ksad_play_again_end_desc = 2131362829;
  
  public static final int ksad_play_again_end_icon = 2131362830;
  
  public static final int ksad_play_again_end_logo = 2131362831;
  
  public static final int ksad_play_again_end_root = 2131362832;
  
  public static final int ksad_play_again_end_score = 2131362833;
  
  public static final int ksad_play_again_end_title = 2131362834;
  
  public static final int ksad_play_again_web_card_container = 2131362835;
  
  public static final int ksad_play_detail_top_toolbar = 2131362836;
  
  public static final int ksad_play_end_top_toolbar = 2131362837;
  
  public static final int ksad_play_end_web_card_container = 2131362838;
  
  public static final int ksad_play_right_area = 2131362839;
  
  public static final int ksad_play_right_area_bg_img = 2131362840;
  
  public static final int ksad_play_right_area_container = 2131362841;
  
  public static final int ksad_play_web_card_webView = 2131362842;
  
  public static final int ksad_playabale_end_blur_img = 2131362843;
  
  public static final int ksad_playabale_end_btn_action = 2131362844;
  
  public static final int ksad_playabale_end_btn_container = 2131362845;
  
  public static final int ksad_playabale_end_card = 2131362846;
  
  public static final int ksad_playabale_end_content = 2131362847;
  
  public static final int ksad_playabale_end_desc = 2131362848;
  
  public static final int ksad_playabale_end_icon = 2131362849;
  
  public static final int ksad_playabale_end_title = 2131362850;
  
  public static final int ksad_playabale_logo = 2131362851;
  
  public static final int ksad_playabale_middle_divider = 2131362852;
  
  public static final int ksad_playabale_try = 2131362853;
  
  public static final int ksad_playabel_pre_tips_icon = 2131362854;
  
  public static final int ksad_playabel_pre_tips_text = 2131362855;
  
  public static final int ksad_playable_activity_root = 2131362856;
  
  public static final int ksad_playable_end_stub = 2131362857;
  
  public static final int ksad_playable_end_tags = 2131362858;
  
  public static final int ksad_playable_pre_tips_root = 2131362859;
  
  public static final int ksad_playable_pre_tips_stub = 2131362860;
  
  public static final int ksad_playable_webview = 2131362861;
  
  public static final int ksad_playend_native_container = 2131362862;
  
  public static final int ksad_playend_native_jinniu = 2131362863;
  
  public static final int ksad_playend_native_play_again = 2131362864;
  
  public static final int ksad_preload_container = 2131362865;
  
  public static final int ksad_product_price = 2131362866;
  
  public static final int ksad_progress_bar = 2131362867;
  
  public static final int ksad_progress_bg = 2131362868;
  
  public static final int ksad_recycler_container = 2131362869;
  
  public static final int ksad_recycler_view = 2131362870;
  
  public static final int ksad_reflux_app_desc = 2131362871;
  
  public static final int ksad_reflux_app_download_btn = 2131362872;
  
  public static final int ksad_reflux_app_icon = 2131362873;
  
  public static final int ksad_reflux_app_name = 2131362874;
  
  public static final int ksad_reflux_back = 2131362875;
  
  public static final int ksad_reflux_card_blur = 2131362876;
  
  public static final int ksad_reflux_card_divider = 2131362877;
  
  public static final int ksad_reflux_card_img = 2131362878;
  
  public static final int ksad_reflux_card_logo = 2131362879;
  
  public static final int ksad_reflux_card_title = 2131362880;
  
  public static final int ksad_reflux_card_title_compliance = 2131362881;
  
  public static final int ksad_reflux_close = 2131362882;
  
  public static final int ksad_reflux_content = 2131362883;
  
  public static final int ksad_reflux_native = 2131362884;
  
  public static final int ksad_reflux_native_list = 2131362885;
  
  public static final int ksad_reflux_recommend = 2131362886;
  
  public static final int ksad_reflux_title = 2131362887;
  
  public static final int ksad_reflux_title_bar = 2131362888;
  
  public static final int ksad_reflux_webview = 2131362889;
  
  public static final int ksad_reward_apk_info_card_h5 = 2131362890;
  
  public static final int ksad_reward_apk_info_card_native_container = 2131362891;
  
  public static final int ksad_reward_apk_info_card_root = 2131362892;
  
  public static final int ksad_reward_apk_info_desc = 2131362893;
  
  public static final int ksad_reward_apk_info_desc_2 = 2131362894;
  
  public static final int ksad_reward_apk_info_icon = 2131362895;
  
  public static final int ksad_reward_apk_info_install_action = 2131362896;
  
  public static final int ksad_reward_apk_info_install_container = 2131362897;
  
  public static final int ksad_reward_apk_info_install_start = 2131362898;
  
  public static final int ksad_reward_apk_info_name = 2131362899;
  
  public static final int ksad_reward_apk_info_score = 2131362900;
  
  public static final int ksad_reward_apk_info_stub = 2131362901;
  
  public static final int ksad_reward_apk_info_tags = 2131362902;
  
  public static final int ksad_reward_app_download_btn = 2131362903;
  
  public static final int ksad_reward_author_view = 2131362904;
  
  public static final int ksad_reward_btn_for_live_cover = 2131362905;
  
  public static final int ksad_reward_close_extend_dialog_btn_continue = 2131362906;
  
  public static final int ksad_reward_close_extend_dialog_btn_deny = 2131362907;
  
  public static final int ksad_reward_close_extend_dialog_gift = 2131362908;
  
  public static final int ksad_reward_close_extend_dialog_play_time_tips = 2131362909;
  
  public static final int ksad_reward_deep_task_count_down = 2131362910;
  
  public static final int ksad_reward_deep_task_count_down_playend = 2131362911;
  
  public static final int ksad_reward_deep_task_sound_switch = 2131362912;
  
  public static final int ksad_reward_follow_btn_follow = 2131362913;
  
  public static final int ksad_reward_follow_card = 2131362914;
  
  public static final int ksad_reward_follow_desc = 2131362915;
  
  public static final int ksad_reward_follow_dialog_btn_close = 2131362916;
  
  public static final int ksad_reward_follow_dialog_btn_deny = 2131362917;
  
  public static final int ksad_reward_follow_dialog_btn_follow = 2131362918;
  
  public static final int ksad_reward_follow_dialog_icon = 2131362919;
  
  public static final int ksad_reward_follow_dialog_title = 2131362920;
  
  public static final int ksad_reward_follow_end_btn_close = 2131362921;
  
  public static final int ksad_reward_follow_end_btn_follow = 2131362922;
  
  public static final int ksad_reward_follow_end_desc = 2131362923;
  
  public static final int ksad_reward_follow_end_fans = 2131362924;
  
  public static final int ksad_reward_follow_end_icon = 2131362925;
  
  public static final int ksad_reward_follow_end_root = 2131362926;
  
  public static final int ksad_reward_follow_end_title = 2131362927;
  
  public static final int ksad_reward_follow_icon = 2131362928;
  
  public static final int ksad_reward_follow_kwai_logo = 2131362929;
  
  public static final int ksad_reward_follow_name = 2131362930;
  
  public static final int ksad_reward_follow_root = 2131362931;
  
  public static final int ksad_reward_followed_btn_follow = 2131362932;
  
  public static final int ksad_reward_followed_card = 2131362933;
  
  public static final int ksad_reward_followed_icon = 2131362934;
  
  public static final int ksad_reward_followed_kwai_logo = 2131362935;
  
  public static final int ksad_reward_followed_root = 2131362936;
  
  public static final int ksad_reward_jinniu_btn_buy = 2131362937;
  
  public static final int ksad_reward_jinniu_card = 2131362938;
  
  public static final int ksad_reward_jinniu_coupon = 2131362939;
  
  public static final int ksad_reward_jinniu_coupon_layout = 2131362940;
  
  public static final int ksad_reward_jinniu_coupon_prefix = 2131362941;
  
  public static final int ksad_reward_jinniu_desc = 2131362942;
  
  public static final int ksad_reward_jinniu_dialog_btn_close = 2131362943;
  
  public static final int ksad_reward_jinniu_dialog_btn_continue = 2131362944;
  
  public static final int ksad_reward_jinniu_dialog_btn_deny = 2131362945;
  
  public static final int ksad_reward_jinniu_dialog_desc = 2131362946;
  
  public static final int ksad_reward_jinniu_dialog_detail = 2131362947;
  
  public static final int ksad_reward_jinniu_dialog_icon = 2131362948;
  
  public static final int ksad_reward_jinniu_dialog_play_time_tips = 2131362949;
  
  public static final int ksad_reward_jinniu_dialog_title = 2131362950;
  
  public static final int ksad_reward_jinniu_end_btn_buy = 2131362951;
  
  public static final int ksad_reward_jinniu_end_btn_vide_detail = 2131362952;
  
  public static final int ksad_reward_jinniu_end_card = 2131362953;
  
  public static final int ksad_reward_jinniu_end_card_root = 2131362954;
  
  public static final int ksad_reward_jinniu_end_desc = 2131362955;
  
  public static final int ksad_reward_jinniu_end_icon = 2131362956;
  
  public static final int ksad_reward_jinniu_end_price = 2131362957;
  
  public static final int ksad_reward_jinniu_end_title = 2131362958;
  
  public static final int ksad_reward_jinniu_icon = 2131362959;
  
  public static final int ksad_reward_jinniu_light_sweep = 2131362960;
  
  public static final int ksad_reward_jinniu_price = 2131362961;
  
  public static final int ksad_reward_jinniu_price_layout = 2131362962;
  
  public static final int ksad_reward_jinniu_right_label = 2131362963;
  
  public static final int ksad_reward_jinniu_root = 2131362964;
  
  public static final int ksad_reward_jinniu_text_area = 2131362965;
  
  public static final int ksad_reward_jinniu_title = 2131362966;
  
  /**
   * The ksad_reward_land_page_open_ names colon, desc, minute, second and tip hold 2131362967 to
   * 2131362971, so minute + 1 is second in this set.
   */
  public static final int ksad_reward_land_page_open_colon = 2131362967;
  
  public static final int ksad_reward_land_page_open_desc = 2131362968;
  
  public static final int ksad_reward_land_page_open_minute = 2131362969;
  
  public static final int ksad_reward_land_page_open_second = 2131362970;
  
  public static final int ksad_reward_land_page_open_tip = 2131362971;
  
  public static final int ksad_reward_live_subscribe_badge = 2131362972;
  
  public static final int ksad_reward_live_subscribe_btn_follow = 2131362973;
  
  public static final int ksad_reward_live_subscribe_count = 2131362974;
  
  public static final int ksad_reward_live_subscribe_desc = 2131362975;
  
  public static final int ksad_reward_live_subscribe_follower_area = 2131362976;
  
  /**
   * ksad_reward_live_subscribe_follower_icon1 to icon3 hold 2131362977 to 2131362979, so icon1 +
   * (n - 1) gives iconn for n from 1 to 3.
   */
  public static final int ksad_reward_live_subscribe_follower_icon1 = 2131362977;
  
  public static final int ksad_reward_live_subscribe_follower_icon2 = 2131362978;
  
  public static final int ksad_reward_live_subscribe_follower_icon3 = 2131362979;
  
  public static final int ksad_reward_live_subscribe_icon = 2131362980;
  
  public static final int ksad_reward_live_subscribe_kwai_logo = 2131362981;
  
  public static final int ksad_reward_live_subscribe_name = 2131362982;
  
  public static final int ksad_reward_live_subscribe_right = 2131362983;
  
  public static final int ksad_reward_live_subscribe_root = 2131362984;
  
  public static final int ksad_reward_live_subscribe_stub = 2131362985;
  
  public static final int ksad_reward_mini_card_close = 2131362986;
  
  public static final int ksad_reward_order_btn_buy = 2131362987;
  
  public static final int ksad_reward_order_card = 2131362988;
  
  public static final int ksad_reward_order_coupon = 2131362989;
  
  public static final int ksad_reward_order_coupon_list = 2131362990;
  
  public static final int ksad_reward_order_dialog_btn_close = 2131362991;
  
  public static final int ksad_reward_order_dialog_btn_deny = 2131362992;
  
  public static final int ksad_reward_order_dialog_btn_view_detail = 2131362993;
  
  public static final int ksad_reward_order_dialog_desc = 2131362994;
  
  public static final int ksad_reward_order_dialog_icon = 2131362995;
  
  public static final int ksad_reward_order_end_btn_buy = 2131362996;
  
  public static final int ksad_reward_order_end_btn_close = 2131362997;
  
  public static final int ksad_reward_order_end_card = 2131362998;
  
  public static final int ksad_reward_order_end_card_root = 2131362999;
  
  public static final int ksad_reward_order_end_desc = 2131363000;
  
  public static final int ksad_reward_order_end_icon = 2131363001;
  
  public static final int ksad_reward_order_end_price = 2131363002;
  
  public static final int ksad_reward_order_end_title = 2131363003;
  
  public static final int ksad_reward_order_icon = 2131363004;
  
  public static final int ksad_reward_order_kwai_logo = 2131363005;
  
  public static final int ksad_reward_order_price = 2131363006;
  
  public static final int ksad_reward_order_root = 2131363007;
  
  public static final int ksad_reward_order_text_area = 2131363008;
  
  public static final int ksad_reward_order_title = 2131363009;
  
  public static final int ksad_reward_playable_action = 2131363010;
  
  public static final int ksad_reward_playable_card_root = 2131363011;
  
  public static final int ksad_reward_playable_card_stub = 2131363012;
  
  public static final int ksad_reward_playable_desc = 2131363013;
  
  public static final int ksad_reward_playable_desc2 = 2131363014;
  
  public static final int ksad_reward_playable_icon = 2131363015;
  
  public static final int ksad_reward_playable_install_container = 2131363016;
  
  public static final int ksad_reward_playable_install_try = 2131363017;
  
  public static final int ksad_reward_playable_logo = 2131363018;
  
  public static final int ksad_reward_playable_middle_divider = 2131363019;
  
  public static final int ksad_reward_playable_name = 2131363020;
  
  public static final int ksad_reward_playable_tags = 2131363021;
  
  public static final int ksad_reward_preview_skip_time = 2131363022;
  
  public static final int ksad_reward_reflux = 2131363023;
  
  public static final int ksad_reward_right_arrow = 2131363024;
  
  public static final int ksad_reward_task_dialog_abandon = 2131363025;
  
  public static final int ksad_reward_task_dialog_continue = 2131363026;
  
  public static final int ksad_reward_task_dialog_icon = 2131363027;
  
  public static final int ksad_reward_task_dialog_steps = 2131363028;
  
  public static final int ksad_reward_task_dialog_title = 2131363029;
  
  public static final int ksad_reward_task_step_item_icon = 2131363030;
  
  public static final int ksad_reward_task_step_item_icon_text = 2131363031;
  
  public static final int ksad_reward_task_step_item_text = 2131363032;
  
  public static final int ksad_reward_text_aera = 2131363033;
  
  public static final int ksad_reward_time_close_dialog_btn_continue = 2131363034;
  
  public static final int ksad_reward_time_close_dialog_btn_deny = 2131363035;
  
  public static final int ksad_reward_time_close_dialog_desc = 2131363036;
  
  public static final int ksad_reward_time_close_dialog_detail = 2131363037;
  
  public static final int ksad_reward_time_close_dialog_icon = 2131363038;
  
  public static final int ksad_reward_time_close_dialog_play_time_tips = 2131363039;
  
  public static final int ksad_reward_time_close_dialog_title = 2131363040;
  
  public static final int ksad_right_area_webview = 2131363041;
  
  public static final int ksad_right_area_webview_container = 2131363042;
  
  public static final int ksad_right_close = 2131363043;
  
  public static final int ksad_root_container = 2131363044;
  
  public static final int ksad_rotate_action = 2131363045;
  
  public static final int ksad_rotate_layout = 2131363046;
  
  public static final int ksad_rotate_text = 2131363047;
  
  public static final int ksad_rotate_view = 2131363048;
  
  /**
   * ksad_score_fifth (2131363049) comes before ksad_score_fourth (2131363050) because 'i' sorts
   * before 'o'. The values follow the spelling of the names, not the rank they describe.
   */
  public static final int ksad_score_fifth = 2131363049;
  
  public static final int ksad_score_fourth = 2131363050;
  
  public static final int ksad_shake_action = 2131363051;
  
  public static final int ksad_shake_layout = 2131363052;
  
  public static final int ksad_shake_text = 2131363053;
  
  public static final int ksad_shake_view = 2131363054;
  
  public static final int ksad_simulated_click_view = 2131363055;
  
  public static final int ksad_simulated_click_view_for_desc = 2131363056;
  
  public static final int ksad_simulated_click_view_for_product = 2131363057;
  
  public static final int ksad_skip_icon = 2131363058;
  
  public static final int ksad_skip_view_area = 2131363059;
  
  public static final int ksad_skip_view_divider = 2131363060;
  
  public static final int ksad_skip_view_skip = 2131363061;
  
  public static final int ksad_skip_view_timer = 2131363062;
  
  public static final int ksad_slide_layout = 2131363063;
  
  public static final int ksad_space = 2131363064;
  
  public static final int ksad_splash_actionbar_full_screen = 2131363065;
  
  public static final int ksad_splash_actionbar_native = 2131363066;
  
  public static final int ksad_splash_actionbar_native_root = 2131363067;
  
  public static final int ksad_splash_actionbar_native_stub = 2131363068;
  
  public static final int ksad_splash_actionbar_text = 2131363069;
  
  public static final int ksad_splash_background = 2131363070;
  
  public static final int ksad_splash_circle_skip_view = 2131363071;
  
  public static final int ksad_splash_close_btn = 2131363072;
  
  public static final int ksad_splash_foreground = 2131363073;
  
  public static final int ksad_splash_frame = 2131363074;
  
  public static final int ksad_splash_logo_container = 2131363075;
  
  public static final int ksad_splash_preload_tips = 2131363076;
  
  public static final int ksad_splash_root_container = 2131363077;
  
  public static final int ksad_splash_skip_view = 2131363078;
  
  public static final int ksad_splash_slideTouchView = 2131363079;
  
  public static final int ksad_splash_slideView = 2131363080;
  
  public static final int ksad_splash_slide_actiontext = 2131363081;
  
  public static final int ksad_splash_slide_title = 2131363082;
  
  public static final int ksad_splash_sound = 2131363083;
  
  public static final int ksad_splash_texture = 2131363084;
  
  public static final int ksad_splash_v_plus = 2131363085;
  
  public static final int ksad_splash_video_player = 2131363086;
  
  public static final int ksad_splash_web_card_webView = 2131363087;
  
  public static final int ksad_status_tv = 2131363088;
  
  public static final int ksad_tachikoma_layout = 2131363089;
  
  public static final int ksad_tf_h5_ad_desc = 2131363090;
  
  public static final int ksad_tf_h5_open_btn = 2131363091;
  
  public static final int ksad_title = 2131363092;
  
  public static final int ksad_tk_dialog_container = 2131363093;
  
  public static final int ksad_toast_view = 2131363094;
  
  public static final int ksad_top_left = 2131363095;
  
  public static final int ksad_top_toolbar_close_tip = 2131363096;
  
  public static final int ksad_total_count_down_text = 2131363097;
  
  public static final int ksad_video_app_tail_frame = 2131363098;
  
  public static final int ksad_video_blur_bg = 2131363099;
  
  public static final int ksad_video_complete_app_container = 2131363100;
  
  public static final int ksad_video_complete_app_icon = 2131363101;
  
  public static final int ksad_video_complete_h5_container = 2131363102;
  
  public static final int ksad_video_container = 2131363103;
  
  public static final int ksad_video_control_button = 2131363104;
  
  public static final int ksad_video_control_container = 2131363105;
  
  public static final int ksad_video_control_fullscreen = 2131363106;
  
  public static final int ksad_video_control_fullscreen_container = 2131363107;
  
  public static final int ksad_video_control_fullscreen_title = 2131363108;
  
  public static final int ksad_video_control_play_button = 2131363109;
  
  public static final int ksad_video_control_play_duration = 2131363110;
  
  public static final int ksad_video_control_play_status = 2131363111;
  
  public static final int ksad_video_control_play_total = 2131363112;
  
  public static final int ksad_video_count_down = 2131363113;
  
  public static final int ksad_video_cover = 2131363114;
  
  public static final int ksad_video_cover_image = 2131363115;
  
  public static final int ksad_video_error_container = 2131363116;
  
  public static final int ksad_video_fail_tip = 2131363117;
  
  public static final int ksad_video_first_frame = 2131363118;
  
  public static final int ksad_video_first_frame_container = 2131363119;
  
  public static final int ksad_video_h5_tail_frame = 2131363120;
  
  public static final int ksad_video_network_unavailable = 2131363121;
  
  public static final int ksad_video_play_bar_app_landscape = 2131363122;
  
  public static final int ksad_video_play_bar_app_portrait = 2131363123;
  
  public static final int ksad_video_play_bar_app_portrait_for_live = 2131363124;
  
  public static final int ksad_video_play_bar_h5 = 2131363125;
  
  public static final int ksad_video_player = 2131363126;
  
  public static final int ksad_video_progress = 2131363127;
  
  public static final int ksad_video_root_container = 2131363128;
  
  public static final int ksad_video_sound_switch = 2131363129;
  
  public static final int ksad_video_tail_frame = 2131363130;
  
  public static final int ksad_video_tail_frame_container = 2131363131;
  
  public static final int ksad_video_text_below = 2131363132;
  
  public static final int ksad_video_tf_logo = 2131363133;
  
  public static final int ksad_video_thumb_container = 2131363134;
  
  public static final int ksad_video_thumb_image = 2131363135;
  
  public static final int ksad_video_thumb_img = 2131363136;
  
  /**
   * ksad_video_thumb_left (2131363137), ksad_video_thumb_mid (2131363138) and
   * ksad_video_thumb_right (2131363139) are consecutive, with the words sorting left, mid, right.
   */
  public static final int ksad_video_thumb_left = 2131363137;
  
  public static final int ksad_video_thumb_mid = 2131363138;
  
  public static final int ksad_video_thumb_right = 2131363139;
  
  /**
   * ksad_video_webView (2131363140) and ksad_video_webview (2131363141) differ only by the case of
   * one letter and hold adjacent values; either name compiles wherever the other is expected.
   */
  public static final int ksad_video_webView = 2131363140;
  
  public static final int ksad_video_webview = 2131363141;
  
  public static final int ksad_web_card_container = 2131363142;
  
  public static final int ksad_web_card_frame = 2131363143;
  
  public static final int ksad_web_card_webView = 2131363144;
  
  public static final int ksad_web_close_btn = 2131363145;
  
  public static final int ksad_web_download_container = 2131363146;
  
  public static final int ksad_web_download_progress = 2131363147;
  
  public static final int ksad_web_exit_intercept_negative_btn = 2131363148;
  
  public static final int ksad_web_exit_intercept_positive_btn = 2131363149;
  
  public static final int ksad_web_tip_bar = 2131363150;
  
  public static final int ksad_web_tip_bar_textview = 2131363151;
  
  public static final int ksad_web_tip_close_btn = 2131363152;
  
  public static final int ksad_web_video_seek_bar = 2131363153;
  
  public static final int kwai_default_loading_text_view = 2131363154;
  
  public static final int kwai_default_loading_view = 2131363155;
  
  /**
   * lLayout_bg (2131363156) comes before labeled (2131363157) because capital 'L' (76) sorts
   * before 'a' (97) at the second character.
   */
  public static final int lLayout_bg = 2131363156;
  
  public static final int labeled = 2131363157;
  
  public static final int largeLabel = 2131363158;
  
  public static final int launch_product_query = 2131363159;
  
  public static final int layout = 2131363160;
  
  /**
   * The layout_ names run without a break from layout_account_account (2131363161) to
   * layout_version_2 (2131363201), 41 values in all.
   */
  public static final int layout_account_account = 2131363161;
  
  public static final int layout_account_name = 2131363162;
  
  public static final int layout_active_type = 2131363163;
  
  public static final int layout_advanced_desc = 2131363164;
  
  /**
   * layout_amount (2131363165) and layout_amout (2131363166) are adjacent but separate fields.
   * tv_amount/tv_amout and tv_trade_amount/tv_trade_amout further down are also distinct pairs.
   */
  public static final int layout_amount = 2131363165;
  
  public static final int layout_amout = 2131363166;
  
  public static final int layout_auth_desc = 2131363167;
  
  public static final int layout_bank_order_num = 2131363168;
  
  public static final int layout_base_desc = 2131363169;
  
  public static final int layout_card_face = 2131363170;
  
  public static final int layout_card_quick = 2131363171;
  
  public static final int layout_card_swipe = 2131363172;
  
  public static final int layout_card_union = 2131363173;
  
  public static final int layout_carousel_view = 2131363174;
  
  public static final int layout_collect_num_rv = 2131363175;
  
  public static final int layout_compensate = 2131363176;
  
  public static final int layout_content = 2131363177;
  
  public static final int layout_customer = 2131363178;
  
  public static final int layout_elec_sign = 2131363179;
  
  public static final int layout_empty = 2131363180;
  
  public static final int layout_face_rate = 2131363181;
  
  public static final int layout_hongbao = 2131363182;
  
  public static final int layout_order_num = 2131363183;
  
  public static final int layout_original_desc = 2131363184;
  
  public static final int layout_pay_terminal = 2131363185;
  
  public static final int layout_payment = 2131363186;
  
  public static final int layout_set_pay_pwd = 2131363187;
  
  public static final int layout_settle_status = 2131363188;
  
  public static final int layout_settle_type = 2131363189;
  
  public static final int layout_status = 2131363190;
  
  public static final int layout_swipe_card = 2131363191;
  
  public static final int layout_sys_order_num = 2131363192;
  
  public static final int layout_trade_amount = 2131363193;
  
  public static final int layout_trade_card = 2131363194;
  
  public static final int layout_trade_fee = 2131363195;
  
  public static final int layout_trade_order_num = 2131363196;
  
  public static final int layout_trade_status = 2131363197;
  
  public static final int layout_trade_time = 2131363198;
  
  public static final int layout_trade_type = 2131363199;
  
  public static final int layout_trade_user_name = 2131363200;
  
  public static final int layout_version_2 = 2131363201;
  
  public static final int left = 2131363202;
  
  public static final int left_to_right = 2131363203;
  
  public static final int left_turn_layout = 2131363204;
  
  public static final int length = 2131363205;
  
  public static final int light_button = 2131363206;
  
  /**
   * line (2131363207) is followed by line0 through line6 (2131363208 to 2131363214). line0 + n
   * gives linen for n from 0 to 6; line0 + 7 is line_coupon (2131363215).
   */
  public static final int line = 2131363207;
  
  public static final int line0 = 2131363208;
  
  public static final int line1 = 2131363209;
  
  public static final int line2 = 2131363210;
  
  public static final int line3 = 2131363211;
  
  public static final int line4 = 2131363212;
  
  public static final int line5 = 2131363213;
  
  public static final int line6 = 2131363214;
  
  public static final int line_coupon = 2131363215;
  
  public static final int line_d1 = 2131363216;
  
  public static final int line_diver = 2131363217;
  
  public static final int line_input_name = 2131363218;
  
  public static final int line_insurance = 2131363219;
  
  public static final int linear = 2131363220;
  
  /**
   * Holds 2131363221, between linear (2131363220) and listMode (2131363222). A comparison of these
   * values by size follows their place in the declarations, which here is not the alphabetical
   * place of this name.
   */
  public static final int welvarex_return_btn = 2131363221;
  
  public static final int listMode = 2131363222;
  
  public static final int list_card = 2131363223;
  
  public static final int list_item = 2131363224;
  
  public static final int list_recycle_view = 2131363225;
  
  public static final int list_view = 2131363226;
  
  /**
   * The liveness_ names run from liveness_bottom_tips (2131363227) to liveness_top_tips
   * (2131363236), ten consecutive values.
   */
  public static final int liveness_bottom_tips = 2131363227;
  
  public static final int liveness_close = 2131363228;
  
  public static final int liveness_face_round = 2131363229;
  
  public static final int liveness_result_image = 2131363230;
  
  public static final int liveness_result_image_layout = 2131363231;
  
  public static final int liveness_root_layout = 2131363232;
  
  public static final int liveness_sound = 2131363233;
  
  public static final int liveness_success_image = 2131363234;
  
  public static final int liveness_surface_layout = 2131363235;
  
  public static final int liveness_top_tips = 2131363236;
  
  /**
   * ll1 (2131363237), ll2 (2131363238), ll21 (2131363239), ll22 (2131363240) and ll_1 (2131363241)
   * follow character order: ll21 comes after ll2 because it extends it, and every digit sorts
   * before '_'.
   */
  public static final int ll1 = 2131363237;
  
  public static final int ll2 = 2131363238;
  
  public static final int ll21 = 2131363239;
  
  public static final int ll22 = 2131363240;
  
  public static final int ll_1 = 2131363241;
  
  public static final int ll_account_info = 2131363242;
  
  public static final int ll_addr = 2131363243;
  
  public static final int ll_address = 2131363244;
  
  public static final int ll_agreement = 2131363245;
  
  public static final int ll_all_kinds = 2131363246;
  
  public static final int ll_back = 2131363247;
  
  public static final int ll_balance = 2131363248;
  
  public static final int ll_balance_end_date = 2131363249;
  
  public static final int ll_balance_start_date = 2131363250;
  
  public static final int ll_bg = 2131363251;
  
  public static final int ll_bind_credit_card = 2131363252;
  
  public static final int ll_bottom = 2131363253;
  
  public static final int ll_bottom_copyrignt = 2131363254;
  
  public static final int ll_box = 2131363255;
  
  public static final int ll_btn = 2131363256;
  
  public static final int ll_carousel = 2131363257;
  
  public static final int ll_city = 2131363258;
  
  public static final int ll_claims = 2131363259;
  
  public static final int ll_credit_attribute = 2131363260;
  
  public static final int ll_detail_available = 2131363261;
  
  public static final int ll_detail_use = 2131363262;
  
  public static final int ll_district = 2131363263;
  
  public static final int ll_download = 2131363264;
  
  public static final int ll_empty_view = 2131363265;
  
  public static final int ll_end_date = 2131363266;
  
  public static final int ll_head_menu = 2131363267;
  
  public static final int ll_idcard_no = 2131363268;
  
  /**
   * ll_identity_card_back, _front and _hand (2131363269 to 2131363271) are followed by the three
   * _pic_ forms (2131363272 to 2131363274). Each pic field is three above its partner, for example
   * back 3269 and pic_back 3272.
   */
  public static final int ll_identity_card_back = 2131363269;
  
  public static final int ll_identity_card_front = 2131363270;
  
  public static final int ll_identity_card_hand = 2131363271;
  
  public static final int ll_identity_card_pic_back = 2131363272;
  
  public static final int ll_identity_card_pic_front = 2131363273;
  
  public static final int ll_identity_card_pic_hand = 2131363274;
  
  public static final int ll_image_code = 2131363275;
  
  public static final int ll_info = 2131363276;
  
  public static final int ll_init = 2131363277;
  
  public static final int ll_input_code = 2131363278;
  
  public static final int ll_insurance = 2131363279;
  
  public static final int ll_left = 2131363280;
  
  public static final int ll_location = 2131363281;
  
  public static final int ll_location_city = 2131363282;
  
  public static final int ll_location_place = 2131363283;
  
  public static final int ll_logout_account = 2131363284;
  
  public static final int ll_no_record = 2131363285;
  
  public static final int ll_not_bind_device = 2131363286;
  
  public static final int ll_note = 2131363287;
  
  public static final int ll_ok_cancel = 2131363288;
  
  public static final int ll_part_2 = 2131363289;
  
  public static final int ll_part_3 = 2131363290;
  
  public static final int ll_phone_number = 2131363291;
  
  public static final int ll_pic_collect = 2131363292;
  
  public static final int ll_province = 2131363293;
  
  public static final int ll_result = 2131363294;
  
  public static final int ll_service_agreement = 2131363295;
  
  public static final int ll_setting = 2131363296;
  
  public static final int ll_settle_account = 2131363297;
  
  public static final int ll_settlement_record = 2131363298;
  
  public static final int ll_shop_address = 2131363299;
  
  public static final int ll_shop_short_name = 2131363300;
  
  public static final int ll_shop_short_name_for_individual = 2131363301;
  
  public static final int ll_shortcut_card = 2131363302;
  
  public static final int ll_sms_code = 2131363303;
  
  public static final int ll_start_date = 2131363304;
  
  public static final int ll_tip = 2131363305;
  
  public static final int ll_tips = 2131363306;
  
  public static final int ll_title = 2131363307;
  
  public static final int ll_title_right = 2131363308;
  
  public static final int ll_to_register = 2131363309;
  
  public static final int ll_top = 2131363310;
  
  public static final int ll_user_name = 2131363311;
  
  public static final int load_text = 2131363312;
  
  public static final int loading = 2131363313;
  
  public static final int loading_view = 2131363314;
  
  public static final int logout = 2131363315;
  
  public static final int logout_result_headbarlayout = 2131363316;
  
  public static final int look_up_layout = 2131363317;
  
  public static final int lottie = 2131363318;
  
  public static final int ltr = 2131363319;
  
  public static final int lv_all_kinds = 2131363320;
  
  public static final int lv_card_selector = 2131363321;
  
  public static final int lv_city = 2131363322;
  
  public static final int lv_dislike_custom = 2131363323;
  
  public static final int lv_province = 2131363324;
  
  public static final int mProgressView = 2131363325;
  
  public static final int mainActivity = 2131363326;
  
  public static final int main_bottom_navigation = 2131363327;
  
  public static final int main_container = 2131363328;
  
  public static final int mainframe_error_container_id = 2131363329;
  
  public static final int mainframe_error_viewsub_id = 2131363330;
  
  public static final int manualOnly = 2131363331;
  
  public static final int mask = 2131363332;
  
  public static final int masked = 2131363333;
  
  /**
   * md_buttonDefaultNegative, md_buttonDefaultNeutral and md_buttonDefaultPositive hold 2131363334
   * to 2131363336. Negative comes before Neutral because 'g' sorts before 'u' at the third letter
   * of the suffix.
   */
  public static final int md_buttonDefaultNegative = 2131363334;
  
  public static final int md_buttonDefaultNeutral = 2131363335;
  
  public static final int md_buttonDefaultPositive = 2131363336;
  
  /**
   * Each md_color channel has three consecutive fields (name, Label, Value), but the channels are
   * unevenly spaced: A starts at 2131363337, B at 2131363340, G at 2131363344 and R at 2131363348.
   * md_colorChooserCustomFrame and md_colorIndicator sort in between.
   */
  public static final int md_colorA = 2131363337;
  
  public static final int md_colorALabel = 2131363338;
  
  public static final int md_colorAValue = 2131363339;
  
  public static final int md_colorB = 2131363340;
  
  public static final int md_colorBLabel = 2131363341;
  
  public static final int md_colorBValue = 2131363342;
  
  public static final int md_colorChooserCustomFrame = 2131363343;
  
  public static final int md_colorG = 2131363344;
  
  public static final int md_colorGLabel = 2131363345;
  
  public static final int md_colorGValue = 2131363346;
  
  public static final int md_colorIndicator = 2131363347;
  
  public static final int md_colorR = 2131363348;
  
  public static final int md_colorRLabel = 2131363349;
  
  public static final int md_colorRValue = 2131363350;
  
  public static final int md_content = 2131363351;
  
  public static final int md_contentListViewFrame = 2131363352;
  
  public static final int md_contentRecyclerView = 2131363353;
  
  public static final int md_contentScrollView = 2131363354;
  
  public static final int md_control = 2131363355;
  
  public static final int md_customViewFrame = 2131363356;
  
  public static final int md_grid = 2131363357;
  
  public static final int md_hexInput = 2131363358;
  
  public static final int md_icon = 2131363359;
  
  public static final int md_label = 2131363360;
  
  public static final int md_minMax = 2131363361;
  
  public static final int md_promptCheckbox = 2131363362;
  
  public static final int md_root = 2131363363;
  
  public static final int md_title = 2131363364;
  
  public static final int md_titleFrame = 2131363365;
  
  public static final int media_actions = 2131363366;
  
  public static final int menu_filter = 2131363367;
  
  public static final int menu_item_filter = 2131363368;
  
  public static final int message = 2131363369;
  
  public static final int message_tv = 2131363370;
  
  public static final int middle = 2131363371;
  
  public static final int min = 2131363372;
  
  public static final int mini = 2131363373;
  
  public static final int minus = 2131363374;
  
  public static final int mirror = 2131363375;
  
  public static final int money = 2131363376;
  
  public static final int monospace = 2131363377;
  
  public static final int month = 2131363378;
  
  public static final int month_grid = 2131363379;
  
  public static final int month_navigation_bar = 2131363380;
  
  /**
   * month (2131363378) is followed by month_grid and the month_navigation_ names, then month_title
   * (2131363384). The four month_navigation_ names run consecutively from 2131363380 to
   * 2131363383.
   */
  public static final int month_navigation_fragment_toggle = 2131363381;
  
  public static final int month_navigation_next = 2131363382;
  
  public static final int month_navigation_previous = 2131363383;
  
  public static final int month_title = 2131363384;
  
  public static final int motion_base = 2131363385;
  
  public static final int mtrl_calendar_day_selector_frame = 2131363386;
  
  public static final int mtrl_calendar_days_of_week = 2131363387;
  
  public static final int mtrl_calendar_frame = 2131363388;
  
  public static final int mtrl_calendar_main_pane = 2131363389;
  
  public static final int mtrl_calendar_months = 2131363390;
  
  public static final int mtrl_calendar_selection_frame = 2131363391;
  
  public static final int mtrl_calendar_text_input_frame = 2131363392;
  
  public static final int mtrl_calendar_year_selector_frame = 2131363393;
  
  public static final int mtrl_card_checked_layer_id = 2131363394;
  
  public static final int mtrl_child_content_container = 2131363395;
  
  public static final int mtrl_internal_children_alpha_tag = 2131363396;
  
  public static final int mtrl_motion_snapshot_view = 2131363397;
  
  public static final int mtrl_picker_fullscreen = 2131363398;
  
  public static final int mtrl_picker_header = 2131363399;
  
  public static final int mtrl_picker_header_selection_text = 2131363400;
  
  public static final int mtrl_picker_header_title_and_selection = 2131363401;
  
  public static final int mtrl_picker_header_toggle = 2131363402;
  
  /**
   * mtrl_picker_text_input_date (2131363403) comes before range_end (2131363404) and range_start
   * (2131363405), so the two range bounds are adjacent and end comes before start.
   */
  public static final int mtrl_picker_text_input_date = 2131363403;
  
  public static final int mtrl_picker_text_input_range_end = 2131363404;
  
  public static final int mtrl_picker_text_input_range_start = 2131363405;
  
  public static final int mtrl_picker_title_text = 2131363406;
  
  public static final int multiply = 2131363407;
  
  public static final int nav_controller_view_tag = 2131363408;
  
  public static final int nav_host_fragment_container = 2131363409;
  
  public static final int navigation_header_container = 2131363410;
  
  /**
   * navigation_home, navigation_service and navigation_setting hold 2131363411 to 2131363413.
   * service comes before setting because 'r' sorts before 't' at the fourth letter.
   */
  public static final int navigation_home = 2131363411;
  
  public static final int navigation_service = 2131363412;
  
  public static final int navigation_setting = 2131363413;
  
  public static final int negativeButton = 2131363414;
  
  public static final int never = 2131363415;
  
  public static final int next_layout = 2131363416;
  
  public static final int nice_video_player = 2131363417;
  
  public static final int noScroll = 2131363418;
  
  public static final int no_record = 2131363419;
  
  public static final int no_wrap = 2131363420;
  
  public static final int nod_layout = 2131363421;
  
  public static final int none = 2131363422;
  
  public static final int normal = 2131363423;
  
  public static final int notification_background = 2131363424;
  
  public static final int notification_main_column = 2131363425;
  
  public static final int notification_main_column_container = 2131363426;
  
  public static final int notification_set = 2131363427;
  
  public static final int notify_manager_tablayout = 2131363428;
  
  public static final int notify_manager_viewpager = 2131363429;
  
  public static final int notify_recycle_view = 2131363430;
  
  public static final int notify_smart_refresh = 2131363431;
  
  public static final int off = 2131363432;
  
  public static final int on = 2131363433;
  
  public static final int onAttachStateChangeListener = 2131363434;
  
  public static final int onDateChanged = 2131363435;
  
  public static final int once_time = 2131363436;
  
  public static final int open_bank = 2131363437;
  
  public static final int open_mouth_layout = 2131363438;
  
  /**
   * options1, options2 and options3 hold 2131363439 to 2131363441, and optionspicker follows at
   * 2131363442 because digits sort before letters.
   */
  public static final int options1 = 2131363439;
  
  public static final int options2 = 2131363440;
  
  public static final int options3 = 2131363441;
  
  public static final int optionspicker = 2131363442;
  
  public static final int order_number = 2131363443;
  
  public static final int outline = 2131363444;
  
  public static final int outmost_container = 2131363445;
  
  public static final int overlay_view = 2131363446;
  
  public static final int packed = 2131363447;
  
  public static final int pager = 2131363448;
  
  public static final int parallax = 2131363449;
  
  public static final int parent = 2131363450;
  
  public static final int parentPanel = 2131363451;
  
  public static final int parentRelative = 2131363452;
  
  public static final int parent_matrix = 2131363453;
  
  public static final int parent_view = 2131363454;
  
  public static final int password_toggle = 2131363455;
  
  public static final int path = 2131363456;
  
  public static final int pathRelative = 2131363457;
  
  /**
   * pay_box1 to pay_box6 hold 2131363458 to 2131363463, so pay_box1 + (n - 1) gives pay_boxn for n
   * from 1 to 6. pay_box1 + 6 is pay_type (2131363464).
   */
  public static final int pay_box1 = 2131363458;
  
  public static final int pay_box2 = 2131363459;
  
  public static final int pay_box3 = 2131363460;
  
  public static final int pay_box4 = 2131363461;
  
  public static final int pay_box5 = 2131363462;
  
  public static final int pay_box6 = 2131363463;
  
  public static final int pay_type = 2131363464;
  
  public static final int payfinishView = 2131363465;
  
  public static final int peekHeight = 2131363466;
  
  public static final int percent = 2131363467;
  
  /**
   * In this block each permission_X is followed directly by permission_X_description for
   * bluetooth, camera, device, install and location. permission_list (2131363476) breaks the
   * two-step stride between install (2131363474) and location (2131363477), and
   * permission_storage_description (2131363479) has no bare partner.
   */
  public static final int permission_bluetooth = 2131363468;
  
  public static final int permission_bluetooth_description = 2131363469;
  
  public static final int permission_camera = 2131363470;
  
  public static final int permission_camera_description = 2131363471;
  
  public static final int permission_device = 2131363472;
  
  public static final int permission_device_description = 2131363473;
  
  public static final int permission_install = 2131363474;
  
  public static final int permission_install_description = 2131363475;
  
  public static final int permission_list = 2131363476;
  
  public static final int permission_location = 2131363477;
  
  public static final int permission_location_description = 2131363478;
  
  public static final int permission_storage_description = 2131363479;
  
  public static final int pin = 2131363480;
  
  public static final int plus = 2131363481;
  
  public static final int popLayoutId = 2131363482;
  
  public static final int position = 2131363483;
  
  public static final int positiveButton = 2131363484;
  
  public static final int postLayout = 2131363485;
  
  public static final int preview_view = 2131363486;
  
  public static final int privacy_set = 2131363487;
  
  public static final int privacy_webview = 2131363488;
  
  public static final int progress_bar = 2131363489;
  
  public static final int progress_circular = 2131363490;
  
  public static final int progress_horizontal = 2131363491;
  
  public static final int progressbar = 2131363492;
  
  public static final int pt = 2131363493;
  
  /**
   * ptg_ad_container (2131363494) is followed by ptg_ad_container1 to ptg_ad_container3
   * (2131363495 to 2131363497), so container + n gives containern for n from 1 to 3.
   */
  public static final int ptg_ad_container = 2131363494;
  
  public static final int ptg_ad_container1 = 2131363495;
  
  public static final int ptg_ad_container2 = 2131363496;
  
  public static final int ptg_ad_container3 = 2131363497;
  
  public static final int ptg_ad_img_iv = 2131363498;
  
  public static final int ptg_ad_logo = 2131363499;
  
  public static final int ptg_ad_logo_iv = 2131363500;
  
  public static final int ptg_ad_tv = 2131363501;
  
  public static final int ptg_arrow_iv = 2131363502;
  
  public static final int ptg_board_layout = 2131363503;
  
  public static final int ptg_brand_container = 2131363504;
  
  public static final int ptg_brand_logo = 2131363505;
  
  public static final int ptg_brand_name = 2131363506;
  
  public static final int ptg_browser_download_btn = 2131363507;
  
  public static final int ptg_browser_download_btn_stub = 2131363508;
  
  public static final int ptg_browser_progress = 2131363509;
  
  public static final int ptg_browser_titlebar_dark_view_stub = 2131363510;
  
  public static final int ptg_browser_titlebar_view_stub = 2131363511;
  
  public static final int ptg_browser_webview = 2131363512;
  
  public static final int ptg_browser_webview_loading = 2131363513;
  
  public static final int ptg_click_lower_non_content_layout = 2131363514;
  
  public static final int ptg_click_upper_non_content_layout = 2131363515;
  
  public static final int ptg_click_view = 2131363516;
  
  public static final int ptg_close = 2131363517;
  
  public static final int ptg_close_iv = 2131363518;
  
  public static final int ptg_comment_backup = 2131363519;
  
  public static final int ptg_comment_vertical = 2131363520;
  
  public static final int ptg_controller_btn = 2131363521;
  
  public static final int ptg_cover = 2131363522;
  
  public static final int ptg_desc_tv = 2131363523;
  
  /**
   * ptg_img1 to ptg_img3 hold 2131363524 to 2131363526, and ptg_img_1 (2131363527) is a separate
   * field three above ptg_img1. The underscore makes it a different name.
   */
  public static final int ptg_img1 = 2131363524;
  
  public static final int ptg_img2 = 2131363525;
  
  public static final int ptg_img3 = 2131363526;
  
  public static final int ptg_img_1 = 2131363527;
  
  public static final int ptg_img_close = 2131363528;
  
  public static final int ptg_img_iv = 2131363529;
  
  public static final int ptg_img_video = 2131363530;
  
  public static final int ptg_line = 2131363531;
  
  public static final int ptg_ll_img = 2131363532;
  
  public static final int ptg_ll_item = 2131363533;
  
  public static final int ptg_ll_videoCenter = 2131363534;
  
  public static final int ptg_playable_pb_view = 2131363535;
  
  public static final int ptg_playable_play = 2131363536;
  
  public static final int ptg_playable_progress_tip = 2131363537;
  
  public static final int ptg_point_iv = 2131363538;
  
  public static final int ptg_progress = 2131363539;
  
  public static final int ptg_progress_ll = 2131363540;
  
  /**
   * Each ptg_reward_ad_ name is followed by its _backup form: appname 2131363541/542, download
   * 2131363543/544, icon 2131363545/546. A backup field is always its partner + 1 within these
   * three pairs.
   */
  public static final int ptg_reward_ad_appname = 2131363541;
  
  public static final int ptg_reward_ad_appname_backup = 2131363542;
  
  public static final int ptg_reward_ad_download = 2131363543;
  
  public static final int ptg_reward_ad_download_backup = 2131363544;
  
  public static final int ptg_reward_ad_icon = 2131363545;
  
  public static final int ptg_reward_ad_icon_backup = 2131363546;
  
  public static final int ptg_reward_browser_webview = 2131363547;
  
  public static final int ptg_reward_full_endcard_backup = 2131363548;
  
  public static final int ptg_reward_playable_loading = 2131363549;
  
  public static final int ptg_reward_root = 2131363550;
  
  public static final int ptg_rl_bot1 = 2131363551;
  
  public static final int ptg_rl_media = 2131363552;
  
  public static final int ptg_round_panel_view = 2131363553;
  
  public static final int ptg_source = 2131363554;
  
  public static final int ptg_splash_custom_view = 2131363555;
  
  public static final int ptg_splash_express_container = 2131363556;
  
  public static final int ptg_splash_video_ad_mute = 2131363557;
  
  public static final int ptg_text_title = 2131363558;
  
  public static final int ptg_title = 2131363559;
  
  public static final int ptg_title_container = 2131363560;
  
  public static final int ptg_title_tv = 2131363561;
  
  public static final int ptg_titlebar_back = 2131363562;
  
  public static final int ptg_titlebar_close = 2131363563;
  
  public static final int ptg_titlebar_title = 2131363564;
  
  public static final int ptg_top_countdown = 2131363565;
  
  public static final int ptg_top_layout_proxy = 2131363566;
  
  public static final int ptg_top_mute = 2131363567;
  
  public static final int ptg_top_skip = 2131363568;
  
  public static final int ptg_tv_1 = 2131363569;
  
  public static final int ptg_tv_2 = 2131363570;
  
  public static final int ptg_tv_3 = 2131363571;
  
  public static final int ptg_tv_float_title = 2131363572;
  
  public static final int ptg_tv_title = 2131363573;
  
  public static final int ptg_tv_video_duration = 2131363574;
  
  public static final int ptg_videoView = 2131363575;
  
  public static final int ptg_video_ad_close = 2131363576;
  
  public static final int ptg_video_ad_close_layout = 2131363577;
  
  public static final int ptg_video_reward_bar = 2131363578;
  
  public static final int ptg_video_reward_container = 2131363579;
  
  public static final int ptg_view_btn = 2131363580;
  
  /**
   * pullDownFromTop, pullFromEnd, pullFromStart and pullUpFromBottom (2131363581 to 2131363584)
   * come before pull_refresh_coupon_customer (2131363585) because the capital letter after "pull"
   * sorts before '_'.
   */
  public static final int pullDownFromTop = 2131363581;
  
  public static final int pullFromEnd = 2131363582;
  
  public static final int pullFromStart = 2131363583;
  
  public static final int pullUpFromBottom = 2131363584;
  
  public static final int pull_refresh_coupon_customer = 2131363585;
  
  public static final int pull_refresh_list = 2131363586;
  
  public static final int pull_to_refresh_image = 2131363587;
  
  public static final int pull_to_refresh_loading = 2131363588;
  
  public static final int pull_to_refresh_progress = 2131363589;
  
  public static final int pull_to_refresh_sub_text = 2131363590;
  
  public static final int pull_to_refresh_text = 2131363591;
  
  /**
   * pushPrograssBar (2131363592) comes before every push_notification_ name because capital 'P'
   * sorts before '_'. push_root_view (2131363624) follows them all because 'r' sorts after 'n'.
   */
  public static final int pushPrograssBar = 2131363592;
  
  public static final int push_notification_banner_icon = 2131363593;
  
  public static final int push_notification_banner_img = 2131363594;
  
  public static final int push_notification_banner_layout = 2131363595;
  
  public static final int push_notification_big_icon = 2131363596;
  
  public static final int push_notification_content = 2131363597;
  
  public static final int push_notification_content_one_line = 2131363598;
  
  public static final int push_notification_date = 2131363599;
  
  public static final int push_notification_dot = 2131363600;
  
  public static final int push_notification_fb_content = 2131363601;
  
  /**
   * push_notification_fb_content_no_like1 to no_like4 hold 2131363602 to 2131363605, directly
   * after push_notification_fb_content (2131363601), so the base + n gives no_liken for n from 1
   * to 4.
   */
  public static final int push_notification_fb_content_no_like1 = 2131363602;
  
  public static final int push_notification_fb_content_no_like2 = 2131363603;
  
  public static final int push_notification_fb_content_no_like3 = 2131363604;
  
  public static final int push_notification_fb_content_no_like4 = 2131363605;
  
  public static final int push_notification_for_bottom_margin = 2131363606;
  
  public static final int push_notification_header_expand = 2131363607;
  
  public static final int push_notification_header_neg_fb = 2131363608;
  
  public static final int push_notification_layout_lefttop = 2131363609;
  
  public static final int push_notification_layout_time = 2131363610;
  
  public static final int push_notification_main_layout = 2131363611;
  
  public static final int push_notification_null = 2131363612;
  
  public static final int push_notification_small_icon = 2131363613;
  
  /**
   * push_notification_style_1 (2131363614) is followed by its six longer forms up to style_1_title
   * (2131363620), and style_default (2131363621) comes after them all because '1' sorts before
   * 'd'.
   */
  public static final int push_notification_style_1 = 2131363614;
  
  public static final int push_notification_style_1_banner_icon = 2131363615;
  
  public static final int push_notification_style_1_big_icon = 2131363616;
  
  public static final int push_notification_style_1_content = 2131363617;
  
  public static final int push_notification_style_1_date = 2131363618;
  
  public static final int push_notification_style_1_main_layout = 2131363619;
  
  public static final int push_notification_style_1_title = 2131363620;
  
  public static final int push_notification_style_default = 2131363621;
  
  public static final int push_notification_sub_title = 2131363622;
  
  public static final int push_notification_title = 2131363623;
  
  public static final int push_root_view = 2131363624;
  
  public static final int pwd_commit_pwd = 2131363625;
  
  public static final int pwd_headbarlayout = 2131363626;
  
  /**
   * pwd_line0 to pwd_line3 hold 2131363627 to 2131363630, so pwd_line0 + n gives pwd_linen for n
   * from 0 to 3.
   */
  public static final int pwd_line0 = 2131363627;
  
  public static final int pwd_line1 = 2131363628;
  
  public static final int pwd_line2 = 2131363629;
  
  public static final int pwd_line3 = 2131363630;
  
  public static final int pwd_new_pwd = 2131363631;
  
  public static final int pwd_old_pwd = 2131363632;
  
  public static final int query_time = 2131363633;
  
  public static final int question_answer = 2131363634;
  
  public static final int quick_grid = 2131363635;
  
  public static final int quit = 2131363636;
  
  public static final int radio = 2131363637;
  
  public static final int ratio = 2131363638;
  
  /**
   * rb_day (2131363639), rb_month (2131363641), rb_today (2131363643) and rb_week (2131363644) are
   * not evenly spaced, because rb_individual_business and rb_self_employed sort between them.
   */
  public static final int rb_day = 2131363639;
  
  public static final int rb_individual_business = 2131363640;
  
  public static final int rb_month = 2131363641;
  
  public static final int rb_self_employed = 2131363642;
  
  public static final int rb_today = 2131363643;
  
  public static final int rb_week = 2131363644;
  
  public static final int rcl_exist_list = 2131363645;
  
  public static final int re_search = 2131363646;
  
  public static final int received_amount = 2131363647;
  
  public static final int record_time = 2131363648;
  
  public static final int rectangles = 2131363649;
  
  public static final int recyclerView = 2131363650;
  
  public static final int refresh_layout = 2131363651;
  
  public static final int relative = 2131363652;
  
  public static final int relative_add_image_view = 2131363653;
  
  public static final int repeat = 2131363654;
  
  public static final int replay = 2131363655;
  
  public static final int resign_btn = 2131363656;
  
  public static final int restart_or_pause = 2131363657;
  
  public static final int restart_preview = 2131363658;
  
  public static final int retry = 2131363659;
  
  public static final int return_scan_result = 2131363660;
  
  public static final int reverseSawtooth = 2131363661;
  
  public static final int right = 2131363662;
  
  public static final int right_icon = 2131363663;
  
  public static final int right_side = 2131363664;
  
  public static final int right_to_left = 2131363665;
  
  public static final int right_turn_layout = 2131363666;
  
  public static final int right_view = 2131363667;
  
  /**
   * rlCircleContainer (2131363668) and rlRichpushTitleBar (2131363669) come before
   * rl_account_today (2131363670) because capitals sort before '_'.
   */
  public static final int rlCircleContainer = 2131363668;
  
  public static final int rlRichpushTitleBar = 2131363669;
  
  public static final int rl_account_today = 2131363670;
  
  public static final int rl_account_total = 2131363671;
  
  public static final int rl_account_type = 2131363672;
  
  public static final int rl_ad_view = 2131363673;
  
  public static final int rl_array = 2131363674;
  
  public static final int rl_bank_fee_desc = 2131363675;
  
  public static final int rl_bank_list = 2131363676;
  
  public static final int rl_bot2 = 2131363677;
  
  public static final int rl_card_list = 2131363678;
  
  public static final int rl_coupon = 2131363679;
  
  public static final int rl_cvn2 = 2131363680;
  
  public static final int rl_data_content = 2131363681;
  
  public static final int rl_elec_purchase_order = 2131363682;
  
  public static final int rl_id_back = 2131363683;
  
  public static final int rl_id_front = 2131363684;
  
  public static final int rl_id_hand = 2131363685;
  
  public static final int rl_input_id_no = 2131363686;
  
  public static final int rl_input_name = 2131363687;
  
  public static final int rl_insurance = 2131363688;
  
  public static final int rl_msg = 2131363689;
  
  public static final int rl_opt = 2131363690;
  
  public static final int rl_pay_type = 2131363691;
  
  public static final int rl_pwd_box = 2131363692;
  
  public static final int rl_settle_front = 2131363693;
  
  public static final int rl_settle_type = 2131363694;
  
  public static final int rl_sfz = 2131363695;
  
  public static final int rl_text = 2131363696;
  
  public static final int rl_textview = 2131363697;
  
  public static final int rl_title = 2131363698;
  
  public static final int rl_validity = 2131363699;
  
  public static final int rl_version_description = 2131363700;
  
  /**
   * root (2131363701), rootView (2131363702) and root_view (2131363703) are consecutive. rootView
   * and root_view differ only in form but are separate fields, one step apart.
   */
  public static final int root = 2131363701;
  
  public static final int rootView = 2131363702;
  
  public static final int root_view = 2131363703;
  
  public static final int rotate = 2131363704;
  
  public static final int rotate_button = 2131363705;
  
  public static final int rounded = 2131363706;
  
  public static final int row = 2131363707;
  
  /**
   * row_index_key (2131363708) lies between row (2131363707) and row_reverse (2131363709) because
   * 'i' sorts before 'r'.
   */
  public static final int row_index_key = 2131363708;
  
  public static final int row_reverse = 2131363709;
  
  public static final int rtl = 2131363710;
  
  /**
   * rv_day_account_list (2131363715), rv_month_account_list (2131363717) and rv_week_account_list
   * (2131363720) are two and then three apart, because rv_dev_list, rv_package and rv_topbar sort
   * between them.
   */
  public static final int rv_account_list = 2131363711;
  
  public static final int rv_address_list = 2131363712;
  
  public static final int rv_category = 2131363713;
  
  public static final int rv_data = 2131363714;
  
  public static final int rv_day_account_list = 2131363715;
  
  public static final int rv_dev_list = 2131363716;
  
  public static final int rv_month_account_list = 2131363717;
  
  public static final int rv_package = 2131363718;
  
  public static final int rv_topbar = 2131363719;
  
  public static final int rv_week_account_list = 2131363720;
  
  public static final int rv_week_list = 2131363721;
  
  public static final int sale_slip_title = 2131363722;
  
  public static final int sans = 2131363723;
  
  public static final int save_non_transition_alpha = 2131363724;
  
  public static final int save_overlay_view = 2131363725;
  
  public static final int sawtooth = 2131363726;
  
  public static final int sc_insurance = 2131363727;
  
  public static final int sc_open_insurance = 2131363728;
  
  public static final int scale = 2131363729;
  
  public static final int scinsurance_view = 2131363730;
  
  public static final int screen = 2131363731;
  
  public static final int scroll = 2131363732;
  
  /**
   * scrollIndicatorDown (2131363733), scrollIndicatorUp (2131363734), scrollView (2131363735),
   * scrollView_login (2131363736) and scrollable (2131363737) run in that order because 'I' < 'V'
   * < 'a'.
   */
  public static final int scrollIndicatorDown = 2131363733;
  
  public static final int scrollIndicatorUp = 2131363734;
  
  public static final int scrollView = 2131363735;
  
  public static final int scrollView_login = 2131363736;
  
  public static final int scrollable = 2131363737;
  
  /**
   * The ten search_ names run from search_badge (2131363738) to search_voice_btn (2131363747),
   * with no other name between them.
   */
  public static final int search_badge = 2131363738;
  
  public static final int search_bar = 2131363739;
  
  public static final int search_button = 2131363740;
  
  public static final int search_close_btn = 2131363741;
  
  public static final int search_edit_frame = 2131363742;
  
  public static final int search_go_btn = 2131363743;
  
  public static final int search_mag_icon = 2131363744;
  
  public static final int search_plate = 2131363745;
  
  public static final int search_src_text = 2131363746;
  
  public static final int search_voice_btn = 2131363747;
  
  public static final int sec = 2131363748;
  
  public static final int second = 2131363749;
  
  public static final int seek = 2131363750;
  
  public static final int segment = 2131363751;
  
  public static final int select_button = 2131363752;
  
  public static final int select_dialog_listview = 2131363753;
  
  public static final int selected = 2131363754;
  
  public static final int serif = 2131363755;
  
  public static final int setting_headbarlayout = 2131363756;
  
  public static final int settle_account = 2131363757;
  
  public static final int shakeIv = 2131363758;
  
  public static final int shakeLayout = 2131363759;
  
  public static final int shake_head_layout = 2131363760;
  
  public static final int shape_id = 2131363761;
  
  public static final int share = 2131363762;
  
  public static final int shoot_refresh_view = 2131363763;
  
  public static final int shortcut = 2131363764;
  
  public static final int showCustom = 2131363765;
  
  public static final int showHome = 2131363766;
  
  public static final int showTitle = 2131363767;
  
  public static final int signer_tip = 2131363768;
  
  public static final int sin = 2131363769;
  
  public static final int skipCollapsed = 2131363770;
  
  public static final int skip_fl = 2131363771;
  
  public static final int slide = 2131363772;
  
  public static final int slide_over = 2131363773;
  
  public static final int smallLabel = 2131363774;
  
  public static final int smartRefreshLayout = 2131363775;
  
  public static final int snackbar_action = 2131363776;
  
  public static final int snackbar_text = 2131363777;
  
  public static final int snap = 2131363778;
  
  public static final int snapMargins = 2131363779;
  
  public static final int space_around = 2131363780;
  
  public static final int space_between = 2131363781;
  
  public static final int spacer = 2131363782;
  
  public static final int special_effects_controller_view_tag = 2131363783;
  
  public static final int spinner_bank1 = 2131363784;
  
  public static final int splashImg = 2131363785;
  
  public static final int spline = 2131363786;
  
  public static final int split_action_bar = 2131363787;
  
  public static final int spread = 2131363788;
  
  public static final int spread_inside = 2131363789;
  
  public static final int square = 2131363790;
  
  /**
   * src_atop (2131363791), src_in (2131363792) and src_over (2131363793) are consecutive, ordered
   * by the word after src_.
   */
  public static final int src_atop = 2131363791;
  
  public static final int src_in = 2131363792;
  
  public static final int src_over = 2131363793;
  
  /**
   * srl_classics_arrow through srl_classics_update hold 2131363794 to 2131363798, and srl_tag
   * (2131363799) follows because 'c' sorts before 't'.
   */
  public static final int srl_classics_arrow = 2131363794;
  
  public static final int srl_classics_center = 2131363795;
  
  public static final int srl_classics_progress = 2131363796;
  
  public static final int srl_classics_title = 2131363797;
  
  public static final int srl_classics_update = 2131363798;
  
  public static final int srl_tag = 2131363799;
  
  public static final int standard = 2131363800;
  
  public static final int start = 2131363801;
  
  public static final int startHorizontal = 2131363802;
  
  public static final int startVertical = 2131363803;
  
  public static final int staticLayout = 2131363804;
  
  public static final int staticPostLayout = 2131363805;
  
  public static final int status = 2131363806;
  
  public static final int status_bar_latest_event_content = 2131363807;
  
  public static final int stop = 2131363808;
  
  public static final int stretch = 2131363809;
  
  public static final int submenuarrow = 2131363810;
  
  public static final int submit_area = 2131363811;
  
  public static final int subscript = 2131363812;
  
  public static final int swip_card_img_show = 2131363813;
  
  public static final int swip_card_text_show = 2131363814;
  
  public static final int swipeRefresh = 2131363815;
  
  public static final int swipe_cash_out_refresh = 2131363816;
  
  public static final int swipe_content = 2131363817;
  
  public static final int swipe_layout = 2131363818;
  
  /**
   * swipe_left (2131363819) and swipe_right (2131363822) are three apart because swipe_refresh and
   * swipe_refresh_layout sort between them. swipeRefresh (2131363815), with a capital letter, is a
   * separate field that comes before all of these.
   */
  public static final int swipe_left = 2131363819;
  
  public static final int swipe_refresh = 2131363820;
  
  public static final int swipe_refresh_layout = 2131363821;
  
  public static final int swipe_right = 2131363822;
  
  public static final int switch_refresh = 2131363823;
  
  public static final int tabMode = 2131363824;
  
  public static final int tab_credit_list = 2131363825;
  
  public static final int tab_debit_list = 2131363826;
  
  public static final int tab_title = 2131363827;
  
  public static final int tab_top = 2131363828;
  
  public static final int tab_voucher = 2131363829;
  
  public static final int table_rate = 2131363830;
  
  /**
   * The thirteen tag_ names run consecutively from tag_accessibility_actions (2131363831) to
   * tag_window_insets_animation_callback (2131363843).
   */
  public static final int tag_accessibility_actions = 2131363831;
  
  public static final int tag_accessibility_clickable_spans = 2131363832;
  
  public static final int tag_accessibility_heading = 2131363833;
  
  public static final int tag_accessibility_pane_title = 2131363834;
  
  public static final int tag_on_apply_window_listener = 2131363835;
  
  public static final int tag_on_receive_content_listener = 2131363836;
  
  public static final int tag_on_receive_content_mime_types = 2131363837;
  
  public static final int tag_screen_reader_focusable = 2131363838;
  
  public static final int tag_state_description = 2131363839;
  
  public static final int tag_transition_group = 2131363840;
  
  public static final int tag_unhandled_key_event_manager = 2131363841;
  
  public static final int tag_unhandled_key_listeners = 2131363842;
  
  public static final int tag_window_insets_animation_callback = 2131363843;
  
  public static final int take_photo_button = 2131363844;
  
  public static final int take_picture_container = 2131363845;
  
  public static final int terminal_status = 2131363846;
  
  public static final int terminal_type = 2131363847;
  
  public static final int test_checkbox_android_button_tint = 2131363848;
  
  public static final int test_checkbox_app_button_tint = 2131363849;
  
  public static final int test_radiobutton_android_button_tint = 2131363850;
  
  public static final int test_radiobutton_app_button_tint = 2131363851;
  
  public static final int text = 2131363852;
  
  public static final int text2 = 2131363853;
  
  public static final int textEnd = 2131363854;
  
  public static final int textSpacerNoButtons = 2131363855;
  
  public static final int textSpacerNoTitle = 2131363856;
  
  public static final int textStart = 2131363857;
  
  /**
   * textView11 (2131363858), 12, 15 and 17 come before textView3 (2131363862) because '1' sorts
   * before '3'. From textView3 to textView9 (2131363868) the values are consecutive, so textView3
   * + (n - 3) gives textViewn for n from 3 to 9.
   */
  public static final int textView11 = 2131363858;
  
  public static final int textView12 = 2131363859;
  
  public static final int textView15 = 2131363860;
  
  public static final int textView17 = 2131363861;
  
  public static final int textView3 = 2131363862;
  
  public static final int textView4 = 2131363863;
  
  public static final int textView5 = 2131363864;
  
  public static final int textView6 = 2131363865;
  
  public static final int textView7 = 2131363866;
  
  public static final int textView8 = 2131363867;
  
  public static final int textView9 = 2131363868;
  
  public static final int textWatcher = 2131363869;
  
  public static final int text_content = 2131363870;
  
  public static final int text_details = 2131363871;
  
  public static final int text_input_end_icon = 2131363872;
  
  public static final int text_input_start_icon = 2131363873;
  
  public static final int text_timeline_date = 2131363874;
  
  public static final int text_timeline_status = 2131363875;
  
  /**
   * The six textinput_ names hold 2131363876 to 2131363881 in the order counter, error,
   * helper_text, placeholder, prefix_text, suffix_text.
   */
  public static final int textinput_counter = 2131363876;
  
  public static final int textinput_error = 2131363877;
  
  public static final int textinput_helper_text = 2131363878;
  
  public static final int textinput_placeholder = 2131363879;
  
  public static final int textinput_prefix_text = 2131363880;
  
  public static final int textinput_suffix_text = 2131363881;
  
  public static final int textview = 2131363882;
  
  public static final int time = 2131363883;
  
  public static final int time_list_text = 2131363884;
  
  public static final int timeline = 2131363885;
  
  public static final int timepicker = 2131363886;
  
  public static final int tip_content = 2131363887;
  
  public static final int tip_detail = 2131363888;
  
  public static final int title = 2131363889;
  
  /**
   * titleDividerNoCustom (2131363890) lies between title (2131363889) and title_bar (2131363891)
   * because capital 'D' sorts before '_'.
   */
  public static final int titleDividerNoCustom = 2131363890;
  
  public static final int title_bar = 2131363891;
  
  public static final int title_bind_credit_card = 2131363892;
  
  public static final int title_device_management = 2131363893;
  
  public static final int title_layout = 2131363894;
  
  public static final int title_left = 2131363895;
  
  public static final int title_mid = 2131363896;
  
  public static final int title_right = 2131363897;
  
  public static final int title_template = 2131363898;
  
  public static final int title_text = 2131363899;
  
  public static final int title_without_image = 2131363900;
  
  /**
   * titlebar1_title_left to titlebar1_title_text hold 2131363901 to 2131363905, and
   * titlebar_title_text (2131363906) comes after them because '1' sorts before '_'.
   */
  public static final int titlebar1_title_left = 2131363901;
  
  public static final int titlebar1_title_mid = 2131363902;
  
  public static final int titlebar1_title_right = 2131363903;
  
  public static final int titlebar1_title_right_1 = 2131363904;
  
  public static final int titlebar1_title_text = 2131363905;
  
  public static final int titlebar_title_text = 2131363906;
  
  public static final int tk_animation = 2131363907;
  
  public static final int tk_node = 2131363908;
  
  public static final int toast_layout = 2131363909;
  
  public static final int toast_txt = 2131363910;
  
  public static final int toggle = 2131363911;
  
  public static final int toolbar = 2131363912;
  
  public static final int top = 2131363913;
  
  public static final int topPanel = 2131363914;
  
  public static final int top_to_bottom = 2131363915;
  
  public static final int total_amount = 2131363916;
  
  public static final int touch_outside = 2131363917;
  
  public static final int traceroute_rootview = 2131363918;
  
  public static final int trade_amount = 2131363919;
  
  public static final int trade_status = 2131363920;
  
  public static final int trade_time = 2131363921;
  
  public static final int trade_type = 2131363922;
  
  public static final int transitionToEnd = 2131363923;
  
  public static final int transitionToStart = 2131363924;
  
  public static final int transition_current_scene = 2131363925;
  
  public static final int transition_layout_save = 2131363926;
  
  public static final int transition_position = 2131363927;
  
  public static final int transition_scene_layoutid_cache = 2131363928;
  
  public static final int transition_transform = 2131363929;
  
  public static final int triangle = 2131363930;
  
  /**
   * The twelve tt_appdownloader_ names hold 2131363931 to 2131363942. The download_success names
   * (2131363937 to 2131363939) come after download_status (2131363936) because 't' comes before
   * 'u' at the second letter of the word.
   */
  public static final int tt_appdownloader_action = 2131363931;
  
  public static final int tt_appdownloader_desc = 2131363932;
  
  public static final int tt_appdownloader_download_progress = 2131363933;
  
  public static final int tt_appdownloader_download_progress_new = 2131363934;
  
  public static final int tt_appdownloader_download_size = 2131363935;
  
  public static final int tt_appdownloader_download_status = 2131363936;
  
  public static final int tt_appdownloader_download_success = 2131363937;
  
  public static final int tt_appdownloader_download_success_size = 2131363938;
  
  public static final int tt_appdownloader_download_success_status = 2131363939;
  
  public static final int tt_appdownloader_download_text = 2131363940;
  
  public static final int tt_appdownloader_icon = 2131363941;
  
  public static final int tt_appdownloader_root = 2131363942;
  
  public static final int tv = 2131363943;
  
  /**
   * tvRichpushTitle (2131363944) and tvTitle (2131363945) come before tv_Magnetic_stripe_cards
   * (2131363946) because capital letters sort before '_'.
   */
  public static final int tvRichpushTitle = 2131363944;
  
  public static final int tvTitle = 2131363945;
  
  /**
   * tv_Magnetic_stripe_cards (2131363946) is the first tv_ name with an underscore, because its
   * capital 'M' sorts before every lower-case letter that starts the other tv_ suffixes.
   */
  public static final int tv_Magnetic_stripe_cards = 2131363946;
  
  public static final int tv_account_detail = 2131363947;
  
  public static final int tv_account_expand_income = 2131363948;
  
  public static final int tv_account_filter_cancle = 2131363949;
  
  public static final int tv_account_filter_sure = 2131363950;
  
  public static final int tv_account_name = 2131363951;
  
  public static final int tv_account_no = 2131363952;
  
  public static final int tv_account_openbank_number = 2131363953;
  
  public static final int tv_account_type = 2131363954;
  
  public static final int tv_active_new_speaker = 2131363955;
  
  public static final int tv_add_card = 2131363956;
  
  public static final int tv_address = 2131363957;
  
  public static final int tv_advanced_card_day_quota = 2131363958;
  
  public static final int tv_advanced_day_quota = 2131363959;
  
  public static final int tv_advanced_desc = 2131363960;
  
  public static final int tv_agent = 2131363961;
  
  public static final int tv_agreement = 2131363962;
  
  public static final int tv_agreement1 = 2131363963;
  
  public static final int tv_all_kinds = 2131363964;
  
  /**
   * tv_amount (2131363965), tv_amount_text (2131363966), tv_amout (2131363967) and tv_amout_title
   * (2131363968) are four separate consecutive fields. Each spelling keeps its own values.
   */
  public static final int tv_amount = 2131363965;
  
  public static final int tv_amount_text = 2131363966;
  
  public static final int tv_amout = 2131363967;
  
  public static final int tv_amout_title = 2131363968;
  
  public static final int tv_answer = 2131363969;
  
  public static final int tv_app_detail = 2131363970;
  
  public static final int tv_app_developer = 2131363971;
  
  public static final int tv_app_name = 2131363972;
  
  public static final int tv_app_privacy = 2131363973;
  
  public static final int tv_app_version = 2131363974;
  
  public static final int tv_arrival_method = 2131363975;
  
  public static final int tv_auth_card_day_quota = 2131363976;
  
  public static final int tv_auth_card_quota = 2131363977;
  
  public static final int tv_auth_day_quota = 2131363978;
  
  public static final int tv_auth_desc = 2131363979;
  
  public static final int tv_back = 2131363980;
  
  public static final int tv_balance = 2131363981;
  
  public static final int tv_balance_end_date = 2131363982;
  
  public static final int tv_balance_key = 2131363983;
  
  public static final int tv_balance_start_date = 2131363984;
  
  public static final int tv_bank_fee_desc = 2131363985;
  
  public static final int tv_bank_name = 2131363986;
  
  public static final int tv_bank_no = 2131363987;
  
  public static final int tv_base_day_quota = 2131363988;
  
  public static final int tv_base_desc = 2131363989;
  
  public static final int tv_bind_result = 2131363990;
  
  public static final int tv_bind_result_tip = 2131363991;
  
  public static final int tv_bind_tip = 2131363992;
  
  public static final int tv_box_text = 2131363993;
  
  public static final int tv_business_license_photo = 2131363994;
  
  public static final int tv_buy = 2131363995;
  
  public static final int tv_buyCount = 2131363996;
  
  public static final int tv_cancle = 2131363997;
  
  public static final int tv_card_base_day_quota = 2131363998;
  
  public static final int tv_card_info = 2131363999;
  
  public static final int tv_card_info_title = 2131364000;
  
  public static final int tv_card_type = 2131364001;
  
  public static final int tv_carousel = 2131364002;
  
  public static final int tv_cash_num = 2131364003;
  
  public static final int tv_cash_time = 2131364004;
  
  public static final int tv_cashier_desk_photo = 2131364005;
  
  public static final int tv_category_name = 2131364006;
  
  public static final int tv_center_text = 2131364007;
  
  public static final int tv_charge_back_desc = 2131364008;
  
  public static final int tv_city = 2131364009;
  
  public static final int tv_citys = 2131364010;
  
  public static final int tv_claim_desc = 2131364011;
  
  public static final int tv_claim_error_tip = 2131364012;
  
  public static final int tv_claim_status = 2131364013;
  
  public static final int tv_company = 2131364014;
  
  public static final int tv_compensate_status = 2131364015;
  
  public static final int tv_constom_level = 2131364016;
  
  public static final int tv_consume_name = 2131364017;
  
  public static final int tv_content = 2131364018;
  
  public static final int tv_copun_name = 2131364019;
  
  public static final int tv_copy_paste = 2131364020;
  
  public static final int tv_coupon = 2131364021;
  
  public static final int tv_coupon_customer_name = 2131364022;
  
  public static final int tv_create_time = 2131364023;
  
  public static final int tv_credit_card = 2131364024;
  
  public static final int tv_credit_card_number = 2131364025;
  
  public static final int tv_credit_card_pic = 2131364026;
  
  public static final int tv_credit_phone_number = 2131364027;
  
  public static final int tv_current_card_limit = 2131364028;
  
  public static final int tv_current_city = 2131364029;
  
  public static final int tv_customer_level = 2131364030;
  
  public static final int tv_customer_name = 2131364031;
  
  public static final int tv_customer_no = 2131364032;
  
  public static final int tv_customer_number = 2131364033;
  
  public static final int tv_customer_status = 2131364034;
  
  public static final int tv_customer_title = 2131364035;
  
  /**
   * tv_d1 (2131364036) heads a group of five names ending with tv_d1_1000_service_fee
   * (2131364040). The _more forms come before the plain _service_fee form because 'm' sorts before
   * 's'.
   */
  public static final int tv_d1 = 2131364036;
  
  public static final int tv_d1_1000 = 2131364037;
  
  public static final int tv_d1_1000_more = 2131364038;
  
  public static final int tv_d1_1000_more_service_fee = 2131364039;
  
  public static final int tv_d1_1000_service_fee = 2131364040;
  
  public static final int tv_darg_tip = 2131364041;
  
  public static final int tv_date = 2131364042;
  
  public static final int tv_day_SuccessAmount = 2131364043;
  
  public static final int tv_debit_card = 2131364044;
  
  public static final int tv_default_card = 2131364045;
  
  public static final int tv_delay_pay = 2131364046;
  
  public static final int tv_deley_tip = 2131364047;
  
  public static final int tv_desc = 2131364048;
  
  public static final int tv_desc_context = 2131364049;
  
  public static final int tv_desc_name = 2131364050;
  
  public static final int tv_detail_amount = 2131364051;
  
  public static final int tv_detail_condit = 2131364052;
  
  public static final int tv_detail_desc = 2131364053;
  
  public static final int tv_detail_desc1 = 2131364054;
  
  public static final int tv_detail_name = 2131364055;
  
  public static final int tv_detail_trans_amount = 2131364056;
  
  public static final int tv_detail_trans_date = 2131364057;
  
  public static final int tv_detail_trans_ordernum = 2131364058;
  
  public static final int tv_detail_trans_type = 2131364059;
  
  public static final int tv_detail_use = 2131364060;
  
  public static final int tv_detail_validity = 2131364061;
  
  public static final int tv_device = 2131364062;
  
  public static final int tv_device_sn = 2131364063;
  
  public static final int tv_dialog_title = 2131364064;
  
  public static final int tv_dict_name = 2131364065;
  
  public static final int tv_district = 2131364066;
  
  public static final int tv_door_photo = 2131364067;
  
  public static final int tv_elec_purchase_order = 2131364068;
  
  public static final int tv_electronic_signature = 2131364069;
  
  public static final int tv_empty = 2131364070;
  
  public static final int tv_end_date = 2131364071;
  
  public static final int tv_ensure_yourself = 2131364072;
  
  public static final int tv_error_info = 2131364073;
  
  public static final int tv_exist_no_more = 2131364074;
  
  public static final int tv_face_title = 2131364075;
  
  public static final int tv_fail_tips = 2131364076;
  
  public static final int tv_fee = 2131364077;
  
  public static final int tv_fee_coupon = 2131364078;
  
  public static final int tv_forget_pwd = 2131364079;
  
  public static final int tv_give_up = 2131364080;
  
  public static final int tv_h5_desc = 2131364081;
  
  public static final int tv_handline_fee = 2131364082;
  
  public static final int tv_higher_quota_title = 2131364083;
  
  public static final int tv_hint = 2131364084;
  
  public static final int tv_hongbao_tips = 2131364085;
  
  public static final int tv_ic_advanced_single_quota = 2131364086;
  
  public static final int tv_ic_auth_single_quota = 2131364087;
  
  public static final int tv_ic_base_single_quota = 2131364088;
  
  public static final int tv_id_back_up = 2131364089;
  
  public static final int tv_id_front_up = 2131364090;
  
  public static final int tv_id_hand_up = 2131364091;
  
  public static final int tv_id_settle_up = 2131364092;
  
  public static final int tv_identity_auth_sure = 2131364093;
  
  public static final int tv_identity_number = 2131364094;
  
  public static final int tv_income = 2131364095;
  
  public static final int tv_info = 2131364096;
  
  public static final int tv_info_title = 2131364097;
  
  public static final int tv_info_use_agree = 2131364098;
  
  public static final int tv_insurance = 2131364099;
  
  public static final int tv_insurance_error = 2131364100;
  
  public static final int tv_insurance_info = 2131364101;
  
  public static final int tv_insurance_service_charge = 2131364102;
  
  public static final int tv_is_agree = 2131364103;
  
  public static final int tv_is_insurance = 2131364104;
  
  public static final int tv_item_kinds = 2131364105;
  
  public static final int tv_item_name = 2131364106;
  
  public static final int tv_left = 2131364107;
  
  public static final int tv_level_tip = 2131364108;
  
  public static final int tv_lift_time = 2131364109;
  
  public static final int tv_listview = 2131364110;
  
  public static final int tv_load_more_message = 2131364111;
  
  public static final int tv_location_name = 2131364112;
  
  public static final int tv_location_place = 2131364113;
  
  public static final int tv_login_pwd = 2131364114;
  
  public static final int tv_login_sms = 2131364115;
  
  public static final int tv_logout_phone_tips = 2131364116;
  
  public static final int tv_menu = 2131364117;
  
  public static final int tv_merge = 2131364118;
  
  public static final int tv_merge_fee_tips = 2131364119;
  
  public static final int tv_modeify_time = 2131364120;
  
  public static final int tv_money = 2131364121;
  
  public static final int tv_month = 2131364122;
  
  public static final int tv_my_collection = 2131364123;
  
  public static final int tv_name = 2131364124;
  
  public static final int tv_nfc_tip = 2131364125;
  
  public static final int tv_no_image_code = 2131364126;
  
  public static final int tv_no_record = 2131364127;
  
  /**
   * tv_non_vip_credit_t0 (2131364128) and tv_vip_credit_t0 (2131364263) are 135 apart, but the
   * union fields are 137 apart (2131364134 to 2131364271) because tv_vip_tip and tv_vip_tip2 sort
   * between the two groups.
   */
  public static final int tv_non_vip_credit_t0 = 2131364128;
  
  public static final int tv_non_vip_credit_t1 = 2131364129;
  
  public static final int tv_non_vip_debit_t0 = 2131364130;
  
  public static final int tv_non_vip_debit_t1 = 2131364131;
  
  public static final int tv_non_vip_quick_t0 = 2131364132;
  
  public static final int tv_non_vip_quick_t1 = 2131364133;
  
  public static final int tv_non_vip_union_t0_high = 2131364134;
  
  public static final int tv_non_vip_union_t0_small = 2131364135;
  
  public static final int tv_non_vip_union_t1_high = 2131364136;
  
  public static final int tv_non_vip_union_t1_small = 2131364137;
  
  public static final int tv_open_amount = 2131364138;
  
  public static final int tv_order_number = 2131364139;
  
  public static final int tv_order_status = 2131364140;
  
  public static final int tv_original_desc = 2131364141;
  
  public static final int tv_pair_left = 2131364142;
  
  public static final int tv_pair_right = 2131364143;
  
  public static final int tv_pay_amount = 2131364144;
  
  public static final int tv_pay_type = 2131364145;
  
  public static final int tv_paycard = 2131364146;
  
  public static final int tv_payment_method_card = 2131364147;
  
  public static final int tv_payment_method_union = 2131364148;
  
  public static final int tv_period = 2131364149;
  
  public static final int tv_permission_description = 2131364150;
  
  public static final int tv_permission_title = 2131364151;
  
  public static final int tv_phone = 2131364152;
  
  public static final int tv_phone_no = 2131364153;
  
  public static final int tv_point = 2131364154;
  
  public static final int tv_premises_photo = 2131364155;
  
  public static final int tv_province = 2131364156;
  
  public static final int tv_qrcode_value = 2131364157;
  
  public static final int tv_question = 2131364158;
  
  public static final int tv_quick_pay = 2131364159;
  
  public static final int tv_quick_title = 2131364160;
  
  public static final int tv_quota = 2131364161;
  
  public static final int tv_quota_2 = 2131364162;
  
  public static final int tv_quota_bank_name = 2131364163;
  
  public static final int tv_quota_bank_number = 2131364164;
  
  public static final int tv_quota_title = 2131364165;
  
  public static final int tv_rate_title = 2131364166;
  
  public static final int tv_recapture = 2131364167;
  
  public static final int tv_received_amount = 2131364168;
  
  public static final int tv_record_name = 2131364169;
  
  public static final int tv_register_account = 2131364170;
  
  public static final int tv_relocation = 2131364171;
  
  public static final int tv_report_crash = 2131364172;
  
  public static final int tv_restart = 2131364173;
  
  public static final int tv_result = 2131364174;
  
  public static final int tv_result_content = 2131364175;
  
  /**
   * The tv_row_ grid cells do not follow a row-times-three layout. Row 1 starts at 2131364176, row
   * 2 at 2131364180 (four later, because tv_row_2 sits in between) and row 3 at 2131364183, so a
   * cell's value has to be looked up rather than computed.
   */
  public static final int tv_row_1_column_1 = 2131364176;
  
  public static final int tv_row_1_column_2 = 2131364177;
  
  public static final int tv_row_1_column_3 = 2131364178;
  
  public static final int tv_row_2 = 2131364179;
  
  public static final int tv_row_2_column_1 = 2131364180;
  
  public static final int tv_row_2_column_2 = 2131364181;
  
  public static final int tv_row_2_column_3 = 2131364182;
  
  public static final int tv_row_3_column_1 = 2131364183;
  
  public static final int tv_row_3_column_2 = 2131364184;
  
  public static final int tv_row_3_column_3 = 2131364185;
  
  public static final int tv_save = 2131364186;
  
  public static final int tv_select_bank_address1 = 2131364187;
  
  public static final int tv_send_code = 2131364188;
  
  public static final int tv_service_agree = 2131364189;
  
  public static final int tv_settle_account = 2131364190;
  
  public static final int tv_settle_account_openbank = 2131364191;
  
  public static final int tv_settle_status = 2131364192;
  
  public static final int tv_settle_type = 2131364193;
  
  public static final int tv_shortcut_amount = 2131364194;
  
  public static final int tv_show_log = 2131364195;
  
  public static final int tv_sms_count_down = 2131364196;
  
  public static final int tv_speend = 2131364197;
  
  public static final int tv_start_date = 2131364198;
  
  public static final int tv_store_name = 2131364199;
  
  public static final int tv_support_bankcard = 2131364200;
  
  public static final int tv_sure = 2131364201;
  
  public static final int tv_switch_dev = 2131364202;
  
  /**
   * The tv_t0 group and the tv_t1 group are each eight names long, so every tv_t1 field is exactly
   * 8 above its tv_t0 counterpart. For example tv_t0_rate is 2131364210 and tv_t1_rate is
   * 2131364218. The tv_d1 group has five names and does not share that stride.
   */
  public static final int tv_t0 = 2131364203;
  
  public static final int tv_t0_1000 = 2131364204;
  
  public static final int tv_t0_1000_more = 2131364205;
  
  public static final int tv_t0_1000_more_service_fee = 2131364206;
  
  public static final int tv_t0_1000_service_fee = 2131364207;
  
  public static final int tv_t0_fast_rate = 2131364208;
  
  public static final int tv_t0_platform_rate = 2131364209;
  
  public static final int tv_t0_rate = 2131364210;
  
  public static final int tv_t1 = 2131364211;
  
  public static final int tv_t1_1000 = 2131364212;
  
  public static final int tv_t1_1000_more = 2131364213;
  
  public static final int tv_t1_1000_more_service_fee = 2131364214;
  
  public static final int tv_t1_1000_service_fee = 2131364215;
  
  public static final int tv_t1_fast_rate = 2131364216;
  
  public static final int tv_t1_platform_rate = 2131364217;
  
  public static final int tv_t1_rate = 2131364218;
  
  public static final int tv_tenancy_agreements_photo = 2131364219;
  
  public static final int tv_term_of_validity = 2131364220;
  
  public static final int tv_term_of_validity4 = 2131364221;
  
  public static final int tv_text1 = 2131364222;
  
  public static final int tv_time = 2131364223;
  
  public static final int tv_time_text = 2131364224;
  
  public static final int tv_time_tip = 2131364225;
  
  public static final int tv_tip = 2131364226;
  
  public static final int tv_tips = 2131364227;
  
  public static final int tv_title = 2131364228;
  
  public static final int tv_title_coupon_search_customer = 2131364229;
  
  public static final int tv_to_account = 2131364230;
  
  public static final int tv_to_auth_card = 2131364231;
  
  public static final int tv_to_auth_identity = 2131364232;
  
  public static final int tv_to_bind = 2131364233;
  
  public static final int tv_to_camera = 2131364234;
  
  public static final int tv_total_amout = 2131364235;
  
  public static final int tv_trade_amount = 2131364236;
  
  public static final int tv_trade_amout = 2131364237;
  
  public static final int tv_trade_delay_compensate = 2131364238;
  
  public static final int tv_trade_time = 2131364239;
  
  public static final int tv_transaction_card_number = 2131364240;
  
  public static final int tv_transaction_date = 2131364241;
  
  public static final int tv_transaction_money = 2131364242;
  
  public static final int tv_transaction_state = 2131364243;
  
  public static final int tv_transaction_type = 2131364244;
  
  public static final int tv_transaction_username = 2131364245;
  
  public static final int tv_unbind = 2131364246;
  
  public static final int tv_union = 2131364247;
  
  /**
   * The tv_union_ amount names hold 2131364248 to 2131364251 for d1 and t0, and
   * 2131364254/2131364255 for t1. tv_union_t0_high and tv_union_t0_small sit between the t0 and t1
   * amounts, so the t1 amounts are six above the t0 ones, not two.
   */
  public static final int tv_union_d1_amount_high = 2131364248;
  
  public static final int tv_union_d1_amount_small = 2131364249;
  
  public static final int tv_union_t0_amount_high = 2131364250;
  
  public static final int tv_union_t0_amount_small = 2131364251;
  
  public static final int tv_union_t0_high = 2131364252;
  
  public static final int tv_union_t0_small = 2131364253;
  
  public static final int tv_union_t1_amount_high = 2131364254;
  
  public static final int tv_union_t1_amount_small = 2131364255;
  
  public static final int tv_union_t1_high = 2131364256;
  
  public static final int tv_union_t1_small = 2131364257;
  
  public static final int tv_union_title = 2131364258;
  
  public static final int tv_url = 2131364259;
  
  public static final int tv_use = 2131364260;
  
  public static final int tv_verification_code4 = 2131364261;
  
  public static final int tv_vip = 2131364262;
  
  /**
   * tv_vip_credit_t0 to tv_vip_quick_t1 hold six consecutive values, 2131364263 to 2131364268, in
   * the order credit, debit, quick, with t0 before t1 in each pair.
   */
  public static final int tv_vip_credit_t0 = 2131364263;
  
  public static final int tv_vip_credit_t1 = 2131364264;
  
  public static final int tv_vip_debit_t0 = 2131364265;
  
  public static final int tv_vip_debit_t1 = 2131364266;
  
  public static final int tv_vip_quick_t0 = 2131364267;
  
  public static final int tv_vip_quick_t1 = 2131364268;
  
  public static final int tv_vip_tip = 2131364269;
  
  public static final int tv_vip_tip2 = 2131364270;
  
  public static final int tv_vip_union_t0_high = 2131364271;
  
  public static final int tv_vip_union_t0_small = 2131364272;
  
  public static final int tv_vip_union_t1_high = 2131364273;
  
  public static final int tv_vip_union_t1_small = 2131364274;
  
  public static final int tv_voucher_amount = 2131364275;
  
  public static final int tv_voucher_conditioner = 2131364276;
  
  public static final int tv_voucher_desc = 2131364277;
  
  public static final int tv_voucher_title = 2131364278;
  
  public static final int tv_voucher_use = 2131364279;
  
  public static final int tv_voucher_validity = 2131364280;
  
  public static final int tv_wechat = 2131364281;
  
  public static final int tv_week_date = 2131364282;
  
  public static final int tv_week_no = 2131364283;
  
  public static final int tv_withdrawal_limit = 2131364284;
  
  public static final int tv_yw_title = 2131364285;
  
  public static final int txt = 2131364286;
  
  public static final int unchecked = 2131364287;
  
  public static final int underLine = 2131364288;
  
  public static final int uniform = 2131364289;
  
  public static final int union_grid = 2131364290;
  
  public static final int unlabeled = 2131364291;
  
  public static final int up = 2131364292;
  
  public static final int useLogo = 2131364293;
  
  public static final int user_handbook = 2131364294;
  
  public static final int user_name = 2131364295;
  
  public static final int v = 2131364296;
  
  public static final int v21 = 2131364297;
  
  public static final int value = 2131364298;
  
  public static final int version_info = 2131364299;
  
  public static final int vertical = 2131364300;
  
  public static final int video_cover = 2131364301;
  
  public static final int viedoView = 2131364302;
  
  public static final int view = 2131364303;
  
  public static final int viewPager = 2131364304;
  
  public static final int view_bg = 2131364305;
  
  public static final int view_flipper = 2131364306;
  
  public static final int view_for_individual = 2131364307;
  
  public static final int view_gap = 2131364308;
  
  public static final int view_keyboard = 2131364309;
  
  public static final int view_line1 = 2131364310;
  
  public static final int view_offset_helper = 2131364311;
  
  public static final int view_pager = 2131364312;
  
  public static final int view_qr_code = 2131364313;
  
  public static final int view_smart_refresh = 2131364314;
  
  /**
   * The three view_tree_ names hold 2131364315 to 2131364317 and come after view_smart_refresh
   * (2131364314) because 's' sorts before 't'.
   */
  public static final int view_tree_lifecycle_owner = 2131364315;
  
  public static final int view_tree_saved_state_registry_owner = 2131364316;
  
  public static final int view_tree_view_model_store_owner = 2131364317;
  
  public static final int viewfinder_view = 2131364318;
  
  public static final int visible = 2131364319;
  
  public static final int visible_removing_fragment_view_tag = 2131364320;
  
  public static final int vline_accessiblility = 2131364321;
  
  public static final int vp_voucher = 2131364322;
  
  public static final int warning = 2131364323;
  
  public static final int webView = 2131364324;
  
  public static final int web_arrival = 2131364325;
  
  public static final int web_online = 2131364326;
  
  public static final int web_parent_layout_id = 2131364327;
  
  /**
   * webView (2131364324) and webview (2131364328) differ only by the case of one letter and are
   * four apart. web_arrival, web_online and web_parent_layout_id lie between them because 'V' (86)
   * < '_' (95) < 'v' (118).
   */
  public static final int webview = 2131364328;
  
  public static final int withText = 2131364329;
  
  public static final int withdraw_cash_recyclerView = 2131364330;
  
  public static final int withinBounds = 2131364331;
  
  public static final int wrap = 2131364332;
  
  /**
   * wrap (2131364332) and wrap_content (2131364333) are adjacent, with the shorter name first.
   */
  public static final int wrap_content = 2131364333;
  
  public static final int wv = 2131364334;
  
  public static final int wvPopwin = 2131364335;
  
  public static final int wv_desc = 2131364336;
  
  public static final int year = 2131364337;
  
  public static final int yuan = 2131364338;
  
  public static final int zero_corner_chip = 2131364339;
  
  /**
   * zoom holds the largest value, 2131364340, which is 2548 steps above ALT. That leaves
   * 2147483647 - 2131364340 = 16119307 below Integer.MAX_VALUE, so every value here is a positive
   * int.
   */
  public static final int zoom = 2131364340;
  
  /**
   * The empty private constructor means no code outside the class can create an instance. None is
   * needed, since every member is static, and because the class is final no subclass can reach
   * this constructor either.
   */
  private R$id() {}
}
