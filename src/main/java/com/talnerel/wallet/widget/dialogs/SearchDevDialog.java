/*
 * Confirmation dialog with one confirm button that notifies an optional listener and closes the
 * dialog. onStart makes it non-cancelable, dims the background and fixes its size. show first
 * removes any fragment already registered under the same tag.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.R;

public class SearchDevDialog extends AppCompatDialogFragment {
    /**
     * Optional. If no listener is set, a tap on confirm only dismisses the dialog.
     */
    private SearchDevConfirmListener listener;
    public static SearchDevDialog newInstance() {
        return new SearchDevDialog();
    }

    public void setConfirmListener(SearchDevConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialogStyle);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_search_dev,container,false);
        AppCompatTextView confirm = view.findViewById(R.id.tv_sure);
        // The listener is read at tap time, so one set after the view was created still gets the
        // callback.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onConfirm();
                }
                // Allowing state loss keeps the dismissal from throwing when the host's state has
                // already been saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and touches outside the window do not close the dialog.
        setCancelable(false);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // 0.7 darkens the content behind the window to 70 percent of full dimming.
        layoutParams.dimAmount = 0.7f;
        dialogWindow.setAttributes(layoutParams);
        // The window size is given in dp and converted to pixels for the current screen density:
        // 270 dp wide and 210 dp high.
        getDialog().getWindow().setLayout(DensityUtils.dpToPx(getActivity(),270F),DensityUtils.dpToPx(getActivity(),210F));
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // An earlier dialog under the same tag is removed first, so repeated calls show one
        // instance instead of stacking them.
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
        // super.show throws IllegalStateException once the fragment manager's state is saved; the
        // error is printed and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public interface SearchDevConfirmListener {
        void onConfirm();
    }
}
