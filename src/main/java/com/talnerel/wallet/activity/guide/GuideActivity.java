/*
 * Shows a four-page onboarding carousel whose last page contains the start button; tapping it
 * opens the login screen and closes this activity. onCreate builds the pages before binding the
 * listener, because the button is looked up inside the fourth inflated page. The activity adds
 * itself to ActivityStack while the carousel is built and removes itself in onDestroy. The
 * permission callbacks only write log lines.
 */
package com.talnerel.wallet.activity.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.synnapps.carouselview.CarouselView;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener, PermissionListener {

    private Button startButton;
    private CarouselView carouselView;

    /**
     * 设置监听器
     */
    private void setListeners() {
        // startButton stays null until initCarousel has run, so this call must come after it.
        startButton.setOnClickListener(this);
    }

    /**
     * 初始化轮播图
     */
    @SuppressLint("InflateParams")
    private void initCarousel() {
        // Paired with ActivityStack.removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        carouselView = (CarouselView) findViewById(R.id.carousel_view);
        // Pages are inflated with no parent, which is why the lint warning is suppressed;
        // CarouselView attaches them itself.
        View view = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.guide_layout_2, null);
        View view3 = LayoutInflater.from(this).inflate(R.layout.guide_layout_3, null);
        View view4 = LayoutInflater.from(this).inflate(R.layout.guide_layout_4, null);
        // The start button exists only in the last page's layout, so it is found on view4 rather
        // than on the activity.
        startButton = (Button) view4.findViewById(R.id.btn_start);
        final List<View> views = new ArrayList<>();
        views.add(view);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        carouselView.setPageCount(views.size());
        // Each page index returns one of the prebuilt views; the page count set above limits
        // position to 0 through 3.
        carouselView.setViewListener(position -> views.get(position));
    }

    /**
     * 点击事件的回调
     *
     * @param v 事件视图
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            startActivity(new Intent(context, NewLoginActivity.class));
            // Finishing means back from the login screen does not return to the guide.
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        // 初始化轮播图
        initCarousel();
        // 设置监听器
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        LogUtils.error("GuideActivity", "onSucceed");
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        LogUtils.error("GuideActivity", "onFail");
    }
}
