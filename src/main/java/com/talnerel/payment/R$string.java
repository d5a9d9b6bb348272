/*
 * Declares 403 int constants, one per string name, as public static final fields of a final class
 * whose private constructor stops other code from making instances, so the fields are read only
 * through the class name. Each field has a literal initializer, which makes it a constant variable
 * in Java: its value is copied into every class that reads it, and it may serve as a switch case
 * label. The values are distinct and rise strictly down the list, but many neighbors are not
 * adjacent, so no value can be derived from another by adding an offset.
 */
package com.talnerel.payment;

/**
 * The $ is an ordinary identifier character, so this is a top-level class that code names as
 * R$string.app_name. Being final, it cannot be subclassed, and with the private constructor below,
 * its static fields are its whole use.
 */
public final class R$string {
  /**
   * Smallest value in the class, since each later field is larger. The span from here to zero, the
   * last and largest field, is 2131887317 minus 2131886081, or 1236, against only 403 fields, so
   * most numbers in that span belong to no field here.
   */
  public static final int abc_action_bar_home_description = 2131886081;

  /**
   * One above the field before it; the abc_ names from here through
   * abc_toolbar_collapse_description fill 27 consecutive values, 2131886081 through 2131886107,
   * with no gap.
   */
  public static final int abc_action_bar_up_description = 2131886082;

  public static final int abc_action_menu_overflow_description = 2131886083;

  public static final int abc_action_mode_done = 2131886084;

  public static final int abc_activity_chooser_view_see_all = 2131886085;

  public static final int abc_activitychooserview_choose_application = 2131886086;

  public static final int abc_capital_off = 2131886087;

  public static final int abc_capital_on = 2131886088;

  public static final int abc_menu_alt_shortcut_label = 2131886089;

  public static final int abc_menu_ctrl_shortcut_label = 2131886090;

  public static final int abc_menu_delete_shortcut_label = 2131886091;

  public static final int abc_menu_enter_shortcut_label = 2131886092;

  public static final int abc_menu_function_shortcut_label = 2131886093;

  public static final int abc_menu_meta_shortcut_label = 2131886094;

  public static final int abc_menu_shift_shortcut_label = 2131886095;

  public static final int abc_menu_space_shortcut_label = 2131886096;

  public static final int abc_menu_sym_shortcut_label = 2131886097;

  public static final int abc_prepend_shortcut_label = 2131886098;

  public static final int abc_search_hint = 2131886099;

  public static final int abc_searchview_description_clear = 2131886100;

  public static final int abc_searchview_description_query = 2131886101;

  public static final int abc_searchview_description_search = 2131886102;

  public static final int abc_searchview_description_submit = 2131886103;

  public static final int abc_searchview_description_voice = 2131886104;

  public static final int abc_shareactionprovider_share_with = 2131886105;

  public static final int abc_shareactionprovider_share_with_application = 2131886106;

  public static final int abc_toolbar_collapse_description = 2131886107;

  /**
   * First break in the sequence: 2131886120 minus 2131886107 is 13, not 1, so code must not assume
   * that fields next to each other in the list differ by one.
   */
  public static final int add = 2131886120;

  public static final int album_view = 2131886147;

  /**
   * amount and amount_text are 2131886149 and 2131886150; a name that is a prefix of another comes
   * first, as cancel comes before cancel_transaction.
   */
  public static final int amount = 2131886149;

  public static final int amount_text = 2131886150;

  /**
   * This is a compile-time constant, so a class that reads app_name holds the literal 2131886157
   * itself. Editing the number here changes nothing for that class until it is compiled again, so
   * both sides must be rebuilt together.
   */
  public static final int app_name = 2131886157;

  public static final int appbar_scrolling_view_behavior = 2131886158;

  public static final int back_main_home = 2131886184;

  public static final int bind_credit_card_fail = 2131886201;

  /**
   * Related names do not always get adjacent values: bind_credit_card_fail is 2131886201 and this
   * field is 2131886203, which leaves 2131886202 held by no field in this class.
   */
  public static final int bind_credit_card_result = 2131886203;

  public static final int bottom_sheet_behavior = 2131886216;

  public static final int btn_dialog_no_permission = 2131886217;

  public static final int btn_dialog_yes_permission = 2131886218;

  public static final int camera_permission_required = 2131886225;

