/*
 * Binds QuickRecordBean card-payment records to rows showing the bank icon, a masked card number,
 * the amount, the creation time and a status label. Built on CommonAdapter, it inflates
 * mpos_swipe_group_list_item only when no recycled row is given, and it caches the five views in a
 * ViewHolder tag. Utils masks the card number and BankUtils looks up the bank icon.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class QuickTradeRecordAdapter extends CommonAdapter<QuickRecordBean> {

    public QuickTradeRecordAdapter(Context context, List<QuickRecordBean> mDatas) {
        super(context, mDatas);
    }


    /**
     * Views of one row, looked up once for each inflated row.
     */
    class ViewHolder{
        ImageView bankIconIV;// 银行logo
        TextView bankNoTV;// 银行卡号
        TextView moneyTV;// 交易金额
        TextView recordTimeTV;// 交易时间
        TextView statusTV;// 交易状态
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Utils.isLogError("", "90909090909", false);
        ViewHolder holder;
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

        QuickRecordBean item = getItem(position);

        holder.bankNoTV.setText(Utils.hideCardNo(item.getCardNo()));
        holder.moneyTV.setText(
                item.getAmountString()
        );
        // The icon is set as the view's background, using the resource BankUtils returns for the
        // bank code.
        holder.bankIconIV.setBackgroundResource(
                BankUtils.getBankSmallIconRes(item.getBankcode())
        );
        // Each space becomes a newline, so a date and a time separated by one space show the date
        // above the time. getCreate_time must not be null.
        holder.recordTimeTV.setText(item.getCreate_time().replace(" ", "\n") );
        String transStatus = item.getStatus();
        // Any status that is not one of the listed codes, "FAIL" included, is shown as it is, in red.
        int colorId = R.color.red1;
        // Mapping: SUCCESS or SETTLED become succeed in blue; INIT becomes init in red1;
        // TRADINGFAIL becomes fail in red1; REFUNDING becomes refunding in blue; REFUNDSUC becomes
        // trade_status_refundsuc in blue; REFUNDFAIL becomes trade_status_refundfail in red1.
        if ("SUCCESS".equals(transStatus) || "SETTLED".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_succeed);
            colorId = R.color.blue;
        } else if ("INIT".equals(transStatus)) {
//            交易初始化中
            transStatus = mContext.getString(R.string.trade_status_init);
            colorId = R.color.red1;
        } else if ("TRADINGFAIL".equals(transStatus)){
            transStatus = mContext.getString(R.string.trade_status_fail);
            colorId = R.color.red1;
        }else if("REFUNDING".equals(transStatus)){
//            退款中
            transStatus = mContext.getString(R.string.trade_status_refunding);
            colorId = R.color.blue;
        }else if("REFUNDSUC".equals(transStatus)){
//            退款成功
            transStatus = mContext.getString(R.string.trade_status_refundsuc);
            colorId = R.color.blue;
        }else if("REFUNDFAIL".equals(transStatus)){
//            退款失败
            transStatus = mContext.getString(R.string.trade_status_refundfail);
            colorId = R.color.red1;
        }
        // The colour is set on every bind, so a recycled row never keeps the previous record's
        // colour.
        holder.statusTV.setTextColor(mContext.getResources().getColor(colorId));
        holder.statusTV.setText(transStatus);

        return convertView;
    }

}
