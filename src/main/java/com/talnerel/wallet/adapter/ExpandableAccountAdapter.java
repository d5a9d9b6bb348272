/*
 * Shows account entries grouped by day in an expandable RecyclerView. Each DayAccountItem is a
 * group header showing the date, weekday, balance, and income and spending totals, and each
 * AccountItem under it is a swipeable child row. BaseExpandableRecyclerViewAdapter drives creation
 * and binding through the create and bind overrides, getGroupCount and getGroup. A tap on a
 * child's detail, edit or delete button closes the row's swipe menu and passes the item to the
 * OnAccountActionListener set with setListener.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.common.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.http.entity.account.DayAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.util.AmountFormatter;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.List;

public class ExpandableAccountAdapter extends BaseExpandableRecyclerViewAdapter<DayAccountItem, AccountItem, ExpandableAccountAdapter.GroupVH, ExpandableAccountAdapter.ChildViewHolder> {
    /**
     * The day list is held by reference and may be null, which gives zero groups and a null group.
     */
    private List<DayAccountItem> dayItems;
    private Context context;

    public ExpandableAccountAdapter(Context context, List<DayAccountItem> dayItems) {
        this.context = context;
        this.dayItems = dayItems;
        context.getResources();
        context.getPackageName();
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated against the parent but not attached to it, so accounts_item keeps
        // its layout parameters for the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.accounts_item, viewGroup, false);
        return new ChildViewHolder(view);
    }

    @Override
    public GroupVH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.accounts_date_item, viewGroup, false);
        return new GroupVH(view);
    }


    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, DayAccountItem groupData, AccountItem item) {

        // An empty image path leaves iconView as it is, because no placeholder is set here.
        if (!TextUtils.isEmpty(item.getImagePath())) {
            ImageLoader.loadUrl(context, item.getImagePath(), holder.iconView);
        }
        // Every bind resets the row background to transparent.
        holder.backgroundView.setBackgroundColor(context.getResources().getColor(R.color.color_transparent));
        holder.nameText.setText(item.getDictName());
        // The creation time in milliseconds is shown as a 24-hour hour:minute time such as 14:05,
        // and a new SimpleDateFormat is built on each bind.
        holder.dateText.setText(DateUtils2.formatMillis(item.getCreateTime(), new SimpleDateFormat("HH:mm")));
        // Only spendingType "SPENDING" gets a leading minus sign: an amount of 12.5 shows as "-"
        // followed by formatAmount("12.5"), and any other type shows the formatted amount alone.
        if ("SPENDING".equals(item.getSpendingType())) {
            holder.amountText.setText("-" + AmountFormatter.formatAmount(String.valueOf(item.getAmount())));
        } else {
            holder.amountText.setText(AmountFormatter.formatAmount(String.valueOf(item.getAmount())));
        }
        // Every action first calls swipeMenu.smoothCloseMenu() and then notifies the listener, if one is set.
        holder.detailButton.setOnClickListener(view -> onAccountClicked(holder, item, view));
        holder.editButton.setOnClickListener(view -> onEditClicked(holder, item, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, item, view));
    }

    @Override
    public void onBindGroupViewHolder(GroupVH groupVH, DayAccountItem groupData, boolean expand) {
        // The last two characters of the day string serve as the day of the month, so a day string
        // ending in "07" shows "07" followed by 日.
        groupVH.mTvDate.setText(groupData.getDay().substring(groupData.getDay().length() - 2) + "日");
        groupVH.mTvWeekNo.setText(groupData.getWeekDay());
        // The balance is shown as given, while the income and spending sums go through
        // AmountFormatter.
        groupVH.mTvBalance.setText("结余: " + groupData.getTotalBalance());
        groupVH.mTvIncome.setText("收入:" + AmountFormatter.formatAmount(groupData.getIncomeSum()));
        groupVH.mTvSpeend.setText("支出:" + AmountFormatter.formatAmount(groupData.getSpendingSum()));
        // A rebound row (after notifyItemChanged) shows the arrow of its state too.
        groupVH.mImageView.setImageResource(expand ? R.mipmap.user_commodity_icon_03 : R.mipmap.user_commodity_icon_04);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the base adapter draws nothing.
        return dayItems == null ? 0 : dayItems.size();
    }

    @Override
    public DayAccountItem getGroup(int groupPosition) {
        return dayItems == null ? null : dayItems.get(groupPosition);
    }


    /**
     * 日期组
     */
    static class GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {

        @BindView(R.id.tv_date)
        TextView mTvDate;
        @BindView(R.id.tv_week_no)
        TextView mTvWeekNo;
        @BindView(R.id.tv_balance)
        TextView mTvBalance;
        @BindView(R.id.tv_speend)
        TextView mTvSpeend;
        @BindView(R.id.tv_income)
        TextView mTvIncome;
        @BindView(R.id.image_view)
        ImageView mImageView;

        GroupVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sets the arrow at once, then asks the adapter to rebind this row so that
         * onBindGroupViewHolder refreshes the header with the new state.
         */
        @Override
        protected void onExpandStateChanged(RecyclerView.Adapter adapter, boolean isExpand) {
            mImageView.setImageResource(isExpand ? R.mipmap.user_commodity_icon_03 : R.mipmap.user_commodity_icon_04);
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameText;
        TextView dateText;
        TextView amountText;
        View backgroundView;

        /**
         * The swipe layout holds the detail, edit and delete buttons that the click handlers close
         * after a tap.
         */
        SwipeMenuLayout swipeMenu;
        ImageView detailButton;
        ImageView editButton;
        ImageView deleteButton;


        ChildViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_account);
            nameText = itemView.findViewById(R.id.tv_item_name);
            dateText = itemView.findViewById(R.id.tv_item_date);
            amountText = itemView.findViewById(R.id.tv_item_amount);
            backgroundView = itemView.findViewById(R.id.item_layout);

            swipeMenu = itemView.findViewById(R.id.swipeLayout);
            detailButton = itemView.findViewById(R.id.btn_detail);
            editButton = itemView.findViewById(R.id.btn_edit);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * This listener is optional; when it is null, a button tap only closes the swipe menu.
     */
    private OnAccountActionListener listener;

    public void setListener(OnAccountActionListener listener) {
        this.listener = listener;
    }

    public interface OnAccountActionListener {
        void onAccountSelected(AccountItem accountItem);

        void onAccountDeleted(AccountItem accountItem);

        void onAccountEdited(AccountItem accountItem);
    }

    /**
     * The item was captured by the bind that set this click listener, so a recycled row reports
     * the entry it was last bound to.
     */
    private void onAccountClicked(ChildViewHolder holder, AccountItem item, View view) {
        holder.swipeMenu.smoothCloseMenu();
        if (null != listener) {
            listener.onAccountSelected(item);
        }
    }

    /**
     * The same close-then-notify order as the detail tap, but the item goes to onAccountEdited.
     */
    private void onEditClicked(ChildViewHolder holder, AccountItem item, View view) {
        holder.swipeMenu.smoothCloseMenu();
        if (null != listener) {
            listener.onAccountEdited(item);
        }
    }

    /**
     * Closes the menu before onAccountDeleted runs, so the row is not left open while the listener
     * handles the delete.
     */
    private void onDeleteClicked(ChildViewHolder holder, AccountItem item, View view) {
        holder.swipeMenu.smoothCloseMenu();
        if (null != listener) {
            listener.onAccountDeleted(item);
        }
    }
}
