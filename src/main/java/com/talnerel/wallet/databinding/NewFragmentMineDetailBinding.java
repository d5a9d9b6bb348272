/*
 * Declares one final field per view of layout new_fragment_mine_detail that screen code reaches: a
 * header bar, three user text lines, a balance block and a column of ExtendView entries. The
 * static inflate and bind methods go through DataBindingUtil and return a binding of this type. A
 * subclass such as NewFragmentMineDetailBindingImpl looks each view up by id and hands it to the
 * protected constructor, which only stores the references. They are fixed once the binding exists.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout new_fragment_mine_detail (root tag layout/new_fragment_mine_detail_0).
 */
public abstract class NewFragmentMineDetailBinding extends ViewDataBinding {

    /**
     * Holds the root view itself: the Impl passes root cast to LinearLayout, so this is the same
     * object getRoot returns.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final HeadBarLayout headBar;

    @NonNull
    public final TextView tvUsername;

    @NonNull
    public final TextView tvMerchantNo;

    @NonNull
    public final TextView tvCustomerLevel;

    @NonNull
    public final LinearLayout llBalance;

    @NonNull
    public final TextView tvBalanceLabel;

    @NonNull
    public final TextView tvBalance;

    /**
     * The fourteen ExtendView fields from here down are each filled by the Impl from the id of the
     * same name in snake case, for example evSettleCard from ev_settle_card.
     */
    @NonNull
    public final ExtendView evRates;

    @NonNull
    public final ExtendView evQuota;

    @NonNull
    public final ExtendView evVip;

    @NonNull
    public final ExtendView evSettleCard;

    @NonNull
    public final ExtendView evCreditCardManager;

    @NonNull
    public final ExtendView evCustomerList;

    @NonNull
    public final ExtendView evDeviceManager;

    @NonNull
    public final ExtendView evSpeakerList;

    @NonNull
    public final ExtendView evDistributeNetwork;

    @NonNull
    public final ExtendView evDeviceOpenFee;

    @NonNull
    public final ExtendView evVouchers;

    @NonNull
    public final ExtendView evHelpCenter;

    @NonNull
    public final ExtendView evCustomerService;

    @NonNull
    public final ExtendView evPrivacyAgreement;

    /**
     * Only stores references; localFieldCount goes straight to ViewDataBinding, and the Impl
     * passes 0. The argument order must match this signature exactly, because the ExtendView
     * parameters share one type and a swapped pair would still compile.
     */
    protected NewFragmentMineDetailBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, HeadBarLayout headBar, TextView tvUsername, TextView tvMerchantNo, TextView tvCustomerLevel, LinearLayout llBalance, TextView tvBalanceLabel, TextView tvBalance, ExtendView evRates, ExtendView evQuota, ExtendView evVip, ExtendView evSettleCard, ExtendView evCreditCardManager, ExtendView evCustomerList, ExtendView evDeviceManager, ExtendView evSpeakerList, ExtendView evDistributeNetwork, ExtendView evDeviceOpenFee, ExtendView evVouchers, ExtendView evHelpCenter, ExtendView evCustomerService, ExtendView evPrivacyAgreement) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.headBar = headBar;
        this.tvUsername = tvUsername;
        this.tvMerchantNo = tvMerchantNo;
        this.tvCustomerLevel = tvCustomerLevel;
        this.llBalance = llBalance;
        this.tvBalanceLabel = tvBalanceLabel;
        this.tvBalance = tvBalance;
        this.evRates = evRates;
        this.evQuota = evQuota;
        this.evVip = evVip;
        this.evSettleCard = evSettleCard;
        this.evCreditCardManager = evCreditCardManager;
        this.evCustomerList = evCustomerList;
        this.evDeviceManager = evDeviceManager;
        this.evSpeakerList = evSpeakerList;
        this.evDistributeNetwork = evDistributeNetwork;
        this.evDeviceOpenFee = evDeviceOpenFee;
        this.evVouchers = evVouchers;
        this.evHelpCenter = evHelpCenter;
        this.evCustomerService = evCustomerService;
        this.evPrivacyAgreement = evPrivacyAgreement;
    }

    /**
     * Inflates the layout with root as the parent; when attachToRoot is false, root only supplies
     * layout params and the returned view is not added to it.
     */
    @NonNull
    public static NewFragmentMineDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.new_fragment_mine_detail, root, attachToRoot);
    }

    /**
     * Same as passing a null parent and false, so the view comes back detached and without parent
     * layout params.
     */
    @NonNull
    public static NewFragmentMineDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.new_fragment_mine_detail, null, false);
    }

    /**
     * For a view that was already inflated from this layout, returns a binding over it without
     * inflating again.
     */
    public static NewFragmentMineDetailBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
