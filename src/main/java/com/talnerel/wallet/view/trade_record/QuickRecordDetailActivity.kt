/*
 * Shows the details of one quick-payment trade record passed in the intent under "trbean".
 * initView first reads the record through loadRecord, then fills the label/value rows, picks the
 * trade-type text and icon, and writes an insurance line; translateStatus turns status codes into
 * labels. Clicking tvH5Desc opens a web page whose address is built from the app's base URL.
 */
package com.talnerel.wallet.view.trade_record

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.talnerel.base.util.MaskUtils
import com.talnerel.base.util.UrlUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.lib_mvvm.base.viewmodel.BaseViewModel
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.QuickRecordBean
import com.talnerel.wallet.databinding.TradeRecordDetailsBinding
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.web.WebLauncher
import app.util.click.setOnSafeClickListener as bindClick

class QuickRecordDetailActivity : BaseActivity<BaseViewModel, TradeRecordDetailsBinding>() {
    /**
     * Starts as an empty bean and is replaced in loadRecord, which initView must call before
     * reading any field.
     */
    private var tradeRecord: QuickRecordBean = QuickRecordBean()

    override fun layoutId() = R.layout.trade_record_details

    /**
     * Empty input gives an empty string, known codes map to localized labels with SETTLED and
     * SUCCESS sharing one, and any other code is returned unchanged, e.g. "AUTHORIZED" is shown as
     * is.
     */
    private fun translateStatus(str: String): String {

        if (str.isEmpty())
            return ""
        var status = ""
        when (str) {
            "SUCCESS"-> status = getString(R.string.trade_status_succeed)
            "REFUNDING"-> status = getString(R.string.trade_status_refunding)
            "REFUNDFAIL"-> status = getString(R.string.trade_status_refundfail)
            "REFUNDSUC"-> status = getString(R.string.trade_status_refundsuc)
            "REPEAL"-> status = getString(R.string.trade_status_repeal)
            "INIT"-> status = getString(R.string.trade_status_init)
            "TRADINGFAIL"-> status = getString(R.string.trade_status_fail)
            "SETTLED"-> status = getString(R.string.trade_status_succeed)
            else-> status = str
        }
        return status
    }

    private fun loadRecord() {
        // The extra must hold a QuickRecordBean; a missing extra or another type makes this cast
        // throw.
        val bean = intent.getSerializableExtra("trbean") as QuickRecordBean
        tradeRecord = bean
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadRecord()
        mDatabind.tvAmount.text = WalletUtils.formatAmount(tradeRecord.amountString)
        mDatabind.itemCardNo.root.visibility = View.VISIBLE
        mDatabind.itemCardNo.tvLabel.setText(R.string.card_no_)
        mDatabind.itemCardNo.tvValue.setText(MaskUtils.maskCardNo(tradeRecord.cardNo))

        mDatabind.itemStatus.root.visibility = View.VISIBLE
        mDatabind.itemStatus.tvLabel.setText(R.string.record_state)
        mDatabind.itemStatus.tvValue.setText(translateStatus(tradeRecord.status))


        mDatabind.itemOrderNo.root.visibility = View.VISIBLE
        mDatabind.itemOrderNo.tvLabel.setText(R.string.order_num)
        mDatabind.itemOrderNo.tvValue.setText(tradeRecord.pay_order_no)

        mDatabind.itemOriginalOrderNo.root.visibility = View.VISIBLE
        mDatabind.itemOriginalOrderNo.tvLabel.setText(R.string.original_order_number)
        mDatabind.itemOriginalOrderNo.tvValue.setText(tradeRecord.externalid)

        if (!TextUtils.isEmpty(tradeRecord.customerfee.toString())) {
            mDatabind.itemFee.root.visibility = View.VISIBLE
            mDatabind.itemFee.tvLabel.setText(R.string.projremain_poundage)
            mDatabind.itemFee.tvValue.setText(tradeRecord.customerfee.toString() + this@QuickRecordDetailActivity.getString(R.string.unit_yuan))
        }

        mDatabind.itemOrderTime.root.visibility = View.VISIBLE
        mDatabind.itemOrderTime.tvLabel.setText(R.string.order_time)
        mDatabind.itemOrderTime.tvValue.setText(tradeRecord.create_time)

        // The trade-type value is set to quick collection here and then overwritten below: only a
        // tran_type equal to "QUICK" keeps it, any other value shows consume.
        mDatabind.itemTradeType.root.visibility = View.VISIBLE
        mDatabind.itemTradeType.tvLabel.setText(R.string.trade_type)
        mDatabind.itemTradeType.tvValue.setText(R.string.quick_collection)

        if (tradeRecord.tran_type.equals("QUICK")) {
            mDatabind.itemTradeType.tvValue.setText(R.string.quick_collection)
            mDatabind.tvTradeType.text = getString(R.string.quick_collection)
            mDatabind.ivTradeType.setBackgroundResource(R.mipmap.icon_record_capid)
        } else {
            mDatabind.itemTradeType.tvValue.setText(R.string.consume)
            mDatabind.tvTradeType.text = getString(R.string.consume)
            mDatabind.ivTradeType.setBackgroundResource(R.mipmap.icon_record_consume)
        }


        // The settle-type row is made visible only when settle_type is non-null and non-empty.
        if (tradeRecord.settle_type != null) {
            val settle_type = tradeRecord.settle_type
            if (settle_type != null && settle_type.isNotEmpty()) {
                mDatabind.itemSettleType.root.visibility = View.VISIBLE
                mDatabind.itemSettleType.tvLabel.setText(R.string.trade_record_settle_type)
                mDatabind.itemSettleType.tvValue.setText(tradeRecord.settle_type)
            }
        }

        mDatabind.tvH5Desc.bindClick {
            val baseUrl = UrlUtils.getBaseUrl(this@QuickRecordDetailActivity)
            // Searching backward from the second-to-last character skips a trailing slash, so this
            // finds the slash before the last path segment; e.g. base "a/b/c/" gives "a/b/", to
            // which the insurance path is appended. With no earlier slash the index is -1 and the
            // prefix is empty.
            var lastIndexOf = baseUrl.lastIndexOf("/", baseUrl.length - 1 - 1)

            val extendUrl = baseUrl.substring(0, lastIndexOf + 1)
            val url = extendUrl + resources.getString(R.string.insurance_url)

            WebLauncher.launch(this@QuickRecordDetailActivity, "理赔指引", url, true)
        }

        // Both amounts must be non-null for the line to be written; the hour count is 24 for T0,
        // 48 for T1 and 0 for any other settle type.
        if (tradeRecord.insuranceAmount != null && tradeRecord.claimsAmount != null) {
            var realReceive = 0
            if ("T0" == tradeRecord.settle_type) {
                //T0
                realReceive = 24
            } else if ("T1" == tradeRecord.settle_type) {
                //T1
                realReceive = 48
            }
            mDatabind.tvInsuranceDesc.text = "保险¥ ${tradeRecord.insuranceAmount}，${realReceive}小时后到账可理赔¥${tradeRecord.claimsAmount}元"
        }
    }
}
