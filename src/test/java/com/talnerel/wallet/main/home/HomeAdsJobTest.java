package com.talnerel.wallet.main.home;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CarouselView;
import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen asks the ad server, with a signed and encrypted request, for the adverts of its
 * pop-up and banner channels: the pop-up shows, the banner pages through the banner channel's two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeAdsJobTest {

    @Test
    public void homeShowsItsChannelsAdverts() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarouselView banner = main.findViewById(R.id.banner_view);
        ViewPager pages = (ViewPager) banner.getChildAt(0);

        MerchantSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && pages.getAdapter().getCount() != 1);
        assertEquals(2, pages.getAdapter().getCount());
    }
}
