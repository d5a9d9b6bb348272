// Stand-in for the Baidu map SDK's point of interest (com.baidu.mapapi.search.core.PoiInfo).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
    public String address;
}
