/*
 * Pairs a list of service entries with a list of ad entries in one serializable object; either
 * list stays null until its setter runs.
 */
package com.talnerel.http.entity.service;

import java.io.Serializable;
import java.util.List;

/**
 * The service products with their ads.
 */
public class ServiceAndAdBean implements Serializable {
    private List<com.talnerel.http.entity.ServiceCommon> serviceCommonList;
    private List<com.talnerel.http.entity.message.AdBaseBean> adBaseBeanList;

    /**
     * Returns the stored list itself, so changes made through it change this bean, and the setter
     * keeps the caller's list the same way.
     */
    public List<com.talnerel.http.entity.ServiceCommon> getServiceCommonList() {
        return serviceCommonList;
    }

    public void setServiceCommonList(List<com.talnerel.http.entity.ServiceCommon> serviceCommonList) {
        this.serviceCommonList = serviceCommonList;
    }

    public List<com.talnerel.http.entity.message.AdBaseBean> getAdBaseBeanList() {
        return adBaseBeanList;
    }

    public void setAdBaseBeanList(List<com.talnerel.http.entity.message.AdBaseBean> adBaseBeanList) {
        this.adBaseBeanList = adBaseBeanList;
    }
}
