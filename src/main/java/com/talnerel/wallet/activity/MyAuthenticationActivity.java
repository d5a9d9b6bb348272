/*
 * Shows the user's four verification states (identity info, ID-card picture, settlement card and
 * business licence) and opens the matching submission screen when a state allows it. Statuses are
 * cached in SaveInfoUtil. onResume reads them and either renders at once or starts getAuthStatus,
 * whose worker thread refreshes the ID-card and licence statuses from the server and posts
 * GET_STATUS to handler. handler closes the loading bar and calls toShow, which rereads every
 * cached status and sets each section's button and result row. onClick and toShowDialog decide
 * from whatever status fields the last onResume or toShow left behind.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

/**
 *认证页面
 */
public class MyAuthenticationActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	
	private TextView personal_material_required, identity_pic_required, settle_account_required, lic_pic_required,
	username, id_card;
	private Button id_info_auth_action,
	id_card_auth_action,
	settle_account_auth_action,
	lic_pic_auth_action,
	update_settle_account_action;
	private TextView id_card_auth_result_text,id_card_auth_result,
	lic_pic_auth_result_text,lic_pic_auth_result;
	/**
	 * Status codes as read from SaveInfoUtil: "00" is treated as authenticated and "01" as
	 * submitted. onClick decides navigation from these values, not from the views.
	 */
	private String idInfoStatus;
	private String idCardStatus;
	/**
	 * Set only in toShow, unlike the other three, so it stays null until the first toShow has run.
	 */
	private String settleAccountStatus;
	private String licPicStatus;
	/**
	 * Posted by the getAuthStatus worker on every path except the force-offline one.
	 */
	public static final int GET_STATUS = 100;//获取认证状态
	private TextView settle_account_cardno, settle_account_openbank;
	private MessageDialog.Builder builder;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_STATUS:
				// Closes the bar opened in getAuthStatus before rendering.
				Utils.closebar();
				toShow();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_authentication);
        initView();
		initListener();
	}
	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in initView.
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(this);
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(this);
		licPicStatus = SaveInfoUtil.getAuthBussLicStatus(this);    
		Log.i("", "idInfoStatus="+idInfoStatus);
		Log.i("", "idCardStatus="+idCardStatus);
		Log.i("", "licPicStatus="+licPicStatus);
		// The network is skipped only when both server-refreshed statuses are already "00". For
		// example, idCardStatus "00" with licPicStatus "01" still triggers a fetch, because these
		// two are the only statuses getAuthStatus refreshes.
		if("00".equals(idCardStatus) && "00".equals(licPicStatus)){
			toShow();
		}else{
			getAuthStatus();
		}
	}
	private void initView(){
		//添加页面
	    ActivityStack.addActivity(this);
		back = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title_mid);
		title.setText(getString(R.string.personal_data));
		personal_material_required = (TextView) findViewById(R.id.personal_material_required);
		identity_pic_required = (TextView) findViewById(R.id.identity_pic_required);
		settle_account_required = (TextView) findViewById(R.id.settle_account_required);
		lic_pic_required = (TextView) findViewById(R.id.lic_pic_required);
		// Html.fromHtml lets markup inside the string resources render as styled text.
		personal_material_required.setText(Html.fromHtml(getString(R.string.personal_material_required)));
		identity_pic_required.setText(Html.fromHtml(getString(R.string.identity_pic_required)));
		settle_account_required.setText(Html.fromHtml(getString(R.string.settle_account_required)));
		lic_pic_required.setText(Html.fromHtml(getString(R.string.lic_pic_required)));
		username = (TextView) findViewById(R.id.username);
		id_card = (TextView) findViewById(R.id.id_card);
		id_info_auth_action = (Button) findViewById(R.id.id_info_auth_action);
		id_card_auth_action = (Button) findViewById(R.id.id_card_auth_action);
		id_card_auth_result_text = (TextView) findViewById(R.id.id_card_auth_result_text);
		id_card_auth_result = (TextView) findViewById(R.id.id_card_auth_result);
		settle_account_auth_action = (Button) findViewById(R.id.settle_account_auth_action);
		update_settle_account_action = (Button) findViewById(R.id.update_settle_account_action);
		settle_account_cardno = (TextView) findViewById(R.id.settle_account_cardno);
		settle_account_openbank = (TextView) findViewById(R.id.settle_account_openbank);
		lic_pic_auth_action = (Button) findViewById(R.id.lic_pic_auth_action);
		lic_pic_auth_result_text = (TextView) findViewById(R.id.lic_pic_auth_result_text);
		lic_pic_auth_result = (TextView) findViewById(R.id.lic_pic_auth_result);
	}
	private void initListener(){
		back.setOnClickListener(this);
		id_info_auth_action.setOnClickListener(this);
		id_card_auth_action.setOnClickListener(this);
		settle_account_auth_action.setOnClickListener(this);
		update_settle_account_action.setOnClickListener(this);
		lic_pic_auth_action.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//身份认证情况
		case R.id.id_info_auth_action:
			// The identity-info flow opens only when not yet authenticated. This screen is
			// finished, so it is not left on the back stack.
			if(!"00".equals(idInfoStatus)){
				intent = new Intent(MyAuthenticationActivity.this, AuthenticationProcessStep1Activity.class);
				startActivity(intent);
				finish();
			}
			break;
		//身份证认证情况
		case R.id.id_card_auth_action:
			// Only the not-authenticated ("02") and failed ("03") states allow resubmission;
			// clicks in "00" or "01" do nothing.
			if("02".equals(idCardStatus) || "03".equals(idCardStatus)){
               // JUMP is a static application field, so the marker stays set after this activity
               // finishes.
               OApplication.JUMP = "MY_AUTHEN";
				// The ID-picture step (AuthenticationProcessStep2Activity is not in the tree): the older ID-picture screen.
				intent = new Intent(MyAuthenticationActivity.this, AuthenticatioIdentityCardPicActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		//更新结算卡
		case R.id.update_settle_account_action:
			// The update warning is offered only once the settlement card is authenticated.
			if("00".equals(settleAccountStatus)){
				toShowDialog(MyAuthenticationActivity.this, getString(R.string.to_update_settle_account));
			}
			break;
		//结算卡认证情况
		case R.id.settle_account_auth_action:
			// Any value other than "00" opens the flow, including null before toShow has run.
			if(!"00".equals(settleAccountStatus)){
				intent = new Intent(MyAuthenticationActivity.this, AuthenticationProcessStep3Activity.class);
				startActivity(intent);
				finish();
			}
			break;
		//营业执照认证
		case R.id.lic_pic_auth_action:
			// Same resubmission rule as the ID-card button: only "02" or "03".
			if("02".equals(licPicStatus) || "03".equals(licPicStatus)){
				intent = new Intent(MyAuthenticationActivity.this, AuthenticationProcessBussLicActivity.class);
				startActivity(intent);
				finish();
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
	 * Without a network connection nothing is requested and toShow is not called from here, so the
	 * views keep their current state. Otherwise the request runs off the main thread and hands
	 * back to the UI only through handler.
	 */
	private void getAuthStatus(){
		if(Utils.isNetworkConnected(this)){
			// Closed in handler once GET_STATUS arrives.
			Utils.loadingBar(this, null, 0, 20);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String resJson;
					HttpClientBean httpClientBean;
					try {
						resJson = ServerInterface.getAuthenticationStatus(MyAuthenticationActivity.this, 
								Utils.getBaseUrl(MyAuthenticationActivity.this), SaveInfoUtil.getUserId(MyAuthenticationActivity.this), SaveInfoUtil.getLoginKey(MyAuthenticationActivity.this));
						// Gson returns null for a null response, so getCode then throws and the
						// catch below still posts GET_STATUS.
						httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						Log.i("", "MyAuthenticationActivity, getAuthStatus"+httpClientBean.getCode());
						// A null code falls through to the post after the chain, so toShow renders
						// the cached statuses unchanged.
						if(httpClientBean.getCode() == null){
						}else if("00".equals(httpClientBean.getCode().trim())){
							// mobileData is parsed as a second JSON document. Only the ID-card and
							// licence statuses are stored; the identity-info and settlement
							// statuses keep their cached values.
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
							String authStatus = posOpenStatusBean.getAuthIdCardStatus();
							SaveInfoUtil.setAuthIdCardStatus(MyAuthenticationActivity.this, authStatus);

							String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
							SaveInfoUtil.setAuthBussLicStatus(MyAuthenticationActivity.this, busslicStatus);
							UIHelper.sendMsgToHandler(handler , GET_STATUS);
							return;
						}else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.showForceOfflineDialog(MyAuthenticationActivity.this, httpClientBean.getCode().trim());
							return;
						}
						// Any other code still re-renders from the cache so the loading bar
						// closes.
						UIHelper.sendMsgToHandler(handler , GET_STATUS);
						return;
					} catch (Exception e) {
						// After the stack trace, control continues to the post below, so a failed
						// request still closes the bar.
						e.printStackTrace();
					}
					UIHelper.sendMsgToHandler(handler , GET_STATUS);
				}
			}).start();
		}
	}
	
    @SuppressLint("NewApi")
	private void toShow(){
    	idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(this);
    	idCardStatus = SaveInfoUtil.getAuthIdCardStatus(this);
    	settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(this);
    	licPicStatus = SaveInfoUtil.getAuthBussLicStatus(this);
    	String pName = SaveInfoUtil.getPerosonalName(this);
    	String identityNo = SaveInfoUtil.getIdentityNo(this);
    	
        //身份认证状态
        if("00".equals(idInfoStatus)){  //成功
        	username.setText(pName);
        	id_card.setText(identityNo);
			id_info_auth_action.setText(getString(R.string.authenticated));
			id_info_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape3));
			id_info_auth_action.setVisibility(View.VISIBLE);
        }else{
        	username.setText("");
        	id_card.setText("");
			id_info_auth_action.setText(getString(R.string.qualification));
			id_info_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
			id_info_auth_action.setVisibility(View.VISIBLE);
		}
    	//身份证认证
        if("00".equals(idCardStatus)){  //成功
        	id_card_auth_action.setText(getString(R.string.authenticated));
        	id_card_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape3));
        	id_card_auth_action.setVisibility(View.VISIBLE);
        	id_card_auth_result_text.setVisibility(View.VISIBLE);
        	id_card_auth_result.setVisibility(View.VISIBLE);
        	id_card_auth_result.setText(getString(R.string.authenticate_succ));
        	id_card_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
        }else if("01".equals(idCardStatus)){  //已提交
        	id_card_auth_action.setText(getString(R.string.submited));
        	id_card_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape4));
        	id_card_auth_action.setVisibility(View.VISIBLE);
        	id_card_auth_result_text.setVisibility(View.VISIBLE);
        	id_card_auth_result.setVisibility(View.VISIBLE);
        	id_card_auth_result.setText(getString(R.string.submited));
        	id_card_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
		}else if("02".equals(idCardStatus)){
			id_card_auth_action.setText(getString(R.string.qualification));
			id_card_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
			id_card_auth_action.setVisibility(View.VISIBLE);
        	id_card_auth_result_text.setVisibility(View.VISIBLE);
        	id_card_auth_result.setVisibility(View.VISIBLE);
        	id_card_auth_result.setText(getString(R.string.not_authenticate));
        	id_card_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
		}else if("03".equals(idCardStatus)){
			id_card_auth_action.setText(getString(R.string.qualification));
			id_card_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
			id_card_auth_action.setVisibility(View.VISIBLE);
        	id_card_auth_result_text.setVisibility(View.VISIBLE);
        	id_card_auth_result.setVisibility(View.VISIBLE);
        	id_card_auth_result.setText(getString(R.string.authenticate_fail));
        	id_card_auth_result.setTextColor(this.getResources().getColor(R.color.red1));
		}
        //结算卡认证
        if("00".equals(settleAccountStatus)){  //成功
        	settle_account_auth_action.setText(getString(R.string.authenticated));
        	settle_account_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape3));
        	settle_account_auth_action.setVisibility(View.VISIBLE);
        	settle_account_cardno.setVisibility(View.VISIBLE);
        	settle_account_cardno.setText(SaveInfoUtil.getCardNo(this));
        	settle_account_openbank.setVisibility(View.VISIBLE);
        	settle_account_openbank.setText(SaveInfoUtil.getBankName(this));
        	update_settle_account_action.setVisibility(View.VISIBLE);
		}else{
			update_settle_account_action.setVisibility(View.INVISIBLE);
        	settle_account_auth_action.setText(getString(R.string.qualification));
        	settle_account_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
        	settle_account_auth_action.setVisibility(View.VISIBLE);
        	settle_account_cardno.setVisibility(View.GONE);
        	settle_account_openbank.setVisibility(View.GONE);
		}
		//营业执照认证
        if("00".equals(licPicStatus)){  //成功
        	lic_pic_auth_action.setText(getString(R.string.authenticated));
        	lic_pic_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape3));
        	lic_pic_auth_action.setVisibility(View.VISIBLE);
        	lic_pic_auth_result_text.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setText(getString(R.string.authenticate_succ));
        	lic_pic_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
        }else if("01".equals(licPicStatus)){  //已提交
        	lic_pic_auth_action.setText(getString(R.string.submited));
        	lic_pic_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape4));
        	lic_pic_auth_action.setVisibility(View.VISIBLE);
        	lic_pic_auth_result_text.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setText(getString(R.string.submited));
        	lic_pic_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
		}else if("02".equals(licPicStatus)){
        	lic_pic_auth_action.setText(getString(R.string.qualification));
        	lic_pic_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
        	lic_pic_auth_action.setVisibility(View.VISIBLE);
        	lic_pic_auth_result_text.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setText(getString(R.string.not_authenticate));
        	lic_pic_auth_result.setTextColor(this.getResources().getColor(R.color.color_text));
		}else if("03".equals(licPicStatus)){
        	lic_pic_auth_action.setText(getString(R.string.qualification));
        	lic_pic_auth_action.setBackground(this.getResources().getDrawable(R.drawable.button_shape));
        	lic_pic_auth_action.setVisibility(View.VISIBLE);
        	lic_pic_auth_result_text.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setVisibility(View.VISIBLE);
        	lic_pic_auth_result.setText(getString(R.string.authenticate_fail));
        	lic_pic_auth_result.setTextColor(this.getResources().getColor(R.color.red1));
		}
	}
    
	/**
	 * Builds a new dialog on each call and keeps the builder in a field. OK opens the
	 * settlement-card screen with extra flag="update" while this activity stays open; cancel only
	 * dismisses.
	 */
	private void toShowDialog(Context context,String msg){
		builder = new MessageDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MyAuthenticationActivity.this, AuthenticationSettleCardActivity.class);
				intent.putExtra("flag", "update");
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
