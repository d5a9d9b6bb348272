/*
 * Shows the bank cards bound for face payment as rows with a bank icon, a line with the bank name,
 * card type and last four digits, and a check mark on the selected row. setSelectedIndex stores
 * the chosen index and rebinds every row. A row tap only reports its adapter position to the
 * PositionSelectListener, so the check moves only when the caller then calls setSelectedIndex.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.face_pay.FaceBindCardBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BankUtils;

import java.util.List;

public class FacePayBankCardAdapter extends RecyclerView.Adapter<FacePayBankCardAdapter.BankCardViewHolder> {

    private List<FaceBindCardBean> cards;
    /**
     * Starts at the int default of 0, so the first card shows as checked until setSelectedIndex is
     * called. A value of -1 leaves every check icon as the layout or an earlier bind left it.
     */
    private int selectedIndex;
    private final Context context;

    public FacePayBankCardAdapter(List<FaceBindCardBean> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull BankCardViewHolder holder, int position) {
        FaceBindCardBean cardBean = cards.get(position);
        holder.bankIcon.setImageResource(BankUtils.getBankSmallIconRes(cardBean.getBankCode()));
        // Only DEBIT_CARD and CREDIT_CARD get a type label; any other type adds no text.
        String cardType = "";
        if ("DEBIT_CARD".equals(cardBean.getCardType())) {
            cardType = "借记卡";
        } else if ("CREDIT_CARD".equals(cardBean.getCardType())) {
            cardType = "信用卡";
        } else {
            cardType = "";
        }
        String suffix = "";
        if (!TextUtils.isEmpty(cardBean.getCardSuffix())) {
            int length = cardBean.getCardSuffix().length();
            // Keeps the last four characters of cardSuffix, so "1234567" becomes "4567" and shows
            // as "(4567)" after the bank name and type; an empty suffix shows "()".
            suffix = cardBean.getCardSuffix().substring(length - 4);
        }
        holder.cardInfoText.setText(
                BankUtils.getBankName(cardBean.getBankCode()) + cardType + "(" + suffix + ")");
        // Every row is set: the selected row is VISIBLE and the others are INVISIBLE, so the row
        // height does not change when the check moves.
        if (selectedIndex != -1) {
            if (selectedIndex == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else{
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public BankCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bank_card_select_layout, parent, false);
        return new BankCardViewHolder(view);
    }

    class BankCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView bankIcon, checkIcon;
        TextView cardInfoText;

        public BankCardViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.bank_icon);
            cardInfoText = itemView.findViewById(R.id.bank_name);
            checkIcon = itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's adapter position at tap time, not the position it had when
            // bound.
            listener.onPositionSelected(getAdapterPosition());
        }
    }

    private PositionSelectListener listener;

    public void setOnCardClickListener(PositionSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // A full rebind is needed because the row checked before is not stored, and it must be
        // cleared along with checking the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null card list gives zero rows.
        return cards == null ? 0 : cards.size();
    }
}
