/*
 * Shows the vouchers that can be applied to a transaction and hands the chosen ones back to the
 * caller. On start it reads the amount and arrival method from the launching intent and asks the
 * view model to load issued vouchers. The observer passes each result to parseState together with
 * a list callback, which fills both the activity's own list and the adapter, and an error
 * callback, which shows a toast. Row taps keep a map of selected vouchers keyed by couponType in
 * step with each bean's isSelected flag, and the adapter reads that flag when binding. The title's
 * right action returns the map and the amount with RESULT_OK.
 */
package com.talnerel.wallet.module.voucher

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.parseState
import com.google.gson.Gson
import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.common.DensityUtils
import com.talnerel.base.utils.AsyncExecutor
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.network.AppException
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.VoucherBean
import com.talnerel.wallet.databinding.ActivityCouponBinding

class SelectVoucherActivity : BaseActivity<SelectVoucherViewModel, ActivityCouponBinding>() {

    /**
     * Copy of the adapter's data, indexed by the click listener's position. Only
     * VoucherListCallback fills it, and it does so with the same list it gives the adapter, so the
     * two stay in the same order.
     */
    private val vouchers: MutableList<VoucherBean> = mutableListOf()
    /**
     * Current selection, holding at most one voucher per couponType. After a non-combinable
     * voucher is picked it holds only that voucher. It is returned as a result extra.
     */
    private var selectedVouchers: HashMap<String, VoucherBean> = HashMap()
    /**
     * Both values are set from the intent in initView, where the !! throws if either extra is
     * missing. The amount is passed to the voucher query and echoed back in the result.
     */
    private lateinit var arrivalMethod: String
    private lateinit var amount: String


    val adapter: BaseRecyclerAdapter<VoucherBean> by lazy {
        VoucherAdapter(this)
    }


    override fun layoutId(): Int {
        return R.layout.activity_coupon;
    }

    override fun initView(savedInstanceState: Bundle?) {
        intent?.let {

            amount = it.getStringExtra("amount")!!
            arrivalMethod = it.getStringExtra("arrival_method")!!
        }

        mDatabind.titleBar.findViewById<TextView>(R.id.base_title_tv)!!.text = "可使用券"

        mDatabind.titleBar.findViewById<TextView>(R.id.base_right_tv)!!.text = "下一步"

        mDatabind.recyclerView.layoutManager = LinearLayoutManager(this)
        mDatabind.recyclerView.addItemDecoration(BottomSpaceDecoration())
        mDatabind.recyclerView.adapter = adapter

        bindClickListeners()


        // The view model turns arrivalMethod into the coupon types to request.
        mViewModel.loadVouchers("ISSUED", arrivalMethod, amount);
    }

    override fun createObserver() {
        mViewModel.resultLiveData.observe(this, Observer {
            parseState(it, VoucherListCallback(this), ErrorCallback(this))
        })
    }

    /**
     * Binds VoucherBean rows and tracks which row, if any, shows its full usage description.
     */
    private class VoucherAdapter(private val activity: SelectVoucherActivity) :
        BaseRecyclerAdapter<VoucherBean>(R.layout.item_voucher) {

        // Position whose usage description is currently expanded
        private var selectedPosition = RecyclerView.NO_POSITION


        override fun convert(holder: SmartViewHolder?, t: VoucherBean?, position: Int) {

            holder?.itemView?.setBackgroundResource(R.mipmap.bg_voucher)

            holder?.setText(R.id.tv_voucher_name, t?.couponName)
            holder?.setText(R.id.tv_voucher_price, t?.couponFaceVal)

            // A case-insensitive "SINGLE" picks the single-use template; any other value, null
            // included, picks the total template.
            val condition =
                if ("SINGLE".equals(t?.useCondition, ignoreCase = true))
                    String.format(
                        activity.getString(R.string.voucher_condition_single),
                        t?.conditionValue
                    )
                else
                    String.format(
                        activity.getString(R.string.voucher_condition_total),
                        t?.conditionValue
                    )
            holder?.setText(
                R.id.tv_condition, condition
            )

            // Only the first 11 characters of each date are kept, so both dates must be at least
            // that long or substring throws.
            var date: String? = null
            if (!TextUtils.isEmpty(t?.validBeginDate)) {
                date = String.format(
                    activity.getString(R.string.voucher_validity),
                    t?.validBeginDate?.substring(0, 11), t?.validEndDate?.substring(0, 11)
                )

            }

            // Dates of an already received voucher, shown for FIXED_PERIOD vouchers in the branch
            // below.
            var voucherPacketDate: String? = null;
            if (!TextUtils.isEmpty((t?.couponBeginDate))) {
                voucherPacketDate = String.format(
                    activity.getString(R.string.voucher_validity),
                    t?.couponBeginDate?.substring(0, 11), t?.couponEndDate?.substring(0, 11)
                );
            }


            when {
                "FALSE".equals(t?.couponRcvStatus, true) -> {

                    // Not yet received: FIXED_DATE shows the validity window, while FIXED_PERIOD
                    // shows the number of days from receipt and hides the start date.
                    when {
                        "FIXED_DATE".equals(t?.indateType, true) -> {
                            holder?.setText(R.id.tv_validity_time, date)
                        }

                        "FIXED_PERIOD".equals(t?.indateType, true) -> {
                            holder?.setText(
                                R.id.tv_validity_time,
                                "有效期:领取后" + t?.inDate + "天"
                            )
                            holder?.setGone(R.id.tv_start_date)
                        }
                    }
                }

                else -> {

                    // Any other receive status: FIXED_PERIOD shows the received voucher's own
                    // dates in place of a day count.
                    when {
                        "FIXED_DATE".equals(t?.indateType, true) -> {
                            holder?.setText(R.id.tv_validity_time, date)
                        }

                        "FIXED_PERIOD".equals(t?.indateType, true) -> {
                            holder?.setText(R.id.tv_validity_time, voucherPacketDate)
                        }
                    }


                }
            }

            if (!TextUtils.isEmpty(t?.useDesc)) {
                // Only the text before the first full-width semicolon is shown, so "A；B" displays
                // "A".
                val desc = t?.useDesc?.split("；")?.get(0)
                holder?.setText(R.id.tv_limit, "使用说明：" + desc)
            }

            val textView = holder?.findView(R.id.tv_limit) as TextView

            // The expanded row shows up to 8 lines with the up icon, and every other row is cut to
            // 1 line with the down icon.
            if (position == selectedPosition) {
                textView.maxLines = 8
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(activity, R.mipmap.moreup),
                    null
                )
            } else {
                textView.maxLines = 1
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(activity, R.mipmap.morebottom),
                    null
                )
            }

