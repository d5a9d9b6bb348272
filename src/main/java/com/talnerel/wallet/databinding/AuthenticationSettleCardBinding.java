/*
 * Provides typed final access to seven views of the layout: a HeadBarLayout, a Button, two
 * EditTexts, a Spinner and two TextViews. A concrete subclass finds them by id and passes them to
 * the protected constructor in a fixed order. Callers obtain an instance through inflate or bind,
 * which delegate to DataBindingUtil. The layout has no variables, so filling the spinner and
 * reading the inputs is up to the caller.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout authentication_settle_card (root tag layout/authentication_settle_card_0): the settlement card form. Field names are the ones the code uses.
 */
public abstract class AuthenticationSettleCardBinding extends ViewDataBinding {

    /**
     * A custom HeadBarLayout view, so the subclass's lookup must find that exact type under this
     * id.
     */
    @NonNull
    public final HeadBarLayout authCardInfo;

    @NonNull
    public final Button btnOk;

    /**
     * The binding never reads these inputs. Callers pull the text out themselves.
     */
    @NonNull
    public final EditText etCardNo;

    @NonNull
    public final EditText etName;

    /**
     * No adapter or selection is supplied here, so the caller must fill the list.
     */
    @NonNull
    public final Spinner spinnerBank1;

    @NonNull
    public final TextView tvAccountOpeningAddress;

    @NonNull
    public final TextView tvVerifyCard;

    /**
     * There are two EditTexts and two TextViews among the arguments. Keep their order in step with
     * the subclass's lookups, or views land in the wrong fields with no compile error.
     */
    protected AuthenticationSettleCardBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout authCardInfo, Button btnOk, EditText etCardNo, EditText etName, Spinner spinnerBank1, TextView tvAccountOpeningAddress, TextView tvVerifyCard) {
        super(bindingComponent, root, localFieldCount);
        this.authCardInfo = authCardInfo;
        this.btnOk = btnOk;
        this.etCardNo = etCardNo;
        this.etName = etName;
        this.spinnerBank1 = spinnerBank1;
        this.tvAccountOpeningAddress = tvAccountOpeningAddress;
        this.tvVerifyCard = tvVerifyCard;
    }

    /**
     * Pass a parent for layout parameters. With attachToRoot true, the view is also added to it.
     */
    @NonNull
    public static AuthenticationSettleCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.authentication_settle_card, root, attachToRoot);
    }

    /**
     * Inflates with no parent and leaves the view unattached.
     */
    @NonNull
    public static AuthenticationSettleCardBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.authentication_settle_card, null, false);
    }

    /**
     * Returns the binding already tagged on view if one exists; otherwise it creates one from the
     * view's layout tag.
     */
    public static AuthenticationSettleCardBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
