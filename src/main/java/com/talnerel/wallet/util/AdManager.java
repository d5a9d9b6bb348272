/*
 * Turns ad records fetched from the network into HomeAdEntity rows stored through HomeAdDao, keeps
 * each ad's display count and last display time across refreshes, and picks which ads to show. A
 * caller chains initWithAds, then refreshAds, then getAdsToShow. initWithAds converts the fetched
 * beans. refreshAds saves them, drops rows whose end time has passed and sorts the stored ads into
 * displayAds by their popup rule. getAdsToShow returns a slice of displayAds and records each
 * shown ad back to the database. selectAdForPager works on any list the caller supplies and
 * rotates through it using an ID saved per page type in CustomerInfoRepository.
 */
package com.talnerel.wallet.util;

import android.content.Context;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.bean.AdPagerType;
import com.talnerel.wallet.common.util.TimeUtils;
import com.talnerel.wallet.db.HomeAdDao;
import com.talnerel.wallet.db.HomeAdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 广告控制器，负责从网络实体转换到数据库存储，广告是否展示的规则
 */
public class AdManager {

    /**
     * Set by init or initWithAds; toEntities and toEntitiesLite read it to get the merchant code.
     */
    private Context context;
    /**
     * Obtained from the App's DAO session; every query, insert, update and delete goes through it,
     * so any method that touches the database needs init or initWithAds first.
     */
    private HomeAdDao homeAdDao;

    /**
     * 获取到的网络实体转换成的存储 实体类集合
     */
    private List<HomeAdEntity> fetchedAds;

    /**
     * 可展示的广告集合
     */
    private List<HomeAdEntity> displayAds;

    /**
     * 待展示的集合
     */
    private List<HomeAdEntity> pendingAds;

    /**
     * 删除数据库中的过期广告
     */
    private void deleteExpiredAds() {
        // Rows are deleted one at a time; an end time equal to the current stamp also counts as
        // expired.
        List<HomeAdEntity> expiredAds = queryExpiredAds();
        for (HomeAdEntity item : expiredAds) {
            homeAdDao.delete(item);
        }
    }

    /**
     * 从数据库加载所有广告
     */
    private List<HomeAdEntity> loadAllAds() {
        return homeAdDao.loadAll();
    }

    /**
     * 查询过期的广告
     */
    private List<HomeAdEntity> queryExpiredAds() {
        // Compares the stored end time with TimeUtils.currentStamp(), so both must use the same
        // stamp unit.
        return homeAdDao.queryBuilder()
                .where(HomeAdDao.Properties.End_time.le(TimeUtils.currentStamp()))
                .build()
                .list();
    }

    /**
     * 获取本地已经存在的广告项
     */
    private List<HomeAdEntity> queryExistingAds(List<HomeAdEntity> fetchedAds) {
        // Runs one database query per fetched ad and leaves out ads with no stored row of the same
        // ID, so an empty result means none of them is stored yet.
        List<HomeAdEntity> existAds = new ArrayList<>();
        for (HomeAdEntity item : fetchedAds) {
            HomeAdEntity value = homeAdDao.queryBuilder()
                    .where(HomeAdDao.Properties.Id.eq(item.getId()))
                    .unique();
            if (value != null) {
                existAds.add(value);
            }
        }
        return existAds;
    }

    /**
     * 合并本地状态
     * 广告使用次数
     * 上次使用时间
     */
    private void mergeLocalState(List<HomeAdEntity> fetchedAds) {
        // Stored rows are read before the write below, so their counters are the ones left by the
        // previous refresh.
        List<HomeAdEntity> existAds = loadAllAds();

        // The fresh entity carries the server's fields; copying the count and last display time
        // from the stored row with the same ID stops insertOrReplace from resetting them to the
        // values set in toEntities.
        for (HomeAdEntity fetchedItem : fetchedAds)
            for (HomeAdEntity existItem : existAds)
                if (fetchedItem.getId().equals(existItem.getId())) {
                    fetchedItem.setDisplayCount(existItem.getDisplayCount());
                    fetchedItem.setLastDisplayTime(existItem.getLastDisplayTime());
                }

        // insertOrReplace overwrites a stored row with the same ID and adds the rest, so after
        // this loop every fetched ad is in the database.
        for (HomeAdEntity homeAdEntity : fetchedAds) {
            homeAdDao.insertOrReplace(homeAdEntity);
        }
    }

