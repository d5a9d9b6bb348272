/*
 * Maps this module's layout resources to their data-binding classes, and maps tag strings and
 * variable ids back to names. A layout resource id is first turned into a compact internal number
 * from 1 to 44 through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number,
 * checks the root view's tag against the expected "layout/<name>_0" string and builds the matching
 * binding, throwing when the tag is missing or different. getLayoutId goes the other way, from
 * such a tag string to the resource id, and convertBrIdToString turns a small variable id into its
 * name. All tables are static and filled once by static initializers, so instances carry no state
 * of their own.
 */
package com.talnerel.wallet;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.databinding.ActAddBankInfoBindingImpl;
import com.talnerel.wallet.databinding.ActAuthUploadPicBindingImpl;
import com.talnerel.wallet.databinding.ActBindDevNewBindingImpl;
import com.talnerel.wallet.databinding.ActMoreApplicationBindingImpl;
import com.talnerel.wallet.databinding.ActMyQrcodeBindingImpl;
import com.talnerel.wallet.databinding.ActNewRateBindingImpl;
import com.talnerel.wallet.databinding.ActPrivacysetBindingImpl;
import com.talnerel.wallet.databinding.ActivityAccessibilitySetBindingImpl;
import com.talnerel.wallet.databinding.ActivityChangepasswordBindingImpl;
import com.talnerel.wallet.databinding.ActivityCouponBindingImpl;
import com.talnerel.wallet.databinding.ActivityDebitcardrecordBindingImpl;
import com.talnerel.wallet.databinding.ActivityLogoutAccountBindingImpl;
import com.talnerel.wallet.databinding.ActivityLogoutAccountSuccessedBindingImpl;
import com.talnerel.wallet.databinding.ActivityMainNewBindingImpl;
import com.talnerel.wallet.databinding.ActivityMakeCollectionsRecordsBindingImpl;
import com.talnerel.wallet.databinding.ActivityNewOpenDeviceBindingImpl;
import com.talnerel.wallet.databinding.ActivityNewQuotaBindingImpl;
import com.talnerel.wallet.databinding.ActivityNewVoucherBindingImpl;
import com.talnerel.wallet.databinding.ActivityNotifyManagerBindingImpl;
import com.talnerel.wallet.databinding.ActivityOnlineBindingImpl;
import com.talnerel.wallet.databinding.ActivitySettingAcessibilityBindingImpl;
import com.talnerel.wallet.databinding.ActivitySettingBindingImpl;
import com.talnerel.wallet.databinding.ActivitySettleCardManagermentBindingImpl;
import com.talnerel.wallet.databinding.ActivityUpdateidcardBindingImpl;
import com.talnerel.wallet.databinding.AuthenticationIdentityCardPicBindingImpl;
import com.talnerel.wallet.databinding.AuthenticationSettleCardBindingImpl;
import com.talnerel.wallet.databinding.DateFilterBindingImpl;
import com.talnerel.wallet.databinding.FragHomeBindingImpl;
import com.talnerel.wallet.databinding.FragmentMakeCollectionsRecordsBindingImpl;
import com.talnerel.wallet.databinding.FragmentQrcodeCollectionBindingImpl;
import com.talnerel.wallet.databinding.FragmentRecycleBindingImpl;
import com.talnerel.wallet.databinding.FragmentSystemNotifyBindingImpl;
import com.talnerel.wallet.databinding.FragmentVoucherBindingImpl;
import com.talnerel.wallet.databinding.IncludeRecyclerviewBindingImpl;
import com.talnerel.wallet.databinding.ItemLayoutVoucherBindingImpl;
import com.talnerel.wallet.databinding.LayoutCarouselViewBindingImpl;
import com.talnerel.wallet.databinding.LayoutQuotaDetailV7BindingImpl;
import com.talnerel.wallet.databinding.MyAuthenticationInfoBindingImpl;
import com.talnerel.wallet.databinding.NewFragmentMineDetailBindingImpl;
import com.talnerel.wallet.databinding.SettingPwdBindingImpl;
import com.talnerel.wallet.databinding.SwitchCustomerBindingImpl;
import com.talnerel.wallet.databinding.TradeDetailTextBindingImpl;
import com.talnerel.wallet.databinding.TradeDetailTextBottomBindingImpl;
import com.talnerel.wallet.databinding.TradeRecordDetailsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers binding requests for the 44 layouts listed below and returns null for any other layout
 * id. To add a layout, four places must stay in step: a new LAYOUT_ constant, a put into
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in getDataBinder (and in the array overload if the binding
 * takes several roots), and a tag entry in InnerLayoutIdLookup. If one of them is missed, that
 * layout either resolves to null or fails its tag check.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers run from 1 upward with no gaps; 0 is never assigned because getDataBinder
   * treats 0 as "layout not handled here". A new constant should take the next free number, 45,
   * rather than reuse one.
   */
  private static final int LAYOUT_ACTADDBANKINFO = 1;

  private static final int LAYOUT_ACTAUTHUPLOADPIC = 2;

  private static final int LAYOUT_ACTBINDDEVNEW = 3;

  private static final int LAYOUT_ACTMOREAPPLICATION = 4;

  private static final int LAYOUT_ACTMYQRCODE = 5;

  private static final int LAYOUT_ACTNEWRATE = 6;

  private static final int LAYOUT_ACTPRIVACYSET = 7;

  private static final int LAYOUT_ACTIVITYACCESSIBILITYSET = 8;

  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 9;

  private static final int LAYOUT_ACTIVITYCOUPON = 10;

  private static final int LAYOUT_ACTIVITYDEBITCARDRECORD = 11;

  private static final int LAYOUT_ACTIVITYLOGOUTACCOUNT = 12;

  private static final int LAYOUT_ACTIVITYLOGOUTACCOUNTSUCCESSED = 13;

  private static final int LAYOUT_ACTIVITYMAINNEW = 14;

  private static final int LAYOUT_ACTIVITYMAKECOLLECTIONSRECORDS = 15;

  private static final int LAYOUT_ACTIVITYNEWOPENDEVICE = 16;

  private static final int LAYOUT_ACTIVITYNEWQUOTA = 17;

  private static final int LAYOUT_ACTIVITYNEWVOUCHER = 18;

  private static final int LAYOUT_ACTIVITYNOTIFYMANAGER = 19;

  private static final int LAYOUT_ACTIVITYONLINE = 20;

  private static final int LAYOUT_ACTIVITYSETTING = 21;

  private static final int LAYOUT_ACTIVITYSETTINGACESSIBILITY = 22;

  private static final int LAYOUT_ACTIVITYSETTLECARDMANAGERMENT = 23;

  private static final int LAYOUT_ACTIVITYUPDATEIDCARD = 24;

  private static final int LAYOUT_AUTHENTICATIONIDENTITYCARDPIC = 25;

  private static final int LAYOUT_AUTHENTICATIONSETTLECARD = 26;

  /**
   * Separate numbers keep the fragment, activity and item layouts apart even where their names
   * share words, since each case matches only its own constant.
   */
  private static final int LAYOUT_DATEFILTER = 27;

  private static final int LAYOUT_FRAGHOME = 28;

  private static final int LAYOUT_FRAGMENTMAKECOLLECTIONSRECORDS = 29;

  private static final int LAYOUT_FRAGMENTQRCODECOLLECTION = 30;

  private static final int LAYOUT_FRAGMENTRECYCLE = 31;

  private static final int LAYOUT_FRAGMENTSYSTEMNOTIFY = 32;

  private static final int LAYOUT_FRAGMENTVOUCHER = 33;

  private static final int LAYOUT_INCLUDERECYCLERVIEW = 34;

  private static final int LAYOUT_ITEMLAYOUTVOUCHER = 35;

  private static final int LAYOUT_LAYOUTCAROUSELVIEW = 36;

  private static final int LAYOUT_LAYOUTQUOTADETAILV7 = 37;

  private static final int LAYOUT_MYAUTHENTICATIONINFO = 38;

  private static final int LAYOUT_NEWFRAGMENTMINEDETAIL = 39;

  private static final int LAYOUT_SETTINGPWD = 40;

  private static final int LAYOUT_SWITCHCUSTOMER = 41;

  private static final int LAYOUT_TRADEDETAILTEXT = 42;

  private static final int LAYOUT_TRADEDETAILTEXTBOTTOM = 43;

  /**
   * The highest internal number, 44, equals the total count of handled layouts. This is the same
   * figure used to size both lookup tables.
   */
  private static final int LAYOUT_TRADERECORDDETAILS = 44;

  /**
   * Key is the resource id from R.layout and value is the internal number. The 44 passed in is
   * only a starting capacity: more entries still fit, because the array grows. SparseIntArray
   * keeps its keys sorted and looks them up by binary search, so the order of the puts below does
   * not matter.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(44);

  static {
    // Runs once, when the class is first initialized, before any getDataBinder call can read the
    // table. Each put links one resource id to one constant; a resource id put twice would keep
    // only the last constant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_add_bank_info, LAYOUT_ACTADDBANKINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_auth_upload_pic, LAYOUT_ACTAUTHUPLOADPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_bind_dev_new, LAYOUT_ACTBINDDEVNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_more_application, LAYOUT_ACTMOREAPPLICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_my_qrcode, LAYOUT_ACTMYQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_new_rate, LAYOUT_ACTNEWRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.act_privacyset, LAYOUT_ACTPRIVACYSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_accessibility_set, LAYOUT_ACTIVITYACCESSIBILITYSET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_changepassword, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_coupon, LAYOUT_ACTIVITYCOUPON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_debitcardrecord, LAYOUT_ACTIVITYDEBITCARDRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_logout_account, LAYOUT_ACTIVITYLOGOUTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_logout_account_successed, LAYOUT_ACTIVITYLOGOUTACCOUNTSUCCESSED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_main_new, LAYOUT_ACTIVITYMAINNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_make_collections_records, LAYOUT_ACTIVITYMAKECOLLECTIONSRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_new_open_device, LAYOUT_ACTIVITYNEWOPENDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_new_quota, LAYOUT_ACTIVITYNEWQUOTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_new_voucher, LAYOUT_ACTIVITYNEWVOUCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_notify_manager, LAYOUT_ACTIVITYNOTIFYMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_online, LAYOUT_ACTIVITYONLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_setting_acessibility, LAYOUT_ACTIVITYSETTINGACESSIBILITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_settle_card_managerment, LAYOUT_ACTIVITYSETTLECARDMANAGERMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.activity_updateidcard, LAYOUT_ACTIVITYUPDATEIDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.authentication_identity_card_pic, LAYOUT_AUTHENTICATIONIDENTITYCARDPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.authentication_settle_card, LAYOUT_AUTHENTICATIONSETTLECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.date_filter, LAYOUT_DATEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.frag_home, LAYOUT_FRAGHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.fragment_make_collections_records, LAYOUT_FRAGMENTMAKECOLLECTIONSRECORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.fragment_qrcode_collection, LAYOUT_FRAGMENTQRCODECOLLECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.fragment_recycle, LAYOUT_FRAGMENTRECYCLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.fragment_system_notify, LAYOUT_FRAGMENTSYSTEMNOTIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.fragment_voucher, LAYOUT_FRAGMENTVOUCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.include_recyclerview, LAYOUT_INCLUDERECYCLERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.item_layout_voucher, LAYOUT_ITEMLAYOUTVOUCHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.layout_carousel_view, LAYOUT_LAYOUTCAROUSELVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.layout_quota_detail_v7, LAYOUT_LAYOUTQUOTADETAILV7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.my_authentication_info, LAYOUT_MYAUTHENTICATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.new_fragment_mine_detail, LAYOUT_NEWFRAGMENTMINEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.setting_pwd, LAYOUT_SETTINGPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.switch_customer, LAYOUT_SWITCHCUSTOMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.trade_detail_text, LAYOUT_TRADEDETAILTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.trade_detail_text_bottom, LAYOUT_TRADEDETAILTEXTBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.talnerel.wallet.R.layout.trade_record_details, LAYOUT_TRADERECORDDETAILS);
  }

  /**
   * Turns an inflated root view into its binding object for the given layout resource id. It
   * returns null when the layout is not one of this module's 44, and throws when the layout is
   * known but the view's tag is absent or names a different layout. For example, layoutId
   * R.layout.frag_home with tag "layout/frag_home_0" maps to internal 28 and yields a
   * FragHomeBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold, and no constant is 0. So a foreign
    // id, such as one from another module's R class, skips the whole block and reaches the final
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be handled here. An unhandled layout
      // therefore never fails on an untagged view; it just returns null.
      final Object tag = view.getTag();
      if(tag == null) {
        // A handled layout whose root carries no tag cannot be checked against its expected name.
        // This case fails with a RuntimeException instead of building a binding on a view of
        // unknown shape.
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws, so no case falls through to the next. A
      // number that is in the lookup table but has no case here would drop to return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTADDBANKINFO: {
          // The string literal is the receiver of equals, so a tag that is not a String simply
          // fails the test instead of throwing a cast error. The comparison is exact and
          // case-sensitive, and the "_0" suffix must be present.
          if ("layout/act_add_bank_info_0".equals(tag)) {
            return new ActAddBankInfoBindingImpl(bindingComponent, view);
          }
          // The message includes the tag actually found. A view inflated from some other layout
          // but passed in with this layout id is then easy to spot: for example, tag
          // "layout/act_new_rate_0" here reports the act_new_rate name.
          throw new IllegalArgumentException("The tag for act_add_bank_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTAUTHUPLOADPIC: {
          if ("layout/act_auth_upload_pic_0".equals(tag)) {
            return new ActAuthUploadPicBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_auth_upload_pic is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTBINDDEVNEW: {
          if ("layout/act_bind_dev_new_0".equals(tag)) {
            return new ActBindDevNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_bind_dev_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTMOREAPPLICATION: {
          if ("layout/act_more_application_0".equals(tag)) {
            return new ActMoreApplicationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_more_application is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTMYQRCODE: {
          if ("layout/act_my_qrcode_0".equals(tag)) {
            return new ActMyQrcodeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_my_qrcode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTNEWRATE: {
          if ("layout/act_new_rate_0".equals(tag)) {
            return new ActNewRateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_new_rate is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTPRIVACYSET: {
          if ("layout/act_privacyset_0".equals(tag)) {
            return new ActPrivacysetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for act_privacyset is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACCESSIBILITYSET: {
          if ("layout/activity_accessibility_set_0".equals(tag)) {
            return new ActivityAccessibilitySetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_accessibility_set is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_changepassword_0".equals(tag)) {
            return new ActivityChangepasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_changepassword is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOUPON: {
          if ("layout/activity_coupon_0".equals(tag)) {
            return new ActivityCouponBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_coupon is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBITCARDRECORD: {
          if ("layout/activity_debitcardrecord_0".equals(tag)) {
            return new ActivityDebitcardrecordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_debitcardrecord is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGOUTACCOUNT: {
          if ("layout/activity_logout_account_0".equals(tag)) {
            return new ActivityLogoutAccountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_logout_account is invalid. Received: " + tag);
        }
        // Exact matching keeps this case apart from activity_logout_account above it. The tag
        // "layout/activity_logout_account_0" does not equal this string, even though one name is a
        // prefix of the other.
        case  LAYOUT_ACTIVITYLOGOUTACCOUNTSUCCESSED: {
          if ("layout/activity_logout_account_successed_0".equals(tag)) {
            return new ActivityLogoutAccountSuccessedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_logout_account_successed is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINNEW: {
          if ("layout/activity_main_new_0".equals(tag)) {
            return new ActivityMainNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAKECOLLECTIONSRECORDS: {
          if ("layout/activity_make_collections_records_0".equals(tag)) {
            return new ActivityMakeCollectionsRecordsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_make_collections_records is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWOPENDEVICE: {
          if ("layout/activity_new_open_device_0".equals(tag)) {
            return new ActivityNewOpenDeviceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_open_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWQUOTA: {
          if ("layout/activity_new_quota_0".equals(tag)) {
            return new ActivityNewQuotaBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_quota is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWVOUCHER: {
          if ("layout/activity_new_voucher_0".equals(tag)) {
            return new ActivityNewVoucherBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_voucher is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFYMANAGER: {
          if ("layout/activity_notify_manager_0".equals(tag)) {
            return new ActivityNotifyManagerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_notify_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONLINE: {
          if ("layout/activity_online_0".equals(tag)) {
            return new ActivityOnlineBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_online is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        // This layout and activity_accessibility_set hold distinct numbers, 22 and 8, and distinct
        // tags. A view tagged for one is rejected by the other's case.
        case  LAYOUT_ACTIVITYSETTINGACESSIBILITY: {
          if ("layout/activity_setting_acessibility_0".equals(tag)) {
            return new ActivitySettingAcessibilityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_acessibility is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTLECARDMANAGERMENT: {
          if ("layout/activity_settle_card_managerment_0".equals(tag)) {
            return new ActivitySettleCardManagermentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settle_card_managerment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPDATEIDCARD: {
          if ("layout/activity_updateidcard_0".equals(tag)) {
            return new ActivityUpdateidcardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_updateidcard is invalid. Received: " + tag);
        }
        case  LAYOUT_AUTHENTICATIONIDENTITYCARDPIC: {
          if ("layout/authentication_identity_card_pic_0".equals(tag)) {
            return new AuthenticationIdentityCardPicBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for authentication_identity_card_pic is invalid. Received: " + tag);
        }
        case  LAYOUT_AUTHENTICATIONSETTLECARD: {
          if ("layout/authentication_settle_card_0".equals(tag)) {
            return new AuthenticationSettleCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for authentication_settle_card is invalid. Received: " + tag);
        }
        case  LAYOUT_DATEFILTER: {
          if ("layout/date_filter_0".equals(tag)) {
            return new DateFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for date_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGHOME: {
          if ("layout/frag_home_0".equals(tag)) {
            return new FragHomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for frag_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAKECOLLECTIONSRECORDS: {
          if ("layout/fragment_make_collections_records_0".equals(tag)) {
            return new FragmentMakeCollectionsRecordsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_make_collections_records is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQRCODECOLLECTION: {
          if ("layout/fragment_qrcode_collection_0".equals(tag)) {
            return new FragmentQrcodeCollectionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_qrcode_collection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECYCLE: {
          if ("layout/fragment_recycle_0".equals(tag)) {
            return new FragmentRecycleBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recycle is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMNOTIFY: {
          if ("layout/fragment_system_notify_0".equals(tag)) {
            return new FragmentSystemNotifyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_notify is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVOUCHER: {
          if ("layout/fragment_voucher_0".equals(tag)) {
            return new FragmentVoucherBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_voucher is invalid. Received: " + tag);
        }
        // Reached when a single root view is supplied. That view is wrapped in a one-element array
        // because this binding's constructor takes an array of roots; the array overload below
        // builds the same class from several views.
        case  LAYOUT_INCLUDERECYCLERVIEW: {
          if ("layout/include_recyclerview_0".equals(tag)) {
            return new IncludeRecyclerviewBindingImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for include_recyclerview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTVOUCHER: {
          if ("layout/item_layout_voucher_0".equals(tag)) {
            return new ItemLayoutVoucherBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_voucher is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCAROUSELVIEW: {
          if ("layout/layout_carousel_view_0".equals(tag)) {
            return new LayoutCarouselViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_carousel_view is invalid. Received: " + tag);
        }
        // The "v7" is part of the layout name itself, so it must appear in the tag exactly as
        // written here.
        case  LAYOUT_LAYOUTQUOTADETAILV7: {
          if ("layout/layout_quota_detail_v7_0".equals(tag)) {
            return new LayoutQuotaDetailV7BindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_quota_detail_v7 is invalid. Received: " + tag);
        }
        case  LAYOUT_MYAUTHENTICATIONINFO: {
          if ("layout/my_authentication_info_0".equals(tag)) {
            return new MyAuthenticationInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_authentication_info is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWFRAGMENTMINEDETAIL: {
          if ("layout/new_fragment_mine_detail_0".equals(tag)) {
            return new NewFragmentMineDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_fragment_mine_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGPWD: {
          if ("layout/setting_pwd_0".equals(tag)) {
            return new SettingPwdBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for setting_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_SWITCHCUSTOMER: {
          if ("layout/switch_customer_0".equals(tag)) {
            return new SwitchCustomerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for switch_customer is invalid. Received: " + tag);
        }
        case  LAYOUT_TRADEDETAILTEXT: {
          if ("layout/trade_detail_text_0".equals(tag)) {
            return new TradeDetailTextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for trade_detail_text is invalid. Received: " + tag);
        }
        case  LAYOUT_TRADEDETAILTEXTBOTTOM: {
          if ("layout/trade_detail_text_bottom_0".equals(tag)) {
            return new TradeDetailTextBottomBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for trade_detail_text_bottom is invalid. Received: " + tag);
        }
        // Last case in the switch. A tag that matches builds the binding; any other tag ends in
        // the exception two lines down.
        case  LAYOUT_TRADERECORDDETAILS: {
          if ("layout/trade_record_details_0".equals(tag)) {
            return new TradeRecordDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for trade_record_details is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper has no binding for the layout. Tag problems never
    // reach this line, because they always throw inside the switch.
    return null;
  }

  /**
   * Builds a binding from several root views, as in a layout whose top level holds more than one
   * view. Only include_recyclerview is handled in this form. Every other layout, including the
   * other 43 known here, reaches return null, even if the ids are valid for the single-view
   * overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The guard comes before views[0] is read, so a null or empty array returns null instead of
    // throwing an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    // As in the single-view overload, an unknown layout id becomes 0 here and skips straight to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked. Any further roots in the array are passed to the
      // binding without inspection.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // A switch with one case: a known layout other than include_recyclerview matches nothing and
      // leaves the block without throwing.
      switch(localizedLayoutId) {
        case  LAYOUT_INCLUDERECYCLERVIEW: {
          if ("layout/include_recyclerview_0".equals(tag)) {
            return new IncludeRecyclerviewBindingImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for include_recyclerview is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Goes from a tag string such as "layout/setting_pwd_0" back to its resource id,
   * R.layout.setting_pwd, which is the reverse of the tag check in getDataBinder. Zero stands for
   * "not found" here too, both for a null tag and for any string not in the table.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get gives null for a missing key. The ternary checks for that before unboxing, so an
    // unknown tag yields 0 rather than a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a small id: 0 to "_all", 1 to "bankAccountName", 2 to
   * "customerInfo" and 3 to "viewModel". SparseArray.get returns null for any other id, so ids
   * such as 4 or -1 give null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Lists the other mappers whose layouts and variables this module's bindings depend on: the base
   * adapters mapper and the com.talnerel.http module's mapper. A new list is built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added. Both are constructed afresh on each call
    // instead of being cached.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.talnerel.http.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holding the table in a nested class means it is filled only when this class is first used.
   * That happens on the first convertBrIdToString call, not when the outer mapper loads.
   */
  private static class InnerBrLookup {
    /**
     * Keys are the variable ids and values are their names. The ids are dense, from 0 to 3, so
     * they match the capacity of 4.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Id 0 is given the name "_all"; the three real variable names follow in alphabetical order
      // with ids 1 to 3.
      sKeys.put(0, "_all");
      sKeys.put(1, "bankAccountName");
      sKeys.put(2, "customerInfo");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * Filled, like InnerBrLookup, only on first access, which here is the first getLayoutId call
   * with a non-null tag. Each key must be the exact tag string that getDataBinder compares against
   * for the same layout. If the two drift apart, getLayoutId and getDataBinder disagree about
   * which tags are valid.
   */
  private static class InnerLayoutIdLookup {
    /**
     * A capacity of 44 rounds up to a table of 64 slots. At the default load factor of 0.75, that
     * is a resize threshold of 48, so all 44 entries fit without the map resizing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(44);

    static {
      // Each key is "layout/" plus the layout name plus "_0", and each value is that layout's
      // R.layout id. Key and value name the same layout on every line, so a lookup gives the id
      // whose getDataBinder case expects that same tag.
      sKeys.put("layout/act_add_bank_info_0", com.talnerel.wallet.R.layout.act_add_bank_info);
      sKeys.put("layout/act_auth_upload_pic_0", com.talnerel.wallet.R.layout.act_auth_upload_pic);
      sKeys.put("layout/act_bind_dev_new_0", com.talnerel.wallet.R.layout.act_bind_dev_new);
      sKeys.put("layout/act_more_application_0", com.talnerel.wallet.R.layout.act_more_application);
      sKeys.put("layout/act_my_qrcode_0", com.talnerel.wallet.R.layout.act_my_qrcode);
      sKeys.put("layout/act_new_rate_0", com.talnerel.wallet.R.layout.act_new_rate);
      sKeys.put("layout/act_privacyset_0", com.talnerel.wallet.R.layout.act_privacyset);
      sKeys.put("layout/activity_accessibility_set_0", com.talnerel.wallet.R.layout.activity_accessibility_set);
      sKeys.put("layout/activity_changepassword_0", com.talnerel.wallet.R.layout.activity_changepassword);
      sKeys.put("layout/activity_coupon_0", com.talnerel.wallet.R.layout.activity_coupon);
      sKeys.put("layout/activity_debitcardrecord_0", com.talnerel.wallet.R.layout.activity_debitcardrecord);
      sKeys.put("layout/activity_logout_account_0", com.talnerel.wallet.R.layout.activity_logout_account);
      sKeys.put("layout/activity_logout_account_successed_0", com.talnerel.wallet.R.layout.activity_logout_account_successed);
      sKeys.put("layout/activity_main_new_0", com.talnerel.wallet.R.layout.activity_main_new);
      sKeys.put("layout/activity_make_collections_records_0", com.talnerel.wallet.R.layout.activity_make_collections_records);
      sKeys.put("layout/activity_new_open_device_0", com.talnerel.wallet.R.layout.activity_new_open_device);
      sKeys.put("layout/activity_new_quota_0", com.talnerel.wallet.R.layout.activity_new_quota);
      sKeys.put("layout/activity_new_voucher_0", com.talnerel.wallet.R.layout.activity_new_voucher);
      sKeys.put("layout/activity_notify_manager_0", com.talnerel.wallet.R.layout.activity_notify_manager);
      sKeys.put("layout/activity_online_0", com.talnerel.wallet.R.layout.activity_online);
      sKeys.put("layout/activity_setting_0", com.talnerel.wallet.R.layout.activity_setting);
      sKeys.put("layout/activity_setting_acessibility_0", com.talnerel.wallet.R.layout.activity_setting_acessibility);
      sKeys.put("layout/activity_settle_card_managerment_0", com.talnerel.wallet.R.layout.activity_settle_card_managerment);
      sKeys.put("layout/activity_updateidcard_0", com.talnerel.wallet.R.layout.activity_updateidcard);
      sKeys.put("layout/authentication_identity_card_pic_0", com.talnerel.wallet.R.layout.authentication_identity_card_pic);
      sKeys.put("layout/authentication_settle_card_0", com.talnerel.wallet.R.layout.authentication_settle_card);
      sKeys.put("layout/date_filter_0", com.talnerel.wallet.R.layout.date_filter);
      sKeys.put("layout/frag_home_0", com.talnerel.wallet.R.layout.frag_home);
      sKeys.put("layout/fragment_make_collections_records_0", com.talnerel.wallet.R.layout.fragment_make_collections_records);
      sKeys.put("layout/fragment_qrcode_collection_0", com.talnerel.wallet.R.layout.fragment_qrcode_collection);
      sKeys.put("layout/fragment_recycle_0", com.talnerel.wallet.R.layout.fragment_recycle);
      sKeys.put("layout/fragment_system_notify_0", com.talnerel.wallet.R.layout.fragment_system_notify);
      sKeys.put("layout/fragment_voucher_0", com.talnerel.wallet.R.layout.fragment_voucher);
      sKeys.put("layout/include_recyclerview_0", com.talnerel.wallet.R.layout.include_recyclerview);
      sKeys.put("layout/item_layout_voucher_0", com.talnerel.wallet.R.layout.item_layout_voucher);
      sKeys.put("layout/layout_carousel_view_0", com.talnerel.wallet.R.layout.layout_carousel_view);
      sKeys.put("layout/layout_quota_detail_v7_0", com.talnerel.wallet.R.layout.layout_quota_detail_v7);
      sKeys.put("layout/my_authentication_info_0", com.talnerel.wallet.R.layout.my_authentication_info);
      sKeys.put("layout/new_fragment_mine_detail_0", com.talnerel.wallet.R.layout.new_fragment_mine_detail);
      sKeys.put("layout/setting_pwd_0", com.talnerel.wallet.R.layout.setting_pwd);
      sKeys.put("layout/switch_customer_0", com.talnerel.wallet.R.layout.switch_customer);
      sKeys.put("layout/trade_detail_text_0", com.talnerel.wallet.R.layout.trade_detail_text);
      sKeys.put("layout/trade_detail_text_bottom_0", com.talnerel.wallet.R.layout.trade_detail_text_bottom);
      // Last of the 44 entries, one for each LAYOUT_ constant. A layout added above without its
      // line here makes getLayoutId return 0 for that tag.
      sKeys.put("layout/trade_record_details_0", com.talnerel.wallet.R.layout.trade_record_details);
    }
  }
}
