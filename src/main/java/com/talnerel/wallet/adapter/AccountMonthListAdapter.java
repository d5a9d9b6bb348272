/*
 * Supplies rows from the item_account_week_day layout, each holding five text views for the week
 * number, date, balance, income and spending. onCreateViewHolder inflates a row and the holder
 * binds those views through ButterKnife. A holder's onClick reports its current adapter position
 * to the shared position listener. While items is unset, getItemCount reports zero rows, so no row
 * is created or bound.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.wallet.R;

import java.util.List;

public class AccountMonthListAdapter extends RecyclerView.Adapter<AccountMonthListAdapter.ViewHolder> {

    private List<AccountItem> items;
    private Context context;
    private PositionSelectListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AccountItem item = items.get(position);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The row is inflated with the RecyclerView as parent for its layout params, but is not
        // attached to it; RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_week_day, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // No items assigned yet means an empty list.
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_week_no)
        TextView tv_week_no;
        @BindView(R.id.tv_week_date)
        TextView tv_week_date;
        @BindView(R.id.tv_balance)
        TextView tv_balance;
        @BindView(R.id.tv_income)
        TextView tv_income;
        @BindView(R.id.tv_speend)
        TextView tv_speend;


        public ViewHolder(View itemView) {
            super(itemView);
            // Every new holder replaces the adapter-wide unbinder, so only the last holder's
            // Unbinder is kept.
            unbinder = ButterKnife.bind(this, itemView);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it reflects any moves since the row was
            // bound.
            itemClickListener.onPositionSelected(getAdapterPosition());
        }
    }

    private Unbinder unbinder;

}
