/*
 * Maps each mipmap image resource of the app package to a fixed int identifier, so code can name
 * an image by a Java constant instead of a string lookup. Each value packs three fields: the top
 * byte 0x7f marks the application package, the next byte 0x0f marks the mipmap type, and the low
 * 16 bits are the entry index. In the order shown, names ascend by character code and the indices
 * rise by one from 0x0000 to 0x021f with no gaps. The class holds no state and no behaviour;
 * callers only read its static constants, and a private constructor blocks instances.
 */
package com.talnerel.wallet;

/**
 * Final, with only static constant fields, so it serves purely as a namespace; the dollar sign is
 * part of the class name and must be kept wherever the class is referenced. Each field is a
 * constant variable under Java rules, so referencing classes embed the int value itself and may
 * use it as a switch case label; a changed value here reaches only callers that are recompiled
 * against it.
 */
public final class R$mipmap {
  /**
   * First entry, index 0: 0x7f0f0000 splits into package byte 0x7f, type byte 0x0f and entry
   * 0x0000. Every later field keeps the same top two bytes and differs only in the low 16 bits.
   */
  public static final int abc_icon=0x7f0f0000;

  /**
   * The account_ entries take indices 1 to 4 purely by spelling; neighbouring values mean
   * neighbouring names, not related images, so adjacency of IDs says nothing about which pictures
   * belong together.
   */
  public static final int account_addr=0x7f0f0001;

  public static final int account_category=0x7f0f0002;

  public static final int account_time=0x7f0f0003;

  public static final int account_type=0x7f0f0004;

  public static final int activity_message=0x7f0f0005;

  public static final int ad_point=0x7f0f0006;

  public static final int ad_quick=0x7f0f0007;

  public static final int adbc_icon=0x7f0f0008;

  public static final int add_bigger=0x7f0f0009;

  public static final int add_device=0x7f0f000a;

  public static final int add_device_blue=0x7f0f000b;

  public static final int add_more=0x7f0f000c;

  public static final int add_photo=0x7f0f000d;

  public static final int ap_mode_icon=0x7f0f000e;

  public static final int app_filing=0x7f0f000f;

  public static final int array_method_icon1=0x7f0f0010;

  public static final int arrow_expanding=0x7f0f0011;

  public static final int arrow_folding=0x7f0f0012;

  /**
   * auth00, auth01 and auth02 hold consecutive indices 0x13 to 0x15, so auth00 + n gives the nth
   * one for n from 0 to 2; n = 3 would land on avatar at 0x16, an unrelated entry.
   */
  public static final int auth00=0x7f0f0013;

  public static final int auth01=0x7f0f0014;

  public static final int auth02=0x7f0f0015;

  public static final int avatar=0x7f0f0016;

  public static final int back_arrow=0x7f0f0017;

  public static final int back_blue=0x7f0f0018;

  public static final int back_white=0x7f0f0019;

  public static final int balance=0x7f0f001a;

  public static final int bank=0x7f0f001b;

  public static final int bank_card_icon=0x7f0f001c;

  public static final int bankcard_bg=0x7f0f001d;

  public static final int banner_point=0x7f0f001e;

  public static final int banner_point_select=0x7f0f001f;

  public static final int bcm_icon=0x7f0f0020;

  /**
   * The bd_ocr_ entries run from 0x21 to 0x2d, thirteen consecutive values from bd_ocr_cancel to
   * bd_ocr_take_photo_normal, since 0x2d - 0x21 = 12. Paired states such as light_off at 0x29 and
   * light_on at 0x2a are separate IDs, so a control that switches between them must hold both
   * constants.
   */
  public static final int bd_ocr_cancel=0x7f0f0021;

  public static final int bd_ocr_close=0x7f0f0022;

  public static final int bd_ocr_confirm=0x7f0f0023;

  public static final int bd_ocr_hint_align_bank_card=0x7f0f0024;

  public static final int bd_ocr_hint_align_id_card=0x7f0f0025;

  public static final int bd_ocr_hint_align_id_card_back=0x7f0f0026;

  public static final int bd_ocr_id_card_locator_back=0x7f0f0027;

  public static final int bd_ocr_id_card_locator_front=0x7f0f0028;

  public static final int bd_ocr_light_off=0x7f0f0029;

  public static final int bd_ocr_light_on=0x7f0f002a;

  public static final int bd_ocr_rotate=0x7f0f002b;

  public static final int bd_ocr_take_photo_highlight=0x7f0f002c;

  public static final int bd_ocr_take_photo_normal=0x7f0f002d;

  public static final int bea_icon=0x7f0f002e;

