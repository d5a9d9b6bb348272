/*
 * Shows a read-only identity page with the masked phone number taken from the user id, plus the
 * stored name and ID number; a row with no stored value is hidden. The only interaction is the
 * back arrow, which finishes the page.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

/**
 * 身份信息
 */
public class PersonalDataAuthenticationIdentityInfoActivity extends Activity
		implements View.OnClickListener {
	private TextView tv_title, tv_personal_username, tv_personal_id_card,
			tv_contact_tel;
	private ImageView iv_back;
	private RelativeLayout rl_name, rl_identity_card_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_authentication_identityinfo);
		initView();
		initListener();
		// These values are read once, after initView has found the views. They are not refreshed
		// if the stored data changes while the page is open.
		String pName = SaveInfoUtil.getPerosonalName(this);
		String identityNo = SaveInfoUtil.getIdentityNo(this);
		tv_contact_tel.setText(Utils.hideMobile(SaveInfoUtil
				.getUserId(PersonalDataAuthenticationIdentityInfoActivity.this)));
		// A null or empty value sets the whole row to GONE, so it takes no space, rather than
		// showing a blank field.
		if (pName != null && !"".equals(pName)) {
			tv_personal_username.setText(pName);
		} else {
			rl_name.setVisibility(View.GONE);
		}
		if (identityNo != null && !"".equals(identityNo)) {
			tv_personal_id_card.setText(identityNo);
		} else {
			rl_identity_card_number.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// The page is registered here so that ActivityStack.finishAll() on logout also closes it.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.personal_material));
		iv_back = (ImageView) findViewById(R.id.title_left);
		tv_personal_username = (TextView) findViewById(R.id.tv_personal_username);
		tv_contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
		tv_personal_id_card = (TextView) findViewById(R.id.tv_personal_id_card);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_identity_card_number = (RelativeLayout) findViewById(R.id.rl_identity_card_number);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * Unregister so ActivityStack.finishAll() no longer targets this page.
	 */
	@Override
	protected void onDestroy() {
		 ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow in the title bar is the only view given a click listener.
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}
}
