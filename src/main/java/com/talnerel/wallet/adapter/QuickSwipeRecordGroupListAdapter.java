/*
 * Shows grouped quick-pay transaction records, with header entries placed among the records. An
 * entry is a header when quickListTag contains it. Headers inflate group_list_item_tag with a date
 * and a count and are disabled. All other entries inflate qr_swipe_group_list_item with amount,
 * time, status and payment source. isEnabled and getView use the same contains test.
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

public class QuickSwipeRecordGroupListAdapter extends ArrayAdapter<GroupListTitleItemTag> {

	/**
	 * Header entries. contains scans this list and relies on GroupListTitleItemTag.equals, so the
	 * list must be non-null.
	 */
	private List<GroupListTitleItemTag> quickListTag = null;
	private Context context;

	public QuickSwipeRecordGroupListAdapter(Context context,
			List<GroupListTitleItemTag> object,
			List<GroupListTitleItemTag> quickListTag) {
		// Resource 0 is passed because getView never uses ArrayAdapter's default row layout.
		super(context, 0, object);
		this.context = context;
		this.quickListTag = quickListTag;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be selected.
		return quickListTag.contains(getItem(position)) ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A view is inflated on every call and convertView is unused, so a header row is never
		// reused for a record, or the other way round.
		if (quickListTag.contains(getItem(position))) {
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
			// SUCCESS is the only status shown as succeeded, in blue1. Anything else, including
			// null, is shown as failed in red1.
			if ("SUCCESS".equals(transStatus)) {
				transStatus = context.getString(R.string.successed);
				tradeStatusTV.setTextColor(context.getResources().getColor(R.color.blue1));
			} else {
				transStatus = context.getString(R.string.failed);
				tradeStatusTV.setTextColor(context.getResources().getColor(R.color.red1));
			}
			tradeStatusTV.setText(transStatus);
			String paySource = getItem(position).getSubTransType();
			// Unknown payment codes fall through and are displayed unchanged.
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
