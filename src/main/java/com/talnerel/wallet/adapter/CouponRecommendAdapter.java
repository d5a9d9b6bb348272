/*
 * Backs a list of recommended coupon customers, each row showing the customer number, name and a
 * sold count. Callers fill it with addCouponCustomer and empty it with clear, and both notify the
 * list so it redraws. getView inflates coupon_recommend_item rows and caches their text views in a
 * ViewHolder kept in the row tag. It picks the row background from the first LM01 to LM09 code
 * found in the customer number.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CouponCustomerBean;

import java.util.ArrayList;
import java.util.List;

public class CouponRecommendAdapter extends BaseAdapter {
	/**
	 * Created empty in the constructor, so getCount returns 0 until the first addCouponCustomer.
	 */
	private List<CouponCustomerBean> couponCustomerList;
	private LayoutInflater inflater = null;
	private Context context;

	public CouponRecommendAdapter(Context c) {
		super();
		this.context = c;
		couponCustomerList = new ArrayList<CouponCustomerBean>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		if (couponCustomerList != null) {
			couponCustomerList.clear();
		}

		// Notifies even when nothing was removed, so an attached list always redraws to zero rows.
		notifyDataSetChanged();
	}

	public void addCouponCustomer(CouponCustomerBean c) {
		if (couponCustomerList == null) {
			couponCustomerList = new ArrayList<CouponCustomerBean>();
		}

		couponCustomerList.add(c);

		notifyDataSetChanged();
	}

	public CouponCustomerBean getCouponCustomer(int position) {
		return couponCustomerList.get(position);
	}

	@Override
	public int getCount() {

		// A null or empty list reports 0 rows; otherwise the size is returned, e.g. three added
		// customers give 3.
		if (couponCustomerList != null && couponCustomerList.size() > 0) {
			return couponCustomerList.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return couponCustomerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// A fresh row is inflated, and its three text views are looked up once and stored in the
		// tag; a recycled row reuses the holder from its tag, so every row this adapter builds
		// must carry one.
		if (convertView == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.coupon_recommend_item, null);

			holder.customerNo = (TextView) convertView.findViewById(R.id.customer_no);
			holder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
			holder.saleCount = (TextView) convertView.findViewById(R.id.sale_count);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (couponCustomerList != null) {

			String customerNo = couponCustomerList.get(position).getLmNo();
			String customerName = couponCustomerList.get(position).getCustomerName();
			String saleCount = couponCustomerList.get(position).getBuyCount();

			// The codes are tested in order LM01 to LM09 with contains, so the first match wins: a
			// number like XLM03Y gets coupon_item_bg_3, and a null number or one with no code sets
			// no background here.
			if (customerNo != null && customerNo.contains("LM01")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_1));
			} else if (customerNo != null && customerNo.contains("LM02")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_2));
			} else if (customerNo != null && customerNo.contains("LM03")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_3));
			} else if (customerNo != null && customerNo.contains("LM04")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_4));
			} else if (customerNo != null && customerNo.contains("LM05")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_5));
			} else if (customerNo != null && customerNo.contains("LM06")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_6));
			} else if (customerNo != null && customerNo.contains("LM07")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_7));
			} else if (customerNo != null && customerNo.contains("LM08")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_8));
			} else if (customerNo != null && customerNo.contains("LM09")) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg_9));
			}
			
			holder.customerNo.setText(customerNo);
			holder.customerName.setText(customerName);
			// The sold-count text is the already_sale string with the count appended, e.g. a count
			// of 5 follows that label directly; a null count is appended as the text null.
			holder.saleCount.setText(context.getText(R.string.already_sale) + saleCount);
			

		}

		return convertView;
	}

	public class ViewHolder {
		private TextView customerNo;
		private TextView customerName;
		private TextView saleCount;
	
	}
}
