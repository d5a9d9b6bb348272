/*
 * Runs the individual user's settlement-account verification form, where the user picks a bank, a
 * bank address and a branch, enters a card number and adds a photo before submitting for review.
 * Bank choice in the spinner sets bankCode and unlocks the address picker. Finishing the address
 * dialog unlocks the branch picker, whose result comes back through onActivityResult. Photo
 * results also arrive there and are stored in image as a hex string. Submitting checks the fields,
 * then calls the server on a worker thread and reports back to the UI thread through handler.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人：结算账户认证
 */
public class PersonalDataAuthenticationSettleaccountActivity extends Activity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private EditText et_balance_account;// 结算账户
	private TextView tv_title;
	private TextView tv_cardholder_name;// 持卡人姓名
	private ImageView iv_take_photo_settleaccount;// 拍照验证图片
	private ImageView iv_settleaccount_picture;// 显示预览图片
	private ImageView iv_back;
	private TextView tv_select_branch_bank;// 选择支行
	private TextView tv_select_bank_address;// 选择地址
	private Button btn_submit_audit;// 提交审核
	/**
	 * Holds the select-bank prompt at index 0 followed by the bank names, so a spinner position is
	 * also an index into this list.
	 */
	private List<String> bankList = new ArrayList<String>();
	private Spinner bankSpinner; // 银行选择
	/**
	 * All four stay null until chosen: bankCode comes from getBankCode, image from a photo result,
	 * and the branch pair from the branch search result.
	 */
	private String bankCode, image, branchBank, branchBankCode;// 银行代码,图片,支行名称,联行行号
	/**
	 * Request code for BranchBankSearchActivity; onActivityResult matches it to read the chosen
	 * branch.
	 */
	private static final int SEARCH_BRANCH_BANK = 1;// 支行
	/**
	 * The worker thread sends these codes to handler so the outcome is shown on the thread that
	 * created the handler.
	 */
	private static final int SUBMIT_FAILED = 100;// 提交失败
	private static final int SUBMIT_SUCC = 200;// 提交成功
	private StringSpinnerAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_FAILED:// 提交失败
				Utils.closebar();
				Utils.showToast(PersonalDataAuthenticationSettleaccountActivity.this,
						getString(R.string.authenticate_fail));
				break;
			case SUBMIT_SUCC:// 提交成功
				// Marks the settlement account with "00", the same code the server returns for
				// success in handleResult.
				SaveInfoUtil.setSettleAccountStatus(PersonalDataAuthenticationSettleaccountActivity.this, "00");
				Utils.closebar();
				Utils.showToast(PersonalDataAuthenticationSettleaccountActivity.this,
						getString(R.string.authenticate_succ));
				// Only success closes the screen; on failure the form stays open so the user can
				// submit again.
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_authentication_settleaccount);

		// The list is filled before initView builds the spinner adapter over it, and the views
		// must exist before listeners attach or the card field is formatted.
		initBankList();// 初始化银行列表
		initView();
		initListener();
		Utils.setCardNoForm(this, et_balance_account);
		tv_cardholder_name.setText(SaveInfoUtil.getPerosonalName(this));
	}

	// 初始化自定义titlebar的控件
	private void initView() {
		// Registration here is paired with ActivityStack.removeActivity in onDestroy.
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.authentication_settleaccount));
		tv_cardholder_name = (TextView) findViewById(R.id.tv_cardholder_name);
		et_balance_account = (EditText) findViewById(R.id.et_personal_balance_account);
		iv_take_photo_settleaccount = (ImageView) findViewById(R.id.iv_take_photo_settleaccount);
		iv_settleaccount_picture = (ImageView) findViewById(R.id.iv_settleaccount_picture);
		iv_back = (ImageView) findViewById(R.id.title_left);
		btn_submit_audit = (Button) findViewById(R.id.btn_submit_audit);

		bankSpinner = (Spinner) findViewById(R.id.spinner_bank1);
		adapter = new StringSpinnerAdapter(this, bankList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(adapter);

		tv_select_bank_address = (TextView) findViewById(R.id.tv_select_bank_address1);
		tv_select_branch_bank = (TextView) findViewById(R.id.tv_select_branch_bank);
		et_balance_account.clearFocus();
	}

	// 初始化点击事件
	private void initListener() {
		iv_take_photo_settleaccount.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_submit_audit.setOnClickListener(this);
		bankSpinner.setOnItemSelectedListener(this);
		tv_select_branch_bank.setOnClickListener(this);
		// The address and branch pickers start disabled; onItemSelected and the address dialog
		// callback enable them in that order.
		tv_select_branch_bank.setClickable(false);
		tv_select_bank_address.setOnClickListener(this);
		tv_select_bank_address.setClickable(false);
	}

	// 配置选择的银行数据
	private void initBankList() {
		String bankArray[] = getResources().getStringArray(R.array.bank_string_array); // 返回字符串数组资源
		List<String> banks = Arrays.asList(bankArray);
		// The prompt is inserted ahead of the resource array, so bank array entry n-1 appears at
		// spinner position n.
		bankList.add(getResources().getString(R.string.select_bank));
		bankList.addAll(banks);
	}

	/**
	 * Maps spinner positions 1 to 16 to a bank code, for example position 3 gives "104". Position
	 * 0 or any higher position leaves bankCode as it was.
	 */
	private void getBankCode(int position) {
		switch (position) {
		case 1:
			bankCode = "102";
			break;
		case 2:
			bankCode = "103";
			break;
		case 3:
			bankCode = "104";
			break;
		case 4:
			bankCode = "105";
			break;
		case 5:
			bankCode = "203";
			break;
		case 6:
			bankCode = "301";
			break;
		case 7:
			bankCode = "302";
			break;
		case 8:
			bankCode = "303";
			break;
		case 9:
			bankCode = "304";
			break;
		case 10:
			bankCode = "305";
			break;
		case 11:
			bankCode = "306";
			break;
		case 12:
			bankCode = "307";
			break;
		case 13:
			bankCode = "308";
			break;
		case 14:
			bankCode = "309";
			break;
		case 15:
			bankCode = "310";
			break;
		case 16:
			bankCode = "403";
			break;
		default:
			break;
		}
	}

	private void toSubmit() {
		// With no network nothing is shown or sent from here.
		if (Utils.isNetworkConnected(this)) {
			// The loading bar opened here is closed by handler on both the success and the failure
			// message.
			Utils.loadingBar(this, null, 0, 60);
			// The server call runs off the UI thread; any exception it throws is reported as
			// SUBMIT_FAILED.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.authenticateSettleaccount(
								PersonalDataAuthenticationSettleaccountActivity.this,
								Utils.getBaseUrl(PersonalDataAuthenticationSettleaccountActivity.this),
								SaveInfoUtil.getUserId(PersonalDataAuthenticationSettleaccountActivity.this),
								SaveInfoUtil.getLoginKey(PersonalDataAuthenticationSettleaccountActivity.this), image,
								// The number typed (kept in OApplication.cardNo on submit); SaveInfoUtil.getCardNo would hand it out masked.
								OApplication.cardNo, bankCode,
								Utils.provinceCode, Utils.cityCode, branchBank, branchBankCode);
						handleResult(resJson);
					} catch (Exception e) {
						e.printStackTrace();
						Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
					}
				}
			}).start();
		}
	}

	/**
	 * Parses the JSON reply into HttpClientBean: code "00" means success, a code that
	 * Utils.isForceQuit accepts opens the forced-offline dialog, and any other code is a failure.
	 */
	private void handleResult(String resJson) {
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
		if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
			Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
		} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
			Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());// 强制退出
		} else {
			Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Parent它是AdapterView的具体实现类，例如此处的Spinner；
		// View是Spinner内容区域的那个TextView，这是android内置生成的；
		// Position是以0开始
		switch (parent.getId()) {
		case R.id.spinner_bank1:
			// Position 0 is the prompt, so the address and branch pickers are reset to hint text,
			// locked again and the shared bank name is cleared.
			if (position == 0) {
				tv_select_bank_address.setClickable(false);
				tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_hint_text));
				tv_select_bank_address.setText(getString(R.string.select_bank_address));
				tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
				tv_select_branch_bank.setClickable(false);
				tv_select_branch_bank.setTextColor(getResources().getColor(R.color.color_hint_text));
				OApplication.bankName = null;
			} else {
				tv_select_bank_address.setClickable(true);
				tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_text));
				OApplication.bankName = (String) bankSpinner.getItemAtPosition(position);
				getBankCode(position);
				// A previously chosen branch belongs to the old bank, so it is dropped and the
				// branch label is reset.
				branchBank = null;
				branchBankCode = null;
				tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 监听点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_bank_address1:
			// When the address dialog finishes, its callback enables the branch picker.
			Utils.showBandAddressDialog(this, tv_select_bank_address, new BankInfoInterface() {
				@Override
				public void onFinish() {
					tv_select_branch_bank.setTextColor(getResources().getColor(R.color.color_text));
					tv_select_branch_bank.setClickable(true);
				}
			}, true);
			break;
		case R.id.tv_select_branch_bank:// 跳转到搜索支行的页面
			Intent intent = new Intent(this, BranchBankSearchActivity.class);
			// The selected bankCode goes to the search screen so that branches are looked up for
			// that bank.
			intent.putExtra("bankCode", bankCode);
			startActivityForResult(intent, SEARCH_BRANCH_BANK);
			break;
		case R.id.iv_take_photo_settleaccount:// 选择照片
			// The camera file name matches the path read back in the 102 case of onActivityResult.
			Utils.showPhotoDialog(this, "id_card.jpg");
			break;
		case R.id.btn_submit_audit: // 提交审核资料
			// Spaces are removed before checking and sending, so "6222 0212" becomes "62220212".
			OApplication.cardNo = et_balance_account.getText().toString().replace(" ", "");
			Boolean isMatch = Utils.checkSettleAccountInfo(this, OApplication.cardNo, SaveInfoUtil.getBankName(this),
					Utils.bankAddress, branchBank, image);
			// Only a passing check reaches toSubmit.
			if (isMatch) {
				toSubmit();
			}
			break;
		case R.id.title_left: // 返回上一级
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is RESULT_CANCELED, so a cancelled picker, camera or branch search
		// changes nothing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case SEARCH_BRANCH_BANK: // 查询支行
			branchBank = data.getStringExtra("branchBank");
			branchBankCode = data.getStringExtra("branchBankCode");
			tv_select_branch_bank.setText(branchBank);
			break;
		// Both the gallery case (101) and the camera case (102) pass an image Uri to
		// Utils.startPhotoZoom.
		case 101:// 当选择从本地获取图片时
			Utils.startPhotoZoom(this, data.getData());
			break;
		case 102: // 当选择拍照时调用
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Reads back the id_card.jpg written to the root of external storage, the name
				// given to showPhotoDialog.
				File tempFile = new File(Environment.getExternalStorageDirectory() + "/id_card.jpg");
				Utils.startPhotoZoom(this, Uri.fromFile(tempFile));
			} else {
				Utils.showToast(this, getResources().getString(R.string.externalStorageState_unmounted));
			}
			break;
		// No data means the image was discarded, so image keeps its earlier value.
		case 103:
			// 有可能点击舍弃
			if (data != null) {
				// 拿到图片设置
				byte[] byteImage = Utils.getImageToView(this, data, iv_settleaccount_picture);
				// The bytes returned while the preview is filled are kept as a hex string and sent
				// as image on submit.
				image = ISO8583Utile.bytesToHexString(byteImage);
			}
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
