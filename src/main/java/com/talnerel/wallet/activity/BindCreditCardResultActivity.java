/*
 * Result screen for binding a credit card, picked by the cardStatus extra: 0 submitted
 * successfully, 1 submit failed, 2 under review, 3 rejected with a re-authentication option. On
 * rejection the user switches to a photo panel, takes a card photo and a hand-held photo, crops
 * each in ClipPictureActivity, and the compressed bytes are stored as strings chosen by
 * requestType. Submitting uploads both strings and the pan on a background thread; handler
 * receives the outcome on the main thread and opens a new instance of this screen with status 0 or
 * 1. Leaving passes RESULT_OK back when needFresh is set.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.camera.OCRClient;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.File;

/**
 * 添加信用卡的结果：成功失败
 */
public class BindCreditCardResultActivity extends Activity implements View.OnClickListener {

    /**
     * Each recognised status (0 to 3) sets this, so any known status returns RESULT_OK to the
     * caller on exit; any other value leaves it false.
     */
    private boolean needFresh = false;
    /**
     * Message codes posted from the upload thread to handler.
     */
    private static final int SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS = 101;
    private static final int SUBMIT_CREDIT_CARD_HAND_PIC_FAIL = 102;
    private static final String TAG = "BindCreditCardResultActivity";

    private AppCompatButton mBtnFinish;
    private ImageView mIvBindResult;
    private TextView mTvBindResult;
    private TextView mTvResultContent;
    private TextView mTvCardInfo;
    private ImageView mTitlebar1TitleLeft;
    private TextView mTitlebar1TitleMid;
    private AppCompatButton mbtnReAuthenticate;
    private TextView tv_tips;

    String content;
    private LinearLayout ll_result;
    private LinearLayout ll_pic_collect;
    private ImageView ivCreditCard;
    private ImageView ivHand;
    /**
     * Uri from Utils.takePhone for the latest shot; onActivityResult reads the file path from it
     * when the expected file is missing.
     */
    private Uri handUri;
    //请求类型：1是手持，2是信用卡
    private int requestType;
    private final int REQUESTTYPE_HAND = 1;
    private final int REQUESTTYPE_CREDIT = 2;
    private AppCompatButton btn_sumbit;
    /**
     * Filled from the cropped image in onActivityResult; submitting requires this and
     * creditCardPicStr to be non-empty.
     */
    private String handPicStr;
    private String creditCardPicStr;
    private int cardStatus;
    private AppCompatButton btnCancel;
    private String pan;
    /**
     * Request code for a follow-up result screen; when it returns, onActivityResult closes this
     * screen too.
     */
    public static final int SUBMIT_PIC = 100;

