/*
 * Turns each location fix into an address and passes every step to subclass callbacks.
 * onReceiveLocation stores the coordinates, passes them to setLatitAndLongit, and starts a
 * reverse-geocode request on the GeoCoder taken from OApplication. The inner listener gets the
 * answer asynchronously, fills the address fields and reports them through setCityInfo. When
 * isNeedIp is set, it then looks up the public IP on a new thread before calling
 * getLoactionSuccess. Failures go to onReceiveLocationFail, onGetReverseGeoCodeFail or
 * getCityNameFail, depending on the stage that failed.
 */
package com.talnerel.wallet.util;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnerel.wallet.application.OApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 实现BD地图的监听接口
 */
public abstract class MyLocationListenner implements BDLocationListener {
    private static final String TAG = "MyLocationListenner";
    /**
     * Coordinates of the latest fix, overwritten by every onReceiveLocation call.
     */
    private double latit;
    private double longit;
    private String proName;//省
    private String cityName;//城市
    private String districtName;//城区
    private String cityCode;//城市代码
    private String street;//街道
    private String streetNo;//街道号
    /**
     * Stays null unless isNeedIp is true; after a failed lookup it holds an empty string.
     */
    private String ipAddress;

    /**
     * Comes from OApplication in the constructor, so instances share one geocoder rather than
     * creating their own.
     */
    private GeoCoder mSearch = null; // 反地理编码搜索模块

    /**
     * Decides whether getLoactionSuccess waits for the public IP lookup.
     */
    private boolean isNeedIp;

    /**
     *
     * @param isNeedIp:是否需要获取ip，true：获取，false：不获取
     */
    public MyLocationListenner(boolean isNeedIp){
        this.isNeedIp = isNeedIp;
        mSearch = OApplication.getMyGeoCoder();
        MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();// 构造反地理编码数据监听类，并实现的监听方法
        // Reverse-geocode results for requests made by onReceiveLocation arrive at this listener.
        mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);
    }

    /**
     * These getters return null until a reverse-geocode result containing a city has arrived.
     */
    public String getProName() {
        return proName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if(bdLocation == null){
            Utils.isLogError(TAG,"经纬度获取失败",false);
            onReceiveLocationFail();
            return;
        }
        latit = bdLocation.getLatitude();
        longit = bdLocation.getLongitude();
        LatLng p1 = new LatLng(latit, longit);
        // The subclass gets the coordinates before the address lookup, so it has them even if
        // geocoding later fails.
        setLatitAndLongit(latit,longit);
        try {
            // The call returns at once and the address arrives later in onGetReverseGeoCodeResult.
            // An exception thrown here is only logged, and no failure callback fires.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(p1));
        }catch (Exception e){
            Utils.isLogError(TAG,"尝试获取反地理编码异常"+Log.getStackTraceString(e),true);
        }
    }

    /**
     * An inner (non-static) class, so it writes the fields of the listener that built it.
     */
    class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener{
        /**
         * Left empty because this class only issues reverse lookups.
         */
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A missing result and a result without address detail both count as a geocoding
            // failure.
            if(reverseGeoCodeResult != null && reverseGeoCodeResult.getAddressDetail() != null){
                proName = reverseGeoCodeResult.getAddressDetail().province;
                cityName = reverseGeoCodeResult.getAddressDetail().city;
                districtName = reverseGeoCodeResult.getAddressDetail().district;
                street = reverseGeoCodeResult.getAddressDetail().street;
                streetNo = reverseGeoCodeResult.getAddressDetail().streetNumber;
                Utils.isLogInfo(TAG, "省份：" + proName + "，城市：" + cityName + "，区域：" + districtName + "，街道：" + street + "，街道号：" + streetNo,false);

                // An empty or null city ends in getCityNameFail, even though province and district
                // have already been stored.
                if(cityName != null && !"".equals(cityName)){
                    cityCode = String.valueOf(reverseGeoCodeResult.getCityCode());
                    Utils.isLogInfo(TAG,"城市编码："+cityCode,false);
                    setCityInfo(proName,cityName,districtName,cityCode,street,streetNo);
                    // With isNeedIp, setIpAddress and getLoactionSuccess run on the new thread,
                    // not on the thread that delivered the geocode result.
                    if(isNeedIp){
                        // 获取ip需要网络请求，放在子线程中执行
                        new Thread(){
                            @Override
                            public void run() {
                                ipAddress = getPhoneIP();
                                Utils.isLogInfo(TAG,"ip："+ipAddress,false);
                                setIpAddress(ipAddress);
                                getLoactionSuccess();
                            }
                        }.start();
                    }else{
                        getLoactionSuccess();
                    }

                }else{
                    Utils.isLogError(TAG,"获取城市失败",false);
                    getCityNameFail();
                }
            }else{
                // Logs the result's error field, or null when no result object came back.
                Utils.isLogError(TAG,"反地理编码获取失败:"+ (reverseGeoCodeResult == null ? null : reverseGeoCodeResult.error),false);
                onGetReverseGeoCodeFail();
            }
        }
    }
    /**
     * Subclasses implement these; each run ends in one of them, chosen by the stage reached.
     */
    public abstract void onGetReverseGeoCodeFail();
    public abstract void onReceiveLocationFail();
    public abstract void getCityNameFail();
    public abstract void setLatitAndLongit(double latit,double longit);
    public abstract void setCityInfo(String proName,String cityName,String districtName,String cityCode,String street,String streetNo);
    public abstract void setIpAddress(String ipAddress);
    public abstract void getLoactionSuccess();
    /**
     * 通过http请求获取本机的公网ip，失败时返回空字符串
     */
    public static String  getPhoneIP(){
        URL infoUrl;
        InputStream inStream;
        String CIP = "";
        try {
            String  ip = "http://ip.chinaz.com/getip.aspx";//获取ip的地址
            infoUrl = new URL(ip);
            HttpURLConnection connection = (HttpURLConnection) infoUrl.openConnection();
            connection.setUseCaches(false);
            // Any status other than 200 leaves the result as an empty string.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder stringBuilder = new StringBuilder();
                String tmpString = "";
                // Joins the response lines with newlines before JSON parsing.
                while( (tmpString = reader.readLine()) != null){
                    stringBuilder.append(tmpString + "\n");
                }

                JSONObject getIPObj = new JSONObject(stringBuilder.toString());
                CIP = getIPObj.getString("ip");
                if(CIP == null || "".equals(CIP)){
                    CIP = "";
                }
            }
        } catch (Exception e) {
            // Parse errors, a missing "ip" key and connection errors all end here and return an
            // empty string.
            e.printStackTrace();
            CIP = "";
        }
        return CIP;
    }
}
