package com.talnerel.speaker.activity.distribute_network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.speaker.R;
import com.talnerel.speaker.bean.SpeakerInfo;
import com.talnerel.speaker.model.SpeakerRepository;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Network setup of the merchant's speakers: the Wi-Fi name (the phone's current one when it can be
 * read) and password are handed to the server, which passes them on to the bound speakers.
 */
public class DistributeNetworkActivity extends BaseActivity implements View.OnClickListener {

    private EditText wifiNameView;
    private EditText wifiPasswordView;
    private Button submitButton;
    private Disposable pending;
    private final SpeakerRepository repository = new SpeakerRepository();

    public static Intent newIntent(Context context) {
        return new Intent(context, DistributeNetworkActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute_network);
        wifiNameView = findViewById(R.id.et_wifi_name);
        wifiPasswordView = findViewById(R.id.et_wifi_password);
        submitButton = findViewById(R.id.btn_submit);
        findViewById(R.id.title_left).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        String ssid = currentWifiName();
        if (TextUtils.isEmpty(ssid)) {
            MessageUtils.showToast(this, getString(R.string.get_wifi_name_fail));
        } else {
            wifiNameView.setText(ssid);
        }
    }

    /** The SSID the phone is connected to, without quotes, or null when it cannot be read. */
    private String currentWifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            finish();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        String name = wifiNameView.getText().toString().trim();
        String password = wifiPasswordView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            MessageUtils.showToast(this, getString(R.string.input_wifi_name_hint));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MessageUtils.showToast(this, getString(R.string.input_wifi_password_hint));
            return;
        }
        submitButton.setEnabled(false);
        pending = repository.configureNetwork(name, password, new SpeakerRepository.Callback<List<SpeakerInfo>>() {
            @Override
            public void onSuccess(List<SpeakerInfo> data) {
                MessageUtils.showToast(DistributeNetworkActivity.this, "配网信息已发送");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                submitButton.setEnabled(true);
                MessageUtils.showToast(DistributeNetworkActivity.this, TextUtils.isEmpty(msg) ? "配网失败" : msg);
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
