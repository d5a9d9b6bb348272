/*
 * Shows the captured card photo and the recognised card number so the user can confirm or correct
 * the number. onCreate sets the layout and fills the views from the intent extras "bitmap" (an
 * image file path) and "cardNO". It then wires the confirm button and the title back button to one
 * onClick. On confirm, the typed number and the image path are stored in the SystemOcrClient
 * singleton, an Event with code 12 is posted on the default EventBus, and the screen finishes with
 * RESULT_OK. The back button finishes with RESULT_CANCELED and leaves the singleton untouched.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 信用卡证件识别后的确认信息页面
 */
public class CreditCardProofReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Image file path from the "bitmap" extra, set in initViews and handed to SystemOcrClient on
     * confirm; it stays null if the extra is absent.
     */
    String bitmapPath;

    private ImageView cardImage;
    private EditText cardNoEdit;
    private Button confirmButton;

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        // The title back button shares this activity's onClick; the switch on view id tells it
        // apart from the confirm button.
        findViewById(R.id.alliance_base_title_left_btn).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_proof_read);
        // initViews must run before bindListeners, because bindListeners uses confirmButton, which
        // is only assigned in initViews; the other order throws a NullPointerException.
        initExtras();
        initViews();
        bindListeners();
    }

    private void initViews() {
        cardImage = (ImageView) findViewById(R.id.credit_card_proof_read_img);
        cardNoEdit = (EditText) findViewById(R.id.credit_card_proof_read_edit);
        confirmButton = (Button) findViewById(R.id.credit_card_proof_read_confirm);

        WalletUtils.addBankCardFormatter(this, cardNoEdit);

        // Any exception while reading the extras or decoding the image is printed and swallowed,
        // so the screen still opens with an empty image or field and the number can be typed by
        // hand.
        try {
            bitmapPath = getIntent().getStringExtra("bitmap");
            if (!TextUtils.isEmpty(bitmapPath)) {
                // The image is decoded toward a 240 by 180 dp target, converted to pixels for the
                // current screen.
                Bitmap bitmap = WalletUtils.decodeSampledBitmap(bitmapPath, DensityUtils.dp2px(240),
                        DensityUtils.dp2px(180));
                cardImage.setImageBitmap(bitmap);
            }

            String cardNo = getIntent().getStringExtra("cardNO");

            if (!TextUtils.isEmpty(cardNo)) {
                cardNoEdit.setText(cardNo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initExtras() {
    }

    @Override
    public void onClick(View v) {
        // Both handled cases fall through to finish() after the switch; the default case returns
        // so that clicks on any other view never close the screen.
        switch (v.getId()) {
            case R.id.alliance_base_title_left_btn:
                setResult(Activity.RESULT_CANCELED);
                break;

            case R.id.credit_card_proof_read_confirm:
                // An empty field shows a toast and returns, keeping the screen open and setting no
                // result.
                if (TextUtils.isEmpty(cardNoEdit.getText())) {
                    MessageUtils.showToast(context, getResources().getString(R.string.bank_card_number));
                    return;
                }

                String cardNo = cardNoEdit.getText().toString().trim();

                // The result intent carries no extras; callers get the number and image path from
                // the SystemOcrClient singleton instead.
                Intent intent = new Intent();
                BankCardResult cardResult = SystemOcrClient.getInstance().getBankCardResult();
                // After repeated failed captures there is no recognition result: the number typed
                // here becomes the result.
                if (cardResult == null) {
                    cardResult = new BankCardResult();
                }
                // The typed number replaces any recognised number, while the other fields of an
                // existing result object are kept.
                cardResult.setBankCardNumber(cardNo);
                SystemOcrClient.getInstance().setBankCardResult(cardResult);
                SystemOcrClient.getInstance().setPicPath(bitmapPath);
                // The event is posted before the result is set, so subscribers can already read
                // the updated result from SystemOcrClient.
                EventBus.getDefault().post(new Event<>(12));
                setResult(Activity.RESULT_OK, intent);
                break;

            default:
                return;
        }

        finish();
    }


}
