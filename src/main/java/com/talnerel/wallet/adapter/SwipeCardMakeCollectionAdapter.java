/*
 * Binds card-swipe trade records to list rows, reusing each row through a ViewHolder kept in the
 * view's tag. The inflater, the context and getItem come from CommonAdapter. Each bind fills the
 * card number, the formatted amount, a bank icon chosen from the bank's short name and the trade
 * time. It then maps the trade's status code to a localized label and a text colour.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.SwipCardTradeRecorderBean;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class SwipeCardMakeCollectionAdapter extends CommonAdapter<SwipCardTradeRecorderBean> {

    /**
     * Caches the five child views of a row so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView bankIconIV;
        TextView bankNoTV, moneyTV, recordTimeTV, statusTV;
    }

    public SwipeCardMakeCollectionAdapter(Context context,
                                          List<SwipCardTradeRecorderBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored with setTag, while a recycled row reads the
        // holder back. Every field is rewritten below, so nothing from the row's earlier item
        // stays on screen.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mpos_swipe_group_list_item, null);
            holder.bankIconIV = (ImageView) convertView.findViewById(R.id.bank_icon);
            holder.bankNoTV = (TextView) convertView.findViewById(R.id.bank_no);
            holder.moneyTV = (TextView) convertView.findViewById(R.id.money);
            holder.recordTimeTV = (TextView) convertView.findViewById(R.id.record_time);
            holder.statusTV = (TextView) convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bankNoTV.setText(getItem(position).getCardNo());
        holder.moneyTV.setText(Utils.formatRegualAmount(getItem(position).getAmount()));
        String bankShortName = getItem(position).getShortName();
        // The icon is set as a background resource picked by BankUtils from the short name.
        holder.bankIconIV.setBackgroundResource(BankUtils.getBankSmallIconRes(bankShortName));
        holder.recordTimeTV.setText(getItem(position).getTransTime());
        String transStatus = getItem(position).getStatus();
        // Red1 is the default colour. A status matching none of the branches keeps its raw code as
        // the label, so "PENDING" would show as "PENDING" in red1.
        int colorId = R.color.red1;
        // Both "SUCCESS" and "SETTLED" map to the same succeeded label in blue. The literal is on
        // the left of equals, so a null status skips every branch without throwing.
        if ("SUCCESS".equals(transStatus) || "SETTLED".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_succeed);
            colorId = R.color.blue;
        } else if ("INIT".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_init);
            colorId = R.color.red1;
        } else if ("TRADINGFAIL".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_fail);
            colorId = R.color.red1;
        } else if ("REFUNDING".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_refunding);
            colorId = R.color.blue;
        } else if ("REFUNDSUC".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_refundsuc);
            colorId = R.color.blue;
        } else if ("REFUNDFAIL".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_refundfail);
            colorId = R.color.red1;
        }

        // The colour is set on every bind so that a recycled row never keeps the colour of its
        // earlier status.
        holder.statusTV.setTextColor(mContext.getResources().getColor(
                colorId));
        holder.statusTV.setText(transStatus);

        return convertView;
    }

}
