/*
 * Base screen that shows a shared toolbar-and-refresh frame and places each subclass's own layout
 * inside it, with back navigation, a centre title and runtime permission requests. onCreate sets
 * the order: register with ActivityStack, set the shared layout, build the toolbar, find the
 * refresh container and frame, inflate containerLayout() into the frame, then call initView and
 * then initListener. Permission results go from onRequestPermissionsResult into AndPermission,
 * which reports back through onSucceed and onFailed; subclasses start requests through
 * requestPermission.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public abstract class BaseTitleActivity extends AppCompatActivity implements  View.OnClickListener, PermissionListener {

    /**
     * Set in onCreate to the runtime class's full name, so each subclass logs under its own name.
     */
    protected String TAG;
    protected Context mContext;
    Toolbar toolbar;
    private TextView tv_title;
    /**
     * Called once from onCreate with the already-inflated subclass layout, after the toolbar,
     * refresh layout and frame exist, so implementations can already use this class's setters.
     */
    protected abstract void initView(View containerView);

    protected abstract void initListener();

    /**
     * Inflated with no parent, so the root's own layout_ attributes are dropped and the frame's
     * default layout parameters apply when it is added.
     */
    protected abstract int containerLayout();

    private LinearLayout ll_title_right;

    private TextView tv_title_right_text;

    private FrameLayout frame_base_title;

    private SwipeRefreshLayout swipe_refresh_layout;

    private RationaleListener rationaleListener;
    /**
     * Request code handed to the settings dialog built in onFailed.
     */
    private static final int REQUEST_CODE_SETTING = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removal in onDestroy, so the stack holds only live instances
        // of this class.
        ActivityStack.addActivity(this);
        TAG = getClass().getName();
        mContext=this;
        setContentView(R.layout.base_title);
        initToolBar();
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh starts disabled; a subclass opts in with setCanRefresh(true) and
        // setOnRefreshListener.
        setCanRefresh(false);
        tv_title_right_text=(TextView)findViewById(R.id.titlebar1_title_text);
        ll_title_right=(LinearLayout)findViewById(R.id.ll_title_right);
        frame_base_title=(FrameLayout)findViewById(R.id.frame_base_title);
        View containerView= LayoutInflater.from(this).inflate(containerLayout(),null);
        frame_base_title.addView(containerView);
        // initView runs before initListener, so listeners can attach to views that initView looked
        // up.
        initView(containerView);
        initListener();
    }

    private void initToolBar() {

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        tv_title = (TextView) findViewById(R.id.toolbar_title);

        // An empty built-in title leaves only the centred tv_title visible.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Every screen starts with a back arrow that finishes it; a subclass passes false to
        // remove both the icon and its listener.
        setBackIconVisable(true);
    }

    /**
     * 设置toolbar上的图标显示与点击事件
     *
     * @param visable true显示 false 不显示
     */
    protected void setBackIconVisable(boolean visable) {

        if (visable) {
            toolbar.setNavigationIcon(R.drawable.back_background);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }
    /**
     * 是否可以下拉
     * @param canRefresh
     */
    protected void setCanRefresh(boolean canRefresh) {
        // Disabling the layout blocks only the swipe gesture; the content inside stays usable.
        swipe_refresh_layout.setEnabled(canRefresh);
    }

    protected void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe_refresh_layout.setOnRefreshListener(listener);
    }

    /**
     * Empty default so subclasses can register this activity as a click listener and override only
     * when needed.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 设置中间标题
     * @param resId
     */
    protected void setCenterTitle(int resId){
        tv_title.setText(resId);
    }

    protected void setCenterTitle(String centertitle){
        tv_title.setText(centertitle);
    }
    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * The rationale listener is created on first use and reused. When AndPermission reports the
     * given permissions as not all granted, the full list goes to Utils; the outcome returns
     * through onSucceed or onFailed.
     */
    protected void requestPermission(int requestCode, @NonNull String... permission) {
        boolean b = AndPermission.hasPermission(this, permission);
        if (rationaleListener == null)
            initRationaleListener();
        if (!b) {
            Utils.AndPermissionRequestPermission(this, requestCode, rationaleListener, permission);
        }
    }

    private void initRationaleListener() {
        // The dialog shows the photo-permission message for every request code; Yes resumes the
        // pending request, No cancels it.
        rationaleListener = new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 使用自定义对话框说明申请权限的原因
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.waring_tip).setMessage(R.string.message_photo_permission_rationale);
                builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        rationale.resume();
                    }
                });
                builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        rationale.cancel();
                    }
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
        // Acts only when AndPermission reports a denied permission as permanently denied; other
        // denials get no response here.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions))
            // 弹出一个权限设置对话框，提示用户打开权限
            {
                SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
                settingHandle.execute();
                // 取消设置
                settingHandle.cancel();
            }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding to AndPermission is what leads to onSucceed or onFailed being called on this
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 必须调用此方法协调权限授予结果
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }
}
