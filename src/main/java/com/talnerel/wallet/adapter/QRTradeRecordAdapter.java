/*
 * Binds QRTradeBean records to rows of four key/value pairs: amount, trade time, payment type and
 * status. It extends CommonAdapter and uses its inflater, context and getItem. The eight TextViews
 * are cached in a ViewHolder tag so recycled rows skip the lookups. The status code is mapped to a
 * localized label and a colour.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QRTradeBean;

import java.util.List;

public class QRTradeRecordAdapter extends CommonAdapter<QRTradeBean> {

    public QRTradeRecordAdapter(Context context, List<QRTradeBean> mDatas) {
        super(context, mDatas);
    }

    /**
     * Holds the key and value TextViews of the four pairs in one row.
     */
    class ViewHolder{
        TextView tv_Amouut_key,tv_Amouut_value,tv_time_key,
        tv_time_value,tv_type_key,tv_type_value,
        tv_status_key,tv_status_value;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_layout_qr_trade_record, null);
            // Each pair is found by first locating its container layout and then the tv_pair_left
            // or tv_pair_right id inside it. All four containers reuse those two ids, so a lookup
            // from the row root alone would not tell them apart.
            mHolder.tv_Amouut_key = (TextView) convertView.findViewById(R.id.layout_amount).
                    findViewById(R.id.tv_pair_left);
            mHolder.tv_Amouut_value = (TextView) convertView.findViewById(R.id.layout_amount).
                    findViewById(R.id.tv_pair_right);
            mHolder.tv_time_key = (TextView) convertView.findViewById(R.id.layout_trade_time).
                    findViewById(R.id.tv_pair_left);
            mHolder.tv_time_value = (TextView) convertView.findViewById(R.id.layout_trade_time).
                    findViewById(R.id.tv_pair_right);
            mHolder.tv_type_key = (TextView) convertView.findViewById(R.id.layout_trade_type).
                    findViewById(R.id.tv_pair_left);
            mHolder.tv_type_value = (TextView) convertView.findViewById(R.id.layout_trade_type).
                    findViewById(R.id.tv_pair_right);
            mHolder.tv_status_key = (TextView) convertView.findViewById(R.id.layout_status).
                    findViewById(R.id.tv_pair_left);
            mHolder.tv_status_value = (TextView) convertView.findViewById(R.id.layout_status).
                    findViewById(R.id.tv_pair_right);


            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        QRTradeBean item = getItem(position);

        // Keys are set again on every bind, even though they are the same for every item.
        mHolder.tv_Amouut_key.setText(R.string.qr_amount);
        // The amount is shown as getAmount returns it, with a yuan sign added in front and no
        // further formatting.
        mHolder.tv_Amouut_value.setText("￥"+item.getAmount());
        mHolder.tv_time_key.setText(R.string.qr_time);
        mHolder.tv_time_value.setText(item.getTransTime());
        mHolder.tv_type_key.setText(R.string.qr_type);
        // Any subtype starting with WX shows wechat, and every other subtype shows zhifubao.
        // getSubTransType must not return null.
        if(item.getSubTransType().startsWith("WX")){
            mHolder.tv_type_value.setText(R.string.wechat);
        }else{
            mHolder.tv_type_value.setText(R.string.zhifubao);
        }
        mHolder.tv_status_key.setText(R.string.qr_status);

        // The status is expected to be one of the codes below. Otherwise colorId stays 0, which is
        // no colour resource, and the key's own text colour is used.
        int colorId = 0;
        // Mapping: SUCCESS or SETTLED become succeed in blue; INIT becomes init in red1; CLOSE
        // becomes close in red1; FAIL or TRADINGFAIL become fail in red1; PROCESSING becomes
        // processing in blue. Example: FAIL shows the trade_status_fail string in red1.
        String transStatus = getItem(position).getStatus();
        if ("SUCCESS".equals(transStatus) || "SETTLED".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_succeed);
            colorId = R.color.blue;
        } else if ("INIT".equals(transStatus)) {
            transStatus = mContext.getString(R.string.trade_status_init);
            colorId = R.color.red1;
        } else if ("CLOSE".equals(transStatus)){
            transStatus = mContext.getString(R.string.trade_status_close);
            colorId = R.color.red1;
        } else if ("FAIL".equals(transStatus) || "TRADINGFAIL".equals(transStatus)){
            transStatus = mContext.getString(R.string.trade_status_fail);
            colorId = R.color.red1;
        }else if("PROCESSING".equals(transStatus)){
            transStatus = mContext.getString(R.string.trade_status_processing);
            colorId = R.color.blue;
        }
        if (colorId != 0) {
            mHolder.tv_status_value.setTextColor(mContext.getResources().getColor(colorId));
        } else {
            // Resetting to the key's colours matters because the row may have been recycled from
            // one that painted the value blue or red.
            mHolder.tv_status_value.setTextColor(mHolder.tv_status_key.getTextColors());
        }
        mHolder.tv_status_value.setText(transStatus);

        return convertView;
    }

}
