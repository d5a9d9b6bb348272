/*
 * Shows a grouped list of QR transaction records in which some entries are section headers. An
 * entry is a header when qrListTag contains it. Headers use group_list_item_tag with a date and a
 * count, and they cannot be selected. Other entries use qr_swipe_group_list_item with amount,
 * time, status and payment source. isEnabled and getView run the same membership test, so the
 * header list must hold entries equal to those in the main list.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.GroupListTitleItemTag;

import java.util.List;

public class QRSwipeRecordGroupListAdapter extends ArrayAdapter<GroupListTitleItemTag> {

	/**
	 * Entries of the main list that are headers. contains scans this list and relies on
	 * GroupListTitleItemTag.equals, and the list must not be null.
	 */
	private List<GroupListTitleItemTag> qrListTag = null;
	private Context context;

	public QRSwipeRecordGroupListAdapter(Context context, List<GroupListTitleItemTag> object,
										 List<GroupListTitleItemTag> qrListTag) {
		// A resource of 0 works here because getView inflates its own layouts.
		super(context, 0, object);
		this.context = context;
		this.qrListTag = qrListTag;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows report themselves as disabled so the list does not treat them as clickable.
		return qrListTag.contains(getItem(position)) ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Every call inflates a new view, so header and record layouts are never mixed up through
		// recycling.
		if (qrListTag.contains(getItem(position))) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.group_list_item_tag, null);
			TextView dateTV = (TextView) view.findViewById(R.id.date);
			TextView countTV = (TextView) view.findViewById(R.id.count);
			dateTV.setText(getItem(position).getDate());
			countTV.setText(getItem(position).getCount());
		} else {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.qr_swipe_group_list_item, null);
			TextView tradeMoneyTV = (TextView) view.findViewById(R.id.tv_transaction_money);
			TextView tradeStatusTV = (TextView) view.findViewById(R.id.tv_trade_status);
			TextView paySourceTV = (TextView) view.findViewById(R.id.tv_pay_source);
			TextView tradeTimeTV = (TextView) view.findViewById(R.id.tv_trade_time);
			tradeMoneyTV.setText(getItem(position).getMoney());
			tradeTimeTV.setText(getItem(position).getTradeTime());
			String transStatus = getItem(position).getTradeStatus();
			// Only SUCCESS is shown as succeeded, in blue1. Every other status, null included, is
			// shown as failed in red1.
			if ("SUCCESS".equals(transStatus)) {
				transStatus = context.getString(R.string.successed);
				tradeStatusTV.setTextColor(context.getResources().getColor(R.color.blue1));
			} else {
				transStatus = context.getString(R.string.failed);
				tradeStatusTV.setTextColor(context.getResources().getColor(R.color.red1));
			}
			tradeStatusTV.setText(transStatus);
			String paySource = getItem(position).getSubTransType();
			// WXB2C and ALIPAY map to localized labels. Any other code is shown raw.
			if ("WXB2C".equals(paySource)) {
				paySource = context.getString(R.string.wechat);
			} else if ("ALIPAY".equals(paySource)) {
				paySource = context.getString(R.string.zhifubao);
			}
			paySourceTV.setText(paySource);
		}
		return view;
	}

}
