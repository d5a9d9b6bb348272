/*
 * Lists the bought coupons on two lines each: the merchant's name, then the used count over the
 * bought count.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnerel.wallet.bean.CouponedBean;

import java.util.List;

/**
 * The coupons bought for a card payment (CollectMoneyPopupWindowActivity's coupon popup): the
 * merchant's name, and how many of the bought ones are used.
 */
public class CouponAdapter extends BaseAdapter {

    private final Context context;
    private final List<CouponedBean> list;

    public CouponAdapter(Context context, List<CouponedBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and both lines are set again for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Null counts show as "0"; for example, used null and bought "5" gives "0/5".
        CouponedBean bean = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getCustomerName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                (bean.getUsedCount() == null ? "0" : bean.getUsedCount()) + "/" + (bean.getBuyCount() == null ? "0" : bean.getBuyCount()));
        return convertView;
    }
}
