/*
 * A lazily created singleton over the native bank card engine. initLicensePath records where the
 * license lives. initEngine reads the license, copies the two model assets to storage and creates
 * the native instance with their paths. recognizeCard and clipNv21Byte pass frames straight to
 * native code, and release tears the native side down. The license checks read start and end dates
 * from the native license-time call and compare them with today through CardFileUtils.
 */
package com.welvarex.ocr.bankcard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.welvarex.ocr.CardFileUtils;

public class LFBankCardScan {

    /**
     * This field is assigned only inside getInstance, so reading it directly can see null before
     * the first getInstance call.
     */
    public static LFBankCardScan instance;

    /**
     * Stays empty until initLicensePath runs. An empty path makes readFileAsString return null, so
     * readLicense falls back to the asset named by licenseName.
     */
    private String licensePath = "";
    private String licenseName = "";

    private LFBankCardScan() {
    }

    /**
     * The unlocked check skips the lock once the instance is set. The locked check keeps two
     * threads that both saw null from creating two objects.
     */
    public static LFBankCardScan getInstance() {
        if (instance == null) {
            synchronized (LFBankCardScan.class) {
                if (instance == null) {
                    instance = new LFBankCardScan();
                }
            }
        }
        return instance;
    }


    /**
     * @param data               nv21的byte数组
     * @param imageWidth         nv21图像的宽
     * @param imageHeight        nv21图像的高
     * @param detectRect         算法输出的四个点，用于计算图片是否合格
     * @param isCheckFullImage   识别全图 ： 输入全图,选择true， $(ref)detectRect
     * @param isCheckVertical    识别竖图 ： 输入横图，选择true，会把$(ref)detectRect 中的点做变换，用于识别竖图（横图顺时针旋转90度）
     * @param isCheckReflectImag 识别镜像图 ： 选择true，输入图为正常图，会把$(ref)detectRect
     *                           中的点做变换，用于识别左右镜像、上下镜像的图像
     * @return 返回识别结果
     */
    private static native BankCard recognize(
            byte[] data
            , int imageWidth
            , int imageHeight
            , Rect detectRect
            , boolean isCheckFullImage
            , boolean isCheckVertical
            , boolean isCheckReflectImag
    );

    /**
     * Passes every argument to the native recognize unchanged and returns its result as is.
     */
    public static BankCard recognizeCard(
            byte[] data
            , int imageWidth
            , int imageHeight
            , Rect detectRect
            , boolean isCheckFullImage
            , boolean isCheckVertical
            , boolean isCheckReflectImag
    ) {

        return recognize(data, imageWidth, imageHeight,
                detectRect, isCheckFullImage, isCheckVertical, isCheckReflectImag);
    }

    public static native byte[] clipNv21Byte(
            byte[] srcBytes,
            Rect roiRect,
            int srcWidth,
            int srcHeight);

    private native boolean createInstance(
            String licenseStr,
            String bankcardJsonFileName,
            String extraModelName
    );

    private static native void destroyInstance();

    /**
     * Destroys only the native side. This Java singleton and its license settings stay in place.
     */
    public static void release() {
        destroyInstance();
    }

    private static native boolean setConfig(int key, String value);

    /**
     * The file at licensePath wins. The asset is tried only when the file gives null or empty
     * text. If both are empty it throws, so initEngine fails before any model is copied.
     */
    private String readLicense(Context context) throws Exception {
        String licenseStr = CardFileUtils.readFileAsString(licensePath);

        if (TextUtils.isEmpty(licenseStr)) {
            licenseStr = CardFileUtils.readAssetAsString(context, licenseName);
        }

        if (TextUtils.isEmpty(licenseStr)) {
            throw new Exception("Can not get license content. You may need call initLicensePath firstly.");
        }
        return licenseStr;
    }

    /**
     * True only when the end date is today or later and the start date is today or earlier. The
     * start is the first eight characters of the license time and the end is the last eight. A
     * null or too-short string throws inside the try and gives false.
     */
    public boolean isLicenseValid(Context context) {
        int flag = 0;
        boolean valid = false;

        try {
            String licenseTime = getLicenseInfo(context);
            String startTime = licenseTime.substring(0, 8);
            String endTime = licenseTime.substring(licenseTime.length() - 8, licenseTime.length());

            flag = CardFileUtils.getDaysUntil(endTime);
            if (flag >= 0 && CardFileUtils.getDaysUntil(startTime) <= 0) {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    public String getLicensePath() {
        return licensePath;
    }

    public native byte[] cv_finance_wrapper_get_license_time(String licenseString)
            throws Exception;

    /**
     * Decodes the native bytes with the platform default charset. Returns null when no license is
     * found, when the native call throws or when it returns null.
     */
    public String getLicenseInfo(Context context) {
        String licenseTime = null;
        try {
            String licenseContent = readLicense(context);

            if (!TextUtils.isEmpty(licenseContent)) {
                byte[] timeByte = cv_finance_wrapper_get_license_time(
                        licenseContent);
                if (timeByte != null) {
                    licenseTime = new String(timeByte);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return licenseTime;
    }

    /**
     * Returns the days left until the end date, which is 0 on the last valid day.
     * Integer.MIN_VALUE marks any failure, so test for it before using the value as a count.
     */
    public int getLicenseDaysLeft(Context context) {
        int flag = Integer.MIN_VALUE;
        try {
            String licenseTime = getLicenseInfo(context);
            String endTime = licenseTime.substring(licenseTime.length() - 8, licenseTime.length());
            flag = CardFileUtils.getDaysUntil(endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean initEngine(Context context) throws Exception {
        boolean ret = false;
        String licenseContent = readLicense(context);

        // Each path is built from the same file name that copyAssetToFile receives, so the engine
        // gets exactly the copied location.
        String bankcardModelPath = CardFileUtils.getFilePath(context, CardFileUtils.buildModelFileName("bankcard", "2.6"));
        CardFileUtils.copyAssetToFile(context, CardFileUtils.buildModelFileName("bankcard", "2.6"));

        String bankextraModelPath = CardFileUtils.getFilePath(context, CardFileUtils.buildModelFileName("bankextra", "1.2"));
        CardFileUtils.copyAssetToFile(context, CardFileUtils.buildModelFileName("bankextra", "1.2"));

        // 0: 设备型号, 2: SDK 版本
        ret = createInstance(licenseContent, bankcardModelPath, bankextraModelPath)
                && setConfig(0, Build.MODEL)
                && setConfig(2, CardFileUtils.sdkVersion);
        // False if any step failed. The && chain stops at the first false, so a failed
        // createInstance skips both setConfig calls.
        return ret;
    }

    /**
     * license 同时支持存储到SDCard中和 Assets 目录之下、放在SDCard中权限更大一点
     *
     * @param context
     * @param licenseDir
     * @param licenseName
     */
    public void initLicensePath(Context context, String licenseDir, String licenseName) {
        // Only stores the values. They are not read until readLicense runs.
        this.licensePath = licenseDir;
        this.licenseName = licenseName;
    }

    static {
        // Both libraries load when the class initializes, so a missing library fails at that
        // point, before any method can run.
        System.loadLibrary("sdk_card");
        System.loadLibrary("lf_bankcard");
    }

}