    /**
     * 保持常驻显示广告集合
     */
    private void addAlwaysShow(HomeAdEntity item) {
        displayAds.add(item);
    }

    /**
     * 未达到指定展示次数时加入展示集合
     */
    private void addIfUnderLimit(HomeAdEntity item) {
        // Example: rule number 3 allows display counts 0, 1 and 2; once recordDisplay raises the
        // count to 3, the ad is skipped.
        if (item.getDisplayCount() < item.getRuleNumber()) {
            displayAds.add(item);
        }
    }

    /**
     * 忽略设定的时间范围，每隔规则天数，再次使用
     * 如果从未显示过，则必须显示
     */
    private void addIfCooldownElapsed(HomeAdEntity item) {
        Long timeStamp = item.getLastDisplayTime();
        Long current = Long.parseLong(TimeUtils.currentStamp());
        // The stamp difference divided by 3600 is checked against the rule number times 24. With
        // rule number 2 the difference must reach 172800, giving 48. Integer division drops the
        // remainder, so 172799 gives 47 and fails.
        long diff = (current - timeStamp) / 3600;

        // A count of zero shows the ad at once, whatever its last display time, which toEntities
        // sets to the time of conversion.
        if (item.getDisplayCount() == 0 || diff >= item.getRuleNumber() * 24) {
            displayAds.add(item);
        }
    }

    /**
     * Plain insert, used by refreshAds only when none of the fetched IDs is found in the database.
     */
    private void insertAds(List<HomeAdEntity> items) {
        for (HomeAdEntity homeAdEntity : items) {
            homeAdDao.insert(homeAdEntity);
        }
    }

    /**
     * The time strings must match yyyy-MM-dd HH:mm:ss, and the rule and click numbers must be
     * numeric text, because Long.parseLong throws NumberFormatException otherwise. The display
     * count is not set here.
     */
    private List<HomeAdEntity> toEntities(List<AdBaseBean> netModels) {
        List<HomeAdEntity> adEntities = new ArrayList<>();
        for (AdBaseBean netModel : netModels) {
            HomeAdEntity temp = new HomeAdEntity();

            //广告的id为平台广告ID与商户号的组合,这样一个广告就可以针对多个商户
            temp.setId(netModel.getId().concat(UserInfoUtils.getMerchantCode(context)));
            temp.setTitle(netModel.getTitle());

            temp.setStartTime(Long.parseLong(TimeUtils.parseToStamp(netModel.getStart_time(), "yyyy-MM-dd HH:mm:ss")));
            temp.setEndTime(Long.parseLong(TimeUtils.parseToStamp(netModel.getEnd_time(), "yyyy-MM-dd HH:mm:ss")));

            temp.setImagePath(netModel.getImage_path());

            temp.setClickType(netModel.getClick_type());
            //获取广告地址
            temp.setAdUrl(UrlUtils.buildAdUrl(netModel.getId(), netModel.getClick_type(),
                    netModel.getLink_url()));

            //广告在哪些页面展示
            temp.setPageType(netModel.getPage_type());
            //广告按什么规则展示
            temp.setPopupRule(netModel.getPopup_rule());
            temp.setRuleNumber(Long.parseLong(netModel.getRule_number()));

            temp.setClickNumber(Long.parseLong(netModel.getClick_number()));
            //写入数据库时,记录当前时间
            temp.setLastDisplayTime(Long.parseLong(TimeUtils.currentStamp()));
            adEntities.add(temp);
        }
        return adEntities;
    }

