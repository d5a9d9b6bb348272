/*
 * Runs the wallet home screen: a banner carousel, a collect-money button, a VIP collect button and
 * a grid of function tiles. Each entry point checks a function permission and the merchant's
 * verification state before it opens a page. The shared OApplication.ACTION string records which
 * entry the user chose, and later steps branch on it. Network calls run on ad hoc threads or on a
 * single-thread executor and report back through one Handler, whose message codes lead to status
 * checks, verification dialogs or target activities. Views are looked up only in lazyLoad, so it
 * must run before any click, dialog or handler message that calls enableAll.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.HomeFunctionAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.wallet.collectMoney.CollectMoneyPopupWindowActivityNew;
import com.talnerel.wallet.util.FunctionPermissionUtil;
import com.talnerel.wallet.util.ProcessCheckUtils;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.BannerView;
import com.talnerel.wallet.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.talnerel.wallet.util.Utils.LogError;
import static com.talnerel.wallet.util.Utils.LogInfo;
import static com.talnerel.wallet.util.Utils.closebar;
import static com.talnerel.wallet.util.Utils.getBaseUrl;
import static com.talnerel.wallet.util.Utils.getGson;
import static com.talnerel.wallet.util.Utils.isForceQuit;
import static com.talnerel.wallet.util.Utils.isLogError;
import static com.talnerel.wallet.util.Utils.isLogInfo;
import static com.talnerel.wallet.util.Utils.sendMsgToHandler;
import static com.talnerel.wallet.util.Utils.showForceOfflineDialog;

/**
 * The fragment binds its controls through the hosting activity in initView, not in onCreateView,
 * so the fields below stay null until lazyLoad has run.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	// 首页
	private static final String TAG="HomeFragment";
	private RelativeLayout collect_money;
	private LinearLayout vip_collect,bank_card_manage;
	private LinearLayout make_collections_records, balance_records;
	private LinearLayout my_authentication, device_management;
	/**
	 * Verification codes that the goto methods compare against "00" to "03"; toGetStatus reloads
	 * the first three from SaveInfoUtil before each decision.
	 */
	private String idInfoStatus, idCardStatus, settleAccountStatus,bindDeviceStatus;
	private GridView gv_funtion;

	// 动画
	private BannerView viewFlipper;
	/**
	 * The four slide animations are built by initAnimation, each lasting 1000 ms and moving one
	 * full parent width horizontally.
	 */
	private TranslateAnimation rightInAnim;
	private TranslateAnimation leftOutAnim;
	private TranslateAnimation rightOutAnim;
	private TranslateAnimation leftInAnim;

	/**
	 * Filled by playAnim and handed to the banner in initView, so playAnim has to run first or the
	 * banner gets null.
	 */
	private List<View> viewList;
	private int[] imgs = new int[] { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };

	/**
	 * Holds the builder of the dialog created most recently; each dialog method replaces it, so
	 * onDestroy can dismiss only that last one.
	 */
	private CustomDialog.Builder builder;

	private static final int TO_UPDATE_PIC = 1;
	private static final int TO_UPDATE_SETTLE = 2;
	private static final int TO_ALL = 3;
	/**
	 * Code for the confirm button of toShowDialog, with the dialog flag as payload. It sits apart
	 * from the 200 to 606 codes so the handler switch has no overlapping cases.
	 */
	private static final int TO_AUTH = 100;
	/**
	 * Passed to isLogInfo and isLogError in this class to switch their logging on.
	 */
	private static final boolean isLog = true;

	private TextView title;// 标题
	private View view = null;
	private CustomerStatusBean bean;

	/**
	 * The PIC_ codes are compared with picStatus from CustomerStatusBean in toCheckStatus and
	 * toCheckPlatFromStatus.
	 */
	public final String PIC_PASS = "00"; // 已認證

	public final String PIC_CHECKING = "01"; // 审核中

	public final String PIC_UN_SUBMIT = "02"; // 未提交

	public final String PIC_UN_PASS = "03"; // 未通過

	/**
	 * The Y/N/U codes are compared with settleCard4ys from CustomerStatusBean in the same two
	 * methods.
	 */
	public final String YS_UN_PASS = "N";// 银盛未通过

	public final String YS_PASS = "Y";// 银盛通过

	public final String YS_UN_SUBMIT = "U";// 未提交

	/**
	 * getTips and getactivationDevList both submit here, so their network calls run one at a time
	 * in submission order, unlike the ad hoc Threads used elsewhere.
	 */
	private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Chooses, in the getTips callbacks, between opening ActivationActivity and the collect-money
	 * page. In the FAIL and NULL handler cases it chooses between continuing to getTips and
	 * showing a toast. toCheckDeviceStatus resets it to false.
	 */
	private boolean isActivation=false;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is only returned. Controls are found later through getActivity(),
		// which works only once this layout is attached to the activity.
		view = inflater.inflate(R.layout.frag_home, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Builds the banner views, binds the controls, attaches listeners and creates the animations.
	 * initListener depends on initView having set collect_money, vip_collect and gv_funtion.
	 */
	public void lazyLoad() {
		playAnim();
		initView();
		initListener();
		initAnimation();
	}

	/**
	 * Looks controls up through the activity, starts the banner loop with viewList, and installs
	 * the grid adapter and the layout listener that sizes its rows.
	 */
	private void initView() {
		title = (TextView) this.getActivity().findViewById(R.id.frag_home_title);
		collect_money = (RelativeLayout) this.getActivity().findViewById(R.id.collect_money);
		vip_collect = (LinearLayout) this.getActivity().findViewById(R.id.vip_collect);
	
		gv_funtion=(GridView)getActivity().findViewById(R.id.gv_function);
		viewFlipper = (BannerView) this.getActivity().findViewById(R.id.view_flipper);
		viewFlipper.setViewList(viewList);
		viewFlipper.startLoop(true);
		title.setText(getString(R.string.main_name));

		// A global layout listener fires on every layout pass, so item heights are recomputed
		// whenever the grid is laid out again.
		gv_funtion.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				//这里可以获取 GridView 整体高度
				int gvMeasureHeight=gv_funtion.getMeasuredHeight();
				resetFunctionItemHeight(gvMeasureHeight);
			}
		});

		actions=getResources().getStringArray(R.array.home_function_name);
		setFunctionAdapter();

	}

	/**
	 * g重新设置每平项的高度，
	 * @param totalHeight
	 */
	private void resetFunctionItemHeight(int totalHeight){
		// Each item gets an equal share of the grid height. Example: 9 items in 3 columns give 3
		// rows; with a height of 600 and a divider of 1, 598 remains and each item gets 199. Ten
		// items would need 4 rows.
		int count=gv_funtion.getAdapter().getCount();
		int numColumns=gv_funtion.getNumColumns();

		int row=(int) (count/numColumns);
		if (count%numColumns!=0){
			row++;
		}

		// Divider height is subtracted once between each pair of rows, which is row minus one
		// times.
		float dimension=getResources().getDimension(R.dimen.divider_gray_height);

		int avilableHeight=(int)(totalHeight-(row-1)*dimension);
		int itemHeight=avilableHeight/row;

		// getChildAt returns null for positions that have no child view yet, so only the items
		// already created are resized.
		for (int i=0;i<count;i++){
			View view=gv_funtion.getChildAt(i);
			if (view!=null){
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height=itemHeight;
				view.setLayoutParams(layoutParams);
			}
		}

	}

	/**
	 * Grid taps go to toEachActivity with the tapped position, so the order of the adapter's items
	 * must match the cases there.
	 */
	private void initListener() {
		collect_money.setOnClickListener(this);
		vip_collect.setOnClickListener(this);//vip收款

		gv_funtion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				toEachActivity(position);
			}
		});



	}

	private void initAnimation() {
		// fromX 1.0 to 0 relative to the parent means the view starts one parent width to the
		// right and slides into place; the other three use the same pattern for the other
		// directions.
		rightInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		rightInAnim.setDuration(1000);
		leftOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		leftOutAnim.setDuration(1000);
		rightOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		rightOutAnim.setDuration(1000);
		leftInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		leftInAnim.setDuration(1000);
	}

	/**
	 * Creates one full-size ImageView per drawable in imgs; FIT_XY stretches each image to the
	 * banner without keeping its aspect ratio.
	 */
	private void playAnim() {
		viewList = new ArrayList<View>();
		for (int i = 0; i < imgs.length; i++) {
			ImageView image = new ImageView(getContext());
			image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			image.setScaleType(ScaleType.FIT_XY);
			image.setImageResource(imgs[i]);
			viewList.add(image);
		}
	}
	private String[] actions;
	private void setFunctionAdapter(){

		HomeFunctionAdapter adapter=new HomeFunctionAdapter(getActivity());
		gv_funtion.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Sets OApplication.ACTION before any check, because later handlers, dialogs and
		// noAuthNowHandle branch on that value.
		switch (v.getId()) {

		case R.id.collect_money:
			OApplication.ACTION = "COLLECT_MONEY";

			ProcessCheckUtils processCheckUtils=new ProcessCheckUtils(getActivity());
			processCheckUtils.toCollcetMoney();
			break;
			case R.id.vip_collect://vip快捷收款
				OApplication.ACTION = "VIP_COLLECT_MONEY";
				//vip收款
				boolean permission2 = FunctionPermissionUtil.checkPermission(getActivity(), 2);
				if (permission2){	toGetCustomerStatus();	//不是快捷判断状态
				} else {
					Toast.makeText(getActivity(), R.string.special_function_denied, Toast.LENGTH_LONG).show();
					// Denial falls through to the plain collect-money branch, which overwrites
					// ACTION with COLLECT_MONEY.
					onClick(collect_money);
				}
				break;
		}
	}

	/**
	 * 收款点击
	 */
	private void gotoCollectMoney() {
		// Opens the collect-money page only when name, ID card ("00" approved or "01" under
		// review), settlement account and device binding all pass; otherwise it shows a dialog
		// whose flag names the first failing step. Example: idCard "01", settlement "00" and
		// device not "00" give flag 12. An idCardStatus outside "00" to "03" shows nothing.
		if ("00".equals(idInfoStatus)) {
			if ("00".equals(idCardStatus)) {
				if ("00".equals(settleAccountStatus)) {
					// 未绑定
					if ("00".equals(bindDeviceStatus)) {
						Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
						startActivity(intent);
						enableAll();
					} else {
						toShowDialog(4);
					}

				} else {
					toShowDialog(3);
				}
			} else if ("01".equals(idCardStatus)) { // 审核中
				if ("00".equals(settleAccountStatus)) {
					if ("00".equals(bindDeviceStatus)) {
						Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
						startActivity(intent);
						enableAll();
					} else {
						toShowDialog(12);
					}

				} else {
					toShowDialog(10);
				}
			} else if ("02".equals(idCardStatus)) {
				toShowDialog(2);
			} else if ("03".equals(idCardStatus)) {
				toShowDialog(9);
			}
		} else {
			toShowDialog(1);
		}
	}

	/**
	 * ID card codes "02" and "03" stop with dialogs 2 and 9. Any other code, "00" and "01"
	 * included, goes on to the settlement-account check.
	 */
	private void gotoMyAuthentication() {
		// 真实姓名是否提交
		if ("00".equals(idInfoStatus)) {
			// 身份照片等待审核
			if ("02".equals(idCardStatus)) { //未提交
				toShowDialog(2);

			} else if ("03".equals(idCardStatus)) { //未通过
				toShowDialog(9);
			} else if ("00".equals(settleAccountStatus)) { // 已提交
				Intent intent = new Intent(getActivity(), MyAuthenticationActivity.class);
				startActivity(intent);
				enableAll();
			} else { // 结算卡是否提交
				toShowDialog(3);
			}
		} else {
			toShowDialog(1);
		}
	}

	/**
	 * Shared gate for the device, records, balance and bank-card entries: name submitted, ID card
	 * approved or under review, settlement account "00". It then opens the page that ACTION names.
	 */
	private void gotoCommon() {
		// 真实姓名是否提交
		if ("00".equals(idInfoStatus)) {
			// 身份照片等待审核
			if ("00".equals(idCardStatus) || "01".equals(idCardStatus)) {
				// 结算卡是否提交
				if ("00".equals(settleAccountStatus)) {
					if ("DEVICE_MANAGEMENT".equals(OApplication.ACTION)) {
						Intent intent = new Intent(getActivity(), DeviceManagementActivity.class);
						startActivity(intent);
					} else if ("MAKE_COLLECTIONS_RECORDS".equals(OApplication.ACTION)) {
						Intent intent = new Intent(getActivity(), MakeCollectionsRecordsActivity.class);
						startActivity(intent);
					} else if ("BALANCE_RECORDS".equals(OApplication.ACTION)) {
						Intent intent = new Intent(getActivity(), BalanceRecordsActivity.class);
						startActivity(intent);
					} else if ("BANK_CARD_MANAGE".equals(OApplication.ACTION)) {
						Intent intent = new Intent(getActivity(), CreditCardManageNewActivity.class);
						startActivity(intent);
					}
					// Buttons are re-enabled even when ACTION matches none of the four pages and
					// nothing is started.
					enableAll();
				} else {
					toShowDialog(3);
				}
			} else if ("02".equals(idCardStatus)) {
				toShowDialog(2);
			} else if ("03".equals(idCardStatus)) {
				toShowDialog(9);
			}
		} else {
			toShowDialog(1);
		}
	}

	/**
	 * The flag picks the message: 0 pending review, 4 and 12 device binding, 9 ID rejected, and 1,
	 * 2, 3 and 10 general verification. Any other flag leaves the message unset. The confirm
	 * button forwards the flag as a TO_AUTH message, so the handler opens the matching
	 * verification step.
	 */
	private void toShowDialog(final int flag) {
		builder = new CustomDialog.Builder(getActivity());
		if (flag == 0) {
			builder.setMessage(getString(R.string.id_card_auth_pending));
		} else if (flag == 4 || flag == 12) {
			builder.setMessage(getString(R.string.bind_device_auth_warning));
		} else if (flag == 9) {
			builder.setMessage(getString(R.string.id_card_auth_fail_warning));
		} else if (flag == 1 || flag == 2 || flag == 3 || flag == 10) {
			builder.setMessage(getString(R.string.auth_warning));
		}
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendMsgToHandler(handler, TO_AUTH, flag);
				dialog.dismiss();
			}

		});
		// Verification flags get a "not now" button that still lets the user reach the requested
		// page through noAuthNowHandle. Device flags 4 and 12 get a plain cancel.
		if (flag == 1 || flag == 2 || flag == 3 || flag == 9 || flag == 10) {
			builder.setNegativeButton(getString(R.string.no_auth_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					noAuthNowHandle(flag);
				}
			});
		} else if (flag == 4 || flag == 12) {
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
		// Buttons are re-enabled as soon as the dialog is shown, not when it is dismissed.
		enableAll();
	}

	/**
	 * Lets the user skip verification and still open the page ACTION names. For bank-card
	 * management and my-authentication, flag 1 (real name not submitted) blocks the page. Collect
	 * money opens step 4 instead when the device status is not "00".
	 */
	private void noAuthNowHandle(int flag) {
		if ("COLLECT_MONEY".equals(OApplication.ACTION)) {
			if ("00".equals(bindDeviceStatus)) {
				Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), AuthenticationProcessStep4Activity.class);
				startActivity(intent);
			}

		} else if ("MAKE_COLLECTIONS_RECORDS".equals(OApplication.ACTION)) {
			Intent intent = new Intent(getActivity(), MakeCollectionsRecordsActivity.class);
			startActivity(intent);
		} else if ("BALANCE_RECORDS".equals(OApplication.ACTION)) {
			Intent intent = new Intent(getActivity(), BalanceRecordsActivity.class);
			startActivity(intent);
		} else if ("DEVICE_MANAGEMENT".equals(OApplication.ACTION)) {
			Intent intent = new Intent(getActivity(), DeviceManagementActivity.class);
			startActivity(intent);
		} else if ("BANK_CARD_MANAGE".equals(OApplication.ACTION)) {
			if (flag != 1) {
				Intent intent = new Intent(getActivity(), CreditCardManageActivity.class);
				startActivity(intent);
			}
		} else if ("MY_AUTHENTICATION".equals(OApplication.ACTION)) {
			if (flag != 1) {
				Intent intent = new Intent(getActivity(), MyAuthenticationActivity.class);
				startActivity(intent);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Follows getAuthStatus: closes the loading bar, then rereads the stored statuses and
			// takes the ACTION-specific path.
			case GET_STATUS:
				closebar();
				toGetStatus();
				break;
			case GET_SUCCESS:
				// Follows handleResult: bean has been assigned before this message was sent, so
				// toCheckCustomerLevel reads the fresh status.
				enableAll();
				toCheckCustomerLevel();
				break;
			case GET_FAILED:
				closebar();
				enableAll();
				Utils.showToast(getActivity(), getResources().getString(R.string.serve_busy));
				break;
			case TO_AUTH:
				// The TO_AUTH branch reads msg.obj as text and maps the dialog flag to a step: 0
				// to collect money or step 4, 1 to step 1, 2 and 9 to step 2, 3 and 10 to step 3,
				// 4 and 12 to step 4. A null payload does nothing.
				if (msg.obj != null) {
					String im = msg.obj.toString();
					if ("0".equals(im)) {
						if ("00".equals(bindDeviceStatus)) {
							Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
							HomeFragment.this.startActivity(intent);

						} else {
							Intent intent = new Intent(getActivity(), AuthenticationProcessStep4Activity.class);
							startActivity(intent);
						}

					} else if ("1".equals(im)) { // 跳转步骤
						Intent intent = new Intent(getActivity(), AuthenticationProcessStep1Activity.class);
						startActivity(intent);
					} else if ("2".equals(im) || "9".equals(im)) {
						Intent intent = new Intent(getActivity(), AuthenticationProcessStep2Activity.class);
						startActivity(intent);
					} else if ("3".equals(im) || "10".equals(im)) {
						Intent intent = new Intent(getActivity(), AuthenticationProcessStep3Activity.class);
						startActivity(intent);
					}else if ("4".equals(im)||"12".equals(im)) {
						Intent intent = new Intent(getActivity(), AuthenticationProcessStep4Activity.class);
						startActivity(intent);
					}
				}
				break;
			case OPEN_QRSCAN_SUCCESS:
				closebar();
				Intent intent1 = new Intent(getActivity(), PayTypeActivity.class);
				startActivity(intent1);
				break;
			case OPEN_QRSCAN_FAILED:
				closebar();
				Utils.showToast(getActivity(), getResources().getString(R.string.function_unavailable));
				break;
			case CHECK_ERROR:
				closebar();
				Utils.showToast(getActivity(), getResources().getString(R.string.serve_busy));
				break;
				case OPEN_QUICKPAY_SUCCESS:
					closebar();
					Intent intent = new Intent(getActivity(), ShortcutCardManagerActivity.class);
					startActivity(intent);

					break;
				case OPEN_QUICKPAY_FAILED:
					closebar();
					Utils.showToast(getActivity(), getResources().getString(R.string.function_unavailable));
					break;
				case GET_ACTIVATION_DEV_SUCC:
					// Only this case carries a device list in msg.obj; FAIL and NULL are sent with
					// null, and getTips then leaves the list out of the bundle.
					getTips((ArrayList<ActivationDevBean>)msg.obj);

					break;
					case GET_ACTIVATION_DEV_FAIL:
					// Outside activation, a failed or empty device fetch is not an error: the flow
					// still goes to the collect-money page through getTips.
					if(!isActivation){
						getTips((ArrayList<ActivationDevBean>)msg.obj);
					}else {
						closebar();
						Utils.showToast(getActivity(), getResources().getString(R.string.get_device_fail));
					}

					break;
					case GET_ACTIVATION_DEV_NULL:
					if(!isActivation){
						getTips((ArrayList<ActivationDevBean>)msg.obj);
					}else {
						closebar();
						Utils.showToast(getActivity(), getResources().getString(R.string.get_device_null));
					}

					break;
			default:
				break;
			}
		}
	};
	public static final int GET_STATUS = 200;
	public static final int GET_SUCCESS = 300;
	public static final int GET_FAILED = 400;

	/**
	 * Asks the server for the ID card and business licence statuses and stores them. Every outcome
	 * except a force-quit code ends in GET_STATUS, so toGetStatus then works from whatever is
	 * stored. Without a network connection it only re-enables the buttons.
	 */
	private void getAuthStatus() {
		if (Utils.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getAuthenticationStatus(getActivity(),
								getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
								SaveInfoUtil.getLoginKey(getActivity()));
						HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
						if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
							PosStatusBean posOpenStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(),
									PosStatusBean.class);
							// 身份认证
							String authStatus = posOpenStatusBean.getAuthIdCardStatus();
							SaveInfoUtil.setAuthIdCardStatus(getActivity(), authStatus);
							// 营业执照认证
							String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
							SaveInfoUtil.setAuthBussLicStatus(getActivity(), busslicStatus);

							UIHelper.sendMsgToHandler(handler, GET_STATUS);
						} else if (isForceQuit(httpClientBean.getCode().trim())) {
							showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
						} else {
							UIHelper.sendMsgToHandler(handler, GET_STATUS);
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.sendMsgToHandler(handler, GET_STATUS);
					}
				}
			}).start();
		} else {
			enableAll();
		}
	}

	/**
	 * Reloads the stored statuses and dispatches on ACTION. VIP_COLLECT_MONEY, QUICK_PAY and
	 * QRCODE_PAY match no branch here and do nothing.
	 */
	private void toGetStatus() {
		idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(getActivity());
		idCardStatus = SaveInfoUtil.getAuthIdCardStatus(getActivity());
		settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(getActivity());

		if ("COLLECT_MONEY".equals(OApplication.ACTION)) {
			gotoCollectMoney();
		} else if ("MY_AUTHENTICATION".equals(OApplication.ACTION)) {
			gotoMyAuthentication();
		} else if ("DEVICE_MANAGEMENT".equals(OApplication.ACTION)) {
			gotoCommon();
		} else if ("MAKE_COLLECTIONS_RECORDS".equals(OApplication.ACTION)) {
			gotoCommon();
		} else if ("BALANCE_RECORDS".equals(OApplication.ACTION)) {
			gotoCommon();
		}else if ("BANK_CARD_MANAGE".equals(OApplication.ACTION)) {
			gotoCommon();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the builder of the last dialog is dismissed, since each dialog method replaces this
		// field.
		if (builder != null) {
			builder.dismiss();
		}
	}

	/**
	 * Re-enables the two main buttons; nearly every terminal path calls this, and it needs
	 * initView to have run first.
	 */
	private void enableAll() {
		collect_money.setEnabled(true);
		vip_collect.setEnabled(true);
	}
	/**
	 * Shows the loading bar and fetches the customer status on a new thread. An exception during
	 * the call ends in GET_FAILED, which closes the bar and shows a busy toast.
	 */
	private void toGetCustomerStatus() {
		if (Utils.isNetworkConnected(getActivity())) {
			Utils.loadingBar(getActivity(), null, 0, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getCustomerStatus(getActivity(),
								getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
								SaveInfoUtil.getLoginKey(getActivity()));
						handleResult(resJson);
					} catch (Exception e) {
						sendMsgToHandler(handler, GET_FAILED);
					}
				}
			}).start();
		} else {
			enableAll();
		}
	}
	/**
	 * Runs on the worker thread. A null response or a non-"00" code gives GET_FAILED, and a
	 * force-quit code opens the offline dialog. On success, picture status, settlement card status
	 * and customer level are saved, and bean is set before GET_SUCCESS is sent.
	 */
	protected void handleResult(String resJson) {
		isLogInfo(TAG, "resJson:" + resJson, isLog);

		if(resJson==null){
			sendMsgToHandler(handler, GET_FAILED);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				bean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);

				SaveInfoUtil.savePicStatus(getActivity(), bean.getPicStatus());
				SaveInfoUtil.saveSettleCard4ys(getActivity(), bean.getSettleCard4ys());
				SaveInfoUtil.saveCustomerLevel(getActivity(), bean.getCustomerTypeLevel());
				isLogInfo(TAG,"bean:"+bean.toString(),isLog);
				sendMsgToHandler(handler, GET_SUCCESS);
			} else if (isForceQuit(httpClientBean.getCode().trim())) {
				showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
			} else {
				// 正在审核或审核不通过
				isLogError(TAG,"resJson:"+resJson,isLog);
				sendMsgToHandler(handler, GET_FAILED);
			}
		}
	}

	private void toCheckCustomerLevel() {

		// Level "11" is checked against review statuses; every other level goes through the
		// bound-device and activation path.
		String  level=bean.getCustomerTypeLevel();
		if("11".equals(level)){//简单商户
			toCheckStatus();
			closebar();


		}else {
			toCheckDeviceStatus();
		}
	}

	/**检查设备状态
	 *
	 */
	private void toCheckDeviceStatus(){
		// Resets isActivation so the later callbacks open the collect-money page. No locally bound
		// POS means the bind-device dialog. With permission 13 the activation devices are fetched;
		// without it the flow goes straight to getTips with an empty list.
		isActivation=false;
		BindPos basePosDB = new BindPos();
		List<BindPos> posList = basePosDB.queryBindPosList(getActivity(), SaveInfoUtil.getUserId(getActivity()),
				SaveInfoUtil.getMerchantCode(getActivity()));
		if(posList.size()>0){
			boolean permission2 = FunctionPermissionUtil.checkPermission(getActivity(), 13);
			if(permission2){
				getactivationDevList();
			}else {
				//没有使用激活权限
				getTips(new ArrayList<ActivationDevBean>());

			}
		}else {
			//没有绑定pos
			closebar();
			toShowBindDeviceDialog();

		}
	}

	public static final int GET_ACTIVATION_DEV_SUCC = 604;
	public static final int GET_ACTIVATION_DEV_FAIL = 605;
	public static final int GET_ACTIVATION_DEV_NULL = 606;
	/**
	 * Fills a bundle with isVIP (true only for VIP_COLLECT_MONEY) and, when the list is non-empty,
	 * activationDevList. It then asks the server for a tips title. Both callbacks run on the
	 * handler's thread, and success adds the title to the extras.
	 */
	private void getTips(final ArrayList<ActivationDevBean> devList){

		final Bundle bundle=new Bundle();
		if("VIP_COLLECT_MONEY".equals(OApplication.ACTION)){
			bundle.putBoolean("isVIP",true);

		}else {
			bundle.putBoolean("isVIP",false);
		}
		if(devList!=null&& devList.size()>0){
			bundle.putSerializable("activationDevList", devList);}

		getTips(new getTipsResult() {
			@Override
			public void getSuccess(String content) {
				if(isActivation){
					closebar();
					Intent intent = new Intent(getActivity(), ActivationActivity.class);
					bundle.putString("title", content);
					bundle.putSerializable("devList", devList);
					intent.putExtras(bundle);
					startActivity(intent);
					enableAll();
				}else {
					//打开POS页面
					closebar();
					Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
					bundle.putString("title", content);
					intent.putExtras(bundle);
					startActivity(intent);
					enableAll();
				}
			}

			@Override
			public void getFail() {
				if(isActivation){
					closebar();
					Intent intent = new Intent(getActivity(), ActivationActivity.class);
					bundle.putSerializable("devList", devList);
					intent.putExtras(bundle);
					startActivity(intent);
					enableAll();
				}else {
					//打开POS页面
					closebar();
					Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
					intent.putExtras(bundle);
					startActivity(intent);
					enableAll();
				}

			}
		});

	}

	/**
	 * Posts every outcome through the handler so the listener runs there. A null response, an
	 * unparsable body, a code other than "00", a missing title or any exception all end in
	 * getFail. Unlike the other checks, the code is compared here without trimming.
	 */
	private void getTips(final getTipsResult listener){
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = ServerInterface.getQaTitle(getActivity(), getBaseUrl(getActivity()),
							SaveInfoUtil.getUserId(getActivity()), SaveInfoUtil.getLoginKey(getActivity()),
							SaveInfoUtil.getMerchantCode(getActivity()));
					if (result == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.getFail();
							}
						});
					} else {
						HttpClientBean httpClientBean = getGson().fromJson(result, HttpClientBean.class);
						if (httpClientBean != null) {
							// 获取成功
							if ("00".equals(httpClientBean.getCode())) {
								// mobileData is read with fastjson rather than Gson, and only its
								// "title" field is used; a parse error lands in the catch below.
								JSONObject jsonObject = JSONObject.parseObject(httpClientBean.getMobileData());
								final String title = jsonObject.getString("title");
								if (title != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											listener.getSuccess(title);
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											listener.getFail();
										}
									});
								}
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.getFail();
									}
								});
							}
						}else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.getFail();
								}
							});
						}
					}
				} catch (Exception e) {
					Utils.LogError(TAG, Log.getStackTraceString(e));
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.getFail();
						}
					});
				}
			}
		});

	}





	/**
	 * 弹出绑定设备提示框
	 */
	private void toShowBindDeviceDialog() {
		// Shown when no POS is bound: confirm opens device management, and both buttons dismiss
		// the dialog and re-enable the controls.
		builder = new CustomDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.bind_device_auth_warning));
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.bind_device), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), DeviceManagementActivity.class);
				startActivity(intent);
				enableAll();
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				enableAll();
			}
		});

		builder.create().show();
	}


	/**
	 * Maps picture and settlement-card review codes to a dialog: 1 asks for new ID documents, 2
	 * for the settlement card, 3 for both. Example: picStatus "03" with "Y" gives flag 1, and "02"
	 * with "U" gives 3. A null or empty code gives GET_FAILED, and codes outside these sets show
	 * nothing.
	 */
	private void toCheckStatus() {
		String settleCard4ys = bean.getSettleCard4ys();
		String picStatus = bean.getPicStatus();
		auditDesc = bean.getAuditDesc();
		if ((settleCard4ys == null || "".equals(settleCard4ys)) || (picStatus == null || "".equals(picStatus))) {
			sendMsgToHandler(handler, GET_FAILED);
		} else {
			if (picStatus.equals(PIC_CHECKING) && settleCard4ys.equals(YS_PASS)) {
				toShowArtificialDialog();
			} else if (picStatus.equals(PIC_CHECKING) && settleCard4ys.equals(YS_UN_PASS)) {
				// 结算银行卡审核不通过
				showToUpdateInfoDialog(2);
			} else if (picStatus.equals(PIC_UN_PASS) && settleCard4ys.equals(YS_PASS)) {
				// 证件审核不通过
				showToUpdateInfoDialog(1);
			} else if (picStatus.equals(PIC_UN_PASS) && settleCard4ys.equals(YS_UN_PASS)) {
				// 证件和结算银行卡都审核不通过
				showToUpdateInfoDialog(3);
			} else if (picStatus.equals(PIC_PASS) && settleCard4ys.equals(YS_PASS)) {
				// 审核通过
				toShowArtificialDialog();
			} else if (picStatus.equals(PIC_PASS) && settleCard4ys.equals(YS_UN_PASS)) {
				showToUpdateInfoDialog(2);
			} else if (picStatus.equals(PIC_UN_SUBMIT) && settleCard4ys.equals(YS_PASS)) {
				showToUpdateInfoDialog(1);
			} else if (picStatus.equals(PIC_UN_SUBMIT) && settleCard4ys.equals(YS_UN_PASS)) {
				showToUpdateInfoDialog(3);
			} else if ((picStatus.equals(PIC_UN_PASS) || picStatus.equals(PIC_UN_SUBMIT))
					&& settleCard4ys.equals(YS_UN_SUBMIT)) {
				showToUpdateInfoDialog(3);
			} else if ((picStatus.equals(PIC_PASS) || picStatus.equals(PIC_CHECKING))
					&& settleCard4ys.equals(YS_UN_SUBMIT)) {
				showToUpdateInfoDialog(2);
			}
		}
	}

	/**
	 * Review remark copied from the bean by the status checks and passed on to the ID-photo screen
	 * when the user re-authenticates.
	 */
	String auditDesc = null;

	/**
	 * 修改认证凭证的弹窗
	 * 
	 * @param flag
	 */
	private void showToUpdateInfoDialog(final int flag) {
		// Flag 1 means ID documents, 2 the settlement account, and any other value both; the same
		// split chooses the target screen below.
		String msg = null;
		if (flag == 1) {
			msg = getString(R.string.id_info_authentication_fail);
		} else if (flag == 2) {
			msg = getString(R.string.settle_authentication_fail);
		} else {
			msg = getString(R.string.all_authentication_fail);
		}

		builder = new CustomDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.waring_tip));
		builder.setPositiveButton(getString(R.string.re_authenticate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 1:证照审核不通过; 2:结算账户审核不通过; 其他:证照和结算账户都审核不通过
				if (flag == 1) {
					AuthenticationProcessStep2Activity.toAuthenticationIdentityPicActivityByUpdate(getActivity(),
							auditDesc);
				} else if (flag == 2) {
					AuthenticationSettleCardActivity.toAuthenticationSettleCardActivityByUpdate(getActivity());
				} else {
					AuthenticationProcessStep2Activity.toAuthenticationIdentityPicActivityByNext(getActivity(),
							auditDesc);
				}
				enableAll();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				enableAll();
			}
		});

		builder.create().show();
	}

	/**
	 * 显示人工客服提示的方法
	 */
	private void toShowArtificialDialog() {
		// Message depends on ACTION: quick pay, QR code pay, or a general text. Both buttons are
		// registered with setNegativeButton, and each only dismisses the dialog and re-enables the
		// controls.
		builder = new CustomDialog.Builder(getActivity());
		if ("QUICK_PAY".equals(OApplication.ACTION)) {
			builder.setMessage(getString(R.string.artificial_quick));
		}else if ("QRCODE_PAY".equals(OApplication.ACTION)){
			builder.setMessage(getString(R.string.artificial_qrcode));
		}else {
			builder.setMessage(getString(R.string.artificial));
		}

		builder.setTitle(getString(R.string.waring_tip));
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				enableAll();
			}
		});
		builder.setNegativeButton(getString(R.string.contact_customer_service),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						enableAll();
					}
				});
		builder.create().show();
	}

	/**
	 * g根据不同的position，打开对应的activity
	 * @param position
	 */
	private void toEachActivity(int position){
		// Positions follow the grid's item order. Each case checks its own permission id (3, 4, 5,
		// 6, 7, 9, 8, 11), except position 3, activation, which has no check here.
		switch (position){
			case 0://快捷支付
				if(checkPermission(3)){
					OApplication.ACTION = "QUICK_PAY";
					checkQrOpenStatus();
				}

				break;
			case 1://扫码支付
				if(checkPermission(4)){
					OApplication.ACTION = "QRCODE_PAY";

					checkQrOpenStatus();
				}
				break;

				case 2://实名认证

					if(checkPermission(5)){
						Intent intent = new Intent(getActivity(), RealNameAuthenticationActivity.class);
						startActivity(intent);
					}

					break;
				case 3://激活
					ProcessCheckUtils processCheckUtils=new ProcessCheckUtils(getActivity());
					processCheckUtils.toActivation();
					break;
				case 4://交易信息

					if(checkPermission(6)){
						Intent intent = new Intent(getActivity(), MakeCollectionsRecordsActivity2.class);
						startActivity(intent);
					}

					break;
				case 5://余额信息

					if(checkPermission(7)){
						Intent intent = new Intent(getActivity(), BalanceRecordsActivity.class);
						startActivity(intent);
					}

					break;
				case 6://设备管理

					if(checkPermission(9)){
						Intent intent = new Intent(getActivity(), DeviceManagementActivity.class);
						startActivity(intent);
					}
					break;
				case 7://结算账户设置

					if(checkPermission(8)){
						Intent intent = new Intent(getActivity(), CreditCardManageNewActivity.class);
						startActivity(intent);
					}

					break;

				case 8://申请贷款

					if(checkPermission(11)){
						ApplyCreditActivity.toApplyCreditActivity(getActivity());
					}

					break;
		}
		// Runs after every position, including 0 and 1 whose status checks are still running in
		// the background.
		enableAll();
	}

	/**
	 * 检查功能权限，无权限时给出提示
	 * @param position
	 * @return
	 */
	private boolean checkPermission(int position){
		// The parameter is a permission id, not a grid position. Denial of id 3 (quick pay) shows
		// the special message and reroutes to the collect-money click, which overwrites ACTION.
		boolean  permission2 = FunctionPermissionUtil.checkPermission(getActivity(), position);

		if(!permission2){//无权限
			if(position==3){
				Toast.makeText(getActivity(), R.string.special_function_denied, Toast.LENGTH_LONG).show();
				onClick(collect_money);
			}else {
				Toast.makeText(getActivity(), R.string.function_denied, Toast.LENGTH_LONG).show();
			}
		}

		return permission2;
	}

	public static final int OPEN_QRSCAN_SUCCESS = 500;
	public static final int OPEN_QRSCAN_FAILED = 600;
	public static final int OPEN_QUICKPAY_SUCCESS = 602;
	public static final int OPEN_QUICKPAY_FAILED = 603;


	public static final int CHECK_ERROR = 601;

	private void checkQrOpenStatus(){
		// Without a network connection nothing happens: no toast and no re-enabling.
		if (Utils.isNetworkConnected(getActivity())) { // 开始准备连接服务器，并发送校验
			Utils.loadingBar(getActivity(), null, 0, 15);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String resJson = ServerInterface.getCustomerStatus(getActivity(),
								getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
								SaveInfoUtil.getLoginKey(getActivity()));
						handleCheckResult(resJson);

					} catch (Exception e) {
						e.printStackTrace();
						LogInfo(TAG,"checkQrOpenStatus: error");
						sendMsgToHandler(handler, CHECK_ERROR);
					}
				}
			}

			).start();
		}
	}
	/**
	 * Runs on the worker thread. A null response, a null bean or a non-"00" code gives
	 * CHECK_ERROR, and a force-quit code opens the offline dialog. On success it hands over to
	 * toCheckPlatFromStatus.
	 */
	private void handleCheckResult(String resJson) {
		LogInfo(TAG,"resJson:" + resJson);
		if (resJson == null) {
			sendMsgToHandler(handler, CHECK_ERROR);
		} else {

			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);

			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				bean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);
				if (bean == null) {
					LogError(TAG, "bean == null");
					sendMsgToHandler(handler, CHECK_ERROR);
					return;
				}
				LogInfo(TAG,"bean:"+bean.toString());
				toCheckPlatFromStatus();
			} else if (isForceQuit(httpClientBean.getCode().trim())) {
				showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
			} else {
				// 正在审核或审核不通过
				isLogError(TAG,"handleCheckResult:error",isLog);
				sendMsgToHandler(handler, CHECK_ERROR);
			}
		}
	}

	/**
	 * Runs on the worker thread started in checkQrOpenStatus, not on the main thread. Level "11"
	 * posts its dialog to the main thread through handler, while every other level reports back
	 * only through handler messages. For other levels, an ACTION other than QUICK_PAY or
	 * QRCODE_PAY sends no message at all.
	 */
	private void toCheckPlatFromStatus() {

		String  level=bean.getCustomerTypeLevel();
		String settleCard4ys = bean.getSettleCard4ys();
		String picStatus = bean.getPicStatus();
		auditDesc = bean.getAuditDesc();
		if("11".equals(level)){//简单商户
			if ((settleCard4ys == null || "".equals(settleCard4ys)) || (picStatus == null || "".equals(picStatus))) {
				sendMsgToHandler(handler, GET_FAILED);
			} else {
				// 弹窗须在主线程，交给 handler
				handler.post(() -> {
				closebar();
				// Picture status "01" or "00" with card "Y" shows the customer-service dialog, and
				// with any other card code the settlement dialog (2); every other picture status
				// gets the ID dialog (1). The lambda may use picStatus and settleCard4ys because
				// neither is reassigned.
				if (picStatus.equals(PIC_CHECKING)||picStatus.equals(PIC_PASS)) {
					if(settleCard4ys.equals(YS_PASS)){
						toShowArtificialDialog();
					}else {
						showToUpdateInfoDialog(2);
					}


				} else{
					showToUpdateInfoDialog(1);
				}
				});



			}


		}else {
			// For non-"11" levels the bean's quick or wxb2c flag decides: "Y" opens the page
			// through a SUCCESS message, any other non-empty value gives FAILED, and an empty
			// value gives CHECK_ERROR.
			if("QUICK_PAY".equals(OApplication.ACTION)){
				String  isOpen=bean.getQuick();

				if(!TextUtils.isEmpty(isOpen)){
					if("Y".equals(isOpen)){
						sendMsgToHandler(handler, OPEN_QUICKPAY_SUCCESS);
					}else {
						sendMsgToHandler(handler, OPEN_QUICKPAY_FAILED);
					}
				}else {
					sendMsgToHandler(handler, CHECK_ERROR);
				}

			}else if("QRCODE_PAY".equals(OApplication.ACTION)){
				String  isOpen=bean.getWxb2c();
				if(!TextUtils.isEmpty(isOpen)){
					if("Y".equals(isOpen)){
						sendMsgToHandler(handler, OPEN_QRSCAN_SUCCESS);
					}else {
						sendMsgToHandler(handler, OPEN_QRSCAN_FAILED);
					}
				}else {
					sendMsgToHandler(handler, CHECK_ERROR);
				}
			}
		}

	}


	/**
	 * 获取可激活终端列表
	 */

	private void getactivationDevList(){
		// Queued on the single-thread executor behind any running tips fetch. Code "00" with empty
		// mobileData or an empty "list" sends NULL, a non-empty list sends SUCC with that list,
		// and any other code or exception sends FAIL.
		Utils.loadingBar(getActivity(), null, 0, 60);
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String devList = ServerInterface.getActivationDevList(getActivity());
					HttpClientBean httpClientBean = Utils.getGson().fromJson(devList, HttpClientBean.class);
					if ("00".equals(httpClientBean.getCode())) {
						String mobileData = httpClientBean.getMobileData();

						if (TextUtils.isEmpty(mobileData)) {
							Utils.sendMsgToHandler(handler, GET_ACTIVATION_DEV_NULL, null);
						} else {
							String list = JSON.parseObject(mobileData).getString("list");
							List<ActivationDevBean> activationDevBeans = JSONArray.parseArray(list, ActivationDevBean.class);
							if (activationDevBeans == null || activationDevBeans.size() == 0) {
								Utils.sendMsgToHandler(handler, GET_ACTIVATION_DEV_NULL, null);
							} else {
								Utils.sendMsgToHandler(handler, GET_ACTIVATION_DEV_SUCC, activationDevBeans);
							}
						}
					} else {
						Utils.sendMsgToHandler(handler, GET_ACTIVATION_DEV_FAIL, null);
					}
				}catch (Exception e){
					e.printStackTrace();
					Utils.sendMsgToHandler(handler, GET_ACTIVATION_DEV_FAIL, null);
				}
			}
		});
	}


}
