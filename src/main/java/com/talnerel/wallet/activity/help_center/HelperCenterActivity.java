/*
 * Help-center menu that opens customer service, common questions or the hotline as in-app web
 * pages. Each page's address is a string-resource path appended to a root derived from the app's
 * base URL. onCreate binds views, then listeners, then sets FLAG_SECURE, which keeps the window
 * out of screenshots and the recent-apps thumbnail. All three web entries open with closing
 * disabled.
 */
package com.talnerel.wallet.activity.help_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.web.WebLauncher;

public class HelperCenterActivity extends Activity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout serviceLayout;
    private LinearLayout questionLayout;
    private RelativeLayout hotlineLayout;

    /**
     * 绑定事件
     */
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // These lookups must run before bindListeners, which sets listeners on these fields.
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.text_title);
        serviceLayout = (LinearLayout) findViewById(R.id.cs_layout);
        questionLayout = (LinearLayout) findViewById(R.id.cq_layout);
        hotlineLayout = (RelativeLayout) findViewById(R.id.hotline_layout);
        titleView.setText(getString(R.string.help_center));
    }

    /**
     * 打开网页
     *
     * @param title   标题
     * @param path    路径
     * @param closeEnabled    是否允许关闭
     */
    private void openWebPage(String title, String path, boolean closeEnabled) {
        String baseUrl = UrlUtils.getBaseUrl(this);
        // The search starts at the second-to-last character, so a trailing slash is skipped and
        // one path segment is dropped. For example, "a/b/c/" finds the slash before "c", giving a
        // root of "a/b/". With no slash at all, lastIndexOf gives -1 and the root is empty.
        String root = baseUrl.substring(0, baseUrl.lastIndexOf("/", baseUrl.length() - 1 - 1) + 1);
        WebLauncher.launch(this, title, root+path, closeEnabled);
    }

    @Override
    public void onClick(View v) {
        String title;
        String path;
        // Back closes the screen, the three entries each open a page, and any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.cs_layout:
                title = getString(R.string.cs_online);
                path = getResources().getString(R.string.murl_about_customerrelation_2);
               openWebPage(title, path, false);
                break;
            case R.id.cq_layout:
                title = getString(R.string.the_common_problem);
                path = getResources().getString(R.string.murl_about_qa_1);
               openWebPage(title, path, false);
                break;
            case R.id.hotline_layout:
                title = getResources().getString(R.string.aboutus_hotline);
                // The hotline entry is also a web page; its path comes from a string resource like
                // the others.
                path = getResources().getString(R.string.hotline);
               openWebPage(title, path, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_center);
        // 初始化视图
        initViews();
        //绑定事件
        bindListeners();
        // 隐藏多任务下的缩略图
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

}
