/*
 * Pull-to-refresh header for the refresh layout library, showing an arc progress view, a hint text
 * and an arrow. While the user drags, onMoving fills the arc from the drag percentage.
 * onStateChanged swaps the hint text, flips the arrow when a release would refresh, and flips it
 * back when the header returns to rest. During the refresh, onStartAnimator spins the arc and
 * onFinish stops it. arrowFlipped keeps the arrow's rotation in step across these state changes.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.talnerel.wallet.R;

/**
 * @Description 自定义刷新Header
 */

public class MyRefreshHeader extends RelativeLayout implements RefreshHeader {

    private CircleProgressView progressView;
    private TextView tipText;
    private ImageView arrowIcon;
    /**
     * True while the arrow is held at 180 degrees; it is changed only together with rotateArrow,
     * so each flip runs once per state change.
     */
    private boolean arrowFlipped = false;


    public MyRefreshHeader(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MyRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Keeps the header at least 80dp tall.
        setMinimumHeight(dpToPx(context, 80));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // Inflated without a parent so it can be added below with centered layout params.
        View view = View.inflate(context, R.layout.pull_to_refresh_header, null);

        progressView = view.findViewById(R.id.progress);
        tipText = view.findViewById(R.id.tv);
        arrowIcon = view.findViewById(R.id.iv_arrow);

        this.addView(view, layoutParams);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Stops the rotation started in onStartAnimator. The returned 100 goes back to the refresh layout as the
        // finish duration in milliseconds.
        progressView.clearAnimation();
        return 100;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // Back at rest: clears the arc and, if the arrow was flipped, rotates it back and
            // resets the flag.
            case None:
                if (progressView != null) {
                    progressView.setProgressPersent(0);
                }

                if (arrowFlipped) {
                    rotateArrow();
                    arrowFlipped = false;
                }
                break;
            case PullDownToRefresh:
                tipText.setText("下拉即可刷新");
                break;
            case Refreshing:
                tipText.setText("正在刷新数据...");
                break;
            case ReleaseToRefresh:
                tipText.setText("松开立即刷新");
                // The flag guard stops a repeated ReleaseToRefresh from restarting the flip
                // animation.
                if (!arrowFlipped) {
                    rotateArrow();
                    arrowFlipped = true;
                }
                break;
            case ReleaseToLoad:
                break;
            case ReleaseToTwoLevel:
                break;
            case TwoLevelReleased:
                break;
            case RefreshReleased:
                break;
            case LoadReleased:
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Spins the arc about its own center, 360 degrees every 500 ms at constant speed. The
        // 10000 repeats last about 83 minutes, or until onFinish clears the animation.
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(10000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        progressView.startAnimation(animation);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        if (progressView == null) {
            return;
        }
        //下拉过程实时重绘
        if (percent > 0.2f && percent < 1) {
            // Maps the drag range 0.2 to 1 onto progress 0 to 1: percent 0.6 gives 0.5 and a
            // 175-degree arc. At or below 0.2, or at 1 and beyond, no update is made and the arc
            // keeps its last value.
            progressView.setProgressPersent(((percent - 0.2f) * 1) / 0.8f);
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Ignores the passed colors and sets a fixed grey background.
        setBackgroundColor(Color.parseColor("#C2C2C2"));
    }


    /**
     * dp 转 px
     */
    private int dpToPx(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 箭头旋转动画
     */
    private void rotateArrow() {
        // Runs before the caller updates the flag. When the arrow is not yet flipped, it animates
        // from 0 to 180 degrees. When it is flipped, it animates from 0 to 0, and with
        // setFillAfter that replaces the held 180-degree state and snaps the arrow back.
        RotateAnimation animation = new RotateAnimation(0, arrowFlipped ? 0 : 180
                , RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        arrowIcon.startAnimation(animation);
    }

}
