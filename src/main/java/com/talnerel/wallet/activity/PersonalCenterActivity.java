/*
 * Shows the account menu page and sends each tapped row to another page, the phone dialer or a
 * logout confirmation. Every click is handled by the single onClick, which switches on the view
 * id. The views are wired in initListener after initView has looked them up, so initView must run
 * first. onResume refreshes the greeting and the card-binding label from values read through
 * SaveInfoUtil each time the page comes to the front. Confirming logout clears the stored info,
 * opens LoginActivity and finishes every page registered in ActivityStack.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.activity.version.VersionActivity;

/**
 * 个人中心界面
 */
public class PersonalCenterActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout rl_personal_data, rl_device_management,
			rl_credit_card_manage, rl_login_password,
			rl_contact_customer_service, rl_about_us, rl_exit;
	private TextView tv_personal_username, tv_title, tv_is_authenticate,
			tv_is_bind,tv_is_bind_device;
	private ImageView iv_back;
	/**
	 * The builder is created on the first exit tap and reused after that. Each showDialog call
	 * sets its title, message and both buttons again before create(), so every tap shows a new
	 * dialog.
	 */
	private AlertDialog.Builder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_page);

		initView();
		initListener();
	}

	private void initView() {
		// Registered so that ActivityStack.finishAll() on logout also closes this page. It is
		// removed again in onDestroy.
		ActivityStack.addActivity(this);
		rl_personal_data = (RelativeLayout) findViewById(R.id.rl_personal_data);
		rl_device_management = (RelativeLayout) findViewById(R.id.rl_device_management);
		rl_credit_card_manage = (RelativeLayout) findViewById(R.id.rl_credit_card_manage);
		rl_login_password = (RelativeLayout) findViewById(R.id.rl_login_password);
		rl_contact_customer_service = (RelativeLayout) findViewById(R.id.rl_contact_customer_service);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
		tv_personal_username = (TextView) findViewById(R.id.tv_personal_username);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.personal_center));
		iv_back = (ImageView) findViewById(R.id.title_left);
		tv_is_authenticate = (TextView) findViewById(R.id.tv_is_authenticate);
		tv_is_bind = (TextView) findViewById(R.id.tv_is_bind);
		tv_is_bind_device = (TextView) findViewById(R.id.tv_is_bind_device);
	}

	private void initListener() {
		rl_personal_data.setOnClickListener(this);
		rl_device_management.setOnClickListener(this);
		rl_credit_card_manage.setOnClickListener(this);
		rl_login_password.setOnClickListener(this);
		rl_contact_customer_service.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	/**
	 * This runs each time the page returns to the front, so name or card status saved while
	 * another page was on top is shown without recreating the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String pName = SaveInfoUtil.getPerosonalName(this);
		// An empty stored name falls back to the user id, so the greeting reads as the hi string
		// followed by that id. Any other value, including null, takes the else branch.
		if ("".equals(pName)) {
			tv_personal_username.setText(getString(R.string.hi)
					+ SaveInfoUtil.getUserId(this));
		}else{
			tv_personal_username.setText(getString(R.string.hi)
					+ pName);
		}
		// Only the exact status "00" counts as bound. Every other value, including null, shows the
		// not-bound text.
		if ("00".equals(SaveInfoUtil.getCardStatus(this))) {
			tv_is_bind.setText(getString(R.string.bound));
		} else {
			tv_is_bind.setText(getString(R.string.no_bind));
		}
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(getString(R.string.exit));
		dialog.setMessage(getString(R.string.exit_message));
		dialog.setPositiveButton(getString(R.string.ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored info is cleared before LoginActivity starts. This page
						// finishes itself, and finishAll then closes the other pages still
						// registered in ActivityStack, so login is left on top.
						SaveInfoUtil.clearInfo(PersonalCenterActivity.this);
						Intent intent = new Intent(
								PersonalCenterActivity.this,
								LoginActivity.class);
						startActivity(intent);
						PersonalCenterActivity.this.finish();
						ActivityStack.finishAll();
					}
				});
		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_personal_data:
			Intent intent = new Intent(PersonalCenterActivity.this,
					PersonalDataAuthenticationPageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_credit_card_manage:
			Intent intent2 = new Intent(PersonalCenterActivity.this,
					CreditCardManageActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_device_management:
			Intent intent3 = new Intent(PersonalCenterActivity.this,
					DeviceManagementActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_login_password:
			Intent intent4 = new Intent(PersonalCenterActivity.this,
					ChangeLoginPwdActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_contact_customer_service:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent call = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:4001234567"));
			call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(call);
			break;
		case R.id.rl_about_us:
			Intent intent5 = new Intent(PersonalCenterActivity.this,
					// "About us" (AboutUsActivity is not in the tree) is the version page.
					VersionActivity.class);
			startActivity(intent5);
			break;
		case R.id.rl_exit:
			showDialog();
			break;
		// This is the back arrow in the shared title bar.
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 ActivityStack.removeActivity(this);
	}
}
