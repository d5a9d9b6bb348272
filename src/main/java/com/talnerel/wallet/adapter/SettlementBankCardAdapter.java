/*
 * Shows the settlement cards in a RecyclerView and passes taps on a row, or on its unbind button,
 * to the screen as positions. Rows are bound from the card list the screen passed in. Priority 1
 * marks the default card, which gets the tag and loses the unbind button. release drops the list,
 * the context and both listeners, after which getItemCount reports 0.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.entity.SettlementCardBean;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BankUtils;

import java.util.List;

/**
 * 结算卡列表：银行名称、卡号（掩码）、默认标记，以及解绑按钮（默认卡不显示）
 */
public class SettlementBankCardAdapter extends RecyclerView.Adapter<SettlementBankCardAdapter.CardHolder> {

    /** Receives the adapter position of the row the user acted on. */
    public interface OnPositionListener {
        void onPosition(int position);
    }

    private List<SettlementCardBean> cards;
    private Context context;
    private OnPositionListener unbindListener;
    private OnPositionListener itemClickListener;

    public SettlementBankCardAdapter(List<SettlementCardBean> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    public void setOnUnbindListener(OnPositionListener listener) {
        this.unbindListener = listener;
    }

    public void setOnItemClickListener(OnPositionListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_settlement_card, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        SettlementCardBean card = cards.get(position);
        // The bank name and the masked number come from BankUtils and MaskUtils, by bank code and
        // account number.
        holder.bankName.setText(BankUtils.getBankName(card.getBankCode()));
        holder.cardNo.setText(MaskUtils.maskCardNo(card.getBankAccountNo()));
        // Only priority 1 counts as default; any other value marks a card that can be unbound.
        boolean isDefault = card.getPriority() == 1;
        holder.defaultTag.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        // The tag and the unbind button are toggled opposite each other, and both are set on every
        // bind because holders are reused.
        holder.unbind.setVisibility(isDefault ? View.GONE : View.VISIBLE);
        holder.unbind.setOnClickListener(v -> {
            if (unbindListener != null) {
                // The position is read at click time, so a row moved by removals reports where it
                // is now, not where it was bound.
                unbindListener.onPosition(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, a tap does nothing.
            if (itemClickListener != null) {
                itemClickListener.onPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * Drops the listeners and the context, so the activity is not held after it is gone.
     */
    public void release() {
        unbindListener = null;
        itemClickListener = null;
        context = null;
        cards = null;
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        final TextView bankName;
        final TextView cardNo;
        final TextView defaultTag;
        final TextView unbind;

        CardHolder(View itemView) {
            super(itemView);
            bankName = itemView.findViewById(R.id.tv_bank_name);
            cardNo = itemView.findViewById(R.id.tv_card_no);
            defaultTag = itemView.findViewById(R.id.tv_default_card);
            unbind = itemView.findViewById(R.id.tv_unbind);
        }
    }
}
