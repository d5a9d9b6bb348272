/*
 * Runs the merchant collection screen: the merchant enters an amount, picks a settlement type, an
 * optional coupon and an optional insurance, and the payment is then started in one of two ways.
 * At startup, initData calls initUnionPayView, which asks the presenter for account type, adverts,
 * customer info and (through the account-type callbacks) insurance; the presenter answers through
 * the view methods here. Confirming a payment runs validateAmount, then requestLocation, then
 * onLocationSuc or onLocationFail, then proceedWithPay. That last step either scans the payer's
 * code with the camera (startBusScan, then onScanned) or opens the payee code screen
 * (openQrCodeActivity). The steps share fields (amount, couponFee, settleType, hasInsurance,
 * coordinates), so each must run before the one that reads it, and EventBus pay events reset them.
 */
package com.talnerel.wallet.module_unionpay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.qrscan.QrScanHelper;
import com.talnerel.base.qrscan.ScanCallback2;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.event.InsuranceEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.main.coupon.CouponCache;
import com.talnerel.wallet.main.coupon.coupon_home.CouponActivity;
import com.talnerel.wallet.module_unionpay.qr_code.QrCodeActivity;
import com.talnerel.wallet.module_unionpay.qr_scan.QrCodeScaningActivity;
import com.talnerel.wallet.unionpay.UnionPayRelationHelper;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.AppUtils;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ScInsuranceView;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnionPayFlashPayActivity
        extends BaseWithPermissionActivity
        implements UnionPayView, ScanCallback2, AmountKeyboardView.AmountKeyboardListener, LocationHelper.LocationCallBack {

    @BindView(R.id.titlebar1_title_left)
    ImageView mTitlebar1TitleLeft;
    @BindView(R.id.titlebar1_title_mid)
    TextView mTitlebar1TitleMid;
    @BindView(R.id.rl_coupon)
    RelativeLayout mRlCoupon;
    @BindView(R.id.tv_copun_name)
    TextView mTvCopunName;
    @BindView(R.id.line_coupon)
    View mLineCoupon;
    @BindView(R.id.tv_amount)
    EditText mTvAmount;
    @BindView(R.id.tv_account_type)
    TextView mTvAccountType;
    @BindView(R.id.rl_account_type)
    RelativeLayout mRlAccountType;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.view_keyboard)
    AmountKeyboardView viewKeyboard;
    @BindView(R.id.tv_pay_type)
    TextView mTvPayType;

    @BindView(R.id.rl_pay_type)
    RelativeLayout mRlPayType;
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    @BindView(R.id.scinsurance_view)
    ScInsuranceView mScinsuranceView;

    @BindView(R.id.iv_ad_view)
    ImageView mIvAdView;
    @BindView(R.id.rl_ad_view)
    View RlAdView;
    @BindView(R.id.bank_name)
    TextView bankNameTv;

    @BindView(R.id.iv_select_box)
    ImageView ivSelectBox;
    @BindView(R.id.tv_settlement_card)
    TextView tvSettlementCard;
    @BindView(R.id.tv_is_agree)
    TextView tvIsAgree;
    /**
     * Merchant code read in initUnionPayView; it is used only as the argument of fetchAccountType.
     */
    private String payeeId;
    private UnionPayPresenter presenter;
    /**
     * Only the first element is shown by showAdverts and used by the advert click handler.
     */
    private List<AdvertModel> adverts;
    /**
     * Set by validateAmount with the currency sign and plus signs removed. proceedWithPay,
     * openQrCodeActivity and onScanned read it, and onPayFinishEvent resets it to "0".
     */
    private String amount;
    /**
     * Set to BUS_SCAN in initUnionPayView and changed only by the pay-type dialog; proceedWithPay
     * branches on it.
     */
    private ScanMode scanMode;
    /**
     * BUS_SCAN opens the camera to read the payer's code; CONSUM_SCAN opens a screen that shows a
     * code for the payer to scan.
     */
    enum ScanMode {
        // 商户
        BUS_SCAN,
        CONSUM_SCAN
    }
    /**
     * Toggled by the select box; when true, onConfirmPay calls queryUnionPayRelation before
     * requesting location.
     */
    private boolean agreeChecked = false;
    private CardAmountStore configManager;

    /**
     * Only set by the InsuranceEvent subscriber and cleared to null by onPayFinishEvent; while it
     * is null, no insurance fields go into the trade parameters.
     */
    private InsuranceBean.InsuranceRulesBean insuranceRule;
    /**
     * Recomputed in startBusScan and openQrCodeActivity just before trade parameters are built;
     * onScanned reads the value that startBusScan left.
     */
    private boolean hasInsurance;
    private String insuranceCompanyName;
    private CouponCustomerBean coupon;
    /**
     * Empty unless the chosen coupon is a charge coupon; proceedWithPay recomputes it on every
     * payment.
     */
    private String couponFee = "";
    /**
     * One of "T1", "T0" or "D0", written by updateCheckState or the account-type dialog; it stays
     * null until one of them runs, even though the label starts as "T+0".
     */
    private String settleType;
    /**
     * Both flags come from updateCheckState and decide which options the account-type action sheet
     * offers.
     */
    private boolean t0Enabled = false;
    private boolean d0Enabled = false;
    private String interestLossRate;
    /**
     * Coordinates are two-decimal strings written only by onLocationSuc; if location fails, the
     * values from the last success (or null) are sent.
     */
    private String latitude,longitude,cityCode;
    @Override
    public Context getContext() {
        return this;
    }



    /**
     * Maps the action sheet callbacks to settlement types: onCall and onDelete pick T1 (with
     * different labels), onCopy picks D0, and onSelectChanged(true) picks T0.
     * onSelectChanged(false) only shows a toast, and onClose opens a help page instead of changing
     * the type.
     */
    private void showAccountTypeDialog() {
        DialogUtil.showActionSheet(this,
                true,
                t0Enabled,
                d0Enabled,
                new DialogUtil.ActionSheetCallback() {
                    @Override
                    public void onCall() {
                        settleType = "T1";
                        mTvAccountType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
                        mTvAccountType.setText(getString(R.string.t1));
                    }

                    @Override
                    public void onClose() {
                        String webUrl = UrlUtils.getBaseUrl(mContext);

                        // lastIndexOf searches from the second-to-last character, so a trailing
                        // slash is ignored and the last path segment is dropped: "a/b/c/" and
                        // "a/b/c" both become "a/b/" before the help path resource is appended.
                        String realWebUrl = webUrl.substring(0, webUrl.lastIndexOf("/", webUrl.length() - 1 - 1) + 1) +
                                getResources().getString(R.string.web_unionpay_helplist_d0);
                        DialogUtil.showWebViewDialog(UnionPayFlashPayActivity.this,
                                realWebUrl,
                                R.string.sdj_service_agree);
                    }

                    @Override
                    public void onCopy() {
                        settleType = "D0";
                        mTvAccountType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
                        mTvAccountType.setText(getString(R.string.d0));
                    }

                    @Override
                    public void onSelectChanged(boolean select) {
                        if (select) {
                            settleType = "T0";
                            mTvAccountType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
                            mTvAccountType.setText(getString(R.string.t0));
                        } else {
                            MessageUtils.showToast(mContext, getString(R.string.select_account_type));
                        }
                    }

                    @Override
                    public void onDelete() {
                        settleType = "T1";
                        mTvAccountType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
                        mTvAccountType.setText(getString(R.string.t1_settle));
                    }
                });
    }

    /**
     * The first option selects the camera scan of the payer and the second selects the code shown
     * to the payer; each updates the label to match scanMode.
     */
    private void showPayTypeDialog() {
        CardTypeDialog.showDialog(getFragmentManager(), "PAY_WAY", new CardTypeDialog.OptionSelectListener() {
            @Override
            public void onSecondOption() {
                scanMode = ScanMode.CONSUM_SCAN;
                mTvPayType.setText("收款码");
            }

            @Override
            public void onFirstOption() {
                scanMode = ScanMode.BUS_SCAN;
                mTvPayType.setText("商户扫描消费者");
            }
        });
    }

    private void showAlertDialog(String title, String message) {
        DialogUtil.showSimpleDialog(this,
                title,
                message,
                "确认",
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * The coupon is put under "holder_coupon" in ConfigStore, which initData clears, so later
     * screens can read it. hasInsurance is fixed here because the scan result arrives later in
     * onScanned, which builds its parameters from this value; the scanner calls back this activity
     * through ScanCallback2.
     */
    private void startBusScan() {
        if (coupon != null) {
            ConfigStore.getInstance().put("holder_coupon", coupon);
        }
        hasInsurance = insuranceRule != null && mScinsuranceView.getInfoAmount() != null;

        Intent intent = new Intent();
        QrScanHelper.getInstance().startScan(this, intent, this);
    }

    /**
     * Builds the same trade parameters as onScanned but with the user-scans-merchant type and an
     * empty code, then passes them to QrCodeActivity under "unionPayTradeParam". It must run after
     * proceedWithPay has set couponFee and after validateAmount has set amount.
     */
    private void openQrCodeActivity() {
        String bankCustomerNo = coupon == null ? "" : coupon.getBankCustomerNo();
        if (coupon != null) {
            ConfigStore.getInstance().put("holder_coupon", coupon);
        }
        hasInsurance = insuranceRule != null && mScinsuranceView.getInfoAmount() != null;
        UnionPayTradeParam param =
                new UnionPayTradeParam.Builder()
                        .serviceType("CUPQRC")
                        .payeeId(UserInfoUtils.getMerchantCode(this))
                        .platformCode(UserInfoUtils.getPlatFormCode(this))
                        .merKey(UserInfoUtils.getMerKey(this))
                        .username(UserInfoUtils.getUserId(this))
                        .loginKey(UserInfoUtils.getLoginKey(this))
                        .payAmount(amount.trim())
                        .scanQRType("userScansMerchantQRcode")
                        .productName(UserInfoUtils.getUserId(this))
                        .code("")
                        .bankCustomerNo(bankCustomerNo)
                        .couponFee(couponFee)
                        .settleType(settleType)
                        .insurFee(hasInsurance ? insuranceRule.getSinglePremium() : null) // 保费
                        .claimsAmount(hasInsurance ? mScinsuranceView.getInfoAmount() : null) // 保险金额
                        .insuranceCompanyName(hasInsurance ? insuranceCompanyName : null) // 保险公司名称
                        .interestLossRate(hasInsurance ? interestLossRate : null) // 利息损失率
                        .capitalSafetyLimit(hasInsurance ? insuranceRule.getCapitalSafetyLimit() : null) // 本金安全保险限额
                        .setCityCode(cityCode)
                        .setLatitude(latitude)
                        .setLongitude(longitude)
                        .build();
        HashMap<String, UnionPayTradeParam> params = new HashMap<>();
        params.put("unionPayTradeParam", param);
        launchActivity(QrCodeActivity.class, params);
    }

    /**
     * couponFee example: with no coupon or a non-charge coupon it is ""; with a "fixed" price type
     * (case ignored) it is the face price as given; otherwise AmountFormatter.multiplyCeiling
     * combines amount and face price. A missing camera permission is requested with code 302, and
     * onPermissionGranted resumes at startBusScan.
     */
    private void proceedWithPay() {
        if (coupon == null || !coupon.isCharge()) {
            couponFee = "";
        } else {
            couponFee = "fixed".equalsIgnoreCase(coupon.getRecommendFacePriceType()) ? coupon.getFacePrice() :
                    AmountFormatter.multiplyCeiling(amount, coupon.getFacePrice());
        }

        if (scanMode == ScanMode.BUS_SCAN) {
            if (!AndPermission.hasPermission(mContext, Manifest.permission.CAMERA)) {
                requestPermission(302, Manifest.permission.CAMERA);
            } else {
                startBusScan();
            }
        } else {
            openQrCodeActivity();
        }
    }

    /**
     * The keyboard writes into the amount field. The coupon row is hidden unless the stored
     * "coupon_func_auth" value is exactly "1"; its default of "0" hides it. A coupon passed in the
     * launch extras pre-fills the coupon label. Adverts load only when AppUtils.isChannelAllowed()
     * is false.
     */
    private void initUnionPayView() {
        viewKeyboard.setAmountTV(mTvAmount);
        viewKeyboard.setListener(this);
        scanMode = ScanMode.BUS_SCAN;

        setPresenter(new UnionPayPresenterImpl(this));
        payeeId = UserInfoUtils.getMerchantCode(mContext);

        mTitlebar1TitleMid.setText(getString(R.string.sdj_unionpay));
        mTvAccountType.setText("T+0");
        mTvPayType.setText("商户扫描消费者");
        mTvPayType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));

        configManager = CardAmountStoreFactory.getStore();
        String couponStatus = configManager.getValue("coupon_func_auth", "0");
        if (!"1".equals(couponStatus)) {
            mLineCoupon.setVisibility(View.GONE);
            mRlCoupon.setVisibility(View.GONE);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("coupon")) {
            CouponCustomerBean bean =
                    (CouponCustomerBean) bundle.getSerializable("coupon");
            this.coupon = bean;
            if (bean != null) {
                mTvCopunName.setText(bean.getCustomerName());
                mTvCopunName.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
                mTvCopunName.setAlpha(1f);
            }
        }

        llTips.setVisibility(View.GONE);

        presenter.start();
        presenter.fetchAccountType(payeeId);

        if (!AppUtils.isChannelAllowed()) {
            presenter.loadAdverts();
        }
        presenter.loadCustomerInfo();
    }

    /**
     * Strips the fullwidth yen sign and '+' signs, rejects empty input and values below 3, and
     * drops a trailing dot: "12." becomes "12", and "2.99" is rejected with the minimum-amount
     * toast.
     */
    private boolean validateAmount() {
        amount = mTvAmount.getText().toString();
        amount = amount.replace("\uffe5", "");
        amount = amount.replace("+", "");

        if (TextUtils.isEmpty(amount)) {
            MessageUtils.showToast(this, "请输入金额");
            return false;
        }

        if (Float.valueOf(amount) < 3) {
            MessageUtils.showToast(mContext, String.format("金额不能低于%d元", 3));
            return false;
        }

        // Only a dot in the last position is removed; "12.5" keeps its dot because indexOf returns
        // 2 while length-1 is 3.
        if (amount.indexOf(".") == amount.length() - 1) {
            amount = amount.replace(".", "");
        }

        return true;
    }

    /**
     * Uses the same parent-path trimming as the account-type help link, then opens WebActivity
     * with the "web:title" and "web:url" extras; it is wired to the insurance view's image
     * listener in initListeners.
     */
    private void openHelpPage(View v) {
        String webUrl = UrlUtils.getBaseUrl(mContext);
        String realWebUrl = webUrl.substring(0, webUrl.lastIndexOf("/", webUrl.length() - 1 - 1) + 1) +
                getResources().getString(R.string.web_bind_card_out_help);
        // 跳转到web view
        Bundle bundle = new Bundle();
        bundle.putString("web:title", getString(R.string.sdj_bind_card_purchase_out_help));
        bundle.putString("web:url", realWebUrl);
        Intent toGoods = new Intent(mContext, WebActivity.class);
        toGoods.putExtras(bundle);
        startActivity(toGoods);
    }

    public void setPresenter(UnionPayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An empty or null list hides both the image and its container; otherwise the first advert's
     * image is loaded, with the same placeholder used for loading and error.
     */
    @Override
    public void showAdverts(List<AdvertModel> adverts) {
        this.adverts = adverts;
        if (adverts == null || adverts.isEmpty()) {
            mIvAdView.setVisibility(View.GONE);
            RlAdView.setVisibility(View.GONE);
        } else {
            // 显示广告
            ImageLoader.load(this,
                    adverts.get(0).getAdvContent().getAdImg(),
                    mIvAdView,
                    R.mipmap.unionpay_bg,
                    R.mipmap.unionpay_bg);
            mIvAdView.setVisibility(View.VISIBLE);
            RlAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessage(String message) {
        LoadingUtils.showLoading(mContext, message, 0, 60);
    }

    /**
     * A failure to fetch the account type still triggers fetchInsurance, so insurance is requested
     * on both the success and failure paths.
     */
    @Override
    public void showErrorMessage(String message) {
        LogUtils.debug(TAG, "获取到账方式失败");
        presenter.fetchInsurance();
    }

    /**
     * Runs only for request code 100, the coupon picker started from the coupon row, and only when
     * onActivityResult saw RESULT_OK.
     */
    public void onCouponSelected(int requestCode, Intent data) {
        if (requestCode == 100 && data != null) {
            CouponCustomerBean bean = (CouponCustomerBean) data.getSerializableExtra("coupon");
            this.coupon = bean;
            mTvCopunName.setText(bean.getCustomerName());
            mTvCopunName.setTextColor(ContextCompat.getColor(this, R.color.title_bar_bg));
            mTvCopunName.setAlpha(1f);
        }
    }

    /**
     * Fast repeated taps are ignored. After validation, the payment does not start here: it
     * continues in onLocationSuc or onLocationFail, and both of them call proceedWithPay.
     */
    @Override
    public void onConfirmPay() {
        if (RxLifecycleActivity.isFastClick()) {
            return;
        }

        if (!validateAmount()) {
            return;
        }

        if (agreeChecked) {
            UnionPayRelationHelper.queryUnionPayRelation();
        }
        requestLocation();

    }

    /**
     * ConfigStore is cleared so that a "holder_coupon" from an earlier session is not reused. The
     * insurance view stays hidden until the presenter reports insurance, and the EventBus
     * registration here is paired with the unregister in onDestroy.
     */
    @Override
    protected void initData() {
        initUnionPayView();
        EventBus.getDefault().register(this);
        ConfigStore.getInstance().clear();
        mScinsuranceView.setVisibility(View.GONE);
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    protected void initListeners() {
        mScinsuranceView.setImgListener(this::openHelpPage);
    }

    /**
     * Ignored once the activity is finishing. Otherwise it shows the account-type row, gives the
     * merge fee to the keyboard, starts the insurance fetch, and passes the server time, T0
     * cut-off and open flags to the presenter for comparison.
     */
    @Override
    public void showAccountType(CustomerArrayMethodBean cam) {
        LogUtils.debug(TAG, "获取到账方式成功");

        if (isDestroyed() || isFinishing()) {
            return;
        }

        mRlAccountType.setVisibility(View.VISIBLE);
        viewKeyboard.setMergeFee(cam.getMergeFee());
        presenter.fetchInsurance();

        String serverDate = cam.getServerDate();
        String t0TimeStr = cam.getT0SettleTime();
        String isT0Open = cam.getQuickPassT0();
        String isT1Open = cam.getT1();
        presenter.compareAccountType(serverDate, t0TimeStr, isT0Open, isT1Open, cam.getD1Pos());
    }


    /**
     * Priority is D0, then T0, then T1: d0Enabled=false with t0Enabled=true yields "T0", and both
     * false yields "T1".
     */
    @Override
    public void updateCheckState(boolean d0Enabled, boolean t0Enabled) {
        this.t0Enabled = t0Enabled;
        this.d0Enabled = d0Enabled;

        mTvAccountType.setTextColor(ContextCompat.getColor(mContext, R.color.title_bar_bg));
        if (d0Enabled) {
            settleType = "D0";
            mTvAccountType.setText(getString(R.string.d0));
        } else if (t0Enabled) {
            settleType = "T0";
            mTvAccountType.setText(getString(R.string.t0));
        } else {
            settleType = "T1";
            mTvAccountType.setText(getString(R.string.t1));
        }
    }

    /**
     * The company name and interest loss rate are kept for the trade parameters; the presenter's
     * handleInsurance decides which insurance view method follows, and the layout change is
     * animated on API 19 and above.
     */
    @Override
    public void showInsuranceInfo(InsuranceBean insuranceBean) {
        if (isDestroyedOrFinishing()) {
            return;
        }

        insuranceCompanyName = insuranceBean.getInsuranceCompanyName();
        interestLossRate = insuranceBean.getInterestLossRate();
        presenter.handleInsurance(insuranceBean);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mRootView);
        }
    }

    @Override
    public void hideInsurance() {
        if (isDestroyedOrFinishing()) {
            return;
        }
        mScinsuranceView.setVisibility(View.GONE);
    }

    @Override
    public void showInsuranceError(String errorMessage) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        mScinsuranceView.setVisibility(View.GONE);
    }

    /**
     * Binds the insurance view to the amount field and account-type label with the open flag set
     * to true; showInsuranceClosed differs only by passing false.
     */
    @Override
    public void showInsuranceOpened(InsuranceBean insuranceBean) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        mScinsuranceView.bindInsuranceInput(mTvAmount, insuranceBean.getInsuranceRules(), mTvAccountType, true);
        mScinsuranceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInsuranceClosed(InsuranceBean insuranceBean) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        mScinsuranceView.bindInsuranceInput(mTvAmount, insuranceBean.getInsuranceRules(), mTvAccountType, false);
        mScinsuranceView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty scan result is ignored. The parameters carry the scanned code and the
     * merchant-scans-user type; amount, couponFee and hasInsurance come from the earlier
     * proceedWithPay and startBusScan steps, and the result goes to QrCodeScaningActivity.
     */
    @Override
    public void onScanned(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        String bankCustomerNo = coupon == null ? "" : coupon.getBankCustomerNo();

        UnionPayTradeParam param =
                new UnionPayTradeParam.Builder()
                        .serviceType("CUPQRC")
                        .payeeId(UserInfoUtils.getMerchantCode(this))
                        .platformCode(UserInfoUtils.getPlatFormCode(this))
                        .merKey(UserInfoUtils.getMerKey(this))
                        .username(UserInfoUtils.getUserId(this))
                        .loginKey(UserInfoUtils.getLoginKey(this))
                        .payAmount(amount.trim())
                        .scanQRType("merchantScanUserQRcode")
                        .productName(UserInfoUtils.getUserId(this))
                        .code(code)
                        .bankCustomerNo(bankCustomerNo)
                        .couponFee(couponFee)
                        .settleType(settleType)
                        .insurFee(hasInsurance ? insuranceRule.getSinglePremium() : null)
                        .claimsAmount(hasInsurance ? mScinsuranceView.getInfoAmount() : null)
                        .insuranceCompanyName(hasInsurance ? insuranceCompanyName : null)
                        .interestLossRate(hasInsurance ? interestLossRate : null)
                        .capitalSafetyLimit(hasInsurance ? insuranceRule.getCapitalSafetyLimit() : null)
                        .setCityCode(cityCode)
                        .setLatitude(latitude)
                        .setLongitude(longitude)
                        .build();
        Intent intent = new Intent(UnionPayFlashPayActivity.this, QrCodeScaningActivity.class);
        intent.putExtra("unionPayTradeParam", param);
        startActivity(intent);
    }

    /**
     * Coupon handling is tried for any RESULT_OK and filtered by request code inside
     * onCouponSelected. Code 399 is handled whatever the result code: location is retried if GPS
     * is now on, and otherwise an alert says GPS is needed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onCouponSelected(requestCode, data);
        }
        if (requestCode == 399) {
            if (LocationHelper.isOPenGPS(this)) {
                requestLocation();
            } else {
                showAlertDialog("定位", "定位需要开启GPS");
            }

        }
    }

    /**
     * The coupon row expects result code 100. An advert click records a visit with "2" before
     * launching the link and with "1" after it, and the select box flips both its image and
     * agreeChecked.
     */
    @OnClick({R.id.rl_coupon, R.id.rl_account_type, R.id.rl_pay_type, R.id.titlebar1_title_mid, R.id.titlebar1_title_left,
            R.id.iv_ad_view, R.id.iv_select_box})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_coupon:
                Bundle bundle = new Bundle();
                bundle.putBoolean(CouponCache.requestedFlagKey, true);
                Intent intent = new Intent(this, CouponActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_account_type:
                showAccountTypeDialog();
                break;
            case R.id.rl_pay_type:
                showPayTypeDialog();
                break;
            case R.id.titlebar1_title_left:
                finish();
                break;
            case R.id.iv_ad_view:
                if (adverts != null && !adverts.isEmpty()) {
                    presenter.recordAdVisit(this, adverts.get(0).getAdvPlanId(), "2");
                    WebLauncher.launch(this,
                            adverts.get(0).getAdvContent().getAdvTextContent(),
                            adverts.get(0).getAdvContent().getLinkUrl(), true);
                    presenter.recordAdVisit(this, adverts.get(0).getAdvPlanId(), "1");
                }
                break;
            case R.id.iv_select_box:
                if (agreeChecked) {
                    ivSelectBox.setBackgroundResource(R.mipmap.select_no_bg);
                    agreeChecked = false;
                } else {
                    ivSelectBox.setBackgroundResource(R.mipmap.select_yes_bg);
                    agreeChecked = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unionpay;
    }

    /**
     * Undoes the setup done in initData: the EventBus registration, the presenter, and the
     * location helper whose callback points here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        LocationHelper.getInstance().stop();
    }

    /**
     * 更新保险信息
     *
     * @param insuranceBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsuranceBeanChange(InsuranceEvent insuranceBean) {
        // Only the rule is stored; hasInsurance is derived from it later, when a payment starts.
        insuranceRule = insuranceBean.getInsuranceRule();
        LogUtils.debug(TAG, "更新保险数据：" + insuranceRule.toString());
    }

    /**
     * Both this method and onPayResultEvent take the same Event type, so EventBus runs both for
     * each Event posted. This one also clears the coupon, insurance rule and insurance check, and
     * sets amount to "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFinishEvent(Event baseEvent) {
        mTvAmount.getEditableText().clear();
        amount = "0";
        mTvCopunName.setText(getString(R.string.please_choose_coupon));
        coupon = null;
        mScinsuranceView.setScCheck(false);
        insuranceRule = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(Event baseEvent) {
        mTvAmount.getEditableText().clear();
    }

    /**
     * Resumes the flow that asked for permission: 302 (camera) goes back to startBusScan and 301
     * (location) to requestLocation.
     */
    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
        if (requestCode == 302) {
            startBusScan();
        }else if(requestCode==301){
            requestLocation();
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 302) {
            showPermissionDeniedDialog(R.string.sdj_please_open_camera);
        }else if(requestCode==301){
            showPermissionDeniedDialog(R.string.location_msg);
        }
    }
    /**
     * With permission granted, newer Android versions with GPS off are sent to open GPS, and the
     * retry comes through request code 399 in onActivityResult. Otherwise the callback is set to
     * this activity before starting, so the result reaches onLocationSuc or onLocationFail.
     * Without permission, a toast is shown and code 301 is requested.
     */
    public void requestLocation() {
        if (AndPermission.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (LocationHelper.greaterThanP()&&!LocationHelper.isOPenGPS(this)){
               LocationHelper.openGps(this);
            }else{
                LocationHelper.getInstance().setCallBack(this); // the coupon picker points the shared helper at itself
                LocationHelper.getInstance().start();
            }

        } else {
            MessageUtils.showToast(this, getString(R.string.location_msg));
            // Request permission
            requestPermission(301, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }



    /**
     * Coordinates are rounded to two decimals, so 31.2304 becomes "31.23"; the area code becomes
     * cityCode, then the payment proceeds.
     */
    @Override
    public void onLocationSuc(BDLocation location) {
        latitude= String.format("%.2f",location.getLatitude());
        longitude= String.format("%.2f",location.getLongitude());
        cityCode=location.getAdCode();
        proceedWithPay();
    }

    /**
     * A failed fix does not block payment; the coordinate fields are left as they were.
     */
    @Override
    public void onLocationFail(String failErrorMsg) {
        proceedWithPay();
    }

    /**
     * The card is shown only when both the account number and the bank name are non-empty, with
     * just the last four digits: an account ending in 1234 shows "(1234)".
     */
    @Override
    public void showCustomerInfo(BaseCustomerInfoBean infoBean) {
        if (isFinishing()||isDestroyed()||infoBean==null){
            return;
        }
        String bankAccountNo = infoBean.getBankAccountNo();
        String openBankName = infoBean.getOpenBankName();
        if (!TextUtils.isEmpty(bankAccountNo)&&!TextUtils.isEmpty(openBankName)){
            bankNameTv.setText(openBankName);
            tvSettlementCard.setText("("+bankAccountNo.substring(bankAccountNo.length()-4)+")");
            Drawable drawable = getDrawable(R.mipmap.ic_unionpay);
            bankNameTv.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
    }

    /**
     * The fallback shows the locally stored card number inside full-width parentheses.
     */
    @Override
    public void showCustomerInfoError() {
        if (isFinishing()||isDestroyed()){
            return;
        }
       tvSettlementCard.setText("（"+UserInfoUtils.getCardNo(this)+"）");
    }

    /**
     * Dismisses the loading dialog that showMessage opens.
     */
    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }
}
