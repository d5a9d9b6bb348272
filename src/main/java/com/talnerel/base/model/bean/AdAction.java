package com.talnerel.base.model.bean;

/**
 * What tapping an ad does: "H5" opens linkUrl in the web screen, "LOCAL" opens the app page
 * named by pageType.
 */
public interface AdAction {

    String getClickType();

    String getLinkUrl();

    String getPageType();
}
