/*
 * Drives a home screen with a looping banner, a grid of function tiles and two collect buttons,
 * and sends most taps through a server status check before opening the matching screen. A tap
 * stores the requested action in the shared static OApplication.ACTION, and getCustomerStatus
 * fetches the status on a background thread. handleStatusResult then stores the parsed bean and
 * posts a message code to the handler, which runs on the thread that built the fragment. The
 * handler checks the customer level. Levels "11" and "22" get an authentication dialog chosen from
 * photo and settle-card status; other levels are routed by action to payment screens or a local
 * bound-device check. The view fields are null until lazyLoad runs, and the collect buttons stay
 * disabled from the tap until enableAll runs.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.HomeFunctionAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.collectMoney.CollectMoneyPopupWindowActivityNew;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.BannerView;
import com.talnerel.wallet.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentNew extends Fragment implements View.OnClickListener {
	private static final String TAG = "HomeFragmentNew";
	private static final boolean isLog = true;
	private BannerView viewFlipper;
	private GridView gv_funtion;
	private CustomerStatusBean bean;
	private TextView title;
	private RelativeLayout collect_money; //收款
	private LinearLayout vip_collect; //大额收款
	/**
	 * Message codes for the handler. handleMessage tells outcomes apart only by these values, so
	 * each must stay distinct from the others.
	 */
	public static final int CHECK_ERROR = 0x259;
	private static final int GET_BIND_DEVICE_LIST_SUCC = 200;
	public static final int GET_FAILED = 0x190;
	public static final int OPEN_QRSCAN_SUCCESS = 0x1F4;
	public static final int OPEN_QRSCAN_FAILED = 0x258;
	public static final int OPEN_QUICKPAY_SUCCESS = 0x25A;
	public static final int OPEN_QUICKPAY_FAILED = 0x25B;
	public static final int GET_CUSTOMER_STATUS_SUCC = 0x2BC;
	private CustomDialog.Builder builder;
	/**
	 * playAnim builds one banner page per entry, in this order.
	 */
	private int[] imgs = {R.drawable.banner1,R.drawable.banner2,R.drawable.banner3};

	private View view = null;
	private TranslateAnimation rightInAnim;
	private TranslateAnimation leftOutAnim;
	private TranslateAnimation rightOutAnim;
	private TranslateAnimation leftInAnim;
	private List<View> viewList;

	/**
	 * Values of bean.getPicStatus(). onLowLevel compares against the same strings written as
	 * literals, so changing a constant here does not change that table.
	 */
	public final String PIC_PASS = "00";
	public final String PIC_CHECKING = "01";
	public final String PIC_UN_SUBMIT = "02";
	public final String PIC_UN_PASS = "03";
	/**
	 * Values of bean.getSettleCard4ys(), as used by onLowLevel.
	 */
	public final String YS_UN_PASS = "N";
	public final String YS_PASS = "Y";
	public final String YS_UN_SUBMIT = "U";

	/**
	 * A tap that starts a status check stores one of these in OApplication.ACTION. dispatchAction,
	 * handlerDeviceStatus and toShowArtificialDialog read it back once the result arrives.
	 */
	private final String ACTION_QRCODE = "QRCODE_PAY";
	private final String ACTION_QUICK = "QUICK_PAY";
	private final String ACTION_COLLECTION = "COLLECT_MONEY";
	private final String ACTION_COLLECTION_VIP = "VIP_COLLECT_MONEY";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is returned unattached, and the fragment adds it to the container; the views
		// are found through the activity later rather than through this root.
		view = inflater.inflate(R.layout.frag_home,container,false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Order matters. playAnim must fill viewList before initView hands it to the banner, and
	 * initView must assign the views before initListener attaches to them. Views are looked up
	 * through getActivity(), so this works only once the fragment's layout is part of the
	 * activity's hierarchy.
	 */
	public void lazyLoad(){
		playAnim();
		initView();
		initListener();
		initAnimation();
	}
	private void initView() {
		title = (TextView) getActivity().findViewById(R.id.frag_home_title);
		collect_money = (RelativeLayout) getActivity().findViewById(R.id.collect_money);
		vip_collect = (LinearLayout) getActivity().findViewById(R.id.vip_collect);
		viewFlipper = (BannerView)getActivity().findViewById(R.id.view_flipper);
		viewFlipper.setViewList(viewList);
		viewFlipper.startLoop(true);
		gv_funtion = (GridView) getActivity().findViewById(R.id.gv_function);
		title.setText(getString(R.string.main_name));
		//布局完成后，使功能项平分高度
		gv_funtion.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int measuredHeight = gv_funtion.getMeasuredHeight();
				resetFunctionItemHeight(measuredHeight);
			}
		});
		setFunctionAdapter();
	}
	
	/**
	 * Splits the grid height evenly between rows after taking out one divider per gap between
	 * rows. With 9 items, 3 columns, a 600 px grid and a 1 px divider: row = 3, available = 600 -
	 * 2 = 598, item height = 598 / 3 = 199. With 10 items, the remainder adds a fourth row.
	 */
	private void resetFunctionItemHeight(int totalHeight){
		int count = gv_funtion.getAdapter().getCount();
		int numColumns = gv_funtion.getNumColumns(); //一行多少列
		int row = count / numColumns; //多少行
		if (count % numColumns != 0) {
			row ++;
		}
		float dimension = getResources().getDimension(R.dimen.divider_gray_height);
		int avilableHeight = (int) (totalHeight - ((row - 1) * dimension));
		int itemHeight = avilableHeight / row;
		for (int i = 0; i < count; i++) {
			// getChildAt covers only child views that currently exist, so a position without one
			// returns null and is skipped.
			View child = gv_funtion.getChildAt(i);
			if (child != null) {
				ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
				layoutParams.height = itemHeight;
				child.setLayoutParams(layoutParams);
			}
		}
	}
	
	private void initListener() {
		collect_money.setOnClickListener(this);
		vip_collect.setOnClickListener(this);
		gv_funtion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toEachActivity(position);
			}
		});
	}
	/**
	 * Each animation slides a view one parent width sideways over 1000 ms: right-in goes from +1
	 * to 0, left-out from 0 to -1, right-out from 0 to +1, and left-in from -1 to 0.
	 */
	private void initAnimation(){
		rightInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		rightInAnim.setDuration(1000);
		leftOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,-1f,
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		leftOutAnim.setDuration(1000);

		rightOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,1f,
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		rightOutAnim.setDuration(1000);
		leftInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		leftInAnim.setDuration(1000);
	}
	private void playAnim(){

		// Rebuilt on every call, so each lazyLoad gives the banner a fresh list of full-size
		// images stretched with FIT_XY.
		viewList = new ArrayList<>();
		for(int i =0;i<imgs.length;i++){
			ImageView image = new ImageView(getContext());
			image.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(imgs[i]);
			viewList.add(image);
		}
	}
	/**
	 * 设置首页功能列表适配器
	 */
	private void setFunctionAdapter() {
		HomeFunctionAdapter adapter = new HomeFunctionAdapter(getActivity());
		gv_funtion.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		// Each collect button is disabled before the asynchronous status check, so repeated taps
		// cannot start a second request. enableAll turns it back on when the flow ends in a
		// dialog, a screen or an error.
		switch (v.getId()) {
		case R.id.collect_money:
			collect_money.setEnabled(false);
			OApplication.ACTION = ACTION_COLLECTION;
			getCustomerStatus();
			break;
		case R.id.vip_collect:
			vip_collect.setEnabled(false);
			OApplication.ACTION = ACTION_COLLECTION_VIP;
			getCustomerStatus();
			break;

		}
	}
	
	/**
	 * Positions 0 and 1 start a status check for quick pay and scan pay. The other positions open
	 * a screen directly, except 7, which only shows a toast. Positions past 8 do nothing.
	 */
	private void toEachActivity(int position) {
		switch (position) {
		case 0:
			OApplication.ACTION = ACTION_QUICK;
			getCustomerStatus();
			break;
		case 1:
			OApplication.ACTION = ACTION_QRCODE;
			getCustomerStatus();
			break;
		case 2:
			Intent real_name = new Intent(getActivity(),RealNameAuthenticationActivity.class);
			startActivity(real_name);
			break;
		case 3:
			Intent intent3 = new Intent(getActivity(), MakeCollectionsRecordsActivity2.class);
			startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(getActivity(), BalanceRecordsActivity.class);
			startActivity(intent4);
			break;
		case 5:
			Intent intent5 = new Intent(getActivity(), CreditCardManageNewActivity.class);
			// Passes the bean from the most recent successful status fetch, which is null if none
			// has finished yet.
			intent5.putExtra("statusBean", bean);
			startActivity(intent5);
			break;
		case 6:
			Intent intent6 = new Intent(getActivity(), DeviceManagementActivity.class);
			startActivity(intent6);
			break;
		case 7:
			Utils.showToast(getActivity(), getString(R.string.hatch));
			break;
		case 8:
			ApplyCreditActivity.toApplyCreditActivity(getActivity());
			break;
		default:
			break;
		}
		// Runs for every position, including 0 and 1 just after their background check has
		// started.
		enableAll();
	}
	
	/**
	 * Runs on the handler thread once bean is set. Levels "11" and "22" stop at an authentication
	 * prompt; any other level, including null, goes on to dispatchAction.
	 */
	private void toCheckCustomerLevel() {
		String level = bean.getCustomerTypeLevel();
		if ("11".equals(level) || "22".equals(level)) {
			onLowLevel();
			// Re-enables the buttons at once, while any dialog that onLowLevel opened is still
			// showing.
			enableAll();
		}else {
			dispatchAction();
		}
	}
	
	/**
	 * Collect actions go to the local device check. Quick pay and scan pay each read their switch
	 * from bean: "Y" opens the feature, any other non-empty value reports it unavailable, and an
	 * empty or null value is treated as a server error.
	 */
	private void dispatchAction() {
		if(ACTION_COLLECTION.equals(OApplication.ACTION) || ACTION_COLLECTION_VIP.equals(OApplication.ACTION)){ //收款或大额收款
			toCheckDeviceStatus();
		}else if(ACTION_QUICK.equals(OApplication.ACTION)) {  //快捷支付
			String isOpen = bean.getQuick();
			if (!TextUtils.isEmpty(isOpen)) {
				if ("Y".equals(isOpen)) {
					Utils.sendMsgToHandler(handler, OPEN_QUICKPAY_SUCCESS);
				}else {
					Utils.sendMsgToHandler(handler, OPEN_QUICKPAY_FAILED);
				}
			}else {
				Utils.sendMsgToHandler(handler, CHECK_ERROR);
			}
		}else if(ACTION_QRCODE.equals(OApplication.ACTION)) {  //扫码支付
			String isOpen = bean.getWxb2c();
			if (!TextUtils.isEmpty(isOpen)) {
				if ("Y".equals(isOpen)) {
					Utils.sendMsgToHandler(handler, OPEN_QRSCAN_SUCCESS);
				}else {
					Utils.sendMsgToHandler(handler, OPEN_QRSCAN_FAILED);
				}
			}else {
				Utils.sendMsgToHandler(handler, CHECK_ERROR);
			}
		}
	}

	/**
	 * Chooses a prompt from the photo status alone. Not submitted and not passed both lead to the
	 * ID photo screen with different text, and checking shows the manual-review dialog. Passed or
	 * unknown values show nothing.
	 */
	private void showDialogs() {
		if (PIC_UN_SUBMIT.equals(bean.getPicStatus())) { //未提交
			showAuthCardDialog(getString(R.string.permission_auth));
		}else if (PIC_CHECKING.equals(bean.getPicStatus())){ //审核中
			toShowArtificialDialog();
		}else if (PIC_UN_PASS.equals(bean.getPicStatus())) { //未通过
			showAuthCardDialog(getString(R.string.id_info_authentication_fail));
		}
	}
	
	private void toCheckDeviceStatus() {
		getBindDeviceList();
	}
	/**
	 * Reads bound devices from local storage, keyed by user id and merchant code, and handles them
	 * at once on the calling thread.
	 */
	private void getBindDeviceList() {
		BindPos basePosDB = new BindPos();
		List<BindPos> posList = basePosDB.queryBindPosList(getActivity(), SaveInfoUtil.getUserId(getActivity()),SaveInfoUtil.getMerchantCode(getActivity()));

		handlerDeviceStatus(posList);

	}
	
	/**
	 * A null or empty list means no device is bound, so the user is asked to bind one. Otherwise
	 * the collect screen opens with isVIP true only for the large collect action. The buttons are
	 * re-enabled in both cases.
	 */
	private void handlerDeviceStatus(List<BindPos> bindDeviceList) {
		if (bindDeviceList == null || bindDeviceList.size() == 0) {
			toShowBindDeviceDialog();
		}else {
				Bundle bundle = new Bundle();
				if (ACTION_COLLECTION_VIP.equals(OApplication.ACTION)) {
					bundle.putBoolean("isVIP", true);
				}else {
					bundle.putBoolean("isVIP", false);
				}
				Intent intent = new Intent(getActivity(),CollectMoneyPopupWindowActivityNew.class);
				intent.putExtras(bundle);
				startActivity(intent);
		}
		enableAll();
	}
	
	/**
	 * The positive button opens device management. Both buttons dismiss the dialog and re-enable
	 * the collect buttons.
	 */
	private void toShowBindDeviceDialog() {
		builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.bind_device_auth_warning));
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.bind_device),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						Intent intent = new Intent(getActivity(),DeviceManagementActivity.class);
						startActivity(intent);
						enableAll();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						enableAll();
                    }
                });
        builder.create().show();
	}
	
	/**
	 * 根据照片和结算卡认证状态提示用户
	 */
	private void onLowLevel() {
		String settleCard4ys = bean.getSettleCard4ys();
		String picStatus = bean.getPicStatus();
		// Kept in a field so the re-authenticate button in showToUpdateInfoDialog can pass it on
		// later.
		auditDesc = bean.getAuditDesc();
		// Both statuses must be non-empty; otherwise GET_FAILED shows a busy toast.
		if (settleCard4ys != null && !"".equals(settleCard4ys) && picStatus != null && !"".equals(picStatus)) {
			//判断图片认证状态和银行认证状态
			if (picStatus.equals("01") && settleCard4ys.equals(YS_PASS)) { //图片审核中 银行已通过
				ShowTipDialog(getResources().getString(R.string.tip_authentication_ing)); //提示
				
			}else if (picStatus.equals("01") && settleCard4ys.equals(YS_UN_PASS)) { //图片审核中 银行未通过
				showToUpdateInfoDialog(2);
				
			}else if (picStatus.equals("03") && settleCard4ys.equals(YS_PASS)) { //图片未通过 银行已通过
				showToUpdateInfoDialog(1);
				
			}else if (picStatus.equals("03") && settleCard4ys.equals(YS_UN_PASS)) { //图片未通过 银行未通过
				showToUpdateInfoDialog(3);
				
			}else if (picStatus.equals("00") && settleCard4ys.equals(YS_PASS)) { //图片已通过 银行已通过
				toShowArtificialDialog(); //提示人工审核
				
			}else if (picStatus.equals("00") && settleCard4ys.equals(YS_UN_PASS)) { //图片已通过 银行未通过
				showToUpdateInfoDialog(2);
				
			}else if (picStatus.equals("02") && settleCard4ys.equals(YS_PASS)) { //图片未提交 银行已通过
				showToUpdateInfoDialog(1);
				
			}else if (picStatus.equals("02") && settleCard4ys.equals(YS_UN_PASS)) { //图片未提交 银行未通过
				showToUpdateInfoDialog(3);
				
			}else if ((picStatus.equals("03") || picStatus.equals("02") )&& settleCard4ys.equals(YS_UN_SUBMIT)) { //图片有问题(未通过 未提交) 银行未提交
				showToUpdateInfoDialog(3);
				
			}else if ((picStatus.equals("00") || picStatus.equals("01")) && settleCard4ys.equals(YS_UN_SUBMIT)) { //图片没问题 银行卡未提交
				showToUpdateInfoDialog(2);
			}
		}else { //两个值有一个是空的
			Utils.sendMsgToHandler(handler, GET_FAILED);
		}
	}
	
	
	/**
	 * Flags for showToUpdateInfoDialog. Any value other than 1 or 2 is handled like TO_ALL.
	 */
	private static final int TO_UPDATE_PIC = 1;
	private static final int TO_UPDATE_SETTLE = 2;
	private static final int TO_ALL = 3;
	String auditDesc = null;
	/**
	 * flag chooses both the message and where the re-authenticate button leads, so the two
	 * if-chains below must stay in step.
	 */
	private void showToUpdateInfoDialog(final int flag) {
		//根据flag判断提示信息
		String msg = null;
		if (flag == TO_UPDATE_PIC) {
			msg = getString(R.string.id_info_authentication_fail);
		}else if (flag == TO_UPDATE_SETTLE) {
			msg = getString(R.string.settle_authentication_fail);
		}else {
			msg = getString(R.string.all_authentication_fail);
		}
		//flag 3都未通过 2结算卡未通过 1照片未通过
		
		builder = new CustomDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.re_authenticate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (flag == TO_UPDATE_PIC) { //只进入照片认证页
							AuthenticationProcessStep2Activity.toAuthenticationIdentityPicActivityByUpdate(getActivity(),auditDesc);
						}else if (flag == TO_UPDATE_SETTLE) {
							AuthenticationSettleCardActivity.toAuthenticationSettleCardActivityByUpdate(getActivity());
						}else { //从第二步开始重新认证
							AuthenticationProcessStep2Activity.toAuthenticationIdentityPicActivityByNext(getActivity(),auditDesc);
						}
						enableAll();
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						enableAll();
					}
				});
		builder.create().show();
	}
	
	/**
	 * The message depends on the pending action. Both buttons only dismiss the dialog and
	 * re-enable the buttons; neither opens another screen.
	 */
	private void toShowArtificialDialog() {
		builder = new CustomDialog.Builder(getActivity());
		if (ACTION_QUICK.equals(OApplication.ACTION)) {
			builder.setMessage(getString(R.string.artificial_quick));
		}else if(ACTION_QRCODE.equals(OApplication.ACTION)){
			builder.setMessage(getString(R.string.artificial_qrcode));
		}else {
			builder.setMessage(getString(R.string.artificial));
		}
        builder.setTitle(getString(R.string.waring_tip));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						enableAll();
                    }
                });
        builder.setPositiveButton(getString(R.string.contact_customer_service),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
						enableAll();
                    }
                });
        builder.create().show();
	}
	
	/**
	 * Has the same two buttons as the manual-review dialog, but with text supplied by the caller.
	 */
	private void ShowTipDialog(String msg) {
		builder = new CustomDialog.Builder(getActivity());
		builder.setMessage(msg);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						enableAll();
						
                    }
                });
        builder.setPositiveButton(getString(R.string.contact_customer_service),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
						enableAll();
                    }
                });
        builder.create().show();
	}

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case GET_CUSTOMER_STATUS_SUCC:
				// The bar is closed before the level check, so it is gone before any dialog or
				// screen that the check opens appears.
				Utils.closebar(); //关闭进度条
    			toCheckCustomerLevel();
    			break;
    		case CHECK_ERROR:
				Utils.closebar(); //关闭进度条
    			Utils.showToast(getActivity(), getResources().getString(R.string.serve_busy));
				enableAll();
    			break;
    		// The success and failure codes for the two payment features leave the collect buttons
    		// as they are, since the grid path that posts them disables nothing.
    		case OPEN_QRSCAN_SUCCESS:
				Intent intent = new Intent(getActivity(),PayTypeActivity.class);
				startActivity(intent);
    			break;
    		case GET_BIND_DEVICE_LIST_SUCC:
				Utils.closebar(); //关闭进度条
    			// For this code, msg.obj must carry the device list.
    			List<BindPos> list = (List<BindPos>) msg.obj;
    			handlerDeviceStatus(list);
    			break;
    		case OPEN_QRSCAN_FAILED:
    			Utils.showToast(getActivity(), getResources().getString(R.string.function_unavailable));
    			break;
    		case OPEN_QUICKPAY_SUCCESS:
				Intent intent1 = new Intent(getActivity(), ShortcutCardManagerActivity.class);
				startActivity(intent1);
    			break;
    		// onLowLevel sends this when a status field is empty. It re-enables the buttons before
    		// showing the busy toast.
    		case GET_FAILED:
    			enableAll();
    			Utils.showToast(getActivity(), getResources().getString(R.string.serve_busy));
    			break;
    		case OPEN_QUICKPAY_FAILED:
    			Utils.showToast(getActivity(), getResources().getString(R.string.function_unavailable));
    			break;
    		}
        }
    };
    
    /**
     * Shows a progress bar, then fetches the status off the UI thread. Exceptions become
     * CHECK_ERROR, which closes the bar, shows a toast and re-enables the buttons on the handler
     * thread.
     */
    private void getCustomerStatus() {
    	Utils.loadingBar(getActivity(), null, 0,15);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.getCustomerStatus(getActivity(), Utils.getBaseUrl(getActivity()),SaveInfoUtil.getUserId(getActivity()),SaveInfoUtil.getLoginKey(getActivity()));
					handleStatusResult(resJson);
				} catch (Exception e) {
					e.printStackTrace();
					//关闭进度条
					Utils.sendMsgToHandler(handler, CHECK_ERROR);
				}
			}
		}).start();
    }
    
    /**
     * Runs on the worker thread. A response is accepted only when its trimmed code is "00" and its
     * mobile data parses into a non-null bean. bean is assigned before GET_CUSTOMER_STATUS_SUCC is
     * posted, so the handler reads the new value.
     */
    private void handleStatusResult(String resJson) {
		if (resJson == null) {
			//关闭进度条
			Utils.sendMsgToHandler(handler,CHECK_ERROR);
		}else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				bean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);
				if (bean == null) {
					if (isLog)
						Utils.LogError(TAG, "bean == null");
					Utils.sendMsgToHandler(handler, CHECK_ERROR);
				}else {
					Utils.sendMsgToHandler(handler, GET_CUSTOMER_STATUS_SUCC);
				}
			}else {
				// Codes that Utils.isForceQuit recognizes show the forced-offline dialog instead
				// of posting a handler message.
				if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
					Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
				}else {
					if (isLog)Utils.isLogError(TAG, "handleStatusResult:error", isLog);
					Utils.sendMsgToHandler(handler, CHECK_ERROR);
				}
			}
		}
	}
    
    /**
     * 显示绑定信用卡的dialog
     */
	private void showBindCreditCardDialog() {
    	// The positive button opens the credit card binding screen. Both buttons re-enable the
    	// collect buttons.
    	builder = new CustomDialog.Builder(getActivity());
    	builder.setMessage(getString(R.string.permission_credit_card));
        builder.setTitle(getString(R.string.waring_tip));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
						enableAll();
                    }
                });
        builder.setPositiveButton(getString(R.string.ensure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //去绑卡
                    	dialog.dismiss();
						enableAll();
                    	Intent intent = new Intent(getActivity(),BindCreditCardActivity.class);
						startActivity(intent);
                    }
                });
        builder.create().show();
    }

	private void showAuthCardDialog(String msg) {
    	// The positive button opens the ID card photo screen. The caller supplies the text.
    	builder = new CustomDialog.Builder(getActivity());
    	builder.setMessage(msg);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
						enableAll();
                    }
                });
        builder.setPositiveButton(getString(R.string.ensure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //去认证身份证照片
                    	dialog.dismiss();
						enableAll();
                    	Intent intent = new Intent(getActivity(),AuthenticatioIdentityCardPicActivity.class);
						startActivity(intent);
                    }
                });
        builder.create().show();
    }

	/**
	 * Only the two collect views are toggled; the grid is never disabled here. Calling this again
	 * has no further effect.
	 */
	private void enableAll() {
		collect_money.setEnabled(true);
		vip_collect.setEnabled(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// builder holds only the last dialog builder created, so only that dialog is dismissed
		// when the fragment is destroyed.
		if (builder != null) {
			builder.dismiss();
		}
	}
}
