/*
 * Shows the category list as names in a ListView, and tapping one opens
 * CouponSearchCustomerActivity with that entry's name and number as extras. Categories come from
 * the static OApplication.lmList when it already holds entries. Otherwise a background thread
 * requests them, parses the reply into that same static list and posts GET_AK_SUCC to the handler.
 * The handler rebuilds two parallel lists and binds the adapter on the UI thread. The adapter and
 * the click listener both read those parallel lists by position.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllKindsActivity extends Activity{
	
    private ListView all_kinds;
    
    private TextView frag_allkinds_title;
    private ImageView iv_lm_back;
    private List<String> lmNameList;
    private List<String> lmNoList;

    private final static int REQUEST_CODE = 1;
    private final static int GET_AK_SUCC = 600;
    private final static int CONNECT_SERVER_FAIL = 700;

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper; messages posted from the fetch thread therefore update the list on the UI thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
				case GET_AK_SUCC:
					// Rebuilds the name and number lists from the shared list that handleResult
					// just stored, before the adapter reads them.
					setAkName(OApplication.lmList);
					all_kinds.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					break;
				case CONNECT_SERVER_FAIL:
					Utils.showToast(AllKindsActivity.this, getResources().getString(R.string.connect_serve_exception));
					break;
			}

		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_kinds);
		initView();
		
		// A non-empty shared list from an earlier fetch is reused without a network call; null or
		// empty triggers a fetch.
		if (OApplication.lmList != null && OApplication.lmList.size()>0) {
			setAkName(OApplication.lmList);
			all_kinds.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}else{
			/*
			 * 获取全部类目
			 */
			getAllKinds();
		}

		initListener();	
	}

	/**
	 * The request runs on a new thread because it is blocking network I/O; any exception is only
	 * printed, so the list stays empty.
	 */
	private void getAllKinds(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJsonStr = ServerInterface.getLmNo(AllKindsActivity.this, Utils.getBaseUrl(AllKindsActivity.this), SaveInfoUtil.getUserId(AllKindsActivity.this), SaveInfoUtil.getLoginKey(AllKindsActivity.this));
					handleResult(resJsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the fetch thread. The reply is a wrapper whose code "00" means success, and its
	 * mobileData field is itself a JSON string that is parsed a second time into LmNoBean. Codes
	 * accepted by Utils.isForceQuit lead to the offline dialog, and any other code shows the
	 * server's message. Parse failures, including a null reply, are caught and logged.
	 */
	protected void handleResult(String resJsonStr) {
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			String code = httpClientBean.getCode();
			if ("00".equals(code)){
				String mobiledata = httpClientBean.getMobileData();
				LmNoBean lmNoBean = Utils.getGson().fromJson(mobiledata, LmNoBean.class);
				OApplication.lmList = lmNoBean.getLmList();
				UIHelper.sendMsgToHandler(handler, GET_AK_SUCC);
			}else if (Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
			}else {
				Utils.showToast(this, httpClientBean.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("AllKindsActivity","获取类目列表失败"+e);
		}
	}
    
	/**
	 * Fills two lists kept in step by index, so position n in lmNameList and lmNoList describes
	 * the same category; fresh lists are made on each call so entries never pile up, and a null
	 * input leaves both empty.
	 */
	private void setAkName(List<LmNoBean.LmListBean> lmList) {
		lmNameList = new ArrayList<>();
		lmNoList = new ArrayList<>();
		if (lmList == null) {
			return;
		}
		for (LmNoBean.LmListBean lmListBean : lmList) {
			String lmName = lmListBean.getLmName();
			String lmNo = lmListBean.getLmNo();
			lmNameList.add(lmName);
			lmNoList.add(lmNo);
		}
	}

	private void initView() {
		
		all_kinds = (ListView) findViewById(R.id.lv_all_kinds);
		frag_allkinds_title = (TextView) findViewById(R.id.frag_allkinds_title);
		frag_allkinds_title.setText(getString(R.string.all_kinds));
		iv_lm_back = (ImageView) findViewById(R.id.iv_lm_back);
	
	}

	private void initListener() {

		iv_lm_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		all_kinds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Relies on adapter rows matching list indexes one to one, since the adapter also
				// reads lmNameList by position.
				String lmName = lmNameList.get(position);
				String lmNo = lmNoList.get(position);
				Intent intent = new Intent(AllKindsActivity.this, CouponSearchCustomerActivity.class);
				intent.putExtra("lmName", lmName);
				intent.putExtra("lmNo", lmNo);
				startActivityForResult(intent,REQUEST_CODE);
				
			}
		});
		
	}

	private BaseAdapter mAdapter = new BaseAdapter()
	{

        @Override
        public int getCount() {
            // Before any data is loaded the lists are null, so the list view shows zero rows.
            return lmNameList ==null ? 0 : lmNameList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {

			return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	// Row views are recycled: a new one is inflated only when none is offered, and the
        	// ViewHolder stored in its tag saves repeated findViewById lookups.
        	if (convertView==null) {
        		holder = new AllKindsActivity.ViewHolder();
        		convertView = View.inflate(AllKindsActivity.this, R.layout.item_allkinds, null);
        		holder.tv_item_kinds = (TextView) convertView.findViewById(R.id.tv_item_kinds);
        		convertView.setTag(holder);
			}else {
				holder = (AllKindsActivity.ViewHolder) convertView.getTag();
			}
			String lmName = lmNameList.get(position);
			holder.tv_item_kinds.setText(lmName);
            return convertView;
        }

    };
    
    /**
     * Holds the row's text view so a recycled row can be filled without looking it up again.
     */
    class ViewHolder{
    	TextView tv_item_kinds;
    }
   
}
