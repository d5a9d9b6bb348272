package com.talnerel.http.entity.ad;

import java.io.Serializable;

/**
 * An advert of the ad server; advContent holds its content as JSON text.
 */
public class AdvertModel implements Serializable {
    private String advPlanId;
    private String advContent;

    public static class AdvContentBean implements Serializable {
        private String title;
        private String imageUrl;
        private String linkUrl;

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

    public String getAdvContent() {
        return advContent;
    }

    public void setAdvContent(String advContent) {
        this.advContent = advContent;
    }
}