  public static final int bg_alivable_voucher=0x7f0f002f;

  public static final int bg_balance=0x7f0f0030;

  public static final int bg_home_enlarge=0x7f0f0031;

  public static final int bg_install=0x7f0f0032;

  public static final int bg_login=0x7f0f0033;

  public static final int bg_mine=0x7f0f0034;

  public static final int bg_unalivable_voucher=0x7f0f0035;

  public static final int bind_success_icon=0x7f0f0036;

  public static final int blank_img=0x7f0f0037;

  public static final int bob_icon=0x7f0f0038;

  public static final int boc_icon=0x7f0f0039;

  public static final int cash_no_record=0x7f0f003a;

  public static final int cash_out_tip=0x7f0f003b;

  public static final int ccb_icon=0x7f0f003c;

  public static final int ceb_icon=0x7f0f003d;

  public static final int center=0x7f0f003e;

  public static final int checked=0x7f0f003f;

  public static final int choosed=0x7f0f0040;

  public static final int cib_icon=0x7f0f0041;

  public static final int citic_icon=0x7f0f0042;

  public static final int clear=0x7f0f0043;

  public static final int close=0x7f0f0044;

  public static final int cloud=0x7f0f0045;

  public static final int cmb_icon=0x7f0f0046;

  public static final int cmbc_icon=0x7f0f0047;

  /**
   * costom at 0x48 and custom at 0x5f are two distinct entries whose names differ by one letter;
   * they resolve to different images and cannot stand in for each other.
   */
  public static final int costom=0x7f0f0048;

  public static final int coupon_all_kinds=0x7f0f0049;

  public static final int coupon_clothes=0x7f0f004a;

  public static final int coupon_convenient_shop=0x7f0f004b;

  public static final int coupon_detail_bg=0x7f0f004c;

  public static final int coupon_electric=0x7f0f004d;

  public static final int coupon_entertainment=0x7f0f004e;

  public static final int coupon_food=0x7f0f004f;

  public static final int coupon_hotel=0x7f0f0050;

  /**
   * coupon_item_bg_1 to coupon_item_bg_9 occupy indices 0x51 to 0x59, numbered from 1; for a
   * number k the ID is coupon_item_bg_1 + (k - 1), so k = 9 gives 0x51 + 8 = 0x59. Single digits
   * keep name order equal to numeric order only while k stays at or below 9.
   */
  public static final int coupon_item_bg_1=0x7f0f0051;

  public static final int coupon_item_bg_2=0x7f0f0052;

  public static final int coupon_item_bg_3=0x7f0f0053;

  public static final int coupon_item_bg_4=0x7f0f0054;

  public static final int coupon_item_bg_5=0x7f0f0055;

  public static final int coupon_item_bg_6=0x7f0f0056;

  public static final int coupon_item_bg_7=0x7f0f0057;

  public static final int coupon_item_bg_8=0x7f0f0058;

  public static final int coupon_item_bg_9=0x7f0f0059;

  public static final int coupon_live=0x7f0f005a;

  public static final int coupon_selected=0x7f0f005b;

  public static final int coupon_unselected=0x7f0f005c;

  public static final int credit_card_manager=0x7f0f005d;

  public static final int ctb_icon=0x7f0f005e;

  public static final int custom=0x7f0f005f;

  public static final int customer_list_avatar=0x7f0f0060;

  public static final int czb_icon=0x7f0f0061;

  public static final int dash=0x7f0f0062;

  public static final int date=0x7f0f0063;

  public static final int date_pick=0x7f0f0064;

  public static final int debit=0x7f0f0065;

  public static final int default_ad_for_app_store=0x7f0f0066;

  public static final int default_ptr_flip=0x7f0f0067;

  public static final int default_ptr_rotate=0x7f0f0068;

  public static final int del=0x7f0f0069;

  public static final int del96=0x7f0f006a;

  public static final int device_fee=0x7f0f006b;

  public static final int device_manager=0x7f0f006c;

  public static final int dialog_close=0x7f0f006d;

  public static final int dialog_sound_disable=0x7f0f006e;

  public static final int dialog_sound_enable=0x7f0f006f;

  public static final int dialog_title_back=0x7f0f0070;

  public static final int distribution_network_icon=0x7f0f0071;

  /**
   * down_00 to down_31 are 32 consecutive entries from 0x72 to 0x91, because 0x91 - 0x72 = 0x1f =
   * 31. The two-digit, zero-padded numbers make character order match numeric order, so frame i
   * has ID down_00 + i for i from 0 to 31, and i = 32 would reach edit_icon at 0x92.
   */
  public static final int down_00=0x7f0f0072;

