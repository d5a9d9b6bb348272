/*
 * Collects three identity-card photos (a hand-held shot, the front and the back), lets the user
 * crop each one, keeps each crop as a hex string and submits all three in a single server call. A
 * tap on a photo tile sets ACTION to HAND, FRONT or BACK and opens the photo dialog with the
 * matching file name. onActivityResult then reads ACTION to choose the capture file, the preview
 * view and the field to fill, so ACTION must survive the camera and crop round trip; that is why
 * it is saved and restored with the instance state. Submission runs on a worker thread and reports
 * back through handler. A null response starts a status query instead, and a "01" result from that
 * query counts as success.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.io.File;

/**
 * 身份证图片认证
 */
public class PersonalDataAuthenticationIdentityPicActivity extends Activity implements View.OnClickListener{
    private TextView tv_title, tv_personal_username, tv_personal_id_card;
    private Button btn_submit_audit;

    private ImageView iv_back, iv_take_photo_id_card, iv_picture, iv_front_id_card, iv_front_picture,
            iv_back_id_card, iv_back_picture;
    /**
     * Photo slot that the pending capture or crop belongs to. It is empty until the first tile is
     * tapped, and while it is empty the camera and crop branches of onActivityResult match no
     * slot.
     */
    String ACTION = "";
    /**
     * Hex string of the cropped hand-held photo. It and the two fields below must all be non-empty
     * before submit is allowed.
     */
    private String image;
    private String image_front;
    private String image_back;


