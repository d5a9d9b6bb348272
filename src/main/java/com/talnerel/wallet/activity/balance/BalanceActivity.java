/*
 * Shows the customer's balance, passed in the starting intent, under a custom title bar drawn
 * beneath a transparent status bar, and opens the debit-card and collection record screens on tap.
 * onCreate sets the window flags, binds the views with ButterKnife and then fills them; onDestroy
 * releases the binding.
 */
package com.talnerel.wallet.activity.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.idl.face.platform.ui.R;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.view.DebitCardRecordActivity;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;

public class BalanceActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    HeadBarLayout titleBar;

    @BindView(R.id.tv_could_deposits_amount)
    TextView tvBalance;
    @BindView(R.id.ev_make_collect_record)
    ExtendView evMakeCollectRecord;

    Unbinder unbinder;

    /**
     * Reads the platform's status_bar_height dimension by name; getIdentifier returns 0 when it is
     * not found, and the height then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // The balance arrives as a string under the key "customer:balance"; without extras the
            // text keeps its layout value.
            String balance = bundle.getString("customer:balance");
            tvBalance.setText(AmountFormatter.formatAmount(balance));
        }
        titleBar.setBgColor(getResources().getColor(R.color.balance_title_bg));
        titleBar.setTitle(getResources().getString(R.string.balance));
        // keep the title bar below the status bar
        int index = getStatusBarHeight(mContext);
        titleBar.setPadding(0, index, 0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Flags given to setSystemUiVisibility replace the whole previous set, so on API 23 and
        // above the later call leaves only layout-fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_balance);
        ButterKnife.bind(this);
        unbinder = ButterKnife.bind(this);
        afterContentSet();
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        // Runs after binding, since it writes to the bound tvBalance and titleBar fields.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; it nulls the bound fields and removes the click listeners.
        unbinder.unbind();
    }

    /**
     * Wired by the generated binding to tv_debit_card_record, which has no field of its own.
     */
    @OnClick({R.id.tv_debit_card_record})
    public void onViewClicked() {
        Intent intent=new Intent(BalanceActivity.this, DebitCardRecordActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.ev_make_collect_record})
    public void onevakeollectecordClicked() {
        startActivity(new Intent(this, MakeCollectionsRecordsActivity.class));
    }

}
