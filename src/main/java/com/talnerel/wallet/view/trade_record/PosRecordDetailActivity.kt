/*
 * Shows the detail of one card collection record passed in the intent. It reads the record in
 * initView, then fills a set of label/value rows, showing optional rows only when their field has
 * content. Status and transaction type are mapped to display text by two helpers. When both the
 * insurance and claim amounts exist, a claim line is built whose waiting hours depend on the
 * settle type. A throttled click opens an in-app web guide at a page under the parent path of the
 * base URL.
 */
package com.talnerel.wallet.view.trade_record

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.talnerel.base.util.MaskUtils
import com.talnerel.base.util.UrlUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean
import com.talnerel.wallet.databinding.TradeRecordDetailsBinding
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.web.WebLauncher
import app.util.click.setOnSafeClickListener as setOnThrottledClickListener

class PosRecordDetailActivity : BaseActivity<BaseViewModel, TradeRecordDetailsBinding>() {

    /**
     * Replaced by the intent record before any view is filled.
     */
    private var item = SwipeCardTradeRecorderBean()

    private fun readTradeRecord() {
        val intent: Intent = intent
        // A missing or different "trbean" extra makes this cast throw, so callers must put a
        // SwipeCardTradeRecorderBean under that key.
        this.item = intent.getSerializableExtra("trbean") as SwipeCardTradeRecorderBean
    }

    override fun initView(savedInstanceState: Bundle?) {
        readTradeRecord()

        mDatabind.statusCode.setBackgroundResource(R.drawable.qr_make_collection_bg)
        mDatabind.statusText.text = getString(R.string.payment)
        mDatabind.amount.text = WalletUtils.formatAmount(item.amount)
        mDatabind.cardNo.root.visibility = View.VISIBLE
        mDatabind.cardNo.textVName.setText(R.string.credit_no)
        mDatabind.cardNo.textVContent.text = MaskUtils.maskCardNo(item.cardNo)
        //状态
        mDatabind.status.root.visibility = View.VISIBLE
        mDatabind.status.textVName.setText(R.string.trade_status)
        if (isSuccessStatus(item.status)) {
            mDatabind.status.textVContent.setText(R.string.succeed)
            mDatabind.status.textVContent.setTextColor(Color.parseColor("#000000"))
        } else {
            mDatabind.status.textVContent.setText(R.string.make_collection_failed)
            mDatabind.status.textVContent.setTextColor(Color.parseColor("#FF1818"))
        }
        //订单号
        mDatabind.orderId.root.visibility = View.VISIBLE
        mDatabind.orderId.textVName.setText(R.string.order_no)
        mDatabind.orderId.textVContent.text = item.orderNo

        //手续费
        if (item.customerFee != null && item.customerFee!!.isNotEmpty()) {
            mDatabind.fee.root.visibility = View.VISIBLE
            mDatabind.fee.textVName.setText(R.string.trade_fee)
            mDatabind.fee.textVContent.text = item.customerFee + getString(R.string.yuan)
        }
        //交易时间
        mDatabind.tradeTime.root.visibility = View.VISIBLE
        mDatabind.tradeTime.textVName.setText(R.string.transaction_time)
        mDatabind.tradeTime.textVContent.text = item.transTime
        //交易类型
        mDatabind.tradeType.root.visibility = View.VISIBLE
        mDatabind.tradeType.textVName.setText(R.string.trade_type)
        mDatabind.tradeType.textVContent.text = translateTransType(item.transType)
        //结算类型
        if (item.settleType != null && item.settleType!!.isNotEmpty()) {
            mDatabind.settleType.root.visibility = View.VISIBLE
            mDatabind.settleType.textVName.setText(R.string.settle_type)
            mDatabind.settleType.textVContent.setText(item.settleType)
        }

        //设置理赔
        if (item.insuranceAmount != null && item.claimsAmount != null) {
            mDatabind.claimInfo.text = ""
        }
        //是否签名
        if (item.isSign != null) {
            mDatabind.signFlag.root.visibility = View.VISIBLE
            mDatabind.signFlag.textVName.setText(R.string.is_sign)
            // Only the exact value "YES" counts as signed; any other non-null value, including
            // "yes", shows unsigned.
            mDatabind.signFlag.textVContent.setText(if (item.isSign == "YES") "已签" else "未签")
        }

        //设置理赔说明的监听事件
        mDatabind.tvH5Desc.setOnThrottledClickListener {
            var serverPath = UrlUtils.getBaseUrl(this)
            // Searches backward from the second-to-last character, skipping a trailing slash, so
            // the last path segment is dropped: "a/b/c/" gives index 3 and path1 "a/b/".
            var i:Int = serverPath.lastIndexOf("/", serverPath.length - 1 - 1)
            var path1 = serverPath.substring(0, i + 1)
            WebLauncher.launch(this, "理赔指引",
                path1 + resources.getString(R.string.liping_h5),
                true)
        }

        var timeH = 0
        //设置理赔
        if (item.insuranceAmount != null && item.claimsAmount != null) {
            // T0 waits 24 hours, T1 waits 48, and any other settle type leaves 0. For example, T1
            // with insurance 2 and claims 100 reads as 48 hours, then ¥100.
            if ("T0" == item.settleType) {
                timeH = 24
            } else if ("T1" == item.settleType) {
                timeH = 48
            }
            mDatabind.claimInfo.text =
                "保险¥ ${item.insuranceAmount}，${timeH}小时后到账可理赔¥${item.claimsAmount}元"
        }
    }


    private fun translateTransType(transType: String): String {
        if (transType.isEmpty()) {
            return ""
        }
        var result = transType
        // Only PURCHASE is localized; other codes are shown as received, and an empty code gives
        // an empty string.
        if ("PURCHASE" == transType) {
            result = getString(R.string.purchase)
        }
        return result
    }

    private fun isSuccessStatus(result: String): Boolean {
        if (result.isEmpty()) {
            return false
        }
        val statusUpper = result
        // This is an exact, case-sensitive match: SUCCESS or SETTLED count as success, and
        // anything else, including empty, shows the failure text in red.
        if ("SUCCESS" == statusUpper || "SETTLED" == statusUpper) {
            return true
        }
        return false
    }

    override fun layoutId(): Int = R.layout.trade_record_details

}