  public static final int cancel = 2131886227;

  /**
   * All 403 values differ, so any set of these fields can be case labels in one switch without a
   * duplicate-label compile error. If an edit gave cancel_transaction the same 2131886228 as
   * another field, a switch naming both would stop compiling.
   */
  public static final int cancel_transaction = 2131886228;

  public static final int cannot_reduce_in_rank = 2131886229;

  public static final int change_settle_card_fail = 2131886257;

  public static final int character_counter_content_description = 2131886258;

  public static final int character_counter_overflowed_content_description = 2131886259;

  public static final int character_counter_pattern = 2131886260;

  public static final int chip_text = 2131886266;

  public static final int clear_text_end_icon_content_description = 2131886279;

  public static final int collect_money_title = 2131886287;

  public static final int cpb_default_rotation_speed = 2131886303;

  public static final int cpb_default_sweep_speed = 2131886304;

  /**
   * The six crash_ fields hold 2131886305 through 2131886310 in name order, one apart, starting
   * right after the cpb_ pair ends at 2131886304.
   */
  public static final int crash_content = 2131886305;

  public static final int crash_copy = 2131886306;

  public static final int crash_restart_app = 2131886307;

  public static final int crash_scan_log = 2131886308;

  public static final int crash_tips = 2131886309;

  public static final int crash_upload = 2131886310;

  /**
   * Widest jump between neighbors in the list: 2131886390 minus 2131886310, the value of
   * crash_upload, is 80.
   */
  public static final int dev_shutdown = 2131886390;

  public static final int device_disconnect = 2131886397;

  public static final int eight = 2131886421;

  public static final int elec_sign_fail = 2131886422;

  public static final int elec_sign_read_fail = 2131886423;

  public static final int elec_sign_succ = 2131886424;

  public static final int ensure = 2131886428;

  /**
   * ensure is 2131886428 and ensure_info is 2131886430, another gap of two between names that
   * share a prefix.
   */
  public static final int ensure_info = 2131886430;

  public static final int environment_switcher_app_name = 2131886432;

  public static final int error_icon_content_description = 2131886433;

  public static final int es_hint_text = 2131886434;

  public static final int exposed_dropdown_menu_content_description = 2131886438;

  public static final int fab_transformation_scrim_behavior = 2131886440;

  public static final int fab_transformation_sheet_behavior = 2131886441;

  /**
   * finish and five are adjacent, 2131886479 and 2131886480, but only five is a digit name,
   * because the order follows spelling.
   */
  public static final int finish = 2131886479;

  public static final int five = 2131886480;

  public static final int four = 2131886483;

  public static final int generate_mac_error = 2131886486;

  public static final int get_device_fail = 2131886496;

  public static final int get_device_null = 2131886497;

  public static final int hide_bottom_view_on_scroll_behavior = 2131886514;

  /**
   * 2131886539 is 25 above hide_bottom_view_on_scroll_behavior at 2131886514.
   */
  public static final int hongbao_readcard_tips = 2131886539;

  public static final int icon_content_description = 2131886547;

  public static final int image_view = 2131886563;

  /**
   * initial_fail, initial_fail_97 and initial_succ hold 2131886566, 2131886567 and 2131886568, so
   * the suffixed name falls between the other two both in order and in value.
   */
  public static final int initial_fail = 2131886566;

  public static final int initial_fail_97 = 2131886567;

  public static final int initial_succ = 2131886568;

  public static final int input_amount = 2131886569;

  public static final int input_amount_bigger_10 = 2131886570;

  public static final int input_amount_bigger_certifiedCard = 2131886571;

  public static final int input_tips = 2131886587;

  public static final int interface_version = 2131886598;

  public static final int item_view_role_description = 2131886602;

  /**
   * Four jg_ fields hold 2131886603 through 2131886606, just after item_view_role_description;
   * 2131886607, between this group and the ksad_ run, is held by no field here.
   */
  public static final int jg_channel_name_p_default = 2131886603;

  public static final int jg_channel_name_p_high = 2131886604;

  public static final int jg_channel_name_p_low = 2131886605;

  public static final int jg_channel_name_p_min = 2131886606;

  /**
   * Starts a run of 30 ksad_ fields on consecutive values, 2131886608 through 2131886637. The run
   * ends before limit_exceeded, which jumps 11 to 2131886648, so the run's last value bounds only
   * this group.
   */
  public static final int ksad_ad_default_username_normal = 2131886608;

