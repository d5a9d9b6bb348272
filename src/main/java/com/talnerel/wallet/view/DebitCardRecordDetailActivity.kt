/*
 * Shows the details of one remit record that DebitCardRecordActivity passes as a Serializable
 * extra. It fills the labelled rows of the shared trade-record layout with the card number,
 * account name, creation time, remit type and status description, and hides the extra section. The
 * status icon and headline are fixed to the quick-take success text and image whatever the
 * record's status is; the record's own status only appears as statusDesc in the remit status row.
 */
package com.talnerel.wallet.view

import android.os.Bundle
import android.view.View
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.RemitRecorderBean
import com.talnerel.wallet.databinding.TradeRecordDetailsBinding
import com.talnerel.wallet.viewmodel.QuickRecordViewModel

class DebitCardRecordDetailActivity : BaseActivity<QuickRecordViewModel, TradeRecordDetailsBinding>() {
    /**
     * Read and cast on first use in initView; the key must match the one the list screen puts.
     */
    val remitRecord by lazy { intent.getSerializableExtra("RemitRecorderBean") as RemitRecorderBean }
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.headBar.setTitle(getString(R.string.settle_record_detail))
        // Icon and headline are constant and do not depend on the record.
        mDatabind?.ivStatus?.setImageResource(R.mipmap.quick_icon)
        mDatabind?.tvStatus?.text = getString(R.string.quick_take_success)
        mDatabind?.tvAmount?.text = remitRecord.remit_amount

        mDatabind.layoutExtra.visibility = View.GONE
        mDatabind?.includeBankCard?.root?.visibility = View.VISIBLE
        mDatabind?.includeBankCard?.tvLabel?.setText(R.string.bankCard_text)
        mDatabind?.includeBankCard?.tvValue?.setText(remitRecord.bank_account_no)
        mDatabind?.includeAccountName?.root?.visibility = View.VISIBLE
        mDatabind?.includeAccountName?.tvLabel?.setText(R.string.receiveName)
        mDatabind?.includeAccountName?.tvValue?.setText(remitRecord.bank_account_name)
        mDatabind?.includeTradeTime?.root?.visibility = View.VISIBLE
        mDatabind?.includeTradeTime?.tvLabel?.setText(R.string.tradeTime)
        mDatabind?.includeTradeTime?.tvValue?.setText(remitRecord.create_time)
         // The remit type row is only made visible when remit_type is not null; otherwise it keeps
         // the visibility set in the layout.
         remitRecord.remit_type?.let {
             mDatabind?.includeRemitType?.root?.visibility = View.VISIBLE
             mDatabind?.includeRemitType?.tvLabel?.setText(R.string.quicktakeMethod)
             mDatabind?.includeRemitType?.tvValue?.setText(it)
         }
        mDatabind?.includeRemitStatus?.root?.visibility = View.VISIBLE
        mDatabind?.includeRemitStatus?.tvLabel?.setText(R.string.remit_status)
        mDatabind?.includeRemitStatus?.let {
            it.tvValue.setText(remitRecord.statusDesc)
        }
    }

    override fun layoutId() = R.layout.trade_record_details
}
