/*
 * Lets the user attach two business-licence pictures, from the gallery or the camera, each passed
 * through a crop screen, and then uploads both to the server. Tapping a label sets ACTION and
 * opens the photo dialog, and ACTION must still be set when the results come back.
 * onActivityResult sends the picked or captured file path to ClipPictureActivity as request 103.
 * The 103 result stores the cropped bytes as a hex string in busslic or busslic_out and shows a
 * preview. The next button needs both strings; toSubmit uploads on a worker thread, and
 * handleResult reports back through the main-thread handler.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

public class AuthenticationProcessBussLicActivity extends Activity implements View.OnClickListener {

	private ImageView back, iv_busslic_out_picture, iv_busslic_picture;
	private TextView title, tv_busslic_out, tv_busslic;
	private Button btn_next;
	/**
	 * Records which picture the current photo flow fills: "BUSS_LIC_OUT" or "BUSS_LIC". Results
	 * 102 and 103 read it, so a second tap before a result arrives redirects that result; while it
	 * is empty, neither picture is updated.
	 */
	String ACTION = "";
	/**
	 * Hex strings of the cropped image bytes, used as upload payloads; each stays null until its
	 * crop result arrives.
	 */
	private String busslic_out, busslic;
	// 提交成功
	private static final int SUBMIT_SUCC = 200;
	// 提交失败
	private static final int SUBMIT_FAILED = 100;
	//重新获取认证状态
	private static final int GET_STATUS = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_process_buss_lic);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Removes the entry that initView added to ActivityStack, so the stack does not keep a
		// destroyed screen.
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. This field is built
	 * during construction on the main thread, so handleMessage can touch views while the worker
	 * threads only post message codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUBMIT_SUCC:
				Utils.closebar();
				// On success this opens the result screen with result=true and finishes, so Back
				// does not return to the upload form.
				Intent intent = new Intent(AuthenticationProcessBussLicActivity.this,
						AuthenticationProcessBussLicResultActivity.class);
				intent.putExtra("result", true);
				startActivity(intent);
				finish();
				break;
			case SUBMIT_FAILED:
				Utils.closebar();
				Utils.showToast(AuthenticationProcessBussLicActivity.this,
						getString(R.string.authenticate_fail));
				break;
			case GET_STATUS:
				// A null upload response reaches this case; it asks the server for the current
				// status instead of reporting failure.
				Utils.closebar();
				getAuthStatus();
				break;
			default:
				break;

			}
		}
	};

	private void initView() {
		ActivityStack.addActivity(this);
		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.authentication_busslic));

		tv_busslic_out = (TextView) findViewById(R.id.tv_busslic_out);
		iv_busslic_out_picture = (ImageView) findViewById(R.id.iv_busslic_out_picture);

		tv_busslic = (TextView) findViewById(R.id.tv_busslic);
		iv_busslic_picture = (ImageView) findViewById(R.id.iv_busslic_picture);

		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initListener() {
		back.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		tv_busslic_out.setOnClickListener(this);
		tv_busslic.setOnClickListener(this);
	}

	private void toSubmit() {
		if (Utils.isNetworkConnected(this)) {
			// Runs only when online; offline, the tap does nothing and shows no message.
			Utils.loadingBar(this, null, 0, 60);
			// Android forbids network calls on the main thread, so the upload runs on a worker.
			// Any exception becomes SUBMIT_FAILED, which closes the loading bar.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String resJson = ServerInterface.authenticateBusslicPic(
								AuthenticationProcessBussLicActivity.this,
								Utils.getBaseUrl(AuthenticationProcessBussLicActivity.this),
								SaveInfoUtil.getUserId(AuthenticationProcessBussLicActivity.this),
								SaveInfoUtil.getLoginKey(AuthenticationProcessBussLicActivity.this),
								busslic, null, busslic_out);
						// Still on the worker thread; handleResult turns the response into a
						// handler message.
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
	 * 处理返回结果
	 * 
	 * @param resJson
	 */
	private void handleResult(String resJson) {
		// Example: a code of " 00 " trims to "00", so the local id-card status becomes "01" and
		// SUBMIT_SUCC is posted. A null response goes to the status re-check rather than the
		// failure toast.
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, GET_STATUS);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				SaveInfoUtil.setAuthIdCardStatus(AuthenticationProcessBussLicActivity.this, "01");
				Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(AuthenticationProcessBussLicActivity.this, httpClientBean.getCode().trim());
			} else {
				Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_busslic_out:
			// The file name given to the dialog matches the path that the 102 result later reads
			// from external storage.
			ACTION = "BUSS_LIC_OUT";
			Utils.showPhotoDialog(AuthenticationProcessBussLicActivity.this, "buss_lic_out.jpg");
			break;
		case R.id.tv_busslic:
			ACTION = "BUSS_LIC";
			Utils.showPhotoDialog(AuthenticationProcessBussLicActivity.this, "buss_lic.jpg");
			break;
		case R.id.btn_next:
			// Both pictures are required; if either string is null or empty, only a toast is
			// shown.
			if (!TextUtils.isEmpty(busslic) && !TextUtils.isEmpty(busslic_out)) {
				toSubmit();
			} else {
				Utils.showToast(this, getString(R.string.upload_busslic_image));
			}
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A cancelled result is ignored. Request 101 is a gallery pick, 102 a camera capture and 103
	 * the crop result; 101 and 102 both hand a file path to the crop screen as request 103.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String tempUrl = "";
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 101: { // 相册
				Uri uri = data.getData();
				String path;
				// A URI with an authority is resolved to a file path through its "_data" column; a
				// URI without one already carries the path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null,
							null, null);
					// 返回 没找到选择图片
					if (cursor == null) {
						return;
					}
					// 光标移动至开头 获取图片路径
					int index = cursor.moveToFirst() ? cursor.getColumnIndex("_data") : -1;
					if (index < 0) {
						cursor.close();
						return;
					}
					path = cursor.getString(index);
					cursor.close();
				} else {
					path = uri.getPath();
				}
				Intent intent = new Intent(this, ClipPictureActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, 103);
				break;
			}
			case 102: // 拍照
				// The camera file is rebuilt from ACTION; if ACTION is empty, tempUrl stays "" and
				// that empty path goes to the crop screen.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if ("BUSS_LIC_OUT".equals(ACTION)) {
						tempUrl = Environment.getExternalStorageDirectory() + "/buss_lic_out.jpg";
					} else if ("BUSS_LIC".equals(ACTION)) {
						tempUrl = Environment.getExternalStorageDirectory() + "/buss_lic.jpg";
					}
					try {
						// 剪切图片跳转
						Intent intent = new Intent(this, ClipPictureActivity.class);
						intent.putExtra("path", tempUrl);
						startActivityForResult(intent, 103);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Utils.showToast(this, getResources().getString(R.string.externalStorageState_unmounted));
				}
				break;
			case 103:
				// The same bytes are decoded for the preview and hex-encoded for the upload, which
				// doubles their size: 50,000 bytes become a 100,000-character string.
				byte[] bis = data.getByteArrayExtra("bitmap");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				if ("BUSS_LIC_OUT".equals(ACTION)) {
					busslic_out = ISO8583Utile.bytesToHexString(bis);
					iv_busslic_out_picture.setImageBitmap(bitmap);
				} else if ("BUSS_LIC".equals(ACTION)) {
					busslic = ISO8583Utile.bytesToHexString(bis);
					iv_busslic_picture.setImageBitmap(bitmap);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取，刷新认证状态
	 * 
	 */
	private void getAuthStatus() {
		// Offline, nothing happens. Every status the server returns is stored, but the screen
		// moves on only when it is "01"; the GET_STATUS case has already closed the loading bar.
		if (Utils.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getAuthenticationStatus(AuthenticationProcessBussLicActivity.this,
								Utils.getBaseUrl(AuthenticationProcessBussLicActivity.this),
								SaveInfoUtil.getUserId(AuthenticationProcessBussLicActivity.this),
								SaveInfoUtil.getLoginKey(AuthenticationProcessBussLicActivity.this));
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
							// 获取认证状态
							String authStatus = posOpenStatusBean.getAuthIdCardStatus();
							SaveInfoUtil.setAuthIdCardStatus(AuthenticationProcessBussLicActivity.this, authStatus);
							if ("01".equals(authStatus)) {
								UIHelper.sendMsgToHandler(handler, SUBMIT_SUCC);
							} 
						} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.showForceOfflineDialog(AuthenticationProcessBussLicActivity.this, httpClientBean.getCode().trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
