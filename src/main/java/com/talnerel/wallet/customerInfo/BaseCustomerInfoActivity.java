/*
 * Shows the customer's details and settlement account, and lets the user start settle card
 * authorisation. initData creates a CustomerInfoPresenter that fills the bound fields through the
 * CustomerInfoView methods. It also registers the launcher that the settle status text starts. On
 * return, onSettleAuthResult reloads both the details and the status. The status comes from the
 * "customer:status" extra of the launching intent.
 */
package com.talnerel.wallet.customerInfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;
import com.talnerel.wallet.widget.ExtendView;

import kotlin.Unit;

public class BaseCustomerInfoActivity extends BaseTitleActivity implements CustomerInfoView {
    @BindView(R.id.tvCustomerStatus)
    TextView tvCustomerStatus;

    @BindView(R.id.ev_customer_number)
    ExtendView evCustomerNumber;
    @BindView(R.id.ev_customer_name)
    ExtendView evCustomerName;
    @BindView(R.id.ev_customer_id)
    ExtendView evCustomerId;
    @BindView(R.id.ev_customer_address)
    ExtendView evCustomerAddress;

    @BindView(R.id.tv_settle_status)
    TextView tvSettleStatus;
    @BindView(R.id.ev_bank_account_name)
    ExtendView evAccountName;
    @BindView(R.id.ev_bank_account_bank)
    ExtendView evAccountBank;
    @BindView(R.id.ev_bank_account_bank_number)
    ExtendView evAccountBankNumber;

    private CustomerInfoPresenter presenter;
    /**
     * Null until initData registers it, and onViewClicked depends on it.
     */
    private ActivityResultLauncher<Unit> settleAuthLauncher;

    /**
     * Any result from the settle-card auth screen, including a cancel, reloads both the status and
     * the info. The launching intent still holds the status from before the authorisation, so the
     * status is fetched again, put there, and read once more when it arrives.
     */
    private void onSettleAuthResult(ActivityResult result) {
        // 刷新结算卡信息
        presenter.start();
        // The fresh status is read after the auth screen closes, because presenter.start() above
        // still reads the old extra.
        HttpApiManager.getInstance().getCustomerStatus(new CustomerLevelParam(), new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
            @Override
            public void onNext(CustomerStatusBean customerStatus) {
                // Must be written before loadCustomerStatus runs, since that method reads the bean
                // from this activity's intent.
                getIntent().putExtra("customer:status", customerStatus);
                presenter.loadCustomerStatus();
            }
        });
    }

    @Override
    public void showSettleStatusDone() {
        tvSettleStatus.setBackgroundResource(R.drawable.bg_circle_shape_no);
    }

    @Override
    public void showCustomerName(String name) {
        evCustomerName.setmValue(name);
    }

    @Override
    public void showAccountNumber(String accountNumber) {
       // The presenter has already spaced the number, and it is masked here before display.
       evAccountBankNumber.setmValue(MaskUtils.maskCardNo(accountNumber));
    }

    @Override
    public void showCustomerId(String identityNo) {
        evCustomerId.setmValue(MaskUtils.maskIdentityNo(identityNo));
    }

    @Override
    public void showLoading(String msg) {
        // The msg argument is not used; the loading dialog always gets the same fixed arguments.
        LoadingUtils.showLoading(mContext, null, 0, 15);
    }

    @Override
    public void showAccountBank(String bankName) {
        evAccountBank.setmValue(bankName);
    }

    @Override
    public void showCustomerAddress(String address) {
        evCustomerAddress.setmValue(address);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_customer_info;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void initData(View view) {
        setTitleText(R.string.key_84);
        presenter = new CustomerInfoPresenter(this);
        presenter.start();

        settleAuthLauncher = SettleCardAuthActivity.Companion.registerForResult(this, this::onSettleAuthResult);
    }

    @Override
    public void showAccountName(String name) {
        evAccountName.setmValue(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's pending handler messages once the activity is destroyed.
        presenter.destroy();
    }

    @OnClick(R.id.tv_settle_status)
    public void onViewClicked() {
        // The launcher takes Unit as its input, so nothing is passed to the auth screen.
        settleAuthLauncher.launch(Unit.INSTANCE);
    }

    @Override
    public void setSettleStatusText(CharSequence text) {
        tvSettleStatus.setText(text);
    }

    @Override
    public void dismissLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showCustomerNumber(String accountNo) {
        evCustomerNumber.setmValue(accountNo);
    }

}
