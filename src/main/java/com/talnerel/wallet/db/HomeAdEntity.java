/*
 * Plain data holder for one locally stored ad: its display window, image and link, page and popup
 * settings, and the counters of how often and when it was last shown. It has no logic of its own;
 * every field is read and written through a getter and setter, and the Long fields are boxed, so
 * any of them can be null.
 */
package com.talnerel.wallet.db;

/**
 * 本地保存的广告：展示规则和已展示的次数、时间。
 */
public class HomeAdEntity {

    /** 平台广告ID与商户号的组合 */
    private String id;
    private String title;
    /**
     * Boxed like the other Long fields, so an ad row without a start or end time comes back as
     * null rather than zero.
     */
    private Long startTime;
    private Long endTime;
    private String imagePath;
    private String clickType;
    private String adUrl;
    private String pageType;
    private String popupRule;
    private Long ruleNumber;
    private Long clickNumber;
    /**
     * Starts at 0 only for the no-argument constructor; the full constructor assigns whatever is
     * passed, including null, so readers cannot assume a non-null count.
     */
    private Long displayCount = 0L;
    private Long lastDisplayTime;

    public HomeAdEntity() {
    }

    /**
     * Arguments follow the field order exactly and are stored as given, with no checks or defaults
     * applied.
     */
    public HomeAdEntity(String id, String title, Long startTime, Long endTime, String imagePath, String clickType,
                        String adUrl, String pageType, String popupRule, Long ruleNumber, Long clickNumber,
                        Long displayCount, Long lastDisplayTime) {
        this.id = id;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.imagePath = imagePath;
        this.clickType = clickType;
        this.adUrl = adUrl;
        this.pageType = pageType;
        this.popupRule = popupRule;
        this.ruleNumber = ruleNumber;
        this.clickNumber = clickNumber;
        this.displayCount = displayCount;
        this.lastDisplayTime = lastDisplayTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /** 广告图片地址 */
    public String getImageUrl() {
        // Reads the imagePath field; the matching setter is setImagePath, not setImageUrl, so the
        // getter and setter names of this property differ.
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    /** 点击广告打开的地址 */
    public String getLink() {
        // Reads the adUrl field; the matching setter is setAdUrl, so this pair also has different
        // names.
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPopupRule() {
        return popupRule;
    }

    public void setPopupRule(String popupRule) {
        this.popupRule = popupRule;
    }

    public Long getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(Long ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Long getClickNumber() {
        return clickNumber;
    }

    public void setClickNumber(Long clickNumber) {
        this.clickNumber = clickNumber;
    }

    public Long getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(Long displayCount) {
        // Accepts null, which replaces the 0 default.
        this.displayCount = displayCount;
    }

    public Long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void setLastDisplayTime(Long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }
}
