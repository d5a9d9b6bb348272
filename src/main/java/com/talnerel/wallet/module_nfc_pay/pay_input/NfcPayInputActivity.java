/*
 * Collects an NFC payment amount, a settlement type and an optional coupon, checks them, and then
 * opens the card-read screen. onCreate wraps this activity in an NfcPayPresenterImpl and calls
 * initPayData, which starts the presenter's data and customer loads. Presenter callbacks then fill
 * in the location (extra), the amount cap (maxAmount) and the default payType. onConfirmPay checks
 * the network and location permission before checkAndPay asks the presenter to pay.
 * onSignInSuccess leads through onReadyToReadCard to startReadCard, which passes the amount, the
 * location and the field46 coupon block on to NfcReadCardActivity.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.main.coupon.CouponCache;
import com.talnerel.wallet.main.coupon.coupon_home.CouponActivity;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module_nfc_pay.read_card.NfcReadCardActivity;
import com.talnerel.wallet.module_nfc_pay.utils.NfcUtils;
import com.talnerel.wallet.module_swipecard.SwipeCardHelpActivity;
import com.talnerel.wallet.util.CouponPayloadBuilder;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.BindVirDeviceDialog;
import com.talnerel.wallet.widget.ScInsuranceView;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view, the click handler, the card-read listener and the keyboard
 * listener; both card-read callbacks have empty bodies.
 */
public class NfcPayInputActivity extends BaseWithPermissionActivity implements NfcPayInputView, View.OnClickListener, CardReadListener, AmountKeyboardView.AmountKeyboardListener {

    private NfcPayInputPresenter presenter;
    private TextView titleText;
    private ImageView backButton;
    private TextView customerNameText;
    /**
     * Chosen customer coupon, set from the launching intent's "coupon" extra or from the coupon
     * picker's result; buildField46 passes it on.
     */
    private CouponCustomerBean coupon;
    private InsuranceBean.InsuranceRulesBean insuranceRule;
    private RelativeLayout infoLayout;
    private View emptyView;
    /**
     * Trimmed text of amountInput, captured by checkAndPay and later sent as the "amount" extra;
     * it stays null until the first confirm.
     */
    private String amount = null;
    private EditText amountInput;
    private TextView accountTypeText;
    private TextView quotaText;
    private TextView cardNoText;
    /**
     * Sent to the card-read screen as the integer 1 when true and 0 otherwise.
     */
    private boolean vipFlag = false;
    private RelativeLayout rootLayout;
    private ScInsuranceView insuranceView;
    private View insuranceDivider;
    private TextView magneticCardText;
    private TextView helpText;
    private AmountKeyboardView keyboardView;
    /**
     * Copied from updatePayTypeView's enableCard flag; it decides whether the account-type sheet
     * offers the deduct option.
     */
    private boolean hasDeductOption = false;
    /**
     * Copied from the enableDeposit flag and passed as the deposit flag whenever the account-type
     * sheet opens.
     */
    boolean hasCashOption = false;
    /**
     * Settlement code, set here to "D0", "T0" or "T1"; checkAndPay rejects a deduct coupon under
     * "T1" and records its serial only under "T0".
     */
    private String payType;
    /**
     * Selected vouchers keyed by kind ("DEDUCT_COUPON", "CASH_COUPON", "RED_PACKET"); initPayData
     * creates the map empty, and checkAndPay reads it without a null check first.
     */
    private HashMap<String, VoucherBean> vouchers;
    private MyExtra extra;
    /**
     * Comma-joined coupon serials that checkAndPay fills and buildField46 sends; the deduct serial
     * keeps a trailing comma.
     */
    private String deductCouponSerial = "";
    private String cashCouponSerial = "";
    /**
     * Upper amount limit, taken from the certNo passed to showCardInfo; while it is null,
     * checkAndPay does no upper check.
     */
    private String maxAmount;
    /**
     * Kept so that dismissBindDialog can close the dialog; null until showBindVirDeviceDialog
     * runs.
     */
    private BindVirDeviceDialog bindDeviceDialog;

