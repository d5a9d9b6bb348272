/*
 * Backs a list of coupon customers whose rows show a name, a background picked from the customer's
 * LM code and a checkbox. The checkbox mirrors whether CouponStore holds that customer's bank
 * customer number. getView rereads the store for every row and records the answer in a static
 * position-to-Boolean map, which getCheckedStates exposes. Toggling a checkbox saves or removes
 * the customer in the store and posts a CouponCollectionsChangedEvent, while tapping the name
 * passes the position to the registered ItemClickListener. setCustomers, addCustomer and clear
 * change the backing list and refresh the views.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.coupon.CouponStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponCustomerAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<CouponCustomerBean> customers;
    /**
     * Static, so all instances share one map, and each constructor call replaces it;
     * getCheckedStates therefore returns the map of the most recently built adapter. Keys are row
     * positions.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    private ItemClickListener itemClickListener;
    private CouponStore couponStore;

    public CouponCustomerAdapter(Context _context) {
        this.context = _context;
        customers = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        couponStore = new CouponStore(context);
        checkedStates = new HashMap<>();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Marks positions 0 to size-1 unchecked; keys at or above the current size keep their old
     * values.
     */
    private void resetCheckedStates() {
        for (int i = 0; i < customers.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * Checking saves the whole bean and unchecking removes it by bank customer number. Either way
     * a new CouponCollectionsChangedEvent is posted on the EventBus.
     */
    private void onCheckedChanged(int position, CompoundButton compoundButton, boolean b) {
        // b is the new checked state, and position is the row index captured when getView bound
        // the listener.
        if (b) {
            couponStore.saveCoupon(customers.get(position));
            checkedStates.put(position, true);
        } else {
            couponStore.removeCoupon(customers.get(position).getBankCustomerNo());
            checkedStates.put(position, false);
        }
        EventBus.getDefault().post(new CouponCollectionsChangedEvent());
    }

    /**
     * Only the name text carries this click listener, so taps elsewhere on the row never reach it;
     * with no listener set, the tap is ignored.
     */
    private void onItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void addCustomer(CouponCustomerBean customer) {
        customers.add(customer);
        notifyDataSetChanged();
    }

    public void clear() {
        if (customers != null) {
            customers.clear();
        }
        notifyDataSetChanged();
    }

    public List<CouponCustomerBean> getCustomers() {
        return customers;
    }

    @Override
    public int getCount() {
        // Treats a null or empty list as zero rows.
        return customers != null && customers.size() > 0 ? customers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but is kept only when a new row is inflated; a
        // recycled row supplies its tagged holder instead.
        CouponViewHolder holder = new CouponViewHolder();
        if (convertView == null) {
            // The inflater is fetched again here in case getSystemService returned null in the
            // constructor.
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.coupon_customer_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.coupon_customer_list_item_nameText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.coupon_customer_list_item_checkBox);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        if (customers != null) {
            String lmNo = customers.get(position).getLmNo();
            String username = customers.get(position).getCustomerName();
            // The first of LM01 to LM09 found anywhere in lmNo picks the matching background; for
            // example, a code containing LM03 gets coupon_item_bg03. A null code, or one with none
            // of these, leaves whatever background a recycled row already had.
            if (lmNo != null && lmNo.contains("LM01")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg01));
            } else if (lmNo != null && lmNo.contains("LM02")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg02));
            } else if (lmNo != null && lmNo.contains("LM03")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg03));
            } else if (lmNo != null && lmNo.contains("LM04")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg04));
            } else if (lmNo != null && lmNo.contains("LM05")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg05));
            } else if (lmNo != null && lmNo.contains("LM06")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg06));
            } else if (lmNo != null && lmNo.contains("LM07")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg07));
            } else if (lmNo != null && lmNo.contains("LM08")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg08));
            } else if (lmNo != null && lmNo.contains("LM09")) {
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_item_bg09));
            }
            holder.nameText.setText(username);
        }

        // The store, not the map's previous value, decides the checkbox: a customer whose bank
        // number is found there is shown checked.
        if (couponStore.findCouponByBankNo(customers.get(position).getBankCustomerNo()) != null) {
            checkedStates.put(position, true);
        } else {
            checkedStates.put(position, false);
        }

        // The listener is attached before setChecked, so when a recycled checkbox's old state
        // differs from the stored one, setChecked fires onCheckedChanged, which writes to the
        // store and posts the event for this row.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> onCheckedChanged(position, compoundButton, b));
        holder.checkBox.setChecked(getCheckedStates().get(position));

        holder.nameText.setOnClickListener((view) -> onItemClicked(position, view));
        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, so later changes to the
     * argument do not reach the adapter; null empties it.
     */
    public void setCustomers(List<CouponCustomerBean> _customers) {
        if (_customers == null) {
            customers.clear();
        } else {
            customers.clear();
            customers.addAll(_customers);
        }
        notifyDataSetChanged();
        // getView later overwrites each bound position's entry from the store, so this reset holds
        // only until a row is drawn.
        resetCheckedStates();
    }

    /**
     * 处理Item点击事件
     */
    public interface ItemClickListener {
        /**
         * Receives the position of the row whose name text was tapped.
         */
        void onItemClick(int pos);
    }


    /**
     * Kept in the row's tag so findViewById runs only when a row is inflated.
     */
    public class CouponViewHolder {
        private TextView nameText;
        private CheckBox checkBox;
    }
}
