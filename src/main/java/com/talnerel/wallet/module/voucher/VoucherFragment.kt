/*
 * Shows vouchers of one status in a pull-to-refresh RecyclerView. newInstance stores the status in
 * the arguments, and initView reads it and wires up the list. lazyLoadData starts an automatic
 * refresh, and onRefresh asks the view model to query vouchers for that status. The observer in
 * createObserver ends the refresh, then either shows the empty layout or hands the list to the
 * adapter. The adapter's bindView formats each voucher's price, condition, validity and status,
 * and sends clicks to the card-swipe flow or to the detail screen.
 */
package com.talnerel.wallet.module.voucher

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.parseState
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.common.DensityUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.VoucherDetailActivity
import com.talnerel.wallet.bean.VoucherBean
import com.talnerel.wallet.databinding.FragmentVoucherBinding
import com.talnerel.wallet.util.ProcessCheckUtils

class VoucherFragment : BaseFragment<VoucherFragmentViewModel, FragmentVoucherBinding>(),
    OnRefreshLoadMoreListener {
    /**
     * Set only from the "status" argument, which newInstance always writes; onRefresh reads it, so a
     * fragment built without that argument fails on refresh.
     */
    private lateinit var voucherStatus: String
    private var vouchers: MutableList<VoucherBean> = ArrayList()


    /**
     * Built lazily and only once, so the item decoration, initView and the observer all use the
     * same instance; bindView fills one row from one VoucherBean.
     */
    val adapter: BaseRecyclerAdapter<VoucherBean> by lazy {
        object : BaseRecyclerAdapter<VoucherBean>(R.layout.item_voucher) {
            override fun bindView(holder: SmartViewHolder?, model: VoucherBean?, position: Int) {
                holder?.text(R.id.tv_voucher_name, model?.couponName)
                holder?.text(R.id.tv_voucher_price, "￥" + model?.couponFaceVal)
                var conditionContent = ""
                // A useCondition of "SINGLE" (case ignored) picks the voucher_condition_single
                // format, and any other value, null included, picks voucher_condition_total;
                // conditionValue fills the placeholder in both.
                if ("SINGLE".equals(model?.useCondition, ignoreCase = true)) {
                    conditionContent =
                        String.format(
                            getString(R.string.voucher_condition_single),
                            model?.conditionValue
                        )
                } else {
                    conditionContent =
                        String.format(
                            getString(R.string.voucher_condition_total),
                            model?.conditionValue
                        )
                }
                holder?.text(R.id.tv_condition, conditionContent)

                var validityTime: String? = null
                // Only the first 11 characters of the begin and end dates are shown, and
                // validityTime stays null when validBeginDate is null or empty.
                if (!TextUtils.isEmpty(model?.validBeginDate)) {
                    validityTime = String.format(
                        getString(R.string.voucher_validity),
                        model?.validBeginDate?.substring(0, 11),
                        model?.validEndDate?.substring(0, 11)
                    )
                }


                // Same trimming for the received window, which is shown only for FIXED_PERIOD
                // vouchers that are not in the not-received state.
                var couponReceiveTime: String? = null
                if (!TextUtils.isEmpty(model?.couponBeginDate)) {
                    couponReceiveTime = String.format(
                        getString(R.string.voucher_validity),
                        model?.couponBeginDate?.substring(0, 11),
                        model?.couponEndDate?.substring(0, 11)
                    )
                }

                //按领取状态和有效期类型显示有效期
                if ("FALSE".equals(model?.couponRcvStatus, true)) {
                    // A not-yet-received FIXED_DATE voucher shows its fixed window, and a
                    // FIXED_PERIOD one shows the day count from inDate and makes btn_use visible;
                    // any other indateType leaves the validity text as it was.
                    if ("FIXED_DATE".equals(model?.indateType, true)) {
                        holder?.text(
                            R.id.tv_validity_time,
                            validityTime
                        )
                    } else if ("FIXED_PERIOD".equals(model?.indateType, true)) {
                        holder?.text(R.id.tv_validity_time, "有效期:"+"领取后${model?.inDate}天")
                        holder?.visible(R.id.btn_use)
                    }
                } else {
                    // Any couponRcvStatus other than FALSE, null included, counts as received, so
                    // a FIXED_PERIOD voucher here shows its received window instead of the day
                    // count.
                    if ("FIXED_DATE".equals(model?.indateType, true)) {
                        holder?.text(
                            R.id.tv_validity_time,
                            validityTime
                        )
                    } else if ("FIXED_PERIOD".equals(model?.indateType, true)) {
                        holder?.text(
                            R.id.tv_validity_time,
                            couponReceiveTime
                        )
                    }
                }
                // USED and EXPIRED rows switch to the alternate look through setCouponStatusIcon,
                // ISSUED rows get the bg_voucher background, and any other status changes neither.
                if ("USED".equals(model?.couponStatus, true)) {
                    holder!!.itemView.isEnabled = true
                    setCouponStatusIcon(holder, model?.couponStatus!!)
                } else if ("EXPIRED".equals(model?.couponStatus, true)) {
                    holder!!.itemView.isEnabled = true
                    setCouponStatusIcon(holder, model?.couponStatus!!)
                } else if ("ISSUED".equals(model?.couponStatus, true)) {
                    holder!!.itemView.isEnabled = true
                    holder.itemView.setBackgroundResource(R.mipmap.bg_voucher)
                }
                if (!TextUtils.isEmpty(model?.useDesc)) {
                    if (holder != null) {
                        // Only the text before the first full-width semicolon is shown, so "A；B"
                        // displays A, and text with no semicolon is shown whole.
                        var limitDescs = model?.useDesc!!.split("；")
                        holder.text(
                            R.id.tv_limit,
                            "使用说明：" + limitDescs.get(0)
                        )
                    }
                }

                // Tapping use on a FIXED_PERIOD voucher that is still in the not-received state
                // only shows voucher_notify; every other case starts ProcessCheckUtils in
                // SwipeCARD mode.
                holder?.findView<View>(R.id.btn_use)?.setOnClickListener { v ->

                    if ("FALSE".equals(model?.couponRcvStatus, true) && "FIXED_PERIOD".equals(
                            model?.indateType,
                            true
                        )
                    ) {
                        MessageUtils.showToast(activity, getString(R.string.voucher_notify))
                    } else {
                        val processCheckUtils = ProcessCheckUtils(activity)
                        processCheckUtils.startWithMode(ProcessCheckUtils.LaunchMode.SwipeCARD)
                    }
                }

                // The whole bean goes in as the "voucher" extra for VoucherDetailActivity to read
                // back.
                holder?.itemView?.setOnClickListener { v ->
                    val intent = Intent(activity, VoucherDetailActivity::class.java)
                    intent.putExtra("voucher", model)
                    startActivity(intent)
                }
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_voucher

    /**
     * Reads the arguments that newInstance wrote; onRefresh later needs the "status" value.
     */
    override fun initView(savedInstanceState: Bundle?) {
        var args: Bundle? = arguments
        if (args != null && args.containsKey("status")) {
            voucherStatus = args.getString("status")!!
        }
        if (args != null && args.containsKey("amount")) {
            var amount = args.getString("amount")!!
        }
        if (args != null && args.containsKey("voucherBeanList")) {
            vouchers = args.getSerializable("voucherBeanList") as MutableList<VoucherBean>
        }

        // Load more is turned off because onLoadMore does nothing and each refresh brings the full
        // list.
        mDatabind.refreshLayout.setEnableLoadMore(false)
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(context)
        mDatabind.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every row except the last gets a 16dp bottom gap, so with 3 items, positions 0
                // and 1 get the gap and position 2 gets none.
                if (parent.getChildLayoutPosition(view) == adapter.count - 1) {
                } else {
                    outRect.set(
                        0,
                        0,
                        0,
                        DensityUtils.dp2px(
                            BaseApp.getAppContext(),
                            16F
                        )
                    )
                }
            }
        })
        mDatabind.recyclerView.adapter = adapter
        mDatabind.refreshLayout.setOnRefreshLoadMoreListener(this)

    }


    /**
     * Gives a used or expired row its look: the bg_not_voucher background, white text on the five
     * text views, btn_use hidden, and the status image shown with the used or overdue icon;
     * bindView calls it only for USED and EXPIRED.
     */
    fun setCouponStatusIcon(holder: SmartViewHolder?, couponStatus: String) {

        holder?.itemView?.setBackgroundResource(R.mipmap.bg_not_voucher)
        holder?.textColorId(R.id.tv_voucher_price, R.color.white)
        holder?.textColorId(R.id.tv_voucher_name, R.color.white)
        holder?.textColorId(R.id.tv_condition, R.color.white)
        holder?.textColorId(R.id.tv_validity_time, R.color.white)
        holder?.textColorId(R.id.tv_limit, R.color.white)
        holder?.gone(R.id.btn_use)
        holder?.visible(R.id.iv_voucher_statue)
        //已使用
        if ("USED".equals(couponStatus, true)) {
            (holder?.findView(R.id.iv_voucher_statue) as ImageView).setImageResource(R.mipmap.img_coupon_used)
        } else if ("EXPIRED".equals(couponStatus, true)) { //已过期

            (holder?.findView(R.id.iv_voucher_statue) as ImageView).setImageResource(R.mipmap.img_coupon_overdue)
        }
    }

    /**
     * autoRefresh calls onRefresh through the listener set in initView, so the first load takes
     * the same path as a manual pull.
     */
    override fun lazyLoadData() {
        mDatabind.refreshLayout.autoRefresh()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        mViewModel?.getVouchers(voucherStatus)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    /**
     * finishRefresh runs before parseState, so the refresh header stops on both success and
     * failure. A null or empty list only makes emptyLayout visible and does not call
     * adapter.refresh, while a non-empty list replaces the rows and marks that there is no more
     * data; the error callback does nothing.
     */
    override fun createObserver() {
        mViewModel!!.getVoucherResult().observe(this, Observer { resultState ->
            mDatabind.refreshLayout.finishRefresh()

            parseState(resultState, {
                if (it.isNullOrEmpty()) {
                    mDatabind.emptyLayout.visibility = View.VISIBLE
                } else {
                    adapter.refresh(it)
                    mDatabind.refreshLayout.finishLoadMoreWithNoMoreData()
                    mDatabind.emptyLayout.visibility = View.GONE

                }
            }, {
            })
        })
    }

    companion object {
        /**
         * Puts status and amount into the arguments Bundle, which Android keeps when it re-creates
         * the fragment, so initView can read them back.
         */
        fun newInstance(voucherStatus: String,
                        amount: String? = "",
                        vouchers: List<VoucherBean>? = null
        ): VoucherFragment {
            val args = Bundle()
            args.putString("status", voucherStatus)
            args.putString("amount", amount)
            val fragment = VoucherFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