  public static final int down_01=0x7f0f0073;

  public static final int down_02=0x7f0f0074;

  public static final int down_03=0x7f0f0075;

  public static final int down_04=0x7f0f0076;

  public static final int down_05=0x7f0f0077;

  public static final int down_06=0x7f0f0078;

  public static final int down_07=0x7f0f0079;

  public static final int down_08=0x7f0f007a;

  public static final int down_09=0x7f0f007b;

  public static final int down_10=0x7f0f007c;

  public static final int down_11=0x7f0f007d;

  public static final int down_12=0x7f0f007e;

  public static final int down_13=0x7f0f007f;

  public static final int down_14=0x7f0f0080;

  public static final int down_15=0x7f0f0081;

  public static final int down_16=0x7f0f0082;

  public static final int down_17=0x7f0f0083;

  public static final int down_18=0x7f0f0084;

  public static final int down_19=0x7f0f0085;

  public static final int down_20=0x7f0f0086;

  public static final int down_21=0x7f0f0087;

  public static final int down_22=0x7f0f0088;

  public static final int down_23=0x7f0f0089;

  public static final int down_24=0x7f0f008a;

  public static final int down_25=0x7f0f008b;

  public static final int down_26=0x7f0f008c;

  public static final int down_27=0x7f0f008d;

  public static final int down_28=0x7f0f008e;

  public static final int down_29=0x7f0f008f;

  public static final int down_30=0x7f0f0090;

  public static final int down_31=0x7f0f0091;

  public static final int edit_icon=0x7f0f0092;

  public static final int empty_notify=0x7f0f0093;

  public static final int ev_back_arrow=0x7f0f0094;

  /**
   * eye_00 to eye_19 span 0x95 to 0xa8, twenty entries, fewer than the 32 of the down_, left_,
   * right_ and up_ series; an offset of 20 from eye_00 already reaches fail_icon at 0xa9, so each
   * series needs its own count.
   */
  public static final int eye_00=0x7f0f0095;

  public static final int eye_01=0x7f0f0096;

  public static final int eye_02=0x7f0f0097;

  public static final int eye_03=0x7f0f0098;

  public static final int eye_04=0x7f0f0099;

  public static final int eye_05=0x7f0f009a;

  public static final int eye_06=0x7f0f009b;

  public static final int eye_07=0x7f0f009c;

  public static final int eye_08=0x7f0f009d;

  public static final int eye_09=0x7f0f009e;

  public static final int eye_10=0x7f0f009f;

  public static final int eye_11=0x7f0f00a0;

  public static final int eye_12=0x7f0f00a1;

  public static final int eye_13=0x7f0f00a2;

  public static final int eye_14=0x7f0f00a3;

  public static final int eye_15=0x7f0f00a4;

  public static final int eye_16=0x7f0f00a5;

  public static final int eye_17=0x7f0f00a6;

  public static final int eye_18=0x7f0f00a7;

  public static final int eye_19=0x7f0f00a8;

  public static final int fail_icon=0x7f0f00a9;

  public static final int fast_mode_icon=0x7f0f00aa;

  public static final int fee_icon=0x7f0f00ab;

  public static final int filter=0x7f0f00ac;

  public static final int filter_blue=0x7f0f00ad;

  public static final int finish_tip=0x7f0f00ae;

  /**
   * frame249 to frame253 are five entries at 0xaf to 0xb3; the numbers in their names are not
   * their indices, so from a name number n the ID is frame249 + (n - 249), for example n = 251
   * gives 0xaf + 2 = 0xb1.
   */
  public static final int frame249=0x7f0f00af;

  public static final int frame250=0x7f0f00b0;

  public static final int frame251=0x7f0f00b1;

  public static final int frame252=0x7f0f00b2;

  public static final int frame253=0x7f0f00b3;

  public static final int function_pdd=0x7f0f00b4;

  public static final int gdb_icon=0x7f0f00b5;

  /**
   * guide_view1 to guide_view4 take 0xb6 to 0xb9, numbered from 1, so guide_view1 + (k - 1) yields
   * the kth for k from 1 to 4.
   */
  public static final int guide_view1=0x7f0f00b6;

  public static final int guide_view2=0x7f0f00b7;

  public static final int guide_view3=0x7f0f00b8;

  public static final int guide_view4=0x7f0f00b9;

  public static final int hand_credit_bg=0x7f0f00ba;

  public static final int help_center=0x7f0f00bb;

