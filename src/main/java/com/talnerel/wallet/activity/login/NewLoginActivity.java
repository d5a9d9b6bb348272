/*
 * Hosts the login screen, keeping a password-login fragment and an SMS-login fragment in one
 * container and showing one at a time through switchFragment, starting with the first. Fragments
 * call back into it to open the identity-check SMS dialog or to show the privacy and service
 * agreement pages in WebAgentActivity. onCreate sets window and system UI flags, binds views with
 * ButterKnife and builds the fragments; onDestroy releases the binding. Two back presses within
 * two seconds finish the activity and end the process.
 */
package com.talnerel.wallet.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.dialogs.IdentityAuthSmsDialog;

import java.util.ArrayList;
import java.util.List;

public class NewLoginActivity extends BaseActivity{
    /**
     * Index 0 holds the password fragment and index 1 the SMS fragment; switchFragment takes these
     * indices.
     */
    private List<BaseFragment> fragments;
    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment last shown; null before the first switch, so nothing is hidden then.
     */
    protected BaseFragment currentFragment;
    Unbinder unbinder;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long lastBackPressTime = 0;

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(LoginPwdFragment.newInstance(new Bundle()));
        fragments.add(LoginSmsFragment.newInstance(new Bundle()));

        switchFragment(0);
    }

    /**
     * Hides the current fragment and shows the chosen one in one transaction. A fragment is added
     * to fragment_container only on its first show and is hidden and shown after that, so its view
     * and state persist. An index outside 0..1 throws from fragments.get before the commit.
     */
    public void switchFragment(final int index) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        currentFragment = fragments.get(index);

        if(!currentFragment.isAdded()){
            fragmentTransaction.add(R.id.fragment_container, currentFragment);
        }
        fragmentTransaction.show(currentFragment);
        // Allowing state loss lets a switch commit after the state is saved, but that switch is
        // lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 显示验证身份dialog
     * @param bundle
     */
    public void showIdentityAuthDialog(Bundle bundle){
        IdentityAuthSmsDialog dialog = IdentityAuthSmsDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * 拼接路径打开隐私协议web
     */
    public void openPrivacyAgreement() {
        String baseUrl = UrlUtils.getBaseUrl(BaseApp.getAppContext());
        // The search for "/" starts one character before the end, so the last path segment is
        // dropped whether or not there is a trailing slash: a base of "x/a/b/" or "x/a/b" both
        // become "x/a/", then the privacy_agreement_url string is appended.
        baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/", baseUrl.length() - 1 - 1) + 1) + getResources().getString(R.string.privacy_agreement_url);
        Intent intent = new Intent(NewLoginActivity.this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "示例钱包隐私协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", baseUrl);
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开服务协议web
     */
    public void openServiceAgreement() {
        Intent intent = new Intent(NewLoginActivity.this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "示例钱包服务协议");
        bundle.putBoolean("fixed_title", true);
        // The path is appended with no separator, so the URL is well formed only when
        // getAppServerUrl ends with "/".
        bundle.putString("web:url", UrlUtils.getAppServerUrl()+"noticeHandle/toRegisterHtml");
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Hides the status bar while the layout is set up.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setContentView(R.layout.activity_login_new_layout);
        ButterKnife.bind(this);
        // The Unbinder kept here is the one released in onDestroy.
        unbinder = ButterKnife.bind(this);
        initFragments();

        afterInit();

        // From API 23 on, this call replaces the flags set before setContentView, so the
        // full-screen flag is dropped and the status bar comes back with dark icons and the layout
        // drawn beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN) ) {
            // A press more than 2000 ms after the last warning only shows the toast and restarts
            // the window; for example, presses at 5000 and 6500 ms exit, but presses at 5000 and
            // 7500 ms show the toast twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                MessageUtils.showToast(context, getString(R.string.press_again_exit));
                lastBackPressTime = System.currentTimeMillis();
                return false;
            } else {
                // A second press within the window finishes the activity and then ends the whole
                // process, not just this screen.
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                return super.onKeyDown(keyCode, event);
            }
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
