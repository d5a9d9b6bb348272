/*
 * Shows the details of one card-swipe trade record that arrives in the launching intent under
 * "trbean". The record's fields go straight into the bound views, and the claim section appears
 * only for an insured, settled trade. Tapping the purchase-order text asks the presenter for the
 * receipt text and shows it in a dialog. The presenter caches the first result, so later taps skip
 * the network. The claim-guide button opens a web page whose address is built from the app's base
 * URL.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.just.agentweb.filechooser.R;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.wallet.bean.InsuranceStatus;
import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.web.WebLauncher;

/**
 * Implements ReceiptView so the presenter can show and hide the loading dialog; the bound fields
 * below are filled by the generated binding class before initViews runs.
 */
public class MakeCollectionsDetailsMposActivity extends BaseTitleActivity implements View.OnClickListener, ReceiptView {

    @BindView(R.id.ll_tip)
    LinearLayout ll_tip;
    @BindView(R.id.tv_transaction_username)
    TextView tv_username;//个人姓名
    @BindView(R.id.tv_transaction_money)
    TextView tv_transaction_money;
    @BindView(R.id.tv_fee)
    TextView tv_fee;
    @BindView(R.id.iv_transaction_bank)
    ImageView bankType;
    @BindView(R.id.tv_transaction_card_number)
    TextView tv_transaction_card_number;
    @BindView(R.id.tv_transaction_type)
    TextView tv_transaction_type;
    @BindView(R.id.tv_order_number)
    TextView tv_order_number;
    @BindView(R.id.tv_transaction_date)
    TextView tv_transaction_date;
    @BindView(R.id.tv_transaction_state)
    TextView tv_transaction_state;
    @BindView(R.id.tv_electronic_signature)
    TextView tv_electronic_signature;
    @BindView(R.id.tv_settle_type)
    TextView tv_settle_type;
    @BindView(R.id.rl_settle_type)
    RelativeLayout rl_settle_type;

    @BindView(R.id.tv_deley_tip)
    TextView mTvDeleyTip;
    @BindView(R.id.tv_claim_desc)
    TextView mTvClaimDesc;
    @BindView(R.id.tv_claim_status)
    TextView mTvClaimStatus;
    @BindView(R.id.tv_claim_error_tip)
    TextView mTvClaimErrorTip;
    @BindView(R.id.tv_fee_coupon)
    TextView tv_fee_coupon;
    @BindView(R.id.btn_claim_guide)
    Button mBtnClaimGuide;
    @BindView(R.id.ll_claims)
    LinearLayout mLlClaim;
    @BindView(R.id.tv_elec_purchase_order)
    TextView mTvElecPurchaseOrder;//电子购销凭证
    @BindView(R.id.rl_elec_purchase_order)
    RelativeLayout rl_elec_purchase_order;