    /**
     * Opens a result screen without waiting for a result; the failure path uses it and then
     * finishes this screen itself.
     */
    public static void toBindCreditCardResultActivity(Context context, String pan, int cardStatus, String content) {
        Intent intent = new Intent(context, BindCreditCardResultActivity.class);
        intent.putExtra("pan", pan);
        intent.putExtra("cardStatus", cardStatus);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. On the success path this
     * activity passes itself, so its onActivityResult later sees request code 100.
     */
    public static void toBindCreditCardResultActivityForResult(Context context, String pan, int cardStatus, String content) {
        Intent intent = new Intent(context, BindCreditCardResultActivity.class);
        intent.putExtra("pan", pan);
        intent.putExtra("cardStatus", cardStatus);
        intent.putExtra("content", content);
        ((Activity) context).startActivityForResult(intent, SUBMIT_PIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_credit_card_result);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mTitlebar1TitleLeft = (ImageView) findViewById(R.id.titlebar1_title_left);
        // The title back icon is hidden, which leaves mBtnFinish as the on-screen way out.
        mTitlebar1TitleLeft.setVisibility(View.GONE);
        mIvBindResult = (ImageView) findViewById(R.id.iv_bind_result);
        mTitlebar1TitleMid = (TextView) findViewById(R.id.titlebar1_title_mid);
        mTvBindResult = (TextView) findViewById(R.id.tv_bind_result);
        mTvResultContent = (TextView) findViewById(R.id.tv_result_content);
        mTvCardInfo = (TextView) findViewById(R.id.tv_card_info);
        mBtnFinish = (AppCompatButton) findViewById(R.id.btn_finish);
        mbtnReAuthenticate = (AppCompatButton) findViewById(R.id.btn_reAuthenticate);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        mTitlebar1TitleLeft.setVisibility(View.GONE);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        ll_pic_collect = (LinearLayout) findViewById(R.id.ll_pic_collect);
        ivCreditCard = (ImageView) findViewById(R.id.iv_credit);
        ivHand = (ImageView) findViewById(R.id.iv_hand_credit);
        btn_sumbit = (AppCompatButton) findViewById(R.id.btn_reauth);
        btnCancel = (AppCompatButton) findViewById(R.id.btn_cancel_reAuth);
    }

    private void initData() {
        pan = getIntent().getStringExtra("pan");
        // A missing extra defaults to 0, which shows the success layout.
        cardStatus = getIntent().getIntExtra("cardStatus", 0);
        content = getIntent().getStringExtra("content");
        mTvResultContent.setText(content);
        // Status 0 is tested in its own if, apart from the chain for 1 to 3; the values are
        // exclusive, so at most one block runs. For example, status 3 skips this block and then
        // shows the re-authenticate button, the red title and the tips.
        if (cardStatus == 0) {

            mbtnReAuthenticate.setVisibility(View.GONE);
            mBtnFinish.setText("完成");
            mIvBindResult.setImageResource(R.drawable.trade_succ);
            mTvBindResult.setText("提交成功");
            needFresh = true;
        }

        if (cardStatus == 1) {
            mbtnReAuthenticate.setVisibility(View.GONE);
            mBtnFinish.setText("完成");
            mIvBindResult.setImageResource(R.drawable.trade_wrong);
            mTvBindResult.setText("提交失败");
            needFresh = true;
        } else if (cardStatus == 2) {
            mbtnReAuthenticate.setVisibility(View.GONE);
            mBtnFinish.setText("确定");
            mIvBindResult.setImageResource(R.drawable.trade_ing);
            mTvBindResult.setText("审核中");
            needFresh = true;
        } else if (cardStatus == 3) {
            mbtnReAuthenticate.setVisibility(View.VISIBLE);
            mBtnFinish.setText("取消");
            mIvBindResult.setImageResource(R.drawable.trade_wrong);
            mTvBindResult.setText("审核拒绝");
            mTvBindResult.setTextColor(ContextCompat.getColor(this,R.color.red1));
            tv_tips.setVisibility(View.VISIBLE);
            needFresh = true;
        }

        // The card-info line shows the pan as formatted by Utils.hideCardNo.
        mTvCardInfo.setText(String.format(getString(R.string.credit_card_info), Utils.hideCardNo(pan)));
        mTitlebar1TitleMid.setText(getString(R.string.bind_own_credit_card));
    }

    private void initListener() {
        mTitlebar1TitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as mBtnFinish, so both ways out report the same result.
                if (needFresh) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needFresh) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        mbtnReAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reAuthenticate();

            }
        });

        ivCreditCard.setOnClickListener(this);
        ivHand.setOnClickListener(this);
        btn_sumbit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * initData makes this button visible only for status 3, so the panel swap is the path reached
     * from the UI.
     */
    private void reAuthenticate() {
        if (cardStatus == 3) {
            switchLayout();
        } else {
            handUri = Utils.takePhone(this, "credit_card_hand", Environment.getExternalStorageDirectory());
        }
    }

    /**
     * Toggles between the result panel and the photo panel; the cancel button uses it to go back.
     */
    private void switchLayout() {
        if (ll_result.getVisibility() == View.VISIBLE) {
            ll_result.setVisibility(View.GONE);
            ll_pic_collect.setVisibility(View.VISIBLE);
        } else {
            ll_result.setVisibility(View.VISIBLE);
            ll_pic_collect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_credit) {
            // requestType must be set before the photo is taken, because onActivityResult uses it
            // to pick the file name, the preview and the string to fill.
            requestType = REQUESTTYPE_CREDIT;
            handUri = Utils.takePhone(this, "credit_card", Environment.getExternalStorageDirectory());
        } else if (i == R.id.iv_hand_credit) {
            requestType = REQUESTTYPE_HAND;
            handUri = Utils.takePhone(this, "credit_card_hand", Environment.getExternalStorageDirectory());
        } else if (i == R.id.btn_reauth) {
            // Both photos are required. The button is disabled right after the upload starts so it
            // cannot be submitted twice, and nothing in this class re-enables it, because either
            // outcome opens a new screen.
            if (!TextUtils.isEmpty(handPicStr) && !TextUtils.isEmpty(creditCardPicStr)) {
                submitPhoto();
                btn_sumbit.setEnabled(false);
            } else {
                Utils.showToast(this, getResources().getString(R.string.pic_null));
            }
        } else if (i == R.id.btn_cancel_reAuth) {
            switchLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Prefers a file named credit_card or credit_card_hand, by request type, at the external
        // storage root. Failing that, the file path is read from the MediaStore DATA column of handUri.
        if (requestCode == 102) {
            String tempUrl = "";
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                tempUrl = Environment.getExternalStorageDirectory()
                        + (requestType == REQUESTTYPE_CREDIT ? "/credit_card" : "/credit_card_hand");
                File file = new File(tempUrl);
                if (file.exists()) {

                } else {
                    if (handUri == null) {
                        Utils.showToast(this, getString(R.string.pic_path_error));
                        return;
                    }
                    Cursor cursor = getContentResolver().query(
                            handUri,
                            new String[]{android.provider.MediaStore.Images.Media.DATA},
                            null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        tempUrl = cursor
                                .getString(cursor
                                        .getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
                        cursor.close();
                    }
                }
                try {
                    Intent intent = new Intent(this, ClipPictureActivity.class);
                    intent.putExtra("path", tempUrl);
                    // The crop result comes back as request 103.
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showToast(this,
                        getString(R.string.externalStorageState_unmounted));
            }
        } else if (requestCode == 103) { // 图片截取返回
            // The cropper returns the image as a byte array under the "bitmap" extra.
            byte[] bis = data.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            // The limit passed to Utils.compressBitmap2Byte is 200 * 1024 = 204800.
            byte[] bytes = Utils.compressBitmap2Byte(bitmap, 200 * 1024);
            // requestType, set when the photo was started, decides which preview and which string
            // get this image.
            if (requestType == REQUESTTYPE_HAND) {
                handPicStr = ISO8583Utile.bytesToHexString(bytes);
                ivHand.setImageBitmap(bitmap);
            } else if (requestType == REQUESTTYPE_CREDIT) {
                creditCardPicStr = ISO8583Utile.bytesToHexString(bytes);
                ivCreditCard.setImageBitmap(bitmap);
            }
            Utils.LogInfo(TAG, "bis.size = " + bis.length);
        } else if (requestCode == 100) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            creditCardPicStr = ISO8583Utile.bytesToHexString(Utils.compressBitmap2Byte(Utils.convertToBitmap(OCRClient.getInstance(this).getCardPicPath(), 400, 800), 200 * 1024));
        }

    }

    /**
     * 手持照提交到服务器
     */
    private void submitPhoto() {
        // Reads handPicStr, creditCardPicStr and pan as they stand when the thread runs. Every
        // outcome except a forced quit is reported through handler.
        Log.e("", "正在提交手持照");
        Utils.loadingBar(this, "正在提交手持照", 0, 60);
        new Thread() {
            @Override
            public void run() {
                try {
                    String resJson = ServerInterface.uploadPersonCreditCardHandPic(BindCreditCardResultActivity.this, Utils.getBaseUrl(BindCreditCardResultActivity.this), SaveInfoUtil.getUserId(BindCreditCardResultActivity.this), SaveInfoUtil.getLoginKey(BindCreditCardResultActivity.this), handPicStr, pan, creditCardPicStr);
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                    // Code "00" is success. Codes accepted by Utils.isForceQuit close the loading
                    // bar and show the offline dialog straight from this thread. Any other code
                    // posts a failure with the server's msg, or the default text when msg is
                    // empty.
                    if ("00".equals(httpClientBean.getCode().trim())) {
                        Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS);
                    } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        Utils.closebar();
                        Utils.showForceOfflineDialog(BindCreditCardResultActivity.this, httpClientBean.getCode().trim());
                    } else {
                        Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_FAIL, "".equals(httpClientBean.getMsg()) ? getString(R.string.credit_info_submit_fail) : httpClientBean.getMsg());
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, "上传信用卡手持照异常：" + Log.getStackTraceString(e));
                    Utils.sendMsgToHandler(handler, SUBMIT_CREDIT_CARD_HAND_PIC_FAIL, getString(R.string.credit_info_submit_fail));
                }
            }
        }.start();
    }

    /**
     * 处理上传照片
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS:
                    Utils.closebar();
                    // On success a status 0 screen is started for result with request 100; this
                    // screen stays until that one returns.
                    toBindCreditCardResultActivityForResult(BindCreditCardResultActivity.this, pan, 0, getString(R.string.credit_info_submit_success));
                    break;
                case SUBMIT_CREDIT_CARD_HAND_PIC_FAIL:
                    Utils.closebar();
                    // On failure a status 1 screen opens with no result link, and this screen
                    // finishes at once.
                    toBindCreditCardResultActivity(BindCreditCardResultActivity.this, pan, 1, getString(R.string.credit_info_submit_fail));
                    finish();
                    break;

            }
        }
    };
}
