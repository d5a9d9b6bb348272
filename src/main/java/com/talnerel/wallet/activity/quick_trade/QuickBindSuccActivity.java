/*
 * Shows a card-added screen that counts down and then closes, posting BindCardSucEvent on the
 * EventBus as it leaves. initView sets the title bar and the first countdown text, then starts a
 * Timer. Each tick runs on the Timer thread, lowers the shared countdown field and hands the
 * display update to the UI thread. Tapping the right title text posts the same event and finishes
 * at once, and onDestroy cancels the timer.
 */
package com.talnerel.wallet.activity.quick_trade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.http.common.event.BindCardSucEvent;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CardBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class QuickBindSuccActivity extends BaseWithPermissionActivity {
    @BindView(R.id.mTitleLeft)
    ImageView mTitleLeft;
    @BindView(R.id.mTitleMid)
    TextView mTitleMid;
    @BindView(R.id.mTitleRight)
    TextView mTitleRight;
    @BindView(R.id.mBindTip)
    TextView mBindTip;

    /**
     * Written by the Timer thread, which decrements it, and read on the UI thread in
     * onCountdownTick.
     */
    int countdown = 3; // 倒计时秒数
    @BindView(R.id.mTimeTip)
    TextView mTimeTip;
    Timer timer;
    TimerTask timerTask;


    @Override
    protected void onPermissionGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.v2_act_quick_bind_succ;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        CardBean cardInfo = (CardBean) getIntent().getSerializableExtra("cardInfo");
        mTitleLeft.setVisibility(View.INVISIBLE);
        mTitleMid.setText("添加银行卡");
        mTitleRight.setText("完成");


        // The starting value is shown before any tick, since the timer's first run is delayed one
        // second.
        mTimeTip.setText(getString(R.string.str_bind_countdown, countdown));
        startCountdown();
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // View changes must happen on the main thread, so the Timer thread posts the tick
                // there.
                runOnUiThread(() -> onCountdownTick());
            }
        };
        // The first run comes after 1000 ms, then one every 1000 ms. Starting at 3, the screen
        // shows 2 after one second and 1 after two; at three seconds countdown reaches 0 and the
        // page closes.
        timer.schedule(timerTask, 1000, 1000); // 每秒执行一次
    }

    /**
     * 更新倒计时显示，倒计时结束后关闭页面
     */
    private void onCountdownTick() {
        // 检查倒计时是否结束
        if (countdown > 0 && mTimeTip != null) {
            mTimeTip.setText(getString(R.string.str_bind_countdown, countdown));
        } else {
            // 倒计时结束，发送成功事件并退出页面
            EventBus.getDefault().post(new BindCardSucEvent());
            // Reached once countdown is 0 or below, or when mTimeTip is null; the timer itself is
            // stopped only by cancelTimer in onDestroy.
            finish();
        }
    }


    @OnClick({R.id.mTitleRight})
    public void onClick(View view) {
        if (view.getId() == R.id.mTitleRight){
            // The manual exit posts the same event as the end of the countdown, so listeners see
            // the same signal either way.
            EventBus.getDefault().post(new BindCardSucEvent());
            finish();
        }
    }

    /**
     * 取消倒计时
     */
    private void cancelTimer() {
        if (timerTask != null) {
            // Cancels the task and the timer and drops both references; the null checks let this
            // run when nothing was started.
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // After this no further ticks are scheduled for the destroyed activity.
        super.onDestroy();
        // 取消倒计时
        cancelTimer();
    }
}
