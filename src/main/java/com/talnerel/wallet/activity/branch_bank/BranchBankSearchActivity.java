/*
 * Lets the user search the branches of the bank given by the "bankCode" extra and returns the
 * chosen branch to the calling activity. Each non-empty change of the query stores it in keyword
 * and starts a background request. parseResponse then turns the reply into two parallel lists and
 * posts them to the main-thread handler, which swaps in a new adapter, or it posts a failure
 * message. Tapping a row looks up the matching code and finishes with RESULT_OK, carrying the name
 * and code as extras.
 */
package com.talnerel.wallet.activity.branch_bank;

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

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.common.utils.DeviceUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchBankSearchActivity extends Activity implements AdapterView.OnItemClickListener {

    private SearchView searchView; // 搜索框
    private ListView listView;
    /**
     * Replaced only by the handler, together with branchCodes, so the code at index i stays the
     * one for the name at index i.
     */
    private List<String> branchNames;
    private List<String> branchCodes;
    private ArrayAdapter<String> adapter;
    /**
     * Written on the main thread by the query listener and read by the request thread when that
     * thread runs.
     */
    private String keyword;
    private String bankCode;
    private Button cancelButton;
    private String selectedName;
    private String selectedCode;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Object[] lists = (Object[]) msg.obj;
                    branchNames = (List<String>) lists[0];
                    branchCodes = (List<String>) lists[1];
                    // A fresh adapter is built over the new names list for each reply, so the list
                    // shows only the latest results.
                    adapter = new ArrayAdapter<String>(BranchBankSearchActivity.this,
                            android.R.layout.simple_list_item_1, branchNames);
                    listView.setAdapter(adapter);

                    break;

                case 2:
                    ToastUtils.showToast(
                            BranchBankSearchActivity.this, getString(R.string.get_branch_bank_failed));
                    break;
            }
        }
    };

    private void initViews() {
        ActivityStack.addActivity(this);
        searchView = (SearchView) findViewById(R.id.branch_bank_searchview);

        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search));
        // This later call overrides the earlier setSubmitButtonEnabled(true), so no submit button
        // is shown and searching follows the text changes.
        searchView.setSubmitButtonEnabled(false);

        cancelButton = (Button) findViewById(R.id.btn_cancel_search);
        listView = (ListView) findViewById(R.id.branch_bank_listview);
        // Enabling the text filter lets setFilterText in the query listener narrow the shown rows
        // by the typed text.
        listView.setTextFilterEnabled(true);
        bankCode = getIntent().getStringExtra("bankCode");
        branchNames = new ArrayList<String>();
        branchCodes = new ArrayList<String>();

    }

    /** 解析分行查询结果，openBranches 中每项为 [分行编号, 分行名] */
    private void parseResponse(String result) {
        try {
            HttpClientBean client = AppUtils.gson().fromJson(result, HttpClientBean.class);
            // Only the code "00", after trimming, counts as success. Special codes go to
            // ErrorCodeUtil, and any other code or a JSONException sends message 2.
            if (client.getCode() != null
                    && (("00").equals(client.getCode().trim()))) {
                String mobileData = client.getMobileData();
                JSONObject branchObj = new JSONObject(mobileData);
                // getString yields the value as text, which is then parsed again as a JSON array.
                String branchlist = branchObj.getString("openBranches");
                JSONArray allBranch = new JSONArray(branchlist);

                // Both lists are filled together, so index i refers to the same branch
                // in each; onItemClick depends on this.
                List<String> newNames = new ArrayList<String>();
                List<String> newCodes = new ArrayList<String>();

                for (int i = 0; i < allBranch.length(); i++) {
                    JSONArray individualBranch = allBranch.getJSONArray(i);
                    // Index 1 is the name and index 0 the code. A shorter entry throws
                    // JSONException, which sends message 2.
                    String branch_Name = individualBranch.getString(1);
                    String branch_Code = individualBranch.getString(0);
                    newCodes.add(branch_Code);
                    newNames.add(branch_Name);

                }
                if (branchNames != null) {
                    // The lists are built locally and handed over whole in one message, so the
                    // fields are only replaced on the main thread.
                    handler.obtainMessage(1, new Object[] {newNames, newCodes}).sendToTarget();
                }
            } else if (ErrorCodeUtil.isSpecialCode(client.getCode().trim())) {
                ErrorCodeUtil.handleSpecialCode(BranchBankSearchActivity.this ,client.getCode().trim());

            } else {
                AppUtils.sendMessage(handler, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.sendMessage(handler, 2);
        }

    }

    private void bindListeners() {

        listView.setOnItemClickListener(this); // 设置列表项点击事件监听器
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BranchBankSearchActivity.this.finish(); // 点击取消按钮后结束这个activity
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query removes the list filter but sends no request, so the last
                // results stay in the list.
                if (TextUtils.isEmpty(newText)) {
                    listView.clearTextFilter();
                } else {

                    keyword = newText;
                    // Every non-empty change starts a new thread and request. The filter is
                    // applied to the current list at once, before the reply arrives.
                    searchBranches();

                    listView.setFilterText(newText);
                }
                return false;

            }
        });

    }

    /** 分行查询 */
    private void searchBranches() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the device id, the bankCode from the intent, AppUtils.SEARCH_TYPE, the
                    // keyword as it stands when the thread runs, and the stored user id and token.
                    String response = HttpRequests.queryBranches(BranchBankSearchActivity.this,
                            DeviceUtils.getDeviceId(BranchBankSearchActivity.this),
                            bankCode, AppUtils.SEARCH_TYPE, keyword,
                            UserInfoUtils.getUserId(BranchBankSearchActivity.this),
                            UserInfoUtils.getToken(BranchBankSearchActivity.this));

                    parseResponse(response);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branch_bank);

        initViews();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with ActivityStack.addActivity in initViews.
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表项被选中后，获得这一项的选中分行的数据（分行名字符串和分行编号），并通过setResult发送返回，供前一个活动使用
        selectedName = (String) parent.getItemAtPosition(position); // 获得这一列表项中的分行名
        // position counts rows after filtering, so the name is taken from the adapter and its code
        // is found by searching branchNames. If two branches share a name, the first one's code is
        // returned.
        selectedCode = branchCodes.get(branchNames.indexOf(selectedName)); // 获得这一列表项中的分行编号

        Intent intent = new Intent();
        intent.putExtra("branchBank", selectedName); // 给发送数据打标记，把分行名放入intent中
        intent.putExtra("branchBankCode", selectedCode); // 把分行编号放入intent中
        setResult(RESULT_OK, intent); // 把intent通过这个Result方法进行发送
        finish(); // 返回前一个活动并带上这个intent
    }

}
