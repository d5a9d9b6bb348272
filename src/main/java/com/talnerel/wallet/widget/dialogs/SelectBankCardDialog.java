/*
 * Lists the host's bound bank cards so the user can pick a payment card, and reports the choice
 * over EventBus. initView takes the card list from the hosting FacePayActivity and the preselected
 * position from the "selectPos" argument. Tapping a card, the back button or the back icon posts
 * Event code 9 with a position, and the add-card button posts code 7. While the dialog is visible,
 * Event code 8 refills the list from the activity.
 */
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
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.FacePayBankCardAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_face_pay.FacePayActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectBankCardDialog extends BaseDialogFragment {
    List<FaceBindCardBean> bankCards;
    @BindView(R.id.iv_dialog_back)
    ImageView mIvDialogBack;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_dialog_title)
    TextView mTvDialogTitle;
    @BindView(R.id.rl_bank_list)
    RecyclerView mRlBankList;
    FacePayBankCardAdapter adapter;
    private int selectedPos;

    public static SelectBankCardDialog newInstance(Bundle bundle) {
        SelectBankCardDialog dialog = new SelectBankCardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Highlights the chosen row and posts code 9 with its position, which TransaInfoDialog takes
     * as its new selection, then closes.
     */
    private void confirmSelection(int pos) {
        selectedPos = pos;
        adapter.setSelectedIndex(pos);
        EventBus.getDefault().post(new Event(9, selectedPos));
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_bank_card;
    }

    @Override
    protected void initData() {
        // Needs adapter, which initView creates.
        adapter.setOnCardClickListener(pos -> confirmSelection(pos));
    }

    @Override
    protected void initView(View view) {
        mIvDialogBack.setVisibility(View.VISIBLE);
        mTvDialogTitle.setText("选择支付卡");
        // The host must be a FacePayActivity; any other host makes this cast fail.
        bankCards = ((FacePayActivity) getActivity()).getBindCardList();
        mRlBankList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FacePayBankCardAdapter(bankCards, getActivity());
        mRlBankList.setAdapter(adapter);
        // "selectPos" must be present as an int, because a missing value cannot be unboxed.
        selectedPos = (int) getArguments().get("selectPos");
        adapter.setSelectedIndex(selectedPos);
        // INVISIBLE hides the close icon but keeps its space in the layout.
        mIvClose.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.iv_dialog_back, R.id.btn_add_card, R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            // The dialog is dismissed before code 7 is posted.
            case R.id.btn_add_card: {
                dismiss();
                EventBus.getDefault().post(new Event(7));
                break;
            }
            case R.id.iv_dialog_back:
            case R.id.btn_back: {

                // Back sends the position held on entry or last confirmed, so the receiver keeps
                // its current selection; this case then dismisses as well.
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
                // Ignored while the dialog is not visible.
                if (!isVisible()) return;
                // The list is refilled in place rather than reassigned, because the adapter was
                // built with this same list object.
                bankCards.clear();
                bankCards.addAll(((FacePayActivity) getActivity()).getBindCardList());
                adapter.notifyDataSetChanged();
            }
            break;
        }

    }

}
