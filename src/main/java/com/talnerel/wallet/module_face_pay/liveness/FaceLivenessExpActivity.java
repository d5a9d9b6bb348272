/*
 * Extends the face SDK's liveness screen. When detection finishes successfully, it picks the
 * clearest source image, decodes its Base64 text and passes the bytes to LivenessPresenter. The
 * "flag" extra read in onCreate decides between the ID-card upload and the face upload. The
 * presenter answers through the LivenessView methods: an error dialog that closes the screen, a
 * route to another page, or, after a successful comparison, FacePayBindCardActivity with the
 * merchant code. A detection timeout shows a dialog whose button also closes the screen.
 */
package com.talnerel.wallet.module_face_pay.liveness;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.afollestad.materialdialogs.DialogAction;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.module_face_pay.bindcard.FacePayBindCardActivity;
import com.talnerel.wallet.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义人脸识别Demo
 *
 */

public class FaceLivenessExpActivity extends FaceLivenessActivity implements LivenessView {

    private String flag;

    private LivenessPresenter presenter;

    // 图片的base64
    private void uploadBestImage(HashMap<String, ImageInfo> hashMapBest,
                                 HashMap<String, ImageInfo> hashMapSecond) {
        //根据图片信息排序取clarity分数最高的base64
        // 最优图片信息，可选字段
        if (hashMapBest != null && hashMapBest.size() > 0) {
            List<Map.Entry<String, ImageInfo>> infoIds =
                    new ArrayList<>(hashMapBest.entrySet());
            // 对HashMap中的List<Map<userId,ImageInfo>>进行排序
            Collections.sort(infoIds,
                    new Comparator<Map.Entry<String, ImageInfo>>() {
                        @Override
                        public int compare(Map.Entry<String, ImageInfo> o1,
                                           Map.Entry<String, ImageInfo> o2) {
                            float clarity1 =
                                    Float.parseFloat(o1.getKey().split("_")[2]);
                            float clarity2 =
                                    Float.parseFloat(o2.getKey().split("_")[2]);
                            return Float.valueOf(clarity2).compareTo(clarity1);
                        }
                    });
        }

        // 次优图片信息，可选字段
        String bestBase64 = null;

        // Only the source-image map feeds the upload; if it is null or empty, bestBase64 stays
        // null.
        if (hashMapSecond != null && hashMapSecond.size() > 0) {
            List<Map.Entry<String, ImageInfo>> infoIds =
                    new ArrayList<>(hashMapSecond.entrySet());
            // 对HashMap中的List<Map<userId,ImageInfo>>进行排序
            Collections.sort(infoIds,
                    new Comparator<Map.Entry<String, ImageInfo>>() {
                        @Override
                        public int compare(Map.Entry<String, ImageInfo> o1,
                                           Map.Entry<String, ImageInfo> o2) {
                            // Clarity is read from the third underscore-separated field of each
                            // key, so every key needs at least three fields with a numeric third
                            // one, or the sort throws. Comparing clarity2 with clarity1 sorts from
                            // high to low: third fields of 0.41 and 0.93 order as 0.93, then 0.41.
                            float clarity1 =
                                    Float.parseFloat(o1.getKey().split("_")[2]);
                            float clarity2 =
                                    Float.parseFloat(o2.getKey().split("_")[2]);
                            return Float.valueOf(clarity2).compareTo(clarity1);
                        }
                    });

            // After the descending sort, index 0 holds the entry with the highest clarity, and its
            // Base64 text is used.
            Map.Entry<String, ImageInfo> entry = infoIds.get(0);
            bestBase64 = entry.getValue().getBase64();
        }

        byte[] base64 = Base64Utils.decode(bestBase64,
                Base64.DEFAULT);

        // When decoding yields no bytes, no presenter call is made.
        if (base64 != null && base64.length > 0) {
            // flag is null when the screen is launched without extras, as BindPlatFormActivity
            // does, so that launch takes the face upload with the stored phone number.
            if (!TextUtils.isEmpty(flag) && "idCardAuth".equals(flag)) {
                presenter.uploadIdCardImage(base64);
            } else {
                // 调用验证接口
                presenter.uploadFaceImage(UserInfoUtils.getPhoneNo(this), base64);
            }
        }
    }


    /**
     * 关闭弹框并结束当前activity
     *
     * @param dialog
     */
    private void dismissAndFinish(DialogInterface dialog, DialogAction action) {
        dialog.dismiss();
        // The isFinishing check stops a second finish from being requested while one is already
        // under way.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 通用提示弹框
     *
     * @param msg
     */
    private void showTimeoutDialog(String title, String msg) {
        // The confirm button closes the screen without dismissing the dialog first, unlike
        // showError.
        DialogUtil.showSimpleDialog(
                this,
                title,
                msg,
                "确认",
                (dialog, action) -> finishOnConfirm(dialog, action));
    }

    /**
     * 确定 finish 当前activity
     *
     * @param dialog
     */
    private void finishOnConfirm(DialogInterface dialog, DialogAction action) {
        finish();
    }

    @Override
    public void onNavigate(String pageName) {
        // An empty page name is ignored and the screen stays open; otherwise the route opens and
        // this screen closes.
        if (!TextUtils.isEmpty(pageName)) {
            PageRouter.navigate(this, pageName, false);
            finish();
        }
    }

    @Override
    public void showError(String msg) {
        DialogUtil.showSimpleDialog(
                this,
                getResources().getString(R.string.face_liveness),
                msg,
                "确定",
                (dialog, action) -> dismissAndFinish(dialog, action)
        );
    }

    @Override
    public void onCompareSuccess() {
        showMessage("人证对比成功");
        Intent intent = new Intent(this, FacePayBindCardActivity.class);
        // bindCusNo carries the stored merchant code to the card-binding screen.
        intent.putExtra("bindCusNo", UserInfoUtils.getMerchantCode(this));
        startActivity(intent);
        finish();
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showLoading() {
        LoadingUtils.showLoading(this, "人证对比中,请稍等", 0, 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uploadBestImage relies on both the presenter and the flag set here.
        presenter = new LivenessPresenterImpl(this);
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap,
                base64ImageSrcMap, currentLivenessCount);
        // 活体检测成功
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            this.uploadBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            showTimeoutDialog("活体检测","采集超时");
        }
    }
}
