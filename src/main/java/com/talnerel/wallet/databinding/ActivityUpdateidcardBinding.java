/*
 * Gives typed, final access to twelve views of the layout: a Button, a CheckBox, two EditTexts,
 * three ImageViews, three LinearLayouts and two TextViews. A concrete subclass finds each view by
 * id and passes it to the protected constructor, which only stores it. Callers obtain an instance
 * through the static inflate and bind methods, which delegate to DataBindingUtil. The layout
 * declares no variables, so reading input and filling views is left entirely to the code that
 * holds the binding.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.R;

/**
 * Binding of layout activity_updateidcard (root tag layout/activity_updateidcard_0): replacing an expired ID card. Field names are the ones the code uses.
 */
public abstract class ActivityUpdateidcardBinding extends ViewDataBinding {

    @NonNull
    public final Button btnUpdateSubmit;

    @NonNull
    public final LinearLayout llUpdateEnd;

    @NonNull
    public final LinearLayout llUpdatePerson;

    @NonNull
    public final ImageView ivUpdateFront;

    @NonNull
    public final ImageView ivUpdateBack;

    @NonNull
    public final ImageView ivUpdateHand;

    @NonNull
    public final TextView tvUpdateEnd;

    /**
     * Nothing in this binding writes to these inputs. Their text is whatever the user typed or the
     * caller set.
     */
    @NonNull
    public final EditText etUpdateIdNo;

    @NonNull
    public final EditText etUpdateName;

    /**
     * Only a handle to the view. No listener is registered here, so callers must watch its checked
     * state themselves.
     */
    @NonNull
    public final CheckBox cbUpdateLongTerm;

    @NonNull
    public final LinearLayout llUpdateStart;

    @NonNull
    public final TextView tvUpdateStart;

    /**
     * Several parameters share a type (three LinearLayouts, three ImageViews, two EditTexts and
     * two TextViews). The order must match the subclass's lookups exactly, because a swap still
     * compiles but puts views in the wrong fields.
     */
    protected ActivityUpdateidcardBinding(Object bindingComponent, View root, int localFieldCount, Button btnUpdateSubmit, LinearLayout llUpdateEnd, LinearLayout llUpdatePerson, ImageView ivUpdateFront, ImageView ivUpdateBack, ImageView ivUpdateHand, TextView tvUpdateEnd, EditText etUpdateIdNo, EditText etUpdateName, CheckBox cbUpdateLongTerm, LinearLayout llUpdateStart, TextView tvUpdateStart) {
        // localFieldCount sizes the base class's table of observed fields, and the shown subclass
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        this.btnUpdateSubmit = btnUpdateSubmit;
        this.llUpdateEnd = llUpdateEnd;
        this.llUpdatePerson = llUpdatePerson;
        this.ivUpdateFront = ivUpdateFront;
        this.ivUpdateBack = ivUpdateBack;
        this.ivUpdateHand = ivUpdateHand;
        this.tvUpdateEnd = tvUpdateEnd;
        this.etUpdateIdNo = etUpdateIdNo;
        this.etUpdateName = etUpdateName;
        this.cbUpdateLongTerm = cbUpdateLongTerm;
        this.llUpdateStart = llUpdateStart;
        this.tvUpdateStart = tvUpdateStart;
    }

    /**
     * Pass a parent as root to get layout parameters from it. Set attachToRoot to add the view to
     * it as well.
     */
    @NonNull
    public static ActivityUpdateidcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_updateidcard, root, attachToRoot);
    }

    /**
     * Uses no parent and does not attach the view. This suits a view later passed to
     * setContentView or added by hand.
     */
    @NonNull
    public static ActivityUpdateidcardBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_updateidcard, null, false);
    }

    /**
     * Gives back the binding already attached to the view, if any; otherwise it builds one from
     * the view's layout tag.
     */
    public static ActivityUpdateidcardBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
