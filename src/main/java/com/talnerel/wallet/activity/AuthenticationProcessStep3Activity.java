/*
 * Collects and submits the user's settlement bank card: a bank spinner, a province/city dialog, a
 * branch search screen and a card photo together fill the fields that the submit request sends.
 * The steps unlock in order. Picking a bank enables the address selector, finishing the address
 * dialog enables the branch selector, and picking a different bank clears the chosen branch. The
 * photo comes back through onActivityResult, is cropped in ClipPictureActivity and is kept as a
 * hex string in image. Submission runs on a worker thread and reports back through handler, which
 * saves the card details on success and moves on to step 4 or step 5.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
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
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthenticationProcessStep3Activity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Request code for BranchBankSearchActivity; onActivityResult matches it as the literal case
	 * 1.
	 */
	private static final int SEARCH_BRANCH_BANK = 1;

	private List<String> bankList = new ArrayList<String>();
	private TextView title;
	private ImageView back;
	/**
	 * Hex string of the cropped card photo bytes, set by the 103 result; it stays null until a
	 * photo is cropped.
	 */
	private String image;
	/**
	 * Set only by getBankCode from the spinner position, then sent to the branch search and the
	 * submit request.
	 */
	private String bankCode;
	/**
	 * What codes posted to handler from the worker thread; SUBMIT_SUCC is 200 and is posted after
	 * a "00" server code.
	 */
	private static final int SUBMIT_FAILED = 100;
	private static final int SUBMIT_SUCC = 200;

	private Button btn_next;
	private EditText et_balance_account;
	private Spinner bankSpinner;
	private StringSpinnerAdapter adapter;
	private ImageView iv_settleaccount_picture;
	private TextView tv_select_bank_address;
	private TextView tv_select_branch_bank;
	private TextView tv_cardholder_name;
	private TextView iv_take_photo_settleaccount;
	private TextView settle_account_required;
	private BindPos basePosDB;
	/**
	 * Branch name and code returned by the branch search; both are cleared whenever a real bank is
	 * chosen in the spinner.
	 */
	private String branchBank;
	private String branchBankCode;
	private String bindDeviceStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initBankList must run before initView, because the adapter built in initView is handed
		// bankList.
		setContentView(R.layout.authentication_process_step3);
		initBankList();
		initView();
		initListener();
		Utils.setCardNoForm(this, et_balance_account);
		tv_cardholder_name.setText(SaveInfoUtil.getPerosonalName(this));
	}

	@Override
	protected void onDestroy() {
		// Closes the address dialog Utils may still be showing, before the activity is removed
		// from ActivityStack.
		Utils.closeBankAddressDialog();
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		ActivityStack.addActivity(this);
		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.personal_data));
		settle_account_required = (TextView) findViewById(R.id.settle_account_required);
		settle_account_required.setText(Html.fromHtml(getString(R.string.settle_account_required)));
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_cardholder_name = (TextView) findViewById(R.id.tv_cardholder_name);
		et_balance_account = (EditText) findViewById(R.id.et_personal_balance_account);
		iv_take_photo_settleaccount = (TextView) findViewById(R.id.iv_take_photo_settleaccount);
		iv_settleaccount_picture = (ImageView) findViewById(R.id.iv_settleaccount_picture);
		// bankList already holds the prompt at index 0 followed by the resource banks when the
		// adapter below is created.
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank1);
		// 设置下拉框的数据适配器
		adapter = new StringSpinnerAdapter(this, bankList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(adapter);
		tv_select_bank_address = (TextView) findViewById(R.id.tv_select_bank_address1);
		tv_select_branch_bank = (TextView) findViewById(R.id.tv_select_branch_bank);
		et_balance_account.clearFocus();
	}

	private void initListener() {
		back.setOnClickListener(this);
		iv_take_photo_settleaccount.setOnClickListener(this);
		bankSpinner.setOnItemSelectedListener(this);
		tv_select_branch_bank.setOnClickListener(this);
		// Both selectors start non-clickable; onItemSelected and the address dialog's onFinish
		// enable them in turn.
		tv_select_branch_bank.setClickable(false);
		tv_select_bank_address.setOnClickListener(this);
		tv_select_bank_address.setClickable(false);
		btn_next.setOnClickListener(this);
	}

	private void initBankList() {
		String[] bankArray = getResources().getStringArray(R.array.bank_string_array);
		List<String> banks = Arrays.asList(bankArray);
		// The prompt takes index 0, so spinner position n shows array entry n-1, the numbering
		// getBankCode's cases follow.
		bankList.add(getResources().getString(R.string.select_bank));
		for (int i = 0; i < banks.size(); i++) {
			bankList.add(banks.get(i));
		}
	}

	/**
	 * Maps spinner positions 1 to 16 to codes; for example position 1 sets "102". Position 0 or
	 * any position above 16 leaves bankCode at its previous value.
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
		}
	}

	private void toSubmit() {
		// When there is no network the method returns without any message or toast.
		if (Utils.isNetworkConnected(this)) {
			Utils.loadingBar(this, null, 0, 60);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Spaces added by the card-number formatting are stripped, so "6222 0210"
						// is sent as "62220210".
						String settleAccountId = et_balance_account.getText().toString().replace(" ", "");
						// Province and city codes are read from the static Utils.provinceCode and
						// Utils.cityCode, not from this activity's fields.
						String resJson = ServerInterface.authenticateSettleaccount(AuthenticationProcessStep3Activity.this, Utils.getBaseUrl(AuthenticationProcessStep3Activity.this), SaveInfoUtil.getUserId(AuthenticationProcessStep3Activity.this), SaveInfoUtil.getLoginKey(AuthenticationProcessStep3Activity.this), image, settleAccountId, bankCode, Utils.provinceCode, Utils.cityCode, branchBank, branchBankCode);
						// Runs on the worker thread; handleResult therefore only posts message
						// codes and never touches views itself.
						handleResult(resJson);
					} catch (Exception e) {
						// Any exception, including a JSON parse failure, ends in SUBMIT_FAILED,
						// which closes the loading bar and shows a toast.
						e.printStackTrace();
						// 提交失败&后续工作
						Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_FAILED:
				Utils.closebar();
				Utils.showToast(AuthenticationProcessStep3Activity.this, getString(R.string.authenticate_fail));
				break;
			case SUBMIT_SUCC:
				// Step5Activity reads this saved status to show the settlement card as
				// authenticated.
				SaveInfoUtil.setSettleAccountStatus(AuthenticationProcessStep3Activity.this, "00"); // 标记认证结算卡信息成功
				String settleAccountId = et_balance_account.getText().toString().replace(" ", "");
				// The chosen branch name, not the spinner's bank name, is stored as the bank name.
				SaveInfoUtil.setBankName(AuthenticationProcessStep3Activity.this, branchBank);
				SaveInfoUtil.setCardNo(AuthenticationProcessStep3Activity.this, settleAccountId);
				Utils.closebar();
				Utils.showToast(AuthenticationProcessStep3Activity.this, getString(R.string.authenticate_succ));
				toProcessPage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A trimmed code of "00" posts success. A force-quit code shows the offline dialog and posts
	 * nothing. Any other code posts SUBMIT_FAILED.
	 */
	private void handleResult(String resJson) {
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
		if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
			Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
		} else {
			if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				// 强制下线或账户在其他设备上登录
				Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
			} else {
				Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the bank spinner is handled; other AdapterViews fall through.
		switch (parent.getId()) {
		case R.id.spinner_bank1:
			// Position 0 is the prompt. It resets both selectors to hint text and colour and
			// clears OApplication.bankName, then returns before getBankCode, so bankCode is not
			// changed.
			if (position == 0) {
				// 加载"请选择"时 不可点击银行地址
				tv_select_bank_address.setClickable(false);
				tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_hint_text));
				tv_select_bank_address.setText(getString(R.string.select_bank_address));
				tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
				tv_select_branch_bank.setClickable(false);
				tv_select_branch_bank.setTextColor(getResources().getColor(R.color.color_hint_text));
				OApplication.bankName = null;
				return;
			}

			// A real bank enables the address selector and drops any earlier branch, since that
			// branch was chosen for the previous bank.
			tv_select_bank_address.setClickable(true);
			tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_text));
			String mBankName = (String) bankSpinner.getItemAtPosition(position);
			OApplication.bankName = mBankName;
			getBankCode(position);
			branchBank = null;
			branchBankCode = null;
			tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.btn_next:
			String settleAccountId = et_balance_account.getText().toString().replace(" ", "");
			// Validation gets the saved bank name, the static Utils.bankAddress, branchBank and
			// image; toSubmit is called only when it returns true.
			Boolean isMatch = Utils.checkSettleAccountInfo(this, settleAccountId, SaveInfoUtil.getBankName(this), Utils.bankAddress, branchBank, image);
			if (isMatch) {
				toSubmit();
			}
			break;
		// 点击省市区
		case R.id.tv_select_bank_address1: {
			// The address text view is passed in for the dialog to fill; when the dialog calls
			// onFinish, the branch selector becomes active.
			Utils.showBandAddressDialog(this, tv_select_bank_address, new BankInfoInterface() {
				@Override
				public void onFinish() {
					tv_select_branch_bank.setTextColor(getResources().getColor(R.color.color_text));
					tv_select_branch_bank.setClickable(true);
				}
			}, true);
		}
			break;
		// 点击开户支行
		case R.id.tv_select_branch_bank:
			Intent intent = new Intent(this, BranchBankSearchActivity.class);
			// The current bankCode goes to the search screen under the key "bankCode".
			intent.putExtra("bankCode", bankCode);
			startActivityForResult(intent, SEARCH_BRANCH_BANK);
			break;

		// 拍摄银行卡照片
		case R.id.iv_take_photo_settleaccount:
			// The file name passed here is the same one the 102 result reads from the external
			// storage root.
			Utils.showPhotoDialog(this, "id_card.jpg");
			break;
		// 返回
		case R.id.title_left:
			gotoFinalPage();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (resultCode != RESULT_CANCELED) {
			String path = null;
			switch (requestCode) {
			case 1:
				// Result of the branch search started with SEARCH_BRANCH_BANK.
				branchBank = data.getStringExtra("branchBank");
				branchBankCode = data.getStringExtra("branchBankCode");
				tv_select_branch_bank.setText(branchBank);
				break;
			case 101:
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column. A null cursor, an empty cursor or a missing column returns early, so no
				// crop screen opens.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = this.getContentResolver()
							.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						return;
					}
					try {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (!cursor.moveToFirst() || index < 0) {
							return;
						}
						path = cursor.getString(index);
					} finally {
						cursor.close();
					}
				} else {
					// A URI without an authority is treated as a direct file path.
					path = uri.getPath();
				}
				// Both the 101 and the 102 paths open the crop screen with request code 103.
				Intent intent = new Intent(this, ClipPictureActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, 103);
				break;
			case 102:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Reads the id_card.jpg file that showPhotoDialog was given; if external
					// storage is not mounted, a toast is shown instead.
					String tempUrl = Environment.getExternalStorageDirectory() + "/id_card.jpg";
					try {
						Intent intentForResult = new Intent(this, ClipPictureActivity.class);
						intentForResult.putExtra("path", tempUrl);
						startActivityForResult(intentForResult, 103);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Utils.showToast(this, getResources()
							.getString(R.string.externalStorageState_unmounted));
				}
				break;
			case 103:
				if (data != null) {
					// 根据返回的data获取bitmap
					byte[] bis = data.getByteArrayExtra("bitmap");
					// The same returned bytes feed the preview bitmap and, hex-encoded, the image
					// value that is submitted.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
					image = ISO8583Utile.bytesToHexString(bis);
					iv_settleaccount_picture.setImageBitmap(bitmap);
				}
				break;
			}
		}
	}

	/**
	 * After a successful submit: under COLLECT_MONEY, a non-empty BindPos list for this user and
	 * merchant leads to step 5 and an empty one to step 4. Any other action goes straight to step
	 * 5. Each branch finishes this activity.
	 */
	private void toProcessPage() {
		if ("COLLECT_MONEY".equals(OApplication.ACTION)) {
			basePosDB = new BindPos();
			List<BindPos> posList = basePosDB.queryBindPosList(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
			// 判断是否绑定设备
			if (posList.size() > 0) {
				bindDeviceStatus = "00";
			} else {
				bindDeviceStatus = "01";
			}
			if ("00".equals(bindDeviceStatus)) { // 如果设备已经绑定
				Intent intent = new Intent(this, AuthenticationProcessStep5Activity.class);
				startActivity(intent);
				finish();
			} else { // 设备未绑定 跳转到设备绑定页面
				Intent intent = new Intent(this, AuthenticationProcessStep4Activity.class);
				startActivity(intent);
				finish();
			}
		} else { // 直接跳转到状态显示页面
			Intent intent = new Intent(this, AuthenticationProcessStep5Activity.class);
			startActivity(intent);
			finish();
		}
	}

	private void gotoFinalPage() {
		// Back only closes this screen; nothing entered here is saved.
		finish();
	}

}
