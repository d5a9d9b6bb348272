/*
 * Fills a detail screen for one QR trade passed in the intent, and opens a claim guide on request.
 * initView reads the bean and writes label/value pairs into rows for order number, time, amount,
 * payment method, status and settlement, mapping code strings to string resources. The status step
 * records whether the trade succeeded. That flag, together with an insured value of "Y", decides
 * whether the claim section is shown and filled. onClick builds the guide address from the base
 * URL and opens it through WebLauncher.
 */
package com.talnerel.wallet.activity.qr_trade;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.InsuranceStatus;
import com.talnerel.wallet.bean.QRTradeBean;
import com.talnerel.wallet.web.WebLauncher;

public class QRTradeDetailActivity extends BaseTitleActivity {
    /**
     * Set once in initView from the intent; every later value read in initView comes from it.
     */
    private QRTradeBean tradeBean;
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
        return R.layout.activity_qr_trade_claim_detail;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View v) {
        setTitleRes(R.string.str_access_detail);

        // Expects the QRTradeBean that QRMakeCollectionFragment puts under "qr_trade"; getExtras()
        // returns null when the intent has no extras, and this line then throws.
        tradeBean = (QRTradeBean) getIntent().getExtras().getSerializable("qr_trade");

        //订单号
        TextView tv_title_left = (TextView) v.findViewById(R.id.ll_other_no_id).findViewById(R.id.tv_title_left);
        // Each row is found by its container id and then by tv_title_left or tv_title_right inside
        // it, because those child ids repeat in every row.
        tv_title_left.setText(R.string.str_other_no);
        TextView tv_title_right = (TextView) v.findViewById(R.id.ll_other_no_id).findViewById(R.id.tv_title_right);
        tv_title_right.setText(tradeBean.getOrderNo());

        //日期和时间
        TextView tv_title_left1 = (TextView) v.findViewById(R.id.ll_activity_trade_time).findViewById(R.id.tv_title_left);
        tv_title_left1.setText(R.string.str_date_time);
        TextView tv_title_right1 = (TextView) v.findViewById(R.id.ll_activity_trade_time).findViewById(R.id.tv_title_right);
        tv_title_right1.setText(tradeBean.getTransTime());

        //实收款
        TextView tv_title_left2 = (TextView) v.findViewById(R.id.ll_pay_amount).findViewById(R.id.tv_title_left);
        tv_title_left2.setText(R.string.str_amount);
        TextView tv_title_right2 = (TextView) v.findViewById(R.id.ll_pay_amount).findViewById(R.id.tv_title_right);
        // The amount is shown as given after a currency sign; no formatting or rounding happens
        // here.
        tv_title_right2.setText("￥" + tradeBean.getAmount());

        //支付方式
        TextView tv_title_left3 = (TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_left);
        tv_title_left3.setText(R.string.str_detail_pay_type);
        // A code other than WXB2C, CUPQRC or ALIPAY leaves the value text as the layout has it.
        if ("WXB2C".equals(tradeBean.getSubTransType())) {
            ((TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_right)).setText(R.string.str_paytype_weixin);
        } else if ("CUPQRC".equals(tradeBean.getSubTransType())) {
            ((TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_right)).setText(R.string.str_paytype_quick_pay);
        } else if ("ALIPAY".equals(tradeBean.getSubTransType())) {
            ((TextView) v.findViewById(R.id.ll_activity_trade_status).findViewById(R.id.tv_title_right)).setText(R.string.str_paytype_alipay);
        }

        //交易状态
        TextView tv_title_left4 = (TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_left);
        tv_title_left4.setText(R.string.str_trade_status);
        // Only SUCCESS and SETTLED set this flag; it gates the claim section below, so a trade in
        // any other state never shows a claim.
        boolean isDetailSuc = false;
        if ("SUCCESS".equals(tradeBean.getStatus()) || "SETTLED".equals(tradeBean.getStatus())) {
            isDetailSuc = true;
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(getString(R.string.str_trans_succ));
        } else if ("INIT".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(getString(R.string.str_trans_init));
        } else if ("CLOSE".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(getString(R.string.str_trans_close));
        } else if ("FAIL".equals(tradeBean.getStatus()) || "TRADINGFAIL".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(getString(R.string.str_trans_fail));
        } else if ("PROCESSING".equals(tradeBean.getStatus())) {
            ((TextView) v.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).setText(getString(R.string.str_trans_processing));
        }

        //到账
        if (TextUtils.isEmpty(tradeBean.getSettleType())) {
            // With no settle type the whole settlement row is hidden rather than shown blank.
            v.findViewById(R.id.ll_hold_amount).setVisibility(View.GONE);
        } else {
            TextView tv_title_left5 = (TextView) v.findViewById(R.id.ll_hold_amount).findViewById(R.id.tv_title_left);
            tv_title_left5.setText(R.string.str_trade_arrival);
            TextView tv_title_right5 = (TextView) v.findViewById(R.id.ll_hold_amount).findViewById(R.id.tv_title_right);
            tv_title_right5.setText(tradeBean.getSettleType());
        }

        String isInsured = tradeBean.getIsInsured();
        // The section shows only when isInsured is exactly "Y" and the trade succeeded; a null,
        // empty or other value hides it.
        if (TextUtils.isEmpty(isInsured) || !"Y".equals(isInsured) || !isDetailSuc) {
            mLlClaim.setVisibility(View.GONE);
        } else {
            mLlClaim.setVisibility(View.VISIBLE);
            String claimValue = tradeBean.getClaimsAmount();
            // Without a claims amount the description keeps its layout text, but the claim status
            // below is still set.
            if (!TextUtils.isEmpty(claimValue)) {
                // Picks the number passed as the second format argument: T0 gives 24, T1 gives 48,
                // and any other settle type gives 0. For example, settle type "T1" fills the
                // description with insurance amount, 48, claims amount, in that order.
                int settleType = 0;
                if ("T0".equals(tradeBean.getSettleType())) {
                    settleType = 24;
                } else if ("T1".equals(tradeBean.getSettleType())) {
                    settleType = 48;
                }
                mTvClaimDesc.setText(getString(R.string.str_insured_success_desc,
                        tradeBean.getInsuranceAmount(),
                        settleType,
                        tradeBean.getClaimsAmount()));
            }
            // Only a status equal to InsuranceStatus.SUCCESS by name shows its name; any other
            // status, or none, leaves the claim status empty.
            InsuranceStatus status = InsuranceStatus.SUCCESS;
            String claimStatus = status.name().equals(tradeBean.getInsuranceStatus()) ? status.getName() : "";
            // Color and text are set even when claimStatus is empty, so a status other than
            // SUCCESS clears the label.
            mTvClaimStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_16) );
            mTvClaimStatus.setText(claimStatus);
        }
    }
    @OnClick({R.id.btn_claimed_guide})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_claimed_guide) {
            String url = UrlUtils.getBaseUrl(mContext);
            // Searches for a slash before the last character, so a trailing slash is skipped. For
            // "x/api/v1/" the search starts at index 7 and finds 5, and the prefix kept is
            // "x/api/". A URL with no such slash gives -1 and an empty prefix.
            int end = url.lastIndexOf("/", url.length() - 1 - 1);
            url = url.substring(0, end + 1) + getResources().getString(R.string.str_claim_guide_url);
            // The page title is a fixed string in the code, and the last flag is handed to
            // WebLauncher unchanged.
            WebLauncher.open(QRTradeDetailActivity.this, "理赔指引", url, true);
        }
    }
}