  public static final int ksad_card_tips_interested = 2131886609;

  public static final int ksad_card_tips_pre = 2131886610;

  public static final int ksad_click_immediate = 2131886611;

  public static final int ksad_data_error_toast = 2131886612;

  public static final int ksad_deep_link_dialog_content = 2131886613;

  public static final int ksad_default_no_more_tip_or_toast_txt = 2131886614;

  public static final int ksad_download_kwai_waiting = 2131886615;

  public static final int ksad_half_page_loading_error_tip = 2131886616;

  public static final int ksad_install_tips = 2131886617;

  public static final int ksad_launch_tips = 2131886618;

  public static final int ksad_leave_persist = 2131886619;

  public static final int ksad_network_error_toast = 2131886620;

  public static final int ksad_no_title_common_dialog_negativebtn_title = 2131886621;

  public static final int ksad_no_title_common_dialog_positivebtn_title = 2131886622;

  public static final int ksad_page_load_no_more_tip = 2131886623;

  public static final int ksad_page_loading_data_error_sub_title = 2131886624;

  public static final int ksad_page_loading_data_error_title = 2131886625;

  public static final int ksad_page_loading_error_retry = 2131886626;

  public static final int ksad_page_loading_network_error_sub_title = 2131886627;

  public static final int ksad_page_loading_network_error_title = 2131886628;

  public static final int ksad_request_install_content = 2131886629;

  public static final int ksad_request_install_nagative = 2131886630;

  public static final int ksad_request_install_positive = 2131886631;

  public static final int ksad_request_install_title = 2131886632;

  public static final int ksad_reward_playable_load_error_toast = 2131886633;

  public static final int ksad_reward_success_tip = 2131886634;

  public static final int ksad_see_detail = 2131886635;

  public static final int ksad_skip_text = 2131886636;

  public static final int ksad_watch_continue = 2131886637;

  public static final int limit_exceeded = 2131886648;

  public static final int mac_check_exception = 2131886675;

  public static final int material_slider_range_end = 2131886681;

  public static final int material_slider_range_start = 2131886682;

  /**
   * The eight md_ fields fill 2131886683 through 2131886690 with no gap, beginning one past
   * material_slider_range_start.
   */
  public static final int md_back_label = 2131886683;

  public static final int md_cancel_label = 2131886684;

  public static final int md_choose_label = 2131886685;

  public static final int md_custom_label = 2131886686;

  public static final int md_done_label = 2131886687;

  public static final int md_error_label = 2131886688;

  public static final int md_presets_label = 2131886689;

  public static final int md_storage_perm_error = 2131886690;

  /**
   * Six message_ fields fill 2131886692 through 2131886697, two above md_storage_perm_error at
   * 2131886690.
   */
  public static final int message_loaction_permission_failed = 2131886692;

  public static final int message_permission_rationale_location = 2131886693;

  public static final int message_photo_permission_failed = 2131886694;

  public static final int message_photo_permission_rationale = 2131886695;

  public static final int message_write_permission_failed = 2131886696;

  public static final int message_write_permission_rationale = 2131886697;

  public static final int mobile_type = 2131886700;

  public static final int money_flag = 2131886701;

  public static final int msg_compress_failed = 2131886705;

  public static final int msg_crop_canceled = 2131886706;

  public static final int msg_crop_failed = 2131886707;

  public static final int msg_operation_canceled = 2131886708;

  /**
   * First of 35 mtrl_ fields on consecutive values, 2131886709 through 2131886743; name_text then
   * resumes eight higher at 2131886751.
   */
  public static final int mtrl_badge_numberless_content_description = 2131886709;

  public static final int mtrl_chip_close_icon_content_description = 2131886710;

  public static final int mtrl_exceed_max_badge_number_content_description = 2131886711;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131886712;

  public static final int mtrl_picker_a11y_next_month = 2131886713;

  public static final int mtrl_picker_a11y_prev_month = 2131886714;

  public static final int mtrl_picker_announce_current_selection = 2131886715;

  public static final int mtrl_picker_cancel = 2131886716;

  public static final int mtrl_picker_confirm = 2131886717;

  public static final int mtrl_picker_date_header_selected = 2131886718;

