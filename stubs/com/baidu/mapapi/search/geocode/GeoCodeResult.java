// Stand-in for the Baidu map SDK's forward geocoding result (com.baidu.mapapi.search.geocode.GeoCodeResult):
// the app receives it in its listener and reads nothing from it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
