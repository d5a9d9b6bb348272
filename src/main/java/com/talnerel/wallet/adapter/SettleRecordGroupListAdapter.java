/*
 * Shows remittance records in one list where some items act as group header rows. An item counts
 * as a header when it is also in the tags list given to the constructor. isEnabled and getView
 * both test that same membership, so a header row cannot be clicked and also gets its own layout.
 * Header rows show a date and a count, and record rows show the formatted amount, the time and a
 * status coloured by result.
 */
package com.talnerel.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class SettleRecordGroupListAdapter extends ArrayAdapter<RemitRecorderBean> {
	/**
	 * Holds the header items. These are compared with List.contains, so each one must equal, by
	 * its equals method, an element of the objects list.
	 */
	private List<RemitRecorderBean> listTag = null;
	private Context context;

	public SettleRecordGroupListAdapter(Context context,
			List<RemitRecorderBean> objects, List<RemitRecorderBean> tags) {
		super(context, 0, objects);
		this.context = context;
		listTag = tags;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows return false here so the ListView does not treat them as clickable or
		// selectable. Every other row falls back to ArrayAdapter's default.
		if (listTag.contains(getItem(position))) {
			return false;
		}
		return super.isEnabled(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TextView dateTV, countTV, moneyTV;
		TextView statusTV, recordTimeTV;
		// A fresh view is inflated on every call, so a header layout is never reused for a record
		// row or the other way round.
		if (listTag.contains(getItem(position))) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.group_list_item_tag, null);
			dateTV = (TextView) view.findViewById(R.id.date);
			countTV = (TextView) view.findViewById(R.id.count);

			dateTV.setText(getItem(position).getCreate_time());
			// The count field of a header is filled from the tag bean's remit amount, shown as
			// given and not formatted.
			countTV.setText(getItem(position).getRemit_amount());

		} else {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.settle_group_list_item, null);
			moneyTV = (TextView) view.findViewById(R.id.money);
			statusTV = (TextView) view.findViewById(R.id.status);
			recordTimeTV = (TextView) view.findViewById(R.id.record_time);

			recordTimeTV.setText(getItem(position).getCreate_time());
			moneyTV.setText(Utils.formatRegualAmount(getItem(position)
					.getRemit_amount()));

			String transStatus = getItem(position).getStatus();
			int colorId;
			// Only the exact string "SUCCESS" counts as remitted and is shown in blue1. Any other
			// value, including null, shows as remitting in red1, and calling equals on the literal
			// keeps a null status from throwing.
			if ("SUCCESS".equals(transStatus)) {
				transStatus = context.getString(R.string.remitted);
				colorId = R.color.blue1;
				statusTV.setTextColor(context.getResources().getColor(colorId));
			} else {
				transStatus = context.getString(R.string.remitting);
				colorId = R.color.red1;
				statusTV.setTextColor(context.getResources().getColor(colorId));
			}

			statusTV.setText(transStatus);
		}

		return view;
	}
}
