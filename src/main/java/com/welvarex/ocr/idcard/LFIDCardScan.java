/*
 * A lazily created singleton over the native ID card engine. Its license handling matches the bank
 * card scanner. initLicensePath sets the license file and asset, and initEngine reads the license,
 * copies the single idcard model to storage and creates the native instance with grayscale off.
 * recognizeCard adds a detect strategy and an output list to the native call. The license checks
 * take the start and end dates as the first and last eight characters of the native license-time
 * string.
 */
package com.welvarex.ocr.idcard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.welvarex.ocr.CardFileUtils;

public class LFIDCardScan {

    /**
     * This field is assigned only in getInstance, so reading it directly may see null until that
     * has run once.
     */
    public static LFIDCardScan instance;

    /**
     * An empty value makes readFileAsString return null, which sends readLicense to the asset
     * instead.
     */
    private String licensePath = "";
    private String licenseName = "";

    private LFIDCardScan() {

    }

    /**
     * The lock is taken only while the instance is unset. The second null check stops racing
     * threads from creating two instances.
     */
    public static LFIDCardScan getInstance() {
        if (instance == null) {
            synchronized (LFIDCardScan.class) {
                if (instance == null) {
                    instance = new LFIDCardScan();
                }
            }
        }
        return instance;
    }

    private static native boolean createInstance(
            String licenseStr,
            String idcardJsonFileName,
            boolean isOpenGrayscale
    );

    private static native void destroyInstance();

    /**
     * Destroys only the native instance. The Java singleton and its stored license paths remain.
     */
    public static void release() {
        destroyInstance();
    }

    private static native boolean setConfig(int key, String value);


    /**
     * @param data                nv21的byte数组
     * @param imageWidth          nv21图像的宽
     * @param imageHeight         nv21图像的高
     * @param detectRect          算法输出的四个点，用于计算图片是否合格
     * @param detectStrategy      算法期望输的图像检测对象,对齐传入参数
     * @param isCheckFullImage    识别全图 ： 输入全图,选择true， $(ref)detect_rect
     * @param isCheckReflectImage 镜像图 ： 选择true，输入图为正常图，
     *                            会把$(ref)detect_rect 中的点做变换，用于识别左右镜像、上下镜像的图像

     * @return  返回识别结果
     */
    private static native IDCard recognize(
            int detectStrategy,
            byte[] data,
            int imageWidth,
            int imageHeight,
            Rect detectRect,
            int outputList,
            boolean isCheckFullImage,
            boolean isCheckReflectImage);

    /**
     * @param detectStrategy      算法期望输的图像检测对象,对齐传入参数
     * @param data                nv21的byte数组
     * @param imageWidth          nv21图像的宽
     * @param imageHeight         nv21图像的高
     * @param detectRect          算法输出的四个点，用于计算图片是否合格
     * @param isCheckFullImage    识别全图 ： 输入全图,选择true， $(ref)detect_rect
     * @param isCheckReflectImage 镜像图 ： 选择true，输入图为正常图，
     *                            会把$(ref)detect_rect 中的点做变换，用于识别左右镜像、上下镜像的图像
     * @return 返回识别结果
     */
    public static IDCard recognizeCard(
            int detectStrategy,
            byte[] data,
            int imageWidth,
            int imageHeight,
            Rect detectRect,
            int outputList,
            boolean isCheckFullImage,
            boolean isCheckReflectImage) {

        // Forwards detectStrategy and outputList unchanged alongside the frame and flags. Nothing
        // is checked on the Java side.
        return recognize(detectStrategy, data, imageWidth, imageHeight,
                detectRect, outputList, isCheckFullImage,
                isCheckReflectImage);
    }

    public static native byte[] clipNv21Byte(
            byte[] srcBytes,
            Rect roiRect,
            int srcWidth,
            int srcHeight);

    public static native byte[] cv_finance_wrapper_get_license_time(String licenseStr) throws Exception;


    /**
     * 判断当前日期是否在 license 有效期内
     */
    public boolean isLicenseValid(Context context) {
        // Returns true only if today is on or after the start date (getDaysUntil of 0 or less) and
        // on or before the end date (0 or more). Any failure, including a null license time or one
        // shorter than eight characters, is caught and gives false.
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

    /**
     * Turns the native license-time bytes into a String with the default charset. Returns null if
     * the license is missing or the native call throws or returns null.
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
     * Returns Integer.MIN_VALUE on any failure, for example a missing license, so callers can tell
     * it apart from a real count, which is 0 on the last valid day and negative after expiry.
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

    /**
     * Reading the license first means a missing license throws before the model file is copied.
     */
    public boolean initEngine(Context context) throws Exception {
        String licenseContent = readLicense(context);

        boolean ret = false;

        // The path and the copy use one generated name, idcard_3.0.0.model, so the engine opens
        // exactly what was copied. A file already at that path is reused.
        String idcardModelPath = CardFileUtils.getFilePath(context, CardFileUtils.buildModelFileName("idcard", "3.0.0"));
        CardFileUtils.copyAssetToFile(context, CardFileUtils.buildModelFileName("idcard", "3.0.0"));

        // 0: 设备型号, 2: SDK 版本
        ret = createInstance(licenseContent, idcardModelPath, false)
                && setConfig(0, Build.MODEL)
                && setConfig(2, CardFileUtils.sdkVersion);

        // True only when createInstance and both setConfig calls succeed. The first false skips
        // the rest.
        return ret;
    }


    /**
     * Order: licensePath file first, then the licenseName asset. Empty or null text from both
     * raises an exception for initEngine's caller.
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
     * license 同时支持存储到SDCard中和 Assets 目录之下、放在SDCard中权限更大一点
     *
     * @param context
     * @param licenseDir
     * @param licenseName
     */
    public void initLicensePath(Context context, String licenseDir, String licenseName) {
        // Stores the paths only. They are used later when readLicense runs.
        this.licensePath = licenseDir;
        this.licenseName = licenseName;
    }

    static {
        // Loaded during class initialization, so a missing library fails there before any native
        // method is reached.
        System.loadLibrary("sdk_card");
        System.loadLibrary("lf_idcard");
    }

}