  /**
   * home_selected at 0xbc comes before home_unselected at 0xbd, as do the life_, mine_, news_ and
   * web_ pairs further down; each state is its own ID, so switching a tab's look means swapping
   * one constant for the other.
   */
  public static final int home_selected=0x7f0f00bc;

  public static final int home_unselected=0x7f0f00bd;

  public static final int hongbao_close=0x7f0f00be;

  public static final int hongbao_read_card=0x7f0f00bf;

  public static final int hot_icon=0x7f0f00c0;

  public static final int hsbcc_icon=0x7f0f00c1;

  public static final int hxb_icon=0x7f0f00c2;

  /**
   * The ic_ entries, from ic_arrow_back at 0xc3 to ic_warning at 0xe6, all precede icbc_icon at
   * 0xe7 because the underscore character code 0x5f is lower than the letter b.
   */
  public static final int ic_arrow_back=0x7f0f00c3;

  public static final int ic_auth_merchant=0x7f0f00c4;

  public static final int ic_cancel=0x7f0f00c5;

  public static final int ic_checkbox_location=0x7f0f00c6;

  public static final int ic_close_ext=0x7f0f00c7;

  public static final int ic_del_login=0x7f0f00c8;

  public static final int ic_disable_sound_ext=0x7f0f00c9;

  public static final int ic_edit_date=0x7f0f00ca;

  public static final int ic_enable_sound_ext=0x7f0f00cb;

  public static final int ic_ev_mine_next=0x7f0f00cc;

  public static final int ic_launcher_foreground=0x7f0f00cd;

  public static final int ic_look_at_screen=0x7f0f00ce;

  public static final int ic_make_collect_record=0x7f0f00cf;

  public static final int ic_menu_add=0x7f0f00d0;

  public static final int ic_my_collection=0x7f0f00d1;

  public static final int ic_no_bank_card=0x7f0f00d2;

  public static final int ic_no_cover=0x7f0f00d3;

  public static final int ic_no_glasses=0x7f0f00d4;

  public static final int ic_no_raise_head=0x7f0f00d5;

  public static final int ic_no_voucher=0x7f0f00d6;

  public static final int ic_privacy_agreement=0x7f0f00d7;

  public static final int ic_pwd=0x7f0f00d8;

  /**
   * ic_pwd_invisible at 0xd9 and ic_pwd_visible at 0xda are separate images from pwd_hide and
   * pwd_show at 0x19e and 0x19f; the two pairs share no values.
   */
  public static final int ic_pwd_invisible=0x7f0f00d9;

  public static final int ic_pwd_visible=0x7f0f00da;

  public static final int ic_record_face=0x7f0f00db;

  public static final int ic_record_qrcode=0x7f0f00dc;

  public static final int ic_record_quick=0x7f0f00dd;

  public static final int ic_record_swipe=0x7f0f00de;

  public static final int ic_searchview=0x7f0f00df;

  public static final int ic_select_box=0x7f0f00e0;

  public static final int ic_settlement_record=0x7f0f00e1;

  public static final int ic_smartphone=0x7f0f00e2;

  public static final int ic_sms=0x7f0f00e3;

  public static final int ic_success=0x7f0f00e4;

  public static final int ic_verified_user=0x7f0f00e5;

  public static final int ic_warning=0x7f0f00e6;

  public static final int icbc_icon=0x7f0f00e7;

  public static final int icon_auth_location=0x7f0f00e8;

  public static final int icon_bluetooth=0x7f0f00e9;

  public static final int icon_btn_less_normal=0x7f0f00ea;

  public static final int icon_btn_less_p=0x7f0f00eb;

  public static final int icon_btn_main_normal=0x7f0f00ec;

  public static final int icon_btn_main_p=0x7f0f00ed;

  public static final int icon_camera=0x7f0f00ee;

  public static final int icon_checkbox_selected=0x7f0f00ef;

  public static final int icon_checkbox_selected_round=0x7f0f00f0;

  public static final int icon_checkbox_unselect=0x7f0f00f1;

  public static final int icon_checkbox_unselect_round=0x7f0f00f2;

  public static final int icon_close_white=0x7f0f00f3;

  public static final int icon_collect_bottom=0x7f0f00f4;

  public static final int icon_custom_back_view=0x7f0f00f5;

  public static final int icon_custom_vew_front=0x7f0f00f6;

  public static final int icon_decrease_grey=0x7f0f00f7;

  public static final int icon_decrease_normal=0x7f0f00f8;

  public static final int icon_decrease_press=0x7f0f00f9;

  public static final int icon_dialog_closed=0x7f0f00fa;

  public static final int icon_expand=0x7f0f00fb;

