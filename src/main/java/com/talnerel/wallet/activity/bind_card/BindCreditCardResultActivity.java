/*
 * Shows the outcome of a credit-card binding submission, chosen by the "cardStatus" extra, and for
 * the rejected status lets the user supply a hand-held photo and a card front photo and send them
 * again. The static starters put the card number, status and message into the intent, and
 * showResult reads them back in onCreate. Captured photos come back through onActivityResult:
 * request 102 locates the image file and passes it to ClipPictureActivity, and request 103 turns
 * the clipped bitmap into Base64 text for the slot chosen by photoType. Submitting runs
 * submitCardInfo on a background executor, which reports through the main-thread handler; the
 * handler opens a new result screen.
 */
package com.talnerel.wallet.activity.bind_card;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;

import java.io.File;

/**
 * des:绑定信用卡结果页面
 */

public class BindCreditCardResultActivity extends Activity implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView statusIcon;
    private TextView titleText;
    private TextView statusText;
    private TextView contentText;
    private TextView cardNumberText;
    private AppCompatButton doneButton;
    private AppCompatButton cancelButton;
    private TextView hintText;
    private String cardNumber;
    /**
     * Value of the "cardStatus" extra: 0 success, 1 failure, 2 under review, 3 rejected; any other
     * value leaves the layout defaults and resultOk false.
     */
    private int cardStatus;
    /**
     * Capture URI from createCaptureUri, queried in request 102 when no file exists under
     * photoSource.
     */
    private Uri photoUri;
    /**
     * File name under the external storage root; request 102 builds the image path from it.
     */
    private String photoSource;
    private LinearLayout handLayout;
    private LinearLayout photoLayout;
    private ImageView frontPhotoView;
    private ImageView handPhotoView;
    private AppCompatButton submitButton;
    private AppCompatButton toggleButton;
    private String handPhotoData;       //手持照的图片数据
    private String frontPhotoData;      //信用卡正面的图片数据
    /**
     * 1 selects the hand-held slot and 2 the front slot, both set in onClick; while it is 0, a
     * request 103 result decodes the bitmap but stores it nowhere.
     */
    private int photoType;              //图片类型

    /**
     * Set by each of the four handled statuses; the close and done buttons return RESULT_OK only
     * when it is set.
     */
    private boolean resultOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_credit_card_result);
        // Views must be bound before showResult writes into them and before setListeners attaches
        // handlers.
        findViews();
        showResult();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the three extras and styles the page by status. For example, status 3 shows
     * cancelButton, labels the done button "取消", greys the status text and reveals the hint;
     * statuses 0 to 2 hide cancelButton.
     */
    private void showResult() {
        cardNumber = getIntent().getStringExtra("pan");
        cardStatus = getIntent().getIntExtra("cardStatus", 0);
        resultMessage = getIntent().getStringExtra("content");
        contentText.setText(resultMessage);
        if (cardStatus == 0) {
            cancelButton.setVisibility(View.GONE);
            doneButton.setText("完成");
            statusIcon.setImageResource(R.drawable.ic_ditto_success);
            statusText.setText("提交成功");
            resultOk = true;
        }

        if (cardStatus == 1) {
            cancelButton.setVisibility(View.GONE);
            doneButton.setText("完成");
            statusIcon.setImageResource(R.drawable.ic_ditto_success_fail);
            statusText.setText("提交失败");
            resultOk = true;
        }

        if (cardStatus == 2) {
            cancelButton.setVisibility(View.GONE);
            doneButton.setText("确定");
            statusIcon.setImageResource(R.drawable.ic_ditto_audit);
            statusText.setText("审核中");
            resultOk = true;
        }

        if (cardStatus == 3) {
            cancelButton.setVisibility(View.VISIBLE);
            // In the rejected state the done button only leaves, while cancelButton is the one
            // that goes on to the photo layout through takeHandPhoto.
            doneButton.setText("取消");
            statusIcon.setImageResource(R.drawable.ic_ditto_success_fail);
            statusText.setText("审核拒绝");
            statusText.setTextColor(ContextCompat.getColor(this, R.color.c_999999));
            hintText.setVisibility(View.VISIBLE);
            resultOk = true;
        }

        // The card number is masked by MaskUtils before it is put into the formatted string.
        cardNumberText.setText(String.format(getString(R.string.credit_card_number_format),
                MaskUtils.maskCardNo(cardNumber)));

        titleText.setText(getString(R.string.bind_credit_card));
    }

    private void setListeners() {
        // Close and done behave the same: report RESULT_OK when a known status was shown, then
        // finish.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultOk) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultOk) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeHandPhoto();
            }
        });

        // These four views are handled by onClick(View) at the bottom of the class, which
        // dispatches on the view id.
        frontPhotoView.setOnClickListener(this);
        handPhotoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    private void findViews() {
        closeButton = (ImageView) findViewById(R.id.credit_card_back);
        closeButton.setVisibility(View.GONE);
        statusIcon = (ImageView) findViewById(R.id.credit_card_dig);
        titleText = (TextView) findViewById(R.id.credit_card_title);
        statusText = (TextView) findViewById(R.id.credit_card_auth_content);
        contentText = (TextView) findViewById(R.id.credit_card_content);
        cardNumberText = (TextView) findViewById(R.id.credit_card_account);
        doneButton = (AppCompatButton) findViewById(R.id.credit_card_ok);
        cancelButton = (AppCompatButton) findViewById(R.id.credit_card_cancel);
        hintText = (TextView) findViewById(R.id.tv_hint);
        closeButton.setVisibility(View.GONE);
        handLayout = (LinearLayout) findViewById(R.id.credit_card_layout);
        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        frontPhotoView = (ImageView) findViewById(R.id.credit_card_photo);
        handPhotoView = (ImageView) findViewById(R.id.credit_card_take_photo);
        submitButton = (AppCompatButton) findViewById(R.id.credit_card_submit);
        toggleButton = (AppCompatButton) findViewById(R.id.credit_card_back_button);
    }

    /**
     * 提交信用卡相关信息
     */
    private void submitCardInfo() {
        // Runs on the AsyncExecutor thread started by submitPhotos, so outcomes go to the handler
        // as messages: 101 for code "00" (compared after trimming), and 102 for other unhandled
        // codes or any exception, including a failed parse or a null code. Codes that
        // ErrorCodeUtil recognises dismiss the loading dialog and are handled there, and no
        // message is posted.
        try {
            String addCardStr = ServerRequests.addCreditCardPic(this, UrlUtils.getBaseUrl(this),
                    UserInfoUtils.getUserId(this), UserInfoUtils.getLoginKey(this), handPhotoData, cardNumber, frontPhotoData);

            final HttpClientBean tdResult = WalletUtils.gsonInstance().fromJson(addCardStr, HttpClientBean.class);
            if ("00".equals(tdResult.getCode().trim())) {
                WalletUtils.sendEmptyMessage(handler, 101);
            } else if (ErrorCodeUtil.isHandledCode(tdResult.getCode().trim())) {
                LoadingUtils.dismissLoading();
                ErrorCodeUtil.handleCode(this, tdResult.getCode().trim());
            } else {
                // An empty server message becomes request_error_msg, and a null one is passed
                // through; case 102 below does not read msg.obj and shows request_error_msg in
                // every case.
                WalletUtils.sendMessageWithObj(handler, 102, "".equals(tdResult.getMsg()) ?
                        getString(R.string.request_error_msg) : tdResult.getMsg());
            }
        } catch (Exception e) {
            LogUtils.verbose(BindCreditCardResultActivity.class.getSimpleName(),
                    "上传信用卡手持照异常：" + Log.getStackTraceString(e));
            WalletUtils.sendMessageWithObj(handler, 102, getString(R.string.request_error_msg));
        }
    }

    /**
     * Text of the "content" extra, shown in contentText by showResult.
     */
    String resultMessage;

    /**
     * Created with the no-argument constructor while the activity is being built, so it uses the
     * main thread's looper and both cases touch views on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:   // 提交成功
                    LoadingUtils.dismissLoading();
                    // Opens a status-0 result screen with request code 100 and keeps this screen
                    // open; when that screen returns RESULT_OK, the request 100 branch in
                    // onActivityResult finishes this one with RESULT_OK, so the result chains back
                    // to the caller.
                    BindCreditCardResultActivity.startResultForResult(BindCreditCardResultActivity.this,
                            cardNumber, 0, getString(R.string.update_card_success));
                    break;
                case 102:   // 提交失败
                    LoadingUtils.dismissLoading();
                    // Opens a status-1 screen without waiting for a result and closes this one at
                    // once.
                    BindCreditCardResultActivity.startResult(BindCreditCardResultActivity.this,
                            cardNumber, 1, getString(R.string.request_error_msg));
                    finish();
                    break;
            }
        }
    };

    /**
     * Other statuses record photoSource and open the camera (createCaptureUri); request 102 later
     * finds the image through the capture URI.
     */
    private void takeHandPhoto() {
        // In the rejected state this only switches between the two layouts.
        if (cardStatus == 3) {
            togglePhotoLayout();
        } else {
            photoSource = "credit_card_hand";
            photoUri = WalletUtils.createCaptureUri(this, "credit_card_hand", Environment.getExternalStorageDirectory());
        }
    }

    /**
     * 提交照片
     */
    private void submitPhotos() {
        // The loading dialog is shown before the background work starts; the handler cases and the
        // handled-code branch dismiss it.
        LoadingUtils.showLoading(this, "正在提交手持照", 0, 60);
        AsyncExecutor.execute(this::submitCardInfo);
    }

    /**
     * 切换布局
     */
    private void togglePhotoLayout() {
        // After each call exactly one of the two layouts is visible; if handLayout is anything
        // other than VISIBLE, it is the one shown.
        if (handLayout.getVisibility() == View.VISIBLE) {
            handLayout.setVisibility(View.GONE);
            photoLayout.setVisibility(View.VISIBLE);
        } else {
            handLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The extra keys "pan", "cardStatus" and "content" must match the keys read in showResult.
     */
    public static void startResult(Context context, String content, int statusCode, String message) {
        Intent intent = new Intent(context, BindCreditCardResultActivity.class);
        intent.putExtra("pan", content);
        intent.putExtra("cardStatus", statusCode);
        intent.putExtra("content", message);
        context.startActivity(intent);
    }

    public static void startResultForResult(Context context, String content, int statusCode, String message) {
        Intent intent = new Intent(context, BindCreditCardResultActivity.class);
        intent.putExtra("pan", content);
        intent.putExtra("cardStatus", statusCode);
        intent.putExtra("content", message);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imageFilePath;

        // A cancelled camera, clip or result screen returns here and leaves all photo data as it
        // was.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == 102) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // For example, photoSource "credit_card_hand" gives "<external
                // root>/credit_card_hand"; if that file is missing, the DATA column of photoUri is
                // used, and an empty cursor or a missing column falls back to this same path.
                String path = Environment.getExternalStorageDirectory() + "/" + photoSource;
                File file = new File(path);
                if (file.exists()) {
                    imageFilePath = path;
                } else {
                    if (photoUri == null) {
                        MessageUtils.showToast(this, getString(R.string.photo_msg_error));
                        return;
                    }
                    Cursor cursor = getContentResolver().query(photoUri,
                            new String[]{android.provider.MediaStore.Video.Media.DATA}, null, null, null);
                    if (cursor != null) {
                        int index = cursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATA);
                        imageFilePath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : path;
                        cursor.close();
                    } else {
                        imageFilePath = path;
                    }
                }
                try {
                    Intent intent_photo = new Intent(this, ClipPictureActivity.class);
                    intent_photo.putExtra("path", imageFilePath);
                    // The clipped image comes back as request 103.
                    startActivityForResult(intent_photo, 103);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageUtils.showToast(this, getString(R.string.na_sdcard));
            }
        } else if (requestCode == 103) {
            //获取图片
            byte[] bis = data.getByteArrayExtra("bitmap");
            // Expects the clip result to carry the image bytes under "bitmap"; they are
            // recompressed with 200 * 1024 = 204800 as the size argument, Base64-encoded and shown
            // as a preview.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            byte[] buffer = WalletUtils.compressBitmapToBytes(bitmap, 200 * 1024);
            if (photoType == 1) {
                //手持照
                handPhotoData = Base64Util.encode(buffer);
                handPhotoView.setImageBitmap(bitmap);
            } else if (photoType == 2) {
                //信用卡正面照
                frontPhotoData = Base64Util.encode(buffer);
                frontPhotoView.setImageBitmap(bitmap);
            }
            LogUtils.debug(BindCreditCardResultActivity.class.getSimpleName(), "bis.size = " + bis.length);
        } else if (requestCode == 100) {
            // The result screen opened by handler case 101 came back with RESULT_OK, so this
            // screen passes RESULT_OK on and closes.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                // The OCR picture is decoded with 400 and 800 as the size arguments and compressed
                // the same way, and it fills only frontPhotoData; no preview is set.
                String filepath = SystemOcrClient.getInstance().getPicPath();
                Bitmap bitmap = WalletUtils.decodeSampledBitmap(filepath, 400, 800);
                byte[] buffer = WalletUtils.compressBitmapToBytes(bitmap, 200 * 1024);
                frontPhotoData = Base64Util.encode(buffer);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The photo views set photoType and photoSource before creating the capture URI, so the
        // later 102 and 103 results find the right file and fill the right slot.
        switch (v.getId()) {
            case R.id.credit_card_photo:
                photoType = 2;
                photoSource = "credit_card";
                photoUri = WalletUtils.createCaptureUri(this, "credit_card", Environment.getExternalStorageDirectory());
                break;
            case R.id.credit_card_take_photo:
                photoType = 1;
                photoSource = "credit_card_hand";
                photoUri = WalletUtils.createCaptureUri(this, "credit_card_hand", Environment.getExternalStorageDirectory());
                break;
            case R.id.credit_card_submit:
                if (!TextUtils.isEmpty(handPhotoData) && !TextUtils.isEmpty(frontPhotoData)) {
                    submitPhotos();
                    // Submission needs both Base64 strings to be non-empty; the button is then
                    // disabled and is not enabled again anywhere in this class.
                    submitButton.setEnabled(false);
                } else {
                    MessageUtils.showToast(this, getResources().getString(R.string.photo_error));
                }
                break;
            case R.id.credit_card_back_button:
                togglePhotoLayout();
                break;
        }
    }
}