    /**
     * Read once from the intent in loadTradeDetails and reused by requestReceipt for its order
     * number.
     */
    private SwipeCardTradeRecorderBean tradeRecord;
    /**
     * Created, attached and started in loadTradeDetails; requestReceipt and onDestroy rely on it
     * being set by then.
     */
    private ReceiptPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make_collections_details_mpos;
    }

    @Override
    protected void initViews(View view) {
        // The details load straight after the title is set, so every bound view must already
        // exist.
        setTitleText(R.string.swipe_record_detail);

        loadTradeDetails();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 交易类型
     */
    private String formatTransType(String transType) {
        // Null or empty gives "", "PURCHASE" gives the localized label, and any other code is
        // shown as it came.
        if (TextUtils.isEmpty(transType)) {
            return "";
        }
        switch (transType) {
            case "PURCHASE":
                return getString(R.string.purchase);
            default:
                return transType;
        }
    }


    // MPOS交易详情
    private void loadTradeDetails() {
        // The order matters: setPresenter stores the presenter, attachView gives it this view for
        // showLoading, and start creates the interactor that fetchReceipt later calls.
        setPresenter(new ReceiptPresenterImpl());
        presenter.attachView(this);
        presenter.start();

        // 获取传递过来的交易记录数据
        final Intent intent = getIntent();
        // The extra must be present, since a missing one leaves tradeRecord null and the next line
        // then throws.
        tradeRecord = (SwipeCardTradeRecorderBean) intent.getSerializableExtra("trbean");
        String posNo = tradeRecord.getPosSn();//pos序列号

        tv_username.setText(UserInfoUtils.getPersonalName(this));
        tv_transaction_money.setText(WalletUtils.formatAmount(tradeRecord.getAmount()) + getString(R.string.yuan));
        tv_transaction_card_number.setText(tradeRecord.getCardNo());
        tv_fee.setText(tradeRecord.getCustomerFee() + getString(R.string.yuan));
        tv_order_number.setText(tradeRecord.getOrderNo());
        tv_transaction_date.setText(tradeRecord.getTransTime());
        tv_transaction_type.setText(formatTransType(tradeRecord.getTransType()));
        // Set by the status check below and read again later to decide whether the claim section
        // is shown.
        boolean isSettled = false;
        // The deduction text is written only when a deduction amount exists; otherwise
        // tv_fee_coupon keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(tradeRecord.getDeductAmount())) {
            tv_fee_coupon.setText("（抵扣" + tradeRecord.getDeductAmount() + "元）");
        }
        // "SUCCESS" and "SETTLED" show the success text in black; any other status, including an
        // empty one, shows the failure text in the failure colour.
        if (isSettled(tradeRecord.getStatus())) {
            isSettled = true;
            tv_transaction_state.setText(getString(R.string.successed));
            tv_transaction_state.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            tv_transaction_state.setText(getString(R.string.failed));
            tv_transaction_state.setTextColor(ContextCompat.getColor(this, R.color.trade_failed));
        }
        boolean isSigned = isSigned(tradeRecord.getIsSign());
        String shortName = tradeRecord.getShortName();
        bankType.setBackgroundResource(BankUtils.getBankSmallIconRes(shortName));

        // An empty settle type hides its whole row instead of showing a blank value.
        if (!TextUtils.isEmpty(tradeRecord.getSettleType())) {
            tv_settle_type.setText(tradeRecord.getSettleType());
        } else {
            rl_settle_type.setVisibility(View.GONE);
        }

        //判断是否购买理赔
        String isInsured = tradeRecord.getIsInsured();
        // The section needs both an insured flag of exactly "Y" and a settled status; for example,
        // "Y" with status "FAILED" still hides it.
        if (!TextUtils.isEmpty(isInsured) && "Y".equals(isInsured) && isSettled) {
            mLlClaim.setVisibility(View.VISIBLE);
            // The description is written only when a claims amount exists; otherwise the text view
            // keeps its layout text.
            if (!TextUtils.isEmpty(tradeRecord.getClaimsAmount())) {
                // Settle type "T0" gives 24 hours and "T1" gives 48; any other value keeps 0,
                // which then goes into the claim_desc string as is.
                int hours = 0;
                if ("T0".equals(tradeRecord.getSettleType())) {
                    hours = 24;
                } else if ("T1".equals(tradeRecord.getSettleType())) {
                    hours = 48;
                }
                mTvClaimDesc.setText(getString(R.string.claim_desc, tradeRecord.getInsuranceAmount(), hours, tradeRecord.getClaimsAmount()));
            }
            // Only a status equal to InsuranceStatus.SUCCESS by name shows its name, in the colour
            // set below; any other status, or none, leaves the status empty.
            String statusName = InsuranceStatus.SUCCESS.name().equals(tradeRecord.getInsuranceStatus())
                    ? InsuranceStatus.SUCCESS.getName() : "";
            mTvClaimStatus.setTextColor(ContextCompat.getColor(this, R.color.claim_success));
            mTvClaimStatus.setText(statusName);
        } else {
            mLlClaim.setVisibility(View.GONE);
        }
    }

    /**
     * 是否已发送签购单
     */
    private boolean isSigned(String isSign) {
        // Only the exact string "YES" counts as true; null, empty or any other value gives false.
        if (TextUtils.isEmpty(isSign)) {
            return false;
        }
        switch (isSign) {
            case "YES":
                return true;
            default:
                return false;
        }
    }


    /**
     * 判断是否为成功
     */
    private boolean isSettled(String status) {
        // Same success rule as the state text: only "SUCCESS" or "SETTLED" return true.
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        switch (status) {
            case "SUCCESS":
            case "SETTLED":
                return true;
            default:
                return false;
        }
    }

    /**
     * Must run before presenter.attachView and presenter.start, which loadTradeDetails calls right
     * after it.
     */
    public void setPresenter(ReceiptPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @OnClick({R.id.tv_elec_purchase_order, R.id.btn_claim_guide})
    public void onClick(View view) {
        // Both ids reach this method through the listeners set in the binding class.
        int i = view.getId();
        if (i == R.id.tv_elec_purchase_order) {
            requestReceipt();

        } else if (i == R.id.btn_claim_guide) {
            // The prefix cuts the base URL after the last "/" found before its final character,
            // dropping the last path segment: "a/b/c/" has length 6, the search starts at index 4
            // and finds "/" at 3, so the prefix is "a/b/". With no such slash, the prefix is
            // empty.
            String appUrl = UrlUtils.getBaseUrl(this);
            String urlPrefix = appUrl.substring(0, appUrl.lastIndexOf("/", appUrl.length() - 1 - 1) + 1);
            String url = urlPrefix + getResources().getString(R.string.insurance_info);
            // Opens the built URL with the title shown on the page.
            WebLauncher.openWebPage(this, "理赔指引", url, true);
        }
    }

    private void requestReceipt() {
        // The presenter either answers at once from its cache or shows loading and sends the
        // request; either way the result comes back through this observer.
        presenter.fetchReceipt(tradeRecord.getOrderNo(), new BaseCallbackObserver<String>(this) {
            @Override
            public void onError(Throwable e) {
                // The base observer handles the error first, then the loading dialog is dismissed.
                super.onError(e);
                hideLoading();
            }

            @Override
            public void onNext(String s) {
                // The content is cached before the dialog opens, so the next tap is served from
                // memory; on that cached path hideLoading runs even though no loading was shown.
                hideLoading();
                presenter.setReceiptContent(s);
                DialogUtil.showSalesSlipDialog(MakeCollectionsDetailsMposActivity.this, s);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's interactor and view references after the activity's own teardown.
        presenter.destroy();
    }

    @Override
    public void showLoading(String msg) {
        // Passes the message from the presenter through to LoadingUtils along with fixed extra
        // arguments.
        LoadingUtils.showLoading(this, msg, 0, 60);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }
}
