// Stand-in for the Baidu map SDK's district search listener (com.baidu.mapapi.search.district.OnGetDistricSearchResultListener).
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
