/*
 * Persists collected coupons through a DAO taken from the App's DAO session. Each query is
 * filtered by the current merchant code from UserInfoUtils. saveCoupon copies a CouponCustomerBean
 * into a CouponEntity stamped with that code and inserts or replaces it. loadAllCoupons and
 * findCouponByBankNo copy entities back into new beans. removeCoupon and replaceAllCoupons delete
 * rows matching the current merchant code.
 */
package com.talnerel.wallet.main.coupon;

import android.content.Context;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.db.CouponDao;
import com.talnerel.wallet.db.CouponEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券领券类的数据持久化类，与优惠券dao对接，根据dao的数据处理业务逻辑
 *
 */

public class CouponStore {
    private CouponDao couponDao;
    private Context context;

    /**
     * The context's application object must be the App class, or this cast throws.
     */
    public CouponStore(Context context) {
        this.context = context;
        App myApplication = (App) context.getApplicationContext();
        couponDao = myApplication.getDaoSession().getCouponDao();
    }

    /**
     * The stored customer number is the current merchant code, not a field of the bean; this is
     * what ties the row to the merchant in later queries. insertOrReplace overwrites a row that
     * has the same key.
     */
    public void saveCoupon(CouponCustomerBean couponCustomer) {
        CouponEntity city = new CouponEntity();
        String customerNO = UserInfoUtils.getMerchantCode(context);
        city.setCustomerNo(customerNO);
        city.setCustomerName(couponCustomer.getCustomerName());
        city.setBankCustomerNo(couponCustomer.getBankCustomerNo());
        city.setLmNo(couponCustomer.getLmNo());
        city.setBuyCount(couponCustomer.getBuyCount());
        city.setRecommendCusNo(couponCustomer.getRecommendCusNo());
        city.setRecommendFacePriceType(couponCustomer.getRecommendFacePriceType());
        city.setFacePrice(couponCustomer.getFacePrice());
        city.setCharge(couponCustomer.isCharge());
        couponDao.insertOrReplace(city);
    }

    public void removeCoupon(String couponNo) {
        // unique() expects at most one row for this bank customer number and merchant; when no row
        // matches, nothing is deleted.
        CouponEntity entity = couponDao.queryBuilder()
                .where(CouponDao.Properties.BankCustomerNo.eq(couponNo))
                .where(CouponDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(context)))
                .build().unique();
        if (entity != null) {
            couponDao.delete(entity);
        }
    }

    /**
     * 用新的优惠券列表替换老的
     */
    public void replaceAllCoupons(List<CouponCustomerBean> collectedCoupons) {
        //取出当前商户的所有优惠券
        List<CouponEntity> coupons = couponDao.queryBuilder().where(CouponDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(context)))
                .build().list();
        //先全部删除
        couponDao.deleteInTx(coupons);
        // The merchant's old rows are already deleted at this point, so a null or empty list
        // leaves the merchant with no stored coupons.
        if (collectedCoupons == null || collectedCoupons.size() == 0) {
            return;
        }

        // Each coupon goes through saveCoupon and is therefore stamped with the current merchant
        // code.
        for (CouponCustomerBean coupon : collectedCoupons) {
            saveCoupon(coupon);
        }
    }

    /**
     * Returns an empty list, not null, when the merchant has no rows. The beans are new objects,
     * so editing them does not change the database until they are saved.
     */
    public List<CouponCustomerBean> loadAllCoupons() {
        List<CouponCustomerBean> couponCustomerBeans = new ArrayList<>();
        List<CouponEntity> coupons =
                couponDao.queryBuilder()
                        .where(CouponDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(context)))
                        .build().list();
        for (CouponEntity coupon : coupons) {
            CouponCustomerBean bean = new CouponCustomerBean();
            bean.setCustomerName(coupon.getCustomerName());
            bean.setBankCustomerNo(coupon.getBankCustomerNo());
            bean.setLmNo(coupon.getLmNo());
            bean.setBuyCount(coupon.getBuyCount());
            bean.setRecommendCusNo(coupon.getRecommendCusNo());
            bean.setRecommendFacePriceType(coupon.getRecommendFacePriceType());
            bean.setFacePrice(coupon.getFacePrice());
            bean.setCharge(coupon.getCharge());
            couponCustomerBeans.add(bean);
        }
        return couponCustomerBeans;
    }

    /**
     * 根据银行客户号查询优惠券
     */
    public CouponCustomerBean findCouponByBankNo(String customerNo) {
        CouponEntity coupon =
                couponDao.queryBuilder()
                        .where(CouponDao.Properties.BankCustomerNo.eq(customerNo))
                        .where(CouponDao.Properties.CustomerNo.eq(UserInfoUtils.getMerchantCode(context)))
                        .build().unique();
        // Null means no coupon with this bank customer number is stored under the current
        // merchant.
        if (coupon == null) {
            return null;
        }
        CouponCustomerBean bean = new CouponCustomerBean();
        bean.setCustomerName(coupon.getCustomerName());
        bean.setBankCustomerNo(coupon.getBankCustomerNo());
        bean.setLmNo(coupon.getLmNo());
        bean.setBuyCount(coupon.getBuyCount());
        bean.setRecommendCusNo(coupon.getRecommendCusNo());
        bean.setRecommendFacePriceType(coupon.getRecommendFacePriceType());
        bean.setFacePrice(coupon.getFacePrice());
        bean.setCharge(coupon.getCharge());
        return bean;
    }

}
