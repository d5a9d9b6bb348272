/*
 * Face-authentication step after login. The start button opens the camera; the returned photo
 * thumbnail is JPEG-compressed and Base64-encoded, and submitFace sends it with the user's session
 * data. On success the nextPage in the result is handed to PageRouter and this screen closes. On
 * error a toast is shown and the user can try again.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.auth.IdAuthFaceParam;
import com.talnerel.http.entity.auth.IdAuthResult;
import com.talnerel.wallet.R;

import java.io.ByteArrayOutputStream;

import io.reactivex.disposables.Disposable;

/**
 * 人脸识别提示页：登录后 nextPage 为 FACE_AUTH 时打开。拍一张本人正脸照片提交认证，
 * 认证结果中的 nextPage 决定下一页。
 */
public class AuthFaceTipsActivity extends RxLifecycleActivity implements View.OnClickListener {

    /**
     * Request code tying onActivityResult to the camera intent started in onClick.
     */
    private static final int REQUEST_FACE_PHOTO = 1001;

    private ImageView backIcon;
    private TextView titleView;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_face_tips);
        backIcon = findViewById(R.id.title_back_img);
        titleView = findViewById(R.id.title_tv);
        startButton = findViewById(R.id.btn_start_face);
        titleView.setText(getString(R.string.face_auth_title));
        backIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            finish();
        } else if (v.getId() == R.id.btn_start_face) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            // Without an app that handles image capture, startActivityForResult would throw, so a
            // toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) == null) {
                MessageUtils.showToast(this, getString(R.string.face_auth_no_camera));
                return;
            }
            startActivityForResult(intent, REQUEST_FACE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled captures and results with no Bitmap under "data";
        // without EXTRA_OUTPUT the capture intent returns only a small thumbnail there.
        if (requestCode != REQUEST_FACE_PHOTO || resultCode != RESULT_OK || data == null
                || data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap)) {
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside the request field.
        submitFace(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    private void submitFace(String imageBase64) {
        IdAuthFaceParam param = new IdAuthFaceParam();
        // Session values are read from stored user info at submit time, not when the screen
        // starts.
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setImageData(imageBase64);
        // The loading dialog stays until onNext or onError dismisses it.
        LoadingUtils.showLoading(this, getString(R.string.face_auth_submitting), 0, 30);
        HttpApiManager.getInstance().idFaceAuth(param, new BaseCallbackObserver<IdAuthResult>(this) {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(IdAuthResult result) {
                LoadingUtils.dismissLoading();
                // A null result or an empty nextPage only clears the loading dialog and leaves the
                // user on this screen.
                if (result != null && !TextUtils.isEmpty(result.getNextPage())) {
                    // Calling finish() afterwards removes this step from the back stack.
                    PageRouter.navigate(AuthFaceTipsActivity.this, result.getNextPage(), true);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingUtils.dismissLoading();
                // Falls back to the face_auth_fail text when the error has no message.
                MessageUtils.showToast(AuthFaceTipsActivity.this,
                        TextUtils.isEmpty(e.getMessage()) ? getString(R.string.face_auth_fail) : e.getMessage());
            }
        });
    }
}