    /**
     * Message codes for handler. GET_STATUS is posted when the submit call returns null rather
     * than a JSON body.
     */
    private static final int SUBMIT_FAILED = 100;
    private static final int SUBMIT_SUCC = 200;
    private static final int GET_STATUS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the slot if the activity was recreated while the camera or crop screen was in
        // front. Without it a crop result would arrive with ACTION empty and be dropped.
        if (savedInstanceState != null && savedInstanceState.getString("ACTION") != null) {
            ACTION = savedInstanceState.getString("ACTION");
        }
        setContentView(R.layout.personal_data_authentication_identitypic);
        initView();
        initListener();
        // Name and ID number come from locally saved info and are only displayed; they are not
        // part of the submit call.
        tv_personal_username.setText(SaveInfoUtil.getPerosonalName(this));
        tv_personal_id_card.setText(SaveInfoUtil.getIdentityNo(this));

    }

    private void initView() {
        // Registers with ActivityStack; onDestroy removes it again.
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(PersonalDataAuthenticationIdentityPicActivity.this.getString(R.string.authentication_identitypic));
        tv_personal_username = (TextView) findViewById(R.id.tv_personal_username);
        tv_personal_id_card = (TextView) findViewById(R.id.tv_personal_id_card);
        iv_take_photo_id_card = (ImageView) findViewById(R.id.iv_personal_take_photo_id_card);
        iv_picture = (ImageView) findViewById(R.id.iv_personal_picture);
        iv_front_id_card = (ImageView) findViewById(R.id.iv_front_id_card);
        iv_front_picture = (ImageView) findViewById(R.id.iv_front_picture);
        iv_back_id_card = (ImageView) findViewById(R.id.iv_back_id_card);
        iv_back_picture = (ImageView) findViewById(R.id.iv_back_picture);
        iv_back = (ImageView) findViewById(R.id.title_left);
        btn_submit_audit = (Button) findViewById(R.id.btn_submit_audit);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_take_photo_id_card.setOnClickListener(this);
        iv_front_id_card.setOnClickListener(this);
        iv_back_id_card.setOnClickListener(this);
        btn_submit_audit.setOnClickListener(this);
    }

    /**
     * Does nothing at all when there is no network, with no toast. Otherwise it shows the loading
     * bar, which every handler case closes. The server call takes the images in the order front,
     * back, hand-held.
     */
    private void toSubmit() {
        if (Utils.isNetworkConnected(this)) {
            Utils.loadingBar(this, null, 0, 60);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.authenticateIdentityPic(
                                PersonalDataAuthenticationIdentityPicActivity.this,
                                Utils.getBaseUrl(PersonalDataAuthenticationIdentityPicActivity.this),
                                SaveInfoUtil.getUserId(PersonalDataAuthenticationIdentityPicActivity.this),
                                SaveInfoUtil.getLoginKey(PersonalDataAuthenticationIdentityPicActivity.this),
                                image_front,
                                image_back,
                                image
                        );
                        // Runs on the worker thread, so handleResult must hand any UI work to
                        // handler.
                        handleResult(resJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a parse failure inside handleResult, ends in
                        // the failure toast.
                        Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                    }
                }
            }).start();
        }
    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity and handles
     * messages there. Each case closes the loading bar first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_FAILED:
                    Utils.closebar();
                    Utils.showToast(PersonalDataAuthenticationIdentityPicActivity.this, PersonalDataAuthenticationIdentityPicActivity.this.getString(R.string.authenticate_fail));
                    break;
                case SUBMIT_SUCC:
                    Utils.closebar();
                    Utils.showToast(PersonalDataAuthenticationIdentityPicActivity.this, PersonalDataAuthenticationIdentityPicActivity.this.getString(R.string.submit_succ));
                    // After a successful submit the screen closes, so the entry page's onResume
                    // repaints from the stored status.
                    finish();
                    break;
                case GET_STATUS:
                    Utils.closebar();
                    // The status query started here shows no loading bar of its own.
                    getAuthStatus();
                    break;
            }
        }
    };

    /**
     * A null response goes to a status query. A code of "00" (after trimming, so " 00 " also
     * matches) stores "01" as the local ID-card status and reports success. Any other code either
     * opens the forced-offline dialog or reports failure.
     */
    private void handleResult(String resJson) {
        if (resJson == null) {
            Utils.sendMsgToHandler(handler, GET_STATUS);
        } else {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                // Storing "01" makes the entry page show the in-progress icon and answer a tap
                // with a toast instead of reopening this screen.
                SaveInfoUtil.setAuthIdCardStatus(this, "01");
                Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
            } else {
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
                } else {
                    Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                }
            }
        }
    }


    /**
     * The file names passed to showPhotoDialog must match the ones that case 102 of
     * onActivityResult rebuilds from ACTION.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_front_id_card:
                ACTION = "FRONT";
                Utils.showPhotoDialog(PersonalDataAuthenticationIdentityPicActivity.this, "id_card_front.jpg");
                break;
            case R.id.iv_back_id_card:
                ACTION = "BACK";
                Utils.showPhotoDialog(PersonalDataAuthenticationIdentityPicActivity.this, "id_card_back.jpg");
                break;
            case R.id.iv_personal_take_photo_id_card:
                ACTION = "HAND";
                Utils.showPhotoDialog(PersonalDataAuthenticationIdentityPicActivity.this, "id_card.jpg");
                break;
            case R.id.btn_submit_audit:
                // All three photos are required; a missing one blocks submit with a toast.
                if (TextUtils.isEmpty(image) || TextUtils.isEmpty(image_front) || TextUtils.isEmpty(image_back)) {
                    Utils.showToast(PersonalDataAuthenticationIdentityPicActivity.this, getString(com.talnerel.wallet.R.string.upload_id_card_image));
                    return;
                }
                toSubmit();
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * Request codes: 101 is a gallery pick, 102 is a camera capture written to a file, and 103 is
     * the crop result. A resultCode of 0 is the platform's cancel value, so a cancelled step
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 结果码不等于取消时候
        if (resultCode != 0)

            switch (requestCode) {
                case 101:
                    // 读取相册缩放图片
                    Utils.startPhotoZoom(PersonalDataAuthenticationIdentityPicActivity.this, data.getData());
                    break;
                case 102:
                    // 判断存储卡是否可用，存储照片文件
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = null;
                        // The path is external storage root plus the same file name the photo
                        // dialog was given for this slot. For example, FRONT reads
                        // id_card_front.jpg.
                        if ("HAND".equals(ACTION)) {
                            tempFile = new File(Environment.getExternalStorageDirectory() + "/" + "id_card.jpg");
                        } else if ("FRONT".equals(ACTION)) {
                            tempFile = new File(Environment.getExternalStorageDirectory() + "/" + "id_card_front.jpg");
                        } else if ("BACK".equals(ACTION)) {
                            tempFile = new File(Environment.getExternalStorageDirectory() + "/" + "id_card_back.jpg");
                        }
                        Utils.startPhotoZoom(PersonalDataAuthenticationIdentityPicActivity.this, Uri.fromFile(tempFile));
                    } else {
                        Utils.showToast(PersonalDataAuthenticationIdentityPicActivity.this, getResources().getString(R.string.externalStorageState_unmounted));
                        return;
                    }
                    break;
                // Each crop overwrites only its own slot's field and preview, so one photo can be
                // retaken without losing the other two.
                case 103:
                    // 裁剪结果显示并转为十六进制
                    if ("HAND".equals(ACTION)) {
                        if (data != null) {
                            byte[] byteImage = Utils.getImageToView(PersonalDataAuthenticationIdentityPicActivity.this, data, iv_picture);
                            image = ISO8583Utile.bytesToHexString(byteImage);
                        }
                    } else if ("FRONT".equals(ACTION)) {
                        if (data != null) {
                            byte[] byteImage = Utils.getImageToView(PersonalDataAuthenticationIdentityPicActivity.this, data, iv_front_picture);
                            image_front = ISO8583Utile.bytesToHexString(byteImage);
                        }
                    } else if ("BACK".equals(ACTION)) {
                        if (data != null) {
                            byte[] byteImage = Utils.getImageToView(PersonalDataAuthenticationIdentityPicActivity.this, data, iv_back_picture);
                            image_back = ISO8583Utile.bytesToHexString(byteImage);
                        }
                    }
                    break;
            }
    }

    /**
     * 更新审核状态
     */
    private void getAuthStatus() {
        // Queries the server for the current ID-card status and stores whatever status comes back.
        // Only "01" posts SUBMIT_SUCC. Any other status posts nothing, leaving the user on this
        // screen with no message. A non-"00" response code opens the forced-offline dialog or
        // reports failure, and exceptions are only printed.
        if (Utils.isNetworkConnected(this)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getAuthenticationStatus(PersonalDataAuthenticationIdentityPicActivity.this, Utils.getBaseUrl(PersonalDataAuthenticationIdentityPicActivity.this), SaveInfoUtil.getUserId(PersonalDataAuthenticationIdentityPicActivity.this), SaveInfoUtil.getLoginKey(PersonalDataAuthenticationIdentityPicActivity.this));
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
                            String authStatus = posOpenStatusBean.getAuthIdCardStatus();
                            SaveInfoUtil.setAuthIdCardStatus(PersonalDataAuthenticationIdentityPicActivity.this, authStatus);
                            if ("01".equals(authStatus)) {
                                UIHelper.sendMsgToHandler(handler, SUBMIT_SUCC);
                            }
                        } else {
                            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                                Utils.showForceOfflineDialog(PersonalDataAuthenticationIdentityPicActivity.this, httpClientBean.getCode().trim());
                            } else {
                                Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the slot is saved; the hex image fields are not written to the bundle.
        outState.putString("ACTION", ACTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

}