  public static final int mtrl_picker_date_header_title = 2131886719;

  public static final int mtrl_picker_date_header_unselected = 2131886720;

  public static final int mtrl_picker_day_of_week_column_header = 2131886721;

  public static final int mtrl_picker_invalid_format = 2131886722;

  public static final int mtrl_picker_invalid_format_example = 2131886723;

  public static final int mtrl_picker_invalid_format_use = 2131886724;

  public static final int mtrl_picker_invalid_range = 2131886725;

  public static final int mtrl_picker_navigate_to_year_description = 2131886726;

  public static final int mtrl_picker_out_of_range = 2131886727;

  public static final int mtrl_picker_range_header_only_end_selected = 2131886728;

  public static final int mtrl_picker_range_header_only_start_selected = 2131886729;

  public static final int mtrl_picker_range_header_selected = 2131886730;

  public static final int mtrl_picker_range_header_title = 2131886731;

  public static final int mtrl_picker_range_header_unselected = 2131886732;

  public static final int mtrl_picker_save = 2131886733;

  public static final int mtrl_picker_text_input_date_hint = 2131886734;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131886735;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131886736;

  public static final int mtrl_picker_text_input_day_abbr = 2131886737;

  public static final int mtrl_picker_text_input_month_abbr = 2131886738;

  public static final int mtrl_picker_text_input_year_abbr = 2131886739;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886740;

  public static final int mtrl_picker_toggle_to_day_selection = 2131886741;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131886742;

  public static final int mtrl_picker_toggle_to_year_selection = 2131886743;

  public static final int name_text = 2131886751;

  public static final int network_not_connected = 2131886753;

  public static final int new_folder = 2131886755;

  public static final int nine = 2131886760;

  public static final int no_support_device = 2131886775;

  /**
   * Digit names are spread through the list by spelling, not by number: one is 2131886785 and zero
   * is 2131887317. Adding a digit to zero's value therefore does not give that digit's field;
   * 2131887317 plus 1 is 2131887318, which no field holds.
   */
  public static final int one = 2131886785;

  public static final int open_fail_check = 2131886790;

  public static final int open_to_getsn = 2131886791;

  public static final int operation_time_out = 2131886794;

  public static final int password_toggle_content_description = 2131886803;

  public static final int path_password_eye = 2131886805;

  public static final int path_password_eye_mask_strike_through = 2131886806;

  public static final int path_password_eye_mask_visible = 2131886807;

  public static final int path_password_strike_through = 2131886808;

  public static final int pay_finish_tip_1 = 2131886811;

  public static final int pay_order = 2131886812;

  /**
   * Begins 20 permission_ fields on consecutive values, 2131886821 through 2131886840, after a gap
   * of nine from pay_order at 2131886812.
   */
  public static final int permission_bluetooth = 2131886821;

  public static final int permission_bluetooth_description = 2131886822;

  public static final int permission_camera = 2131886823;

  public static final int permission_camera_description = 2131886824;

  public static final int permission_cancel = 2131886825;

  public static final int permission_device = 2131886826;

  public static final int permission_device_description = 2131886827;

  public static final int permission_effect_title = 2131886828;

  public static final int permission_install = 2131886829;

  public static final int permission_install_description = 2131886830;

  public static final int permission_location = 2131886831;

  public static final int permission_location_description = 2131886832;

  public static final int permission_message_permission_failed = 2131886833;

  public static final int permission_message_permission_rationale = 2131886834;

  public static final int permission_resume = 2131886835;

  public static final int permission_setting = 2131886836;

  public static final int permission_storage = 2131886837;

  public static final int permission_storage_description = 2131886838;

  public static final int permission_title_permission_failed = 2131886839;

  public static final int permission_title_permission_rationale = 2131886840;

  /**
   * Eight pickerview_ fields hold 2131886850 through 2131886857, ten above
   * permission_title_permission_rationale at 2131886840.
   */
  public static final int pickerview_cancel = 2131886850;

  public static final int pickerview_day = 2131886851;

  public static final int pickerview_hours = 2131886852;

  public static final int pickerview_minutes = 2131886853;

  public static final int pickerview_month = 2131886854;

  public static final int pickerview_seconds = 2131886855;

  public static final int pickerview_submit = 2131886856;

