package com.talnerel.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.activity.trade_record.TradeRecordActivity;
import com.talnerel.wallet.main.service.AllServiceFragment;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The main screen after login: three tabs, each with its content from the stand-in server, and a
 * Home menu that opens its module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainScreenTest {

    @Test
    public void tabsShowTheirContent() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        assertEquals(3, nav.getMenu().size());
        // Home: the head menu and the grid come from walletApp/homepage/getSudoku.
        ViewGroup head = main.findViewById(R.id.head_menu_layout);
        RecyclerView grid = main.findViewById(R.id.grid_recycler_view);
        // Until then Home shows the menus bundled in assets; the server's come with the pull-to-refresh
        // that autoRefresh() starts after its delay and animation: let the clock run.
        for (int i = 0; i < 10; i++) {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        MerchantSession.await(() -> HomeAppConfig.getGridApps(app).size() == 13);
        assertEquals(4, head.getChildCount());
        // and the refresh header has closed again: nothing of it lies over the head menu
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, main.findViewById(R.id.header_layout).getHeight());
        assertEquals(HomeAppConfig.displayLimit, grid.getAdapter().getItemCount());

        nav.setSelectedItemId(R.id.action_mine);
        shadowOf(main.getMainLooper()).idle();
        TextView merchantNo = main.findViewById(R.id.tv_merchant_no);
        assertEquals("商户号" + UserInfoUtils.getMerchantCode(app), merchantNo.getText().toString());

        nav.setSelectedItemId(R.id.action_service);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AllServiceFragment && f.isVisible()));
    }

    @Test
    public void headMenuOpensItsModule() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup head = main.findViewById(R.id.head_menu_layout);
        MerchantSession.await(() -> head.getChildCount() == 4);

        // The third head item is 交易查询 (page type 10).
        head.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeRecordActivity.class.getName(), next.getComponent().getClassName());
    }
}
