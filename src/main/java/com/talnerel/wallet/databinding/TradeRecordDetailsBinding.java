/*
 * Exposes the views of layout trade_record_details under many field names, several of which alias
 * one view, so that each detail screen keeps its own naming. TradeRecordDetailsBindingImpl
 * resolves all 42 fields from 19 ids and passes them in constructor order; the constructor only
 * stores them. Plain views are typed as ImageView or TextView. Label/value rows are
 * ItemTradeRecordRowBinding objects. Because of the aliases, a value written through one name can
 * be overwritten through another, so screens must not mix names for the same view.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.ImageView;
import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout trade_record_details (root tag layout/trade_record_details_0). The detail of one swipe, quick, QR or settlement record.
 * Four screens fill it and name its views differently (PosRecordDetailActivity, QuickRecordDetailActivity,
 *  QRCodeCollectionDetailActivity, DebitCardRecordDetailActivity): each name is a field on the one view; the
 *  label/value rows are included layouts (ItemTradeRecordRowBinding).
 */
public abstract class TradeRecordDetailsBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    /**
     * statusCode, ivStatus and ivTradeType all hold the one view with id iv_status.
     */
    @NonNull
    public final ImageView statusCode;

    @NonNull
    public final ImageView ivStatus;

    @NonNull
    public final ImageView ivTradeType;

    /**
     * statusText, tvTitle, tvTradeType and tvStatus are the same tv_status TextView; for example
     * setting tvTitle then tvStatus leaves only the tvStatus text showing.
     */
    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTradeType;

    @NonNull
    public final TextView tvStatus;

    /**
     * amount and tvAmount both hold the tv_amount view.
     */
    @NonNull
    public final TextView amount;

    @NonNull
    public final TextView tvAmount;

    /**
     * rowExtra and layoutExtra both hold the layout_extra view, typed as TextView.
     */
    @NonNull
    public final TextView rowExtra;

    @NonNull
    public final TextView layoutExtra;

    /**
     * cardNo, itemCardNo and includeBankCard are three separate ItemTradeRecordRowBinding objects,
     * each built from the row_card_no view.
     */
    @NonNull
    public final ItemTradeRecordRowBinding cardNo;

    @NonNull
    public final ItemTradeRecordRowBinding itemCardNo;

    @NonNull
    public final ItemTradeRecordRowBinding includeBankCard;

    /**
     * Built from row_account_name; no other field uses that id.
     */
    @NonNull
    public final ItemTradeRecordRowBinding includeAccountName;

    /**
     * status, statusRow and itemStatus are each built from row_status.
     */
    @NonNull
    public final ItemTradeRecordRowBinding status;

    @NonNull
    public final ItemTradeRecordRowBinding statusRow;

    @NonNull
    public final ItemTradeRecordRowBinding itemStatus;

    /**
     * orderId, orderNoRow and itemOrderNo are each built from row_order_no; itemOriginalOrderNo
     * below has its own id, row_original_order_no.
     */
    @NonNull
    public final ItemTradeRecordRowBinding orderId;

    @NonNull
    public final ItemTradeRecordRowBinding orderNoRow;

    @NonNull
    public final ItemTradeRecordRowBinding itemOrderNo;

    @NonNull
    public final ItemTradeRecordRowBinding itemOriginalOrderNo;

    /**
     * fee and itemFee are each built from row_fee.
     */
    @NonNull
    public final ItemTradeRecordRowBinding fee;

    @NonNull
    public final ItemTradeRecordRowBinding itemFee;

    /**
     * tradeTime, timeRow, itemOrderTime and includeTradeTime are four wrappers built from the one
     * row_time view.
     */
    @NonNull
    public final ItemTradeRecordRowBinding tradeTime;

    @NonNull
    public final ItemTradeRecordRowBinding timeRow;

    @NonNull
    public final ItemTradeRecordRowBinding itemOrderTime;

    @NonNull
    public final ItemTradeRecordRowBinding includeTradeTime;

    /**
     * tradeType and itemTradeType are each built from row_trade_type; payClientRow uses
     * row_pay_client.
     */
    @NonNull
    public final ItemTradeRecordRowBinding tradeType;

    @NonNull
    public final ItemTradeRecordRowBinding itemTradeType;

    @NonNull
    public final ItemTradeRecordRowBinding payClientRow;

    /**
     * settleType, settleTypeRow, itemSettleType and includeRemitType are all built from
     * row_settle_type.
     */
    @NonNull
    public final ItemTradeRecordRowBinding settleType;

    @NonNull
    public final ItemTradeRecordRowBinding settleTypeRow;

    @NonNull
    public final ItemTradeRecordRowBinding itemSettleType;

    @NonNull
    public final ItemTradeRecordRowBinding includeRemitType;

    /**
     * signFlag comes from row_sign and includeRemitStatus from row_remit_status, each the only
     * field on its id.
     */
    @NonNull
    public final ItemTradeRecordRowBinding signFlag;

    @NonNull
    public final ItemTradeRecordRowBinding includeRemitStatus;

    /**
     * claimInfo, tvInsurance and tvInsuranceDesc all hold the tv_insurance view; tvH5Desc is the
     * single field on tv_h5_desc.
     */
    @NonNull
    public final TextView claimInfo;

    @NonNull
    public final TextView tvInsurance;

    @NonNull
    public final TextView tvInsuranceDesc;

    @NonNull
    public final TextView tvH5Desc;

    /**
     * Arguments of one type are told apart only by position, so the Impl's list must follow this
     * signature exactly.
     */
    protected TradeRecordDetailsBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, ImageView statusCode, ImageView ivStatus, ImageView ivTradeType, TextView statusText, TextView tvTitle, TextView tvTradeType, TextView tvStatus, TextView amount, TextView tvAmount, TextView rowExtra, TextView layoutExtra, ItemTradeRecordRowBinding cardNo, ItemTradeRecordRowBinding itemCardNo, ItemTradeRecordRowBinding includeBankCard, ItemTradeRecordRowBinding includeAccountName, ItemTradeRecordRowBinding status, ItemTradeRecordRowBinding statusRow, ItemTradeRecordRowBinding itemStatus, ItemTradeRecordRowBinding orderId, ItemTradeRecordRowBinding orderNoRow, ItemTradeRecordRowBinding itemOrderNo, ItemTradeRecordRowBinding itemOriginalOrderNo, ItemTradeRecordRowBinding fee, ItemTradeRecordRowBinding itemFee, ItemTradeRecordRowBinding tradeTime, ItemTradeRecordRowBinding timeRow, ItemTradeRecordRowBinding itemOrderTime, ItemTradeRecordRowBinding includeTradeTime, ItemTradeRecordRowBinding tradeType, ItemTradeRecordRowBinding itemTradeType, ItemTradeRecordRowBinding payClientRow, ItemTradeRecordRowBinding settleType, ItemTradeRecordRowBinding settleTypeRow, ItemTradeRecordRowBinding itemSettleType, ItemTradeRecordRowBinding includeRemitType, ItemTradeRecordRowBinding signFlag, ItemTradeRecordRowBinding includeRemitStatus, TextView claimInfo, TextView tvInsurance, TextView tvInsuranceDesc, TextView tvH5Desc) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.statusCode = statusCode;
        this.ivStatus = ivStatus;
        this.ivTradeType = ivTradeType;
        this.statusText = statusText;
        this.tvTitle = tvTitle;
        this.tvTradeType = tvTradeType;
        this.tvStatus = tvStatus;
        this.amount = amount;
        this.tvAmount = tvAmount;
        this.rowExtra = rowExtra;
        this.layoutExtra = layoutExtra;
        this.cardNo = cardNo;
        this.itemCardNo = itemCardNo;
        this.includeBankCard = includeBankCard;
        this.includeAccountName = includeAccountName;
        this.status = status;
        this.statusRow = statusRow;
        this.itemStatus = itemStatus;
        this.orderId = orderId;
        this.orderNoRow = orderNoRow;
        this.itemOrderNo = itemOrderNo;
        this.itemOriginalOrderNo = itemOriginalOrderNo;
        this.fee = fee;
        this.itemFee = itemFee;
        this.tradeTime = tradeTime;
        this.timeRow = timeRow;
        this.itemOrderTime = itemOrderTime;
        this.includeTradeTime = includeTradeTime;
        this.tradeType = tradeType;
        this.itemTradeType = itemTradeType;
        this.payClientRow = payClientRow;
        this.settleType = settleType;
        this.settleTypeRow = settleTypeRow;
        this.itemSettleType = itemSettleType;
        this.includeRemitType = includeRemitType;
        this.signFlag = signFlag;
        this.includeRemitStatus = includeRemitStatus;
        this.claimInfo = claimInfo;
        this.tvInsurance = tvInsurance;
        this.tvInsuranceDesc = tvInsuranceDesc;
        this.tvH5Desc = tvH5Desc;
    }

    /**
     * Inflates trade_record_details; with attachToRoot false, root only lends layout params.
     */
    @NonNull
    public static TradeRecordDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.trade_record_details, root, attachToRoot);
    }

    @NonNull
    public static TradeRecordDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.trade_record_details, null, false);
    }

    /**
     * Returns a binding for a view already inflated from this layout instead of inflating a new
     * one.
     */
    public static TradeRecordDetailsBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