  public static final int pickerview_year = 2131886857;

  public static final int please_input_pwd = 2131886859;

  public static final int please_insert_iccard = 2131886860;

  public static final int please_swip = 2131886861;

  public static final int plz_sign = 2131886863;

  /**
   * First of 19 ptg_ fields on consecutive values, 2131886867 through 2131886885; put_a_card then
   * skips 14 to 2131886899.
   */
  public static final int ptg_ad_logo_txt = 2131886867;

  public static final int ptg_buynow = 2131886868;

  public static final int ptg_comment_num = 2131886869;

  public static final int ptg_comment_num_backup = 2131886870;

  public static final int ptg_comment_score = 2131886871;

  public static final int ptg_hint_left = 2131886872;

  public static final int ptg_key_render_module = 2131886873;

  public static final int ptg_playable_btn_play = 2131886874;

  public static final int ptg_reward_screen_skip_tx = 2131886875;

  public static final int ptg_video_bytesize = 2131886876;

  public static final int ptg_video_bytesize_M = 2131886877;

  public static final int ptg_video_bytesize_MB = 2131886878;

  public static final int ptg_video_continue_play = 2131886879;

  public static final int ptg_video_dial_phone = 2131886880;

  public static final int ptg_video_download_apk = 2131886881;

  public static final int ptg_video_mobile_go_detail = 2131886882;

  public static final int ptg_video_retry_des_txt = 2131886883;

  public static final int ptg_video_without_wifi_tips = 2131886884;

  public static final int ptg_will_play = 2131886885;

  public static final int put_a_card = 2131886899;

  public static final int qr_scanner_title = 2131886910;

  /**
   * Seven re_elecsign_ fields follow on 2131886951 through 2131886957, a jump of 41 from
   * qr_scanner_title at 2131886910.
   */
  public static final int re_elecsign_check_sn_fail = 2131886951;

  public static final int re_elecsign_check_sn_success = 2131886952;

  public static final int re_elecsign_decoding_fail = 2131886953;

  public static final int re_elecsign_exception = 2131886954;

  public static final int re_elecsign_fail = 2131886955;

  public static final int re_elecsign_result_exception = 2131886956;

  public static final int re_elecsign_success = 2131886957;

  public static final int read_card_err_pls_try_again = 2131886959;

  public static final int read_stacktrace_fail = 2131886960;

  /**
   * Twenty above read_stacktrace_fail at 2131886960; resign and resign_tips then sit one apart.
   */
  public static final int resign = 2131886980;

  public static final int resign_tips = 2131886981;

  public static final int sale_slip = 2131886985;

  public static final int scan_fail = 2131886988;

  public static final int scan_text = 2131886990;

  public static final int screenshot_warn = 2131886991;

  /**
   * Values pass 2131887000 here and still rise strictly; search_menu_title is nine above
   * screenshot_warn at 2131886991.
   */
  public static final int search_menu_title = 2131887000;

  public static final int selected = 2131887009;

  public static final int server_path = 2131887015;

  public static final int settle_account = 2131887042;

  public static final int settle_account_text = 2131887043;

  public static final int seven = 2131887047;

  public static final int sign_tips = 2131887053;

  public static final int sign_tips_data_too_long = 2131887054;

  public static final int sign_title = 2131887055;

  public static final int signature_cancel = 2131887056;

  public static final int signer_tip = 2131887057;

  public static final int six = 2131887059;

  /**
   * Seventeen srl_ fields sit on 2131887063 through 2131887079, with header and footer names in
   * one unbroken run.
   */
  public static final int srl_component_falsify = 2131887063;

  public static final int srl_content_empty = 2131887064;

  public static final int srl_footer_failed = 2131887065;

  public static final int srl_footer_finish = 2131887066;

  public static final int srl_footer_loading = 2131887067;

  public static final int srl_footer_nothing = 2131887068;

  public static final int srl_footer_pulling = 2131887069;

  public static final int srl_footer_refreshing = 2131887070;

  public static final int srl_footer_release = 2131887071;

  public static final int srl_header_failed = 2131887072;

  public static final int srl_header_finish = 2131887073;

  public static final int srl_header_loading = 2131887074;

  public static final int srl_header_pulling = 2131887075;

  public static final int srl_header_refreshing = 2131887076;

  public static final int srl_header_release = 2131887077;

