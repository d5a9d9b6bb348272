package com.talnerel.wallet.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：把图片（收款码海报）分享到微信会话、朋友圈或收藏。先 attach 到页面，离开时 detach。
 */
public class WxManager {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "WxManager";
    private static final int THUMB_SIZE = 120;
    private static WxManager instance;

    private Activity activity;
    private IWXAPI api;

    public enum ShareType {
        CHAT(SendMessageToWX.Req.WXSceneSession),
        MOMENTS(SendMessageToWX.Req.WXSceneTimeline),
        FAVORITE(SendMessageToWX.Req.WXSceneFavorite);

        final int scene;

        ShareType(int scene) {
            this.scene = scene;
        }
    }

    public interface ShareCallback {
        void onShareResult(boolean sent, String message);
    }

    public static synchronized WxManager getInstance() {
        if (instance == null) {
            instance = new WxManager();
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public void detach() {
        if (api != null) {
            api.detach();
        }
        api = null;
        activity = null;
    }

    /** 分享图片；未安装微信或图片为空时提示并返回 false */
    public boolean shareImage(Bitmap bitmap, ShareType type, ShareCallback callback) {
        String problem = null;
        if (bitmap == null || bitmap.isRecycled()) {
            problem = "二维码尚未生成";
        } else if (api == null || !api.isWXAppInstalled()) {
            problem = "请先安装微信";
        }
        if (problem != null) {
            if (activity != null) {
                MessageUtils.showToast(activity, problem);
            }
            if (callback != null) {
                callback.onShareResult(false, problem);
            }
            return false;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        msg.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type.scene;
        boolean sent = api.sendReq(req);
        LogUtils.debug(TAG, "分享到微信：" + sent);
        if (callback != null) {
            callback.onShareResult(sent, sent ? "" : "分享失败");
        }
        return sent;
    }
}
