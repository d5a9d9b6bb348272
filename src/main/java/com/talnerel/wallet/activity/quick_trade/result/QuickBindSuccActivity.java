/*
 * Shows the bind-card success page, which closes itself after a three-second countdown or when the
 * right title button is tapped, posting BindCardSucEvent on EventBus in both cases. initViews may
 * ask an AdvertPresenter for adverts, and onAdvertLoaded shows the first advert's image when a
 * non-empty list arrives. Tapping that image logs two visits around opening the advert's link. A
 * java.util.Timer ticks on a background thread and posts each tick to the UI thread; onDestroy
 * cancels the timer and disposes any pending advert request.
 */
package com.talnerel.wallet.activity.quick_trade.result;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.http.common.event.BindCardSucEvent;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.wallet.R;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.util.AppUtils;
import com.talnerel.wallet.web.WebLauncher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class QuickBindSuccActivity extends BaseWithPermissionActivity implements AdvertView {
    @BindView(R.id.tv_title_left)
    ImageView mTitleLeft;
    @BindView(R.id.tv_title_mid)
    TextView mTitleMid;
    @BindView(R.id.tv_title_right)
    TextView mTitleRight;
    @BindView(R.id.layout_bind_tip)
    TextView mBindTip;
    @BindView(R.id.layout_time_tip)
    TextView mTimeTip;
    @BindView(R.id.iv_ad)
    ImageView mIvAd;

    int countDown = 3; // seconds left before the page closes itself
    /**
     * Created in startTimer and cleared by cancelTimer; null means no countdown is running.
     */
    Timer timer;
    TimerTask timerTask;
    private AdvertModel.AdvContentBean advContent;


    /**
     * Cancels the task, then the timer, and nulls both, so a second call does nothing.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; only the view update is moved to the UI thread.
                countDown--;
                runOnUiThread(() -> refreshCountDown());
            }
        };
        // First tick after one second, then every second: starting from 3 the ticks see 2, 1 and
        // 0, and the third tick closes the page about three seconds after start.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void refreshCountDown() {
        // The text is refreshed only while seconds remain and the tip view is bound; otherwise the
        // page posts BindCardSucEvent and finishes, as the right title button does.
        if (countDown > 0) {
            if (mTimeTip != null) {
                mTimeTip.setText(getString(R.string.tip_time_countdown, countDown));
                return;
            }
        }
        EventBus.getDefault().post(new BindCardSucEvent());
        finish();
    }

    /**
     * 广告信息加载完成后刷新广告图片
     *
     * @param response 广告列表，加载失败时为 null
     */
    @Override
    public void onAdvertLoaded(List<AdvertModel> response) {
        // Only the first advert is used; its plan id is copied into the content so the click
        // handler can log visits with it.
        if (response != null && !response.isEmpty()) {
            advContent = response.get(0).getAdvContent();
            advContent.setAdvPlanId(response.get(0).getAdvPlanId());
            // The image is loaded only when an address is present, with ic_default_log passed for
            // both fallback drawables.
            if (!TextUtils.isEmpty(advContent.getAdImg()))
                ImageLoader.loadImage(QuickBindSuccActivity.this, advContent.getAdImg(), mIvAd, R.drawable.ic_default_log, R.drawable.ic_default_log);
            // hidden while the adverts load (initViews)
            mIvAd.setVisibility(View.VISIBLE);
        }
    }

    AdvertPresenter presenter;

    @Override
    protected void initViews() {
        // The activity serves as both context and AdvertView for the presenter.
        presenter = new AdvertPresenter(this, this);
        mTitleLeft.setVisibility(View.INVISIBLE);
        mTitleMid.setText("添加银行卡");
        mTitleRight.setText("完成");

        mTimeTip.setText(getString(R.string.tip_time_countdown, countDown));
        // The tip starts with the initial count but is hidden; refreshCountDown keeps updating its
        // text all the same.
        mTimeTip.setVisibility(View.GONE);

        // Adverts load only when AppUtils.isChannelAllowed() returns false; otherwise advContent
        // stays null and taps on the image return at once.
        if (!AppUtils.isChannelAllowed()) {
            presenter.loadAdverts();
            // Hidden right after the request starts; the result is delivered later on the main
            // thread, so a non-empty list makes the image visible again in onAdvertLoaded.
            mIvAd.setVisibility(View.INVISIBLE);
        }

        // The countdown starts whether or not adverts were requested.
        startTimer();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_bind_succ;
    }

    @OnClick({R.id.tv_title_right, R.id.iv_ad})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right: {
                EventBus.getDefault().post(new BindCardSucEvent());
                finish();
                break;
            }
            case R.id.iv_ad: {
                if (advContent == null)
                    return;
                // Logs type "2" before opening the link and type "1" after, both with the plan id
                // copied in onAdvertLoaded; the page gets the advert text content and link url.
                presenter.logAdvVisit(advContent.getAdvPlanId(), "2");
                WebLauncher.openWebPage(this, advContent.getAdvTextContent(), advContent.getLinkUrl(), true);
                presenter.logAdvVisit(advContent.getAdvPlanId(), "1");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching a destroyed page, and release disposes any
        // advert request still running.
        cancelTimer();
        presenter.release();
    }
}
