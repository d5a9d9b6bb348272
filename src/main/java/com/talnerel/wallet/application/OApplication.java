/*
 * Starts the process-wide libraries when the app launches and serves as a global store of static
 * state. attachBaseContext runs MultiDex before onCreate, and onCreate then sets up the image
 * loader, the Baidu map SDK, JPush, Bugly in production builds only, the logger and OCR. Static
 * fields carry customer, authentication and card data between screens. Static getters lazily
 * create and cache Baidu location and search objects, which stopBaiduMapServier tears down. Other
 * static methods create or initialize the card-reader SDK controllers.
 */
package com.talnerel.wallet.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommunicationListener;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.wallet.bean.CouponCustomerBean;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.camera.OCRUtil;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.DeviceControllerImpl;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import smit.oem.SmitSDJ;

public class OApplication extends App {

    /**
     * Passed as the Bugly app id when crash reporting is started in onCreate.
     */
    private static final String BuglyAppId = "BUGLY_APP_ID";
    public static final boolean isLog = false;
    public static DisplayImageOptions options;
    public static final boolean isNeedCoupons = false;//是否启用优惠券功能,true启用，false不启用
    public static ImageLoaderConfiguration config;
    // 城市集合
    public static List<CityListBean> citys = new ArrayList<CityListBean>();

    // 绑定业务员有优惠券的客户返回对象
    public static List<CouponCustomerBean> couponRecommendList = new ArrayList<CouponCustomerBean>();


    /**
     * These static fields start as null and hold their values for the life of the process or until
     * other code overwrites them.
     */
    public static String identityNo;

    public static String customerName;

    public static String platFormCode;

    public static String merKey;


    public static String bindAndNewSN;



    private static String customerTypeLevel;//客户等级--A：普通客户  B：白银客户  C:黄金客户

    public static String cityCode;

    public static String phoneNo;

    public static String authIdCardStatus;

    public static String authBussLicStatus;

    public static String authIdInfoStatus;

    private static String picStatus;

    public static String settleAccountStatus;

    public static String payPasswordStatus;

    public static String posOpenStatus;

    public static String cardNo;


    private static String settleCard4ys;

    public static String cardStatus;


    public static String currentLocateCity;

    public static String currentLocateCityCode;

    public static String collectMoneyAmount;//收款记录详情传过来的金额



    public static String JUMP;

    public static Bitmap personalPhoto;

    public static String perosonalName;

    /**
     * Unlike citys and couponRecommendList, this list is never created here and stays null until
     * it is assigned.
     */
    public static List<LmNoBean.LmListBean> lmList;

    public static String yesterdayBalanceAmount;

    public static String yesterdayBalanceAmountRequestDate;


    // -------------------微信支付相关------------------------
    public static IWXAPI api;


    public static String getCustomerTypeLevel() {
        return customerTypeLevel;
    }

    public static void setCustomerTypeLevel(String customerTypeLevel) {
        OApplication.customerTypeLevel = customerTypeLevel;
    }

    public static String getPicStatus() {
        return picStatus;
    }

    public static void setPicStatus(String picStatus) {
        OApplication.picStatus = picStatus;
    }

    public static String getSettleCard4ys() {
        return settleCard4ys;
    }

    public static void setSettleCard4ys(String settleCard4ys) {
        OApplication.settleCard4ys = settleCard4ys;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here so that classes in secondary dex files can load before
        // onCreate starts the libraries.
        MultiDex.install(this);
    }

    public static RadioGroup rg_bottom = null;
    public static RadioButton rb_current = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // Images decode as ARGB_8888 and are cached both in memory and on disk, and EXIF
        // orientation is ignored. Power-of-two sampling shrinks large images by factors such as 2
        // or 4.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, and the options above
        // become the default for every display call.
        config = new ImageLoaderConfiguration.Builder(this).discCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
        // ImageLoader must be initialized once before other code uses its singleton to display
        // images.
        ImageLoader.getInstance().init(config);
        SDKInitializer.initialize(getApplicationContext());

