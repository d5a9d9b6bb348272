/*
 * Shows the settlement card management screen as the view side of a presenter. initView sets the
 * title, creates a SettleCardPresenter with this activity and starts it. The setter methods let
 * the presenter fill in the account name, bank, account number and button text, and the loading
 * and toast helpers let it report progress and messages. The modify button asks the presenter to
 * change the card, a successful result from a launched screen makes it reload, and onDestroy
 * detaches it.
 */
package com.talnerel.wallet.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnerel.base.BaseView;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.authentication.SettleCardContract.SettleCardView;

/**
 * 结算卡管理页面
 */

public class SettleCardManagerActivity extends BaseTitleActivity implements SettleCardView {
    @BindView(R.id.tv_account_name)
    TextView tvAccountName;
    @BindView(R.id.tv_settle_account_openbank)
    TextView tvSettleAccountOpenbank;
    @BindView(R.id.tv_account_openbank_number)
    TextView tvAccountOpenbankNumber;
    @BindView(R.id.btn_modify_settle_account)
    Button btnModifySettleAccount;
    /**
     * Set in initView and used by the click, result and destroy callbacks, so those assume
     * initView has run.
     */
    private SettleCardPresenter presenter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_settle_card_managerment;
    }

    @Override
    protected void initView(View contentView) {
        setTitleText(R.string.settle_card_manager);
        setPresenter(new SettleCardPresenter(this));
        presenter.start();
    }

    @Override
    protected void initData() {

    }


    /**
     * The argument is cast to SettleCardPresenter, so passing any other BaseView implementation
     * throws ClassCastException.
     */
    public void setPresenter(BaseView presenter) {
        this.presenter = (SettleCardPresenter) presenter;
    }

    @Override
    public void setAccountName(String str) {
        tvAccountName.setText(str);
    }

    @Override
    public void setSettleBank(String str) {
        tvSettleAccountOpenbank.setText(str);
    }

    @Override
    public void setAccountNumber(String str) {
        tvAccountOpenbankNumber.setText(str);
    }

    @Override
    public void setModifyButtonText(String str) {
        btnModifySettleAccount.setText(str);
    }

    @Override
    public void showMessage(String str) {
        // Opens the loading helper with the given text; dismissLoading closes it again.
        LoadingUtils.show(this, str, 0, 60);
    }

    @Override
    public void showToast(String str) {
        ToastUtils.show(this, str);
    }

    @Override
    public Context getContext() {
        // Returns the activity itself so the presenter can use it as a Context.
        return this;
    }


    @Override
    public void dismissLoading() {
        LoadingUtils.dismiss();
    }

    @OnClick(R.id.btn_modify_settle_account)
    public void onViewClicked() {
        presenter.modifySettleCard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here, but only RESULT_OK triggers a reload, so a cancelled
        // result leaves the shown data unchanged.
        if (resultCode == RESULT_OK) {
            presenter.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start call in initView; presenter must be non-null here, so initView has
        // to have run.
        presenter.detach();
    }
}
