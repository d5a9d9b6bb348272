/*
 * Collects a quick-pay amount, a bound payment card and an arrival method, then gets a location
 * fix and submits the payment through a QuickPayPresenter, acting as that presenter's QuickPayView
 * and as the amount keyboard's listener. Setup creates the presenter and queries arrival methods,
 * customer info and insurance, while each resume re-queries bound cards, and replies come back
 * through the show* callbacks. Confirming the amount runs input checks, then a permission and GPS
 * check, then a location request, and the location callback submits the order. Insurance rules and
 * pay-completion events arrive over EventBus, registered in onCreate and unregistered in
 * onDestroy.
 */
package com.talnerel.wallet.quickpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.event.InsuranceEvent;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.add_bank_card.AddBankCardInfoActivity;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.unionpay.UnionPayRelationHelper;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.DecimalInputFilter;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ScInsuranceView;
import com.yanzhenjie.permission.AndPermission;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：输入金额界面
 */
public class QuickPayInputActivity extends BaseWithPermissionActivity implements QuickPayView, AmountKeyboardView.AmountKeyboardListener {

    /**
     * 切换借贷记卡
     */
    @BindView(R.id.tv_paycard)
    TextView mTvPaycard;
    /**
     * 标题
     */
    @BindView(R.id.title_left)
    ImageView mTitleLeft;
    @BindView(R.id.title_mid)
    TextView mTitleMid;
    @BindView(R.id.title_right)
    TextView mTitleRight;
    /**
     * 输入金额
     */
    @BindView(R.id.et_amount)
    EditText mEtAmount;
    /**
     * 数字键盘
     */
    @BindView(R.id.view_keyboard)
    AmountKeyboardView viewKeyboard;
    /**
     * 根布局
     */
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    /**
     * 提示
     */
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    /**
     * 到账方式
     */
    @BindView(R.id.tv_arrival_method)
    TextView mTvArrivalMethod;
    /**
     * Container for the arrival-method row, made visible in showAccountTypes once arrival methods
     * are returned.
     */
    @BindView(R.id.rl_array)
    RelativeLayout rlArray;
    /**
     * Insurance widget, hidden in initViews and shown only when insurance is reported opened or
     * closed.
     */
    @BindView(R.id.scinsurance_view)
    ScInsuranceView mScinsuranceView;
    /**
     * 默认结算卡
     */
    @BindView(R.id.tv_settlement_card)
    TextView mTvSettlementCard;
    /**
     * Agreement check icon whose background follows isAgreed in onClick.
     */
    @BindView(R.id.iv_select_box)
    ImageView ivSelectBox;
    /**
     * 是否同意银联协议
     */
    @BindView(R.id.tv_isagree)
    TextView tvIsAgree;

    /**
     * Bank name of the settlement card, filled by showCustomerInfo.
     */
    @BindView(R.id.tv_settlement_cardname)
    TextView bankNameTv;

    /**
     * Merchant code from UserInfoUtils, used to query arrival methods.
     */
    private String userId;
    /**
     * Bind number of the chosen card, set together with selectedCard in showSelectedCard and the
     * card picker, and sent by submitPayRequest.
     */
    private String bindNo;
    /**
     * 金额
     */
    private String amountText = null;
    /**
     * 到账方式
     */
    private String arrivalMethod;
    /**
     * 是否同意协议
     */
    private boolean isAgreed = false;
    /**
     * 是否支持到账T0
     */
    private boolean isT0Supported = false;
    /**
     * 是否支持到账 D0
     */
    private boolean isD0Supported = false;
    /**
     * 绑定的银行卡列表
     */
    private List<BindCardInfo> bindCards = new ArrayList<>();
    /**
     * Created in initPayViews; all queries, location requests and submission go through it, and
     * onDestroy releases it.
     */
    private QuickPayPresenter presenter;
    /**
     * Location values start empty so hasLocation stays false until showLocation stores a fix.
     */
    private String latitude = "";
    private String longitude = "";
    private String cityCode = "";
    /**
     * Insurer name and interest loss rate captured in showInsuranceInfo and forwarded to the
     * detail screen only when insurance extras are added.
     */
    private String insuranceCompany;
    private String interestLossRate;


