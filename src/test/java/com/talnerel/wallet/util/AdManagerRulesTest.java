/*
 * Tests AdManager's display rules against the app's real HomeAdDao, which keeps each ad's display
 * history between calls. Each call to shownIds builds a fresh AdManager over the same fetched
 * list, so repeated calls act as successive app starts. The ad helper builds ads that started an
 * hour ago and end a given number of hours ahead.
 */
package com.talnerel.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.db.HomeAdDao;
import com.talnerel.wallet.db.HomeAdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The display rules of the home and pop-up ads (AdManager over the app's HomeAdDao): 01 every
 * time, 02 again after ruleNumber days, 03 until shown ruleNumber times; at most maxItemNumber ads
 * at once; ads past their end are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {
    /**
     * The application context; its DAO session carries ad state between the shownIds calls in one
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static AdBaseBean ad(String id, String rule, String number, long endInHours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        AdBaseBean bean = new AdBaseBean();
        bean.setId(id);
        bean.setTitle("广告" + id);
        // Started an hour ago, so every ad is already live.
        bean.setStart_time(f.format(new Date(System.currentTimeMillis() - 3600_000L)));
        // With endInHours 0 the end falls on the current second, so the ad has ended once any
        // later check runs.
        bean.setEnd_time(f.format(new Date(System.currentTimeMillis() + endInHours * 3600_000L)));
        bean.setImage_path("http://127.0.0.1/static/" + id + ".png");
        bean.setClick_type("H5");
        bean.setLink_url("http://127.0.0.1/ad/" + id);
        bean.setPage_type("01");
        bean.setPopup_rule(rule);
        bean.setRule_number(number);
        bean.setClick_number("0");
        return bean;
    }

    private List<String> shownIds(List<AdBaseBean> fetched, int max) {
        List<String> ids = new ArrayList<>();
        // The ad's title ("广告" plus its id) identifies it, in the order AdManager returns them.
        for (HomeAdEntity e : new AdManager().initWithAds(context, fetched).refreshAds().getAdsToShow(max)) {
            ids.add(e.getTitle());
        }
        return ids;
    }

    @Test
    public void eachRuleShowsItsAdAsOftenAsItSays() {
        List<AdBaseBean> fetched = Arrays.asList(ad("1", "01", "0", 240), ad("2", "02", "1", 240), ad("3", "03", "2", 240));

        assertEquals(Arrays.asList("广告1", "广告2", "广告3"), shownIds(fetched, 5));
        // With rule 02 and number 1 the ad waits a day after it is shown; with 03 and number 2, ad
        // 3 has one showing left.
        assertEquals("02 waits a day, 03 has one showing left", Arrays.asList("广告1", "广告3"), shownIds(fetched, 5));
        // The third pass has used up ad 3's two showings, so only the every-time ad remains.
        assertEquals(Arrays.asList("广告1"), shownIds(fetched, 5));

        HomeAdDao dao = ((App) context).getDaoSession().getHomeAdDao();
        // The DAO key is the ad id followed by the merchant code.
        HomeAdEntity daily = dao.load("2" + UserInfoUtils.getMerchantCode(context));
        // 25 × 3600 moves the last showing back 25 hours, in the seconds this field holds, which
        // is just over the one day rule 02 waits.
        daily.setLastDisplayTime(daily.getLastDisplayTime() - 25 * 3600);   // shown a day ago
        dao.update(daily);
        assertEquals("a day later 02 shows again", Arrays.asList("广告1", "广告2"), shownIds(fetched, 5));
    }

    @Test
    public void atMostMaxAdsAreShownAndAnEndedAdIsDropped() {
        List<AdBaseBean> fetched = Arrays.asList(ad("7", "03", "1", 240), ad("8", "03", "1", 240), ad("9", "01", "0", 0));

        // With a maximum of 2, the first two ads fill the slots and ad 9 is left out.
        assertEquals(Arrays.asList("广告7", "广告8"), shownIds(fetched, 2));
        // the pass that finds the ad ended still weighs it, then drops it from the store
        assertEquals("the one not shown keeps its turn", Arrays.asList("广告9"), shownIds(fetched, 2));
        // Fetching nothing shows that ad 9 is no longer in the store.
        assertFalse(shownIds(new ArrayList<>(), 5).contains("广告9"));
    }
}
