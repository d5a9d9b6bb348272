/*
 * Lists customers with a short name, an optional partner line, a creation date and a checkbox.
 * Each bind sets the checkbox from customer.isCheck(), so the adapter itself never stores a check
 * state. A tap on the row or on the checkbox passes the bind-time position to the position
 * listener. A null customer list is treated as empty.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.wallet.bean.Customer;
import com.talnerel.wallet.R;

import java.util.List;

public class CustomerRecycleAdapter extends RecyclerView.Adapter<CustomerRecycleAdapter.CustomerViewHolder> {

    private List<Customer> customers;
    private Context context;

    private PositionSelectListener itemClickListener;


    public CustomerRecycleAdapter(List<Customer> customers, Context context) {
        this.customers = customers;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, final int position) {

        final Customer customer = customers.get(position);
        holder.nameView.setText(customer.getCustomerShortName());
        // The partner line is hidden when the name is null or empty, and shown again with a prefix
        // when present, so recycled rows do not keep a stale state.
        if (TextUtils.isEmpty(customer.getPartnerName())) {
            holder.partnerView.setVisibility(View.GONE);
        } else {
            holder.partnerView.setVisibility(View.VISIBLE);
            holder.partnerView.setText("代理商:"+customer.getPartnerName());
        }
        // The date line is the customer_create_date string, a full-width colon, then the raw
        // creation time.
        holder.dateView.setText(context.getString(R.string.customer_create_date) + "：" + customer.getCreateTime());


        // New listeners are made on every bind and capture the bind-time position, not
        // getAdapterPosition.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(itemClickListener != null){
                    itemClickListener.onPositionSelected(position);
                }
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click toggles the box on screen. The next bind resets it from isCheck, so the
                // listener's handler decides the stored state.
                itemClickListener.onPositionSelected(position);
            }
        });
        // The checkbox listens for clicks, not check changes, so this call triggers no callback.
        holder.checkBox.setChecked(customer.isCheck());
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_recycle, viewGroup, false);
        return new CustomerViewHolder(view);
    }

    public void setItemClickListener(PositionSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class CustomerViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        TextView partnerView;
        TextView dateView;
        CheckBox checkBox;

        public CustomerViewHolder(View view) {
            super(view);

            this.rootView = view;
            // The short name goes into the view with id tv_amount.
            nameView = view.findViewById(R.id.tv_amount);
            partnerView = view.findViewById(R.id.tv_partner);
            dateView = view.findViewById(R.id.tv_date);
            checkBox= view.findViewById(R.id.cb_selected);

        }
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }
}
