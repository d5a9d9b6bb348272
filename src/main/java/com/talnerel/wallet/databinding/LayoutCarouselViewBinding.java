/*
 * Exposes the carousel message strip's container, text and close image as final fields. inflate
 * builds the tree through DataBindingUtil, and bind returns the binding for a tree that is already
 * inflated.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talnerel.wallet.R;

/**
 * Binding of layout layout_carousel_view (root tag layout/layout_carousel_view_0). Included by frag_home as carousel_msg_layout.
 */
public abstract class LayoutCarouselViewBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout msgContainer;

    @NonNull
    public final TextView msgText;

    @NonNull
    public final ImageView closeView;

    /**
     * Stores the three views as given. msgContainer is whatever the subclass passes, which need
     * not have been found by id.
     */
    protected LayoutCarouselViewBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout msgContainer, TextView msgText, ImageView closeView) {
        super(bindingComponent, root, localFieldCount);
        this.msgContainer = msgContainer;
        this.msgText = msgText;
        this.closeView = closeView;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters, and the caller adds the view
     * itself.
     */
    @NonNull
    public static LayoutCarouselViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_carousel_view, root, attachToRoot);
    }

    @NonNull
    public static LayoutCarouselViewBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_carousel_view, null, false);
    }

    /**
     * The result is cast on return, so a view of another layout throws ClassCastException here.
     */
    public static LayoutCarouselViewBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
