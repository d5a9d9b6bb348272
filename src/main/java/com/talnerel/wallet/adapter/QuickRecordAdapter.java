/*
 * Fills each row of a quick payment record list from a QuickRecordBean: a masked card number, the
 * amount, a bank icon, the creation time, a status and an insurance row. Views are looked up once
 * per inflated row and kept in a holder in the row's tag. The status mapping also covers refunds
 * and repeals and sets the status text, its colour and whether the trade counts as successful.
 * Only a successful insured record shows the insurance row. The inflater, context and getItem come
 * from RecordListAdapter.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.InsuranceStatus;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.util.BankUtils;

import java.util.List;

public class QuickRecordAdapter extends RecordListAdapter<QuickRecordBean> {

    public QuickRecordAdapter(Context context, List<QuickRecordBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs a fixed warning on every row bind, including rebinds while scrolling.
        LogUtils.warn("", "90909090909");
        QuickRecordViewHolder holder;
        if (convertView == null) {
            holder = new QuickRecordViewHolder();
            convertView = inflater.inflate(R.layout.quick_payment_list_item, null);
            holder.bankIcon = (ImageView) convertView.findViewById(R.id.iv_recordbankIcon);
            holder.cardNoText = (TextView) convertView.findViewById(R.id.recordListCardNoTv);
            holder.amountText = (TextView) convertView.findViewById(R.id.recordListamountTV);
            holder.timeText = (TextView) convertView.findViewById(R.id.recordListtimeTV);
            holder.statusText = (TextView) convertView.findViewById(R.id.textStatus);
            holder.insuranceLayout = (RelativeLayout) convertView.findViewById(R.id.re_quickInsurance);
            holder.claimsText = convertView.findViewById(R.id.recordListInsuranceDetail);
            holder.insuranceStatusText = convertView.findViewById(R.id.insuranceStatus);
            convertView.setTag(holder);
        } else {
            holder = (QuickRecordViewHolder) convertView.getTag();
        }

        QuickRecordBean bean = getItem(position);
        // The card number goes through MaskUtils before display instead of being shown in full.
        holder.cardNoText.setText(MaskUtils.maskCardNo(bean.getCardNo()));
        holder.amountText.setText(bean.getAmountString());
        // BankUtils maps the bank code to a small icon resource, which is set as the background.
        holder.bankIcon.setBackgroundResource(BankUtils.getBankSmallIconRes(bean.getBankcode()));
        holder.timeText.setText(bean.getCreate_time());

        int status_text_color = 0;
        String status_text = "";
        boolean isSuccess = true;
        String status = bean.getStatus();
        // Only SUCCESS and SETTLED count as successful; refund states such as REFUNDSUC are drawn
        // red but still hide the insurance row.
        if ("SUCCESS".equals(status) || "SETTLED".equals(status)) {
            isSuccess = true;
            status_text_color = R.color.red;
            status_text = context.getString(R.string.text_trade_suc);
        } else if ("INIT".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.white;
            status_text = context.getString(R.string.text_processing);
        } else if ("TRADINGFAIL".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.white;
            status_text = context.getString(R.string.text_trade_fail);
        } else if ("REFUNDING".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.red;
            status_text = context.getString(R.string.text_refunding);
        } else if ("REFUNDSUC".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.red;
            status_text = context.getString(R.string.text_refundsuc);
        } else if ("REFUNDFAIL".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.white;
            status_text = context.getString(R.string.text_refundfail);
        } else if ("REPEAL".equals(status)) {
            isSuccess = false;
            status_text_color = R.color.white;
            status_text = context.getString(R.string.text_repeal);
        } else {
            // unknown status: show the raw value without a color
            isSuccess = false;
            status_text = status;
        }

        // Zero means the status was unknown, and the colour is then left as a recycled row last
        // had it.
        if (status_text_color != 0) {
            holder.statusText.setTextColor(context.getResources().getColor(status_text_color));
        }
        holder.statusText.setText(status_text);

        String isInsured = getItem(position).getIsInsured();
        // Requires isInsured equal to Y and a successful status; any other case hides the
        // insurance row.
        if (!TextUtils.isEmpty(isInsured) && "Y".equals(isInsured) && isSuccess) {
            holder.insuranceLayout.setVisibility(View.VISIBLE);
            // An empty claims amount keeps the claims text a recycled row already had.
            if (!TextUtils.isEmpty(getItem(position).getClaimsAmount()))
                holder.claimsText.setText(context.getString(R.string.text_insurance_claims, getItem(position).getClaimsAmount()));
            // A non-empty insurance status decides whether the label is set. It shows
            // InsuranceStatus.SUCCESS's name in green only for a status equal to SUCCESS by name,
            // and is emptied for any other; an empty value leaves the reused row's label.
            if (!TextUtils.isEmpty(getItem(position).getInsuranceStatus())) {
                String insuranceStatus = InsuranceStatus.SUCCESS.name().equals(getItem(position).getInsuranceStatus())
                        ? InsuranceStatus.SUCCESS.getName() : "";
                holder.insuranceStatusText.setTextColor(context.getResources().getColor(R.color.green));
                holder.insuranceStatusText.setText(insuranceStatus);
            }
        } else {
            holder.insuranceLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Stored as the row tag so reused rows skip findViewById.
     */
    class QuickRecordViewHolder {
        ImageView bankIcon;
        TextView cardNoText;
        TextView amountText;
        TextView timeText;
        TextView statusText;
        TextView claimsText;
        TextView insuranceStatusText;
        RelativeLayout insuranceLayout;
    }
}
