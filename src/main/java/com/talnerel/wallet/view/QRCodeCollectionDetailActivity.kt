/*
 * Shows the details of one QR-code trade, passed in through the intent as a serialized
 * QRTradeBean. initView fills the shared detail layout row by row from the bean, mapping status
 * codes through translateStatus and payment sub-types to string resources. It shows the settlement
 * row and the insurance text only when their fields are present. It also wires a link that opens a
 * claims guide page under a web root derived from the base URL.
 */
package com.talnerel.wallet.view

import android.os.Bundle
import android.view.View
import com.talnerel.base.util.UrlUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.QRTradeBean
import com.talnerel.wallet.databinding.TradeRecordDetailsBinding
import com.talnerel.wallet.viewmodel.QuickRecordViewModel
import com.talnerel.wallet.web.WebLauncher
import app.util.click.setOnSafeClickListener

class QRCodeCollectionDetailActivity : BaseActivity<QuickRecordViewModel, TradeRecordDetailsBinding>() {
    /**
     * Read lazily on first access in initView; the cast throws if the extra is missing or is not a
     * QRTradeBean, so the launching screen must always supply it.
     */
    val tradeBean: QRTradeBean by lazy {
        intent.getSerializableExtra("QRTradeBean") as QRTradeBean
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.ivStatus.setImageResource(R.drawable.icon_success)
        mDatabind.tvTitle.setText(getString(R.string.jyzf))
        mDatabind.tvAmount.setText(tradeBean.amount)
        mDatabind.statusRow.root.visibility=View.VISIBLE
        mDatabind.statusRow.tvLabel.setText(R.string.jylx)
        mDatabind.statusRow.tvValue.setText(translateStatus(tradeBean.status))
        mDatabind.rowExtra.visibility=View.GONE
        mDatabind.orderNoRow.root.visibility=View.VISIBLE
        mDatabind.orderNoRow.tvLabel.setText(R.string.str_bill_no)
        mDatabind.orderNoRow.tvValue.setText(tradeBean.orderNo)
        mDatabind.timeRow.root.visibility=View.VISIBLE
        mDatabind.timeRow.tvLabel.setText(R.string.trade_time)
        mDatabind.timeRow.tvValue.setText(tradeBean.transTime)
        mDatabind.payClientRow.root.visibility=View.VISIBLE
        mDatabind.payClientRow.tvLabel.setText("支付客户端")
        // Any sub-type other than these three leaves the value text as the layout defines it.
        if (tradeBean.subTransType == "WXB2C") {
            mDatabind.payClientRow.tvValue.setText(R.string.click_type_wx)
        } else if (tradeBean.subTransType == "CUPQRC") {
            mDatabind.payClientRow.tvValue.setText(R.string.click_type_union)
        } else if (tradeBean.subTransType == "ALIPAY") {
            mDatabind.payClientRow.tvValue.setText(R.string.click_type_alipay)
        }
        if (tradeBean.settleType != null) {
            mDatabind.settleTypeRow.root.visibility=View.VISIBLE
            mDatabind.settleTypeRow.tvLabel.setText(R.string.settle_type_txt)
            mDatabind.settleTypeRow.tvValue.setText(tradeBean.settleType)
        }
        mDatabind.tvH5Desc.setOnSafeClickListener {
            var baseUrl = UrlUtils.getBaseUrl(this)
            var end = baseUrl.lastIndexOf("/", baseUrl.length - 1 - 1)
            val webRootUrl = baseUrl.substring(0, end + 1)
            var insuranceUrl =webRootUrl+ this.resources.getString(R.string.url_h5)
            WebLauncher.openWeb(this, "理赔指引", insuranceUrl, true)
        }
        // The insurance line is written only when both amounts are present; otherwise tvInsurance
        // keeps its layout text.
        if (tradeBean.insuranceAmount != null && tradeBean.claimsAmount != null) {
            var hour =0
            // The settle_type field picks the hours shown before a claim can be paid: T0 gives 24,
            // T1 gives 48, and any other value leaves 0.
            if ("T0" == tradeBean.settle_type) {
                hour = 24
            } else if ("T1" == tradeBean.settle_type) {
                hour = 48
            }
            mDatabind.tvInsurance.text = "保险¥ ${tradeBean.insuranceAmount}，$hour" + "小时后到账可理赔¥${tradeBean.claimsAmount}元"
        }
    }

    override fun layoutId(): Int = R.layout.trade_record_details

    private  fun  translateStatus(status: String) :String{
         // An empty status yields an empty label instead of falling through to the raw code.
         if (status.isEmpty()) return ""
        when (status) {
            "REFUNDSUC" -> return getString(R.string.trade_status_refundsuc)
            "REPEAL" -> return getString(R.string.trade_status_repeal)
            "SETTLED" -> return getString(R.string.trade_status_succeed)
            "REFUNDFAIL" -> return getString(R.string.trade_status_refundfail)
            "SUCCESS" -> return getString(R.string.trade_status_succeed)
            "TRADINGFAIL" -> return getString(R.string.trade_status_fail)
            "REFUNDING" -> return getString(R.string.trade_status_refunding)
            "INIT" -> return getString(R.string.trade_status_init)
        }
        // Unknown codes are shown exactly as received; SETTLED and SUCCESS share one label.
        return status
    }
}
