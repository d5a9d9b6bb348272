// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation). LocationClient fills it
// from the place setting (PlaceSetting). An unknown position is Double.MIN_VALUE in both
// coordinates, as the app's code expects ("4.9E-324").
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    /** Fix type: 61 from GPS, 66 offline, 161 from the network, 167 no position could be had. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String addrStr;
    private String adCode;
    private String cityCode;
    private List<Poi> poiList;

    static BDLocation of(PlaceSetting.Place place) {
        BDLocation l = new BDLocation();
        if (place == null) {
            return l;
        }
        l.locType = TypeNetWorkLocation;
        l.latitude = place.latitude;
        l.longitude = place.longitude;
        l.province = place.province;
        l.city = place.city;
        l.addrStr = place.address();
        l.adCode = place.adCode;
        l.cityCode = place.cityCode;
        l.poiList = new ArrayList<>();
        for (String[] poi : place.pois) {
            l.poiList.add(new Poi(poi[0], poi[1]));
        }
        return l;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
