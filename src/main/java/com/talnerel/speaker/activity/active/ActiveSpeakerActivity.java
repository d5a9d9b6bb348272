package com.talnerel.speaker.activity.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.speaker.R;
import com.talnerel.speaker.activity.scan.QRScannerActivity;
import com.talnerel.speaker.bean.SpeakerInfo;
import com.talnerel.speaker.model.SpeakerRepository;

import io.reactivex.disposables.Disposable;

/**
 * Activates a new cloud speaker: scan the code on the speaker, then bind its serial number to the
 * merchant on the server. The list screen shows it when this screen closes.
 */
public class ActiveSpeakerActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_SCAN = 1;

    private TextView snView;
    private Button submitButton;
    private String sn;
    private Disposable pending;
    private final SpeakerRepository repository = new SpeakerRepository();

    public static Intent newIntent(Context context) {
        return new Intent(context, ActiveSpeakerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_speaker);
        snView = findViewById(R.id.tv_speaker_sn);
        submitButton = findViewById(R.id.btn_submit);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.btn_scan_code).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            finish();
        } else if (id == R.id.btn_scan_code) {
            startActivityForResult(QRScannerActivity.newIntent(this), REQUEST_SCAN);
        } else if (id == R.id.btn_submit) {
            bindSpeaker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String scanned = data.getStringExtra("SCAN_RESULT");
        sn = scanned == null ? null : scanned.trim();
        snView.setText(sn);
        submitButton.setEnabled(!TextUtils.isEmpty(sn));
    }

    private void bindSpeaker() {
        if (TextUtils.isEmpty(sn)) {
            MessageUtils.showToast(this, getString(R.string.scan_qr_code_to_add_device));
            return;
        }
        submitButton.setEnabled(false);
        pending = repository.bindSpeaker(sn, new SpeakerRepository.Callback<SpeakerInfo>() {
            @Override
            public void onSuccess(SpeakerInfo data) {
                MessageUtils.showToast(ActiveSpeakerActivity.this, "音箱绑定成功");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                submitButton.setEnabled(true);
                MessageUtils.showToast(ActiveSpeakerActivity.this, TextUtils.isEmpty(msg) ? "音箱绑定失败" : msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pending != null) {
            pending.dispose();
        }
        super.onDestroy();
    }
}
