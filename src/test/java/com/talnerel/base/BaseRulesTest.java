package com.talnerel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.DateUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BaseRulesTest {

    @Test
    public void loginInfoIsSavedReadUnderEveryNameAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        LoginUserInfo info = new Gson().fromJson("{\"merKey\":\"MK1\",\"merchantCode\":\"M100\",\"partnerNo\":\"P9\","
                + "\"legalPerson\":\"张三丰\",\"personalData\":{\"phoneNo\":\"13800000000\",\"personalName\":\"张三丰\","
                + "\"identityNo\":\"110101199001011234\"},\"billingCardData\":{\"bankName\":\"工商银行\","
                + "\"cardNo\":\"6222021234567890\"}}", LoginUserInfo.class);
        UserInfoUtils.saveLoginInfo(context, true, "LK-1", info);
        UserInfoUtils.setUserLogined(true);

        assertTrue(UserInfoUtils.isUserLogined(context));
        assertEquals("13800000000", UserInfoUtils.getUsername(context));
        assertEquals("LK-1", UserInfoUtils.getToken(context));
        assertEquals("M100", UserInfoUtils.getCustomerNo(context));
        assertEquals("P9", UserInfoUtils.getPartnerNo(context));
        assertEquals("6222021234567890", UserInfoUtils.getAccountNo(context));
        assertFalse(UserInfoUtils.getCardNo(context).contains("1234567"));

        UserInfoUtils.clearUserInfo(context);
        assertFalse(UserInfoUtils.isUserLogined(context));
        assertEquals("", UserInfoUtils.getToken(context));
        assertEquals("", UserInfoUtils.getCurrentMerchantCode());
    }

    @Test
    public void dateRules() {
        assertEquals("2024-02-29", DateUtils2.nextDay("2024-02-28"));
        assertEquals("2024-01-01", DateUtils2.nextDay("2023-12-31"));
        assertEquals("no date", DateUtils2.nextDay("no date"));

        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(DateUtils2.getMondayMillis());
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, monday.get(Calendar.HOUR_OF_DAY));
        assertTrue(System.currentTimeMillis() - monday.getTimeInMillis() < TimeUnit.DAYS.toMillis(7));

        assertEquals("2024-03-05 08:09:10", DateTimeUtil.formatDateTime("20240305080910"));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year + "-03-05 08:09:10", DateTimeUtil.formatTradeTime("0305080910"));
        assertEquals(8, DateTimeUtil.getCurrentDate().length());
    }

    @Test
    public void anH5AdLinkWithoutAQueryGetsOne() {
        String url = UrlUtils.buildAdUrl("7", "H5", "https://ad.example/a%20b");
        assertTrue(url, url.startsWith("https://ad.example/a%20b?customerNo="));
        assertTrue(url, url.contains("&advertisement_id=7&"));
    }

    @Test
    public void aSecondClickWithin800MsIsFast() {
        assertFalse(RxLifecycleActivity.isFastClick());
        assertTrue(RxLifecycleActivity.isFastDoubleClick());
        SystemClock.sleep(800);
        assertFalse(RxLifecycleActivity.isFastClick());
    }
}
