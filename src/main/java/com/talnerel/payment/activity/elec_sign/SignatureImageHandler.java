/*
 * Turns the signature bitmap into a Base64 string of a JBIG file and fetches risk-control info for
 * a risk code. Encoding goes from a grayscale bitmap to bit rows, a BMP file, a re-decoded and
 * re-saved BMP, and finally the native JBIG converter, with each step's file in the app's files
 * directory. Risk info comes from a synchronous server request whose JSON reply is parsed with
 * Gson and reported to a callback.
 */
package com.talnerel.payment.activity.elec_sign;

import com.talnerel.payment.activity.elec_sign.listener.RiskControlCallback;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.base.util.FileUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.mobile.jni.SdjJbigTools;
import com.talnerel.payment.data.util.BitmapSaver;
import com.talnerel.payment.data.util.BmpConverter;
import com.talnerel.payment.entity.RiskControlInfoBean;

import java.io.File;

public class SignatureImageHandler implements SignatureImageProcessor {
    private Context context;
    private String baseUrl;

    public SignatureImageHandler(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    // 签名图转为 BMP 后压缩为 JBIG 文件，再编码为字符串
    public String encodeSignatureImage(Bitmap bitmap) {
        // All three files have fixed names in the files directory, so each call overwrites the
        // files of the previous one.
        String dir = this.context.getFilesDir() + "/";
        String signBmpPath = dir + "sign.bmp";
        String jbgPath = dir + "test.jbg";
        String signatureBmpPath = dir + "signature.bmp";
        // The grayscale bitmap is recycled as soon as its bit rows are taken, before the BMP file
        // is written.
        bitmap = BitmapUtils.toGrayscale(bitmap);
        byte[][] rows = BmpConverter.toBitRows(bitmap);
        bitmap.recycle();
        BmpConverter.writeBmpFile(rows, signBmpPath);
        // The written BMP is decoded back and saved again as signature.bmp, which is the file the
        // native converter reads.
        bitmap = BitmapFactory.decodeFile(signBmpPath);
        // Short-circuit order: a null decode, a false save or a non-zero native return each skip
        // the rest and give null; only full success reads test.jbg and Base64-encodes its bytes.
        return bitmap != null && (new BitmapSaver()).save(bitmap, signatureBmpPath) && SdjJbigTools.bmp2jbg(signatureBmpPath, jbgPath) == 0 ? Base64Util.encode(FileUtils.readFileBytes(jbgPath)) : null;
    }

    /**
     * Removes only test.jbg; the two BMP files stay until the next encode overwrites them.
     */
    public void deleteTempFile() {
        String path = this.context.getFilesDir() + "/";
        path = path + "test.jbg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Runs the request on the calling thread. Only a non-empty reply with code "00" and non-empty
     * mobileData reaches onRiskControlLoaded; an empty reply, another code, empty data or any
     * exception, including a JSON parse error, goes to onRiskControlFailed.
     */
    public void fetchRiskControl(String riskCode, RiskControlCallback callback) {
        try {
            String userId = UserInfoUtils.getUserId(this.context);
            String loginKey = UserInfoUtils.getLoginKey(this.context);
            Context appContext = this.context;
            String url = this.baseUrl;
            String response = ServerRequests.findAppSkipConfig(appContext, url, userId, loginKey, riskCode);
            if (!TextUtils.isEmpty(response)) {
                HttpClientBean bean = (new Gson()).fromJson(response, HttpClientBean.class);
                if ("00".equals(bean.getCode())) {
                    String mobileData = bean.getMobileData();
                    if (!TextUtils.isEmpty(mobileData)) {
                        RiskControlInfoBean riskInfo = (new Gson()).fromJson(mobileData, RiskControlInfoBean.class);
                        callback.onRiskControlLoaded(riskInfo);
                        return;
                    }
                }
            }

            callback.onRiskControlFailed();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onRiskControlFailed();
        }

    }
}
