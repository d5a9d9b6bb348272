// Stand-in for the Baidu map SDK's district search result (com.baidu.mapapi.search.district.DistrictResult).
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.search.core.SearchResult;

public class DistrictResult extends SearchResult {
    int cityCode;

    public int getCityCode() {
        return cityCode;
    }
}
