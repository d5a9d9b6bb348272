/*
 * Shows a day's account items as rows with a name, a creation time and an amount.
 * onCreateViewHolder inflates the item_day_account layout, and ButterKnife fills the holder's
 * fields in its constructor. onBindViewHolder then copies three values of the item at that
 * position into the text views. getItemCount reads the size of the list passed to the constructor,
 * so that list must be non-null.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.wallet.R;

import java.util.List;

public class AccountDayListAdapter extends RecyclerView.Adapter<AccountDayListAdapter.ViewHolder> {

    private List<AccountItem> items;
    private Context context;
    private PositionSelectListener itemClickListener;

    public AccountDayListAdapter(Context context, List<AccountItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        AccountItem item = items.get(position);

        // Concatenating with "" turns each value into a String. A null shows as "null", and a
        // number is never taken by setText(int) as a string resource id.
        holder.tv_dict_name.setText("" + item.getDictName());
        holder.tv_create_time.setText("" + item.getCreateTime());
        holder.tv_amount.setText("" + item.getAmount());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_day_account, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.iv_mcc_type)
        ImageView iv_mcc_type;
        @BindView(R.id.tv_dict_name)
        TextView tv_dict_name;
        @BindView(R.id.tv_create_time)
        TextView tv_create_time;
        @BindView(R.id.tv_amount)
        TextView tv_amount;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each holder overwrites the adapter-wide unbinder with its own Unbinder.
            unbinder = ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, not the one it had when it was bound.
            itemClickListener.onPositionSelected(getAdapterPosition());
        }
    }

    /**
     * Holds the Unbinder of the holder created most recently.
     */
    private Unbinder unbinder;

}
