/*
 * Lists quick-trade records in the pull-to-refresh list inherited from MakeCollectBaseFragment and
 * opens QuickTradeDetailActivity for a tapped record. The overrides supply the server request, the
 * fastjson parsing into QuickRecordBean and the adapter, while startTime, endTime, index and
 * recordeList come from the base class.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.adapter.QuickTradeRecordAdapter;
import com.talnerel.wallet.bean.QuickRecordBean;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.List;

public class QuickTradeRecordFragment extends MakeCollectBaseFragment<QuickRecordBean> {
    private QuickTradeRecordAdapter adapter;

    @Override
    protected void initListener() {
        super.initListener();

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions from the list are one higher than indexes in recordeList, so the first
                // record arrives as 1.
                QuickRecordBean bean = recordeList.get(arg2 - 1);
                Intent intent = new Intent(getAttachContext(), QuickTradeDetailActivity.class);
                intent.putExtra("quick_trade_bean", bean);
                startActivity(intent);
            }
        });
    }

    @Override
    protected String request() {
        // Returns null when the request throws, after printing the stack trace.
        String result = null;
        try {
            result = ServerInterface.QueryQuickRecord(getAttachContext(), startTime, endTime, String.valueOf(index));
            Utils.isLogInfo(TAG, "" + result, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected JSONArray getArrayFromMobileData(String mobileDataStr) {
        JSONArray jsonArray = JSONArray.parseArray(mobileDataStr);
        return jsonArray;
    }

    @Override
    public List<QuickRecordBean> parse2NewList(JSONArray jsonArray) {
        // Turns the array back into text and parses it again with fastjson into a list of
        // QuickRecordBean.
        return JSONArray.parseArray(jsonArray.toString(), QuickRecordBean.class);
    }

    @Override
    protected void updateUI() {
        super.updateUI();
        // The adapter is built once around recordeList, and later calls only notify it, so new
        // records have to be placed in that same list object.
        if (adapter == null) {
            adapter = new QuickTradeRecordAdapter(getAttachContext(), recordeList);
            mPullRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
