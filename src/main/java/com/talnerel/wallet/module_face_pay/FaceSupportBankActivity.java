/*
 * Shows the banks that support face pay, split into a credit grid and a debit grid. initData sets
 * the title and requests the list. On success the server's two lists replace the empty defaults.
 * showBanks then fills each grid with two cells per row, or hides a grid and its heading when its
 * list is null or empty. A failed request only closes the loading dialog, so no cells are added.
 */
package com.talnerel.wallet.module_face_pay;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.face_pay.GetSupportFaceBankParam;
import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.http.entity.face_pay.SupportBankResult;
import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持信用卡列表
 */
public class FaceSupportBankActivity extends BaseTitleActivity {
    /**
     * These lists start empty and are replaced by the server's lists, which may be null; showBanks
     * checks for both cases.
     */
    List<SupportBankBean> creditBanks = new ArrayList<>();
    List<SupportBankBean> debitBanks = new ArrayList<>();
    @BindView(R.id.tab_credit_list)
    GridLayout creditLayout;
    @BindView(R.id.tab_debit_list)
    GridLayout debitLayout;
    @BindView(R.id.tv_credit_card)
    TextView tv_credit_card;
    @BindView(R.id.tv_debit_card)
    TextView tv_debit_card;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_support_bank;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(View view) {
        setTitleText("支持信用卡列表");
        loadSupportBanks();
    }

    private void addBankView(int carType,String name, int row, int column) {
        TextView textView = new TextView(FaceSupportBankActivity.this);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(12);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Cell width splits the screen into two equal columns after taking away three 16dp gaps
        // and 2px. On a 1080px screen at density 3 this is (1080 - 48*3 - 2) / 2 = 467px per cell.
        int width = (getScreenWidth() - DensityUtils.dp2px(16) * 3 - 2) / 2;
        params.width = width;
        params.height = DensityUtils.dp2px(27);
        params.setGravity(Gravity.FILL);
        params.rowSpec = GridLayout.spec(row, 1, Integer.MIN_VALUE);
        params.columnSpec = GridLayout.spec(column, 1, 1);
        params.setMargins(1, 1, 1, 1);
        // carType 1 selects the credit grid, and any other value goes to the debit grid.
        if (carType ==1) {
            creditLayout.addView(textView, params);
        }else {
            debitLayout.addView(textView, params);
        }

    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private void loadSupportBanks() {
        LoadingUtils.showLoading(this, "", 0, 30);
        GetSupportFaceBankParam param = new GetSupportFaceBankParam();
        param.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        param.setLoginKey(UserInfoUtils.getLoginKey(this));
        param.setMerKey(UserInfoUtils.getMerKey(this));
        param.setUsername(UserInfoUtils.getUserId(this));
        HttpApiManager.getInstance().getSupportFaceBankList(param, new BaseCallbackObserver<SupportBankResult>(this) {
            @Override
            public void onNext(SupportBankResult supportBankResult) {
                LoadingUtils.dismissLoading();
                // Both fields are replaced before showBanks runs, because showBanks reads them.
                creditBanks = supportBankResult.getCreditCard();
                debitBanks = supportBankResult.getDebitCard();
                showBanks();
            }

            @Override
            public void onError(Throwable e) {
                // showBanks is not called on failure, so neither grid gets cells.
                LoadingUtils.dismissLoading();
            }
        });
    }

    private void showBanks() {
        if (creditBanks == null || creditBanks.isEmpty()) {
            creditLayout.setVisibility(View.GONE);
            tv_credit_card.setVisibility(View.GONE);
        }else {
            for (int i = 0; i < creditBanks.size(); i++) {
                // Bank i goes to row i / 2 + 1 and column i % 2. For example, i = 3 lands in row
                // 2, column 1, so these cells never use row 0.
                addBankView(1,creditBanks.get(i).getBankName(), i / 2 + 1, i % 2);
            }
        }

        if (debitBanks ==null || debitBanks.isEmpty()) {
            debitLayout.setVisibility(View.GONE);
            tv_debit_card.setVisibility(View.GONE);
        }else {
            for (int i = 0; i < debitBanks.size(); i++) {
                addBankView(0,debitBanks.get(i).getBankName(), i / 2 + 1, i % 2);
            }
        }

    }
}