            // Tapping the usage description toggles its expanded state
            holder?.findView<View>(R.id.tv_limit)?.setOnClickListener { view ->
                val previousSelectedPosition = selectedPosition
                // Tapping the expanded row collapses it. Tapping another row moves the expansion
                // and also redraws the old row, so only one row stays open.
                if (previousSelectedPosition == position) {
                    selectedPosition = RecyclerView.NO_POSITION
                } else {
                    selectedPosition = position
                    notifyItemChanged(previousSelectedPosition)
                }
                notifyItemChanged(position)
            }

            // Mirrors the flag set by the activity's click listener; the !! throws if the bean is
            // null.
            holder?.findView<View>(R.id.iv_selected)?.isSelected =
                t?.isSelected!!

        }


    }

    /**
     * Wires the title actions and the row-selection rules; initView calls it before loading
     * starts.
     */
    fun bindClickListeners() {

        mDatabind.titleBar.findViewById<View>(R.id.ll_right)!!.setOnClickListener {
            val data = Intent()
            // The caller must read the map under this exact key. The HashMap goes into the intent
            // as a Serializable.
            data.putExtra("selscted_voucher", selectedVouchers)
            data.putExtra("amount", amount)
            setResult(Activity.RESULT_OK, data)
            finish()
        }


        mDatabind.titleBar.findViewById<View>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }


        adapter.setOnItemClickListener { parent, view, position, id ->
            val selectItem = vouchers[position]
            // Vouchers with an empty face value cannot be selected.
            if (TextUtils.isEmpty(selectItem.couponFaceVal)){
                return@setOnItemClickListener
            }
            // Whether the tapped voucher is selected is checked through VoucherBean equality. A
            // selected voucher is removed by its couponType key.
            val selected = selectedVouchers.containsValue(selectItem)

            if (selected) {
                selectedVouchers.remove(selectItem.couponType)
                selectItem.isSelected = false

            } else {

                // Combinable vouchers only replace one of the same type; others clear the whole selection
                if ("Y" == selectItem.isUnionUse) {
                    // A combinable voucher replaces only a selected voucher of the same couponType
                    // and keeps the other types.
                    if (selectedVouchers.containsKey(selectItem.couponType)) {
                        val deselectItem = selectedVouchers[selectItem.couponType]
                        val deselectItemIndex = vouchers.indexOf(deselectItem)

                        deselectItem!!.isSelected = false
                        // Row refreshes are posted through AsyncExecutor rather than run inline;
                        // the index and bean are captured before posting.
                        AsyncExecutor.post {
                            adapter.notifyItemChanged(
                                deselectItemIndex,
                                deselectItem
                            )
                        }
                    }

                } else {
                    // A non-combinable voucher unselects and redraws every selected voucher and
                    // then empties the map. For example, with {A: x, B: y} selected, tapping
                    // non-combinable z leaves {z.couponType: z}.
                    for (deselectedItem in selectedVouchers) {
                        val item = deselectedItem.value
                        val deselectItemIndex = vouchers.indexOf(item)

                        item.isSelected = false
                        AsyncExecutor.post {
                            adapter.notifyItemChanged(
                                deselectItemIndex,
                                item
                            )
                        }
                    }

                    selectedVouchers.clear()
                }

                selectItem.isSelected = true
                selectedVouchers[selectItem.couponType] = selectItem
            }

            // Redraws the tapped row, passing the bean as the change payload.
            AsyncExecutor.post { adapter.notifyItemChanged(position, selectItem) }
        }
    }

    /**
     * Success handler. It replaces the activity's list and the adapter data together so positions
     * keep matching.
     */
    private class VoucherListCallback(private val activity: SelectVoucherActivity) :
        (List<VoucherBean>?) -> Unit {
        override fun invoke(vouchers: List<VoucherBean>?) {
            LogUtils.debug("TAG", "voucher list:" + Gson().toJson(vouchers) + "}")

            // A null list throws at the !!. An empty list only shows the empty text and leaves
            // earlier items in place.
            if (!vouchers!!.isEmpty()) {
                activity.vouchers.clear()
                activity.vouchers.addAll(vouchers)
                activity.adapter.setData(vouchers)
                activity.mDatabind.tvEmpty.visibility = View.GONE
            } else {
                activity.mDatabind.tvEmpty.visibility = View.VISIBLE
            }
        }
    }


    private class ErrorCallback(private val activity: SelectVoucherActivity) :
        (AppException) -> Unit {
        override fun invoke(e: AppException) {
            // Shows the exception's errorMsg as a toast.
            MessageUtils.showToast(activity, e.errorMsg)
        }
    }


    private class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {

            super.getItemOffsets(outRect, view, parent, state)
            // Adds 16dp below every item, converted to pixels with the application context.
            outRect.bottom = DensityUtils.dpToPx(BaseApp.getAppContext(), 16f)
        }
    }
}
