/*
 * One province name with its cities, each a name and a city code. Nothing here initialises the
 * list, so callers must handle a null list before iterating.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province and its cities.
 */
public class CityListBean implements Serializable {

    private String province;
    private List<CitysBean> citys;

    public String getProvince() {
        return province;
    }

    public List<CitysBean> getCitys() {
        return citys;
    }

    public static class CitysBean implements Serializable {

        private String name;
        private String cityCode;

        public String getName() {
            return name;
        }

        public String getCityCode() {
            return cityCode;
        }
    }
}
