/*
 * Collects a person's name, ID-card number and an address picked through a dialog, as the second
 * registration step. The phone number arrives as the "phoneNo" extra. When Utils.checkCustomerInfo
 * accepts the input, the name, ID number and phone number are forwarded to RegisterPwdActivity and
 * this screen finishes. The activity stays registered in ActivityStack for as long as it lives.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;

public class RegisterNextActivity extends Activity implements View.OnClickListener{
	private Button btn_next;
	private ImageView iv_back;
	private EditText et_personal_username,et_personal_id_card;
	private TextView tv_at_place;
	private String phoneNo,perosonalName,identityNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_next);
		initView();
		initListener();
		// Focus is cleared after the views exist, so neither text field starts out focused.
		et_personal_username.clearFocus();
		et_personal_id_card.clearFocus();
		
	}

	private void initView(){
		// Paired with removeActivity in onDestroy, so the shared stack holds this activity only
		// while it is alive.
		ActivityStack.addActivity(this);
		iv_back = (ImageView) findViewById(R.id.title_left);
		et_personal_username = (EditText) findViewById(R.id.et_personal_username);
		et_personal_id_card = (EditText) findViewById(R.id.et_personal_id_card);
		tv_at_place = (TextView) findViewById(R.id.tv_at_place);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		Intent intent = getIntent();
		phoneNo = intent.getStringExtra("phoneNo");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
	
	private void initListener(){
		iv_back.setOnClickListener(this);
		tv_at_place.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_at_place.setClickable(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_at_place:
			// The dialog is given tv_at_place to fill in; onFinish then sets the normal text color
			// and keeps the view clickable so the address can be chosen again.
			Utils.showBandAddressDialog(this, tv_at_place,new BankInfoInterface() {
				@Override
				public void onFinish() {
					tv_at_place.setTextColor(getResources().getColor(R.color.color_text));
					tv_at_place.setClickable(true);
				}
			},false);
			break;
		case R.id.btn_next:
			perosonalName = et_personal_username.getText().toString().trim();
			identityNo = et_personal_id_card.getText().toString().trim();
			// Utils.bankAddress is a static field read at click time, so the check sees whatever
			// value it holds at the moment of the click.
			Boolean isMatch = Utils.checkCustomerInfo(this, perosonalName, identityNo,Utils.bankAddress);
			if(isMatch){
				Intent intent = new Intent(this,RegisterPwdActivity.class);
				// These extra keys, including the "perosonalName" spelling, must match the keys
				// RegisterPwdActivity reads.
				intent.putExtra("perosonalName", perosonalName);
				intent.putExtra("identityNo", identityNo);
				intent.putExtra("phoneNo", phoneNo);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
