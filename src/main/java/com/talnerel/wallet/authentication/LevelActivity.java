/*
 * Shows the merchant's level, daily limit and the state of two checks, the ID-card pictures and
 * the settlement card, and opens the screen to submit either one. A status passed in the intent is
 * shown at once. Each onResume loads the status again through PayBindHelper and redraws with show,
 * so returning from a submit screen updates the view. show turns the picture and card codes into
 * labels, and hides a check's button once that check has passed or, for pictures, is in review.
 */
package com.talnerel.wallet.authentication;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.util.PayBindHelper;
import com.talnerel.wallet.util.WalletUtils;

/**
 * 提升等级: the merchant's level and the two checks that raise it, the ID-card pictures and the
 * settlement card, each with its state and a way to submit or resubmit it.
 */
public class LevelActivity extends BaseTitleActivity {

    /** picStatus: 00 passed, 01 in review, 02 not submitted, 03 refused, 04 ID card expired. */
    static final String PIC_PASS = "00";
    static final String PIC_CHECKING = "01";
    /** settleCard4ys: Y passed, N refused, U not submitted. */
    static final String CARD_PASS = "Y";

    /**
     * show writes to these views, so they must be found in initView before any status is shown.
     */
    private TextView levelText;
    private TextView limitText;
    private TextView picStatusText;
    private TextView picButton;
    private TextView cardStatusText;
    private TextView cardButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_level;
    }

    @Override
    protected void initView(View rootView) {
        setTitleText("提升等级");
        levelText = rootView.findViewById(R.id.tv_level_name);
        limitText = rootView.findViewById(R.id.tv_level_limit);
        picStatusText = rootView.findViewById(R.id.tv_level_pic_status);
        picButton = rootView.findViewById(R.id.btn_level_pic);
        cardStatusText = rootView.findViewById(R.id.tv_level_card_status);
        cardButton = rootView.findViewById(R.id.btn_level_card);
        // Both buttons go through PageRouter with a route key: the ID-card front for the pictures
        // and the settlement authentication for the card.
        picButton.setOnClickListener(v -> PageRouter.navigate(this, "ID_FRONT", false));
        cardButton.setOnClickListener(v -> PageRouter.navigate(this, "SETTLE_AUTH", false));
    }

    @Override
    protected void initData() {
        // A missing extra leaves the screen at its layout defaults until the load in onResume
        // returns.
        CustomerStatusBean status = (CustomerStatusBean) getIntent().getSerializableExtra("customer:status");
        if (status != null) {
            show(status);
        }
    }

    /**
     * Each return from an authentication screen shows the state the server now holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PayBindHelper.loadCustomerLevel(new PayBindHelper.ResultCallback<CustomerStatusBean>() {
            @Override
            public void onSuccess(CustomerStatusBean bean) {
                // A finishing activity skips the update, since the answer may arrive after the
                // user has left the screen.
                if (bean != null && !isFinishing()) {
                    show(bean);
                }
            }

            @Override
            public void onError2(String msg) {
                if (!isFinishing()) {
                    showMessage(msg);
                }
            }
        });
    }

    void show(CustomerStatusBean status) {
        String level = WalletUtils.merchantTypeLabel(status.getCustomerTypeLevel());
        // A null or unknown level code gives an empty label, which is shown as a text meaning
        // unknown level.
        levelText.setText(TextUtils.isEmpty(level) ? "未知等级" : level);
        // An empty limit shows a dash placeholder; otherwise the amount is shown with a yuan unit.
        limitText.setText(TextUtils.isEmpty(status.getDailyLimit()) ? "单日限额 --" : "单日限额 " + status.getDailyLimit() + " 元");

        String pic = status.getPicStatus();
        picStatusText.setText(picStatusLabel(pic));
        // The button stays visible for 02, 03, 04, null and any other code, so the user can submit
        // or resubmit.
        picButton.setVisibility(PIC_PASS.equals(pic) || PIC_CHECKING.equals(pic) ? View.GONE : View.VISIBLE);

        String card = status.getSettleCard4ys();
        cardStatusText.setText(cardStatusLabel(card));
        // Only Y, in any letter case, hides the card button; N, U and null keep it visible.
        cardButton.setVisibility(CARD_PASS.equalsIgnoreCase(card) ? View.GONE : View.VISIBLE);
    }

    static String picStatusLabel(String picStatus) {
        // Null is handled first because a switch on a null String throws a NullPointerException.
        if (picStatus == null) {
            return "未提交";
        }
        switch (picStatus) {
            case "00":
                return "已认证";
            case "01":
                return "审核中";
            case "03":
                return "审核未通过";
            case "04":
                return "身份证已过期";
            default:
                // 02 and any code not listed above land here.
                return "未提交";
        }
    }

    static String cardStatusLabel(String settleCard4ys) {
        // The comparison ignores case and tolerates null, since comparing with null gives false. U
        // and every other value count as not submitted.
        if ("Y".equalsIgnoreCase(settleCard4ys)) {
            return "已认证";
        } else if ("N".equalsIgnoreCase(settleCard4ys)) {
            return "审核未通过";
        }
        return "未提交";
    }
}
