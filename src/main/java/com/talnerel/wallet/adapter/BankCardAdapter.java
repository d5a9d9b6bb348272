/*
 * Lists bound bank cards, one row per BindCardInfo. Each row has a background tinted by bank, a
 * logo, the bank name, the last four digits of the card number, a debit or credit label and a
 * quick-pay badge. The colour and logo both come from BankUtils, keyed by the card's bank code.
 * Taps and long presses are passed by current adapter position to two optional listeners that the
 * caller installs through the setters. A null card list is shown as empty.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BankUtils;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.BankCardViewHolder> {

    private List<BindCardInfo> cards;

    private PositionSelectListener itemClickListener;
    private PositionChangeListener itemLongClickListener;
    private final Context context;

    public BankCardAdapter(List<BindCardInfo> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(BankCardViewHolder holder, int position) {
        final BindCardInfo cardInfo = cards.get(position);

        final String bankCode = cardInfo.getBankCode();
        // The row background from item_bank_card must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) holder.itemView.getBackground();
        // The value BankUtils returns for the bank code is used as a colour resource id to tint
        // the background.
        drawable.setColor(context.getResources().getColor(BankUtils.getBankIconRes(bankCode)));

        holder.mTvBankName.setText(cardInfo.getBankName());

        holder.mIvBankLogo.setImageResource(BankUtils.getBankSmallIconRes(bankCode));

        final String cardNo = cardInfo.getCardNo();
        // The card number must be non-null and at least four characters long. Example:
        // "6222021234567890" gives length 16, substring(12), which is "7890".
        final String cardNoPreSuffix =cardNo.substring(cardNo.length()-4);
        // The four characters are parsed as HTML, so plain digits pass through unchanged.
        Spanned sp= Html.fromHtml(cardNoPreSuffix);
        holder.mTvCreditCardNumber.setText(sp);

        // Only the exact value "DEBIT_CARD" gets the debit label. Any other value, including null,
        // shows the credit label.
        if ("DEBIT_CARD".equals(cardInfo.getCardType())) {
            holder.mTvCardType.setText(context.getString(R.string.debit_card));
        } else {
            holder.mTvCardType.setText(context.getString(R.string.credit_card));
        }
        //是否开通快捷支付
        final boolean isQuick = "Y".equals(cardInfo.getIsQuick());
        // Only an exact "Y" shows the badge. GONE also removes the badge's space from the row
        // layout.
        holder.mTvQuickPay.setVisibility(isQuick ? View.VISIBLE : View.GONE);
    }

    @Override
    public BankCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bank_card, viewGroup, false);
        return new BankCardViewHolder(view);
    }

    public void setItemClickListener(PositionSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(PositionChangeListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    class BankCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        @BindView(R.id.iv_bank_logo)
        ImageView mIvBankLogo;


        @BindView(R.id.credit_card_number_ll)
        View credit_card_number_ll;

        @BindView(R.id.tv_bank_name)
        TextView mTvBankName;

        @BindView(R.id.tv_credit_card_name)
        TextView mTvCardType;
        @BindView(R.id.tv_credit_card_number)
        TextView mTvCreditCardNumber;
        @BindView(R.id.tv_quick_pay)
        TextView mTvQuickPay;


        public BankCardViewHolder(View itemView) {
            super(itemView);

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            // Each holder overwrites the adapter-wide unbinder, so the adapter keeps only the
            // latest holder's Unbinder.
            unbinder = ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {

            // The click listener is optional, and a tap with none set does nothing.
            if (itemClickListener != null) {
                itemClickListener.onPositionSelected(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onPositionChanged(getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    private Unbinder unbinder;

    /**
     * Releases only the bindings stored last, and does nothing before any holder exists.
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