  public static final int srl_header_secondary = 2131887078;

  public static final int srl_header_update = 2131887079;

  /**
   * 2131887081 is one below the first str field, and there is no gap from here into that run.
   */
  public static final int status_bar_notification_info_overflow = 2131887081;

  /**
   * From here through strUpgradeDialogVersionLabel the names are in mixed case. Java names are
   * case sensitive, so references must match this spelling exactly. These 24 fields hold
   * consecutive values, 2131887082 through 2131887105.
   */
  public static final int strNetworkTipsCancelBtn = 2131887082;

  public static final int strNetworkTipsConfirmBtn = 2131887083;

  public static final int strNetworkTipsMessage = 2131887084;

  public static final int strNetworkTipsTitle = 2131887085;

  public static final int strNotificationClickToContinue = 2131887086;

  public static final int strNotificationClickToInstall = 2131887087;

  public static final int strNotificationClickToRetry = 2131887088;

  public static final int strNotificationClickToView = 2131887089;

  public static final int strNotificationDownloadError = 2131887090;

  public static final int strNotificationDownloadSucc = 2131887091;

  public static final int strNotificationDownloading = 2131887092;

  public static final int strNotificationHaveNewVersion = 2131887093;

  public static final int strToastCheckUpgradeError = 2131887094;

  public static final int strToastCheckingUpgrade = 2131887095;

  public static final int strToastYourAreTheLatestVersion = 2131887096;

  public static final int strUpgradeDialogCancelBtn = 2131887097;

  public static final int strUpgradeDialogContinueBtn = 2131887098;

  public static final int strUpgradeDialogFeatureLabel = 2131887099;

  public static final int strUpgradeDialogFileSizeLabel = 2131887100;

  public static final int strUpgradeDialogInstallBtn = 2131887101;

  public static final int strUpgradeDialogRetryBtn = 2131887102;

  public static final int strUpgradeDialogUpdateTimeLabel = 2131887103;

  public static final int strUpgradeDialogUpgradeBtn = 2131887104;

  public static final int strUpgradeDialogVersionLabel = 2131887105;

  /**
   * Twelve above strUpgradeDialogVersionLabel at 2131887105, which ends the consecutive mixed-case
   * run.
   */
  public static final int sure_to_cancel_trade = 2131887117;

  public static final int three = 2131887128;

  public static final int time_out = 2131887130;

  public static final int tip_compress = 2131887132;

  public static final int tip_compress_failed = 2131887133;

  public static final int tip_no_camera = 2131887134;

  public static final int tip_permission_camera = 2131887135;

  public static final int tip_permission_camera_storage = 2131887136;

  public static final int tip_permission_storage = 2131887137;

  /**
   * Three above tip_permission_storage at 2131887137, which leaves 2131887138 and 2131887139 held
   * by no field here.
   */
  public static final int tip_tips = 2131887140;

  public static final int tip_type_not_image = 2131887141;

  /**
   * Eight to_pay_ fields hold 2131887152 through 2131887159 in name order.
   */
  public static final int to_pay_exception = 2131887152;

  public static final int to_pay_fail = 2131887153;

  public static final int to_pay_fail_error_pwd = 2131887154;

  public static final int to_pay_fail_error_pwd_too_much = 2131887155;

  public static final int to_pay_fail_no_money = 2131887156;

  public static final int to_pay_fail_resignin = 2131887157;

  public static final int to_pay_read_card_fail = 2131887158;

  public static final int to_pay_succ = 2131887159;

  public static final int trade_amount_text = 2131887165;

  /**
   * A jump of 19 from trade_amount_text at 2131887165 to 2131887184, even though the two names
   * differ by one word.
   */
  public static final int trade_time_text = 2131887184;

  public static final int trans_success_no_need_elec = 2131887186;

  /**
   * Opens the longest unbroken run in the class: 49 tt_appdownloader_ fields on 2131887196 through
   * 2131887244. After it, turn_light_off and turn_light_on continue at 2131887245 and 2131887246.
   */
  public static final int tt_appdownloader_button_cancel_download = 2131887196;

  public static final int tt_appdownloader_button_queue_for_wifi = 2131887197;

  public static final int tt_appdownloader_button_start_now = 2131887198;

  public static final int tt_appdownloader_download_percent = 2131887199;

