// Stand-in for the Baidu map SDK's PoiIndoorResult (com.baidu.mapapi.search.poi.PoiIndoorResult): the app's listener
// receives it and reads nothing from it; the stand-in's POI search never sends one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
