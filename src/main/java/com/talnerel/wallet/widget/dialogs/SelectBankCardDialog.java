package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.http.entity.face_pay.FaceBindCardBean;
import com.talnerel.wallet.adapter.FacePayBankCardAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_face_pay.FacePayActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the host's bound cards. Picking one marks it, posts Event(9, index) and closes.
 */
public class SelectBankCardDialog extends BaseDialogFragment {
    List<FaceBindCardBean> bankCards;
    @BindView(2131362557)
    ImageView mIvDialogBack;
    @BindView(2131362546)
    ImageView mIvClose;
    @BindView(2131364064)
    TextView mTvDialogTitle;
    @BindView(2131363676)
    RecyclerView mRlBankList;
    FacePayBankCardAdapter adapter;
    private int selectedPos;

    public static SelectBankCardDialog newInstance(Bundle bundle) {
        SelectBankCardDialog dialog = new SelectBankCardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void confirmSelection(int pos) {
        selectedPos = pos;
        adapter.setSelectedIndex(pos);
        EventBus.getDefault().post(new Event(9, selectedPos));
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return 2131558615;
    }

    @Override
    protected void initData() {
        adapter.setOnCardClickListener(pos -> confirmSelection(pos));
    }

    @Override
    protected void initView(View view) {
        mIvDialogBack.setVisibility(View.VISIBLE);
        mTvDialogTitle.setText("选择支付卡");
        // The host must be a FacePayActivity, or this cast throws ClassCastException.
        bankCards = ((FacePayActivity) getActivity()).getBindCardList();
        mRlBankList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FacePayBankCardAdapter(bankCards, getActivity());
        mRlBankList.setAdapter(adapter);
        // Arguments must hold an Integer under "selectPos". A missing key unboxes null and throws
        // NullPointerException.
        selectedPos = (int) getArguments().get("selectPos");
        adapter.setSelectedIndex(selectedPos);
        mIvClose.setVisibility(View.INVISIBLE);
    }

    @OnClick({2131362557, 2131361960, 2131361967})
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel closes the dialog and posts Event(7).
            case 2131361960: {
                dismiss();
                EventBus.getDefault().post(new Event(7));
                break;
            }
            // Back and confirm both re-post the current index, then fall through to the shared
            // dismiss() below.
            case 2131362557:
            case 2131361967: {

                EventBus.getDefault().post(new Event(9, selectedPos));
            }
            dismiss();
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBankCardList(Event event) {
        switch (event.getCode()) {
            case 8: {
                // Refreshes are ignored while the dialog is not visible.
                if (!isVisible()) return;
                bankCards.clear();
                bankCards.addAll(((FacePayActivity) getActivity()).getBindCardList());
                adapter.notifyDataSetChanged();
            }
            break;
        }

    }

}
