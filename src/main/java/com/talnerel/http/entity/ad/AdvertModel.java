/*
 * Holds an advert as a plan id plus a nested content object with title, image, link, ad image,
 * plan id and text. The outer class keeps a reference to the inner one, and both implement
 * Serializable. Because of this, an AdvertModel with content set can be serialized as a whole.
 */
package com.talnerel.http.entity.ad;

import java.io.Serializable;

/**
 * An advert of the ad server: its plan and its content (picture, text, link).
 */
public class AdvertModel implements Serializable {
    /**
     * The outer advPlanId and the one inside AdvContentBean are separate fields; nothing here
     * keeps them equal, so a reader must choose which one to trust.
     */
    private String advPlanId;
    private AdvContentBean advContent;

    /**
     * The nested class is static and Serializable. The outer object refers to it, so Java
     * serialization would throw NotSerializableException if it were not.
     */
    public static class AdvContentBean implements Serializable {
        private String title;
        private String imageUrl;
        private String linkUrl;
        /**
         * adImg and imageUrl are two independent strings; setting one never fills the other.
         */
        private String adImg;
        private String advPlanId;
        private String advTextContent;

        public String getAdImg() {
            return adImg;
        }

        public void setAdImg(String adImg) {
            this.adImg = adImg;
        }

        public String getAdvPlanId() {
            return advPlanId;
        }

        public void setAdvPlanId(String advPlanId) {
            this.advPlanId = advPlanId;
        }

        public String getAdvTextContent() {
            return advTextContent;
        }

        public void setAdvTextContent(String advTextContent) {
            this.advTextContent = advTextContent;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    public String getAdvPlanId() {
        return advPlanId;
    }

    public void setAdvPlanId(String advPlanId) {
        this.advPlanId = advPlanId;
    }

    public AdvContentBean getAdvContent() {
        return advContent;
    }

    /**
     * Accepts null, in which case getAdvContent returns null and callers must check before reading
     * the content.
     */
    public void setAdvContent(AdvContentBean advContent) {
        this.advContent = advContent;
    }
}
