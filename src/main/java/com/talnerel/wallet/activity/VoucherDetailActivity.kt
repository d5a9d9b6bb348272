/*
 * Shows the details of one voucher passed in the launching intent, choosing between a used-voucher
 * view and an available-voucher view by its status. initView reads the extras, fills the field
 * views and toggles the two layouts. initListener then wires the use button, and onClick starts
 * the card-swipe process check when that button is tapped. The views and voucherBean are lateinit,
 * so initView must run before initListener or onClick touch them.
 */
package com.talnerel.wallet.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnerel.base.activity.BaseTitleActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.VoucherBean
import com.talnerel.wallet.util.ProcessCheckUtils

/**
 * description：    代金券详情页
 */
class VoucherDetailActivity : BaseTitleActivity() {
    private lateinit var descView: TextView
    private lateinit var conditionView: TextView
    private lateinit var amountView: TextView
    private lateinit var transTypeView: TextView
    private lateinit var transOrderNumView: TextView
    private lateinit var transDateView: TextView
    private lateinit var avavilableLayout: LinearLayout
    private lateinit var usedLayout: LinearLayout
    private lateinit var useView: TextView
    private lateinit var validityView: TextView
    private lateinit var nameView: TextView
    private lateinit var voucherBean: VoucherBean

    override fun getLayoutId(): Int = R.layout.activity_voucher_detail

    override fun initView(containerView: View) {
        setTitleText(R.string.voucher_detail)

        avavilableLayout = findViewById(R.id.ll_detail_available)!!
        amountView = findViewById(R.id.tv_detail_amount)!!
        nameView = findViewById(R.id.tv_detail_name)!!
        validityView = findViewById(R.id.tv_detail_validity)!!
        useView = findViewById(R.id.tv_detail_use)!!
        usedLayout = findViewById(R.id.ll_detail_use)!!
        transDateView = findViewById(R.id.tv_detail_trans_date)!!
        transOrderNumView = findViewById(R.id.tv_detail_trans_ordernum)!!
        transTypeView = findViewById(R.id.tv_detail_trans_type)!!
        descView = findViewById(R.id.tv_detail_desc)!!
        conditionView = findViewById(R.id.tv_detail_condit)!!

        val bundle = intent.extras

        // The extras and the "voucher" entry are required: a null bundle throws here, and without
        // the key voucherBean stays unset, so the first read of it below throws.
        if (bundle!!.containsKey("voucher")) {
            voucherBean = bundle.getSerializable("voucher") as VoucherBean
        }

        // Defaults to true, so the use button shows unless the caller passes available as false or
        // the voucher is expired.
        var available = true

        //是否显示去使用按钮
        if (bundle.containsKey("available")) {
            available = bundle.getBoolean("available")
        }

        amountView.text = "￥" + voucherBean.couponFaceVal
        // A SINGLE condition, matched case-insensitively, uses the single-use template; any other
        // value, including null, falls to the total template.
        conditionView.text = if ("SINGLE".equals(voucherBean.useCondition, ignoreCase = true))
            String.format(getString(R.string.voucher_condition_single), voucherBean.conditionValue)
        else
            String.format(getString(R.string.voucher_condition_total), voucherBean.conditionValue)

        // Only USED shows the transaction layout; every other status, including EXPIRED, shows the
        // available layout.
        if ("USED".equals(voucherBean.couponStatus, ignoreCase = true)) {
            //使用后优惠券详情，即订单详情页
            usedLayout.visibility = View.VISIBLE
            avavilableLayout.visibility = View.GONE
            transDateView.text = voucherBean.transList.completeTime
            transOrderNumView.text = voucherBean.transList.externalId
            transTypeView.text = voucherBean.transList.transType
        } else {
            usedLayout.visibility = View.GONE
            avavilableLayout.visibility = View.VISIBLE
            nameView.text = voucherBean.couponName

            //代金券有效期
            val timeLimit = if ("FIXED_DATE".equals(voucherBean.indateType, ignoreCase = true))
                // FIXED_DATE reads the valid dates and FIXED_PERIOD reads the coupon dates; each
                // date keeps its first 11 characters, so the strings must be at least that long,
                // and any other type leaves the validity blank.
                String.format(mContext.getString(R.string.voucher_validity1),
                        voucherBean.validBeginDate.substring(0, 11), voucherBean.validEndDate.substring(0, 11))
            else if ("FIXED_PERIOD".equals(voucherBean.indateType, ignoreCase = true))
                String.format(mContext.getString(R.string.voucher_validity1),
                        voucherBean.couponBeginDate.substring(0, 11), voucherBean.couponEndDate.substring(0, 11))
            else
                ""

            validityView.text = timeLimit

            //是否已过期
            useView.visibility = if ("EXPIRED".equals(voucherBean.couponStatus, ignoreCase = true) || !available)
                View.GONE
            else
                View.VISIBLE
        }

        // The same use description fills both the description text and the rules text.
        descView.text = voucherBean.useDesc
        val rulesView = findViewById<TextView>(R.id.tv_rules)!!
        rulesView.text = voucherBean.useDesc
    }

    override fun initListener() {
        useView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // Compares ids rather than instances, so any clicked view that shares the button's id also
        // starts the swipe-card check.
        if (v.id == useView.id) {
            ProcessCheckUtils(mContext).startWithMode(ProcessCheckUtils.LaunchMode.SwipeCARD)
        }
    }

}
