/*
 * Lets the user search a bank's branches by name and return the chosen branch to the caller. Each
 * non-empty change to the search text stores the text in content and starts a background request.
 * That request carries the bankCode extra, Utils.cityCode and the saved user id and login key.
 * handleResult parses the reply on that thread and posts the parsed names and codes to the main
 * thread, which fills two parallel lists and then rebuilds the list adapter. Tapping a row returns
 * the name and code at that position with RESULT_OK and closes the screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索查询支行
 */
public class BranchBankSearchActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Message codes for handler: SUCCESS rebuilds the list adapter and FAILED shows a toast.
	 */
	private static final int SEARCH_BRANCH_BANK_SUCCESS = 1;
	private static final int SEARCH_BRANCH_BANK_FAILED = 2;
	
	private SearchView searchView;
	private Button btn_cancel;
	private ListView listview;
	private String bankCode;//银行编码
	private String branch_bank; // 开户支行名字
	private String branch_bank_code; // 开户支行编码
	/**
	 * Kept index-aligned with branch_bank_code_list, so a tapped position picks the matching code.
	 */
	private List<String> branch_bank_list;// 开户支行名字list
	private List<String> branch_bank_code_list;// 开户支行编码list
	private ArrayAdapter<String> adapter;
	/**
	 * Latest non-empty query text; it is written on the main thread in onQueryTextChange and read
	 * by the request thread in getBranchBank.
	 */
	private String content;
	
    @SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_BRANCH_BANK_SUCCESS:

				// A new adapter is built around branch_bank_list each time, so the rows show
				// whatever the runnable posted by handleResult has just copied in.
				adapter = new ArrayAdapter<String>(BranchBankSearchActivity.this,
						android.R.layout.simple_list_item_1, branch_bank_list);

				listview.setAdapter(adapter);

				break;

			case SEARCH_BRANCH_BANK_FAILED:
				Utils.showToast(BranchBankSearchActivity.this, getString(R.string.get_branch_bank_failed));
				break;
		    }
	     }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_bank);
		initView();
		initListener();
		}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ActivityStack.addActivity(this);
		
		searchView = (SearchView) findViewById(R.id.branch_bank_searchview);
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint(getString(R.string.search));
		// The later call wins, so the field shows no submit button; searching is driven by text
		// changes instead.
		searchView.setSubmitButtonEnabled(false);
		
		btn_cancel = (Button) findViewById(R.id.btn_cancel_search);
		
		listview = (ListView) findViewById(R.id.branch_bank_listview);
		listview.setTextFilterEnabled(true);
		
		// Bank code from the launching Intent, sent with every branch request.
		bankCode = getIntent().getStringExtra("bankCode");
		
		branch_bank_list = new ArrayList<String>();
		branch_bank_code_list = new ArrayList<String>();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		listview.setOnItemClickListener(this);
		
		//取消查询
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the default SearchView handling; requests come
				// only from text changes.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the text removes the list filter but keeps the last loaded rows.
				if (TextUtils.isEmpty(newText)) {
					listview.clearTextFilter();
				} else {
					//输入或修改文本时重新加载支行
					content = newText;
					// Each change starts its own request thread, so several can be in flight at
					// once, and the rows shown come from whichever reply is applied last.
					getBranchBank();
					// Also narrows the current adapter's rows by the typed text, through the text
					// filter enabled in initView.
					listview.setFilterText(newText);
				}
				return false;
			}
		});
	}
	
	/**
	 * 获取开户支行
	 */
	private void getBranchBank() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.getBranchBank(
							BranchBankSearchActivity.this, 
							Utils.getBaseUrl(BranchBankSearchActivity.this), 
							bankCode, 
							Utils.cityCode, 
							content,
							SaveInfoUtil.getUserId(BranchBankSearchActivity.this), 
							SaveInfoUtil.getLoginKey(BranchBankSearchActivity.this));
					
					handleResult(resJson);
				} catch (Exception e) {
					// Request errors are only logged here; no failure message is sent, so the list
					// keeps its previous rows.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 返回结果处理
	 * @param resJson
	 */
	private void handleResult(String resJson) {
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			// Code "00" marks success; any other code either triggers the forced-offline dialog or
			// the failure toast.
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				//正常的相应数据
				
				//获取支行数据
				String mobileData = httpClientBean.getMobileData();
				// mobileData is itself JSON text whose openBranches field holds array text, so the
				// reply is parsed in two stages.
				String openBranches = new JSONObject(mobileData).getString("openBranches");
				JSONArray jsonArray = new JSONArray(openBranches);
				final List<String> names = new ArrayList<String>();
				final List<String> codes = new ArrayList<String>();
				for (int i = 0; i<jsonArray.length(); i++) {
					// Each entry is a two-element array with the branch code at index 0 and its
					// name at index 1, for example [code, name].
					JSONArray item = jsonArray.getJSONArray(i);
					String branchBankName = item.getString(1);
					String branchBankCode = item.getString(0);

					codes.add(branchBankCode);
					names.add(branchBankName);
				}
				
				if (branch_bank_list != null) {
					// The shared lists are swapped on the main thread so they never change under
					// the adapter from the request thread. The success message is sent after the
					// swap, so the new adapter is built from the filled lists.
					handler.post(new Runnable() {
						@Override
						public void run() {
							branch_bank_list.clear();
							branch_bank_list.addAll(names);
							branch_bank_code_list.clear();
							branch_bank_code_list.addAll(codes);
							Utils.sendMsgToHandler(handler, SEARCH_BRANCH_BANK_SUCCESS);
						}
					});
				}
			} else {
				//判断是否需要强制下线
				if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
					Utils.showForceOfflineDialog(this, httpClientBean.getCode().trim());
				} else {
					Utils.sendMsgToHandler(handler, SEARCH_BRANCH_BANK_FAILED);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.sendMsgToHandler(handler, SEARCH_BRANCH_BANK_FAILED);
		}
	}

	/**
	 * 选择编辑开户支行
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes both lists, which handleResult fills in the same order.
		branch_bank = branch_bank_list.get(position);
		branch_bank_code = branch_bank_code_list.get(position);
		Intent intent = new Intent();
		intent.putExtra("branchBank", branch_bank);
		intent.putExtra("branchBankCode", branch_bank_code);
		// The caller reads the branchBank and branchBankCode extras from this result.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the ActivityStack.addActivity call in initView.
		ActivityStack.removeActivity(this);
	}

}
