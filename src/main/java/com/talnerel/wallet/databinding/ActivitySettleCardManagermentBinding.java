/*
 * Holds typed handles to four views of the layout, a button and three text views, plus the
 * customerInfo variable whose bank fields fill those text views. A concrete subclass finds the
 * views by id and hands them to the protected constructor, which stores them in final fields.
 * Callers get an instance from inflate or bind, which both go through DataBindingUtil, and then
 * pass a customer record to setCustomerInfo.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_settle_card_managerment (root tag layout/activity_settle_card_managerment_0): the settlement card on file. Field names are the ones the code uses.
 */
public abstract class ActivitySettleCardManagermentBinding extends ViewDataBinding {

    @NonNull
    public final Button authButton;

    @NonNull
    public final TextView tvSettleAccountName;

    @NonNull
    public final TextView tvSettleAccountNo;

    @NonNull
    public final TextView tvSettleBankName;

    /**
     * Holds the last value given to setCustomerInfo and is null until then. In the shown subclass
     * a null value clears all three text views on the next binding pass.
     */
    @Nullable
    protected BaseCustomerInfoBean mCustomerInfo;

    /**
     * The views arrive already looked up. Because the fields are final, they can't be replaced
     * after construction.
     */
    protected ActivitySettleCardManagermentBinding(Object bindingComponent, View root, int localFieldCount, Button authButton, TextView tvSettleAccountName, TextView tvSettleAccountNo, TextView tvSettleBankName) {
        super(bindingComponent, root, localFieldCount);
        this.authButton = authButton;
        this.tvSettleAccountName = tvSettleAccountName;
        this.tvSettleAccountNo = tvSettleAccountNo;
        this.tvSettleBankName = tvSettleBankName;
    }

    /**
     * This is abstract so the subclass can also mark its dirty bit and schedule a rebind, not just
     * store the value.
     */
    public abstract void setCustomerInfo(@Nullable BaseCustomerInfoBean customerInfo);

    @Nullable
    public BaseCustomerInfoBean getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * A non-null root supplies layout parameters for the inflated root view. When attachToRoot is
     * true, the view is also added to root.
     */
    @NonNull
    public static ActivitySettleCardManagermentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_settle_card_managerment, root, attachToRoot);
    }

    /**
     * Inflates with no parent and attaches nothing, so the root element's layout_ attributes have
     * no parent to be resolved against.
     */
    @NonNull
    public static ActivitySettleCardManagermentBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_settle_card_managerment, null, false);
    }

    /**
     * Returns the binding already tagged on view if there is one; otherwise it builds one from the
     * layout tag of view. Pass the root of an inflated activity_settle_card_managerment layout.
     */
    public static ActivitySettleCardManagermentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
