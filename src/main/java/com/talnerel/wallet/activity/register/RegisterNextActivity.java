/*
 * Collects the applicant's name and ID number as the second registration step, and carries forward
 * the phone number received from the previous screen. onCreate builds the views and wires their
 * clicks to onClick. onClick either closes the screen, opens the address picker, or checks the
 * inputs with AppUtils.checkPersonalInfo and passes all three values to RegisterPwdActivity as
 * intent extras. The activity joins ActivityStack in initViews and leaves it in onDestroy.
 */
package com.talnerel.wallet.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.AppUtils;

public class RegisterNextActivity extends Activity implements View.OnClickListener {

	private EditText usernameEdit ; 	//姓名
	private EditText idCardEdit ; 		//身份证号

	private TextView locationText ; 	//所在地 文本框

	private Button nextButton ; 		//下一步按钮
	private ImageView backButton ; 		//返回按钮

	private String personalName ;		//姓名
	private String identityNo ;			//身份证号
	private String phoneNo ;			//注册手机号 从上一个UI传递过来的

	// 初始化所有控件
	private void initViews(){
		// Paired with removeActivity in onDestroy, so an instance stays in ActivityStack only
		// while it is alive.
		ActivityStack.addActivity(this);

		backButton = (ImageView) findViewById(R.id.title_left);
		usernameEdit = (EditText) findViewById(R.id.et_personal_username);
		idCardEdit = (EditText) findViewById(R.id.et_personal_id_card);
		locationText = (TextView) findViewById(R.id.tv_at_place);
		nextButton = (Button) findViewById(R.id.btn_next);
		// This is null when the launching intent has no "phoneNo" extra, and it is forwarded to
		// the next screen unchanged.
		phoneNo = getIntent().getStringExtra("phoneNo");
	}

	// 给所有控件添加监听
	private void bindListeners(){
		backButton.setOnClickListener(this);
		locationText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		locationText.setClickable(true);
	}

	//按钮监听事件处理
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.tv_at_place:
			// The picker reports province, city, area and postcode, and the label is rebuilt from
			// two of them on every pick, so picking again replaces the earlier text.
			AppUtils.showAddressPicker(this, (province, city, area, postcode) -> {
				// Moves the label from its placeholder look to the normal text colour once a place
				// has been chosen.
				locationText.setTextColor(getResources().getColor(R.color.color_text));
				locationText.setClickable(true);

				//带入的四个参数分别为：省；市；区/县；邮政编码  ，只需要省和区 这两 即可
				locationText.setText(province + "-" + area);
			}, "请选择所在地", false);
			break;

		case R.id.btn_next:
			personalName = usernameEdit.getText().toString().trim();
			identityNo = idCardEdit.getText().toString().trim();
			// Both values are trimmed first, so input made only of spaces reaches the check as an
			// empty string.
			Boolean checkResult=AppUtils.checkPersonalInfo(RegisterNextActivity.this, personalName ,identityNo);
            if(checkResult){
            	//从此处进行页面的跳转(传入数据)
            	Intent registIntent = new Intent(RegisterNextActivity.this,RegisterPwdActivity.class);
            	registIntent.putExtra("personalName", personalName);
            	registIntent.putExtra("identityNo", identityNo);
            	registIntent.putExtra("phoneNo", phoneNo);
            	startActivity(registIntent);
            	// Finishing here drops this screen from the back stack, so pressing back on the
            	// password screen does not return to it.
            	finish();
            }
			break;

		default:
			break;

		}
	}

	//onCreate 自动执行
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_next);
		// initViews must run before bindListeners, because bindListeners uses the view fields that
		// initViews fills.
		initViews();
		bindListeners();

		//将光标集聚焦状态初始化为  否
		usernameEdit.clearFocus();
		idCardEdit.clearFocus();
	}

	//onDestory 时执行
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
}
