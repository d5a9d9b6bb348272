/*
 * Lists the user's settlement bank cards and offers add, view-details and unbind actions. Cards
 * are fetched from getSettleList every time the activity resumes, so returning from the add or
 * details screens refreshes the list. showCards filters the response into the cards list and
 * rebuilds the adapter. Unbinding asks for confirmation, calls unbindSettleCard and reloads on
 * success. Network calls run on the io scheduler and report back on the main thread, where the
 * loading dialog is dismissed and toasts are shown.
 */
package com.talnerel.wallet.module.bankcard;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.entity.SettlementCardBean;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.SettlementBankCardAdapter;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.widget.HeadBarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SettleCardListActivity extends BaseWithPermissionActivity {

    @BindView(R.id.title_bar)
    HeadBarLayout titleBar;
    @BindView(R.id.list_card)
    RecyclerView mListCard;
    /**
     * Request code for the add-card screen. The result itself is not inspected here; the list is
     * refreshed by onResume instead.
     */
    private static int REQUEST_CODE_ADD_CARD = 1001;
    private SettlementBankCardAdapter adapter;
    /**
     * Holds only cards with a non-empty bank code, and adapter positions index into this list.
     */
    private List<SettlementCardBean> cards = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settlement_card_list;
    }

    @Override
    protected void initViews() {
        titleBar.setLeftIconListener(this::onBackClicked);
        titleBar.setRightTextListener(this::onAddClicked);
        mListCard.setLayoutManager(new LinearLayoutManager(mContext));

    }

    @Override
    protected void initData() {

    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onAddClicked(View view) {
        startAddCard();
    }

    private void startAddCard() {
        Intent intent = new Intent(mContext, SettleCardAuthActivity.class);
        // The flag extra tells the auth screen to add a card; the details screen opens the same
        // screen with modify.
        intent.putExtra("flag", "add");
        startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
    }

    private void confirmUnbind(int position) {
        DialogUtil.showCancelSheet(mContext, new DialogUtil.ConfirmCallback() {
            @Override
            public void onConfirm() {

                // The position is resolved only when the user confirms, so it reads whatever cards
                // holds at that moment.
                unbindCard(cards.get(position).getCode());
            }
        });
    }

    private void openCardDetails(int position) {
        SettlementCardBean card = cards.get(position);
        Intent intent = new Intent(this, SettlementCardDetailsActivity.class);
        // The card bean is passed as a Serializable extra under cardInfo, which
        // SettlementCardDetailsActivity reads back.
        intent.putExtra("cardInfo", card);
        startActivity(intent);
    }

    private void unbindCard(String code) {
        // With no network the request is not sent: any loading dialog is dismissed and a toast
        // explains why.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(mContext, getString(R.string.network_unavailable));
            return;
        }

        LoadingUtils.showLoading(this, "请求中,请稍后", 0, 15);

        SettlementCardRequestParam parameter = new SettlementCardRequestParam();
        parameter.setCode(code);

        // The request body is built under the name unbindDefaultCard. onSubscribe is empty and
        // keeps no Disposable, so nothing in this activity disposes the request.
        HttpApiManager.getInstance().getApiService().unbindSettleCard(parameter.toRequestBody("unbindDefaultCard", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBean responseBean) {
                        LoadingUtils.dismissLoading();
                        // A code of either 00 or 0 counts as success. Any other code shows the
                        // server message, or a fixed text when that message is null.
                        if ("00".equals(responseBean.getCode()) || "0".equals(responseBean.getCode())) {
                            onUnbindSuccess();
                        } else {
                            MessageUtils.showToast(SettleCardListActivity.this, responseBean.getMsg() != null ? responseBean.getMsg() : "解绑失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(SettleCardListActivity.this, (e != null && e.getMessage() != null) ? e.getMessage() : "解绑失败");
                    }
                });
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    public void onUnbindSuccess() {
        MessageUtils.showToast(mContext, "解绑成功");
        // The list is refetched from the server rather than the card being removed locally, so it
        // matches the server state.
        reloadCards();
    }

    private void reloadCards() {
        loadSettlementCards();
    }

    private void loadSettlementCards() {

        LoadingUtils.showLoading(this, "请求中,请稍后", 0, 15);
        RequestParam parameter = new RequestParam();

        HttpApiManager.getInstance().getApiService().getSettleList(parameter.toRequestBody("getSettleList", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<List<SettlementCardBean>>>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBean<List<SettlementCardBean>> responseBean) {
                        LoadingUtils.dismissLoading();
                        if ("00".equals(responseBean.getCode()) || "0".equals(responseBean.getCode())) {
                            // getMobileData may return null, and showCards handles that case.
                            List<SettlementCardBean> list = responseBean.getMobileData();
                            showCards(list);
                        } else {
                            MessageUtils.showToast(SettleCardListActivity.this, "获取结算卡信息失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(SettleCardListActivity.this, "获取结算卡信息失败");
                    }
                });

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created only after a non-null list has loaded, so it may still be null
        // here.
        if (adapter != null)
            adapter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, which is how an added or
        // modified card appears.
        loadSettlementCards();

    }

    protected void setupAdapter() {
        // A new adapter is built on every non-null load and its listeners are set again, instead
        // of updating the old adapter.
        this.adapter = new SettlementBankCardAdapter(this.cards, this);
        mListCard.setAdapter(this.adapter);
        setAdapterListeners();
    }

    private void setAdapterListeners() {
        adapter.setOnUnbindListener(this::confirmUnbind);
        adapter.setOnItemClickListener(this::openCardDetails);
    }

    public void showCards(List<SettlementCardBean> list) {
        cards.clear();
        if (list != null) {
            for (SettlementCardBean card : list) {
                // Cards without a bank code are dropped. For example, a response of three cards
                // where one has an empty bank code yields two rows.
                if (!TextUtils.isEmpty(card.getBankCode())) {
                    cards.add(card);
                }
            }
            setupAdapter();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
