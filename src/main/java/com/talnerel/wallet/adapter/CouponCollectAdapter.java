/*
 * Lists collected coupons with a store name, an always-checked box and a background chosen from
 * the coupon's LM number. Tapping the name forwards the coupon to the click listener. Unchecking
 * the box removes the coupon from CouponStore, posts the row removal to the current thread's
 * Handler, and publishes a CouponCollectionsChangedEvent. The same uncheck also starts a thread
 * that reopens the lock after CLICK_INTERVAL milliseconds. clickLocked is shared between the UI
 * callbacks and that thread. update reloads the whole list from CouponStore.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;

import com.talnerel.base.common.widget.recycleview.BaseViewHolder;
import com.talnerel.base.common.widget.recycleview.SingleItemTypeAdapter;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.coupon.CouponStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：收藏优惠列表适配器
 * 描述：用于收藏页面展示优惠券列表
 */
public class CouponCollectAdapter extends SingleItemTypeAdapter<CouponCustomerBean> {

    /**
     * Milliseconds slept by the background thread before another uncheck is accepted.
     */
    private static final int CLICK_INTERVAL = 250;

    private Context context;
    private CouponStore couponManager;

    private CouponItemClickListener clickListener;
    private CouponRemovedListener removedListener;

    /**
     * While true, an uncheck is acted on. It is set false for the interval after each accepted
     * uncheck and set back to true by the background thread.
     */
    private boolean clickLocked = true;

    public CouponCollectAdapter(Context context, int layoutId, List<CouponCustomerBean> mDatas) {
        super(context, layoutId, mDatas);

        this.context = context;
        // The CouponStore is created per adapter from the given context and is the source for both
        // removal and update.
        couponManager = new CouponStore(context);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, CouponCustomerBean coupon, int position) {

        holder.setText(R.id.ctv_coupon_store_name, coupon.getCustomerName());
        holder.setChecked(R.id.cb_coupon_selected, true);
        holder.setOnClickListener(R.id.ctv_coupon_store_name, view -> onItemClick(coupon, view));
        // The position is captured at bind time, so removing a row relies on later rows being
        // rebound to refresh their captured positions.
        holder.setOnCheckedChangeListener(R.id.cb_coupon_selected, (button, isChecked)
                -> onCheckChanged(coupon, position, button, isChecked));

        // Codes are tested from LM01 to LM09 and the first contained code wins. Example: "LM05X"
        // gets bg_5, and "LM010" already matches LM01. A null or unmatched number leaves the image
        // as it was.
        String lmNO = coupon.getLmNo();
        if (lmNO != null && lmNO.contains("LM01")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_1);
        } else if (lmNO != null && lmNO.contains("LM02")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_2);
        } else if (lmNO != null && lmNO.contains("LM03")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_3);
        } else if (lmNO != null && lmNO.contains("LM04")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_4);
        } else if (lmNO != null && lmNO.contains("LM05")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_5);
        } else if (lmNO != null && lmNO.contains("LM06")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_6);
        } else if (lmNO != null && lmNO.contains("LM07")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_7);
        } else if (lmNO != null && lmNO.contains("LM08")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_8);
        } else if (lmNO != null && lmNO.contains("LM09")) {
            holder.setImageResource(R.id.iv_coupon_img, R.mipmap.coupon_item_bg_9);
        }
    }

    public void update() {
        // The list is cleared and refilled in place, then the whole list is redrawn.
        mDatas.clear();
        mDatas.addAll(couponManager.loadAllCoupons());
        notifyDataSetChanged();
    }

    public void scheduleRemove(int position) {
        // new Handler() binds to the calling thread's Looper and throws if that thread has none.
        // Posting runs removeItem later, after the current callback has returned.
        new Handler().post(() -> removeItem(position));
    }

    private void onItemClick(CouponCustomerBean coupon, View view) {
        if (clickListener == null) {
            return;
        }
        clickListener.onItemClick(coupon);
    }

    private void onCheckChanged(CouponCustomerBean coupon, int position, CompoundButton button, boolean isChecked) {
        // A recheck, or an uncheck inside the locked window, changes nothing in the store or list.
        if (clickLocked && !isChecked) {
            clickLocked = false;
            // The coupon is removed from the store by its bank customer number before its row is
            // scheduled for removal.
            couponManager.removeCoupon(coupon.getBankCustomerNo());
            scheduleRemove(position);
            // 发布优惠收藏数量变化事件
            EventBus.getDefault().post(new CouponCollectionsChangedEvent());
            // A separate thread is used so the sleep does not block the UI thread.
            new Thread(() -> unlockAfterDelay()).start();
        }
    }


    /**
     * 限制每隔250毫秒方可进行下一步操作
     */
    private void unlockAfterDelay() {
        try {
            // If the sleep is interrupted, the stack trace is printed and the lock is still
            // reopened.
            Thread.sleep(CLICK_INTERVAL);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        clickLocked = true;
    }

    private void removeItem(int position) {
        // position must be within mDatas, otherwise remove throws IndexOutOfBoundsException.
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so the positions captured in their listeners
        // match their new indices.
        notifyItemRangeChanged(position, mDatas.size());

        // The removal callback is optional and runs after the list and RecyclerView are updated.
        if (removedListener != null) {
            removedListener.onItemRemoved();
        }
    }

    public void setClickListener(CouponItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 收藏优惠条目点击监听器
     */
    public interface CouponItemClickListener {
        /**
         * Receives the coupon whose store name was tapped.
         */
        void onItemClick(CouponCustomerBean coupon);
    }

    /**
     * 收藏优惠删除回调
     */
    public interface CouponRemovedListener {
        /**
         * Called once for each row removed through removeItem.
         */
        void onItemRemoved();
    }
}
