/*
 * Shows one QR trade passed in the intent under "qr_trade" as rows of label and value. Each row
 * layout holds a tv_pair_left label and a tv_pair_right value that initView fills in turn. Trade
 * type and status codes are mapped to display strings, and the settle-type row is hidden when
 * there is no value.
 */
package com.talnerel.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QRTradeBean;

public class QRTradeDetailActivity extends BaseTitleActivity {
	private QRTradeBean bean;

	@Override
	protected int containerLayout() {
		return R.layout.activity_qr_trade_detail;
	}

	@Override
	protected void initView(View containerView) {
		setCenterTitle(R.string.swipe_record_detail);
		// The bean must be in the extras under "qr_trade"; QRMakeCollectionFragment puts it there
		// when a record is clicked.
		bean = (QRTradeBean) getIntent().getExtras().getSerializable("qr_trade");
		((TextView) containerView.findViewById(R.id.layout_goods).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_customer_name);
		((TextView) containerView.findViewById(R.id.layout_goods).findViewById(R.id.tv_pair_right))
				.setText(bean.getDescription());

		((TextView) containerView.findViewById(R.id.layout_order_num).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_order_num);
		((TextView) containerView.findViewById(R.id.layout_order_num).findViewById(R.id.tv_pair_right))
				.setText(bean.getOrderNo());

		((TextView) containerView.findViewById(R.id.layout_trade_time).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_time);
		((TextView) containerView.findViewById(R.id.layout_trade_time).findViewById(R.id.tv_pair_right))
				.setText(bean.getTransTime());

		((TextView) containerView.findViewById(R.id.layout_trade_amount).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_amount);
		((TextView) containerView.findViewById(R.id.layout_trade_amount).findViewById(R.id.tv_pair_right))
				.setText("￥" + bean.getAmount());

		((TextView) containerView.findViewById(R.id.layout_trade_type).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_type);
		// A sub-type beginning with "WX" shows the wechat string, and any other sub-type shows
		// R.string.zhifubao.
		if (bean.getSubTransType().startsWith("WX")) {
			((TextView) containerView.findViewById(R.id.layout_trade_type).findViewById(R.id.tv_pair_right))
					.setText(R.string.wechat);
		} else {
			((TextView) containerView.findViewById(R.id.layout_trade_type).findViewById(R.id.tv_pair_right))
					.setText(R.string.zhifubao);
		}

		((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_left))
				.setText(R.string.qr_status);
		// SUCCESS and SETTLED both display as succeeded, and FAIL and TRADINGFAIL both display as
		// failed. A status outside the listed values leaves the value view as the layout defined
		// it.
		if ("SUCCESS".equals(bean.getStatus()) || "SETTLED".equals(bean.getStatus())) {
			((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right))
					.setText(R.string.trade_status_succeed);
		} else if ("INIT".equals(bean.getStatus())) {
			((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right))
					.setText(R.string.trade_status_init);
		} else if ("CLOSE".equals(bean.getStatus())) {
			((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right))
					.setText(R.string.trade_status_close);
		} else if ("FAIL".equals(bean.getStatus()) || "TRADINGFAIL".equals(bean.getStatus())) {
			((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right))
					.setText(R.string.trade_status_fail);
		} else if ("PROCESSING".equals(bean.getStatus())) {
			((TextView) containerView.findViewById(R.id.layout_trade_status).findViewById(R.id.tv_pair_right))
					.setText(R.string.trade_status_processing);
		}

		// TextUtils.isEmpty is true for null and for "", and in either case the whole settle-type
		// row is hidden rather than shown blank.
		if (TextUtils.isEmpty(bean.getSettle_type())) {
			containerView.findViewById(R.id.layout_settle_type).setVisibility(View.GONE);
		} else {
			((TextView) containerView.findViewById(R.id.layout_settle_type).findViewById(R.id.tv_pair_left))
					.setText(R.string.trade_settle_type);
			((TextView) containerView.findViewById(R.id.layout_settle_type).findViewById(R.id.tv_pair_right))
					.setText(bean.getSettle_type());
		}
	}

	@Override
	protected void initListener() {

	}
}
