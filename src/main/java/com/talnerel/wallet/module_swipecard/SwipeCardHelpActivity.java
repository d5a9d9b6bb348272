/*
 * Shows a help screen with three rows and routes each tap: the rates and quota rows open their own
 * activities, and the third row opens an in-app web page whose address is built from the
 * configured base URL. The generated binding wires all three rows to onClick, so this class
 * registers no listeners itself.
 */
package com.talnerel.wallet.module_swipecard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module.rate.NewRateActivity;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.ExtendView;

/**
 * Activity for displaying quick help options related to the swipe card module.
 * Provides navigation entries for rates, quota and other help information.
 */
public class SwipeCardHelpActivity extends BaseTitleActivity {

    @BindView(R.id.ev_rates)
    ExtendView mEvRates;
    @BindView(R.id.ev_quota)
    ExtendView mEvQuota;
    @BindView(R.id.ev_other)
    ExtendView mEvOther;

    /**
     * Starts this activity without additional parameters.
     *
     * @param context context used to launch the screen
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SwipeCardHelpActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each row's tap arrives here through the binding's listeners, and only the three known ids
     * leave the switch with an intent set.
     */
    @Override
    @OnClick({R.id.ev_rates, R.id.ev_quota, R.id.ev_other})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ev_rates:
                intent = new Intent(mContext, NewRateActivity.class);
                break;
            case R.id.ev_quota:
                intent = new Intent(mContext, NewQuotaActivity.class);
                break;
            case R.id.ev_other:
                String url = UrlUtils.getBaseUrl(mContext);
                // Drops the last path segment and keeps the slash before it; the search starts two
                // characters from the end, so a trailing slash is skipped. For "a/b/c/" the search
                // starts at index 4, finds "/" at index 3, and yields "a/b/". If no slash is found
                // the prefix is empty.
                String substring = url.substring(0, url.lastIndexOf("/", url.length() - 1 - 1) + 1);
                // 获取跳转url
                String linkUrl = substring + getResources().getString(R.string.help_url);
                WebLauncher.launch(SwipeCardHelpActivity.this, getString(R.string.other_questions), linkUrl, false);
                // Returns here because the web page is already launched and intent is still null,
                // so the shared startActivity below must not run.
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_swipe_card_help;
    }

    @Override
    protected void initView(View view) {
        mEvRates.setIconVisibility(false);
        mEvQuota.setIconVisibility(false);
        mEvOther.setIconVisibility(false);
        setTitleText(R.string.help);
    }

    @Override
    protected void initListener() {
    }


}
