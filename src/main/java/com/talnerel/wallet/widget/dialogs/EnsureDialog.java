/*
 * Shows a two-button confirmation dialog built through its Builder, which copies the title, button
 * texts, background color and listeners into the fragment's fields. Each button runs its listener,
 * if one is set, and then dismisses. onStart makes the dialog non-cancelable and 270 dp wide, and
 * dims the background. Builder.show displays it under the fixed tag "ensureDia", and show removes
 * any earlier dialog that has that tag first.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.R;

public class EnsureDialog extends AppCompatDialogFragment {

    private String title;
    private String confirmText;
    private String cancelText;
    private int backgroundColor;
    protected ButtonClickListener confirmListener;
    protected ButtonClickListener cancelListener;

    /**
     * Required by the fragment manager to re-create the dialog; fields keep their defaults.
     */
    public EnsureDialog() {
    }

    /**
     * Copies the Builder's values without checking them; null texts and a zero color are resolved
     * later in onCreateView.
     */
    public EnsureDialog(Builder builder) {
        this.title = builder.title;
        this.confirmText = builder.confirmText;
        this.cancelText = builder.cancelText;
        this.backgroundColor = builder.backgroundColor;
        this.confirmListener = builder.confirmListener;
        this.cancelListener = builder.cancelListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialogStyle);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ensure, container, false);

        AppCompatTextView tvTitle = view.findViewById(R.id.tv_content);
        AppCompatTextView tvCancel = view.findViewById(R.id.tv_cancle);
        AppCompatTextView tvConfirm = view.findViewById(R.id.tv_sure);
        //设置标题
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);

        if (!TextUtils.isEmpty(cancelText))
            tvCancel.setText(cancelText);

        if (!TextUtils.isEmpty(confirmText))
            tvConfirm.setText(confirmText);

        //设置背景
        if (backgroundColor != 0)
            view.setBackgroundColor(backgroundColor);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismissal is requested; with no listener the button
                // only dismisses.
                if(confirmListener!=null){
                    confirmListener.onClick();
                }
                dismissAllowingStateLoss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelListener!=null){
                    cancelListener.onClick();
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back press and outside taps are ignored, so the user has to pick one of the two buttons.
        setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;//设置背景色的透明度
        window.setAttributes(params);
        int width = DensityUtils.dpToPx(getActivity(), 270);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment); //*** if not, multiple instances monster
            transaction.commitAllowingStateLoss(); //此处使用 commitAllowingStateLoss() 避免在onSaveInstanceState之后调用commit抛出异常
        }
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with no arguments; the dialog dismisses itself after either call.
     */
    public interface ButtonClickListener {
        void onClick();

    }

    /**
     * Holds the settings plus the activity whose support fragment manager show() uses.
     * confirmText, cancelText and backgroundColor have no setters here, so dialogs built this way
     * use the layout's button texts and background.
     */
    public static final class Builder {

        private FragmentActivity activity;
        private String title;
        private String confirmText;
        private String cancelText;
        private int backgroundColor;
        protected ButtonClickListener confirmListener;
        protected ButtonClickListener cancelListener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Each call creates a new dialog instance from the current values.
         */
        public EnsureDialog build() {
            return new EnsureDialog(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelListener(ButtonClickListener cancelListener){
            this.cancelListener = cancelListener;
            return this;
        }
        public Builder setConfirmListener(ButtonClickListener confirmListener){
            this.confirmListener = confirmListener;
            return this;
        }

        /**
         * Always uses the tag "ensureDia", so showing a second dialog this way removes the first
         * one.
         */
        public EnsureDialog show() {
            EnsureDialog dia = build();
            dia.show(activity.getSupportFragmentManager(), "ensureDia");
            return dia;
        }
    }
}