    /**
     * Latest insurance rules from an InsuranceEvent; cleared when a pay-finish Event arrives, and
     * their presence decides whether goToQuickPayDetail adds insurance extras.
     */
    private InsuranceBean.InsuranceRulesBean insuranceBean;
    /**
     * Card to pay with; null makes onConfirmAmount refuse, and it is set to the first bound card
     * in showBindCards or by the picker.
     */
    private BindCardInfo selectedCard;

    /**
     * Sets up the keyboard and presenter first, then the title and amount filter; the insurance
     * view stays hidden until insurance state is reported.
     */
    @Override
    protected void initViews() {
        initPayViews();
        mTitleMid.setText(getString(R.string.quick_pay));
        mScinsuranceView.setVisibility(View.GONE);
        //限制金额输入格式
        InputFilter[] filters = {new DecimalInputFilter()};
        // Restricts the amount field through DecimalInputFilter; onConfirmAmount still rejects
        // empty text and a lone dot before parsing.
        mEtAmount.setFilters(filters);

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public AssetManager getAssets() {
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * 动态请求权限回调结果
     *
     * @param requestCode
     * @param perms
     */
    @Override
    protected void onPermissionGranted(int requestCode, List<String> perms) {
        // Code 301 is the one used by both location permission requests in this class; on these
        // three brands the grant goes through WalletUtils.checkLocationPermission with
        // startLocating as its callback, while other brands start locating at once.
        if (requestCode == 301) {
            String brand = android.os.Build.BRAND;
            if (brand.contains("Xiaomi") || brand.contains("Meizu") || brand.contains("vivo")) {
                WalletUtils.checkLocationPermission(mContext, brand, () -> startLocating());
            } else {
                presenter.startLocation();
            }
        }
    }

    private void startLocating() {
        presenter.startLocation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay2;
    }


    @Override
    protected void onStop() {
        // Dismisses any loading or countdown dialog when the screen stops being visible.
        LoadingUtils.dismissLoading();
        super.onStop();
    }


    /**
     * 初始化键盘并查询数据
     */
    private void initPayViews() {
        // The keyboard writes into the amount field and reports back to this activity as its
        // listener.
        viewKeyboard.setAmountTV(mEtAmount);
        viewKeyboard.setListener(this);
        /*创建一个quickDetail的Presenter*/
        presenter = new QuickPayPresenterImpl(mContext, this);
        // Arrival methods are queried with the merchant code; the reply lands in showAccountTypes,
        // which then queries insurance.
        userId = UserInfoUtils.getMerchantCode(mContext);
        //查询到账方式
        presenter.queryAccountTypes(userId);
        // 查询用户信息
        presenter.queryCustomerInfo();
        llTips.setVisibility(View.GONE);
        //开启定位回调
        presenter.attachLocationCallback();

    }


    /**
     * 判断用户开启GPS后是否有定位信息
     */
    private boolean hasLocation() {

        // All three values must be non-empty and the city code must not be "0"; for example, a
        // latitude and longitude with city code "0" still counts as no location, so
        // checkLocationAndPay requests a new one.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(cityCode) && !"0".equals(cityCode)) {

            return true;
        }
        return false;
    }

    @Override
    public void showCustomerInfo(BaseCustomerInfoBean customerInfo) {
        // Shows the settlement bank only when both account number and bank name are present;
        // otherwise the views keep their earlier text.
        if (customerInfo != null) {
            String bankAccountNo = customerInfo.getBankAccountNo();
            String openBankName = customerInfo.getOpenBankName();
            if (!TextUtils.isEmpty(bankAccountNo) && !TextUtils.isEmpty(openBankName)) {
                bankNameTv.setText(openBankName);
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_money_bank);
                bankNameTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // Shows only the last four characters, e.g. an account ending 6789 shows (6789);
                // the number needs at least four characters.
                mTvSettlementCard.setText("(" + bankAccountNo.substring(bankAccountNo.length() - 4) + ")");
            }
        }
    }