  public static final int icon_face=0x7f0f00fc;

  /**
   * The double underscore belongs to the name as it stands; since underscore sorts before letters,
   * this entry at 0xfd comes ahead of icon_home_guide_handset at 0xfe.
   */
  public static final int icon_home__titlebar_setting=0x7f0f00fd;

  public static final int icon_home_guide_handset=0x7f0f00fe;

  public static final int icon_home_guide_ischeck_no=0x7f0f00ff;

  public static final int icon_home_guide_ischeck_yes=0x7f0f0100;

  public static final int icon_home_guide_light=0x7f0f0101;

  public static final int icon_home_guide_mask=0x7f0f0102;

  public static final int icon_home_image_agreement=0x7f0f0103;

  public static final int icon_home_image_guide=0x7f0f0104;

  public static final int icon_home_message=0x7f0f0105;

  public static final int icon_home_message_news=0x7f0f0106;

  public static final int icon_home_titlebar_back_agreement_return=0x7f0f0107;

  public static final int icon_increase_grey=0x7f0f0108;

  public static final int icon_increase_normal=0x7f0f0109;

  public static final int icon_increase_press=0x7f0f010a;

  public static final int icon_logout_successed=0x7f0f010b;

  public static final int icon_logout_warning=0x7f0f010c;

  public static final int icon_main_setting=0x7f0f010d;

  public static final int icon_mask_success=0x7f0f010e;

  public static final int icon_no_device=0x7f0f010f;

  /**
   * icon_radio_off at 0x110 and icon_radio_on at 0x111, like icon_switch_off and icon_switch_on at
   * 0x119 and 0x11a, put off before on because f sorts before n.
   */
  public static final int icon_radio_off=0x7f0f0110;

  public static final int icon_radio_on=0x7f0f0111;

  public static final int icon_scan=0x7f0f0112;

  public static final int icon_scan_bank_switch_to_horizontical=0x7f0f0113;

  public static final int icon_scan_bank_switch_to_vertical=0x7f0f0114;

  public static final int icon_scan_line=0x7f0f0115;

  public static final int icon_setting_quality_enter=0x7f0f0116;

  public static final int icon_shrink=0x7f0f0117;

  public static final int icon_success_star=0x7f0f0118;

  public static final int icon_switch_off=0x7f0f0119;

  public static final int icon_switch_on=0x7f0f011a;

  public static final int icon_titlebar_back_p=0x7f0f011b;

  public static final int icon_titlebar_close=0x7f0f011c;

  public static final int icon_titlebar_close_p=0x7f0f011d;

  public static final int icon_titlebar_voice1=0x7f0f011e;

  public static final int icon_titlebar_voice2=0x7f0f011f;

  public static final int icon_titlebar_voice_close=0x7f0f0120;

  public static final int icon_titlebar_voice_close_p=0x7f0f0121;

  public static final int icon_unionpay=0x7f0f0122;

  /**
   * id_back, id_front and id_hand at 0x123 to 0x125 follow the same back, front, hand order as
   * img_id_card_back, img_id_card_front and img_id_card_hand at 0x129 to 0x12b, six apart.
   */
  public static final int id_back=0x7f0f0123;

  public static final int id_front=0x7f0f0124;

  public static final int id_hand=0x7f0f0125;

  public static final int image_loading=0x7f0f0126;

  public static final int img_bind_phone=0x7f0f0127;

  public static final int img_cvn=0x7f0f0128;

  public static final int img_id_card_back=0x7f0f0129;

  public static final int img_id_card_front=0x7f0f012a;

  public static final int img_id_card_hand=0x7f0f012b;

  public static final int img_valiti_date=0x7f0f012c;

  public static final int indicator_arrow=0x7f0f012d;

  public static final int init=0x7f0f012e;

  public static final int input_pwd=0x7f0f012f;

  public static final int insurance=0x7f0f0130;

  public static final int item_copy=0x7f0f0131;

  public static final int item_del=0x7f0f0132;

  public static final int item_edit=0x7f0f0133;

  public static final int iv_mine_logo=0x7f0f0134;

  /**
   * The plain left entry at 0x135 sits directly before left_00, so left_00 - 1 is not a frame;
   * right at 0x1a9 likewise precedes right_00.
   */
  public static final int left=0x7f0f0135;

  /**
   * left_00 to left_31 are 32 consecutive entries from 0x136 to 0x155, since 0x155 - 0x136 = 0x1f,
   * so left_00 + i gives frame i for i from 0 to 31.
   */
  public static final int left_00=0x7f0f0136;

  public static final int left_01=0x7f0f0137;

