/*
 * Shows a coupon's order details, lets the user pick a quantity, and hands the coupon on to
 * card-swipe payment, UnionPay flash pay, or back to the caller. initViews reads the coupon from
 * the launching intent and calls loadChargeStatus, which shows a loading dialog and queries the
 * server on a worker thread. The worker stores the charge flag on the coupon and posts a message
 * to resultHandler, which updates the labels on the main thread. Submitting either returns the
 * coupon as the result, when the intent carried isRequested true, or opens a payment chooser whose
 * item index picks the route in startPayment. A toolbar checkbox saves the coupon to CouponStore
 * or removes it, then posts the change on EventBus.
 */
package com.talnerel.wallet.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.coupon.CouponStore;
import com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.ProcessCheckUtils;
import com.talnerel.wallet.util.WalletUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 优惠券订单详情
 */
public class CouponDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView totalPriceView, customerNameView;

    private TextView quantityInput, soldCountView;

    private TextView chargeStatusView;

    /**
     * Coupon passed in the launching intent under "coupon"; its charge flag is written by the
     * worker thread and by the handler, and it is forwarded on every submit route.
     */
    private CouponCustomerBean coupon;

    private CouponStore couponManager;

    private Button submitButton;

    private Bundle extras;

    private ImageView cashIcon, unionPayIcon;

    /**
     * When true, submitting skips the payment chooser and returns the coupon to the caller; it is
     * set only from the isRequested extra.
     */
    private boolean requested = false;

    private int customerId;
    /**
     * Intent extra key for the requested flag; a caller passes true to get the coupon back through
     * setResult instead of paying here.
     */
    public static String REQUESTED_KEY = "isRequested";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_order_detail2;
    }

    @Override
    protected void bindListeners() {
        cashIcon.setOnClickListener(this);
        unionPayIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        quantityInput.addTextChangedListener(quantityWatcher);
        // Limits the quantity field to numeric input; the watcher still handles empty, zero and
        // out-of-range values.
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void initViews(View containerView) {
        couponManager = new CouponStore(mContext);
        setTitleText(R.string.pay_for_order);
        getToolbar().inflateMenu(com.talnerel.wallet.R.menu.coupon_checkbox_menu);
        getToolbar().setOnMenuItemClickListener(item -> true);

        customerNameView = (TextView) findViewById(R.id.tv_customer_name);
        quantityInput = (TextView) findViewById(R.id.tv_quantity);
        soldCountView = (TextView) findViewById(R.id.tv_sold);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        totalPriceView.setText("总价：¥0.00");
        quantityInput.setText("1");
        cashIcon = (ImageView) findViewById(R.id.iv_cash);
        unionPayIcon = (ImageView) findViewById(R.id.iv_unionpay);
        extras = getIntent().getExtras();
        // Extras and the coupon are required here, because both are used below without a null
        // check.
        coupon = (CouponCustomerBean) extras.getSerializable("coupon");
        if(extras.containsKey(REQUESTED_KEY)){
            requested = extras.getBoolean(REQUESTED_KEY, false);
        }
        soldCountView.setText(String.format("已售%s", coupon.getBuyCount()));
        customerNameView.setText(coupon.getCustomerName());

        // A "fixed" price type, in any case, shows the face price as the total; any other type
        // shows the face price multiplied by 100 through AmountFormatter in the percentage string.
        if ("fixed".equalsIgnoreCase(coupon.getRecommendFacePriceType())) {
            totalPriceView.setText(getString(R.string.total_price, coupon.getFacePrice()));
        } else {
            totalPriceView.setText(getString(R.string.total_price_percentage,
                    AmountFormatter.multiplyAmounts(coupon.getFacePrice(),"100")));
        }

        submitButton = (Button) findViewById(R.id.btn_submit);

        chargeStatusView = (TextView) findViewById(R.id.tv_charge_status);

        loadChargeStatus();
    }

    /**
     * Shows a loading dialog with timeout argument 30 and performs the blocking server call off
     * the main thread; requestChargeStatus ends by posting 301 or 302 to resultHandler, which
     * dismisses the dialog.
     */
    private void loadChargeStatus(){
        LoadingUtils.showLoading(mContext, null, 0, 30);
        new Thread(() -> requestChargeStatus()).start();
    }

    /**
     * Bound to the main looper so the worker thread's result can update views. Message 301 means
     * the charge flag was loaded; 302 matches no case and only reaches the dismissLoading after
     * the switch.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 301:
                    LoadingUtils.dismissLoading();
                    boolean isCharge = coupon.isCharge();
                    chargeStatusView.setText(isCharge ? R.string.order_charge_status_yes : R.string.order_charge_status_no);
                    // A charging coupon whose face price is exactly "0" is treated as free: the
                    // flag is cleared and the total shows 0. A non-charging coupon also shows a
                    // total of 0. Only the string "0" matches, so a face price of "0.00" keeps the
                    // charge flag.
                    if(isCharge){
                        if("0".equals(coupon.getFacePrice())){
                            coupon.setCharge(false);
                            totalPriceView.setText(getString(R.string.total_price, "0"));
                        }else{
                            coupon.setCharge(true);
                        }
                    }else{
                        coupon.setCharge(false);
                        totalPriceView.setText(getString(R.string.total_price, "0"));
                    }
                    break;
            }
            LoadingUtils.dismissLoading();
        }
    };

    /**
     * Recomputes the total label as the quantity changes and keeps the field within 1 to 999. Each
     * setText inside this watcher re-enters onTextChanged with the new text before the outer call
     * continues.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String numberStr = quantityInput.getText().toString();
            // An empty field shows hint 1 and prices the order as one unit.
            if (numberStr == null || "".equals(numberStr)) {
                quantityInput.setHint("1");
                quantityInput.setHintTextColor(getResources().getColor(R.color.hint_color));
                totalPriceView.setText(getString(R.string.order_total_price, "1"));
                return;
            }
            // Text that fails to parse leaves number at 0. This includes values beyond the int
            // range, such as "9999999999", so they are cleared rather than clamped.
            int number = 0;
            try {
                number = Integer.parseInt(numberStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: "1200" is over 999 and has four characters, so the field is reset to "999"
            // and the label to 999. "0", or text that failed to parse, clears the field and shows
            // a total of 1.
            if (number < 1 || number > 999) {
                if (number > 999 && numberStr.length() > 3) {
                    quantityInput.setText("999");
                    totalPriceView.setText(getString(R.string.order_total_price, "999"));
                } else {
                    quantityInput.setText("");
                    quantityInput.setHint("1");
                    quantityInput.setHintTextColor(getResources().getColor(R.color.hint_color));
                    totalPriceView.setText(getString(R.string.order_total_price, "1"));
                }
            } else {
                // For 1 to 999, the quantity itself is formatted as the price, so "12" shows
                // 12.00.
                String totalPrice = formatPrice(numberStr);
                totalPriceView.setText(getString(R.string.order_total_price, totalPrice));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A screen started for a result that finishes with RESULT_OK closes this screen too, passing
     * its data on to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            setResult(resultCode, data);
            finish();
        }

    }

    /**
     * Parses the digits as a double and formats them with two decimals, so "7" becomes "7.00". The
     * watcher calls this only after an int parse succeeded.
     */
    private String formatPrice(String price) {
        Double accurateNum = Double.parseDouble(price);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(accurateNum);
    }

    /**
     * Blocking call, run on the worker thread. The response's mobileData field is itself a JSON
     * string; an isCharge value of "Y", in any case, marks the coupon as charging, and any other
     * or missing value marks it as not charging. Any exception while fetching or parsing posts 302
     * instead of 301.
     */
    private void requestChargeStatus() {
        String response = null;
        try {
            response = ServerRequests.validatePartnerCharge(mContext,
                    UrlUtils.getBaseUrl(mContext),
                    UserInfoUtils.getUserId(mContext),
                    UserInfoUtils.getLoginKey(mContext),
                    UserInfoUtils.getMerchantCode(mContext),
                    UserInfoUtils.getPlatFormCode(mContext));
            HttpClientBean clientBean = WalletUtils.gsonInstance().fromJson(response, HttpClientBean.class);
            String mobileData = clientBean.getMobileData();
            JSONObject jsonObject = new JSONObject(mobileData);
            String isCharge = jsonObject.optString("isCharge");
            // Written before the message is posted so that the handler reads the new flag.
            coupon.setCharge("Y".equalsIgnoreCase(isCharge));
            WalletUtils.sendEmptyMessage(resultHandler, 301);
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.sendEmptyMessage(resultHandler, 302);
        }
    }

    /**
     * Keeps CouponStore in step with the toolbar checkbox, saving the whole coupon or removing it
     * by bank customer number. It then posts CouponCollectionsChangedEvent with customerId as a
     * string.
     */
    private void onCouponCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            couponManager.saveCoupon(coupon);
        } else {
            couponManager.removeCoupon(coupon.getBankCustomerNo());
        }
        EventBus.getDefault().post(new CouponCollectionsChangedEvent(true, String.valueOf(customerId)));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_submit:
                onSubmit();
                break;
        }
    }

    private void onPaymentItemSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        startPayment(position);
    }

    /**
     * Position 0 is card swipe: it sets BaseApp.ACTION and starts the card flow with the coupon.
     * Position 1 is flash pay: it sets ACTION and requests the customer status. A wxb2c value of
     * "Y" opens UnionPayFlashPayActivity with the coupon and closes this screen, "N" shows the
     * system-upgrade toast, and any other value does nothing.
     */
    private void startPayment(int position) {
        if (position == 0) {
            BaseApp.ACTION = "collect:sdj";
            ProcessCheckUtils processCheckUtils = new ProcessCheckUtils(mContext);
            processCheckUtils.startWithCoupon(ProcessCheckUtils.LaunchMode.SwipeCARD, coupon);
        } else if (position == 1) {
            BaseApp.ACTION = "collect:collect";
            CustomerLevelParam param = new CustomerLevelParam();
            HttpApiManager.getInstance().getCustomerStatus(param, new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
                @Override
                public void onNext(CustomerStatusBean bean) {
                    if ("Y".equalsIgnoreCase(bean.getWxb2c())) {
                        Intent intent = new Intent(CouponDetailActivity.this.mContext, UnionPayFlashPayActivity.class);
                        intent.putExtra("coupon", coupon);
                        startActivity(intent);
                        finish();
                    } else if ("N".equalsIgnoreCase(bean.getWxb2c())) {
                        MessageUtils.showToast(CouponDetailActivity.this.mContext, getString(R.string.sys_upgrade));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    MessageUtils.showToast(CouponDetailActivity.this.mContext, e.getMessage());
                }
            });

        }
    }

    /**
     * With the requested flag set, this returns the coupon as RESULT_OK data without paying.
     * Otherwise it shows the chooser, whose list order must match the position checks in
     * startPayment: 0 for card swipe and 1 for flash pay.
     */
    private void onSubmit() {
        if(requested){
            Intent intent = new Intent();
            intent.putExtra("coupon", coupon);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        List<String> payments = new ArrayList<>();
        payments.add("刷卡收款");
        payments.add("云闪付");
        new MaterialDialog.Builder(mContext)
                .title("选择使用方式")
                .items(payments)
                .itemsCallback((dialog, view, position, text) -> onPaymentItemSelected(dialog,
                        view, position, text))
                .show();
    }

    /**
     * Inflates the checkbox action view and pre-checks it when CouponStore already holds a coupon
     * with this bank customer number. The listener is attached after setChecked, so setting the
     * initial state saves nothing and posts no event.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.talnerel.wallet.R.menu.coupon_checkbox, menu);
        MenuItem mi = menu.findItem(com.talnerel.wallet.R.id.coupon_checkbox);
        CheckBox cb = (CheckBox) mi.getActionView();
        cb.setButtonDrawable(com.talnerel.wallet.R.drawable.coupon_set_checkbox_style);
        cb.setPadding(0, 0, 20, 0);
        boolean checked = couponManager.findCouponByBankNo(coupon.getBankCustomerNo()) != null;
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> onCouponCheckChanged(buttonView, isChecked));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
