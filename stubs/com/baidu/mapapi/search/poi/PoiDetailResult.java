// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi.PoiDetailResult): the app's listener
// receives it and reads nothing from it; the stand-in's POI search never sends one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
