/*
 * Shows the cards bound for quick payment, each row with a bank icon, the bank name marked "(银联)"
 * and the card type, the last four digits of the card number, and a check mark on the selected
 * row. Tapping a row notifies the PositionSelectListener, records that row as selected and rebinds
 * every row, so only that row shows the check. At first no row is selected.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BankUtils;

import java.util.List;

public class QuickCardListAdapter extends RecyclerView.Adapter<QuickCardListAdapter.CardListViewHolder> {

    private List<BindCardInfo> cards;
    /**
     * The value -1 matches no position, so every check icon stays GONE until the first tap.
     */
    private int selectedPosition = -1;
    private final Context context;

    public QuickCardListAdapter(List<BindCardInfo> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CardListViewHolder holder, int position) {
        BindCardInfo cardInfo = cards.get(position);
        holder.bankIcon.setImageResource(BankUtils.getBankSmallIconRes(cardInfo.getBankCode()));
        String cardType = "";
        if ("DEBIT_CARD".equals(cardInfo.getCardType())) {
            cardType = "借记卡";
        } else if ("CREDIT_CARD".equals(cardInfo.getCardType())) {
            cardType = "信用卡";
        } else {
            cardType = "";
        }
        holder.nameText.setText(BankUtils.getBankName(cardInfo.getBankCode()) + "(银联)" + cardType);
        String cardNo;
        // An empty card number leaves suffixText as it was. Otherwise the last four characters are
        // shown, so "123456" appears as "(3456)".
        if (!TextUtils.isEmpty(cardInfo.getCardNo())) {
            int length = cardInfo.getCardNo().length();
            cardNo = cardInfo.getCardNo().substring(length - 4);
            holder.suffixText.setText("(" + cardNo + ")");
        }
        // GONE rather than INVISIBLE, so a row without the check takes no space for it.
        holder.checkIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public CardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_pay_card_item, parent, false);
        return new CardListViewHolder(view);
    }

    class CardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView bankIcon, checkIcon;
        TextView nameText, suffixText;

        public CardListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            bankIcon = itemView.findViewById(R.id.bank_icon);
            nameText = itemView.findViewById(R.id.bank_name);
            suffixText = itemView.findViewById(R.id.suffix);
            checkIcon = itemView.findViewById(R.id.iv_selected);
        }

        @Override
        public void onClick(View view) {
            // The listener runs before selectedPosition is updated, so during the callback the
            // previous selection is still stored.
            listener.onPositionSelected(getAdapterPosition());
            selectedPosition = getAdapterPosition();
            // A full rebind clears the check from the row selected before, which is not tracked on
            // its own.
            notifyDataSetChanged();
        }
    }

    private PositionSelectListener listener;

    public void setOnCardClickListener(PositionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null card list gives zero rows.
        return cards == null ? 0 : cards.size();
    }
}
