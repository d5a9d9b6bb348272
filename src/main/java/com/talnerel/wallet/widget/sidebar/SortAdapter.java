/*
 * Keeps its own list of banks, re-sorted by name on each updateList, and binds each bank's name
 * into an item_sort_bank row. A click reports the row's adapter position at click time, and
 * getItem maps that position back to the bank.
 */
package com.talnerel.wallet.widget.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.wallet.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 银行列表：按银行名称（拼音顺序）排列，点击返回所选银行
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.BankHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * Never reassigned; updateList clears and refills it.
     */
    private final List<SupportBankBean> banks = new ArrayList<>();
    private OnItemClickListener listener;

    public SortAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the given banks sorted by name; null shows none. */
    public void updateList(List<SupportBankBean> list) {
        banks.clear();
        if (list != null) {
            banks.addAll(list);
            // A Collator for Locale.CHINA compares the names by locale rules instead of the raw
            // char codes that String.compareTo would use.
            Collator collator = Collator.getInstance(Locale.CHINA);
            // String.valueOf turns a null name into the text null, so that bank sorts as that word
            // instead of throwing.
            Collections.sort(banks, (a, b) -> collator.compare(String.valueOf(a.getBankName()), String.valueOf(b.getBankName())));
        }
        notifyDataSetChanged();
    }

    public SupportBankBean getItem(int position) {
        // Throws for any position outside 0 to size minus one, including NO_POSITION (-1).
        return banks.get(position);
    }

    @NonNull
    @Override
    public BankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(context).inflate(R.layout.item_sort_bank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BankHolder holder, int position) {
        holder.name.setText(banks.get(position).getBankName());
        // A new listener is set on each bind, and the position is read when clicked, so it can be
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    static class BankHolder extends RecyclerView.ViewHolder {
        final TextView name;

        BankHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_sort_bank_name);
        }
    }
}
