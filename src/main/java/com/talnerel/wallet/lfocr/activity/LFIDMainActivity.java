/*
 * Runs the launcher screen for ID card scanning: it first gets write-storage permission with
 * request code 1 so the licence can be set up, then turns five buttons into scan-screen launches,
 * each tied to its own request code from 100 to 104. A button checks camera permission with that
 * same code, so onRequestPermissionsResult can restart the chosen scan through startScanForCode
 * once access is granted. Scan screens report back through onActivityResult, where the request
 * code picks which one-shot KeyValueCache entries to read. buildResultIntent then stores them
 * again under result keys and opens the result screen, so card data and images travel through the
 * shared cache rather than the Intent.
 */
package com.talnerel.wallet.lfocr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.ui.R;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.ocr.a_2;
import com.welvarex.ocr.idcard.IDCard;
import com.welvarex.ocr.idcard.LFIDCardScan;
import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.scan.config.BankCardScanConfig;

import update.check.UpdateManager;
import app.device.util.FileUtils;
import app.device.util.KeyValueCache;

import java.io.File;

/**
 * 身份证全屏扫描demo入口
 */
public class LFIDMainActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private TextView frontScanButton; //扫描身份证正面
    private TextView backScanButton; //扫描身份证反面
    private TextView continuousScanButton; //连续扫描
    private TextView quickScanButton; //快速扫描姓名和身份证号
    private TextView customScanButton; //自定义演示
    /**
     * Filled in initViews with the value of a_2.a.
     */
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks up the views in it.
        setContentView(R.layout.lf_activity_id_card_main);
        // 初始化view
        initViews();
        // 处理android6.0权限允许
        requestStoragePermission();
    }

    /**
     * 处理android6.0读写存储权限
     */
    private void requestStoragePermission() {
        // Below Android 6.0 permissions are granted at install time, so the licence is set up at
        // once.
        if (!needsRuntimePermission()) {
            initLicense();
            return;
        }
        int permissionStorage = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Request code 1 is kept apart from the scan codes 100 to 104, so
            // onRequestPermissionsResult can tell this storage grant from a camera grant. If the
            // user denies it, initLicense is not called on this launch.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            initLicense();
        }
    }

    /**
     * 配置授权文件路径，授权无效或剩余天数不足时在线更新授权文件
     */
    private void initLicense() {
        // 设置授权文件路径
        LFIDCardScan.b().g(this, FileUtils.getExternalStoragePath() + File.separator + "lfOCRIDLicense" + File.separator + "WelvarexID_OCR.lic", "WelvarexID_OCR.lic");
        // The licence path set just above points into an lfOCRIDLicense folder on external
        // storage, which is why storage permission comes first. An online update check starts when
        // a(this) returns false or the value from e(this) is below 500. For example, 499 starts
        // it, while 500 starts it only if a(this) is false.
        int daysLeft = LFIDCardScan.b().e(this);
        if (!LFIDCardScan.b().a(this) || daysLeft < 500) {
            // 在线更新授权文件
            UpdateManager.getInstance().checkUpdate("https://cloud-license.welvarex.cn/json/YOUR_LICENSE_ID.json", 
                    LFIDCardScan.b().c());
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The casts require these layout ids to hold an ImageView and TextViews; any other view
        // type throws ClassCastException at startup.
        backButton = (ImageView) findViewById(R.id.lf_buton_back);
        frontScanButton = (TextView) findViewById(R.id.lf_idcard_tv_front_scan);
        backScanButton = (TextView) findViewById(R.id.lf_idcard_tv_back_scan);
        continuousScanButton = (TextView) findViewById(R.id.lf_idcard_tv_continuous_scan);
        quickScanButton = (TextView) findViewById(R.id.lf_idcard_tv_quick_scan);
        customScanButton = (TextView) findViewById(R.id.lf_idcard_tv_custom_scan);
        versionText = (TextView) findViewById(R.id.lf_tv_version);

        // Every listener is this activity, so all clicks go through onClick's switch on the view
        // id.
        backButton.setOnClickListener(this);
        frontScanButton.setOnClickListener(this);
        backScanButton.setOnClickListener(this);
        continuousScanButton.setOnClickListener(this);
        quickScanButton.setOnClickListener(this);
        customScanButton.setOnClickListener(this);

        //读取sdk版本号
        versionText.setText("version: " + a_2.a);
    }


    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Each case passes its own code to checkCameraPermission, and the scan it starts uses the
        // same code for startActivityForResult. The numbers 100 to 104 therefore link the click,
        // the permission callback and onActivityResult. If permission is missing, nothing launches
        // here; the scan starts later from onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.lf_idcard_tv_front_scan: // 身份证正面识别
                if (checkCameraPermission(100)) {
                    startFrontScan();
                }
                break;
            case R.id.lf_idcard_tv_back_scan: // 身份证反面识别
                if (checkCameraPermission(101)) {
                    startBackScan();
                }
                break;
            case R.id.lf_idcard_tv_continuous_scan: // 连续扫描身份证正反面识别
                if (checkCameraPermission(102)) {
                    startContinuousScan();
                }
                break;
            case R.id.lf_idcard_tv_quick_scan: //快速扫描姓名和身份证号
                if (checkCameraPermission(103)) {
                    startQuickNameIdScan();
                }
                break;
            case R.id.lf_idcard_tv_custom_scan: //自定义演示
                if (checkCameraPermission(104)) {
                    startMyCardFrontScan();
                }
                break;
        }

    }

    /**
     * 使用自定义界面识别身份证正面
     */
    private void startMyCardFrontScan() {
        // Opens MyIDCardActivity in front mode with code 104; its results are read back from the
        // key_front_* and key_back_* cache entries.
        Intent frontIntent = buildMyIdCardIntent(IDCardRecognizer.Mode.FRONT, "请将身份证正面放入扫描框内"); //只识别身份证正面
        startActivityForResult(frontIntent, 104);
    }

    /**
     * 快速扫描姓名和身份证号
     */
    private void startQuickNameIdScan() {
        Intent frontIntent = buildIdCardIntent(IDCardRecognizer.Mode.FRONT, "请将身份证正面放入扫描框内", true); //只识别身份证正面
        // Adds a recognize flag of 33. Because isQuickScan is true, the builder leaves out the
        // title, auto-recognize and scan-line extras.
        frontIntent.putExtra("com.welvarex.idcard.recognizeFlag", 33);
        startActivityForResult(frontIntent, 103);
    }

    /**
     * 身份证反面识别，自动拍照时使用对齐取景框的提示语
     */
    private void startBackScan() {
        // When auto-recognize is on, the tip asks the user to line up the card edges with the
        // frame; when it is off, it asks for the back side to be placed in the frame.
        Intent backIntent = buildIdCardIntent(IDCardRecognizer.Mode.BACK, !isAutoRecognizeEnabled() ? "请将身份证反面放入扫描框内" : "请将身份证边缘与取景框重合", false);
        startActivityForResult(backIntent, 101);
    }


    /**
     * 连续扫描身份证正反面识别
     */
    private void startContinuousScan() {
        // A single IDCardBothActivity session scans both sides, starting in front mode, and both
        // results come back together under code 102.
        Intent continuousIntent = buildBothSideIntent(IDCardRecognizer.Mode.FRONT, "请将身份证正面放入扫描框内");
        startActivityForResult(continuousIntent, 102);
    }

    /**
     * 身份证正面识别，自动拍照时使用对齐取景框的提示语
     */
    private void startFrontScan() {
        Intent frontIntent = buildIdCardIntent(IDCardRecognizer.Mode.FRONT, !isAutoRecognizeEnabled() ? "请将身份证正面放入扫描框内" : "请将身份证边缘与取景框重合", false); //只识别身份证正面
        startActivityForResult(frontIntent, 100);
    }

    /**
     * 相机权限获取后，按请求码启动对应的扫描
     *
     * @param requestCode 请求码
     */
    private void startScanForCode(int requestCode) {
        // Repeats the click routing once camera access is granted; codes with no case are ignored.
        switch (requestCode) {
            case 100: //扫描身份证正面
                startFrontScan();
                break;
            case 101: //扫描身份证反面
                startBackScan();
                break;
            case 102: //连续扫描
                startContinuousScan();
                break;
            case 103: //快速扫描
                startQuickNameIdScan();
                break;
            case 104: //自定义
                startMyCardFrontScan();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //授权读写存储权限
        if (requestCode == 1) {
            // An empty grantResults array is what Android delivers when the request is cancelled,
            // and it is treated as a denial.
            final int permissionState = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                initLicense();
            }
        } else {
            // Any code other than 1 is taken to be a camera request made by checkCameraPermission
            // with a scan code.
            final int permissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                startScanForCode(requestCode);
            } else {
                showToast("相机权限获取失败或权限被拒绝");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code is logged at error level, successes included.
        LogUtils.error("LFIDMainActivity", "onActivityResultresultCode   " + resultCode);
        // Only result code 1 leads to reading cached data; the other known codes just show a
        // toast. Code 0 also equals Activity.RESULT_CANCELED, which an activity returns when it
        // closes without setting a result.
        if (resultCode == 1) {
            switch (requestCode) {
                case 100: //正面扫描结果
                    showFrontResult(data);
                    break;
                case 101: //反面扫描结果
                    showBackResult(data);
                    break;
                case 102: //连续扫描结果
                    showContinuousResult(data);
                    break;
                case 103: //关键信息获取扫描结果
                    showQuickResult(data);
                    break;
                case 104:
                    showCustomResult(data);
                    break;
            }
        } else if (resultCode == 2) {
            showToast("相机权限获取失败或权限被拒绝");
        } else if (resultCode == 3) {
            showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
        } else if (resultCode == 0 || resultCode == 4) {
            showToast("扫描被取消");
        } else {
            showToast("未知结果");
        }
    }


    /**
     * 显示自定义身份证扫描获取的信息
     */
    private void showCustomResult(Intent data) {
        // Each takeCachedValue removes its key, so these six values can be read only once per
        // scan.
        IDCard frontCardData = (IDCard) takeCachedValue("key_front_card_data");
        IDCard backCardData = (IDCard) takeCachedValue("key_back_card_data");
        byte[] frontBytes = (byte[]) takeCachedValue("key_front_crop_bitmap");
        byte[] backBytes = (byte[]) takeCachedValue("key_back_crop_bitmap");
        byte[] cameraApertureFrontybyte = (byte[]) takeCachedValue("key_front_camera_aperture_bitmap");
        byte[] cameraApertureBackbyte = (byte[]) takeCachedValue("key_back_camera_aperture_bitmap");

        Intent showIntent;
        // Type 3 is shared with the continuous scan, and both sides plus four images are passed in
        // the same slot order.
        showIntent = buildResultIntent(frontCardData,
                backCardData,
                "自定义界面",
                3,
                frontBytes,
                backBytes,
                cameraApertureFrontybyte,
                cameraApertureBackbyte
        );
        startActivity(showIntent);
    }


    /**
     * 显示连续扫描身份证结果
     */
    private void showContinuousResult(Intent data) {
        // Uses the same six keys as the custom scan, because both scan activities get the same
        // image flags from their intent builders.
        IDCard frontCardData = (IDCard) takeCachedValue("key_front_card_data");
        IDCard backCardData = (IDCard) takeCachedValue("key_back_card_data");
        byte[] frontBytes = (byte[]) takeCachedValue("key_front_crop_bitmap");
        byte[] backBytes = (byte[]) takeCachedValue("key_back_crop_bitmap");
        byte[] cameraApertureFrontybyte = (byte[]) takeCachedValue("key_front_camera_aperture_bitmap");
        byte[] cameraApertureBackbyte = (byte[]) takeCachedValue("key_back_camera_aperture_bitmap");

        Intent showIntent;
        showIntent = buildResultIntent(frontCardData,
                backCardData,
                "连续扫描正反面",
                3,
                frontBytes,
                backBytes,
                cameraApertureFrontybyte,
                cameraApertureBackbyte
        );
        startActivity(showIntent);
    }

    /**
     * 展示身份证快速扫描结果
     */
    private void showQuickResult(Intent data) {
        // Single-side scans use the scanResult, rectifiedImage and image keys rather than the
        // key_front_* keys.
        IDCard frontCardData = (IDCard) takeCachedValue("com.welvarex.card.scanResult");// 身份证正面信息
        byte[] cameraApert = (byte[]) takeCachedValue("com.welvarex.card.rectifiedImage"); // 身份证边框提取的小头像
        byte[] imageBytes = (byte[]) takeCachedValue("com.welvarex.card.image"); // 原图（身份证大图）
        // Type 4 puts the rectified image in the backCrop slot and the full image in the
        // backDataAperture slot, leaving both front image slots null.
        Intent showIntent = buildResultIntent(frontCardData, null,
                "快速扫描姓名和身份证号",
                4,
                null,
                cameraApert,
                null,
                imageBytes);
        startActivity(showIntent);
    }

    /**
     * 展示反面扫描结果
     */
    private void showBackResult(Intent data) {
        IDCard backCardData = (IDCard) takeCachedValue("com.welvarex.card.scanResult");
        byte[] cameraApert = (byte[]) takeCachedValue("com.welvarex.card.rectifiedImage"); // 身份证边框提取的内容图
        byte[] imageBytes = (byte[]) takeCachedValue("com.welvarex.card.image"); // 原图（身份证大图）
        // Type 2 uses the same image slots as the quick scan, with the card placed in the
        // back-card slot.
        Intent showIntent = buildResultIntent(null, backCardData, "扫描反面", 2,
                null,
                cameraApert,
                null,
                imageBytes);
        startActivity(showIntent);
    }

    /**
     * 展示身份证正面扫描结果
     */
    private void showFrontResult(Intent data) {
        IDCard frontCardData = (IDCard) takeCachedValue("com.welvarex.card.scanResult");// 身份证正面信息
        byte[] cameraApert = (byte[]) takeCachedValue("com.welvarex.card.rectifiedImage"); // 身份证边框提取的小头像
        byte[] imageBytes = (byte[]) takeCachedValue("com.welvarex.card.image"); // 原图（身份证大图）

        // Type 1 puts the rectified image in frontCrop and the full image in frontAperture; the
        // back-side slots are null.
        Intent showIntent = buildResultIntent(frontCardData, null,
                "扫描正面",
                1,
                cameraApert,
                null,
                imageBytes,
                null);
        startActivity(showIntent);
    }

    /**
     * 获取保存在{@link KeyValueCache}中的值
     *
     * @param key 键值
     * @return 键所对应的值
     */
    private Object takeCachedValue(String key) {
        // Reading and then removing makes this a one-shot handoff, and the cache stops holding the
        // object, such as a large byte array, once it is taken.
        Object retValue = KeyValueCache.getInstance().get(key);
        KeyValueCache.getInstance().remove(key);
        return retValue;
    }

    /**
     * 设置身份证连续扫描的参数
     *
     * @param recognizeMode 识别模式
     * @param message       提示文字
     * @return intent对象
     */
    private Intent buildBothSideIntent(IDCardRecognizer.Mode recognizeMode, String message) {

        // All four image flags are set to true; their key names match the cache keys that
        // showContinuousResult later reads.
        Intent intent = new Intent(this, IDCardBothActivity.class);

        // 设置标题图片
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.back_arrow);

        // 设置识别模式
        intent.putExtra("com.welvarex.idcard.recognizeMode", recognizeMode);

        // 设置提示语句
        intent.putExtra("com.welvarex.card.scanTips", message);

        // 设置扫描的身份证方向
        intent.putExtra("com.welvarex.card.orientation", getOrientation());

        // 设置需要裁剪的图片传输
        intent.putExtra("key_front_crop_bitmap", true);
        // These flags share their key strings with the cache entries read back in
        // showContinuousResult and showCustomResult.
        intent.putExtra("key_front_camera_aperture_bitmap", true);
        intent.putExtra("key_back_crop_bitmap", true);
        intent.putExtra("key_back_camera_aperture_bitmap", true);

        // 设置扫描线状态
        intent.putExtra("com.welvarex.card.scan.line.status", BankCardScanConfig.isScanLineEnabled(this));

        // 设置识别框线的颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));

        // 设置是否在框内检测身份证
        intent.putExtra("com.welvarex.card.scan.is.in.frame", isInFrameEnabled());

        // 扫描超时设置
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeout());

        // 是否自动对焦
        intent.putExtra("com.welvarex.card.scan.auto.focus", isAutoFocusEnabled());

        return intent;
    }

    /**
     * 设置自定义身份证录入intent
     *
     * @param recognizeMode 识别模式
     * @param message       提示文字
     * @return intent对象
     */
    private Intent buildMyIdCardIntent(IDCardRecognizer.Mode recognizeMode, String message) {
        // Carries the same extras as buildBothSideIntent; only the target activity,
        // MyIDCardActivity, differs.
        Intent intent = new Intent(this, MyIDCardActivity.class);

        // 设置标题图片
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.back_arrow);

        // 设置识别模式
        intent.putExtra("com.welvarex.idcard.recognizeMode", recognizeMode);

        // 设置提示语句
        intent.putExtra("com.welvarex.card.scanTips", message);

        // 设置扫描的身份证方向
        intent.putExtra("com.welvarex.card.orientation", getOrientation());

        // 设置需要裁剪的图片传输
        intent.putExtra("key_front_crop_bitmap", true);
        intent.putExtra("key_front_camera_aperture_bitmap", true);
        intent.putExtra("key_back_crop_bitmap", true);
        intent.putExtra("key_back_camera_aperture_bitmap", true);

        // 设置扫描线状态
        intent.putExtra("com.welvarex.card.scan.line.status", BankCardScanConfig.isScanLineEnabled(this));

        // 设置识别框线的颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));

        // 设置是否在框内检测身份证
        intent.putExtra("com.welvarex.card.scan.is.in.frame", isInFrameEnabled());

        // 扫描超时设置
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeout());

        // 是否自动对焦
        intent.putExtra("com.welvarex.card.scan.auto.focus", isAutoFocusEnabled());

        return intent;
    }

    /**
     * 识别身份证的intent
     *
     * @param isQuickScan 是否是快速扫描姓名和身份证号
     * @return intent对象
     */
    private Intent buildIdCardIntent(IDCardRecognizer.Mode mode, String message, boolean isQuickScan) {
        // Requests the rectified and full images, which come back under the same
        // com.welvarex.card.rectifiedImage and com.welvarex.card.image keys in the cache.
        Intent intent = new Intent(this, IDCardActivity.class);

        // 设置标题图片
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.back_arrow);

        // 设置识别模式
        intent.putExtra("com.welvarex.idcard.recognizeMode", mode);

        // 设置提示语句
        intent.putExtra("com.welvarex.card.scanTips", message);

        // 自动拍照且不是快速扫描时设置标题
        if (isAutoRecognizeEnabled() && !isQuickScan) {
            // The title is set only when auto-recognize is on and this is not a quick scan.
            intent.putExtra("com.welvarex.card.title", "请拍摄身份证");
        }

        // 设置扫描的身份证方向
        intent.putExtra("com.welvarex.card.orientation", getOrientation());

        // 设置需要裁剪的图片传输
        intent.putExtra("com.welvarex.card.rectifiedImage", true);
        intent.putExtra("com.welvarex.card.image", true);

        // 设置识别框线的颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));

        // 设置是否在框内检测身份证
        intent.putExtra("com.welvarex.card.scan.is.in.frame", isInFrameEnabled());

        // 扫描超时设置
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeout());

        // 是否自动对焦
        intent.putExtra("com.welvarex.card.scan.auto.focus", isAutoFocusEnabled());

        // A quick scan sets neither the auto-recognize extra nor the scan-line extra.
        if (!isQuickScan) {
            // 设置自动拍照
            boolean autoRecognize = isAutoRecognizeEnabled();
            // The scan line is forced off when auto-recognize is on; otherwise it follows the
            // saved scan-line setting.
            intent.putExtra("com.welvarex.card.scan.auto.recognize", autoRecognize);

            // 设置扫描线状态
            intent.putExtra("com.welvarex.card.scan.line.status",
                    autoRecognize ? false : BankCardScanConfig.isScanLineEnabled(this));
        }

        return intent;
    }

    /**
     * 获取是否自动对焦的设置
     */
    private boolean isAutoFocusEnabled() {
        return BankCardScanConfig.isAutoFocus(this);
    }

    /**
     * 获取是否在框内检测身份证的设置，默认为true
     */
    private boolean isInFrameEnabled() {
        // Passes true as the default for when nothing has been saved.
        return BankCardScanConfig.isInFrame(this, true);
    }

    /**
     * 获取是否自动拍照结果
     *
     * @return true自动拍照 false不自动拍照
     */
    private boolean isAutoRecognizeEnabled() {
        return BankCardScanConfig.isAutoRecognize(this);
    }

    /**
     * 获取拍摄方向结果
     *
     * @return 传给扫描界面的方向值
     */
    private int getOrientation() {
        // Maps the saved index to the value sent to the scan screen: 0 becomes 1, 1 becomes 4 and
        // 2 becomes 2. Any other index falls through to the final return and also gives 1.
        int selectedIndex = BankCardScanConfig.getOrientationIndex(this, 0);
        switch (selectedIndex) {
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 2;
        }
        return 1;
    }

    /**
     * 获取超时时间结果
     *
     * @return 超时时间，默认为30
     */
    private int getScanTimeout() {
        // Passes 30 as the default for when no timeout has been saved.
        return BankCardScanConfig.getScanTimeout(this, 30);
    }

    /**
     * 构建结果的intent
     *
     * @param frontCardData    正面身份证数据信息
     * @param backCardData     反面身份证数据信息
     * @param title            标题
     * @param resultType       结果类型
     * @param frontCrop        正面输出裁剪图原始byte
     * @param backCrop         反面输出裁剪图原始byte
     * @param frontAperture    正面输出视野窗原始byte
     * @param backDataAperture 反面输出视野窗原始byte
     * @return intent对象
     */
    private Intent buildResultIntent(IDCard frontCardData,
                                     IDCard backCardData,
                                     String title,
                                     int resultType,
                                     byte[] frontCrop,
                                     byte[] backCrop,
                                     byte[] frontAperture,
                                     byte[] backDataAperture) {
        // The Intent carries only the title and the result type; the card data and the four images
        // go into KeyValueCache under result keys. Null arguments, such as the back card for a
        // front scan, are passed to put unchanged.
        Intent showIntent = new Intent(this, LFScanIDCardResultActivity.class);
        showIntent.putExtra("key_card_result_title", title);
        showIntent.putExtra("key_card_result_type", resultType);

        // 设置裁剪的图片
        KeyValueCache.getInstance().put("key_crop_front_image", frontCrop);
        KeyValueCache.getInstance().put("key_crop_back_image", backCrop);

        // 设置裁剪的视野窗
        KeyValueCache.getInstance().put("key_camera_aperture_front_image", frontAperture);
        KeyValueCache.getInstance().put("key_camera_aperture_back_image", backDataAperture);

        // 设置正面卡片数据信息
        KeyValueCache.getInstance().put("key_card_front_data", frontCardData);

        //设置反面身份证识别结果
        KeyValueCache.getInstance().put("key_card_back_data", backCardData);

        return showIntent;
    }


    private void showToast(final String text) {

        // Posting through runOnUiThread lets this be called from any thread.
        LFIDMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LFIDMainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 判断是否是6.0以上系统
     *
     * @return 返回true则是需要动态权限的系统，返回false则不需要动态申请权限
     */
    private static boolean needsRuntimePermission() {
        // M is API level 23, the first release with runtime permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * 检查相机权限，未获取时发起申请
     *
     * @param extra 申请权限所用的请求码
     * @return true 已有权限
     * false 尚无权限，已发起申请
     */
    private boolean checkCameraPermission(int extra) {
        // On older systems this returns true without checking. Otherwise, if the camera is not yet
        // granted, it starts a request with extra as the request code and returns false, so the
        // caller does not launch the scan yet.
        if (needsRuntimePermission() && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, extra);
            return false;
        }
        return true;
    }
}
