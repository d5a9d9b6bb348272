/*
 * Lists the quick-pay cards bound to the account and offers a button to add one. loadCards posts a
 * bankCardHandle request with flag findBindCardList. showCards copies the answer into the list
 * given to BankCardAdapter and toggles the empty text. Loading runs on every onResume, so the list
 * also refreshes after returning from AddBankCardInfoActivity.
 */
package com.talnerel.wallet.activity.bank_card_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.add_bank_card.AddBankCardInfoActivity;
import com.talnerel.wallet.adapter.BankCardAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 我的银行卡：已绑定的快捷支付银行卡列表，可添加银行卡。列表在每次 onResume 时重新加载。
 */
public class MyBankCardActivity extends AppCompatActivity {

    /**
     * Backing list handed to BankCardAdapter; showCards changes it in place and then notifies the
     * adapter.
     */
    private final List<BindCardInfo> cards = new ArrayList<>();
    private BankCardAdapter adapter;
    private TextView emptyView;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.my_bank_card_title);
        findViewById(R.id.title_back_img).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.tv_empty_card);
        RecyclerView list = findViewById(R.id.rv_bank_card);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BankCardAdapter(cards, this);
        list.setAdapter(adapter);
        findViewById(R.id.btn_add_bank_card).setOnClickListener(
                v -> startActivity(new Intent(this, AddBankCardInfoActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up a card just added on
        // AddBankCardInfoActivity.
        loadCards();
    }

    private void loadCards() {
        RequestParam param = new RequestParam();
        param.setFlag("findBindCardList");
        LoadingUtils.showLoading(this, getString(R.string.loading_wait), 0, 15);
        HttpApiManager.getInstance().getApiService()
                .bankCardHandle(param.toRequestBody("bankCardHandle", true))
                .map(new ResponseMapper<List<BindCardInfo>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<BindCardInfo>>(this) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Only the latest request is kept: each onResume replaces it, and
                        // onDestroy disposes whichever is current.
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<BindCardInfo> result) {
                        LoadingUtils.dismissLoading();
                        showCards(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(MyBankCardActivity.this, e.getMessage());
                        // A failure empties the list, so stale cards are not shown and the empty
                        // text appears.
                        showCards(null);
                    }
                });
    }

    /**
     * Accepts null as an empty result. Example: two cards from the server give two rows and hide
     * the empty text; null or an empty list gives no rows and shows it.
     */
    void showCards(List<BindCardInfo> result) {
        cards.clear();
        if (result != null) {
            cards.addAll(result);
        }
        // notifyDataSetChanged redraws every row, since the whole list is replaced.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending reply from reaching a destroyed screen.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
