/*
 * Holds typed references to the views of act_auth_upload_pic and creates the binding through
 * DataBindingUtil, which returns the generated Impl for the layout. The static inflate methods
 * inflate the layout, and bind wraps a view already inflated from it. The Impl finds each view by
 * id and passes it to the protected constructor, which only stores them.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.R;

/**
 * Binding of layout act_auth_upload_pic (root tag layout/act_auth_upload_pic_0): the refused pictures to upload again. Field names are the ones the code uses.
 */
public abstract class ActAuthUploadPicBinding extends ViewDataBinding {

    /**
     * The five buttons come from btn_next, btn_up_back_img, btn_up_bank_img, btn_up_front_img and
     * btn_up_self_img.
     */
    @NonNull
    public final Button btnNext;

    @NonNull
    public final Button btnUpBackImg;

    @NonNull
    public final Button btnUpBankImg;

    @NonNull
    public final Button btnUpFrontImg;

    @NonNull
    public final Button btnUpSelfImg;

    /**
     * Found under R.id.et_valid_start_date and typed as a TextView.
     */
    @NonNull
    public final TextView etValidStartDate;

    @NonNull
    public final TextView idIdcardExpirydateTv;

    /**
     * The four ImageViews come from iv_id_bank_pop, iv_id_hand_pop, iv_id_pop_a and iv_id_pop_b.
     */
    @NonNull
    public final ImageView ivIdBankPop;

    @NonNull
    public final ImageView ivIdHandPop;

    @NonNull
    public final ImageView ivIdPopA;

    @NonNull
    public final ImageView ivIdPopB;

    /**
     * rb_long_term is a CheckBox, so the code can read its checked state.
     */
    @NonNull
    public final CheckBox rbLongTerm;

    /**
     * The four picture areas rl_back_pic, rl_bank_pic, rl_front_pic and rl_hold_pic are
     * RelativeLayouts.
     */
    @NonNull
    public final RelativeLayout rlBackPic;

    @NonNull
    public final RelativeLayout rlBankPic;

    @NonNull
    public final RelativeLayout rlFrontPic;

    @NonNull
    public final RelativeLayout rlHoldPic;

    /**
     * tb_title is a plain RelativeLayout here, not a HeadBarLayout.
     */
    @NonNull
    public final RelativeLayout tbTitle;

    @NonNull
    public final TextView tvAuditDesc;

    /**
     * valid_end_date and valid_start_date are LinearLayout containers, not text views.
     */
    @NonNull
    public final LinearLayout validEndDate;

    @NonNull
    public final LinearLayout validStartDate;

    /**
     * Only stores the views; localFieldCount goes through to ViewDataBinding, and the Impl passes
     * 0.
     */
    protected ActAuthUploadPicBinding(Object bindingComponent, View root, int localFieldCount, Button btnNext, Button btnUpBackImg, Button btnUpBankImg, Button btnUpFrontImg, Button btnUpSelfImg, TextView etValidStartDate, TextView idIdcardExpirydateTv, ImageView ivIdBankPop, ImageView ivIdHandPop, ImageView ivIdPopA, ImageView ivIdPopB, CheckBox rbLongTerm, RelativeLayout rlBackPic, RelativeLayout rlBankPic, RelativeLayout rlFrontPic, RelativeLayout rlHoldPic, RelativeLayout tbTitle, TextView tvAuditDesc, LinearLayout validEndDate, LinearLayout validStartDate) {
        super(bindingComponent, root, localFieldCount);
        this.btnNext = btnNext;
        this.btnUpBackImg = btnUpBackImg;
        this.btnUpBankImg = btnUpBankImg;
        this.btnUpFrontImg = btnUpFrontImg;
        this.btnUpSelfImg = btnUpSelfImg;
        this.etValidStartDate = etValidStartDate;
        this.idIdcardExpirydateTv = idIdcardExpirydateTv;
        this.ivIdBankPop = ivIdBankPop;
        this.ivIdHandPop = ivIdHandPop;
        this.ivIdPopA = ivIdPopA;
        this.ivIdPopB = ivIdPopB;
        this.rbLongTerm = rbLongTerm;
        this.rlBackPic = rlBackPic;
        this.rlBankPic = rlBankPic;
        this.rlFrontPic = rlFrontPic;
        this.rlHoldPic = rlHoldPic;
        this.tbTitle = tbTitle;
        this.tvAuditDesc = tvAuditDesc;
        this.validEndDate = validEndDate;
        this.validStartDate = validStartDate;
    }

    /**
     * With attachToRoot true the inflated layout is added to root; the binding is returned in
     * either case.
     */
    @NonNull
    public static ActAuthUploadPicBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_auth_upload_pic, root, attachToRoot);
    }

    /**
     * Inflates with no parent, so nothing is attached and the root element's layout params are not
     * applied.
     */
    @NonNull
    public static ActAuthUploadPicBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_auth_upload_pic, null, false);
    }

    /**
     * Takes a view inflated from act_auth_upload_pic and returns the binding for it.
     */
    public static ActAuthUploadPicBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