    /**
     * 记录 广告展示次数
     * 同时更新上次展示时间
     */
    private void recordDisplay(List<HomeAdEntity> items) {
        if (items == null || items.size() == 0)
            return;

        for (HomeAdEntity item : items) {
            // A null count stays null; otherwise it goes up by one. The entity is then written
            // back with the current time.
            item.setDisplayCount(item.getDisplayCount() == null ? null : item.getDisplayCount() + 1);
            item.setLastDisplayTime(Long.parseLong(TimeUtils.currentStamp()));
            // update matches the stored row by its key, so the entity must already be in the
            // database.
            updateAd(item);
        }
    }

    /**
     * 更新数据库中的广告实体
     */
    private void updateAd(HomeAdEntity item) {
        homeAdDao.update(item);
    }

    /**
     * 将没有展示的项目也更新
     */
    private void recordPendingDisplay(List<HomeAdEntity> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        // Same steps as recordDisplay, applied to pendingAds whenever getAdsToShow records a
        // display.
        for (HomeAdEntity item : items) {
            item.setDisplayCount(item.getDisplayCount() == null ? null : item.getDisplayCount() + 1);
            item.setLastDisplayTime(Long.parseLong(TimeUtils.currentStamp()));
            updateAd(item);
        }
    }

    /**
     * 获取待显示的广告列表
     */
    public List<HomeAdEntity> getAdsToShow(int maxItemNumber) {
        //没有指定最大项目数量,则全部展示
        if (maxItemNumber == 0) {
            // Returns the live list without recording anything, so ads fetched this way keep their
            // counts.
            return displayAds;
        }

        //当前可显示的数量, 小于最大可显示数量
        if (displayAds.size() <= maxItemNumber) {
            //记录广告展示过一次
            recordDisplay(displayAds);
            recordPendingDisplay(pendingAds);
            return displayAds;
        }

        // subList is a view backed by displayAds, so a change to either shows in the other.
        // Example: with five display ads and a maximum of 3, the first three are recorded and
        // returned.
        List<HomeAdEntity> adsToShow = displayAds.subList(0, maxItemNumber);

        //记录广告展示过一次
        recordDisplay(adsToShow);
        recordPendingDisplay(pendingAds);
        return adsToShow;
    }

    /**
     * 根据请求的类型，从集合中获取下一个广告
     * 并从优先级上微调展示顺序
     */
    public List<HomeAdEntity> selectAdForPager(AdPagerType pagerType, List<HomeAdEntity> sourceList) {
        // An empty source list returns an empty list and leaves the saved ID unchanged.
        if (sourceList.size() == 0)
            return new ArrayList<>();

        // The saved ID for HomeAd, ServiceAd and InitAd is kept in CustomerInfoRepository's
        // address, phone and email values respectively, and is written back below.
        CustomerInfoRepository infoRepository = new CustomerInfoRepository();
        // A page type with no case keeps this empty string. The empty string sorts before any
        // non-empty one, so the first item with a non-empty ID is picked and no ID is saved.
        String id = "";
        switch (pagerType) {
            case HomeAd:
                id = infoRepository.getCustomerAddress();
                break;
            case ServiceAd:
                id = infoRepository.getCustomerPhone();
                break;
            case InitAd:
                id = infoRepository.getCustomerEmail();
                break;
        }

        LogUtils.debug("AdsRulesUtils","类型:"+pagerType.name()+"\n本地ID:"+id);

        List<HomeAdEntity> adList1 = new ArrayList<>();
        for (HomeAdEntity item : sourceList) {
            //取第一个ID大于本地记录ID的广告
            if (id.compareTo(item.getId()) < 0) {
                adList1.add(item);
                break;
            }
        }
        //没有找到大于本地记录ID的广告
        if (adList1.size() == 0) {
            // When no ID is larger, it wraps round to the first item; with "D" saved over A, C, D,
            // it picks A.
            adList1.add(sourceList.get(0));
        }

        //将展示过的广告ID记录在本地形成下一次的广告查找条件
        if (pagerType == AdPagerType.HomeAd) {
            // Saving the chosen ID makes the next call for this page type pick the following ad,
            // so repeated calls cycle through the list.
            infoRepository.setCustomerAddress(adList1.get(0).getId());
        } else if (pagerType == AdPagerType.ServiceAd) {
            infoRepository.setCustomerPhone(adList1.get(0).getId());
        } else if (pagerType == AdPagerType.InitAd) {
            infoRepository.setCustomerEmail(adList1.get(0).getId());
        }

        //记录展示过一次
        recordDisplay(adList1);
        return adList1;
    }

