/*
 * Gives screen code typed, final references to the views of the act_new_rate layout.
 * ActNewRateBindingImpl looks up each view and passes it to the protected constructor. The static
 * inflate and bind methods reach that subclass through DataBindingUtil, which picks it from the
 * layout. Callers read the fields only after one of those methods returns.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout act_new_rate (root tag layout/act_new_rate_0): the rate cards of each service and the description page. Field names are the ones the code uses.
 */
public abstract class ActNewRateBinding extends ViewDataBinding {

    /**
     * Declared as plain View, as are clFaceWx, clQuick, clUnionDebit and llPos, so any view class
     * at that id fits without a cast.
     */
    @NonNull
    public final View clFaceAlipay;

    @NonNull
    public final View clFaceWx;

    @NonNull
    public final View clQuick;

    @NonNull
    public final View clUnionDebit;

    @NonNull
    public final HeadBarLayout head;

    @NonNull
    public final View llPos;

    @NonNull
    public final LinearLayout llPosTitle;

    @NonNull
    public final LinearLayout llValue;

    @NonNull
    public final RelativeLayout rlWebView;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final WebView webView;

    /**
     * Stores each view exactly as passed. localFieldCount goes on to ViewDataBinding as the number
     * of observable fields the layout tracks.
     */
    protected ActNewRateBinding(Object bindingComponent, View root, int localFieldCount, View clFaceAlipay, View clFaceWx, View clQuick, View clUnionDebit, HeadBarLayout head, View llPos, LinearLayout llPosTitle, LinearLayout llValue, RelativeLayout rlWebView, TextView tvDesc, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.clFaceAlipay = clFaceAlipay;
        this.clFaceWx = clFaceWx;
        this.clQuick = clQuick;
        this.clUnionDebit = clUnionDebit;
        this.head = head;
        this.llPos = llPos;
        this.llPosTitle = llPosTitle;
        this.llValue = llValue;
        this.rlWebView = rlWebView;
        this.tvDesc = tvDesc;
        this.webView = webView;
    }

    /**
     * With attachToRoot true the tree is added to root; with false, root only supplies layout
     * parameters. A ClassCastException follows if the layout maps to another binding class.
     */
    @NonNull
    public static ActNewRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_new_rate, root, attachToRoot);
    }

    /**
     * No parent and no attaching, so the caller must put getRoot() on screen itself.
     */
    @NonNull
    public static ActNewRateBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_new_rate, null, false);
    }

    /**
     * Returns the binding already stored on view, or makes one from its layout tag.
     */
    public static ActNewRateBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
