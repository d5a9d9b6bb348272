/*
 * Shows one settlement card passed in by the card list. onCreate binds the views by hand, fills
 * them from the cardInfo extra with the holder name and card number masked, and selects the
 * default icon when the card's priority is 1. Tapping the default icon asks the server to make
 * this card the default. Tapping wallet_back_image opens the auth screen in modify mode, and a
 * successful result closes this screen so the list reloads on resume.
 */
package com.talnerel.wallet.module.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.entity.SettlementCardBean;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;
import com.talnerel.wallet.util.BankUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettlementCardDetailsActivity extends BaseActivity {
    private TextView bankView;
    private TextView nameView;
    private TextView numberView;
    private ImageView defaultIcon;
    private SettlementCardBean card;
    /**
     * Request code for the modify flow; onActivityResult finishes the screen only for this code.
     */
    private static int REQUEST_CODE_MODIFY_CARD = 1002;

    private void setAsDefaultCard() {
        // Priority 1 marks the default card, so a request is sent only for a card with priority
        // above 1. For example, priority 3 triggers the request, while priority 1 or a missing
        // card does nothing.
        if (this.card != null && this.card.getPriority() > 1) {
            String code = this.card.getCode();
            LoadingUtils.showLoading(this, "请求中,请稍后", 0, 15);
            SettlementCardRequestParam parameter = new SettlementCardRequestParam();
            parameter.setCode(this.card.getCode());
            HttpApiManager.getInstance().getApiService().setDefaultCard(parameter.toRequestBody("setDefaultCard", false))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBean responseBean) {
                            LoadingUtils.dismissLoading();
                            if ("00".equals(responseBean.getCode()) ||
                                    "0".equals(responseBean.getCode())) {
                                MessageUtils.showToast(SettlementCardDetailsActivity.this, "设置成功");
                                // On success both the icon and the local bean are updated, so a
                                // second tap sees priority 1 and sends nothing.
                                defaultIcon.setSelected(true);
                                card.setPriority(1);
                            } else {
                                MessageUtils.showToast(SettlementCardDetailsActivity.this, "设置失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingUtils.dismissLoading();
                            MessageUtils.showToast(SettlementCardDetailsActivity.this, (e != null && e.getMessage() != null) ? e.getMessage() : "设置失败");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // -1 is Activity.RESULT_OK, so only a completed modification closes the screen; a
        // cancelled one leaves it open.
        if (arg0 == REQUEST_CODE_MODIFY_CARD && arg1 == -1) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_settlement_cardinfo);
        this.nameView = findViewById(R.id.card_info_name);
        this.bankView = findViewById(R.id.card_info_bank);
        this.numberView = findViewById(R.id.card_info_number);
        this.defaultIcon = findViewById(R.id.img_default);
        findViewById(R.id.wallet_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a card there is no code to modify, so the tap is ignored.
                if (card == null) {
                    return;
                }
                Intent intent = new Intent(SettlementCardDetailsActivity.this, SettleCardAuthActivity.class);
                intent.putExtra("flag", "modify");
                intent.putExtra("cardCode", card.getCode());
                startActivityForResult(intent, SettlementCardDetailsActivity.REQUEST_CODE_MODIFY_CARD);
            }
        });
        this.defaultIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettlementCardDetailsActivity.this.setAsDefaultCard();
            }
        });

        if (this.getIntent() != null) {
            // The extra is written by SettleCardListActivity.openCardDetails. If it is absent, the
            // fields stay empty and card stays null, which makes both taps do nothing.
            this.card = (SettlementCardBean) this.getIntent().getSerializableExtra("cardInfo");
            if (this.card != null) {
                this.nameView.setText(MaskUtils.maskName(this.card.getBankAccountName()));
                this.bankView.setText(BankUtils.getBankName(this.card.getBankCode()));
                this.numberView.setText(MaskUtils.maskCardNo(this.card.getBankAccountNo()));

                // Only priority 1 selects the icon, and nothing here ever deselects it.
                if (this.card.getPriority() == 1) {
                    this.defaultIcon.setSelected(true);
                }
            }
        }
    }


}
