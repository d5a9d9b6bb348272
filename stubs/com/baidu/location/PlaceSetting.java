// Part of the stand-in for the Baidu location and map-search SDKs (com.baidu.location,
// com.baidu.mapapi): no location or map service can be reached here. The places the stand-in
// knows come from one setting, the system property "standin.location" (or the environment
// variable STANDIN_LOCATION). Places are separated by ';', the fields of a place by '|':
//   lat|lng|province|city|district|street|streetNo|adCode|cityCode|poiName/poiAddress,poiName/poiAddress
// The first place is where the phone is. Without the setting, the phone's position is unknown.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public final class PlaceSetting {
    public static final class Place {
        public double latitude;
        public double longitude;
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
        public String adCode;
        public String cityCode;
        public final List<String[]> pois = new ArrayList<>();

        public String address() {
            return orEmpty(province) + orEmpty(city) + orEmpty(district) + orEmpty(street) + orEmpty(streetNumber);
        }

        /** Distance in metres to a point (haversine). */
        public double distanceTo(double lat, double lng) {
            double r = 6371000d;
            double dLat = Math.toRadians(lat - latitude);
            double dLng = Math.toRadians(lng - longitude);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                    * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 2 * r * Math.asin(Math.min(1d, Math.sqrt(a)));
        }

        private static String orEmpty(String s) {
            return s == null ? "" : s;
        }
    }

    private PlaceSetting() {
    }

    public static String raw() {
        String v = System.getProperty("standin.location");
        if (v == null || v.trim().isEmpty()) {
            v = System.getenv("STANDIN_LOCATION");
        }
        return v == null ? "" : v.trim();
    }

    public static List<Place> places() {
        List<Place> list = new ArrayList<>();
        for (String entry : raw().split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            String[] f = entry.split("\\|", -1);
            if (f.length < 2) {
                continue;
            }
            try {
                Place p = new Place();
                p.latitude = Double.parseDouble(f[0].trim());
                p.longitude = Double.parseDouble(f[1].trim());
                p.province = field(f, 2);
                p.city = field(f, 3);
                p.district = field(f, 4);
                p.street = field(f, 5);
                p.streetNumber = field(f, 6);
                p.adCode = field(f, 7);
                p.cityCode = field(f, 8);
                String poiField = field(f, 9);
                if (poiField != null) {
                    for (String poi : poiField.split(",")) {
                        String[] na = poi.split("/", 2);
                        if (!na[0].trim().isEmpty()) {
                            p.pois.add(new String[]{na[0].trim(), na.length > 1 ? na[1].trim() : ""});
                        }
                    }
                }
                list.add(p);
            } catch (NumberFormatException e) {
                // a place without numeric coordinates is not a place
            }
        }
        return list;
    }

    /** Where the phone is, or null when the setting names no place. */
    public static Place current() {
        List<Place> list = places();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The known place nearest to a point, within maxMetres; null if none is that close. */
    public static Place near(double lat, double lng, double maxMetres) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = p.distanceTo(lat, lng);
            if (d <= maxMetres && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    private static String field(String[] f, int i) {
        if (i >= f.length) {
            return null;
        }
        String s = f[i].trim();
        return s.isEmpty() ? null : s;
    }
}
