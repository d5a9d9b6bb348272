/*
 * Lists quick-pay records in the collection screen. The response is parsed as a top-level JSON
 * array and turned into QuickRecordBean items. A QuickRecordAdapter shows them, created on the
 * first load and refreshed afterwards. Tapping a row opens QuickTradeDetailActivity with that
 * record.
 */
package com.talnerel.wallet.activity.quick_trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment;
import com.talnerel.wallet.adapter.QuickRecordAdapter;
import com.talnerel.wallet.bean.QuickRecordBean;

import java.util.List;

public class QuickTradeRecordFragment extends MakeCollectBaseFragment<QuickRecordBean> {

    private QuickRecordAdapter adapter;

    @Override
    protected String requestData() {
        return null;
    }

    @Override
    protected JSONArray extractArray(String s) {
        // Unlike the QR list, the whole response is the array itself, with no wrapping object.
        return JSON.parseArray(s);
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        if (adapter == null) {
            adapter = new QuickRecordAdapter(context, items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<QuickRecordBean> parseItems(JSONArray rows) {
        return JSON.parseArray(rows.toString(), QuickRecordBean.class);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The lambda forwards the listener's arguments unchanged to openDetail.
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(parent, view, position, id));
    }

    private void openDetail(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of items: position 1 opens items.get(0), and position 0
        // would ask for index -1 and throw.
        QuickRecordBean bean = items.get(position - 1);

        Intent intent = new Intent(getHostContext(), QuickTradeDetailActivity.class);
        intent.putExtra("quick_trade_bean", bean);
        startActivity(intent);
    }
}
