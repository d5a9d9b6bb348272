/*
 * Shows the outcome of the business-licence submission from the boolean "result" extra. onResume
 * picks between a green "submitted" view and a red "not submitted" view, and both the next button
 * and the back arrow close the screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.widget.MessageDialog;

public class AuthenticationProcessBussLicResultActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private ImageView buss_lic_status_logo;
	private TextView title,buss_lic_status,auth_result;
	private Button btn_next;
	MessageDialog.Builder builder;
	/**
	 * Defaults to false, so a missing extra shows the failure view.
	 */
	private boolean result = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_process_buss_lic_result);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Read on every resume. The upload screen sends true; a caller that sends no extra gets
		// false and the red failure styling.
		result = getIntent().getBooleanExtra("result",false);
		if(result){
			// View.setBackground exists only from API 16, hence the NewApi suppression on this
			// method.
			buss_lic_status_logo.setBackground(getResources().getDrawable(R.drawable.finish_tip));
			buss_lic_status.setText(getString(R.string.submited));
			buss_lic_status.setTextColor(getResources().getColor(R.color.green1));
			auth_result.setText(getString(R.string.busslic_submit_succ));
			auth_result.setTextColor(getResources().getColor(R.color.color_text));
		}else{
			buss_lic_status_logo.setBackground(getResources().getDrawable(R.drawable.no_finish_tip));
			buss_lic_status.setText(getString(R.string.no_submit));
			buss_lic_status.setTextColor(getResources().getColor(R.color.red1));
			auth_result.setText(getString(R.string.busslic_submit_fail));
			auth_result.setTextColor(getResources().getColor(R.color.red1));
		}
		
	}


	private void initView() {
		// Registered in ActivityStack here and removed in onDestroy.
		ActivityStack.addActivity(this);
		back = (ImageView)findViewById(R.id.title_left);
		title = (TextView)findViewById(R.id.title_mid);
		title.setText(getString(R.string.personal_data));
		
		buss_lic_status_logo = (ImageView)findViewById(R.id.buss_lic_status_logo);
		buss_lic_status = (TextView)findViewById(R.id.buss_lic_status);
		auth_result = (TextView)findViewById(R.id.auth_result);
		btn_next = (Button)findViewById(R.id.btn_next);
	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both handled ids close the screen; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.btn_next:
			finish();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}

}
