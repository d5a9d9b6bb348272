/*
 * Shows the merchant's real-name verification record and account status in two chained network
 * steps. Each onResume calls loadCustomerInfo, which stores the result in customerInfo and posts
 * message 200 to the handler. That case fills the identity and bank-card views, then calls
 * loadCustomerStatus. Its result is stored in customerStatus and posted as message 400, which
 * fills the level, daily limit and today's takings. Failed requests end either in message 300 or
 * in a toast from the observer. The bank button opens the settle-card screen through
 * settleCardLauncher, and whatever that screen returns restarts the chain at step one.
 */
package com.talnerel.wallet.activity.merchant_info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;
import com.talnerel.wallet.util.WalletUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * 实名认证
 */
public class RealNameAuthActivity extends AppCompatActivity implements View.OnClickListener {

    /*日交易限额*/
    private TextView dailyLimitView;
    /*商户号*/
    private TextView storeNameView;
    /*真实姓名*/
    private TextView nameView;
    /*证件号码*/
    private TextView identityNoView;
    /*营业地址*/
    private TextView addressView;
    /*立即设置*/
    private Button bankButton;
    /*账户名*/
    private TextView bankAccountNameView;
    /*开户银行*/
    private TextView openBankNameView;
    /*银行卡号*/
    private TextView bankAccountNoView;
    /* 当日收款金额*/
    private TextView daySuccessAmountView;
    /* 商户等级*/
    private TextView levelView;
    
    /**
     * Set in loadCustomerInfo's onNext before message 200 is posted, because case 200 reads it to
     * fill the identity and card views.
     */
    private BaseCustomerInfoBean customerInfo; //实名认证数据
    /**
     * Set in loadCustomerStatus's onNext before message 400 is posted, because case 400 reads
     * every figure it shows from here.
     */
    private CustomerStatusBean customerStatus;
    /* 信息审核说明 */
    private String auditDesc;
    /**
     * Copied from customerStatus each time message 400 is handled.
     */
    private String picStatus;

    /**
     * Registered in initViews, which runs from onCreate. An ActivityResultLauncher must be
     * registered before the activity is started, so this registration cannot move into the click
     * handler.
     */
    ActivityResultLauncher<Unit> settleCardLauncher;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    MessageUtils.showToast(RealNameAuthActivity.this, getString(R.string.errcode_sysabnormal));
                    return;
                case 200:
                    // The merchant code comes from stored user info, not from the customerInfo
                    // response.
                    storeNameView.setText(UserInfoUtils.getMerchantCode(RealNameAuthActivity.this));
                    nameView.setText(customerInfo.getCustomerName());
                    identityNoView.setText(MaskUtils.maskIdentityNo(customerInfo.getIdentityNo()));
                    addressView.setText(customerInfo.getAddress());
                    // A null or empty card number leaves the card fields untouched and labels the
                    // button for a first setup. Any other value switches the label to replacement
                    // and fills the masked card details.
                    if (customerInfo.getBankAccountNo() == null || "".equals(customerInfo.getBankAccountNo())) {
                        bankButton.setText(getString(R.string.setting_select_right_now));
                    } else {
                        //替换文字
                        bankButton.setText(getString(R.string.card_replaced_now));
                        if (!TextUtils.isEmpty(customerInfo.getBankAccountName())) {
                            bankAccountNameView.setText(MaskUtils.maskName(customerInfo.getBankAccountName()));
                        }
                        openBankNameView.setText(customerInfo.getOpenBankName());
                        bankAccountNoView.setText(MaskUtils.maskCardNo(customerInfo.getBankAccountNo()));
                        // Stores the full, unmasked card number through UserInfoUtils. Only the
                        // views get the masked form.
                        UserInfoUtils.setCardNo(customerInfo.getBankAccountNo());
                    }

