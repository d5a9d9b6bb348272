/*
 * Fills a detail screen for one quick-pay record passed in the intent, and opens a claim guide on
 * request. initView reads the bean and fills label/value rows. The payee and payer names come from
 * UserInfoUtils rather than the record, the card number is masked, and the pay type is a fixed
 * string. Amount, fee, time, order number, status and settlement come from the bean. The status
 * mapping includes refund states and sets a success flag; that flag, together with an insured
 * value of "Y", decides whether the claim section appears. onClick trims the base URL to its
 * parent path and appends the guide path.
 */
package com.talnerel.wallet.activity.quick_trade;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.InsuranceStatus;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.web.WebLauncher;

public class QuickTradeDetailActivity extends BaseTitleActivity {
    private QuickRecordBean tradeBean;
    @BindView(R.id.tv_claim_desc)
    TextView mTvClaimDesc;
    @BindView(R.id.tv_claim_status)
    TextView mTvClaimStatus;
    @BindView(R.id.tv_claim_error_tip)
    TextView mTvClaimErrorTip;
    @BindView(R.id.btn_claimed_guide)
    Button mBtnClaimGuide;
    @BindView(R.id.ll_claim)
    LinearLayout mLlClaim;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_trade_claim_detail;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View v) {
        setTitleRes(R.string.str_quick_pay_detail);

        // Expects the QuickRecordBean that QuickTradeRecordFragment puts under "quick_trade_bean";
        // with no extras, getExtras() returns null and this line throws.
        tradeBean = (QuickRecordBean) getIntent().getExtras().getSerializable("quick_trade_bean");
        //收款人户名
        TextView tv_title_left = (TextView) v.findViewById(R.id.ll_pay_accname).findViewById(R.id.tv_title_left);
        tv_title_left.setText(R.string.str_activity_detail_accname);
        TextView tv_title_right = (TextView) v.findViewById(R.id.ll_pay_accname).findViewById(R.id.tv_title_right);
        // The payee name is the current user's customer name from UserInfoUtils, not a field of
        // the record.
        tv_title_right.setText(UserInfoUtils.getCustomerName(this));

        //收款金额
        TextView tv_title_left1 = (TextView) v.findViewById(R.id.ll_pay_amount).findViewById(R.id.tv_title_left);
        tv_title_left1.setText(R.string.str_quick_amount);
        TextView tv_title_right1 = (TextView) v.findViewById(R.id.ll_pay_amount).findViewById(R.id.tv_title_right);
        // getAmountString is shown after the currency sign with no further formatting.
        tv_title_right1.setText("￥" + tradeBean.getAmountString());

        //银行卡号
        TextView tv_title_left_bankcard = (TextView) v.findViewById(R.id.ll_quick_bankcard).findViewById(R.id.tv_title_left);
        tv_title_left_bankcard.setText(R.string.str_card_no);
        TextView tv_title_right_bankcard = (TextView) v.findViewById(R.id.ll_quick_bankcard).findViewById(R.id.tv_title_right);
        // Only the masked form of the card number reaches the screen.
        tv_title_right_bankcard.setText(MaskUtils.maskCardNo(tradeBean.getCardNo()));

        TextView tv_title_mer_code = (TextView) v.findViewById(R.id.ll_activity_mer_code).findViewById(R.id.tv_title_left);
        tv_title_mer_code.setText(R.string.str_pay_accname);
        TextView tv_mer_code = (TextView) v.findViewById(R.id.ll_activity_mer_code).findViewById(R.id.tv_title_right);
        // This row's label is a pay account name, and its value is the user's personal name, again
        // taken from UserInfoUtils.
        tv_mer_code.setText(UserInfoUtils.getPersonalName(this));

        //支付方式
        TextView tv_title_trade_status = (TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_left);
        tv_title_trade_status.setText(R.string.str_pay_type);
        TextView tv_trade_status = (TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_right);
        // Every quick record shows the same fixed pay type, whatever the bean holds.
        tv_trade_status.setText(R.string.str_quick_pay);

        //交易日期
        TextView tv_title_trade_time = (TextView) v.findViewById(R.id.ll_activity_trade_time).findViewById(R.id.tv_title_left);
        tv_title_trade_time.setText(R.string.str_quick_date_time);
        TextView tv_trade_time = (TextView) v.findViewById(R.id.ll_activity_trade_time).findViewById(R.id.tv_title_right);
        tv_trade_time.setText(tradeBean.getCreate_time());

        //订单号
        TextView tv_title_term_code = (TextView) v.findViewById(R.id.ll_other_no_id).findViewById(R.id.tv_title_left);
        tv_title_term_code.setText(R.string.str_quick_other_no);
        TextView tv_term_code = (TextView) v.findViewById(R.id.ll_other_no_id).findViewById(R.id.tv_title_right);
        tv_term_code.setText(tradeBean.getPay_order_no());

        //交易手续费
        TextView tv_title_counter_fee = (TextView) v.findViewById(R.id.ll_counter_fee).findViewById(R.id.tv_title_left);
        tv_title_counter_fee.setText(R.string.str_trade_fees);
        TextView tv_term_counter_fee = (TextView) v.findViewById(R.id.ll_counter_fee).findViewById(R.id.tv_title_right);
        // The fee is prefixed with a currency sign like the amount and shown as returned by the
        // bean.
        tv_term_counter_fee.setText("￥" + tradeBean.getCustomerfee());

        //交易状态
        TextView tv_title = (TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_left);
        tv_title.setText(R.string.str_trade_status);
        // Only SUCCESS and SETTLED set this flag. INIT, TRADINGFAIL and the refund states each get
        // a label but never unlock the claim section.
        boolean isDetailSuc = false;
        // Unlike the QR detail, this mapping has no CLOSE, FAIL or PROCESSING branch and adds
        // three refund states; an unmatched status leaves the value text untouched.
        if ("SUCCESS".equals(tradeBean.getStatus()) || "SETTLED".equals(tradeBean.getStatus())) {
            isDetailSuc = true;
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_succ);
        } else if ("INIT".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_init);
        } else if ("TRADINGFAIL".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_fail);
        } else if ("REFUNDING".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_refunding);
        } else if ("REFUNDSUC".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_refundsuc);
        } else if ("REFUNDFAIL".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(R.string.str_trans_refundfail);
        }


        //到账方式
        if (TextUtils.isEmpty(tradeBean.getSettle_type())) {
            // No settle type hides the whole settlement row.
            v.findViewById(R.id.ll_hold_amount).setVisibility(View.GONE);
        } else {
            TextView tv_title_hold = (TextView) v.findViewById(R.id.ll_hold_amount).findViewById(R.id.tv_title_left);
            tv_title_hold.setText(R.string.str_trade_arrival);
            TextView tv_hold_amount = (TextView) v.findViewById(R.id.ll_hold_amount).findViewById(R.id.tv_title_right);
            tv_hold_amount.setText(tradeBean.getSettle_type());
        }

        String isInsured = tradeBean.getIsInsured();
        // Same gate as the QR detail: insured must be exactly "Y" and the trade successful,
        // otherwise the section stays hidden.
        if (TextUtils.isEmpty(isInsured) || !"Y".equals(isInsured) || !isDetailSuc) {

            mLlClaim.setVisibility(View.GONE);
        } else {



            mLlClaim.setVisibility(View.VISIBLE);
            String claimValue = tradeBean.getClaimsAmount();

            // With no claims amount the description text stays as laid out, while the claim status
            // is still worked out below.
            if (!TextUtils.isEmpty(claimValue)) {
                // T0 maps to 24, T1 to 48, and any other settle type to 0. For example, settle
                // type "T0" fills the description with insurance amount, 24, claims amount, in
                // that order of format arguments.
                int settleType = 0;
                if ("T0".equals(tradeBean.getSettle_type())) {
                    settleType = 24;
                } else if ("T1".equals(tradeBean.getSettle_type())) {
                    settleType = 48;
                }
                mTvClaimDesc.setText(getString(R.string.str_insured_success_desc,
                        tradeBean.getInsuranceAmount(),
                        settleType,
                        tradeBean.getClaimsAmount()));

            }
            // Only a status equal to InsuranceStatus.SUCCESS by name has a name here; any other
            // status, or none, gives an empty one.
            InsuranceStatus status = InsuranceStatus.SUCCESS;
            String claimStatus = status.name().equals(tradeBean.getInsuranceStatus()) ? status.getName() : "";

            // Color and text change only for a non-empty status, so any other status leaves the
            // label's existing text and color.
            if (!TextUtils.isEmpty(claimStatus)) {
                mTvClaimStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_16));
                mTvClaimStatus.setText(claimStatus);

            }

        }


    }

    @OnClick({R.id.btn_claimed_guide})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_claimed_guide) {
            String url = UrlUtils.getBaseUrl(mContext);
            // Same trimming as the QR detail: the slash search starts before the last character,
            // so "x/api/v1/" keeps "x/api/" before the guide path is appended. With no earlier
            // slash, the prefix is empty.
            int end = url.lastIndexOf("/", url.length() - 1 - 1);
            url = url.substring(0, end + 1) + getResources().getString(R.string.str_claim_guide_url);
            WebLauncher.open(QuickTradeDetailActivity.this, "理赔指引", url, true);
        }
    }
}
