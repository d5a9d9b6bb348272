/*
 * Holds one DAO per table for a session: the constructor copies each DaoConfig from DaoMaster's
 * map, gives the copy an identity scope of the requested type, builds the DAO on it and registers
 * the DAO under its entity class. Because the copies belong to this session, each session caches
 * entities separately, and clear empties those caches without touching the database.
 */
package com.talnerel.wallet.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones rather than DaoMaster's shared configs, so their identity scopes belong to this
     * session alone.
     */
    private final DaoConfig homeAdDaoConfig;
    private final DaoConfig customerDataDaoConfig;
    private final DaoConfig couponDaoConfig;
    private final DaoConfig noPayQrcodeOrderInfoDaoConfig;

    private final HomeAdDao homeAdDao;
    private final CustomerDataDao customerDataDao;
    private final CouponDao couponDao;
    private final NoPayQrcodeOrderInfoDao noPayQrcodeOrderInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a class DaoMaster did not register, and clone would then throw;
        // cloning before initIdentityScope keeps the master's config free of any cache.
        homeAdDaoConfig = daoConfigMap.get(HomeAdDao.class).clone();
        homeAdDaoConfig.initIdentityScope(type);

        customerDataDaoConfig = daoConfigMap.get(CustomerDataDao.class).clone();
        customerDataDaoConfig.initIdentityScope(type);

        couponDaoConfig = daoConfigMap.get(CouponDao.class).clone();
        couponDaoConfig.initIdentityScope(type);

        noPayQrcodeOrderInfoDaoConfig = daoConfigMap.get(NoPayQrcodeOrderInfoDao.class).clone();
        noPayQrcodeOrderInfoDaoConfig.initIdentityScope(type);

        // Each DAO is built on its config only after initIdentityScope, so it works with this
        // session's scope.
        homeAdDao = new HomeAdDao(homeAdDaoConfig, this);
        customerDataDao = new CustomerDataDao(customerDataDaoConfig, this);
        couponDao = new CouponDao(couponDaoConfig, this);
        noPayQrcodeOrderInfoDao = new NoPayQrcodeOrderInfoDao(noPayQrcodeOrderInfoDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity methods can route, for
        // example, a CustomerData object to customerDataDao.
        registerDao(HomeAdEntity.class, homeAdDao);
        registerDao(CustomerData.class, customerDataDao);
        registerDao(CouponEntity.class, couponDao);
        registerDao(NoPayQrcodeOrderInfo.class, noPayQrcodeOrderInfoDao);
    }

    public void clear() {
        // Drops cached entities only; rows stay in the database, and the next load builds new
        // objects instead of returning earlier instances.
        homeAdDaoConfig.clearIdentityScope();
        customerDataDaoConfig.clearIdentityScope();
        couponDaoConfig.clearIdentityScope();
        noPayQrcodeOrderInfoDaoConfig.clearIdentityScope();
    }

    public HomeAdDao getHomeAdDao() {
        return homeAdDao;
    }

    public CustomerDataDao getCustomerDataDao() {
        return customerDataDao;
    }

    public CouponDao getCouponDao() {
        return couponDao;
    }

    public NoPayQrcodeOrderInfoDao getNoPayQrcodeOrderInfoDao() {
        return noPayQrcodeOrderInfoDao;
    }

}
