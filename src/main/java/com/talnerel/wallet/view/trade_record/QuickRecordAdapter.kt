/*
 * Fills one item_quick_record row from a QuickRecordBean. The service type chooses the card label
 * prefix and the icon. The amount and time are written as text, and the status string is mapped to
 * a string resource and a colour. A separate insurance block appears only for insured trades that
 * succeeded. The fragment is held only to resolve string resources.
 */
package com.talnerel.wallet.view.trade_record

import android.view.View
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.InsuranceStatus
import com.talnerel.wallet.bean.QuickRecordBean
import com.talnerel.wallet.util.WalletUtils

class QuickRecordAdapter(private val fragment: QuickRecordFragment) :
    BaseRecyclerAdapter<QuickRecordBean>(R.layout.item_quick_record) {
    override fun convert(holder: SmartViewHolder?, bean: QuickRecordBean?, position: Int) {
        // String?.equals returns false for a null service_type against a non-null literal, so an
        // unmatched or null type sets neither the label nor the icon in this call.
        if(bean?.service_type.equals("AGREE_POINTS")){
            holder?.text(R.id.tv_card_type, "快捷-"+bean?.cardNo)
            holder?.imageResource(R.id.payment_types_img,R.mipmap.kuaijie)
        }else if(bean?.service_type.equals("FACE_PAYMENT")){
            holder?.text(R.id.tv_card_type, "刷脸-"+bean?.cardNo)
            holder?.imageResource(R.id.payment_types_img,R.mipmap.shualian)
        }

        holder?.text(R.id.amount, WalletUtils.formatAmount(bean?.amountString))
        holder?.text(R.id.tv_time, bean?.create_time)
        val status = bean?.status
        // SUCCESS and SETTLED are both treated as success, and the same flag later decides whether
        // the insurance block can show.
        val isSuccess = "SUCCESS" == status || "SETTLED" == status
        var stateText: String?
        var stateColor: Int = 0
        if (isSuccess) {
            stateText = fragment.getString(R.string.traded_success)
            stateColor = R.color.color_EE7B1A
        } else if ("INIT" == status) {
            stateText = fragment.getString(R.string.tranding)
            stateColor = R.color.color_3297FF
        } else if ("TRADINGFAIL" == status) {
            stateText = fragment.getString(R.string.trading_failure)
            stateColor = R.color.color_3297FF
        } else if ("REFUNDING" == status) {
            stateText = fragment.getString(R.string.refunded_doing)
            stateColor = R.color.color_EE7B1A
        } else if ("REFUNDSUC" == status) {
            stateText = fragment.getString(R.string.refunded_success)
            stateColor = R.color.color_EE7B1A
        } else if ("REFUNDFAIL" == status) {
            stateText = fragment.getString(R.string.refunded_fail)
            stateColor = R.color.color_3297FF
        } else if ("REPEAL" == status) {
            stateText = fragment.getString(R.string.revoked)
            stateColor = R.color.color_3297FF
        } else {
            // unknown status: show the raw value without a colour
            stateText = status
        }
        holder?.text(R.id.trade_state, stateText)
        if (stateColor != 0) {
            holder?.textColor(R.id.trade_state, stateColor)
        }

        var isInsured: String? = bean?.isInsured
        // The block shows only when isInsured is exactly "Y" and the trade succeeded. For example,
        // SETTLED with "Y" shows it, while REFUNDSUC with "Y" or SUCCESS with "N" hides it.
        if (isInsured.isNullOrEmpty().not() && "Y" == isInsured && isSuccess) {
            holder?.findView<View>(R.id.insuranceLayout)?.visibility = View.VISIBLE
            // With a null claimsAmount the claims text is not written in this call.
            if (bean?.claimsAmount != null) {
                holder?.text(
                    R.id.claims_amount,
                    fragment.getString(R.string.payment_amount_s) + WalletUtils.formatAmount(bean?.claimsAmount)
                )
            }
            var insuranceStatus: String? = bean?.insuranceStatus
            // A null or empty insuranceStatus leaves the status text view and its colour
            // unchanged.
            if (insuranceStatus.isNullOrEmpty().not()) {
                // The SUCCESS label only for a status equal to SUCCESS by name; any other empties it.
                val name = if (InsuranceStatus.SUCCESS.name == insuranceStatus) InsuranceStatus.SUCCESS.getName() else ""
                holder?.textColor(R.id.insuranceStatusTV, R.color.colorAccent)
                holder?.text(R.id.insuranceStatusTV, name)
            }
        } else {
            holder?.findView<View>(R.id.insuranceLayout)?.visibility = View.GONE
        }
    }


}
