/*
 * Binds a list of voucher beans into coupon cards for a RecyclerView, with an optional trailing
 * footer row counted as one extra item. getItemCount and getItemViewType together decide whether
 * the last position is the footer (type 2) or a coupon (type 1), and onCreateViewHolder inflates a
 * layout for each type. onBindViewHolder fills each card from its bean. When a listener was set
 * beforehand, it also wires card, action and description clicks to private handlers that forward
 * to CouponListener. updateVouchers swaps the backing list and schedules a full refresh.
 */
package com.talnerel.wallet.Voucher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.VoucherBean;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /**
     * Backing list, replaced by reference in both the constructor and updateVouchers, so a
     * position indexes straight into whatever list the caller last passed.
     */
    private List<VoucherBean> vouchers = new ArrayList<>();
    /**
     * Must be set before rows bind, because onBindViewHolder attaches click handlers only when
     * this is non-null at bind time.
     */
    private CouponListener listener;
    private Context context;
    /**
     * 是否显示item footer
     */
    private boolean showFooter;


    public CouponAdapter(Context context, List<VoucherBean> vouchers) {
        this.vouchers = vouchers;
        this.context = context;

    }


    /**
     * The View argument is unused; listener is non-null here because the click handler is only
     * installed when it was set.
     */
    private void onItemSelected(int position, VoucherBean bean, View v) {

        listener.onItemClick(position, bean);
    }

    /**
     * An unreceived coupon whose validity is a fixed period after receipt shows a hint toast
     * instead of calling onReceive. Every other combination reaches onReceive, including
     * unreceived fixed-date coupons.
     */
    private void onReceiveClick(VoucherBean bean, int position, View view) {
        if ("FALSE".equalsIgnoreCase(bean.getCouponRcvStatus()) && "FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType())) {
            MessageUtils.showToast(context, context.getString(R.string.mc_coupon_cannot_receive_hint));
        } else {
            listener.onReceive(position);
        }


    }

    private void onUseDescClick(int position, View view) {

        listener.onUseDescClick(position);
    }


    @Override
    public void onBindViewHolder(CouponViewHolder bizVH, int position) {
        // Footer rows carry no bean, so binding stops before indexing vouchers; as the last
        // position, the footer's index equals vouchers.size().
        int viewType = getItemViewType(position);
        // 2 = footer
        if (viewType == 2) {
            return;
        }

        VoucherBean bean = vouchers.get(position);

        // Holders are recycled, so the action view's colour, text, visibility and enabled state
        // are reset on every bind before the per-coupon branches adjust them.
        bizVH.actionView.setBackgroundColor(Color.WHITE);
        bizVH.actionView.setTextColor(context.getResources().getColor(R.color.text_red));
        // "Y" shows the available label; any other value, including null, shows the receive label.
        bizVH.actionView.setText("Y".equals(bean.getIsUnionUse()) ? R.string.mc_available : R.string.mc_receive);
        bizVH.actionView.setVisibility(View.VISIBLE);


        bizVH.actionView.setEnabled(true);

        bizVH.nameView.setText(bean.getCouponName());
        bizVH.valueView.setText("￥" + bean.getCouponFaceVal());
        // An empty or null use description keeps the same prefix followed by a none marker.
        bizVH.descView.setText(!TextUtils.isEmpty(bean.getUseDesc()) ? "使用说明：" + bean.getUseDesc() : "使用说明：无");
        String validDate = null;
        String fixDate = null;
        // Only the first 11 characters of each date are shown, so once the begin date is non-empty
        // both begin and end must be at least that long or substring throws. A date string left
        // null here makes the later setText show empty text.
        if (!TextUtils.isEmpty(bean.getValidBeginDate())) {
            validDate = String.format(context.getString(R.string.mc_format_date_to_date), bean.getValidBeginDate().substring(0, 11), bean.getValidEndDate().substring(0, 11));
        }
        if (!TextUtils.isEmpty(bean.getCouponBeginDate())) {
            fixDate = String.format(context.getString(R.string.mc_format_date_to_date), bean.getCouponBeginDate().substring(0, 11), bean.getCouponEndDate().substring(0, 11));
        }
        bizVH.selectView.setVisibility(View.VISIBLE);
        bizVH.selectView.setSelected(bean.isSelected());


        // Fixed-date coupons show the valid range whether received or not. Fixed-period coupons
        // show a day count after receipt while unreceived, and the coupon's own begin and end once
        // received. Any other validity type leaves the date view as last bound.
        if ("FALSE".equalsIgnoreCase(bean.getCouponRcvStatus())) {
            if ("FIXED_DATE".equalsIgnoreCase(bean.getIndateType())) {
                bizVH.dateView.setText(validDate);
            } else if ("FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType())) {
                bizVH.dateView.setText("有效期:领取后" + bean.getInDate() + "天");
                // Forces the receive label even when union use had selected available.
                bizVH.actionView.setText(R.string.mc_receive);
                bizVH.actionView.setVisibility(View.VISIBLE);
            }

        } else {
            if ("FIXED_DATE".equalsIgnoreCase(bean.getIndateType())) {
                bizVH.dateView.setText(validDate);
            } else if ("FIXED_PERIOD".equalsIgnoreCase(bean.getIndateType())) {
                bizVH.dateView.setText(fixDate);
            }
        }

        // SINGLE picks the over format; any other condition, including null, picks the over-as
        // format. Both receive conditionValue as their argument.
        String condition = "SINGLE".equalsIgnoreCase(bean.getUseCondition()) ? String.format(context.getString(R.string.mc_consume_condition_over), bean.getConditionValue()) : String.format(context.getString(R.string.mc_consume_condition_over_as), bean.getConditionValue());
        bizVH.conditionView.setText(condition);

        // USED and EXPIRED show a stamp image, and ISSUED hides it.
        if ("USED".equalsIgnoreCase(bean.getCouponStatus())) {
            bizVH.statusView.setImageResource(R.drawable.mc_coupon_used);
            bizVH.statusView.setVisibility(View.VISIBLE);
            bizVH.root.setEnabled(true);

        } else if ("EXPIRED".equalsIgnoreCase(bean.getCouponStatus())) {
            bizVH.statusView.setImageResource(R.drawable.mc_coupon_expired);
            bizVH.statusView.setVisibility(View.VISIBLE);
            bizVH.root.setEnabled(true);
        } else if ("ISSUED".equalsIgnoreCase(bean.getCouponStatus())) {
            bizVH.statusView.setVisibility(View.GONE);
            bizVH.root.setEnabled(true);
        }

        final VoucherBean b = vouchers.get(position);

        // The lambdas capture position at bind time. notifyDataSetChanged rebinds every row, so
        // the captured positions are refreshed after updateVouchers.
        if (listener != null) {


            bizVH.root.setOnClickListener(v -> onItemSelected(position, b, v));
            bizVH.actionView.setOnClickListener(v -> onReceiveClick(bean, position, v));
            bizVH.descView.setOnClickListener(v ->onUseDescClick(position, v));
        }


    }


    @Override
    public int getItemCount() {
        // Example: three vouchers with showFooter true gives 4, and getItemViewType then reports
        // position 3 as the footer.
        int count = (vouchers == null) ? 0 : vouchers.size();

        if (showFooter) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int pos) {
        // 1 = item, 2 = footer
        if (showFooter && (pos == getItemCount() - 1)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.mc_item_coupon, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.mc_no_more_view, parent, false);
                break;
        }

        return new CouponViewHolder(view);

    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView nameView;
        TextView valueView;
        TextView dateView;
        TextView descView;
        TextView conditionView;
        TextView actionView;
        ImageView statusView;
        ImageView selectView;

        public CouponViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            if (getItemViewType() == 2) {
                return;
            }

            // Casts assume the ids in mc_item_coupon are these widget types.
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            valueView = (TextView) itemView.findViewById(R.id.valueView);
            dateView = (TextView) itemView.findViewById(R.id.dateView);
            descView = (TextView) itemView.findViewById(R.id.descView);
            conditionView = (TextView) itemView.findViewById(R.id.conditionView);
            actionView = (TextView) itemView.findViewById(R.id.actionView);
            statusView = (ImageView) itemView.findViewById(R.id.coupon_status);
            selectView = itemView.findViewById(R.id.selectView);

        }
    }


    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored and the current list is kept, so this call never clears the
     * adapter. A non-empty list replaces the reference, and refresh is handed to
     * AsyncExecutor.post rather than run inline.
     */
    public void updateVouchers(List<VoucherBean> vouchers) {

        if (vouchers != null && vouchers.size() > 0) {
            this.vouchers = vouchers;
            AsyncExecutor.post(this::refresh);
        }

    }


    public void setListener(CouponListener listener) {
        this.listener = listener;
    }


    /**
     * Positions passed to these callbacks index the voucher list as it was last set.
     */
    public interface CouponListener {

        void onItemClick(int position, VoucherBean couponBean);

        void onReceive(int position);

        void onUseDescClick(int position);

    }


}