                    // The status request starts only after customer info has been shown, so the
                    // two requests run one after the other.
                    loadCustomerStatus();
                    break;
                case 300:
                    // Closes the loading dialog that loadCustomerStatus opened before its request.
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(RealNameAuthActivity.this, getString(R.string.errcode_result_obj_null));
                    break;
                case 400:
                    LoadingUtils.dismissLoading();
                    picStatus = customerStatus.getPicStatus();
                    String customerTypeLevel = customerStatus.getCustomerTypeLevel();
                    String settleCard4ys = customerStatus.getSettleCard4ys();
                    // Level and settle-card flag are saved through UserInfoUtils before the views
                    // change.
                    UserInfoUtils.setCustomerTypeLevel(RealNameAuthActivity.this,customerTypeLevel);
                    UserInfoUtils.setSettleCard4ys(RealNameAuthActivity.this, settleCard4ys);
                    String level = WalletUtils.merchantTypeLabel(customerStatus.getCustomerTypeLevel());
                    // levelView is also the click target that opens LevelActivity.
                    levelView.setText(level + ">");
                    // 日交易限额
                    String dailyLimit = customerStatus.getDailyLimit();
                    // A null or empty limit shows "0.00" without going through formatAmount. Any
                    // other string is formatted.
                    if (dailyLimit == null || "".equals(dailyLimit)) {
                        dailyLimitView.setText("0.00");
                    } else {
                        String formatAmount = WalletUtils.formatAmount(dailyLimit);
                        dailyLimitView.setText(formatAmount);
                    }
                    // 当日收款
                    String daySuccessAmount = customerStatus.getDaySuccessAmount();
                    if (daySuccessAmount == null || "".equals(daySuccessAmount)) {
                        daySuccessAmountView.setText("0.00");
                    } else {
                        String formatAmount = WalletUtils.formatAmount(daySuccessAmount);
                        daySuccessAmountView.setText(formatAmount);
                    }
                    // 信息未审核通过
                    if (customerStatus.getAuditDesc() != null && !"".equals(customerStatus.getAuditDesc())) {
                        auditDesc = customerStatus.getAuditDesc();
                    }
                    break;
                case 500:
                    MessageUtils.showToast(RealNameAuthActivity.this, getString(R.string.errcode_result_exception));
                    break;
            }
        }
    };

    //加载商户信息
    private void loadCustomerInfo() {
        // 加载customerInfo

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network no request starts, and any loading dialog still showing is
            // dismissed.
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(this, getString(R.string.no_network_connection));
            return;
        }
        LoadingUtils.showLoading(this, null, 0, 10);

        RequestParam param = new RequestParam();
        // The request runs on the IO scheduler, and results are delivered on the main thread, so
        // onNext can write fields and post to the handler directly.
        HttpApiManager.getInstance().getApiService().getBaseCustomerInfo(param.toRequestBodyByJson(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<BaseCustomerInfoBean> baseObjectEntityResultBodyBean) {
                // The dialog closes here and opens again when case 200 calls loadCustomerStatus.
                LoadingUtils.dismissLoading();
                // The payload is stored before message 200 is posted, so the handler reads this
                // response.
                customerInfo = baseObjectEntityResultBodyBean.getMobileData();

                Message message = Message.obtain();
                message.what = 200;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable e) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(RealNameAuthActivity.this, getString(R.string.errcode_sysabnormal));
            }
        });
    }

    private void bindListeners() {
        bankButton.setOnClickListener(this);
        levelView.setOnClickListener(this);
    }

    private void initViews() {
        // The callback ignores the result code, so a cancelled card setup reloads the same way a
        // completed one does.
        settleCardLauncher = SettleCardAuthActivity.Companion.registerForResult(this, this::onSettleCardResult);

        // Paired with removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        dailyLimitView = findViewById(R.id.daily_limit_tv);
        storeNameView = findViewById(R.id.store_tv);
        nameView = findViewById(R.id.name_tv);
        identityNoView = findViewById(R.id.identity_no_tv);
        addressView = findViewById(R.id.address_tv);
        bankButton = findViewById(R.id.bank_btn);
        bankAccountNameView = findViewById(R.id.bank_account_name_tv);
        openBankNameView = findViewById(R.id.open_bank_name_tv);
        bankAccountNoView = findViewById(R.id.bank_account_no_tv);
        daySuccessAmountView = findViewById(R.id.daysuccess_amount_tv);
        levelView = findViewById(R.id.level_tv);
    }

    /**
     * Restarts the whole chain: first customer info, then customer status.
     */
    private void onSettleCardResult(ActivityResult result) {
        loadCustomerInfo();
    }

    // 加载CustomerStatus
    private void loadCustomerStatus() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(this, getString(R.string.no_network_connection));
            return;
        }
        LoadingUtils.showLoading(this, null, 0, 10);

        // Results are handed to the handler as message 400 or 300 rather than handled inline.
        HttpApiManager.getInstance().getCustomerStatus(new CustomerLevelParam(), new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
            @Override
            public void onNext(CustomerStatusBean customerStatusBean) {
                customerStatus = customerStatusBean;
                WalletUtils.sendEmptyMessage(handler, 400);
            }

            @Override
            public void onError(Throwable e) {
                // Runs the base observer's error handling, then posts 300 so the dialog closes and
                // a toast appears.
                super.onError(e);
                WalletUtils.sendEmptyMessage(handler, 300);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bank_btn) {

            // The launcher is assigned in initViews, which onCreate calls before bindListeners.
            if (settleCardLauncher != null) {
                settleCardLauncher.launch(Unit.INSTANCE);
            }

        } else if (id == R.id.level_tv) {

            startActivity(new Intent(this, LevelActivity.class));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it looks up.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first start and each return from LevelActivity
        // or the card screen.
        loadCustomerInfo();
    }
}
