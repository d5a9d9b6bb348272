/*
 * Exposes twenty views of the layout as typed final fields: one Button, one CheckBox, two
 * EditTexts, four ImageViews, eight LinearLayouts and four TextViews. A concrete subclass looks
 * each one up by id and passes it to the protected constructor, which stores it unchanged. Code
 * outside gets an instance from inflate or bind, both delegating to DataBindingUtil. No layout
 * variables are declared, so the binding never writes to these views. Showing pictures, dates and
 * location text, and reading the typed name and number, all happen in the code that holds it.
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
 * Binding of layout authentication_identity_card_pic (root tag layout/authentication_identity_card_pic_0): the ID-card photos, name and number, validity dates and current place. Field names are the ones the code uses.
 */
public abstract class AuthenticationIdentityCardPicBinding extends ViewDataBinding {

    @NonNull
    public final Button btnUpload;

    /**
     * These three are LinearLayout containers, so any image shown must go through one of the
     * ImageView fields, not through them.
     */
    @NonNull
    public final LinearLayout cardBackPic;

    @NonNull
    public final LinearLayout cardFrontPic;

    @NonNull
    public final LinearLayout cardHandPic;

    /**
     * Just the view handle. Its checked state is neither observed nor set by this binding.
     */
    @NonNull
    public final CheckBox cbRt;

    /**
     * The binding neither reads nor validates these inputs. The typed text stays in the EditText
     * until a caller fetches it.
     */
    @NonNull
    public final EditText etIdnumber;

    @NonNull
    public final EditText etUsername;

    @NonNull
    public final ImageView ivFm;

    @NonNull
    public final ImageView ivHandentification;

    @NonNull
    public final ImageView ivLocation;

    @NonNull
    public final ImageView ivZm;

    @NonNull
    public final LinearLayout layoutEffectiveDate;

    @NonNull
    public final LinearLayout layoutExpireDate;

    @NonNull
    public final LinearLayout llPersonTipResult;

    /**
     * nextLayout and nextLayout2 have the same type and sit next to each other in the constructor,
     * so swapping them would compile unnoticed.
     */
    @NonNull
    public final LinearLayout nextLayout;

    @NonNull
    public final LinearLayout nextLayout2;

    @NonNull
    public final TextView tvCurrentLocation;

    /**
     * Matches the id tv_effetive_date looked up in the subclass. Renaming the id in the layout
     * means renaming this field and that lookup too.
     */
    @NonNull
    public final TextView tvEffetiveDate;

    @NonNull
    public final TextView tvExpireDate;

    @NonNull
    public final TextView tvTips;

    /**
     * This takes twenty view arguments, many of the same type. Their order must match the
     * subclass's lookups one for one, or views end up in the wrong fields with no compile error.
     */
    protected AuthenticationIdentityCardPicBinding(Object bindingComponent, View root, int localFieldCount, Button btnUpload, LinearLayout cardBackPic, LinearLayout cardFrontPic, LinearLayout cardHandPic, CheckBox cbRt, EditText etIdnumber, EditText etUsername, ImageView ivFm, ImageView ivHandentification, ImageView ivLocation, ImageView ivZm, LinearLayout layoutEffectiveDate, LinearLayout layoutExpireDate, LinearLayout llPersonTipResult, LinearLayout nextLayout, LinearLayout nextLayout2, TextView tvCurrentLocation, TextView tvEffetiveDate, TextView tvExpireDate, TextView tvTips) {
        // The subclass passes 0 for localFieldCount because nothing in this layout is observed.
        super(bindingComponent, root, localFieldCount);
        this.btnUpload = btnUpload;
        this.cardBackPic = cardBackPic;
        this.cardFrontPic = cardFrontPic;
        this.cardHandPic = cardHandPic;
        this.cbRt = cbRt;
        this.etIdnumber = etIdnumber;
        this.etUsername = etUsername;
        this.ivFm = ivFm;
        this.ivHandentification = ivHandentification;
        this.ivLocation = ivLocation;
        this.ivZm = ivZm;
        this.layoutEffectiveDate = layoutEffectiveDate;
        this.layoutExpireDate = layoutExpireDate;
        this.llPersonTipResult = llPersonTipResult;
        this.nextLayout = nextLayout;
        this.nextLayout2 = nextLayout2;
        this.tvCurrentLocation = tvCurrentLocation;
        this.tvEffetiveDate = tvEffetiveDate;
        this.tvExpireDate = tvExpireDate;
        this.tvTips = tvTips;
    }

    /**
     * A non-null root gives layout parameters to the inflated view. attachToRoot decides whether
     * the view is also added under root.
     */
    @NonNull
    public static AuthenticationIdentityCardPicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.authentication_identity_card_pic, root, attachToRoot);
    }

    /**
     * Inflates without a parent and leaves the view unattached for the caller to place.
     */
    @NonNull
    public static AuthenticationIdentityCardPicBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.authentication_identity_card_pic, null, false);
    }

    /**
     * Reuses a binding already tagged on the view; otherwise it creates one from the layout tag
     * the view carries.
     */
    public static AuthenticationIdentityCardPicBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