  public static final int left_02=0x7f0f0138;

  public static final int left_03=0x7f0f0139;

  public static final int left_04=0x7f0f013a;

  public static final int left_05=0x7f0f013b;

  public static final int left_06=0x7f0f013c;

  public static final int left_07=0x7f0f013d;

  public static final int left_08=0x7f0f013e;

  public static final int left_09=0x7f0f013f;

  public static final int left_10=0x7f0f0140;

  public static final int left_11=0x7f0f0141;

  public static final int left_12=0x7f0f0142;

  public static final int left_13=0x7f0f0143;

  public static final int left_14=0x7f0f0144;

  public static final int left_15=0x7f0f0145;

  public static final int left_16=0x7f0f0146;

  public static final int left_17=0x7f0f0147;

  public static final int left_18=0x7f0f0148;

  public static final int left_19=0x7f0f0149;

  public static final int left_20=0x7f0f014a;

  public static final int left_21=0x7f0f014b;

  public static final int left_22=0x7f0f014c;

  public static final int left_23=0x7f0f014d;

  public static final int left_24=0x7f0f014e;

  public static final int left_25=0x7f0f014f;

  public static final int left_26=0x7f0f0150;

  public static final int left_27=0x7f0f0151;

  public static final int left_28=0x7f0f0152;

  public static final int left_29=0x7f0f0153;

  public static final int left_30=0x7f0f0154;

  public static final int left_31=0x7f0f0155;

  public static final int level_icon=0x7f0f0156;

  public static final int life_selected=0x7f0f0157;

  public static final int life_unselect=0x7f0f0158;

  public static final int loading=0x7f0f0159;

  public static final int location_icon=0x7f0f015a;

  public static final int logo=0x7f0f015b;

  public static final int logo_for_login=0x7f0f015c;

  public static final int logo_foreground=0x7f0f015d;

  public static final int logo_launcher=0x7f0f015e;

  public static final int logo_login=0x7f0f015f;

  public static final int make_collect_record=0x7f0f0160;

  public static final int menu_service=0x7f0f0161;

  public static final int merchant=0x7f0f0162;

  public static final int message_center=0x7f0f0163;

  public static final int message_empty=0x7f0f0164;

  public static final int mine_next=0x7f0f0165;

  public static final int mine_selected=0x7f0f0166;

  public static final int mine_unselected=0x7f0f0167;

  public static final int minus=0x7f0f0168;

  /**
   * The flash light pair follows the same off-before-on order, 0x169 for off and 0x16a for on.
   */
  public static final int mipmap_flash_light_switch_off=0x7f0f0169;

  public static final int mipmap_flash_light_switch_on=0x7f0f016a;

  public static final int mobile=0x7f0f016b;

  public static final int mobile_dark=0x7f0f016c;

  public static final int money_dark=0x7f0f016d;

  public static final int more_app=0x7f0f016e;

  /**
   * mouth_00 to mouth_23 span 0x16f to 0x186, twenty-four entries as 0x186 - 0x16f = 0x17 = 23; an
   * offset of 24 from mouth_00 reaches my_collect_select at 0x187.
   */
  public static final int mouth_00=0x7f0f016f;

  public static final int mouth_01=0x7f0f0170;

  public static final int mouth_02=0x7f0f0171;

  public static final int mouth_03=0x7f0f0172;

  public static final int mouth_04=0x7f0f0173;

  public static final int mouth_05=0x7f0f0174;

  public static final int mouth_06=0x7f0f0175;

  public static final int mouth_07=0x7f0f0176;

  public static final int mouth_08=0x7f0f0177;

  public static final int mouth_09=0x7f0f0178;

  public static final int mouth_10=0x7f0f0179;

  public static final int mouth_11=0x7f0f017a;

  public static final int mouth_12=0x7f0f017b;

  public static final int mouth_13=0x7f0f017c;

  public static final int mouth_14=0x7f0f017d;

  public static final int mouth_15=0x7f0f017e;

  public static final int mouth_16=0x7f0f017f;

  public static final int mouth_17=0x7f0f0180;

  public static final int mouth_18=0x7f0f0181;

  public static final int mouth_19=0x7f0f0182;

  public static final int mouth_20=0x7f0f0183;

  public static final int mouth_21=0x7f0f0184;

  public static final int mouth_22=0x7f0f0185;

  public static final int mouth_23=0x7f0f0186;

  public static final int my_collect_select=0x7f0f0187;

  public static final int my_collect_unselect=0x7f0f0188;

  public static final int news_selected=0x7f0f0189;