    @Override
    public void showCustomerInfoError() {
        // Falls back to the card number kept by UserInfoUtils, in full-width parentheses, when the
        // customer query fails.
        if (mTvSettlementCard != null) {
            mTvSettlementCard.setText("（" + UserInfoUtils.getCardNo(this) + "）");
        }
    }

    @OnClick({
            R.id.title_left,
            R.id.tv_paycard,
            R.id.tv_arrival_method,
            R.id.tv_is_agree,
            R.id.tv_agree_yinlian,
            R.id.iv_select_box
    })
    public void onClick(View v) {
        // Only branches that set intent reach startActivity at the end; the card picker branch
        // returns early instead.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_left: {
                finish();
                break;
            }
            case R.id.tv_is_agree:
            case R.id.tv_agree_yinlian: {
                //读取webview地址，忽略末尾的斜杠
                String url = UrlUtils.getBaseUrl(mContext);
                // Searches for a slash starting one character before the end, so a trailing slash
                // is skipped and the last path segment is dropped: "a/b/c/" and "a/b/c" both
                // become "a/b/" before the agreement path is appended.
                int one = url.lastIndexOf("/", url.length() - 1 - 1);
                url = url.substring(0, one + 1) + getResources().getString(R.string.unionpay_agree_url);
                Bundle bundle = new Bundle();
                bundle.putString("web:title", getString(R.string.unionpay_agree_title));
                bundle.putString("web:url", url);
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtras(bundle);
                break;
            }
            case R.id.iv_select_box: {
                // Flips the agreement flag and swaps the check icon to match it.
                if (isAgreed) {
                    ivSelectBox.setBackgroundResource(R.mipmap.ic_unselected_circle);
                    isAgreed = false;
                } else {
                    ivSelectBox.setBackgroundResource(R.mipmap.ic_selected);
                    isAgreed = true;
                }
                break;
            }
            case R.id.tv_paycard: {
                // With no bound cards the user is sent to add one, flagged as coming from quick
                // pay; otherwise the picker sheet opens and the method returns without an intent.
                if (bindCards.size() == 0) {
                    intent = new Intent(mContext, AddBankCardInfoActivity.class);
                    intent.putExtra("mineOrOther", 1);
                    intent.putExtra("isFromQuick", true);
                } else {
                    showBankCardPicker();
                    return;
                }
                break;
            }
            case R.id.tv_arrival_method: {
                //选择到账方式
                showArrivalMethodPicker();
                break;
            }
            default:
                //不用处理
        }
        //如果跳转不为空，直接跳转
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 选择银行卡
     */
    private void showBankCardPicker() {

        // The picker updates selectedCard and bindNo together so the submitted bind number matches
        // the card shown.
        DialogUtil.showBankCardSheet(mContext, bindCards, new DialogUtil.CardSelectCallback() {
            @Override
            public void onCardSelected(int position) {

                selectedCard = bindCards.get(position);

                String bankNo, cardNum, cardType;
                bankNo = bindCards.get(position).getBankCode();
                int length = selectedCard.getCardNo().length();
                // Keeps the last four characters of the card number, so the number needs at least
                // four.
                cardNum = selectedCard.getCardNo().substring(length - 4);
                bindNo = selectedCard.getBindNo();
                cardType = "";
                // Only DEBIT_CARD and CREDIT_CARD get a type label; any other card type shows no
                // type text.
                if ("DEBIT_CARD".equals(selectedCard.getCardType())) {
                    cardType = "借记卡";
                } else if ("CREDIT_CARD".equals(selectedCard.getCardType())) {
                    cardType = "信用卡";
                }

                String bankType = "(" + cardNum + ")";
                mTvPaycard.setText(BankUtils.getBankName(bankNo) + "(银联)" + cardType + bankType);
            }

            @Override
            public void onAddCard() {
                Intent intent = new Intent(mContext, AddBankCardInfoActivity.class);
                intent.putExtra("mineOrOther", 1);
                intent.putExtra("isFromQuick", true);
                QuickPayInputActivity.this.startActivity(intent);
            }
        });
    }

    private void showArrivalMethodPicker() {

        // Offers arrival methods limited by the T0 and D0 flags from showPayModes; each callback
        // sets arrivalMethod, which submitPayRequest sends with the order.
        DialogUtil.showActionSheet(this, true, isT0Supported, isD0Supported, new DialogUtil.ActionSheetCallback() {
            @Override
            public void onSelectChanged(boolean isSelected) {

                // When the T0 option reports not selected, the current method is kept and a toast
                // says it can't be changed.
                if (isSelected) {
                    arrivalMethod = "T0";
                    mTvArrivalMethod.setTextColor(ContextCompat.getColor(QuickPayInputActivity.this, R.color.text_333));
                    mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_sec));
                    mTvArrivalMethod.setAlpha(1f);
                } else {
                    MessageUtils.showToast(QuickPayInputActivity.this.mContext, QuickPayInputActivity.this.getString(R.string.hint_cant_change_mode));
                }
            }

            @Override
            public void onClose() {
                //读取webview地址，忽略末尾的斜杠
                String url = UrlUtils.getBaseUrl(mContext);
                // Same base-URL trimming as the agreement link, here pointing at the T0 rule page
                // shown in a web dialog.
                int one = url.lastIndexOf("/", url.length() - 1 - 1);
                url = url.substring(0, one + 1) + QuickPayInputActivity.this.getResources().getString(R.string.t0_rule_url);

                DialogUtil.showWebViewDialog(QuickPayInputActivity.this, url, R.string.dialog_title_arrive_rule);
            }

            @Override
            public void onCall() {
                // onCall and onDelete both choose T1 but show different labels.
                arrivalMethod = "T1";
                mTvArrivalMethod.setTextColor(ContextCompat.getColor(QuickPayInputActivity.this, R.color.text_333));
                mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_first));
                mTvArrivalMethod.setAlpha(1f);

            }

            @Override
            public void onDelete() {
                arrivalMethod = "T1";
                mTvArrivalMethod.setTextColor(ContextCompat.getColor(mContext, R.color.text_333));
                mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_second));
                mTvArrivalMethod.setAlpha(1f);
            }

            @Override
            public void onCopy() {
                // Chooses D0; unlike the other branches it appends " >" to the label and leaves
                // the alpha unchanged.
                arrivalMethod = "D0";
                mTvArrivalMethod.setTextColor(ContextCompat.getColor(QuickPayInputActivity.this, R.color.text_333));
                mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_D0) + " >");
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showBindCards(List<BindCardInfo> bindCardInfos) {
        // isViewAttached is true when the activity is destroyed or finishing, so the reply is
        // dropped in that case.
        if (isViewAttached()) {
            return;
        }
        bindCards.clear();
        // The field now refers to the presenter's list; its first card becomes the default, and an
        // empty list leaves no card selected, so confirmation is refused.
        bindCards = bindCardInfos;
        if (bindCardInfos.size() > 0) {
            selectedCard = bindCards.get(0);
            showSelectedCard();
        } else {
            selectedCard = null;
        }
    }

    @Override
    public void showBindCardError() {
        // Empties the list so that tapping the pay card leads to adding a card.
        bindCards.clear();
    }

    @Override
    public boolean isViewAttached() {
        // True when the activity is destroyed or finishing; every guard in this class that calls
        // it returns early on true.
        return isDestroyedOrFinishing();
    }

    /**
     * 请求位置信息权限
     */
    public void requestLocationPermission2() {
        // Same decision as checkLocationAndPay without the stored-location check: open GPS when
        // LocationHelper.greaterThanP holds and GPS is off, start locating when permission is
        // held, or ask for it under code 301.
        if (AndPermission.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")) {
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this);
            } else {
                presenter.startLocation();
            }
        } else {
            MessageUtils.showToast(this, getString(R.string.hint_check_location_permission));
            requestPermission(301, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    @Override
    public void showPayModes(boolean isD0, boolean isD1, boolean isT0) {
        // Picks a default arrival method by priority D0, then T0, then T1; for example isD0 false
        // and isT0 true gives T0. The stored T0 and D0 flags also limit what the picker offers
        // later.
        this.isT0Supported = isT0;
        this.isD0Supported = isD0;
        mTvArrivalMethod.setTextColor(ContextCompat.getColor(this, R.color.text_333));
        if (this.isD0Supported) {
            arrivalMethod = "D0";
            mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_D0) + " >");
        } else {
            if (isT0Supported) {
                arrivalMethod = "T0";
                mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_sec));
            } else {
                arrivalMethod = "T1";
                mTvArrivalMethod.setText(QuickPayInputActivity.this.getString(R.string.arrival_mode_first));
            }
        }
        mTvArrivalMethod.setAlpha(1f);

    }

    @Override
    public void showFrontendPay(String url) {
        // Front-end flow: the given payment URL opens in a web screen titled 中国银联.
        WebLauncher.open(this, "中国银联", url, true);
    }

    @Override
    public void showCommonPay() {
        // Normal flow: continue to the two-element detail screen with the current card, amount and
        // location.
        goToQuickPayDetail();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showToast(String msg) {
        if (isViewAttached()) {
            return;
        }
        MessageUtils.showToast(mContext, msg);
    }


    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showCountDown(int availableSeconds) {
        // Shows a loading dialog running for availableSeconds; hideLoading and onStop dismiss it.
        LoadingUtils.showLoading(mContext, "", 0, availableSeconds);
    }

    @Override
    public void showLocationError() {
        hideLoading();
        // Cancel closes the dialog and finishes the screen; the positive button retries
        // startLocation, and a fix that arrives then goes through showLocation.
        DialogUtil.showConfirmDialog(mContext, getString(R.string.alert),
                getString(R.string.errorcode_1003),
                getString(R.string.cancel),
                getString(R.string.task_change_overtime),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        QuickPayInputActivity.this.finish();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        presenter.startLocation();
                    }
                });
    }

    /**
     * 输入完成
     */
    @Override
    public void onConfirmAmount() {
        // Ignores rapid repeat taps as reported by RxLifecycleActivity.isFastClick.
        if (RxLifecycleActivity.isFastClick()) {
            return;
        }
        amountText = mEtAmount.getText().toString().trim();
        //是否做判断或提示
        if (TextUtils.isEmpty(amountText) || ".".equals(amountText) || TextUtils.isEmpty(amountText)) {
            MessageUtils.showToast(this.mContext, getString(R.string.pay_money_error));
            return;
        } else if (Double.parseDouble(amountText) == 0) {
            MessageUtils.showToast(this.mContext, getString(R.string.pay_money_error));
            return;
        } else if (Double.parseDouble(amountText) < 10) {
            MessageUtils.showToast(this.mContext, getString(R.string.quick_pay_not_less_than));
            return;
        }
        if (selectedCard == null) {
            MessageUtils.showToast(this.mContext, "请选择支付卡");
            return;
        }
        // Agreement only adds a UnionPay relation query; payment continues either way.
        if (isAgreed) {
            UnionPayRelationHelper.queryUnionPayRelation();
        }
        // Payment is not submitted directly here; it continues once a location is known.
        checkLocationAndPay();
    }

    private void checkLocationAndPay() {
        //检查定位权限
        String[] permission = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        // With permission: open GPS if needed, fetch a location if none is stored, else submit
        // right away. Without it: toast and request both permissions under code 301, handled in
        // onPermissionGranted and onPermissionDenied.
        if (AndPermission.hasPermission(this, permission)) {
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this);
            } else if (!hasLocation()) {
                presenter.startLocation();
            } else {
                submitPayRequest();
            }
        } else {
            MessageUtils.showToast(this, getString(R.string.hint_check_location_permission));
            requestPermission(301, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    /**
     * 提交快捷支付订单
     */
    private void submitPayRequest() {
        // Location fields are not sent here; goToQuickPayDetail passes them to the next screen.
        presenter.submitQuickPay(bindNo, amountText, arrivalMethod);
    }


    /**
     * 数据回显
     */
    private void showSelectedCard() {

        // Skips the update when WalletUtils does not report this activity as registered.
        if (!WalletUtils.isActivityRegistered(mContext, QuickPayInputActivity.this)) {
            return;
        }

        if (selectedCard != null) {
            String bankNo, cardNum, cardType;
            bankNo = selectedCard.getBankCode();
            int length = selectedCard.getCardNo().length();
            // bindNo is refreshed together with the shown card, so the default card can be paid
            // with without opening the picker.
            bindNo = selectedCard.getBindNo();
            cardNum = selectedCard.getCardNo().substring(length - 4);
            cardType = "";
            if ("DEBIT_CARD".equals(selectedCard.getCardType())) {
                cardType = "借记卡";
            } else if ("CREDIT_CARD".equals(selectedCard.getCardType())) {
                cardType = "信用卡";
            }
            mTvPaycard.setTextColor(ContextCompat.getColor(this, R.color.text_333));
            // Text is bank name, "(银联)", card type and the last four digits, e.g. a debit card
            // ending 1234 shows the bank name followed by (银联)借记卡(1234).
            mTvPaycard.setText(MessageFormat.format("{0}{1}", BankUtils.getBankName(bankNo) + "(银联)" + cardType, "(" + cardNum + ")"));
        }
    }

    /**
     * 快捷2要素支付
     */
    private void goToQuickPayDetail() {
        // Dereferences selectedCard, which onConfirmAmount checks before payment begins; passes
        // card, amount, arrival method and stored location.
        Intent intent = new Intent(mContext, QuickPay2ElementActivity.class);
        "CREDIT_CARD".equals(selectedCard.getCardType());
        intent.putExtra("cardInfo", selectedCard);
        intent.putExtra("tradeMoney", amountText);
        intent.putExtra("arrivalMethod", arrivalMethod);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("cityCode", cityCode);

        // Insurance extras are added only when rules arrived by InsuranceEvent and the widget
        // reports a claim amount.
        if (insuranceBean != null && mScinsuranceView.getInfoAmount() != null) {
            //保险存在且理赔金额不为空
            intent.putExtra("insurFee", insuranceBean.getSinglePremium());
            intent.putExtra("claimsAmount", mScinsuranceView.getInfoAmount());
            intent.putExtra("insuranceCompanyName", insuranceCompany);
            intent.putExtra("interestLossRate", interestLossRate);
            intent.putExtra("capitalSafetyLimit", insuranceBean.getCapitalSafetyLimit());
        }

        startActivity(intent);
    }

    @Override
    public void showAccountTypes(CustomerArrayMethodBean customerArrayMethodBean) {

        if (isViewAttached()) {
            return;
        }
        // Shows the arrival row and hands the merge fee to the keyboard.
        rlArray.setVisibility(View.VISIBLE);
        //T0结算时间开启的最低时间
        String t0SettleTime = customerArrayMethodBean.getT0SettleTime();

        // The server date, T0 settle time and per-method values go to the presenter's comparison,
        // which decides the available pay modes.
        viewKeyboard.setMergeFee(customerArrayMethodBean.getMergeFee());
        //获取状态
        presenter.compareAccountTypes(customerArrayMethodBean.getServerDate(),
                customerArrayMethodBean.getT0SettleTime(),
                customerArrayMethodBean.getT0Quick(),
                customerArrayMethodBean.getT1(),
                customerArrayMethodBean.getD1Pos());

        //查询下保险额度
        presenter.queryInsurance();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void showInsuranceError(String s) {
        if (isViewAttached()) {
            return;
        }
        // An insurance error hides the widget, as a disabled state does.
        mScinsuranceView.setVisibility(View.GONE);

    }

    @Override
    public void showInsuranceDisabled() {
        mScinsuranceView.setVisibility(View.GONE);
    }


    @Override
    public void showInsuranceOpened(InsuranceBean insuranceBean) {
        // Binds the widget to the amount field and arrival label with the rules; the last argument
        // is true here and false in showInsuranceClosed, and the widget is shown in both cases.
        mScinsuranceView.bindInsuranceInput(mEtAmount, insuranceBean.getInsuranceRules(), mTvArrivalMethod, true);
        mScinsuranceView.setVisibility(View.VISIBLE);

    }

    @Override
    public void showInsuranceClosed(InsuranceBean insuranceBean) {
        mScinsuranceView.bindInsuranceInput(mEtAmount, insuranceBean.getInsuranceRules(), mTvArrivalMethod, false);
        mScinsuranceView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(Event event) {
        // Every posted Event reaches both this method and onPayFinishEvent, so the amount is
        // cleared either way.
        mEtAmount.getEditableText().clear();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsuranceBeanChange(InsuranceEvent insuranceEvent) {
        // Keeps the rules chosen in the insurance widget for goToQuickPayDetail.
        insuranceBean = insuranceEvent.getInsuranceRules();
        LogUtils.debug(TAG, "更新保险数据：" + insuranceBean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFinishEvent(Event event) {
        mEtAmount.getEditableText().clear();
        // Also drops the saved rules and unchecks the widget so the next payment starts without
        // insurance.
        insuranceBean = null;
        mScinsuranceView.setScCheck(false);
    }

    @Override
    public void showInsuranceInfo(InsuranceBean insuranceBean) {
        if (isViewAttached()) {
            return;
        }
        // Keeps the insurer name and loss rate for the detail screen, then lets the presenter
        // decide which insurance state to show.
        insuranceCompany = insuranceBean.getInsuranceCompanyName();
        interestLossRate = insuranceBean.getInterestLossRate();
        presenter.handleInsurance(insuranceBean);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Animates the layout change as the insurance view appears or hides, on KitKat and
            // later.
            TransitionManager.beginDelayedTransition(mRootView);
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> perms) {
        if (requestCode == 301) {
            MessageUtils.showToast(mContext, getString(R.string.hint_check_location_permission));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; the presenter is released after that.
        EventBus.getDefault().unregister(this);
        presenter.release();
    }

    @Override
    protected void onResume() {
        // Bound cards are reloaded on every resume, so a card added in AddBankCardInfoActivity
        // appears on return.
        super.onResume();
        //进行查询银行卡操作
        presenter.queryBindCards();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with code 399 is handled: if GPS is now on, the permission and location
        // flow runs again; otherwise a dialog says GPS is needed.
        if (resultCode == RESULT_OK && requestCode == 399) {
            //在设置页面打开GPS之后
            if (LocationHelper.isOPenGPS(this)) {
                requestLocationPermission2();
            } else {
                showMessageDialog("定位", "定位需要开启GPS");
            }

        }
    }

    private void showMessageDialog(String title, String message) {

        DialogUtil.showSimpleDialog(this, title, message, "确认",
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void showPayError(String message) {
        // Shows the given error text in a one-button alert.
        DialogUtil.showSimpleDialog(this, getString(R.string.alert), message, getString(R.string.i_got_it),
                (dialog, which) -> dialog.dismiss());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus so the pay-result, pay-finish and insurance subscribers can
        // receive events.
        EventBus.getDefault().register(this);

    }

    @Override
    public void showLocation(String latitude, String longitude, String cityCode) {
        LogUtils.debug(TAG, "位置信息：[经度：" + longitude + "][纬度：" + latitude + "][城市编码：" + cityCode + "]");
        // Stores the fix so hasLocation becomes true, then submits at once; any fix delivered
        // here, including one from a retry, leads to a submit.
        this.latitude = latitude;
        this.cityCode = cityCode;
        this.longitude = longitude;
        submitPayRequest();
    }
}