    /**
     * Opens the settlement action sheet; each callback sets payType and restyles accountTypeText
     * to match. The deduct option comes from hasDeductOption, not from enableCard.
     */
    private void chooseAccountType(boolean enableCard, boolean enableDeposit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Animates the layout change that the sheet causes; the version check keeps this API
            // 19 method off older devices.
            TransitionManager.beginDelayedTransition(rootLayout);
        }
        DialogUtil.showActionSheet(this, enableCard, enableDeposit, hasDeductOption, new DialogUtil.ActionSheetCallback() {
            @Override
            public void onDelete() {
                payType = "T1";
                accountTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
                accountTypeText.setText(getString(R.string.account_info_settle_day1));
            }

            @Override
            public void onCopy() {
                payType = "D0";
                accountTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
                accountTypeText.setText(getString(R.string.account_settle_card) + " >");
            }

            @Override
            public void onCall() {
                // Same "T1" choice as onDelete, but shown in orange instead of green.
                payType = "T1";
                accountTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_orange));
                accountTypeText.setText(getString(R.string.account_info_settle_day1));
            }

            @Override
            public void onSelectChanged(boolean isReleasePre) {
                // When isReleasePre is false, payType keeps its value and only a toast appears.
                if (isReleasePre) {
                    payType = "T0";
                    accountTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
                    accountTypeText.setText(getString(R.string.account_settle_deposit));
                } else {
                    MessageUtils.showToast(mContext, getString(R.string.str_alert_t0_visible));
                }
            }

