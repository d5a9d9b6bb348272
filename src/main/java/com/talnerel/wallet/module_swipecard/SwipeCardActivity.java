/*
 * Runs a card payment screen: the user types an amount on a custom keypad, may pick a coupon
 * customer, vouchers and a settlement mode (D0, T0 or T1), and confirms. Confirmation passes
 * through checkLocationAndPay and validateAndPay, which hand off to the presenter; the presenter
 * answers through the SwipeCardView callbacks, such as onLocationReceived, the device-list dialogs
 * and showBluetoothName. showBluetoothName builds the read-card intent and starts CardReadManager,
 * whose results open a finish screen. The steps share state through fields set along the way:
 * amount, selectedVouchers, arrivalMethod, couponCustomer, myExtra, insuranceRules and
 * selectedPos. Values for the next screen also go into the process-wide ConfigStore, which
 * onCreate clears.
 */
package com.talnerel.wallet.module_swipecard;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.http.common.event.InsuranceEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.honghao.HongbaoActivityInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.CardReadManager;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.main.coupon.coupon_home.CouponActivity;
import com.talnerel.wallet.main.coupon.CouponCache;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module.voucher.SelectVoucherActivity;
import com.talnerel.wallet.module_hongbao.PayFinishWithHongBaoActivity;
import com.talnerel.wallet.unionpay.UnionPayRelationHelper;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.CouponPayloadBuilder;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.VibrateUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.LinkMovement;
import com.talnerel.wallet.widget.ScInsuranceView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 刷卡界面
 */


