/*
 * Shows QR trade orders as a list in the collection screen. The response string is parsed as a
 * JSON object, and its "orders" array becomes QRTradeBean items. A QrTradeAdapter over the shared
 * items list is created on the first load and refreshed on later loads. Tapping a row opens
 * QRTradeDetailActivity with the chosen bean.
 */
package com.talnerel.wallet.activity.qr_trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnerel.wallet.activity.make_collection.MakeCollectBaseFragment;
import com.talnerel.wallet.adapter.QrTradeAdapter;
import com.talnerel.wallet.bean.QRTradeBean;

import java.util.List;

public class QRMakeCollectionFragment extends MakeCollectBaseFragment<QRTradeBean> {

    private QrTradeAdapter adapter;

    @Override
    protected String requestData() {
        return null;
    }

    @Override
    protected JSONArray extractArray(String s) {
        JSONObject json = JSON.parseObject(s);
        // Only the "orders" array is kept; any other keys in the response object are ignored.
        return json.getJSONArray("orders");
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // The adapter wraps the same items list the base class fills, so after the first load a
        // change notice is enough to redraw it.
        if (adapter == null) {
            adapter = new QrTradeAdapter(context, items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<QRTradeBean> parseItems(JSONArray rows) {
        return JSON.parseArray(rows.toString(), QRTradeBean.class);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of items: position 1 reads items.get(0), and
                // position 0 would ask for index -1 and throw.
                QRTradeBean tradeBean = items.get(position - 1);

                Intent intent = new Intent(getHostContext(), QRTradeDetailActivity.class);
                intent.putExtra("qr_trade", tradeBean);
                startActivity(intent);
            }
        });
    }
}