            @Override
            public void onClose() {
                String rateWeb = UrlUtils.getBaseUrl(mContext);
                // Drops the last path segment of the base URL. The search starts one character
                // before the end, so a trailing slash is skipped: "x/api/v1/" becomes "x/api/".
                // With no slash found, the prefix is empty. The rate page path is appended next.
                rateWeb = rateWeb.substring(0, rateWeb.lastIndexOf("/", rateWeb.length() - 1 - 1) + 1);
                rateWeb = rateWeb + getResources().getString(R.string.rate_fee_url);
                showFileDialog(rateWeb, R.string.account_info_settle_discounts);
            }
        });
    }

    /**
     * Offers to open the system wireless settings, where NFC can be switched on; cancel only
     * dismisses the dialog.
     */
    private void showNfcSettingsDialog() {
        getViewContext();
        DialogUtil.showConfirmDialog(this, getString(R.string.alert_title), "手机NFC开关未打开，是否现在去打开？", getString(R.string.determine), getString(R.string.common_cancel), new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    private void showFileDialog(String url, int title) {
        DialogUtil.showWebViewDialog(this, url, title);
    }

    /**
     * Builds the coupon block sent as the "field46" extra. The tip is the insurance single premium
     * only when the rule, its premium and the insurance view's amount are all non-null; otherwise
     * it is empty.
     */
    private String buildField46() {
        String tipAmount = insuranceRule != null && insuranceRule.getSinglePremium() != null && insuranceView.getInfoAmount() != null ? insuranceRule.getSinglePremium() : "";
        return CouponPayloadBuilder.buildCouponBlock(amount, coupon, payType, tipAmount, extra, deductCouponSerial, cashCouponSerial);
    }

    /**
     * Checks the entered amount against the limits, collects voucher serials and batch numbers,
     * then asks the presenter to pay with or without coupons. Each failed check shows a toast and
     * returns before any request is made.
     */
    private void checkAndPay() {
        amount = amountInput.getText().toString().trim();
        // A lone "." is rejected here because Double.parseDouble below would throw on it.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(amount) || ".".equals(amount)) {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_tip_input_amount));
            return;
        }
        double amnt = Double.parseDouble(amount);
        if (amnt == 0) {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_tip_input_amount));
            return;
        }
        // The minimum is 10: "9.99" stops here and "10" passes.
        if (amnt < 10) {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_wxpay_less_amount));
            return;
        }
        // With maxAmount "5000", "5000.01" is rejected and "5000" is accepted.
        if (maxAmount != null && amnt > Double.parseDouble(maxAmount)) {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_wxpay_less_amount1, maxAmount));
            return;
        }
        // A deduct coupon is refused under "T1". Under "T0" its serial is stored with a trailing
        // comma; under "D0" it is left out of the serial field.
        if ("T1".equals(payType) && vouchers.containsKey("DEDUCT_COUPON")) {
            MessageUtils.showToast(mContext, "抵用券无法适用T1结算，请更换");
            return;
        }
        if ("T0".equals(payType) && vouchers.containsKey("DEDUCT_COUPON")) {
            deductCouponSerial = vouchers.get("DEDUCT_COUPON").getIssueSerialno() + ",";
        }

        if (vouchers.containsKey("CASH_COUPON")) {
            cashCouponSerial = vouchers.get("CASH_COUPON").getIssueSerialno();
        }
        // Red packet serials share the cash field: cash "A" plus red "B" gives "A,B", and a red
        // packet alone gives "B".
        if (vouchers.containsKey("RED_PACKET")) {
            String redSerial = vouchers.get("RED_PACKET").getIssueSerialno();
            cashCouponSerial = TextUtils.isEmpty(cashCouponSerial) ? redSerial : cashCouponSerial + "," + redSerial;
        }

        // Each voucher's batch number is appended with a trailing comma in HashMap iteration
        // order, for example "X,Y,", and sent together with the amount.
        if (vouchers != null && vouchers.size() > 0) {
            String batchNos = "";
            for (Map.Entry<String, VoucherBean> item : vouchers.entrySet()) {
                batchNos += item.getValue().getIssueBatchNo() + ",";
            }
            presenter.pay(batchNos, amount);
        } else {
            presenter.payWithoutCoupon();
        }
    }

    /**
     * Opens the card-read screen with the amount, the VIP flag, a fixed "0" buyCount, the location
     * extra and the coupon block; extra is null if onLocationResult has not run.
     */
    private void startReadCard() {
        Intent readIntent = new Intent(this, NfcReadCardActivity.class);
        readIntent.putExtra("amount", amount);
        readIntent.putExtra("vipFlag", vipFlag? 1 : 0);
        readIntent.putExtra("buyCount", "0");
        readIntent.putExtra("myExtra", extra);
        readIntent.putExtra("field46", buildField46());
        startActivity(readIntent);
    }

    /**
     * Registers for EventBus events (onDestroy unregisters), resets the presenter and hides both
     * info panels. It then takes an optional coupon from the launching intent and starts the
     * presenter's data and customer loads.
     */
    private void initPayData() {
        EventBus.getDefault().register(this);
        vouchers = new HashMap<>();
        UserInfoUtils.getMerchantCode(mContext);
        CardAmountStoreFactory.init();
        emptyView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        presenter.resetState();
        // With no intent, both presenter loads below are skipped.
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("coupon")) {
                this.coupon = (CouponCustomerBean) bundle.getSerializable("coupon");
                if (coupon != null) {
                    customerNameText.setText(coupon.getCustomerName() + " >");
                    customerNameText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
                }
            }
        }
        presenter.refreshData();
        presenter.loadCustomerInfo();
    }

    @Override
    public void hideQuota(String customerNo) {
        quotaText.setVisibility(View.GONE);
    }

    @Override
    public void onCardRead(Intent args) {

    }

    /**
     * Clears any loading dialog before opening the card-read screen.
     */
    @Override
    public void onReadyToReadCard() {
        hideLoading();
        startReadCard();
    }

    public void setPresenter(NfcPayInputPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stores the location as a new MyExtra, which startReadCard and buildField46 send. It then
     * asks the presenter for the account methods, which come back through onAccountMethodLoaded.
     */
    @Override
    public void onLocationResult(String latitude, String longitude, String cityCode,
                                 String adCode, String address) {
        LogUtils.debug(TAG, "位置信息："
                + "[经度：" + longitude
                + "][纬度：" + latitude
                + "][城市编码：" + cityCode
                + "][地址:" + address + "]");
        extra = new MyExtra();
        extra.setLatitude(latitude);
        extra.setLongitude(longitude);
        extra.setCityCode(cityCode);
        extra.setAdCode(adCode);
        extra.setTransDetailAddress(address);
        presenter.queryAccountMethod();
    }

    @Override
    public void onCardReadResult(Intent args, boolean shouldUpdate) {

    }

    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onRetryPay() {
        presenter.payWithoutCoupon();
    }

    /**
     * The code entered in the dialog goes to presenter.bindVirDevice; dismissing the dialog closes
     * this screen.
     */
    @Override
    public void showBindVirDeviceDialog() {
        bindDeviceDialog = BindVirDeviceDialog.newInstance(new DialogUtil.SheetCallback() {
            @Override
            public void onResult(String data) {
                presenter.bindVirDevice(data);
            }

            @Override
            public void onDismiss() {
                finish();
            }
        });
        bindDeviceDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The message argument is not displayed; a loading dialog with an empty message appears
     * instead.
     */
    @Override
    public void showAuthTip(String message) {
        LoadingUtils.showLoading(mContext, "", 0, 30);
    }

    /**
     * Fills the quota line from the IC and certified values. A non-empty certNo also becomes
     * maxAmount, the cap that checkAndPay enforces. The magnetic text is written, but its view is
     * set to GONE.
     */
    @Override
    public void showCardInfo(final String magneticNo, final String icNo, String certNo) {
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(icNo)) {
            info.append("IC卡").append(icNo).append(" ");
        }
        if (!TextUtils.isEmpty(certNo)) {
            maxAmount = certNo;
            info.append(",认证卡").append(certNo).append(" ");
        }
        quotaText.setText(info.toString());
        if (!TextUtils.isEmpty(magneticNo)) {
            info.delete(0, info.length()).append("磁条卡").append(magneticNo).append(" ");
            magneticCardText.setText(info.toString());
            magneticCardText.setVisibility(View.GONE);
        }
    }

    /**
     * Retry repeats payWithoutCoupon; cancel closes the screen.
     */
    @Override
    public void showRetryDialog() {
        hideLoading();
        DialogUtil.showConfirmDialog(mContext, getString(R.string.alert_title),
                getString(R.string.account_info_unenable_method_tips),
                getString(R.string.retry), getString(R.string.cancel),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        NfcPayInputActivity.this.finish();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        presenter.payWithoutCoupon();
                    }
                });
    }

    @Override
    public void showToast(String s) {
        MessageUtils.showToast(this, s);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Payment entry point; with no network it dismisses loading, shows a toast and stops.
     */
    @Override
    public void onConfirmPay() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(mContext, mContext.getString(R.string.alert_network_unavailable));
            return;
        }

        // The NFC prompt does not end the method; the location checks below still run.
        if (!NfcUtils.isNfcEnabled(this)) {
            showNfcSettingsDialog();
        }
        // Without location permission it requests it under code 301, whose result arrives in
        // onPermissionsGranted or onPermissionsDenied.
        if (AndPermission.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // When LocationHelper reports a newer platform with GPS off, it opens the GPS setting,
            // and checkAndPay is not called on that path.
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this);
            } else {
                checkAndPay();
            }
        } else {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_tip_location));
            requestPermission(301, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Finds the views; the help icon stays invisible, and the insurance view and its divider start
     * hidden.
     */
    @Override
    protected void initView() {
        backButton = findViewById(R.id.top_left_icon);
        titleText = findViewById(R.id.top_title);
        helpText = findViewById(R.id.top_right_icon);
        helpText.setVisibility(View.INVISIBLE);

        customerNameText = findViewById(R.id.nfc_pay_input_customer_name);
        emptyView = findViewById(R.id.swipe_card_empty_view);
        infoLayout = findViewById(R.id.swipe_card_info_layout);

        amountInput = findViewById(R.id.nfc_pay_input_amount);

        accountTypeText = findViewById(R.id.nfc_pay_input_account_type);
        quotaText = findViewById(R.id.swipe_card_quata);
        magneticCardText = findViewById(R.id.magnetic_card_no);
        cardNoText = findViewById(R.id.nfc_pay_input_card_no);

        titleText.setText("NFC闪付");

        keyboardView = findViewById(R.id.swipe_card_amount_keyboard);
        keyboardView.setAmountTV(amountInput);

        rootLayout = findViewById(R.id.swipe_card_root_layout);
        insuranceView = findViewById(R.id.bussiness_clinet_insurance_view);
        insuranceDivider = findViewById(R.id.bussiness_clinet_insurance_divider);
        insuranceView.setVisibility(View.GONE);
        insuranceDivider.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nfc_pay_input;
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        customerNameText.setOnClickListener(this);
        accountTypeText.setOnClickListener(this);
        quotaText.setOnClickListener(this);
        insuranceView.setImgListener(this);
        cardNoText.setOnClickListener(this);
        keyboardView.setListener(this);
    }

    /**
     * Passes the merged fee to the keyboard and the settlement fields and server date to
     * presenter.updateFeeConfig.
     */
    @Override
    public void onAccountMethodLoaded(CustomerArrayMethodBean arrayMethod) {
        LogUtils.debug(TAG, "获取到账方式成功");
        arrayMethod.getT0SettleTime();
        keyboardView.setMergeFee(arrayMethod.getMergeFee());
        presenter.updateFeeConfig(arrayMethod.getServerDate(),
                arrayMethod.getT0SettleTime(),
                arrayMethod.getT0(),
                arrayMethod.getT1(),
                arrayMethod.getD1Pos());
    }

    /**
     * Retry runs presenter.refreshData again; cancel closes the screen.
     */
    @Override
    public void showInitErrorDialog(String message) {
        DialogUtil.showConfirmDialog(mContext, getString(R.string.alert_title), message,
                getString(R.string.retry), getString(R.string.cancel),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        NfcPayInputActivity.this.finish();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        presenter.refreshData();
                    }
                });
    }

    /**
     * The presenter must exist before initPayData, which calls it, and initPayData also uses views
     * that initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NfcPayInputPresenter presenter = new NfcPayPresenterImpl(this);
        setPresenter(presenter);
        initPayData();
        ConfigStore.getInstance().init();
    }

    /**
     * Balances the EventBus registration made in initPayData and then releases the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.destroy();
    }

    /**
     * An event with code 4 clears the amount field; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUiFromPayResult(Event event) {
        if (event.getCode() == 4) {
            amountInput.setText("");
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 301) {
            MessageUtils.showToast(mContext, getString(R.string.order_brief_tip_location));
        }
    }

    /**
     * Only request 301 leads to checkAndPay. For two device brands matched on Build.BRAND,
     * WalletUtils checks the location permission first and calls checkAndPay through its callback.
     */
    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {
        String deviceInfo = Build.BRAND;
        if (requestCode == 301) {
            if (deviceInfo.contains("Xiaomi") || deviceInfo.contains("Meizu")) {
                WalletUtils.checkLocationPermission(mContext, deviceInfo, () -> checkAndPay());
            } else {
                checkAndPay();
            }
        }
    }

    /**
     * Picks the default payType by priority: "D0" when card settlement is enabled, else "T0" when
     * deposit is, else "T1".
     */
    @Override
    public void updatePayTypeView(boolean enableCard, boolean enableDeposit) {
        this.hasCashOption = enableDeposit;
        this.hasDeductOption = enableCard;
        accountTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
        if (enableCard) {
            payType = "D0";
            accountTypeText.setText(getString(R.string.account_settle_card) + " >");
        } else if (enableDeposit) {
            payType = "T0";
            accountTypeText.setText(getString(R.string.account_settle_deposit));
        } else {
            payType = "T1";
            accountTypeText.setText(getString(R.string.account_info_settle_day1));
        }
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    /**
     * The customer name opens the coupon picker with request 100, which onActivityResult answers.
     * The account type opens the sheet with the card option always enabled. Taps on cardNoText and
     * on the insurance image match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_icon:
                finish();
                break;
            case R.id.top_right_icon:
                SwipeCardHelpActivity.start(mContext);
                break;
            case R.id.nfc_pay_input_customer_name:
                Bundle bundle = new Bundle();
                bundle.putBoolean(CouponCache.requestedFlagKey, true);
                Intent couponIntent = new Intent(mContext, CouponActivity.class);
                couponIntent.putExtras(bundle);
                startActivityForResult(couponIntent, 100);
                break;
            case R.id.nfc_pay_input_account_type:
                chooseAccountType(true, hasCashOption);
                break;
            case R.id.swipe_card_quata:
                startActivity(new Intent(mContext, NewQuotaActivity.class));
                break;
        }
    }

    /**
     * The coupon picker (request 100) returns the chosen coupon, which buildField46 then sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            // Replaces any coupon that came with the launching intent.
            coupon = (CouponCustomerBean) data.getSerializableExtra("coupon");
            customerNameText.setText(coupon.getCustomerName() + " >");
            customerNameText.setTextColor(ContextCompat.getColor(mContext, R.color.text_grass_green_color));
        }
    }

    /**
     * The sign-in, the cash-coupon check and their errors come back on a background thread.
     */
    @Override
    public void showErrorDialog(String message) {
        runOnUiThread(() -> showErrorMessage(message));
    }

    @Override
    public void onSignInSuccess() {
        // Leads to onReadyToReadCard, which hides loading and opens the card-read screen.
        runOnUiThread(this::onReadyToReadCard);
    }

    @Override
    public void onCashCouponLoaded() {
        // Once the cash coupon has loaded, it retries the payment through payWithoutCoupon.
        runOnUiThread(this::onRetryPay);
    }

    @Override
    public void onCashCouponFailed() {
        runOnUiThread(this::showCouponUnavailable);
    }

    @Override
    public void dismissBindDialog() {
        if (bindDeviceDialog != null) {
            bindDeviceDialog.dismiss();
        }
    }

    /**
     * One-button notice that the coupon cannot be used; dismissing it leaves the screen unchanged.
     */
    @Override
    public void showCouponUnavailable() {
        DialogUtil.showSimpleDialog(mContext, getString(R.string.alert_title),
                "优惠券不可用",
                getString(R.string.determine),
                (dialog, which) -> dialog.dismiss());
    }
}