        // 关闭调试模式
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // The isProduct string resource is parsed as a boolean, so only "true" (in any letter
        // case) turns on Bugly. Any other value skips crash reporting.
        if (Boolean.parseBoolean(getAppContext().getString(R.string.isProduct))) {// 是否是生产版
            String packageName = getAppContext().getPackageName();
            String processName = Utils.getProcessName(android.os.Process.myPid());
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getAppContext()); //App的策略Bean
            // Uploads are allowed only from the main process, whose name equals the package name,
            // or when the name cannot be found. A process named with a ":remote" suffix gets
            // false.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            // The init call that follows passes the negated isProduct flag as its debug flag, and
            // inside this branch that value is always false.
            strategy.setAppVersion(getAppContext().getString(R.string.version_name));
            //初始化Bugly
            CrashReport.initCrashReport(getAppContext(), BuglyAppId, !Boolean.parseBoolean(getAppContext().getString(R.string.isProduct)), strategy);
        }

        // 初始化日志生成器
        Logger.addLogAdapter(new AndroidLogAdapter());

        // 初始化ocr
        OCRUtil.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM to collect garbage; the call does not force it.
        System.gc();
    }

    /**
     * 百度地址及地址解析功能开始
     */

    private static LocationClient mLocationClient;

    /**
     * When the field is null, a new client is created and stored, so later calls give the same
     * object until stopBaiduMapServier clears it.
     */
    public static LocationClient getMyLocationClient() {
        if (mLocationClient != null) {
            return mLocationClient;
        } else {
            return mLocationClient = new LocationClient(getAppContext());
        }
    }

    private static GeoCoder mSearch;

    /**
     * Same pattern as getMyLocationClient: a new instance is created and cached.
     */
    public static GeoCoder getMyGeoCoder() {
        if (mSearch != null) {
            return mSearch;
        } else {
            return mSearch = GeoCoder.newInstance();
        }
    }

    private static DistrictSearch mDistrictSearch;

    /**
     * Lazily creates and caches a DistrictSearch in the same way as the two getters above.
     */
    public static DistrictSearch getMyDistrictSearch() {
        if (mDistrictSearch != null) {
            return mDistrictSearch;
        } else {
            return mDistrictSearch = DistrictSearch.newInstance();
        }
    }

    /**
     * 停止定位及地址解析
     */
    public static void stopBaiduMapServier() {
        // Each object is stopped or destroyed and then set to null, so the next getter call builds
        // a fresh instance instead of returning a dead one. The null checks make repeated calls,
        // or calls made before any getter, do nothing.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        if (mDistrictSearch != null) {
            mDistrictSearch.destroy();
            mDistrictSearch = null;
        }
    }

    /**
     * 百度地址及地址解析功能结束
     */


    /**
     * desc:中山出入的设备
     */
    private static SmitSDJ smit;

    /**
     * Only the first call creates the SmitSDJ, using the init string built with work mode 3. Later
     * calls return that cached object and ignore their context argument.
     */
    public static SmitSDJ getdeviceApi(Context mContext) {
        if (smit == null) {
            smit = new SmitSDJ(mContext, getInitString(3));
            return smit;
        }
        return smit;
    }

    /**
     * Builds the device configuration as a JSON string. It holds work_mode from the argument,
     * custom_id 3, an encrypt_type object with type 1 and a key, and auth_type, device_type and
     * protocol_type all set to 0. Calling getInitString(3) gives a string whose work_mode is 3.
     */
    public static String getInitString(int workYype) {
        String initStr = null;
        try {
            JSONObject json = new JSONObject();
            // work模式可选认证工作模式WORK_MODE_PBOC(1)或工等待认证工作模式WORK_MODE_WAITING_AUTHING(0)
            json.put("work_mode", workYype);
            // 3为自定义序号
            json.put("custom_id", 3);
            JSONObject encrypType = new JSONObject();
            // type为秘钥类型： 0明文传输, 1动态秘钥, 2固定秘钥
            encrypType.put("type", 1);
            // 用户自定义的固定秘钥(16位十六进制数)
            encrypType.put("key", "");

            // auth_type为认证方式： 0手机, 1pos机
            int auth_type = 0;
            // device_type为手机型号（0:ANDROID,1:IOS,2:WP）
            int device_type = 0;
            // 0: 默认蓝牙2.0协议
            int protocol_type = 0;
            json.put("auth_type", auth_type);
            json.put("encrypt_type", encrypType);
            json.put("device_type", device_type);
            json.put("protocol_type", protocol_type);
            initStr = json.toString();

        } catch (Exception e) {
            // On any failure this logs the error and returns null, and getdeviceApi then passes
            // that null on to the SmitSDJ constructor.
            Log.e("Paramerter", e.getLocalizedMessage(), e.getCause());
            e.printStackTrace();
            return null;
        }
        return initStr;
    }


    /**
     * desc:新大陆的设备
     */
    private static DeviceController controller;

    /**
     * Unlike the cached getters, every call runs init again on the object from
     * DeviceControllerImpl.getInstance(). It passes new Bluetooth connection parameters built from
     * deviceAddr along with the given listener, and stores the result in controller.
     */
    public static DeviceController getNewLandInstance(Context context, NLDeviceType deviceType, String deviceAddr, DeviceEventListener<ConnectionCloseEvent> deviceEventListener) {
        controller = DeviceControllerImpl.getInstance();
        controller.init(context, deviceType, new BlueToothV100ConnParams(deviceAddr), deviceEventListener);
        return controller;
    }


    /**
     * desc:拉卡拉设备
     */
    public static void MFInit() {
        // Runs the Controler set-up with the application context in Bluetooth mode every time it
        // is called, since nothing here caches it.
        Controler.Init(OApplication.getAppContext(), CommEnum.CONNECTMODE.BLUETOOTH, 12);
    }

    /**
     * desc:艾创的设备
     */
    public static BLECommandController itcommm;

    /**
     * Only the first call creates the controller. Later calls return the cached one, and the new
     * context and listener passed to them are never attached.
     */
    public static BLECommandController ItronInit(Context context, CommunicationListener listener) {
        if (itcommm == null) {
            itcommm = BLECommandController.GetInstance(context, listener);
            return itcommm;
        }
        return itcommm;
    }

    /**
     * 信友通刷卡器
     */
    private static CDCSwiperController cdcSwiperController;

    /**
     * Only the first call creates the CDCSwiperController. Later calls return it and ignore the
     * listener they are given.
     */
    public static CDCSwiperController DongLianInit(Context mContext, DCSwiperControllerListener dcSwiperControllerListener) {
        if (cdcSwiperController == null) {
            cdcSwiperController = new CDCSwiperController(mContext, dcSwiperControllerListener);
            return cdcSwiperController;
        }
        return cdcSwiperController;
    }
}
