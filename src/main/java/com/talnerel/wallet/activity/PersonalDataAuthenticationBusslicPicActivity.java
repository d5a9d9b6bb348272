/*
 * Collects two business-licence photos, each picked from the gallery or taken with the camera and
 * then cropped. Each cropped image is kept as a hex string, and both are sent to the server
 * together on a worker thread. ACTION records which photo slot the current pick-and-crop flow is
 * filling, and onActivityResult reads it at the camera and crop steps to choose the file and the
 * image view. Worker threads report back through handler with the three message codes. A null
 * submit response starts a status query, which counts as success only when the server reports
 * "01".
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

import java.io.File;

public class PersonalDataAuthenticationBusslicPicActivity extends Activity
		implements View.OnClickListener {
	private Button btn_submit_audit;
	/**
	 * These are message codes posted to handler from the worker threads and dispatched in
	 * handleMessage.
	 */
	private static final int SUBMIT_FAILED = 100;
	private static final int SUBMIT_SUCC = 200;
	private static final int GET_STATUS = 300;
	private TextView tv_title;
	private ImageView iv_back, iv_busslic,
			iv_busslic_picture, iv_busslic_out, iv_busslic_out_picture;
	/**
	 * Hex strings of the cropped licence images. They stay null until a crop result arrives for
	 * that slot, and submitting is refused while either one is empty.
	 */
	private String image, image_out;
	/**
	 * Either "LIC" or "OUT", set by the tap that opened the photo dialog. It starts empty, and it
	 * is overwritten if the other picture is tapped before a flow finishes.
	 */
	String ACTION="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_authentication_busslicpic);

		initView();
		initListener();
	}

	private void initView() {
		ActivityStack.addActivity(this);
		tv_title = (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.authentication_busslic));
		iv_busslic = (ImageView) findViewById(R.id.iv_busslic);
		iv_busslic_picture = (ImageView) findViewById(R.id.iv_busslic_picture);
		iv_busslic_out = (ImageView) findViewById(R.id.iv_busslic_out);
		iv_busslic_out_picture = (ImageView) findViewById(R.id.iv_busslic_out_picture);
		iv_back = (ImageView) findViewById(R.id.title_left);
		btn_submit_audit = (Button) findViewById(R.id.btn_submit_audit);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_busslic.setOnClickListener(this);
		iv_busslic_out.setOnClickListener(this);
		btn_submit_audit.setOnClickListener(this);
	}

	private void toSubmit() {
		// When there is no network, this returns with no message and no request. Otherwise the
		// loading bar is shown before the thread starts, and every handler case closes it again.
		if (Utils.isNetworkConnected(PersonalDataAuthenticationBusslicPicActivity.this)) {
			Utils.loadingBar(PersonalDataAuthenticationBusslicPicActivity.this,
					null, 0, 60);
		} else {
			return;
		}
		// The request runs off the main thread. Any exception here becomes SUBMIT_FAILED,
		// including one thrown while parsing in handleResult.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.authenticateBusslicPic(
							PersonalDataAuthenticationBusslicPicActivity.this,
							Utils.getBaseUrl(PersonalDataAuthenticationBusslicPicActivity.this),
							SaveInfoUtil.getUserId(PersonalDataAuthenticationBusslicPicActivity.this),
							SaveInfoUtil.getLoginKey(PersonalDataAuthenticationBusslicPicActivity.this),
							image, null, image_out);
					handleResult(resJson);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
				}
			}
		}).start();
	}

	/**
	 * This runs on the worker thread. A null response is not treated as failure: it posts
	 * GET_STATUS so the server's stored status is fetched instead. A code of "00" (for example "
	 * 00 ", which trim turns into "00") saves the local status "01" and posts SUBMIT_SUCC. A
	 * force-quit code opens the offline dialog, and any other code posts SUBMIT_FAILED.
	 */
	private void handleResult(String resJson) {
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, GET_STATUS);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
					HttpClientBean.class);
			if (httpClientBean.getCode() != null
					&& "00".equals(httpClientBean.getCode().trim())) {
				SaveInfoUtil.setAuthBussLicStatus(
						PersonalDataAuthenticationBusslicPicActivity.this, "01");
				Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
			}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(PersonalDataAuthenticationBusslicPicActivity.this,httpClientBean.getCode().trim());
			}else {
				Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_FAILED:
				Utils.closebar();
				Utils.showToast(
						PersonalDataAuthenticationBusslicPicActivity.this,
						getString(R.string.authenticate_fail));
				break;
			case SUBMIT_SUCC:
				Utils.closebar();
				Utils.showToast(
						PersonalDataAuthenticationBusslicPicActivity.this,
						getString(R.string.submit_succ));
				PersonalDataAuthenticationBusslicPicActivity.this.finish();
				break;
			// The loading bar is closed before the status query, so that query runs with no
			// loading indicator.
			case GET_STATUS:
				Utils.closebar();
				getAuthStatus();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_busslic_out:
			// ACTION is set before the dialog opens so that the later camera and crop results know
			// which slot they fill. The file name passed here matches the path read back for
			// request 102.
			ACTION="OUT";
			Utils.showPhotoDialog(
					PersonalDataAuthenticationBusslicPicActivity.this,
					"buss_lic_out.jpg");
			break;
		case R.id.iv_busslic:
			ACTION="LIC";
			Utils.showPhotoDialog(
					PersonalDataAuthenticationBusslicPicActivity.this,
					"buss_lic.jpg");
			break;
		case R.id.btn_submit_audit:
			// Both photos are required. If either hex string is empty, a prompt is shown and
			// nothing is sent.
			if (TextUtils.isEmpty(image) || TextUtils.isEmpty(image_out)) {
				Utils.showToast(this,
						getString(R.string.upload_busslic_image));
				break;
			}
			toSubmit();
			break;
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop leaves the images and ACTION as they were.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 101: // picked from gallery
			Uri uri = data.getData();
			Utils.startPhotoZoom(
					PersonalDataAuthenticationBusslicPicActivity.this, uri);
			break;
		case 102: // taken with the camera
			// The camera wrote its picture to the root of external storage under the name chosen
			// by ACTION. That file goes on to cropping only while storage is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File tempFile = null;
				if ("LIC".equals(ACTION)) {
					tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/buss_lic.jpg");
				}else if ("OUT".equals(ACTION)) {
					tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/buss_lic_out.jpg");
				}
				Uri uri2 = Uri.fromFile(tempFile);
				Utils.startPhotoZoom(
						PersonalDataAuthenticationBusslicPicActivity.this, uri2);
			} else {
				Utils.showToast(
						PersonalDataAuthenticationBusslicPicActivity.this,
						getResources().getString(
								R.string.externalStorageState_unmounted));
			}
			break;
		case 103: // cropped image
			// The crop result is shown in the image view for the current slot, and its bytes are
			// hex-encoded, so two bytes become four characters. A null intent leaves that slot's
			// string unchanged.
			if ("LIC".equals(ACTION)) {
				if (data != null) {
					byte[] byte_idcard = Utils.getImageToView(
							PersonalDataAuthenticationBusslicPicActivity.this,
							data, iv_busslic_picture);
					image = ISO8583Utile.bytesToHexString(byte_idcard);
				}
			}else if("OUT".equals(ACTION)){
				if (data != null) {
					byte[] byte_idcard = Utils.getImageToView(
							PersonalDataAuthenticationBusslicPicActivity.this,
							data, iv_busslic_out_picture);
					image_out = ISO8583Utile.bytesToHexString(byte_idcard);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without network this returns silently. The status returned by the server is always stored.
	 * Only "01" posts SUBMIT_SUCC, which shows the toast and finishes the page, and any other
	 * status leaves the page open with no message. Exceptions are only printed.
	 */
	private void getAuthStatus() {
		if (!Utils.isNetworkConnected(PersonalDataAuthenticationBusslicPicActivity.this)) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String resJson = ServerInterface
							.getAuthenticationStatus(
									PersonalDataAuthenticationBusslicPicActivity.this,
									Utils.getBaseUrl(PersonalDataAuthenticationBusslicPicActivity.this),
									SaveInfoUtil.getUserId(PersonalDataAuthenticationBusslicPicActivity.this),
									SaveInfoUtil.getLoginKey(PersonalDataAuthenticationBusslicPicActivity.this));
					HttpClientBean httpClientBean = Utils.getGson().fromJson(
							resJson, HttpClientBean.class);
					if (httpClientBean.getCode() != null
							&& "00".equals(httpClientBean.getCode().trim())) {
						PosStatusBean posOpenStatusBean = Utils.getGson()
								.fromJson(httpClientBean.getMobileData(),
										PosStatusBean.class);
						String busslicStatus = posOpenStatusBean
								.getAuthBussLicStatus();
						SaveInfoUtil
								.setAuthBussLicStatus(
										PersonalDataAuthenticationBusslicPicActivity.this,
										busslicStatus);
						if ("01".equals(busslicStatus)) {
							UIHelper.sendMsgToHandler(handler, SUBMIT_SUCC);
						}
					}else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
						Utils.showForceOfflineDialog(PersonalDataAuthenticationBusslicPicActivity.this,httpClientBean.getCode().trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Unregister so ActivityStack.finishAll() no longer targets this page.
	 */
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 ActivityStack.removeActivity(this);
	}

}