public class SwipeCardActivity extends BaseWithPermissionActivity implements
        View.OnClickListener, SwipeCardView, CardReadListener, AmountKeyboardView.AmountKeyboardListener {

    //当前刷卡金额数
    private String amount = null;
    /**
     * Filled by the custom keyboard through setAmountTV; initViews sets TYPE_NULL on it.
     * validateAndPay and goToVoucherPage read it trimmed, and a voucher-screen result overwrites
     * it.
     */
    private EditText amountInput;
    private TextView cardInfoText;
    private TextView hongbaoText;
    private RelativeLayout payTypeLayout;
    /**
     * Set from request code 101 results to "-￥" plus the summed face values, or to a single space
     * when no voucher comes back.
     */
    private TextView voucherAmountText;//电子抵用券选择界面的实际优惠金额
    private TextView cardTailText;
    private TextView payTypeText;
    private TextView deviceText, bankNameText;
    private TextView magneticCardText;
    private ScInsuranceView insuranceView;
    private View insuranceLayout;
    private ImageView protocolCheck;
    private TextView agreementText;
    private LinearLayout protocolLayout;
    /**
     * Starts ticked and flips with the img_choose icon. The relation query in checkLocationAndPay
     * runs only when this is true and protocolLayout is visible.
     */
    private boolean protocolChecked = true;
    private RelativeLayout couponLayout;
    private View couponView;
    private ImageView backButton;
    private TextView helpText, titleText;
    private TextView couponText;
    private SwipeCardPresenter presenter;
    //当前选择的设备
    private Pos selectedPos;
    /**
     * Goes into the reader intent as vipFlag: 1 when true, 0 when false.
     */
    private boolean couponFlag = false;
    // 是否支持D0到账
    private boolean isD0 = false;
    // 是否支持T0到账
    boolean isT0 = false;
    /**
     * Set only by InsuranceEvent in onInsuranceBeanChange. When it is set and the insurance view
     * reports an amount, its premium goes into field 46 and ConfigStore.
     */
    private InsuranceBean.InsuranceRulesBean insuranceRules;
    /**
     * Null until onLocationReceived builds it. It is sent as the myExtra extra and fed to the
     * field 46 builder.
     */
    private MyExtra myExtra;
    /**
     * Upper bound checked in validateAndPay, taken from the auth limit in showCardLimit. While
     * null, no upper limit is checked.
     */
    private String maxAmount;
    /**
     * Mirrors the last flag given to setProgressVisible or setButtonEnabled. Every path that
     * restarts a device search forwards it to presenter.setSearching.
     */
    private boolean swipeFlag;
    /**
     * Kept so a cancelled pairing confirmation can reopen the same device list.
     */
    private ArrayList<DevInfo> devList;
    private CouponCustomerBean couponCustomer;
    /**
     * One of "D0", "T0" or "T1", set by setSwitches or the action sheet, and null before either
     * runs. It decides whether a deduct coupon is refused, encoded or left out in validateAndPay.
     */
    private String arrivalMethod;
    private String insuranceCompanyName;
    private String interestLossRate;
    /**
     * Keyed by voucher type, read as "DEDUCT_COUPON", "CASH_COUPON" and "RED_PACKET". A request
     * code 101 result replaces the whole map.
     */
    private HashMap<String, VoucherBean> selectedVouchers;
    /**
     * Serial numbers of every selected voucher, each followed by a comma, or null when none are
     * selected. Sent as the vouchersNos extra.
     */
    private String voucherNos;
    /**
     * Reset to empty at each validateAndPay. Holds at most one "serial|amount," entry for a deduct
     * coupon under T0.
     */
    private String deductCouponInfo = "";
    /**
     * Reset at each validateAndPay. Holds the cash coupon entry, then the red packet entry unless
     * its serial is already present.
     */
    private String cashCouponInfo = "";
    private RelativeLayout rootLayout;
    /**
     * Bounds of the red packet offer from showRedPacketActivity. showBluetoothName checks the
     * amount against them, inclusive at both ends.
     */
    private String redPacketMinAmt;
    private String redPacketMaxAmt;
    private boolean hongbaoEnabled;
    /**
     * Read in initData for the coupon_func_auth switch.
     */
    private CardAmountStore config;
    private AmountKeyboardView keyboard;
    /**
     * Log tag, assigned in initData before any logging here runs.
     */
    private String tag;

    /**
     * Called only from showBluetoothName, after validateAndPay has refreshed amount and both
     * coupon strings. The insurance fee is the single premium only when the rules carry one and
     * the insurance view reports an amount; otherwise it is an empty string.
     */
    private String buildField46() {
        String insurFee = "";
        if (insuranceRules != null && insuranceRules.getSinglePremium() != null) {
            String infoAmount = insuranceView.getInfoAmount();
            if (infoAmount != null) {
                insurFee = insuranceRules.getSinglePremium();
            }
        }
        return CouponPayloadBuilder.buildCouponBlock(
                amount, couponCustomer, arrivalMethod, insurFee,
                myExtra, deductCouponInfo, cashCouponInfo);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids are registered in bindListeners, and the insurance view's
        // image listener also points here.
        switch (v.getId()) {
            case R.id.swipecard_back:
                finish();
                break;
            case R.id.swipecard_help:
                goToHelp();
                break;
            case R.id.tv_num:
                // Opens the coupon customer picker with request code 100; onActivityResult stores
                // the chosen customer.
                Bundle couponBundle = new Bundle();
                couponBundle.putBoolean(CouponCache.requestedFlagKey, true);
                Intent couponIntent = new Intent(context, CouponActivity.class);
                couponIntent.putExtras(couponBundle);
                startActivityForResult(couponIntent, 100);
                break;
            case R.id.swipecard_ratio://到账方式
                // The D0 option is always offered as enabled here; only T0 depends on the flag
                // from setSwitches.
                selectSettleType(true, isT0);
                break;
            case R.id.bank_card_no:
                goToCreditCode();
                break;
            case R.id.btn_authentication://选择设备
                reselectPos();
                break;
            case R.id.hongbao_info:
                openWebAsset(R.string.hongbao_rule_url);
                break;
            case R.id.iv_rate_tip:
            case R.id.tv_rate_tip:
                openWebAsset(R.string.rate_rule_url);
                break;
            case R.id.img_choose:
                // Icon and flag change together, so the picture always matches the value
                // checkLocationAndPay reads.
                if (protocolChecked) {//已勾选则点击后设置为未勾选状态
                    protocolCheck.setBackgroundResource(R.mipmap.not_agree);
                    protocolChecked = false;
                } else {
                    protocolCheck.setBackgroundResource(R.mipmap.agreevip);
                    protocolChecked = true;
                }
                break;
            case R.id.layout_voucher:
                goToVoucherPage();
                break;
        }
    }

    @Override
    protected void initData() {
        // The tag, voucher map and presenter are created first, because every later call in this
        // method and its callbacks depends on them.
        tag = "SwipeCard.View";
        selectedVouchers = new HashMap<>();
        UserInfoUtils.getMerchantCode(context);
        presenter = new SwipeCardPresenterImpl(context, this);
        config = CardAmountStoreFactory.getInstance();
        // The config value defaults to "0", so coupon views stay hidden unless the stored value is
        // exactly "1".
        String couponAuth = config.getString("coupon_func_auth", "0");
        if (!"1".equals(couponAuth)) {
            couponView.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
        }
        // Stops any running search before startSearch further down begins a new one.
        presenter.stopSearch();
        // Without an intent, none of the five presenter loads below are issued.
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // The coupon customer is optional; when present its name shows in the theme colour, as
        // after the picker returns.
        if (bundle != null && bundle.containsKey("coupon")) {
            couponCustomer = (CouponCustomerBean) bundle.getSerializable("coupon");
            if (couponCustomer != null) {
                couponText.setText(couponCustomer.getCustomerName());
                couponText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            }
        }
        // Five requests go out back to back. Their answers come back through the view callbacks in
        // whatever order the presenter delivers them.
        presenter.loadBindDevices();
        presenter.startSearch();
        presenter.checkBind();
        presenter.queryInsurance();
        presenter.loadBluetoothList();
    }

    @Override
    public void showEmptyState() {
        // Falls back to the card number stored for the user, wrapped in full-width parentheses.
        cardTailText.setText("（" + UserInfoUtils.getCardNo(this) + "）");
    }

    @Override
    public void clearDisplay() {
        insuranceView.setVisibility(View.GONE);
        insuranceLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        // A retry restarts the presenter flow the same way a reconnect does.
        presenter.init();
    }

    @Override
    public void onReconnect() {
        presenter.init();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super.onCreate runs initData, which touches couponView, couponLayout and couponText,
        // after initViews has found them.
        super.onCreate(bundle);
        // Subscribes for InsuranceEvent; onDestroy removes the subscription only if it is still
        // registered.
        EventBus.getDefault().register(this);
        // Removes keys that showBluetoothName put into the shared store for an earlier payment
        // before this screen fills them again.
        ConfigStore.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The teardown (scan receiver, requests, location) runs when the screen closes; run when
        // the insurance answer came, it cut off a collection already under way.
        presenter.resetState();
    }

    @Override
    public void setProgressVisible(boolean show) {
        // Keeps the flag and pushes it to the presenter, the same as setButtonEnabled.
        swipeFlag = show;
        presenter.setSearching(swipeFlag);
    }

    @Override
    public void showStep(int msg) {
        // Shows the loading overlay with an empty title and the given value as its last argument.
        LoadingUtils.showLoading(context, "", 0, msg);
    }

    @Override
    public void showSearchDialog() {
        // No device on record yet: search for readers as the repair button does.
        showStep(60);
        // Reuses the last known search flag rather than setting a new one.
        presenter.setSearching(swipeFlag);
    }

    @Override
    public void showInsurance(InsuranceBean insuranceBean) {
        // Ties the insurance view to the amount field and the settlement label, then shows both
        // insurance containers.
        insuranceView.bindInsuranceInput(amountInput, insuranceBean.getInsuranceRules(), payTypeText, false);
        insuranceView.setVisibility(View.VISIBLE);
        insuranceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the coupon customer and vouchers as
        // they were.
        if (RESULT_OK == resultCode) {
            if (requestCode == 100 && data != null) {
                couponCustomer = (CouponCustomerBean) data.getSerializableExtra("coupon");
                couponText.setText(couponCustomer.getCustomerName());
                couponText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            } else if (requestCode == 101 && data != null) {//把电子抵用券选择界面返回的参数传给支付界面
                // The amount returned by the voucher screen replaces what the user typed.
                amountInput.setText(data.getStringExtra("amount"));
                HashMap<String, VoucherBean> vBeans = (HashMap<String, VoucherBean>) data.getSerializableExtra("selscted_voucher");
                selectedVouchers = vBeans;
                if (selectedVouchers != null && selectedVouchers.size() > 0) {
                    // Sums face values, skipping empty ones. For example, vouchers of "5" and
                    // "2.5" give 7.5 and the label "-￥7.5".
                    Float vouchMoney = 0F;
                    for (Map.Entry<String, VoucherBean> entry : selectedVouchers.entrySet()) {
                        VoucherBean value = entry.getValue();
                        if (!TextUtils.isEmpty(value.getCouponFaceVal())) {
                            vouchMoney += Float.parseFloat(value.getCouponFaceVal());
                        }
                    }
                    if (vouchMoney > 0) {//已有抵用券信息
                        voucherAmountText.setText("-￥" + vouchMoney);
                    } else {
                        // A total of zero leaves the label as it was; the map has already been
                        // replaced.
                        return;
                    }
                } else {
                    // An empty or missing map blanks the label with a space.
                    voucherAmountText.setText(" ");
                }
            }
        }
    }

    @Override
    public void onConfirmPay() {
        // Keypad confirm key; entry point of the payment flow.
        checkLocationAndPay();
    }

    public void checkLocationAndPay() {
        // Drops repeated taps that isFastClick reports as too quick.
        if (RxLifecycleActivity.isFastClick()) return;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Dismisses any loading overlay before the no-network toast, so the toast is not
            // hidden behind it.
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(context, context.getString(R.string.good_list_no_net));
            return;
        }
        if (!isBluetoothEnabled()) {
            MessageUtils.showToast(context, getResources().getString(R.string.open_bluetooth));
            return;
        }
        if (!AndPermission.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION")) {
            MessageUtils.showToast(context, getString(com.talnerel.base.R.string.open_location_permission));
            // Request code 301 is matched in onPermissionGranted and onPermissionDenied, which
            // continue or stop the flow.
            checkAndRequestPermissions(301, "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION");
        } else {
            // 检查是否启用了GPS服务
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                // 没有启用，发起提示开启GPS服务
                LocationHelper.openGps(this);
                // After sending the user to the location settings the flow stops; the user has to
                // press confirm again.
                return;
            }
            if (protocolChecked && protocolLayout.getVisibility() == View.VISIBLE) {
                // Runs only when the protocol row is shown, which initProtocolText does when the
                // promotion is enabled, and the box is ticked.
                UnionPayRelationHelper.queryUnionPayRelation();
            }
            validateAndPay();
        }
    }

    private void reselectPos() {
        // Re-selecting a device asks the presenter to reload rather than opening a list directly.
        presenter.reload();
    }

    private void bindSelectedPos() {
        // Needs a non-null selectedPos; validateSelectedPos, its only caller, checks that. Copies
        // the identifier into id and the name into name.
        DevInfo devInfo = new DevInfo();
        devInfo.setId(selectedPos.getIdentifier());
        devInfo.setName(selectedPos.getName());
        presenter.selectDevice(devInfo);
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> granted) {
        String brand = Build.BRAND;
        if (requestCode == 301) {
            // Matches brand substrings. For the two brands checked, payment resumes from the
            // WalletUtils location callback; other brands go straight to validateAndPay.
            if (brand.contains("Xiaomi") || brand.contains("Meizu")) {
                WalletUtils.checkLocationPermission(context, brand, () -> retryPay());
            } else {
                validateAndPay();
            }
        }
    }

    private void retryPay() {
        validateAndPay();
    }

    /**
     * Checks the amount in order: not empty and not ".", nonzero, at least 10, and at most
     * maxAmount when known. For example "5" gets the low-amount toast, "0.00" the input toast, and
     * "60000" against a max of "50000" the high-amount toast.
     */
    private void validateAndPay() {
        // The field is refreshed here; showBluetoothName and buildField46 later read this value.
        amount = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(amount) || ".".equals(amount)) {
            MessageUtils.showToast(context, getString(R.string.swipecard_input));
            return;
        }
        if (Double.parseDouble(amount) == 0) {
            MessageUtils.showToast(context, getString(R.string.swipecard_input));
            return;
        }
        if (Double.parseDouble(amount) < 10.0) {
            MessageUtils.showToast(context, getString(R.string.swipecard_low_amount));
            return;
        }
        if (maxAmount != null && Double.parseDouble(amount) > Double.parseDouble(maxAmount)) {
            MessageUtils.showToast(context, getString(R.string.swipecard_high_amount, maxAmount));
            return;
        }
        // Clears both coupon strings, so entries from an earlier attempt never reach field 46.
        deductCouponInfo = "";
        cashCouponInfo = "";
        //判断到账方式是否有使用抵用券资格
        if ("T1".equals(arrivalMethod) && selectedVouchers.containsKey("DEDUCT_COUPON")) {
            // A deduct coupon with T1 stops the payment. Under D0 or a null mode the deduct coupon
            // is not encoded, and the payment goes on.
            MessageUtils.showToast(context, "抵用券无法适用T1结算，请更换");
            return;
        } else if ("T0".equals(arrivalMethod) && selectedVouchers.containsKey("DEDUCT_COUPON")) {
            VoucherBean voucherBean = selectedVouchers.get("DEDUCT_COUPON");
            // Encodes the deduct coupon as serial, "|", formatted face value, ",". For example a
            // serial A1 of face value 5 gives "A1|" plus the formatted 5 plus ",".
            deductCouponInfo = voucherBean.getIssueSerialno() + "|" + AmountFormatter.formatAmount(voucherBean.getCouponFaceVal()) + ",";
        }
        //判断其他类型的劵
        if (selectedVouchers.containsKey("CASH_COUPON")) {
            VoucherBean cashCouponBean = selectedVouchers.get("CASH_COUPON");
            // A cash coupon always becomes the first entry of cashCouponInfo.
            cashCouponInfo = cashCouponBean.getIssueSerialno() + "|" + AmountFormatter.formatAmount(cashCouponBean.getCouponFaceVal()) + ",";
        }
        if (selectedVouchers.containsKey("RED_PACKET")) {
            VoucherBean redPacketBean = selectedVouchers.get("RED_PACKET");
            // The red packet starts the string when there is no cash coupon. Otherwise it is
            // appended unless its serial is already contained, so "C1|x," plus packet R1 becomes
            // "C1|x,R1|y,".
            if (TextUtils.isEmpty(cashCouponInfo)) {
                cashCouponInfo = redPacketBean.getIssueSerialno() + "|" + AmountFormatter.formatAmount(redPacketBean.getCouponFaceVal()) + ",";
            } else if (!cashCouponInfo.contains(redPacketBean.getIssueSerialno())) {
                cashCouponInfo = cashCouponInfo + redPacketBean.getIssueSerialno() + "|" + AmountFormatter.formatAmount(redPacketBean.getCouponFaceVal()) + ",";
            }
        }
        LogUtils.debug(tag, "_voucher==" + cashCouponInfo);
        LogUtils.debug(tag, "deductCoupon==" + deductCouponInfo);
        LogUtils.debug(tag, "到账方式==" + arrivalMethod);
        // Collects every voucher serial, whatever its type. {CASH_COUPON: C1, RED_PACKET: R1}
        // yields "C1,R1," in the map's iteration order, which need not match selection order.
        if (selectedVouchers != null && selectedVouchers.size() > 0) {
            voucherNos = "";
            Set<Map.Entry<String, VoucherBean>> entries = selectedVouchers.entrySet();
            for (Map.Entry<String, VoucherBean> entry : entries) {
                VoucherBean value = entry.getValue();
                voucherNos += value.getIssueSerialno() + ",";
            }
            // With vouchers the presenter gets the serial list and amount; without, voucherNos is
            // set to null and the presenter flow restarts through init.
            presenter.saveBluetooth(voucherNos, amount);
        } else {
            voucherNos = null;
            presenter.init();
        }

    }

    @Override
    public void showCandidateDevices(ArrayList<DevInfo> devList) {
        // The list is stored before the empty check, so a null or empty list is kept too. Only a
        // non-empty list opens the dialog with the repair button.
        this.devList = devList;
        if (devList == null || devList.size() == 0) {
            MessageUtils.showToast(context, getString(R.string.pay_bind_device));
            return;
        }
        showDeviceList2(devList);
    }

    private void validateSelectedPos() {
        // Reached after a location fix. With a device on record it binds that device; otherwise it
        // shows loading and asks the presenter to reload.
        if (selectedPos != null) {
            bindSelectedPos();
        } else {
            showStep(60);
            presenter.reload();
        }
    }

    @Override
    public void showSelectedDevice(DevInfo devInfo) {
        // Re-reads the checked device for the current user and merchant from the Pos store.
        // Confirming the dialog runs onSelectDevice, which retries the payment.
        showEmpty();
        selectedPos = new Pos().getChkItem(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        DialogUtil.showSimpleDialog(context, getString(R.string.prompt), getString(R.string.pay_select_device_success), getString(com.talnerel.base.R.string.confirm),
                (dialog, which) -> onSelectDevice(dialog, which));
    }

    private void connectDevice(DevInfo dev) {
        // Binding goes through the presenter; its outcome returns through callbacks such as
        // showConnectFailed or showSuccess.
        presenter.bindDeviceItem(dev);
    }

    //蓝牙打开状态
    @SuppressLint("MissingPermission")
    private boolean isBluetoothEnabled() {
        // Bluetooth must be on before the payment flow continues.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter.isEnabled();
    }

    private void onSelectDevice(DialogInterface dialog, DialogAction which) {
        // After a device is chosen the whole validation reruns, so every amount and voucher check
        // applies again before binding.
        dialog.dismiss();
        validateAndPay();
        LogUtils.debug(tag, "已选择设备：" + selectedPos.getName());
    }

    @Override
    public void showDeviceList(ArrayList<DevInfo> devList) {
        // A list without a repair button (empty positive text) and pairing type 0. A tap asks for
        // confirmation; a long press vibrates for 300 ms and binds without asking.
        this.devList = devList;
        ArrayList<String> items = new ArrayList<>();
        for (DevInfo dev : devList) {
            items.add(dev.getName());
        }
        DialogUtil.showAdapterDialog(context, getString(R.string.pay_select_device), Html.fromHtml(getString(R.string.dialog_device_hint)), "", getString(com.talnerel.base.R.string.cancel),
                items, devList, new DialogUtil.AdapterDialogCallback() {
                    @Override
                    public void onNegative3(DialogInterface dialog, DialogAction which) {
                        showEmpty();
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive3(DialogInterface dialog, DialogAction which) {
                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        confirmDevice((DevInfo) obj, 0);
                    }

                    @Override
                    public void onItemLongSelected(DialogInterface dialog, Object item) {
                        dialog.dismiss();
                        VibrateUtils.vibrate(context, 300);
                        connectDevice((DevInfo) item);
                    }
                });
    }

    private void showDeviceList2(ArrayList<DevInfo> devList) {
        // The same list as showDeviceList but with a repair button and pairing type 1. The repair
        // button shows loading and restarts the device search.
        ArrayList<String> items = new ArrayList<>();
        for (DevInfo dev : devList) {
            items.add(dev.getName());
        }
        DialogUtil.showAdapterDialog(context, getString(R.string.pay_select_device), Html.fromHtml(getString(R.string.dialog_device_hint)),
                getString(R.string.pay_device_repair), getString(com.talnerel.base.R.string.cancel),
                items, devList, new DialogUtil.AdapterDialogCallback() {
                    @Override
                    public void onNegative3(DialogInterface dialog, DialogAction which) {
                        showEmpty();
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive3(DialogInterface dialog, DialogAction which) {
                        // Restarts the search with the current flag instead of choosing a device.
                        showStep(60);
                        presenter.setSearching(swipeFlag);
                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object obj) {
                        dialog.dismiss();
                        confirmDevice((DevInfo) obj, 1);
                    }

                    @Override
                    public void onItemLongSelected(DialogInterface dialog, Object item) {
                        dialog.dismiss();
                        VibrateUtils.vibrate(context, 300);
                        connectDevice((DevInfo) item);
                    }
                });
    }

    private void confirmDevice(DevInfo dev, int type) {
        // Looks up the stored Pos by the chosen id. With no record it binds. Already connected
        // with isInitial 2 it binds; already connected otherwise it only shows a toast. Not
        // connected with isInitial 1 it switches to it locally; not connected otherwise it binds.
        DialogUtil.showConfirmDialog(context, getString(R.string.prompt), getString(R.string.pair_this_device, dev.getName()), getString(R.string.confirm), getString(com.talnerel.base.R.string.cancel),
                new DialogUtil.ConfirmDialogCallback() {

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        Pos chkPos = new Pos().getPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), dev.getId());
                        if (chkPos != null) {
                            if (chkPos.getIsConnect() == 1) {
                                if (chkPos.getIsInitial() == 2) {
                                    connectDevice(dev);
                                } else {
                                    MessageUtils.showToast(context, getString(R.string.pay_current_device));
                                }
                            } else {
                                if (chkPos.getIsInitial() == 1) {
                                    // The switch goes ahead only if clearing every other device
                                    // succeeds; if it fails, nothing changes and no message
                                    // appears.
                                    boolean isUpdated = chkPos.setAllNotConnect(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
                                    if (isUpdated) {
                                        chkPos.setConnectByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), dev.getId(), 1);
                                        // The stored Pos becomes the selected one before
                                        // showSelectedDevice re-reads the checked device from the
                                        // store.
                                        selectedPos = chkPos;
                                        showSelectedDevice(dev);
                                    }
                                } else {
                                    connectDevice(dev);
                                }
                            }
                        } else {
                            connectDevice(dev);
                        }
                    }

                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Cancelling reopens the list the request came from: type 1 is the list
                        // with the repair button, type 0 the plain one.
                        if (type == 1) {
                            showDeviceList2(devList);
                        } else if (type == 0) {
                            showDeviceList(devList);
                        }
                    }
                });
    }

    @Override
    public void showSerialNumber(String serialNo) {
        // Shows the connect-failure prompt with a single dismiss button.
        DialogUtil.showSimpleDialog(context, getString(R.string.prompt), getString(R.string.pay_device_connect_fail), getString(com.talnerel.base.R.string.confirm),
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void showConnectFailed() {
        // Dismisses the loading overlay before the bind-failure prompt.
        showEmpty();
        DialogUtil.showSimpleDialog(context, getString(R.string.prompt), getString(R.string.pay_device_bind_fail), getString(com.talnerel.base.R.string.confirm),
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void showNoDevice() {
        // With no device found the presenter flow restarts through init.
        presenter.init();
    }

    @Override
    public void showNoBindDevice() {
        showEmpty();
        // Modify restarts the presenter flow; exit closes the screen.
        DialogUtil.showConfirmDialog(context, getString(R.string.prompt), getString(R.string.pay_no_device), getString(com.talnerel.base.R.string.modify), getString(R.string.exit), new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                presenter.init();
            }

            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onLocationReceived(String latitude, String longitude, String cityCode, String adCode, String address) {
        // Each fix replaces myExtra with a new object and then moves on to device selection, so
        // the location always comes before binding.
        LogUtils.debug(tag, "位置信息：[经度：" + longitude + "][纬度：" + latitude + "][城市编码：" + cityCode + "]");
        myExtra = new MyExtra();
        myExtra.setLatitude(latitude);
        myExtra.setLongitude(longitude);
        myExtra.setCityCode(cityCode);
        myExtra.setAdCode(adCode);
        myExtra.setTransDetailAddress(address);
        validateSelectedPos();
    }

    @Override
    public void showCardLimit(String magneticLimit, String icLimit, String authLimit) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(icLimit)) {
            builder.append("IC卡");
            builder.append(icLimit);
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(authLimit)) {
            maxAmount = authLimit;
            builder.append(" 认证卡");
            builder.append(authLimit);
            builder.append(" ");
        }
        cardInfoText.setText(builder.toString());
        if (!TextUtils.isEmpty(magneticLimit)) {
            // Reuses the builder after its contents already went to cardInfoText. The
            // magnetic-card text is set but the view is hidden.
            builder.delete(0, builder.length()).append("磁条卡").append(magneticLimit).append(" ");
            magneticCardText.setText(builder.toString());
            magneticCardText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String msg) {
        // Shows the message as a toast, then dismisses the loading overlay.
        MessageUtils.showToast(context, msg);
        showEmpty();
    }

    @Override
    public void showBluetoothName(String mBluetoothAddress) {
        // Needs selectedPos set and amount validated. Builds the reader intent extras and fills
        // ConfigStore for the screens that follow, then starts reading with this activity as the
        // listener.
        Intent intent = new Intent();
        intent.putExtra("amount", amount);
        intent.putExtra("vipFlag", couponFlag ? 1 : 0);
        intent.putExtra("identifier", selectedPos.getIdentifier());
        // The buy count is always sent as "0".
        intent.putExtra("buyCount", "0");
        if (couponCustomer != null) {
            intent.putExtra("bankCustomerNo",
                    couponCustomer.getBankCustomerNo());
            intent.putExtra("recommendCusNo",
                    couponCustomer.getRecommendCusNo());
            // The coupon customer goes both into the intent, as two numbers, and whole into
            // ConfigStore.
            ConfigStore.getInstance().put("holder_coupon", couponCustomer);
        }
        // Insurance values are stored only when rules exist and the view reports an amount, which
        // matches the condition in buildField46.
        if (insuranceRules != null&& insuranceView.getInfoAmount()!=null) {
            ConfigStore.getInstance().put("insurFee", insuranceRules.getSinglePremium());
            ConfigStore.getInstance().put("claimsAmount", insuranceView.getInfoAmount());
            ConfigStore.getInstance().put("insuranceCompanyName", insuranceCompanyName);
            ConfigStore.getInstance().put("interestLossRate", interestLossRate);
            ConfigStore.getInstance().put("capitalSafetyLimit", insuranceRules.getCapitalSafetyLimit());
        }
        // The enable flag is always written; the support flag is written only when enabled. With a
        // range of 10 to 5000, an amount of 100 stores true and 5 stores false.
        ConfigStore.getInstance().put("hongbao_activity_enable", hongbaoEnabled);
        if (hongbaoEnabled) {
            boolean hongbaoSupported = AmountFormatter.isGreaterOrEqual(amount, redPacketMinAmt)
                    && AmountFormatter.isGreaterOrEqual(redPacketMaxAmt, amount);
            ConfigStore.getInstance().put("hongbao_support_amount", hongbaoSupported);
        }
        intent.putExtra("myExtra", myExtra);
        intent.putExtra("vouchersNos", voucherNos);
        String fd46 = buildField46();
        LogUtils.debug(tag, "build46==" + fd46);
        LogUtils.debug(tag, "到账方式==" + arrivalMethod);
        intent.putExtra("field46", fd46);
        // The reader reports back through onCardRead or onCardReadResult.
        CardReadManager.getInstance().startReadCard(context, intent, this);
    }

    @Override
    public void showRedPacketActivity(HongbaoActivityInfo activityInfo) {
        LogUtils.debug(tag, "参与红包活动");
        // Stores the offer range used later by showBluetoothName, then shows the offer text with
        // the min and max filled in.
        hongbaoEnabled = true;
        redPacketMinAmt = activityInfo.getRedPacketMinAmt();
        redPacketMaxAmt = activityInfo.getRedPacketMaxAmt();
        hongbaoText.setVisibility(View.VISIBLE);
        hongbaoText.setText(String.format(this.getString(R.string.text_hongbao), redPacketMinAmt, redPacketMaxAmt));
    }

    @Override
    public void showPlaceholder() {
        // Hides the offer text; showBluetoothName then writes only a false enable flag.
        LogUtils.debug(tag, "不参与红包活动");
        hongbaoText.setVisibility(View.GONE);
        hongbaoEnabled = false;
    }

    @Override
    public void setButtonEnabled(boolean show) {
        // Same effect as setProgressVisible: keeps the flag and forwards it.
        swipeFlag = show;
        presenter.setSearching(swipeFlag);
    }

    @Override
    public void showWarning(String msg) {
        // Dismisses loading, then shows the message under the success title.
        showEmpty();
        DialogUtil.showSimpleDialog(context, getString(R.string.popup_success), msg, getString(R.string.confirm), (DialogInterface dialog, DialogAction which) -> dialog.dismiss());
    }

    @Override
    public void showRemark(String remark) {
        // Dismisses loading and hides both insurance containers.
        showEmpty();
        insuranceView.setVisibility(View.GONE);
        insuranceLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSwitches(boolean isD0s, boolean isT0s) {
        // Chooses the default mode by precedence D0, then T0, then T1. For example isD0s false and
        // isT0s true sets "T0".
        payTypeLayout.setVisibility(View.VISIBLE);

        isT0 = isT0s;
        isD0 = isD0s;

        payTypeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));

        if (isD0s) {
            arrivalMethod = "D0";
            payTypeText.setText(getString(R.string.swipe_card_day_pay));
        } else {
            if (isT0s) {
                arrivalMethod = "T0";
                payTypeText.setText(getString(R.string.swipe_card_t0));
            } else {
                arrivalMethod = "T1";
                payTypeText.setText(getString(R.string.swipe_card_t1));
            }
        }
    }

    private void selectSettleType(boolean mD0Enable, boolean mT0Enable) {
        // Animates the layout changes under rootLayout that follow from the sheet; the API check
        // keeps this to versions that support transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(rootLayout);
        }
        // The sheet callbacks set the mode: onCall and onDelete give T1 with different labels,
        // onCopy gives D0, and onSelectChanged(true) gives T0. onSelectChanged(false) shows a
        // toast and leaves the mode unchanged.
        DialogUtil.showActionSheet(this, mD0Enable, mT0Enable, isD0, new DialogUtil.ActionSheetCallback() {
            @Override
            public void onCall() {//选择T1
                arrivalMethod = "T1";
                payTypeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                payTypeText.setText(getString(R.string.swipe_card_t1));
            }

            @Override
            public void onClose() {
                String webHost2 = UrlUtils.getBaseUrl(context);
                // Cuts the base URL to its parent folder: "a/b/c/" and "a/b/c" both become "a/b/",
                // and the agreement path is then appended.
                int index2 = webHost2.lastIndexOf("/", webHost2.length() - 1 - 1) + 1;
                webHost2 = webHost2.substring(0, index2);
                String url = webHost2 + getResources().getString(R.string.terminal_agreement);
                showProtocol(url, R.string.terminal_agreement_title);
            }

            @Override
            public void onCopy() {//选择D0
                arrivalMethod = "D0";
                payTypeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                payTypeText.setText(getString(R.string.swipe_card_day_pay));
            }

            @Override
            public void onSelectChanged(boolean isT0) {
                if (isT0) {
                    arrivalMethod = "T0";
                    payTypeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                    payTypeText.setText(getString(R.string.swipe_card_t0));
                } else {
                    MessageUtils.showToast(context, getString(R.string.batt_optimizations));
                }
            }

            @Override
            public void onDelete() {
                arrivalMethod = "T1";
                payTypeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                payTypeText.setText(getString(R.string.swipe_card_t1_payed1));
            }
        });

    }

    @Override
    public void showArrayMethod(CustomerArrayMethodBean CusMentBean) {
        // Passes the merged fee to the keypad, then the settlement fields to the presenter for
        // binding, then asks for coupons.
        LogUtils.debug(tag, "获取到账方式成功");
        //合并费率
        keyboard.setMergeFee(CusMentBean.getMergeFee());
        presenter.bindDevice(CusMentBean.getServerDate(), CusMentBean.getT0SettleTime(), CusMentBean.getT0(), CusMentBean.getT1(), CusMentBean.getD1Pos());
        presenter.refreshCoupons();
    }

    @Override
    public void showCustomerInfo(BaseCustomerInfoBean customerInfo) {
        // Needs both the account number and the bank name. "6222001234" shows "(1234)" with the
        // card icon. A non-null bean missing either field leaves the label unchanged; a null bean
        // falls back to the stored card number.
        if (customerInfo != null) {
            String bankAccountNo = customerInfo.getBankAccountNo();
            String openBankName = customerInfo.getOpenBankName();
            if (!TextUtils.isEmpty(bankAccountNo) && !TextUtils.isEmpty(openBankName)) {
                bankNameText.setText(openBankName);
                String card = "(" + bankAccountNo.substring(bankAccountNo.length() - 4) + ")";
                cardTailText.setText(card);
                Drawable dal = getDrawable(R.mipmap.bank_card_ico);
                bankNameText.setCompoundDrawablesWithIntrinsicBounds(dal, null, null, null);
            }
        } else {
            cardTailText.setText("（" + UserInfoUtils.getCardNo(this) + "）");
        }
    }

    @Override
    public void showInsuranceDetail(InsuranceBean insuranceBean) {
        showEmpty();
        insuranceCompanyName = insuranceBean.getInsuranceCompanyName();
        interestLossRate = insuranceBean.getInterestLossRate();
        presenter.onInsuranceLoaded(insuranceBean);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(rootLayout);
        }
    }

    @Override
    public void showInsurancePolicy(InsuranceBean insuranceBean) {
        // Shows the same insurance binding as showInsurance.
        insuranceView.bindInsuranceInput(amountInput, insuranceBean.getInsuranceRules(), payTypeText, false);
        insuranceView.setVisibility(View.VISIBLE);
        insuranceLayout.setVisibility(View.VISIBLE);
    }

    private void goToCreditCode() {
        startActivity(new Intent(context, NewQuotaActivity.class));
    }

    private void goToHelp() {
        SwipeCardHelpActivity.start(context);
    }

    private void goToVoucherPage() {
        // Checks only that the amount is non-empty, not ".", and nonzero; the minimum and maximum
        // are checked only at payment.
        amount = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            MessageUtils.showToast(context, getString(R.string.swipecard_input));
            return;
        }
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(amount) || ".".equals(amount)) {
            MessageUtils.showToast(context, getString(R.string.swipecard_input));
            return;
        }
        if (Double.parseDouble(amount) == 0) {
            MessageUtils.showToast(context, getString(R.string.swipecard_input));
            return;
        }
        Intent intent = new Intent(context, SelectVoucherActivity.class);
        // The voucher screen gets the amount and current mode; its answer returns under request
        // code 101.
        intent.putExtra("amount", amount);
        intent.putExtra("arrival_method", arrivalMethod);
        startActivityForResult(intent, 101);
    }

    /**
     * 初始化协议文本
     */
    private void initProtocolText() {
        // Shows the protocol row only when the promotion is enabled. The two links cover fixed
        // character ranges 21–31 and 32–46 of the string resource, so changing that text needs the
        // offsets changed too.
        UnionPayRelationHelper.checkPromotionStatus(new UnionPayRelationHelper.PromotionCallback() {
            @Override
            public void onPromotionEnabled() {
                protocolLayout.setVisibility(View.VISIBLE);
                String str = getString(R.string.swipecard_protocol_checked);
                SpannableString ss = new SpannableString(str);
                ClickableLinkSpan bankProLink = new ClickableLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openBankProtocol();
                    }
                };
                // The ranges are end-exclusive, so this span covers characters 21 through 30 and
                // is both clickable and coloured.
                ss.setSpan(bankProLink, 21, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.theme_color)),
                        21, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableLinkSpan userAuthLink = new ClickableLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUserAuthAgreement();
                    }
                };
                ss.setSpan(userAuthLink, 32, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.theme_color)),
                        32, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without this movement method the clickable spans would not receive taps.
                agreementText.setMovementMethod(LinkMovement.getInstance());
                agreementText.setText(ss);
            }

            @Override
            public void onPromotionDisabled() {
                protocolLayout.setVisibility(View.GONE);
            }
        });
    }


    private void openUserAuthAgreement() {
        // Opens a bundled asset page with a fixed title and a close control.
        Intent intent = new Intent(this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "云闪付APP用户授权协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", "file:///android_asset/云闪付APP用户授权协议.html");
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openBankProtocol() {
        // Same as openUserAuthAgreement, but opens the other bundled agreement page.
        Intent intent = new Intent(this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "银联用户服务协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", "file:///android_asset/银联用户服务协议.html");
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showProtocol(String url, int resId) {
        // Shows the agreement in a dialog web view instead of a new screen.
        DialogUtil.showWebViewDialog(SwipeCardActivity.this, url, resId);
    }


    private void openWebAsset(int resId) {
        Bundle bundle;
        Intent intent;
        String webHost = UrlUtils.getBaseUrl(context);
        // 截取到服务地址的上一级目录
        int index = webHost.lastIndexOf("/", webHost.length() - 1 - 1) + 1;
        webHost = webHost.substring(0, index);
        String url = webHost + getResources().getString(resId);

        bundle = new Bundle();
        intent = new Intent(context, WebActivity.class);
        bundle.putString("web:url", url);
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void showMessage(String msg) {
        // Hides the card limits label.
        cardInfoText.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showPos(Pos pos) {
        // Later binding and the reader intent use this device.
        this.selectedPos = pos;
    }

    @Override
    public void showSuccess() {
        // Clearing the device makes the next validateSelectedPos take the reload path.
        selectedPos = null;
        presenter.reload();
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> permissions) {
        // Only the location request code 301 gets the permission toast.
        if (requestCode == 301) {
            MessageUtils.showToast(context, getString(com.talnerel.base.R.string.open_location_permission));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsuranceBeanChange(InsuranceEvent data) {
        insuranceRules = data.getRules();
        LogUtils.debug(tag, "更新保险数据：" + insuranceRules.toString());
    }

    @Override
    public void onCardRead(Intent intent) {
        // Reuses the reader's intent with all its extras and only retargets it at the finish
        // screen.
        if (intent == null) {
            return;
        }
        intent.setClass(context, PayFinishActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCardReadResult(Intent intent, boolean redPacketQualified) {
        if (intent == null) {
            return;
        }
        // A qualified red packet opens the red packet finish screen with only the amount and
        // terminal number; otherwise it behaves like onCardRead.
        if (redPacketQualified) {
            // This local amount comes from the reader's intent, not the field.
            String amount = intent.getStringExtra("amount");
            String terminalNo = intent.getStringExtra("terminalNo");
            //红包参与红包流程
            PayFinishWithHongBaoActivity.start(context, amount, terminalNo);
        } else {
            intent.setClass(context, PayFinishActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        amountInput = findViewById(R.id.edit_money);
        keyboard = findViewById(R.id.keyboard_amount);
        keyboard.setAmountTV(amountInput);
        keyboard.setListener(this);
        amountInput.setInputType(InputType.TYPE_NULL);

        voucherAmountText = findViewById(R.id.tv_voucher);
        backButton = findViewById(R.id.swipecard_back);
        titleText = findViewById(R.id.swipecard_title);
        helpText = findViewById(R.id.swipecard_help);
        couponText = findViewById(R.id.tv_num);
        couponView = findViewById(R.id.coupon_view);
        couponLayout = findViewById(R.id.btn_query_coupon);
        protocolCheck = findViewById(R.id.img_choose);
        agreementText = findViewById(R.id.agreement_text);
        protocolLayout = findViewById(R.id.protocol_layout);
        payTypeLayout = findViewById(R.id.layout_paytype);
        payTypeText = findViewById(R.id.swipecard_ratio);
        cardInfoText = findViewById(R.id.bank_card_no);
        magneticCardText = findViewById(R.id.magnetic_card_no);
        deviceText = findViewById(R.id.btn_authentication);
        hongbaoText = findViewById(R.id.hongbao_info);

        titleText.setText(R.string.pay_title);
        helpText.setText(getString(R.string.help_hint));

        deviceText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
        rootLayout = findViewById(R.id.root_layout);
        insuranceView = findViewById(R.id.insurance_view);
        insuranceLayout = findViewById(R.id.insurance_layout);

        insuranceView.setVisibility(View.GONE);
        insuranceLayout.setVisibility(View.GONE);
        cardTailText = findViewById(R.id.bank_card_tail);
        bankNameText = findViewById(R.id.bank_name);

        // Runs last, after protocolLayout and agreementText have been found.
        initProtocolText();
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        couponText.setOnClickListener(this);
        findViewById(R.id.layout_voucher).setOnClickListener(this);
        payTypeText.setOnClickListener(this);
        cardInfoText.setOnClickListener(this);
        deviceText.setOnClickListener(this);
        // Clicks on the insurance view's images also arrive at onClick.
        insuranceView.setImgListener(this);
        hongbaoText.setOnClickListener(this);

        protocolCheck.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this screen.
        return R.layout.activity_swipe_card;
    }
}
