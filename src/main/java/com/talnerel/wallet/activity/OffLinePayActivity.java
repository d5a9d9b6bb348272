/*
 * Loads the customer's status on a worker thread, caches the returned fields, and then labels and
 * routes the main button by customer level and bound POS terminals. Worker threads never touch
 * views; they send message codes or post runnables to a Handler built on the main thread. The
 * order is getCustomerStatus, handleResult, GET_SUCCESS, then toChangeButtonName. A button click
 * either returns to MainActivity or chains getactivationDevList, handler code 604/605/606,
 * getTipsTitle and getTips before opening CollectMoneyPopupWindowActivityNew and finishing.
 * posList and devBeanArrayList are shared between the handler callbacks and the click listeners.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.collectMoney.CollectMoneyPopupWindowActivityNew;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;
import com.talnerel.wallet.main.MainActivity;

/**
 * 离线支付页面
 */
public class OffLinePayActivity extends Activity  {

	/**
	 * Handler message codes for the status request; 604, 605 and 606 are used for the device-list
	 * request.
	 */
	private final static int GET_FAILED = 200;
	private final static int GET_SUCCESS = 100;
	private final static String TAG = "OffLinePayActivity";
	private final static boolean isLog = false;
	private BindPos basePosDB;
	private Button btn_BackMain, btn_BackMain_vip;
	private CustomerStatusBean bean;
	/**
	 * posList starts empty and is filled only after a successful status load, so a click before
	 * then takes the return-to-main branch.
	 */
	List<BindPos> posList = new ArrayList<BindPos>();
	private String customerLevel;
    /**
     * Written by the handler on the main thread just before getTipsTitle reads it, so no locking
     * is needed.
     */
    private ArrayList<ActivationDevBean> devBeanArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_pay);

		initView();
		initListener();
		getCustomerStatus();
	}

	/**
	 * The collections label is shown only when the saved level is non-empty, is not "11", and at
	 * least one POS is bound to this user and merchant. For example, level "2" with one bound POS
	 * shows make_collections, while level "11" or zero POS shows back_main.
	 */
	protected void toChangeButtonName() {
		posList = basePosDB.queryBindPosList(getActivity(), SaveInfoUtil.getUserId(getActivity()), SaveInfoUtil.getMerchantCode(getActivity()));
		customerLevel = SaveInfoUtil.getCustomerLevel(getActivity());
		if (customerLevel != null && !"".equals(customerLevel)) {
			if ("11".equals(customerLevel)) {
				btn_BackMain.setText(getString(R.string.back_main));
			} else if (posList.size() > 0
					) {
				btn_BackMain.setText(getString(R.string.make_collections));
			} else {
				btn_BackMain.setText(getString(R.string.back_main));
			}
		} else {
			btn_BackMain.setText(getString(R.string.back_main));
		}
	}

	// 查询用户状态
	private void getCustomerStatus() {
		// With no network nothing is requested: no loading bar appears, the button keeps its
		// layout text and posList stays empty.
		if (Utils.isNetworkConnected(getActivity())) {
			// The loading bar opened here is closed by the handler on both GET_SUCCESS and
			// GET_FAILED.
			Utils.loadingBar(getActivity(), null, 0,
					10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String resJson;
					try {
						resJson = ServerInterface.getCustomerStatus(
								getActivity(),
								Utils.getBaseUrl(getActivity()),
								SaveInfoUtil.getUserId(getActivity()),
								SaveInfoUtil.getLoginKey(getActivity()));
						// handleResult runs on this worker thread inside the try, so any exception
						// it throws, including a JSON parse error, ends as GET_FAILED.
						handleResult(resJson);
					} catch (Exception e) {
						Utils.sendMsgToHandler(handler, GET_FAILED);
					}
				}
			}).start();
		}
	}

	protected void handleResult(String resJson) {
		Log.i(TAG, "resJson = " + resJson);
		if (resJson == null) {
			Utils.sendMsgToHandler(handler, GET_FAILED);
		} else {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
					HttpClientBean.class);
			// Success needs code "00" after trimming. The three status fields are saved before
			// GET_SUCCESS is sent so that toChangeButtonName reads the fresh customer level.
			if (httpClientBean.getCode() != null
					&& "00".equals(httpClientBean.getCode()
							.trim())) {
				bean = Utils.getGson().fromJson(
						httpClientBean.getMobileData(),
						CustomerStatusBean.class);
				SaveInfoUtil.savePicStatus(getActivity(), bean.getPicStatus());
				SaveInfoUtil.saveSettleCard4ys(getActivity(),
						bean.getSettleCard4ys());
				SaveInfoUtil.saveCustomerLevel(getActivity(),
						bean.getCustomerTypeLevel());
				Utils.sendMsgToHandler(handler, GET_SUCCESS);
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(getActivity(), httpClientBean
						.getCode().trim());
			} else {
				Utils.isLogError(TAG, "resJson:" + resJson, isLog);
				Utils.sendMsgToHandler(handler, GET_FAILED);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCCESS:
				Utils.closebar();
				toChangeButtonName();
				break;
			case GET_FAILED:
				Utils.closebar();
				Utils.showToast(getActivity(),
						getString(R.string.get_customer_status_faile));
				break;
            // Code 604 carries the device list in msg.obj. A request error (605) and an empty list
            // (606) both go on with an empty list, so the collection screen still opens.
            case 604:
                devBeanArrayList = (ArrayList<ActivationDevBean>) msg.obj;
                getTipsTitle(false);
                break;
            case 605:
                devBeanArrayList = new ArrayList<ActivationDevBean>();
                getTipsTitle(false);
                break;
            case 606:
                devBeanArrayList = new ArrayList<ActivationDevBean>();
                getTipsTitle(false);
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the activity itself as a Context for the helper calls.
	 */
	private Context getActivity() {
		return this;
	}

	private void initView() {
		basePosDB = new BindPos();
		btn_BackMain = (Button) findViewById(R.id.btn_BackMain);
		btn_BackMain_vip = (Button) findViewById(R.id.btn_BackMain_vip);
		// The VIP button starts hidden.
		btn_BackMain_vip.setVisibility(View.GONE);
	}

	private void initListener() {
		btn_BackMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The level is re-read from storage on each click, so it reflects the value
				// handleResult saved; a null or empty level shows a toast and still returns to
				// MainActivity.
				customerLevel = SaveInfoUtil.getCustomerLevel(getActivity());
				if (customerLevel != null && !"".equals(customerLevel)) {
					if ("11".equals(customerLevel)) {
						Intent intent = new Intent(OffLinePayActivity.this,
								MainActivity.class);
						OffLinePayActivity.this.startActivity(intent);
						OffLinePayActivity.this.finish();
					} else if (posList.size() > 0
							) {
                        // A non-"11" customer with a bound POS first fetches the activation device
                        // list; the handler then calls getTipsTitle(false).
                        getactivationDevList();
					} else {
						Intent intent = new Intent(OffLinePayActivity.this,
								MainActivity.class);
						OffLinePayActivity.this.startActivity(intent);
						OffLinePayActivity.this.finish();
					}
				} else {
					Utils.showToast(getActivity(),
							getString(R.string.get_customer_status_faile));
					Intent intent = new Intent(OffLinePayActivity.this,
							MainActivity.class);
					OffLinePayActivity.this.startActivity(intent);
					OffLinePayActivity.this.finish();
				}
			}
		});
		btn_BackMain_vip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customerLevel = SaveInfoUtil.getCustomerLevel(getActivity());
				if (customerLevel != null && !"".equals(customerLevel)) {
					if ("11".equals(customerLevel)) {
						Intent intent = new Intent(OffLinePayActivity.this,
								MainActivity.class);
						OffLinePayActivity.this.startActivity(intent);
						OffLinePayActivity.this.finish();
					} else if (posList.size() > 0
							) {
                        // The VIP path skips the device fetch and passes whatever devBeanArrayList
                        // holds, which is null if no list was fetched earlier.
                        getTipsTitle(true);
					} else {
						Intent intent = new Intent(OffLinePayActivity.this,
								MainActivity.class);
						OffLinePayActivity.this.startActivity(intent);
						OffLinePayActivity.this.finish();
					}
				} else {
					Utils.showToast(getActivity(),
							getString(R.string.get_customer_status_faile));
					Intent intent = new Intent(OffLinePayActivity.this,
							MainActivity.class);
					OffLinePayActivity.this.startActivity(intent);
					OffLinePayActivity.this.finish();
				}
			}
		});
	}

    /**
     * Both callbacks close the loading bar, open the collection screen with isVIP and the device
     * list, and finish; only the success path adds "title". The bundle is final so the anonymous
     * callbacks can fill it.
     */
    private void getTipsTitle(final boolean isVip) {
        final Bundle bundle = new Bundle();
        getTips(new getTipsResult() {
            @Override
            public void getSuccess(String content) {
                Utils.closebar();
                Intent intent = new Intent(OffLinePayActivity.this, CollectMoneyPopupWindowActivityNew.class);
                bundle.putString("title", content);
                bundle.putBoolean("isVIP", isVip);
                bundle.putSerializable("activationDevList", devBeanArrayList);
                intent.putExtras(bundle);
                OffLinePayActivity.this.startActivity(intent);
                OffLinePayActivity.this.finish();
            }

            @Override
            public void getFail() {
                Utils.closebar();
                Intent intent = new Intent(OffLinePayActivity.this, CollectMoneyPopupWindowActivityNew.class);
                bundle.putBoolean("isVIP", isVip);
                bundle.putSerializable("activationDevList", devBeanArrayList);
                intent.putExtras(bundle);
                OffLinePayActivity.this.startActivity(intent);
                OffLinePayActivity.this.finish();
            }
        });
    }
    /**
     * Every outcome is posted to the main-thread handler, so listener callbacks always run on the
     * UI thread. getFail runs on a null response, a non-"00" code, a missing "title", or any
     * exception, including a parse failure.
     */
    private void getTips(final getTipsResult listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = ServerInterface.getQaTitle(OffLinePayActivity.this, Utils.getBaseUrl(OffLinePayActivity.this)
                            , SaveInfoUtil.getUserId(OffLinePayActivity.this), SaveInfoUtil.getLoginKey(OffLinePayActivity.this)
                            , SaveInfoUtil.getMerchantCode(OffLinePayActivity.this));
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.getFail();
                            }
                        });
                    } else {
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(result, HttpClientBean.class);
                        // Unlike handleResult, the code is compared here without trimming, so "
                        // 00" counts as failure.
                        if (httpClientBean != null && "00".equals(httpClientBean.getCode())) {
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
                    }
                } catch (Exception e) {
                    Utils.LogError("", Log.getStackTraceString(e));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getFail();
                        }
                    });
                }
            }
        }.start();
    }
    private void getactivationDevList() {
        // This loading bar is closed by getTipsTitle's callbacks once the title request finishes.
        Utils.loadingBar(getActivity(), null, 0, 60);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String devList = ServerInterface.getActivationDevList(getActivity());
                    // A null response parses to a null bean, and the getCode call then throws into
                    // the catch, which sends 605.
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(devList, HttpClientBean.class);
                    if ("00".equals(httpClientBean.getCode())) {
                        String mobileData = httpClientBean.getMobileData();
                        if(TextUtils.isEmpty(mobileData)) {
                            Utils.sendMsgToHandler(handler, 606);
                            return;
                        }
                        // mobileData is a JSON object whose "list" field holds the device array; a
                        // missing or empty array sends 606.
                        String list = JSON.parseObject(mobileData).getString("list");
                        List<ActivationDevBean> activationDevBeans = JSONArray.parseArray(list, ActivationDevBean.class);
                        if (activationDevBeans == null || activationDevBeans.size() == 0) {
                            Utils.sendMsgToHandler(handler, 606);
                            return;
                        }
                        Utils.sendMsgToHandler(handler, 604, activationDevBeans);
                    } else {
                        Utils.sendMsgToHandler(handler, 605);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, 605);
                }

            }
        }).start();
    }
}
