/*
 * Maps server responses into the row models that ServiceHtmlBuilder renders. Every method returns
 * a new ArrayList, keeps input order, and returns an empty list when the input list is null.
 * Service entries are chosen by prod_info code, and credit-card entries also by sub_prod_info.
 * Entries with empty prod_info are skipped. Service links come from UrlUtils.buildStatisticsUrl,
 * using each entry's id and link URL.
 */
package com.talnerel.wallet.main.service;

import android.text.TextUtils;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.entity.ServiceCommon;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.http.entity.service.CardRecommendation;
import com.talnerel.http.entity.service.Carousel;
import com.talnerel.http.entity.service.LoanRecommendation;
import com.talnerel.http.entity.service.ShenkaRanking;

import java.util.ArrayList;
import java.util.List;

public class ServiceListConverter {
    /**
     * Ads with an empty image_path are dropped. The link depends on click_type: LOCAL uses
     * page_type directly, H5 builds a URL with UrlUtils.buildAdUrl, and any other value, including
     * null, leaves the link empty.
     */
    public static List<Carousel> toCarousels(List<AdBaseBean> beans) {
        List<Carousel> list = new ArrayList<>();
        if (beans == null || beans.isEmpty()) {
            return list;
        }
        for (AdBaseBean bean : beans) {
            if (TextUtils.isEmpty(bean.getImage_path())) {
                continue;
            }
            Carousel carousel = new Carousel();
            carousel.setImgUrl(bean.getImage_path());
            String url = "";
            if ("LOCAL".equals(bean.getClick_type())) {
                url = bean.getPage_type();
            } else if ("H5".equals(bean.getClick_type())) {
                url = UrlUtils.buildAdUrl(bean.getId(), bean.getClick_type(), bean.getLink_url());
            }
            carousel.setUrl(url);
            list.add(carousel);
        }
        return list;
    }

    /**
     * prod_info 产品属性 : 03:银行卡 02:信用卡 01:贷款
     */
    public static List<LoanRecommendation> toBankRecommendations(List<ServiceCommon> commonList) {
        List<LoanRecommendation> list = new ArrayList<>();
        if (commonList == null) {
            return list;
        }
        for (ServiceCommon common : commonList) {
            // The emptiness check guarantees getProd_info() is non-null before equals is called on
            // it.
            if (!TextUtils.isEmpty(common.getProd_info())) {
                if (common.getProd_info().equals("03")) {// 银行
                    LoanRecommendation recommendation = new LoanRecommendation();
                    recommendation.setUrl(UrlUtils.buildStatisticsUrl(common.getId(), common.getLink_url()));
                    recommendation.setImage(common.getIcon_image_path());
                    recommendation.setTitle(common.getProd_name());
                    recommendation.setIconMsg(common.getCorner_text());
                    recommendation.setTip1(common.getProd_desc1());
                    recommendation.setTip2(common.getProd_desc2());
                    recommendation.setTip3(common.getProd_desc3());
                    list.add(recommendation);
                }
            }
        }
        return list;
    }

    /**
     * Keeps entries with prod_info "02" and sub_prod_info "01". Corner text becomes tip2, which
     * the builders test to decide whether to show the tips badge.
     */
    public static List<CardRecommendation> toCardRecommendations(List<ServiceCommon> commonList) {
        List<CardRecommendation> list = new ArrayList<>();
        if (commonList == null) {
            return list;
        }
        for (ServiceCommon common : commonList) {
            if (!TextUtils.isEmpty(common.getProd_info())) {
                if ("02".equals(common.getProd_info())) {// 信用卡
                    if ("01".equals(common.getSub_prod_info())) {// 信用卡 办卡推荐
                        CardRecommendation recommendation = new CardRecommendation();
                        recommendation.setUrl(UrlUtils.buildStatisticsUrl(common.getId(), common.getLink_url()));
                        recommendation.setImg(common.getIcon_image_path());
                        recommendation.setTitle(common.getProd_name());
                        recommendation.setTip(common.getProd_desc1());
                        recommendation.setTip2(common.getCorner_text());
                        list.add(recommendation);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 02： 信用卡
     * 01：贷款
     */
    public static List<LoanRecommendation> toLoanRecommendations(List<ServiceCommon> commonList) {
        List<LoanRecommendation> list = new ArrayList<>();
        if (commonList == null) {
            return list;
        }
        for (ServiceCommon common : commonList) {
            if (!TextUtils.isEmpty(common.getProd_info())) {
                if (common.getProd_info().equals("01")) {// 贷款
                    LoanRecommendation recommendation = new LoanRecommendation();
                    recommendation.setUrl(UrlUtils.buildStatisticsUrl(common.getId(), common.getLink_url()));
                    recommendation.setImage(common.getIcon_image_path());
                    recommendation.setTitle(common.getProd_name());
                    recommendation.setIconMsg(common.getCorner_text());
                    recommendation.setTip1(common.getProd_desc1());
                    recommendation.setTip2(common.getProd_desc2());
                    recommendation.setTip3(common.getProd_desc3());
                    recommendation.setSubProd(common.getSub_prod_info());
                    list.add(recommendation);
                }
            }
        }
        return list;
    }

    /**
     * Keeps entries with prod_info "02" and sub_prod_info "02", so it never overlaps
     * toCardRecommendations. prod_feature and prod_desc1 become the two text lines of a ranking
     * row.
     */
    public static List<ShenkaRanking> toShenkaRankings(List<ServiceCommon> commonList) {
        List<ShenkaRanking> list = new ArrayList<>();
        if (commonList == null) {
            return list;
        }
        for (ServiceCommon common : commonList) {
            if (!TextUtils.isEmpty(common.getProd_info())) {
                if ("02".equals(common.getProd_info())) {// 信用卡
                    if ("02".equals(common.getSub_prod_info())) {// 信用卡 申卡排行
                        ShenkaRanking ranking = new ShenkaRanking();
                        ranking.setUrl(UrlUtils.buildStatisticsUrl(common.getId(), common.getLink_url()));
                        ranking.setImageUrl(common.getIcon_image_path());
                        ranking.setName(common.getProd_name());
                        ranking.setFeatures(common.getProd_feature());
                        ranking.setDescription(common.getProd_desc1());
                        list.add(ranking);
                    }
                }
            }
        }
        return list;
    }
}
