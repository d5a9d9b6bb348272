/*
 * Shows the name, ID number and photo read from the front of an ID card, lets the user correct
 * them, and hands the confirmed values back in an EventBus IdCardEvent before closing. onCreate
 * must bind the views before fillFromIntent, which reads the intent extras into the name, idNumber
 * and filePath fields. Listeners are attached last. submit later reads those same fields, checks
 * the typed name and number, and posts the event only when both pass.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.http.common.event.IdCardEvent;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.EditTextBinder;
import com.talnerel.wallet.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 身份证正面照信息确认页面
 */
public class AuthIdCardPicFrontActivity extends BaseActivity implements View.OnClickListener {

    /** 身份证正面照 */
    private ImageView frontPicture;

    /** 名字输入框 */
    private EditText nameInput;

    /** 身份证号码输入框 */
    private EditText idCardInput;

    /** 「下一步」按钮 */
    private Button nextButton;

    /** 返回箭头 */
    private ImageView titleLeft;

    /** 标题（页面名） */
    private TextView titleText;

    /** 刪除名字按钮 */
    private ImageView nameClear;

    /** 刪除身份证号码按钮 */
    private ImageView cardNoClear;

    /** 文件路径 */
    private String filePath;

    private String name = "";

    private String idNumber = "";

    private boolean submitted = false;

    /** 填充视图数据 */
    private void fillFromIntent() {
        // 显示标题
        titleText.setText(R.string.front_id_card);

        // 通过Intent接收OCR结果
        name = getIntent().getStringExtra("name");
        idNumber = getIntent().getStringExtra("idNumber");
        filePath = getIntent().getStringExtra("filePath");

        // 填充视图数据
        nameInput.setText(name);
        // The "name" extra is read for its length here, so callers must supply it. The cursor
        // starts after its last character.
        nameInput.setSelection(name.length());
        // The field shows the masked form while idNumber keeps the full number, and submit
        // compares against this same masked form.
        idCardInput.setText(AppUtils.maskIdCard(idNumber));

        // decodeFile returns null when the file cannot be decoded, which leaves the picture empty.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        frontPicture.setImageBitmap(bm);
    }

    /**
     * 显示输入法，并把光标移到末尾
     */
    private void showSoftInputAtEnd(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        String text = editText.getText().toString().trim();
        imm.showSoftInput(editText, 0);
        // The cursor goes to the trimmed length, so for "张三 " it lands at 2, before the trailing
        // space. Empty or all-space text puts it at 0.
        editText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
    }

    /** 绑定控件 */
    private void bindViews() {
        frontPicture = findViewById(R.id.iv_front_picture);
        nameInput = findViewById(R.id.et_name);
        idCardInput = findViewById(R.id.et_id_card_no);
        nextButton = findViewById(R.id.btn_next);
        titleLeft = findViewById(R.id.title_left);
        titleText = findViewById(R.id.title_mid);
        nameClear = findViewById(R.id.iv_name_del);
        cardNoClear = findViewById(R.id.iv_card_no_del);
    };

    /** 绑定事件监听器 */
    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        nameClear.setOnClickListener(this);
        cardNoClear.setOnClickListener(this);
        new EditTextBinder("idCard", idCardInput);
    }

    private void submit() {
        // Spaces are stripped on both sides, so spacing alone never counts as an edit. If the
        // field still equals the masked original, the full number from the intent is kept; any
        // other change makes the typed text the number to validate.
        String shownId = idCardInput.getText().toString().replace(" ", "").trim();
        String maskedId = String.valueOf(AppUtils.maskIdCard(idNumber)).replace(" ", "").trim();
        if (!shownId.equals(maskedId)) {
            idNumber = shownId;
        }
        name = nameInput.getText().toString().trim();

        // 验证名字不为空且为汉字
        if (TextUtils.isEmpty(name)
                || !name.matches("[\u4e00-\u9fa5]+")) {
            ToastUtils.showToast(context, getString(R.string.name_error));
            return;
        }

        // 验证身份证号码格式
        if (TextUtils.isEmpty(idNumber)
                || (idNumber.length() != 18 && idNumber.length() != 15)
                || !(idNumber.matches("[0-9]{15}|[0-9]{18}|[0-9]{14}[x|X]|[0-9]{17}[x|X]"))) {
            ToastUtils.showToast(this, getString(R.string.id_card_error));
            return;
        }

        // 提交成功后发出事件通知，finish() 当前页面
        EventBus.getDefault().post(new IdCardEvent(name, idNumber, filePath));
        finish();
    }

    /** 点击事件监听器 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                submit();
                break;
            case R.id.title_left:
                goBack();
                break;
            // Neither delete icon clears any text: each only opens the keyboard with the cursor at
            // the end and focuses its field.
            case R.id.iv_name_del: {
                showSoftInputAtEnd(nameInput);
                nameInput.requestFocus();
                break;
            }
            case R.id.iv_card_no_del: {
                showSoftInputAtEnd(idCardInput);
                idCardInput.requestFocus();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_identity_card_pic_front_detail);
        bindViews();
        fillFromIntent();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
