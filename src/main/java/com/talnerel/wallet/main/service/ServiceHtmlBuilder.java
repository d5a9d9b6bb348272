/*
 * Turns service and ad data from the server into full HTML pages. Each page builder loads a
 * bundled template from assets, parses it with Jsoup, and appends markup into containers that it
 * finds by id. buildServiceHtml is the entry point: it chooses converters from
 * ServiceListConverter by ServiceType, then passes the resulting lists to one of four page
 * builders, each with its own template. Every field goes through escapeHtml before String.format
 * inserts it into a row. If buildServiceHtml catches an IOException or NullPointerException from a
 * builder, it prints it and returns an empty string.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.ServiceCommon;
import com.talnerel.http.entity.service.CardRecommendation;
import com.talnerel.http.entity.service.Carousel;
import com.talnerel.http.entity.service.LoanRecommendation;
import com.talnerel.http.entity.service.ServiceAndAdBean;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.http.entity.service.ShenkaRanking;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Holds only static methods and no fields, so separate builds share no state.
 */
public class ServiceHtmlBuilder {
    /**
     * 根据数据 生成HTML
     */
    public static String buildServiceHtml(Context context, ServiceAndAdBean bean, ServiceType type) {
        // bean must be non-null. It is read before any try block, so a null bean throws to the
        // caller instead of producing an empty string. Ads are converted for every type, but the
        // BANK branch does not use them.
        List<ServiceCommon> serviceCommonList = bean.getServiceCommonList();
        List<Carousel> carousels = ServiceListConverter.toCarousels(bean.getAdBaseBeanList());
        // The home page needs both the loan list (prod_info "01") and the card-recommendation
        // list. The converters always return a list, never null, so the toString calls in the logs
        // below cannot hit null.
        if (type == ServiceType.ALL_SERVICE) {
            List<LoanRecommendation> loanRecommendation = ServiceListConverter.toLoanRecommendations(serviceCommonList);
            List<CardRecommendation> cardRecommendation = ServiceListConverter.toCardRecommendations(serviceCommonList);
            LogUtils.debug("HtmlUtils", "首页——贷款推荐：" + loanRecommendation.toString());
            LogUtils.debug("HtmlUtils", "首页——办卡推荐：" + cardRecommendation.toString());
            try {
                return buildAllServiceHtml(context, carousels, loanRecommendation, cardRecommendation);
            } catch (IOException e) {
                // The exception is only printed. Control then falls through to the final return,
                // so the caller gets an empty string.
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException is handled the same way, for example one thrown when
                // appending to a container that first() did not find in the template.
                e.printStackTrace();
            }
        } else if (type == ServiceType.LOAN) {
            List<LoanRecommendation> loanRecommendation = ServiceListConverter.toLoanRecommendations(serviceCommonList);
            LogUtils.debug("HtmlUtils", "贷款——贷款推荐：" + loanRecommendation.toString());
            try {
                return buildLoanHtml(context, carousels, loanRecommendation);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (type == ServiceType.CARD) {
            // Both card lists come from prod_info "02" entries and do not overlap: sub-product
            // "01" feeds the recommendation pager and "02" feeds the ranking.
            List<CardRecommendation> cardRecommendation = ServiceListConverter.toCardRecommendations(serviceCommonList);
            List<ShenkaRanking> shenkaRanking = ServiceListConverter.toShenkaRankings(serviceCommonList);
            LogUtils.debug("HtmlUtils", "信用卡——办卡推荐：" + cardRecommendation.toString());
            LogUtils.debug("HtmlUtils", "信用卡——申卡排行：" + shenkaRanking.toString());
            try {
                return buildCardHtml(context, carousels, cardRecommendation, shenkaRanking);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (type == ServiceType.BANK) {
            // Bank rows reuse LoanRecommendation and are filled from prod_info "03" entries. The
            // bank page has no carousel, so no ads are passed to it.
            List<LoanRecommendation> bankRecommendation = ServiceListConverter.toBankRecommendations(serviceCommonList);
            LogUtils.debug("HtmlUtils", "信用卡——银行：" + bankRecommendation.toString());
            try {
                return buildBankHtml(context, bankRecommendation);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Reached for any other ServiceType, for a null type, or after a caught exception.
        return "";
    }

    /**
     * Renders the bank page. Each entry becomes one row appended under #bank-list, in list order.
     * bankRecommendation must be non-null. An empty list leaves the container exactly as the
     * template has it.
     */
    public static String buildBankHtml(Context context, List<LoanRecommendation> bankRecommendation) throws IOException {
        String html = readAssetFile(context, "service/bank.html");
        // Jsoup records the service asset folder as the document's base URI for resolving relative
        // links.
        Element document = Jsoup.parse(html, "file:///android_asset/service/");
        // 银行推荐
        Element bankList = document.select("#bank-list").first();
        for (LoanRecommendation loanRecommendation : bankRecommendation) {
            String province = "";
            // A null or empty corner text selects the plain row. Otherwise the row gets an extra
            // DK-tips link that shows the corner text.
            if (TextUtils.isEmpty(loanRecommendation.getIconMsg())) {
                // Placeholders are filled in order: link, icon, title, tip1, tip2, tip3.
                // escapeHtml turns any null field into the literal text "null".
                province = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loanRecommendation.getUrl()),
                        escapeHtml(loanRecommendation.getImage()),
                        escapeHtml(loanRecommendation.getTitle()),
                        escapeHtml(loanRecommendation.getTip1()),
                        escapeHtml(loanRecommendation.getTip2()),
                        escapeHtml(loanRecommendation.getTip3())
                );
            } else {
                // In this branch only iconMsg, tip2 and tip3 are mapped from null to empty, so
                // they render blank instead of "null". iconMsg is already known to be non-empty
                // here.
                province = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "<a href=\"#\" class=\"DK-tips\">%s</a></div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loanRecommendation.getUrl()),
                        escapeHtml(loanRecommendation.getImage()),
                        escapeHtml(loanRecommendation.getTitle()),
                        escapeHtml(loanRecommendation.getTip1()),
                        escapeHtml(loanRecommendation.getIconMsg() == null ? "" : loanRecommendation.getIconMsg()),
                        escapeHtml(loanRecommendation.getTip2() == null ? "" : loanRecommendation.getTip2()),
                        escapeHtml(loanRecommendation.getTip3() == null ? "" : loanRecommendation.getTip3())
                );
            }
            // append parses the string as HTML and adds its nodes as the container's last
            // children, which keeps rows in list order.
            bankList.append(province);
        }
        // Serializes the whole modified document back into one string.
        return document.html();
    }

    /**
     * 信用卡资讯-办卡推荐、申卡排行
     */
    public static String buildCardHtml(Context context, List<Carousel> carousels, List<CardRecommendation> cardRecommendation, List<ShenkaRanking> shenkaRanking) throws IOException {
        // Renders the card page: a carousel, a recommendation pager with up to eight entries per
        // slide, and a ranking list of at most four. cardRecommendation and shenkaRanking must be
        // non-null.
        String html = readAssetFile(context, "service/card.html");
        Element document = Jsoup.parse(html, "file:///android_asset/service/");

        // 广告信息
        if (carousels == null) {
            // A null list is replaced with a new one so the fallback below has a list to fill.
            carousels = new ArrayList<>();
        }
        // With no ads, two bundled banner images with empty links are shown. If the caller passed
        // an empty list, the defaults are added to that same list.
        if (carousels.size() == 0) {
            Carousel carousel01 = new Carousel();
            carousel01.setImgUrl("img/dw-banner01.jpg");
            carousel01.setUrl("");
            carousels.add(carousel01);
            Carousel carousel02 = new Carousel();
            carousel02.setImgUrl("img/dw-banner02.jpg");
            carousel02.setUrl("");
            carousels.add(carousel02);
        }
        Element carouselList = document.select("#swiper-wrapper").first();
        // Each ad becomes one swiper-slide, with its link wrapping the image.
        for (Carousel carousel : carousels) {
            carouselList.append(String.format("<div class=\"swiper-slide\"><a href=\"%s\"><img src=\"%s\"></a></div>", escapeHtml(carousel.getUrl()), escapeHtml(carousel.getImgUrl())));
        }

        // 办卡推荐
        Element swiperWrapperB = document.select("#swiper-wrapperB").first();
        // 推荐列表数量
        int recommendationCount = cardRecommendation.size();
        // 实际在一个Slide中的数量（每页8条）
        List<Integer> countInSlides = new ArrayList<>();
        // Worked example: 19 recommendations give pageCount 2 and lastPageCount 3, so the slides
        // hold [8, 8, 3]. 16 give [8, 8], 5 give [5], and 0 gives [0], which is one empty slide.
        if (recommendationCount <= 8) {
            countInSlides.add(recommendationCount);
        } else {
            int lastPageCount = recommendationCount % 8;
            int pageCount = recommendationCount / 8;
            for (int index = 0; index < pageCount; index++) {
                countInSlides.add(8);
            }
            // Prevents a trailing empty slide when the count is an exact multiple of eight.
            if (lastPageCount != 0) {
                countInSlides.add(lastPageCount);
            }
        }
        // The first pass creates every empty slide with a unique id, swiper-wrapperB-childN, so
        // the second pass can select each slide by that id.
        for (int index = 0; index < countInSlides.size(); index++) {
            swiperWrapperB.append(String.format("<div class=\"swiper-slide swiper-slideB\">\n" +
                            "<dl class=\"clear\" id=\"%s\">\n" +
                            "</dl>\n" +
                            "</div>",
                    "swiper-wrapperB-child" + index));
        }
        // The second pass fills slide N from the sublist starting at N*8, taking that slide's
        // count. For [8, 8, 3] the ranges are 0–8, 8–16 and 16–19, so the sublist bounds never
        // exceed the list size.
        for (int index = 0; index < countInSlides.size(); index++) {
            Element swiperWrapperBChild = document.select("#swiper-wrapperB-child" + index).first();
            int startIndex = index * 8;
            for (CardRecommendation recommendation : cardRecommendation.subList(startIndex, startIndex + countInSlides.get(index))) {
                // Entries without tip2 leave out the tips badge. When present, the badge comes
                // before the title paragraph.
                if (TextUtils.isEmpty(recommendation.getTip2())) {
                    swiperWrapperBChild.append(String.format("<dd>\n" +
                                    "<a href=\"%s\">\n" +
                                    "<img src=\"%s\" />\n" +
                                    "<p>%s<br><span>%s</span></p>\n" +
                                    "</a>\n" +
                                    "</dd>",
                            escapeHtml(recommendation.getUrl()),
                            escapeHtml(recommendation.getImg()),
                            escapeHtml(recommendation.getTitle()),
                            escapeHtml(recommendation.getTip())
                    ));
                } else {
                    swiperWrapperBChild.append(String.format("<dd>\n" +
                                    "<a href=\"%s\">\n" +
                                    "<img src=\"%s\" />\n" +
                                    "<samp class=\"tips\">%s</samp>\n" +
                                    "<p>%s<br><span>%s</span></p>\n" +
                                    "</a>\n" +
                                    "</dd>",
                            escapeHtml(recommendation.getUrl()),
                            escapeHtml(recommendation.getImg()),
                            escapeHtml(recommendation.getTip2()),
                            escapeHtml(recommendation.getTitle()),
                            escapeHtml(recommendation.getTip())
                    ));
                }
            }
        }

        // 申卡排行
        List<ShenkaRanking> shenkaRankings;
        // Only the first four rankings are shown, in list order. A shorter list is shown whole,
        // and an empty list adds no rows.
        if (shenkaRanking.size() >= 4) {
            shenkaRankings = shenkaRanking.subList(0, 4);
        } else {
            shenkaRankings = shenkaRanking;
        }
        // order numbers the rows from 1. Since at most four rows are built, the zero-padded badge
        // path runs from img/01.png to img/04.png.
        int order = 1;
        Element hotCard = document.select("#hot-card").first();
        for (ShenkaRanking ranking : shenkaRankings) {
            hotCard.append(String.format("<li>\n" +
                            "<a href=\"%s\">\n" +
                            "<div class=\"hot-left\">\n" +
                            "<img src=\"img/0%s.png\" />\n" +
                            "<img src=\"%s\" />\n" +
                            "</div>\n" +
                            "<div class=\"hot-right\">\n" +
                            "<h5>%s</h5>\n" +
                            "<p>%s</p>\n" +
                            "<p><span>%s</span></p>\n" +
                            "</div>\n" +
                            "</a>\n" +
                            "</li>",
                    escapeHtml(ranking.getUrl()),
                    String.valueOf(order++),
                    escapeHtml(ranking.getImageUrl()),
                    escapeHtml(ranking.getName()),
                    escapeHtml(ranking.getDescription()),
                    escapeHtml(ranking.getFeatures())
            ));
        }
        return document.html();
    }

    /**
     * Reads a whole asset file into a string. The buffer is sized from available(), filled by one
     * read, and decoded with the platform default charset. A null context fails at once with
     * NullPointerException carrying the given message; a missing asset makes open throw
     * IOException.
     */
    public static String readAssetFile(Context context, String fileName) throws IOException {
        Objects.requireNonNull(context, "mContext is null");
        InputStream inputStream = context.getAssets().open(fileName);
        int length = inputStream.available();
        byte[] buffer = new byte[length];
        inputStream.read(buffer);
        inputStream.close();
        return new String(buffer);
    }

    /**
     * String.valueOf runs first, so null becomes the text "null". htmlEncode then writes angle
     * brackets, ampersands and both quote characters as entities, so values land in the template
     * as text.
     */
    private static String escapeHtml(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * 贷款数据
     */
    public static String buildLoanHtml(Context context, List<Carousel> carousels, List<LoanRecommendation> loanRecommendation) throws IOException {
        // 加载html代码
        String html = readAssetFile(context, "service/loan.html");
        Element document = Jsoup.parse(html, "file:///android_asset/service/");

        // list refers to the caller's carousels whenever that is non-null, so the fallback banners
        // are added to the caller's list if it was empty.
        List<Carousel> list;
        if (carousels == null) {
            list = new ArrayList<>();
        } else {
            list = carousels;
        }
        // 广告信息
        Element carouselList = document.select("#swiper-wrapper").first();

        // Same two-banner fallback as the other pages.
        if (list.size() == 0) {
            Carousel carousel01 = new Carousel();
            carousel01.setImgUrl("img/dw-banner01.jpg");
            carousel01.setUrl("");
            list.add(carousel01);
            Carousel carousel02 = new Carousel();
            carousel02.setImgUrl("img/dw-banner02.jpg");
            carousel02.setUrl("");
            list.add(carousel02);
        }

        for (Carousel carousel : list) {
            carouselList.append(String.format("<div class=\"swiper-slide\"><a href=\"%s\"><img src=\"%s\"></a></div>", escapeHtml(carousel.getUrl()), escapeHtml(carousel.getImgUrl())));
        }

        // 极速贷款
        Element rapidLoan = document.select("#rapid-loan").first();
        // The list is scanned once per section, and each section keeps only its own sub-product
        // code. An entry with any other code, including null, appears in none of the three
        // sections.
        for (LoanRecommendation loan : loanRecommendation) {
            // #rapid-loan takes sub-product "01". Below, "02" goes to #low-interest and "03" to
            // #high-pass, each in original list order.
            if (!"01".equals(loan.getSubProd())) {
                continue;
            }
            String item;
            // Same two row layouts as the bank page, but without its null-to-empty mapping for
            // iconMsg, tip2 and tip3.
            if (TextUtils.isEmpty(loan.getIconMsg())) {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            } else {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "<a href=\"#\" class=\"DK-tips\">%s</a></div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getIconMsg()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            }
            rapidLoan.append(item);
        }

        // 低息贷款
        Element lowInterest = document.select("#low-interest").first();
        // Second pass over the same list, keeping only sub-product "02".
        for (LoanRecommendation loan : loanRecommendation) {
            if (!"02".equals(loan.getSubProd())) {
                continue;
            }
            String item;
            if (TextUtils.isEmpty(loan.getIconMsg())) {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            } else {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "<a href=\"#\" class=\"DK-tips\">%s</a></div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getIconMsg()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            }
            lowInterest.append(item);
        }

        // 高额过检
        Element highPass = document.select("#high-pass").first();
        // Third pass, keeping only sub-product "03".
        for (LoanRecommendation loan : loanRecommendation) {
            if (!"03".equals(loan.getSubProd())) {
                continue;
            }
            String item;
            if (TextUtils.isEmpty(loan.getIconMsg())) {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            } else {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "<a href=\"#\" class=\"DK-tips\">%s</a></div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getIconMsg()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            }
            highPass.append(item);
        }
        // Returns the loan page with all three sections filled. A section whose code matched
        // nothing keeps its template content.
        return document.html();
    }

    /**
     * 首页数据
     */
    public static String buildAllServiceHtml(Context context, List<Carousel> carousels, List<LoanRecommendation> loanRecommendation, List<CardRecommendation> cardRecommendation) throws IOException {
        // 加载html代码
        String html = readAssetFile(context, "service/service.html");
        Element document = Jsoup.parse(html, "file:///android_asset/service/");

        // A null list is replaced with a new one. If the resulting list is empty, the two default
        // banners are added to it below.
        if (carousels == null) {
            carousels = new ArrayList<>();
        }
        // 广告信息
        Element carouselList = document.select("#swiper-wrapper").first();

        if (carousels.size() == 0) {
            Carousel carousel01 = new Carousel();
            carousel01.setImgUrl("img/dw-banner01.jpg");
            carousel01.setUrl("");
            carousels.add(carousel01);
            Carousel carousel02 = new Carousel();
            carousel02.setImgUrl("img/dw-banner02.jpg");
            carousel02.setUrl("");
            carousels.add(carousel02);
        }

        for (Carousel carousel : carousels) {
            carouselList.append(String.format("<div class=\"swiper-slide\"><a href=\"%s\"><img src=\"%s\"></a></div>", escapeHtml(carousel.getUrl()), escapeHtml(carousel.getImgUrl())));
        }

        // 贷款推荐
        Element loanRecommendationList = document.select("#loan-recommendation").first();
        String item;
        // Every loan entry goes into #loan-recommendation, whatever its sub-product code, in list
        // order. item is reassigned on each iteration by one of the two branches.
        for (LoanRecommendation loan : loanRecommendation) {
            if (TextUtils.isEmpty(loan.getIconMsg())) {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            } else {
                item = String.format("<div class=\"Dk-list clear\">\n" +
                                "<a href=\"%s\">\n" +
                                "<div class=\"Dk-list-left\">\n" +
                                "<p><img src=\"%s\" />%s</p>\n" +
                                "<span>%s</span>\n" +
                                "<a href=\"#\" class=\"DK-tips\">%s</a></div>\n" +
                                "<div class=\"DK-list-right rel\">\n" +
                                "<p>%s</p>\n" +
                                "<span>%s</span>\n" +
                                "</div>\n" +
                                "</div>",
                        escapeHtml(loan.getUrl()),
                        escapeHtml(loan.getImage()),
                        escapeHtml(loan.getTitle()),
                        escapeHtml(loan.getTip1()),
                        escapeHtml(loan.getIconMsg()),
                        escapeHtml(loan.getTip2()),
                        escapeHtml(loan.getTip3())
                );
            }
            loanRecommendationList.append(item);
        }

        // 办卡推荐
        Element cardRecommendationList = document.select("#card-recommendation").first();
        // Every card recommendation is appended to the single #card-recommendation container, with
        // no paging, unlike the card page.
        for (CardRecommendation card : cardRecommendation) {
            String cardItem;
            // Without tip2 the caption is clipped at 90px. With tip2 the caption width is 8rem,
            // and the tips badge follows the paragraph instead of preceding it as it does on the
            // card page.
            if (TextUtils.isEmpty(card.getTip2())) {
                cardItem = String.format("<dd>\n" +
                                "<a href=\"%s\">\n" +
                                "<img src=\"%s\" />\n" +
                                "<p>%s<br><span style=\"display:inline-block;width:90px;white-space: nowrap; text-overflow: ellipsis; overflow: hidden;\">%s</span></p>\n" +
                                "</a>\n" +
                                "</dd>",
                        escapeHtml(card.getUrl()),//跳转URl
                        escapeHtml(card.getImg()),//图片
                        escapeHtml(card.getTitle()),//商户名
                        escapeHtml(card.getTip())//文字说明
                );
            } else {
                cardItem = String.format("<dd>\n" +
                                "<a href=\"%s\">\n" +
                                "<img src=\"%s\" />\n" +
                                "<p>%s<br><span style=\"display:inline-block;width:8rem;white-space: nowrap; text-overflow: ellipsis; overflow: hidden;\">%s</span></p>\n" +
                                "<samp class=\"tips\">%s</samp>\n" +
                                "</a>\n" +
                                "</dd>",
                        escapeHtml(card.getUrl()),//跳转URl
                        escapeHtml(card.getImg()),//图片
                        escapeHtml(card.getTitle()),//商户名
                        escapeHtml(card.getTip()),//文字说明
                        escapeHtml(card.getTip2())//标识
                );
            }
            cardRecommendationList.append(cardItem);
        }

        return document.html();
    }

}
