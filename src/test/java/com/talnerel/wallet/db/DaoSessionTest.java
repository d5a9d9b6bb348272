/*
 * Works directly on greenDAO sessions opened over a database with no name, which SQLiteOpenHelper
 * keeps in memory. JUnit makes a new instance per test, so each test gets its own session and
 * starts from empty tables.
 */
package com.talnerel.wallet.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The rules the DAOs keep: a coupon row per merchant and bank customer number, expired ads found by end time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DaoSessionTest {

    private final DaoSession session = DaoMaster.newDevSession(RuntimeEnvironment.getApplication(), null);

    private CouponEntity coupon(String merchant, String bankNo, String price) {
        CouponEntity c = new CouponEntity();
        c.setCustomerNo(merchant);
        c.setBankCustomerNo(bankNo);
        c.setFacePrice(price);
        return c;
    }

    @Test
    public void couponOfTheSameMerchantAndBankNumberIsReplaced() {
        CouponDao dao = session.getCouponDao();
        dao.insertOrReplace(coupon("M1", "B1", "10"));
        dao.insertOrReplace(coupon("M2", "B1", "20"));
        // The third insert has the same merchant and bank number as the first and replaces it,
        // while M2 with the same bank number stays. So M1 has one row priced 30, and the table has
        // two rows.
        dao.insertOrReplace(coupon("M1", "B1", "30"));
        List<CouponEntity> m1 = dao.queryBuilder().where(CouponDao.Properties.CustomerNo.eq("M1")).build().list();
        assertEquals(1, m1.size());
        assertEquals("30", m1.get(0).getFacePrice());
        assertEquals(2, dao.count());
    }

    @Test
    public void adsEndingByNowAreExpired() {
        HomeAdDao dao = session.getHomeAdDao();
        HomeAdEntity old = new HomeAdEntity();
        old.setId("1M1");
        old.setEndTime(100L);
        HomeAdEntity live = new HomeAdEntity();
        live.setId("2M1");
        live.setEndTime(300L);
        dao.insert(old);
        dao.insert(live);
        // The end time of 100 is at or before 200 and is returned; 300 is not. The returned row's
        // display count reads 0, though the test never set it.
        List<HomeAdEntity> expired = dao.queryBuilder().where(HomeAdDao.Properties.End_time.le("200")).build().list();
        assertEquals(1, expired.size());
        assertEquals("1M1", expired.get(0).getId());
        assertEquals(Long.valueOf(0), expired.get(0).getDisplayCount());
    }
}
