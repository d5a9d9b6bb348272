/*
 * Fills each row of a QR payment record list from a QRTradeBean: amount, time, payment source and
 * status as label/value pairs, plus an insurance row. Views come from a holder kept in the row's
 * tag, so a recycled row is rebound without looking its views up again. The status mapping sets
 * the status text, its colour and whether the trade counts as successful, and only a successful
 * insured trade shows the insurance row. The inflater, context and getItem come from
 * RecordListAdapter.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.InsuranceStatus;
import com.talnerel.wallet.bean.QRTradeBean;

import java.util.List;

public class QrTradeAdapter extends RecordListAdapter<QRTradeBean> {

	public QrTradeAdapter(Context context, List<QRTradeBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QrTradeViewHolder holder;

		if (convertView == null) {
			holder = new QrTradeViewHolder();
			convertView = inflater.inflate(R.layout.qr_payment_list_item, null);
			// Every container layout holds views with the same recordTvLabel and recordTvText ids,
			// so each search starts from its container to get the right pair.
			holder.amountLabel = convertView.findViewById(R.id.qr_payment_list_item_layout01).findViewById(R.id.recordTvLabel);
			holder.amountText = convertView.findViewById(R.id.qr_payment_list_item_layout01).findViewById(R.id.recordTvText);
			holder.timeLabel = convertView.findViewById(R.id.qr_payment_list_item_layout02).findViewById(R.id.recordTvLabel);
			holder.timeText = convertView.findViewById(R.id.qr_payment_list_item_layout02).findViewById(R.id.recordTvText);
			holder.typeLabel = convertView.findViewById(R.id.qr_payment_list_item_layout03).findViewById(R.id.recordTvLabel);
			holder.typeText = convertView.findViewById(R.id.qr_payment_list_item_layout03).findViewById(R.id.recordTvText);
			holder.statusLabel = convertView.findViewById(R.id.qr_payment_list_item_layout04).findViewById(R.id.recordTvLabel);
			holder.statusText = convertView.findViewById(R.id.qr_payment_list_item_layout04).findViewById(R.id.recordTvText);
			// In the insurance container, the label view carries the claims text and the value
			// view carries the insurance status.
			holder.claimsText = convertView.findViewById(R.id.qr_payment_list_item_layout06).findViewById(R.id.recordTvLabel);
			holder.insuranceStatusText = convertView.findViewById(R.id.qr_payment_list_item_layout06).findViewById(R.id.recordTvText);
			holder.insuranceLayout = (RelativeLayout) convertView.findViewById(R.id.qr_payment_list_item_layout06);
			convertView.setTag(holder);
		} else {
			holder = (QrTradeViewHolder) convertView.getTag();
		}
		QRTradeBean bean = getItem(position);

		holder.amountLabel.setText(R.string.text_amount_label);
		// The amount is shown as the bean returns it, prefixed with the yuan sign.
		holder.amountText.setText("￥" + bean.getAmount());
		holder.timeLabel.setText(R.string.text_qrtrade_time);
		holder.timeText.setText(bean.getTransTime());
		holder.typeLabel.setText(R.string.text_qrtrade_source);

		//展示不同的类型
		if ("WXB2C".equals(bean.getSubTransType())) {
			holder.typeText.setText(R.string.text_qr_wechat);
		} else if ("CUPQRC".equals(bean.getSubTransType())) {
			holder.typeText.setText(R.string.text_qr_cup);
		} else if ("ALIPAY".equals(bean.getSubTransType())) {
			holder.typeText.setText(R.string.text_qr_alipay);
		} else {
			holder.typeText.setText(bean.getSubTransType());
		}

		holder.statusLabel.setText(R.string.text_qrtrade_status);
		// 0 means no colour was chosen, which happens only for an unknown status.
		int status_text_color = 0;
		String status_text = null;
		boolean isSuccess = true;
		String status = getItem(position).getStatus();
		// Only SUCCESS and SETTLED count as successful; PROCESSING, for example, is drawn red like
		// a success but still hides the insurance row.
		if ("SUCCESS".equals(status) || "SETTLED".equals(status)) {
			isSuccess = true;
			status_text_color = R.color.red;
			status_text = context.getString(R.string.text_trade_suc);
		} else if ("INIT".equals(status)) {
			isSuccess = false;
			status_text_color = R.color.white;
			status_text = context.getString(R.string.text_processing);
		} else if ("CLOSE".equals(status)) {
			isSuccess = false;
			status_text_color = R.color.white;
			status_text = context.getString(R.string.text_close_order);
		} else if ("FAIL".equals(status) || "TRADINGFAIL".equals(status)) {
			isSuccess = false;
			status_text_color = R.color.white;
			status_text = context.getString(R.string.text_trade_fail);
		} else if ("PROCESSING".equals(status)) {
			isSuccess = false;
			status_text_color = R.color.red;
			status_text = context.getString(R.string.text_payment);
		} else {
			// unknown status: show the raw value without a color
			isSuccess = false;
			status_text = status;
		}
		// With no colour chosen, a recycled row keeps the text colour it was last given.
		if (status_text_color != 0) {
			holder.statusText.setTextColor(context.getResources().getColor(status_text_color));
		}
		holder.statusText.setText(status_text);

		String isInsured = getItem(position).getIsInsured();
		// Requires isInsured equal to Y and a successful status; any other case hides the whole
		// insurance row.
		if (!TextUtils.isEmpty(isInsured) && "Y".equals(isInsured) && isSuccess) {
			holder.insuranceLayout.setVisibility(View.VISIBLE);
			// An empty claims amount leaves the claims text unchanged, which on a recycled row is
			// the previous record's text.
			if (!TextUtils.isEmpty(getItem(position).getClaimsAmount()))
				holder.claimsText.setText(context.getString(R.string.text_insurance_claims, getItem(position).getClaimsAmount()));
			// The label is InsuranceStatus.SUCCESS's name, in green, only for a status equal to
			// SUCCESS by name; any other status, or none, empties it.
			String insuranceStatus = InsuranceStatus.SUCCESS.name().equals(getItem(position).getInsuranceStatus())
					? InsuranceStatus.SUCCESS.getName() : "";
			holder.insuranceStatusText.setTextColor(context.getResources().getColor(R.color.green));
			holder.insuranceStatusText.setText(insuranceStatus);
		} else {
			holder.insuranceLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stored as the row tag so getView skips findViewById on reused rows.
	 */
	class QrTradeViewHolder {
		TextView amountLabel;
		TextView amountText;
		TextView timeLabel;
		TextView timeText;
		TextView typeLabel;
		TextView typeText;
		TextView statusLabel;
		TextView statusText;
		TextView claimsText;
		TextView insuranceStatusText;
		RelativeLayout insuranceLayout;
	}
}