  public static final int tt_appdownloader_download_remaining = 2131887200;

  public static final int tt_appdownloader_download_unknown_title = 2131887201;

  public static final int tt_appdownloader_duration_hours = 2131887202;

  public static final int tt_appdownloader_duration_minutes = 2131887203;

  public static final int tt_appdownloader_duration_seconds = 2131887204;

  public static final int tt_appdownloader_jump_unknown_source = 2131887205;

  public static final int tt_appdownloader_label_cancel = 2131887206;

  public static final int tt_appdownloader_label_cancel_directly = 2131887207;

  public static final int tt_appdownloader_label_ok = 2131887208;

  public static final int tt_appdownloader_label_reserve_wifi = 2131887209;

  public static final int tt_appdownloader_notification_download = 2131887210;

  public static final int tt_appdownloader_notification_download_complete_open = 2131887211;

  public static final int tt_appdownloader_notification_download_complete_with_install = 2131887212;

  public static final int tt_appdownloader_notification_download_complete_without_install = 2131887213;

  public static final int tt_appdownloader_notification_download_continue = 2131887214;

  public static final int tt_appdownloader_notification_download_delete = 2131887215;

  public static final int tt_appdownloader_notification_download_failed = 2131887216;

  public static final int tt_appdownloader_notification_download_install = 2131887217;

  public static final int tt_appdownloader_notification_download_open = 2131887218;

  public static final int tt_appdownloader_notification_download_pause = 2131887219;

  public static final int tt_appdownloader_notification_download_restart = 2131887220;

  public static final int tt_appdownloader_notification_download_resume = 2131887221;

  public static final int tt_appdownloader_notification_download_space_failed = 2131887222;

  public static final int tt_appdownloader_notification_download_waiting_net = 2131887223;

  public static final int tt_appdownloader_notification_download_waiting_wifi = 2131887224;

  public static final int tt_appdownloader_notification_downloading = 2131887225;

  public static final int tt_appdownloader_notification_install_finished_open = 2131887226;

  public static final int tt_appdownloader_notification_insufficient_space_error = 2131887227;

  public static final int tt_appdownloader_notification_need_wifi_for_size = 2131887228;

  public static final int tt_appdownloader_notification_no_internet_error = 2131887229;

  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 2131887230;

  public static final int tt_appdownloader_notification_paused_in_background = 2131887231;

  public static final int tt_appdownloader_notification_pausing = 2131887232;

  public static final int tt_appdownloader_notification_prepare = 2131887233;

  public static final int tt_appdownloader_notification_request_btn_no = 2131887234;

  public static final int tt_appdownloader_notification_request_btn_yes = 2131887235;

  public static final int tt_appdownloader_notification_request_message = 2131887236;

  public static final int tt_appdownloader_notification_request_title = 2131887237;

  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 2131887238;

  public static final int tt_appdownloader_resume_in_wifi = 2131887239;

  public static final int tt_appdownloader_tip = 2131887240;

  public static final int tt_appdownloader_wifi_recommended_body = 2131887241;

  public static final int tt_appdownloader_wifi_recommended_title = 2131887242;

  public static final int tt_appdownloader_wifi_required_body = 2131887243;

  public static final int tt_appdownloader_wifi_required_title = 2131887244;

  public static final int turn_light_off = 2131887245;

  public static final int turn_light_on = 2131887246;

  public static final int two = 2131887248;

  public static final int unable_to_connect_device = 2131887249;

  public static final int unknown_error = 2131887254;

  public static final int update_systemno_fail = 2131887258;

  /**
   * A jump of 40 above update_systemno_fail at 2131887258.
   */
  public static final int waiting = 2131887298;

  public static final int waring_tip = 2131887299;

  /**
   * 2131887316 is one below zero, the final field, and 17 above waring_tip at 2131887299.
   */
  public static final int yuan = 2131887316;

  /**
   * Last and largest value: 2147483647 minus 2131887317 leaves 15596330 of headroom below
   * Integer.MAX_VALUE. The smallest value is 2131886081, so every field is positive, and 0 or any
   * negative int never equals one of these constants.
   */
  public static final int zero = 2131887317;

  /**
   * Private and empty, so no code outside this class can create an instance, and nothing inside
   * does; every field is static and needs no instance.
   */
  private R$string() {}
}
