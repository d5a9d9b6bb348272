/*
 * Binds a list of voucher beans to card rows in a RecyclerView, with an optional footer row after
 * them. getItemCount and getItemViewType decide where the footer sits, and onCreateViewHolder
 * inflates the card or footer layout for that type. onBindViewHolder fills each card and wires its
 * taps to one ItemClickListener. The mode given at construction decides whether a row shows a
 * selection mark or a use button, while the listener and footer flag are fields read each time
 * they are needed.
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

import com.talnerel.wallet.R;
import com.talnerel.wallet.Voucher.VoucherActivity;
import com.talnerel.wallet.bean.VoucherBean;

import java.util.List;

/**
 * Vouchers of Voucher/ToBeUsedVoucherFragment on the voucher card (mc_item_coupon), with a "no
 * more" footer row when setShowFooter(true). In view mode (VoucherActivity.FLAG_VIEW_VOUCHERS) an
 * issued voucher shows its use button; in choose mode the check mark shows the selection and the
 * usage text opens the detail.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    /**
     * View types. The holder keeps its type so binding can skip the footer, whose layout has none
     * of the card's views.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Used to inflate rows and to read strings, colours and format patterns.
     */
    private final Context context;
    /**
     * The caller's own list, kept by reference and not copied. Changes the caller makes to it show
     * once the caller calls a notify method.
     */
    private final List<VoucherBean> vouchers;
    /**
     * Compared only against VoucherActivity.FLAG_CHOOSE_BILL_VOUCHERS, so any other value binds
     * rows as in view mode.
     */
    private final int mode;
    private boolean showFooter;
    private ItemClickListener listener;

    public VoucherAdapter(Context context, List<VoucherBean> vouchers, int mode) {
        this.context = context;
        this.vouchers = vouchers;
        this.mode = mode;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the adapter. A caller that changes the flag on a shown list must call a
     * notify method so the footer row is added or removed.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        int count = vouchers == null ? 0 : vouchers.size();
        // The footer is counted only when there is at least one voucher. Three vouchers give four
        // rows, and an empty list gives none, so the footer never stands alone.
        return showFooter && count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so positions 0 to count-1 map straight onto the
        // list in onBindViewHolder.
        return showFooter && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.mc_no_more_view : R.layout.mc_item_coupon;
        // Inflating against the parent without attaching lets the row take the parent's layout
        // params, while RecyclerView adds the view itself.
        return new VoucherViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        if (holder.type == TYPE_FOOTER) {
            return;
        }
        VoucherBean bean = vouchers.get(position);
        holder.nameView.setText(bean.getCouponName());
        holder.valueView.setText("￥" + bean.getCouponFaceVal());
        // The pattern is chosen by useCondition: "SINGLE" in any letter case picks one string and
        // every other value picks the other. conditionValue fills the chosen pattern.
        holder.conditionView.setText(String.format("SINGLE".equalsIgnoreCase(bean.getUseCondition())
                ? context.getString(R.string.mc_consume_condition_over)
                : context.getString(R.string.mc_consume_condition_over_as), bean.getConditionValue()));
        // An empty or null description still shows the usage label, followed by a text meaning
        // none.
        holder.descView.setText(!TextUtils.isEmpty(bean.getUseDesc()) ? "使用说明：" + bean.getUseDesc() : "使用说明：无");
        // FIXED_PERIOD vouchers read the coupon begin and end dates, and all others read the valid
        // begin and end dates. The same test picks both ends.
        String begin = "FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType()) ? bean.getCouponBeginDate() : bean.getValidBeginDate();
        String end = "FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType()) ? bean.getCouponEndDate() : bean.getValidEndDate();
        // Only when both ends have at least ten characters are their first ten characters shown in
        // the date-to-date pattern. A shorter or missing end falls through to the next branch.
        if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end) && begin.length() >= 10 && end.length() >= 10) {
            holder.dateView.setText(String.format(context.getString(R.string.mc_format_date_to_date),
                    begin.substring(0, 10), end.substring(0, 10)));
        } else if ("FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType())) {
            // A FIXED_PERIOD voucher without both dates instead shows its inDate count as days
            // after receipt.
            holder.dateView.setText("有效期:领取后" + bean.getInDate() + "天");
        } else {
            // The text must be cleared because holders are recycled, so a row would otherwise keep
            // the date of a voucher bound to it before.
            holder.dateView.setText("");
        }

        boolean issued = "ISSUED".equalsIgnoreCase(bean.getCouponStatus());
        if ("USED".equalsIgnoreCase(bean.getCouponStatus())) {
            holder.statusView.setImageResource(R.drawable.mc_coupon_used);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if ("EXPIRED".equalsIgnoreCase(bean.getCouponStatus())) {
            holder.statusView.setImageResource(R.drawable.mc_coupon_expired);
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            // Hidden for ISSUED and any other status. Setting visibility on every bind keeps a
            // recycled row from showing an old stamp.
            holder.statusView.setVisibility(View.GONE);
        }
        boolean choosing = mode == VoucherActivity.FLAG_CHOOSE_BILL_VOUCHERS;
        holder.selectView.setVisibility(choosing ? View.VISIBLE : View.GONE);
        holder.selectView.setSelected(bean.isSelected());
        // The use button appears only outside choose mode, and only for an ISSUED voucher.
        holder.actionView.setVisibility(!choosing && issued ? View.VISIBLE : View.GONE);
        holder.actionView.setText(R.string.voucher_use);
        holder.actionView.setTextColor(context.getResources().getColor(R.color.text_red));

        // The position is read at click time through getAdapterPosition, so taps follow rows that
        // later inserts or removals have moved. During a pending layout change it can be
        // RecyclerView.NO_POSITION, which is passed on as is. The listener field is also read at
        // click time, so a listener set after binding still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.actionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUseClick(holder.getAdapterPosition());
            }
        });
        // In choose mode the usage text opens the detail; otherwise it acts as a tap on the row.
        holder.descView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (choosing) {
                listener.onDetailClick(holder.getAdapterPosition());
            } else {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Taps of a row: the row, its detail link and its use button.
     */
    public interface ItemClickListener {
        void onItemClick(int position);

        void onDetailClick(int position);

        void onUseClick(int position);
    }

    /**
     * Finds the card's views once, when the holder is created. For a footer holder every view
     * field stays null.
     */
    static class VoucherViewHolder extends RecyclerView.ViewHolder {
        final int type;
        TextView nameView;
        TextView valueView;
        TextView dateView;
        TextView descView;
        TextView conditionView;
        TextView actionView;
        ImageView statusView;
        ImageView selectView;

        VoucherViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            if (type == TYPE_FOOTER) {
                return;
            }
            nameView = itemView.findViewById(R.id.nameView);
            valueView = itemView.findViewById(R.id.valueView);
            dateView = itemView.findViewById(R.id.dateView);
            descView = itemView.findViewById(R.id.descView);
            conditionView = itemView.findViewById(R.id.conditionView);
            actionView = itemView.findViewById(R.id.actionView);
            statusView = itemView.findViewById(R.id.coupon_status);
            selectView = itemView.findViewById(R.id.selectView);
        }
    }
}