  public static final int news_unselected=0x7f0f018a;

  public static final int next=0x7f0f018b;

  public static final int no_finish_tip=0x7f0f018c;

  public static final int non_vip=0x7f0f018d;

  public static final int note=0x7f0f018e;

  public static final int open_hongbao_fail=0x7f0f018f;

  public static final int open_hongbao_success=0x7f0f0190;

  public static final int ornaments_dia=0x7f0f0191;

  public static final int ornaments_gold=0x7f0f0192;

  public static final int out_of_date=0x7f0f0193;

  public static final int pay_finish_1080=0x7f0f0194;

  public static final int pay_finish_hongbao=0x7f0f0195;

  public static final int pending_tip=0x7f0f0196;

  public static final int phone=0x7f0f0197;

  public static final int pic=0x7f0f0198;

  public static final int plus=0x7f0f0199;

  public static final int psbc_icon=0x7f0f019a;

  public static final int ptg_icon_close_home=0x7f0f019b;

  public static final int ptg_video_preview_play_normal=0x7f0f019c;

  public static final int pwd=0x7f0f019d;

  public static final int pwd_hide=0x7f0f019e;

  public static final int pwd_show=0x7f0f019f;

  public static final int qr_collect_money=0x7f0f01a0;

  public static final int qrcode_fail=0x7f0f01a1;

  public static final int qrcode_scan_line=0x7f0f01a2;

  public static final int qrcode_suc=0x7f0f01a3;

  public static final int quota=0x7f0f01a4;

  public static final int rate=0x7f0f01a5;

  public static final int reduce_app=0x7f0f01a6;

  public static final int refresh_image_code=0x7f0f01a7;

  public static final int register_phone=0x7f0f01a8;

  public static final int right=0x7f0f01a9;

  /**
   * right_00 to right_31 run from 0x1aa to 0x1c9, 32 consecutive entries, so right_00 + i gives
   * frame i for i from 0 to 31 and i = 32 reaches rim at 0x1ca.
   */
  public static final int right_00=0x7f0f01aa;

  public static final int right_01=0x7f0f01ab;

  public static final int right_02=0x7f0f01ac;

  public static final int right_03=0x7f0f01ad;

  public static final int right_04=0x7f0f01ae;

  public static final int right_05=0x7f0f01af;

  public static final int right_06=0x7f0f01b0;

  public static final int right_07=0x7f0f01b1;

  public static final int right_08=0x7f0f01b2;

  public static final int right_09=0x7f0f01b3;

  public static final int right_10=0x7f0f01b4;

  public static final int right_11=0x7f0f01b5;

  public static final int right_12=0x7f0f01b6;

  public static final int right_13=0x7f0f01b7;

  public static final int right_14=0x7f0f01b8;

  public static final int right_15=0x7f0f01b9;

  public static final int right_16=0x7f0f01ba;

  public static final int right_17=0x7f0f01bb;

  public static final int right_18=0x7f0f01bc;

  public static final int right_19=0x7f0f01bd;

  public static final int right_20=0x7f0f01be;

  public static final int right_21=0x7f0f01bf;

  public static final int right_22=0x7f0f01c0;

  public static final int right_23=0x7f0f01c1;

  public static final int right_24=0x7f0f01c2;

  public static final int right_25=0x7f0f01c3;

  public static final int right_26=0x7f0f01c4;

  public static final int right_27=0x7f0f01c5;

  public static final int right_28=0x7f0f01c6;

  public static final int right_29=0x7f0f01c7;

  public static final int right_30=0x7f0f01c8;

  public static final int right_31=0x7f0f01c9;

  public static final int rim=0x7f0f01ca;

  public static final int scbl_icon=0x7f0f01cb;

  public static final int search2=0x7f0f01cc;

  public static final int select_box=0x7f0f01cd;

  public static final int select_box_success=0x7f0f01ce;

  public static final int service=0x7f0f01cf;

  public static final int setting=0x7f0f01d0;

  public static final int setting_vip=0x7f0f01d1;

  public static final int settle_front=0x7f0f01d2;

  public static final int settle_record=0x7f0f01d3;

  public static final int shb_icon=0x7f0f01d4;

  public static final int sound_disable=0x7f0f01d5;

  public static final int sound_enable=0x7f0f01d6;

  public static final int spdb_icon=0x7f0f01d7;

  public static final int speaker_back_icon=0x7f0f01d8;

  public static final int speaker_front_icon=0x7f0f01d9;

  public static final int speaker_icon=0x7f0f01da;

  public static final int speaker_side_icon=0x7f0f01db;

  public static final int store_icon=0x7f0f01dc;

