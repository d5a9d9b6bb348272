package com.talnerel.base.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Base screen with a toolbar (back button, centered title and subtitle, left and right texts), a
 * pull-to-refresh wrapper, a frame that hosts the subclass layout and an empty view over it. The
 * layout comes from getLayoutId() (or containerLayout()); the hooks initViews / initView /
 * initListeners / initListener / bindListeners / initData / loadData run after it is attached and
 * bound. It also receives the permission callbacks for requests made through requestPermission.
 */
public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener, PermissionListener {

    private static final int REQUEST_CODE_SETTING = 200;

    Toolbar toolbar;
    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_left_title;
    private TextView tv_back;
    private TextView tv_title_right_text;
    private LinearLayout ll_title_right;
    private FrameLayout frame_base_title;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View contentView;
    private View emptyView;
    private Runnable reloadAction;
    private RationaleListener rationaleListener;

    /**
     * A countdown shown by a title screen; the same calls as BaseActivity.OnCountdownListener.
     */
    public interface CountdownListener extends OnCountdownListener {
    }

    protected int getLayoutId() {
        return containerLayout();
    }

    protected int containerLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so every subclass instance is tracked for its
        // whole lifetime.
        ActivityStack.addActivity(this);
        setContentView(R.layout.base_title);
        initToolBar();
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh starts disabled; a subclass turns it on with setCanRefresh(true) and
        // supplies setOnRefreshListener.
        setCanRefresh(false);
        tv_title_right_text = (TextView) findViewById(R.id.titlebar1_title_text);
        ll_title_right = (LinearLayout) findViewById(R.id.ll_title_right);
        frame_base_title = (FrameLayout) findViewById(R.id.frame_base_title);
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), frame_base_title, false);
        frame_base_title.addView(contentView);
        ButterKnife.bind(this);
        initViews(contentView);
        initView(contentView);
        initViews();
        initListeners();
        initListener();
        bindListeners();
        initData();
        initData(contentView);
        loadData();
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        tv_left_title = (TextView) findViewById(R.id.toolbar_left_title);
        tv_back = (TextView) findViewById(R.id.toolbar_back);
        // Blanked before setSupportActionBar so the action bar shows no title of its own; titles
        // go through setTitleText into tv_title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_back.setOnClickListener(v -> finish());
    }

    protected void initViews(View rootView) {
    }

    protected void initView(View rootView) {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initListener() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    protected void initData(View rootView) {
    }

    protected void loadData() {
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getTitleBar() {
        return toolbar;
    }

    public View getBackView() {
        return tv_back;
    }

    protected void initTitleBar() {
        setBackVisible(true);
    }

    public void setBackVisible(boolean visible) {
        tv_back.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackEnabled(boolean enabled) {
        tv_back.setEnabled(enabled);
    }

    /**
     * 设置toolbar上的返回图标显示与点击事件
     *
     * @param visable true显示 false 不显示
     */
    protected void setBackIconVisable(boolean visable) {
        setBackVisible(visable);
    }

    public void setTitleText(int resId) {
        tv_title.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        tv_title.setText(title);
    }

    public void setTitleRes(int resId) {
        setTitleText(resId);
    }

    /**
     * 设置中间标题
     */
    protected void setCenterTitle(int resId) {
        setTitleText(resId);
    }

    protected void setCenterTitle(String centerTitle) {
        setTitleText(centerTitle);
    }

    public void setSubtitleText(CharSequence subtitle) {
        tv_subtitle.setText(subtitle);
        tv_subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setLeftTitle(CharSequence text) {
        tv_left_title.setText(text);
        tv_left_title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightText(CharSequence text) {
        tv_title_right_text.setText(text);
        ll_title_right.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否可以下拉
     */
    protected void setCanRefresh(boolean canRefresh) {
        swipe_refresh_layout.setEnabled(canRefresh);
    }

    protected void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe_refresh_layout.setOnRefreshListener(listener);
    }

    /**
     * What a tap on the plain empty view (showEmptyView(text)) runs.
     */
    public void setReloadAction(Runnable action) {
        reloadAction = action;
    }

    /**
     * Hides the content and shows the given layout in its place; setEmptyViewClickListener then
     * gets the inflated view so that the screen can wire its buttons.
     */
    public void showEmptyView(int layoutRes) {
        hideEmptyView();
        emptyView = LayoutInflater.from(this).inflate(layoutRes, frame_base_title, false);
        frame_base_title.addView(emptyView);
        contentView.setVisibility(View.GONE);
        setEmptyViewClickListener(emptyView);
    }

    /**
     * Shows a centered text in place of the content; a tap runs the reload action, if any.
     */
    public void showEmptyView(String message) {
        hideEmptyView();
        TextView text = new TextView(this);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> {
            if (reloadAction != null) {
                reloadAction.run();
            }
        });
        emptyView = text;
        frame_base_title.addView(emptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            frame_base_title.removeView(emptyView);
            emptyView = null;
        }
        contentView.setVisibility(View.VISIBLE);
    }

    public void setEmptyViewClickListener(View emptyView) {
    }

    public void showCountdownWithSeconds(int seconds, CountdownListener listener) {
        startCountDownTimer(seconds, listener);
    }

    public void restartCountdown() {
        resetCountdown();
    }

    /**
     * Empty default, so a subclass overrides it only if it registers this activity as a click
     * listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * When the permissions are already granted, nothing is requested and neither onSucceed nor
     * onFailed is called.
     */
    protected void requestPermission(int requestCode, @NonNull String... permission) {
        boolean granted = AndPermission.hasPermission(this, permission);
        if (rationaleListener == null) {
            initRationaleListener();
        }
        if (!granted) {
            AndPermission.with(this)
                    .requestCode(requestCode)
                    .permission(permission)
                    .rationale(rationaleListener)
                    .send();
        }
    }

    private void initRationaleListener() {
        // Created once and reused. The dialog always shows the photo permission message, whatever
        // permission was requested.
        rationaleListener = new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 使用自定义对话框说明申请权限的原因
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.waring_tip).setMessage(R.string.message_photo_permission_rationale);
                builder.setPositiveButton(R.string.btn_dialog_yes_permission, (dialog, which) -> {
                    dialog.cancel();
                    rationale.resume();
                });
                builder.setNegativeButton(R.string.btn_dialog_no_permission, (dialog, which) -> {
                    dialog.cancel();
                    rationale.cancel();
                });
                builder.show();
            }
        };
    }

    // Permission
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        // Reacts only to permissions the user has denied permanently; other denials are ignored
        // here.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 弹出一个权限设置对话框，提示用户打开权限
            SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            // 取消设置
            settingHandle.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 必须调用此方法协调权限授予结果
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
