/*
 * Shows a captured ID card front image with the name and ID number passed in for it, lets the user
 * correct both, and passes the checked values on. onCreate must run initView before setData, which
 * reads the name, idNumber and filePath intent extras, fills the fields and decodes the image from
 * the file path. Pressing next validates the edited name and number. On success it starts
 * AuthenticatioIdentityCardPicActivity with both values and the same file path.
 */
package com.talnerel.wallet.activity;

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

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.EditTextBinder;
import com.talnerel.wallet.util.Utils;

import java.util.HashMap;

public class AuthenticatioIdentityCardPicFrontDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_front_picture;
	private EditText et_name;
	private EditText et_id_card_no;
	private Button btn_next;
	private ImageView title_left;
	private TextView title_mid;
	private TextView tv_name;
	private TextView tv_id_card_no;
	private ImageView iv_name_del;
	private ImageView iv_card_no_del;
	private String name = "";
	private String idNumber = "";
	private String filePath;
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_identity_card_pic_front_detail);
		initView();
		setData();
		setListeners();
	}

	private void setData() {
		title_mid.setText(R.string.front_id_card);
		name = getIntent().getStringExtra("name");
		idNumber = getIntent().getStringExtra("idNumber");
		filePath = getIntent().getStringExtra("filePath");
		et_name.setText(name);
		// Places the cursor after the name; the name extra must be present, since its length is
		// read.
		et_name.setSelection(name.length());
		// The number is shown through Utils.toIdNoF6B4, and next() later strips spaces from
		// whatever the field holds.
		et_id_card_no.setText(Utils.toIdNoF6B4(idNumber));
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		iv_front_picture.setImageBitmap(bmp);
	}

	private void initView() {
		iv_front_picture = (ImageView) findViewById(R.id.iv_front_picture);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id_card_no = (EditText) findViewById(R.id.et_id_card_no);
		btn_next = (Button) findViewById(R.id.btn_next);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_mid = (TextView) findViewById(R.id.title_mid);
		iv_name_del = (ImageView) findViewById(R.id.iv_name_del);
		iv_card_no_del = (ImageView) findViewById(R.id.iv_card_no_del);
	}

	private void setListeners() {
		btn_next.setOnClickListener(this);
		title_left.setOnClickListener(this);
		iv_name_del.setOnClickListener(this);
		iv_card_no_del.setOnClickListener(this);
		EditTextBinder idCardListener = new EditTextBinder("idCard", et_id_card_no);
	}

	

	



	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				next();
				break;
			case R.id.iv_name_del:
				showInputMothod(et_name);
				et_name.requestFocus();
				break;
			case R.id.iv_card_no_del:
				showInputMothod(et_id_card_no);
				et_id_card_no.requestFocus();
				break;
			case R.id.title_left:
				onBack();
				break;
			default:
				break;
		}

	}

	/**
	 * The delete icons only focus their field and open the keyboard, putting the cursor at the end
	 * of the trimmed text or at 0 when it is empty.
	 */
	private void showInputMothod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		String trim = editText.getText().toString().trim();
		imm.showSoftInput(editText, 0);
		editText.setSelection(!TextUtils.isEmpty(trim) ? trim.length(): 0);
	}

	private void next() {
		// Spaces are removed before validation so a spaced display format still checks as digits.
		idNumber = et_id_card_no.getText().toString().replace(" ","").trim();
		name = et_name.getText().toString().trim();
		// Accepts only one or more characters from the CJK ideograph range, so empty names, Latin
		// letters, digits and spaces are rejected.
		if (TextUtils.isEmpty(name) || !name.matches("[\u4e00-\u9fa5]+")){
			Utils.showToast(this, getString(R.string.name_error));
			return;
		}
		// The length check allows only 15 or 18 characters, and the pattern then needs all digits
		// or a final x or X: 12345678901234567X passes, while a 16-digit number fails on length.
		if (TextUtils.isEmpty(idNumber) || idNumber.length()!=18&&idNumber.length()!=15|| !idNumber.matches("[0-9]{15}|[0-9]{18}|[0-9]{14}[x|X]|[0-9]{17}[x|X]")) {
			Utils.showToast(this, getString(R.string.id_card_error));
			return;
		}
		// The same keys the incoming extras used are passed on, so the next screen receives the
		// corrected values with the original image path.
		HashMap<String, String> ni = new HashMap<>();
		ni.put("name", name);
		ni.put("idNumber", idNumber);
		ni.put("filePath", filePath);
		toActivity(this, AuthenticatioIdentityCardPicActivity.class, ni);

	}
}