  public static final int succ_icon=0x7f0f01dd;

  public static final int swip_card_light=0x7f0f01de;

  public static final int swip_card_tip=0x7f0f01df;

  public static final int switch_device=0x7f0f01e0;

  public static final int szpab_icon=0x7f0f01e1;

  /**
   * The four tag_voucher_ entries sit at 0x1e2 to 0x1e5 in the order expired, selected, un_select,
   * used, which is name order and not any order of voucher states.
   */
  public static final int tag_voucher_expired=0x7f0f01e2;

  public static final int tag_voucher_selected=0x7f0f01e3;

  public static final int tag_voucher_un_select=0x7f0f01e4;

  public static final int tag_voucher_used=0x7f0f01e5;

  public static final int tips=0x7f0f01e6;

  public static final int to_add_account=0x7f0f01e7;

  public static final int to_bind_device=0x7f0f01e8;

  public static final int trade_ing=0x7f0f01e9;

  public static final int trade_no_record=0x7f0f01ea;

  public static final int trade_succ=0x7f0f01eb;

  public static final int trade_wrong=0x7f0f01ec;

  public static final int triangle=0x7f0f01ed;

  public static final int triangle_right=0x7f0f01ee;

  public static final int unionpay_icon=0x7f0f01ef;

  public static final int unionpay_icon_white=0x7f0f01f0;

  /**
   * up_00 to up_31 run from 0x1f1 to 0x210. up_15 is 0x1f1 + 15 = 0x200, crossing a byte boundary,
   * but the entry field is 16 bits wide, so the series stays contiguous and up_00 + i still gives
   * frame i for i from 0 to 31.
   */
  public static final int up_00=0x7f0f01f1;

  public static final int up_01=0x7f0f01f2;

  public static final int up_02=0x7f0f01f3;

  public static final int up_03=0x7f0f01f4;

  public static final int up_04=0x7f0f01f5;

  public static final int up_05=0x7f0f01f6;

  public static final int up_06=0x7f0f01f7;

  public static final int up_07=0x7f0f01f8;

  public static final int up_08=0x7f0f01f9;

  public static final int up_09=0x7f0f01fa;

  public static final int up_10=0x7f0f01fb;

  public static final int up_11=0x7f0f01fc;

  public static final int up_12=0x7f0f01fd;

  public static final int up_13=0x7f0f01fe;

  public static final int up_14=0x7f0f01ff;

  public static final int up_15=0x7f0f0200;

  public static final int up_16=0x7f0f0201;

  public static final int up_17=0x7f0f0202;

  public static final int up_18=0x7f0f0203;

  public static final int up_19=0x7f0f0204;

  public static final int up_20=0x7f0f0205;

  public static final int up_21=0x7f0f0206;

  public static final int up_22=0x7f0f0207;

  public static final int up_23=0x7f0f0208;

  public static final int up_24=0x7f0f0209;

  public static final int up_25=0x7f0f020a;

  public static final int up_26=0x7f0f020b;

  public static final int up_27=0x7f0f020c;

  public static final int up_28=0x7f0f020d;

  public static final int up_29=0x7f0f020e;

  public static final int up_30=0x7f0f020f;

  public static final int up_31=0x7f0f0210;

  public static final int used=0x7f0f0211;

  public static final int vip=0x7f0f0212;

  public static final int vip_diamond=0x7f0f0213;

  public static final int vip_gold=0x7f0f0214;

  public static final int vip_swipe_icon=0x7f0f0215;

  public static final int voucher_bag=0x7f0f0216;

  public static final int voucher_bg=0x7f0f0217;

  public static final int voucher_detail_bg=0x7f0f0218;

  public static final int voucher_icon=0x7f0f0219;

  /**
   * voucher_selected_ keeps its trailing underscore while its partner voucher_unselected has none;
   * code must spell each name exactly as declared here to compile.
   */
  public static final int voucher_selected_=0x7f0f021a;

  public static final int voucher_unselected=0x7f0f021b;

  public static final int waiting_circle=0x7f0f021c;

  public static final int web_selected=0x7f0f021d;

  public static final int web_unselected=0x7f0f021e;

  /**
   * Last entry: 0x021f is 2 * 256 + 31 = 543, so indices 0 to 543 give 544 entries, well inside
   * the 0xffff limit of the 16-bit entry field.
   */
  public static final int withdraw_cash_fail=0x7f0f021f;

  /**
   * The only constructor is private and empty, so no code outside this class can create an
   * instance and the constants are reached through the class name alone.
   */
  private R$mipmap() {
  }
}
