/*
 * Renders each card trade record as a row: card number, bank icon, formatted amount, time, and a
 * translated status colored by outcome. Items come from CommonAdapter's list. getView maps the raw
 * status code to a string resource and a color.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.Utils;

import java.util.List;

/**
 * Rows of the card records tab (SwingCardRecordFragment): card number, bank icon, amount, time and
 * status, on the same row layout as SwipeCardMakeCollectionAdapter.
 */
public class SwipeRecordAdapter extends CommonAdapter<SwipeCardTradeRecorderBean> {

    public SwipeRecordAdapter(Context context, List<SwipeCardTradeRecorderBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows have every field reset below, including both the color and the text of the
        // status.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mpos_swipe_group_list_item, null);
        }
        // The bank icon is looked up by the record's short name, and the amount is formatted
        // through Utils.formatRegualAmount.
        SwipeCardTradeRecorderBean item = getItem(position);
        ((TextView) convertView.findViewById(R.id.bank_no)).setText(item.getCardNo());
        ((TextView) convertView.findViewById(R.id.money)).setText(Utils.formatRegualAmount(item.getAmount()));
        ((ImageView) convertView.findViewById(R.id.bank_icon))
                .setBackgroundResource(BankUtils.getBankSmallIconRes(item.getShortName()));
        ((TextView) convertView.findViewById(R.id.record_time)).setText(item.getTransTime());
        String status = item.getStatus();
        // Red is the default, so failed, pending and unknown statuses stay red; only success,
        // settled, refunding and refunded switch to blue.
        int colorId = R.color.red1;
        // SUCCESS and SETTLED share one text.
        if ("SUCCESS".equals(status) || "SETTLED".equals(status)) {
            status = mContext.getString(R.string.trade_status_succeed);
            colorId = R.color.blue;
        } else if ("INIT".equals(status)) {
            status = mContext.getString(R.string.trade_status_init);
        } else if ("TRADINGFAIL".equals(status)) {
            status = mContext.getString(R.string.trade_status_fail);
        } else if ("REFUNDING".equals(status)) {
            status = mContext.getString(R.string.trade_status_refunding);
            colorId = R.color.blue;
        } else if ("REFUNDSUC".equals(status)) {
            status = mContext.getString(R.string.trade_status_refundsuc);
            colorId = R.color.blue;
        } else if ("REFUNDFAIL".equals(status)) {
            status = mContext.getString(R.string.trade_status_refundfail);
        }
        // A code that matches no branch is shown raw, in red.
        TextView statusText = (TextView) convertView.findViewById(R.id.status);
        statusText.setTextColor(mContext.getResources().getColor(colorId));
        statusText.setText(status);
        return convertView;
    }
}
