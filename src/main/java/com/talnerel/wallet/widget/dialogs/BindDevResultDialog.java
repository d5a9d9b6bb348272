/*
 * Shows a fixed-size dialog that spins a loading indicator until the caller reports an outcome
 * through showResult, which stops the spinner and reveals the bottom area with its close button.
 * Views are looked up in onCreateView, so showResult works only after the view exists. show first
 * replaces any fragment already added under the same tag, and it swallows the
 * IllegalStateException thrown when showing after the host's state is saved.
 */
package com.talnerel.wallet.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.YPayLoadingView;

public class BindDevResultDialog extends AppCompatDialogFragment {

    private YPayLoadingView loadingView;
    private LinearLayout contentLayout;
    private TextView closeButton;
    private TextView messageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog itself is created, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.CommonDialogStyle);
    }

    //提供静态方法，创建出fragment的实例，并返回
    public static BindDevResultDialog newInstance() {
        return new BindDevResultDialog();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bind_dev_result, container, false);

        loadingView = (YPayLoadingView) view.findViewById(R.id.loading_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        closeButton = (TextView) view.findViewById(R.id.tv_sure);
        messageView = (TextView) view.findViewById(R.id.tv_bind_result_tip);

        setupViews();

        return view;
    }

    private void setupViews() {
        loadingView.startLoading();
        // INVISIBLE rather than GONE keeps the bottom area's space, so the layout does not jump
        // when showResult reveals it.
        contentLayout.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception if the tap arrives after
                // the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog exists, so getDialog() is set here; the window is sized to
        // 270 by 210 dp and the area behind it is dimmed to 70%.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;//设置背景色的透明度

        window.setAttributes(params);
        int width = DensityUtils.dpToPx(getActivity(), 270);//设置dialog宽度
        int height = DensityUtils.dpToPx(getActivity(), 210);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Removing an earlier fragment with the same tag first keeps a repeated show from stacking
        // two copies.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment); //*** if not, multiple instances monster
            transaction.commitAllowingStateLoss(); //此处使用 commitAllowingStateLoss() 避免在onSaveInstanceState之后调用commit抛出异常
        }
        // If super.show throws because state is already saved, the exception is only printed and
        // nothing is shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the message view keeps its layout text; on failure desc replaces it.
     */
    public void showResult(boolean success, String desc) {
        loadingView.stopLoading();
        if (!success) {
            messageView.setText(desc);
        }

        contentLayout.setVisibility(View.VISIBLE);
    }
}