    /**
     * 初始化广告管理类
     */
    public AdManager init(Context context) {
        // Sets only the context and DAO and leaves the ad lists null. That suits selectAdForPager
        // and toEntitiesLite, but not refreshAds or getAdsToShow.
        this.context = context;
        // The application context must be an App, or the cast throws ClassCastException.
        App application = (App) this.context.getApplicationContext();
        this.homeAdDao = application.getDaoSession().getHomeAdDao();
        return this;
    }

    /**
     * Sets up the same context and DAO as init, converts the fetched beans and starts empty
     * display and pending lists; refreshAds must run next to fill displayAds.
     */
    public AdManager initWithAds(Context context, List<AdBaseBean> netModels) {
        this.context = context;
        App application = (App) this.context.getApplicationContext();
        this.homeAdDao = application.getDaoSession().getHomeAdDao();

        this.fetchedAds = toEntities(netModels);

        this.displayAds = new ArrayList<>();
        this.pendingAds = new ArrayList<>();
        return this;
    }

    /**
     * 刷新广告,并生成待显示广告列表
     */
    public AdManager refreshAds() {
        // Because the fetched ads are saved first, the check below finds every one of them. The
        // insertAds branch is therefore reached only when the fetched list is empty, and
        // existingAds then becomes every stored row.
        mergeLocalState(this.fetchedAds);
        List<HomeAdEntity> existingAds = queryExistingAds(this.fetchedAds);
        if (existingAds == null || existingAds.size() == 0) {
            insertAds(this.fetchedAds);
            existingAds = loadAllAds();
        }

        // Deletion runs after existingAds is gathered; the rules loop below still works on that
        // list.
        deleteExpiredAds();

        for (HomeAdEntity item : existingAds) {
            // Rule 01 always shows the ad, 02 shows it again once addIfCooldownElapsed's wait has
            // passed, and 03 stops after a set number of displays; any other code adds nothing.
            switch (item.getPopupRule()) {
                //每次都展示
                case "01":
                    addAlwaysShow(item);
                    break;
                //多久后重新展示
                case "02":
                    addIfCooldownElapsed(item);
                    break;
                //未达到指定次数时展示
                case "03":
                    addIfUnderLimit(item);
                    break;
            }
        }
        return this;
    }

    /**
     * Builds entities with only the combined ID, image path and ad URL set, and stores nothing; it
     * reads the context, so init must run first.
     */
    public List<HomeAdEntity> toEntitiesLite(List<AdBaseBean> netModels) {
        List<HomeAdEntity> adEntities = new ArrayList<>();
        for (AdBaseBean netModel : netModels) {
            HomeAdEntity temp = new HomeAdEntity();

            //广告的id为平台广告ID与商户号的组合,这样一个广告就可以针对多个商户
            temp.setId(netModel.getId().concat(UserInfoUtils.getMerchantCode(context)));

            temp.setImagePath(netModel.getImage_path());

            //获取广告地址
            temp.setAdUrl(UrlUtils.buildAdUrl(netModel.getId(), netModel.getClick_type(),
                    netModel.getLink_url()));

            adEntities.add(temp);
        }
        return adEntities;
    }
}
